/*
 * Lists the kinds of gift pack.
 */
package com.example.enjoylife.bean.enums;

/**
 * 礼包类型
 */
public enum EnumPackType {
    ACTIVITY;

    /** 按常量名取值，未知或空返回 null */
    public static EnumPackType get(String name) {
        // Exact name match; anything but "ACTIVITY" gives null.
        for (EnumPackType e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
