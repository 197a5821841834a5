/*
 * Names the operating system type.
 */
package com.example.enjoylife.bean.enums;

/**
 * 系统类型
 */
public enum EnumOsType {
    ANDROID
}
