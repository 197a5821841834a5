/*
 * Lists the states an order moves through.
 */
package com.example.enjoylife.bean.enums;

/**
 * 订单状态
 */
public enum EnumOrderStatus {
    UNPAID, PAID, COMPLETE, CANCEL, REFUND;

    /** 按常量名取值，未知或空返回 null */
    public static EnumOrderStatus get(String name) {
        // Exact, case-sensitive name match; null when not found.
        for (EnumOrderStatus e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
