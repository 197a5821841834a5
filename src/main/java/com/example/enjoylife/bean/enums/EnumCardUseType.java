/*
 * Lists the ways a card voucher is redeemed.
 */
package com.example.enjoylife.bean.enums;

/**
 * 卡券使用方式
 */
public enum EnumCardUseType {
    LINK, PICTURE, PASSWORD, NUM_PSD;

    /** 按常量名取值，未知或空返回 null */
    public static EnumCardUseType get(String name) {
        // Exact name match; an unknown or null name gives null.
        for (EnumCardUseType e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
