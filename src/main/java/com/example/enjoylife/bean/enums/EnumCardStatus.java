/*
 * Lists the states of a card voucher.
 */
package com.example.enjoylife.bean.enums;

/**
 * 卡券状态
 */
public enum EnumCardStatus {
    NOT_ACTIVE, ACTIVE, OVERDUE, FAILURE, NOT_BUYED, USED, EXPIRE, DISABLED;

    /** 按常量名取值，未知或空返回 null */
    public static EnumCardStatus get(String name) {
        // Exact, case-sensitive name match; "active" or null gives null.
        for (EnumCardStatus e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
