/*
 * Lists the kinds of content an ad can point to.
 */
package com.example.enjoylife.bean.enums;

/**
 * 广告内容类型
 */
public enum EnumAdvertContent {
    CARD_GOODS, RECHARGE_GOODS, WHOLE_PACK, ACTIVITY, LOAN, TTHB, LINK, LIST;

    /** 按常量名取值，未知或空返回 null */
    public static EnumAdvertContent get(String name) {
        // The match is exact and case-sensitive, and a null name matches nothing.
        for (EnumAdvertContent e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
