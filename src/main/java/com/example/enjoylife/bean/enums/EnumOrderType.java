/*
 * Distribution order type with the numeric value that goes with it.
 */
package com.example.enjoylife.bean.enums;

/**
 * 订单（分销）类型
 */
public enum EnumOrderType {
    GOODS(1), PACK(2);

    private final int value;

    EnumOrderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** 按常量名取值，未知或空返回 null */
    public static EnumOrderType get(String name) {
        // Looks up by name such as "PACK", not by the value 2; unknown names give null.
        for (EnumOrderType e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
