/*
 * Lists the kinds of channel: common, in-app and external.
 */
package com.example.enjoylife.bean.enums;

/**
 * 频道类型
 */
public enum EnumChannelType {
    COMMON, INNER, OUTER;

    /** 按常量名取值，未知或空返回 null */
    public static EnumChannelType get(String name) {
        for (EnumChannelType e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
