/*
 * Goods types, each with a numeric value and a display label.
 */
package com.example.enjoylife.bean.enums;

/**
 * 商品类型
 */
public enum EnumGoodsType {
    RECHARGE(1, "直充"), CARD(2, "卡券");

    private final int value;
    private final String label;

    EnumGoodsType(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /** 按常量名取值，未知或空返回 null */
    public static EnumGoodsType get(String name) {
        // Matches the constant name, e.g. "CARD", not the value 2 or the label; anything else, or
        // null, gives null.
        for (EnumGoodsType e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
