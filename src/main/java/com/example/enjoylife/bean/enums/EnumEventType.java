/*
 * Tells EventBus subscribers whether an event is a WeChat bind or a WeChat pay.
 */
package com.example.enjoylife.bean.enums;

/**
 * EventBus 事件类型
 */
public enum EnumEventType {
    WXBIND, WXPAY
}
