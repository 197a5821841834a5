/*
 * Holds the single gift-pack sub-item type; get matches names case-sensitively, so "goods" gives
 * null.
 */
package com.example.enjoylife.bean.enums;

/**
 * 礼包子项类型
 */
public enum EnumSubType {
    GOODS;

    /** 按常量名取值，未知或空返回 null */
    public static EnumSubType get(String name) {
        for (EnumSubType e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
