/*
 * Application review status with the numeric value used for applyStatus.
 */
package com.example.enjoylife.bean.enums;

/**
 * 申请状态，值与 CashResultActivity 的 applyStatus 一致：0 审核中，1 审核成功，2 审核失败
 */
public enum EnumApplyStatus {
    WAIT(0), PASS(1), REFUSE(2);

    private final int value;

    EnumApplyStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** 按常量名取值，未知或空返回 null */
    public static EnumApplyStatus get(String name) {
        // Looks up by constant name such as "PASS", not by number; "1" returns null.
        for (EnumApplyStatus e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
