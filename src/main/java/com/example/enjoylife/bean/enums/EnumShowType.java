/*
 * Holds the three ways an ad can be shown; get matches names case-sensitively, so "client" gives
 * null.
 */
package com.example.enjoylife.bean.enums;

/**
 * 广告展示方式
 */
public enum EnumShowType {
    CLIENT, INNER, OUTER;

    /** 按常量名取值，未知或空返回 null */
    public static EnumShowType get(String name) {
        for (EnumShowType e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
