/*
 * Maps an in-app channel value to the screen class it opens.
 */
package com.example.enjoylife.bean.enums;

/**
 * 站内频道（INNER）的频道值对应的页面。
 */
public enum EnumActivity {
    /**
     * The constant list is empty, so values() is empty and get returns null for every name.
     */
    ;

    private final Class<?> m_class;

    EnumActivity(Class<?> m_class) {
        this.m_class = m_class;
    }

    public Class<?> getM_class() {
        return m_class;
    }

    /** 按常量名取值，未知或空返回 null */
    public static EnumActivity get(String name) {
        for (EnumActivity e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
