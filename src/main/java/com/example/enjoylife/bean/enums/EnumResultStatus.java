/*
 * Maps the status word of an API reply to a result status with a number and a label. Unlike the
 * other lookups, get never returns null.
 */
package com.example.enjoylife.bean.enums;

/**
 * 接口返回状态，Status: [OK 正常返回, FAIL 请求失败, NODATA 没有数据, UNAUTHORIZED 未认证, TIMEOUT 请求超时]
 */
public enum EnumResultStatus {
    SUCCESS(1, "OK", "成功"),
    FAIL(2, "FAIL", "请求失败"),
    NO_CONTENT(3, "NODATA", "没有数据"),
    UNAUTHORIZED(4, "UNAUTHORIZED", "未认证"),
    TIME_OUT(5, "TIMEOUT", "请求超时");

    private final int value;
    private final String word;
    private final String label;

    EnumResultStatus(int value, String word, String label) {
        this.value = value;
        this.word = word;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /** 按返回字（或常量名）取值，未知按 FAIL */
    public static EnumResultStatus get(String status) {
        for (EnumResultStatus e : values()) {
            // Both the reply word and the constant name match, so "NODATA" and "NO_CONTENT" both
            // give NO_CONTENT; null or any unknown text falls through to FAIL.
            if (e.word.equals(status) || e.name().equals(status)) {
                return e;
            }
        }
        return FAIL;
    }
}
