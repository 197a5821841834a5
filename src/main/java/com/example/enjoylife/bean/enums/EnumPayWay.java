/*
 * Payment method with its numeric code.
 */
package com.example.enjoylife.bean.enums;

/**
 * 支付方式
 */
public enum EnumPayWay {
    DEFAULT(0), ALIPAY(1), WEIXIN(2);

    private final int value;

    EnumPayWay(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** 按常量名取值，未知或空返回 null */
    public static EnumPayWay get(String name) {
        // Looks up by name, e.g. "ALIPAY", not by code 1; unknown or null gives null.
        for (EnumPayWay e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
