/*
 * Names the app's functional modules.
 */
package com.example.enjoylife.bean.enums;

/**
 * 功能模块
 */
public enum EnumModelName {
    LOAN
}
