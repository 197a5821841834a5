/*
 * Carries the outcome of a WeChat authorization or payment through EventBus to whichever screen
 * subscribes.
 */
package com.example.enjoylife.bean;

import com.example.enjoylife.bean.enums.EnumEventType;

/**
 * EventBus 消息：微信授权/支付结果（code 为微信错误码，msg 为授权 code）
 */
public class EventBusBean {
    private EnumEventType type;
    private int code;
    private String msg;

    /**
     * Fields are set only in the constructor and have no setters, so a posted event cannot be
     * changed by a subscriber.
     */
    public EventBusBean(EnumEventType type, int code, String msg) {
        this.type = type;
        this.code = code;
        this.msg = msg;
    }

    public EnumEventType getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "EventBusBean{" +
                "type=" + type +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
