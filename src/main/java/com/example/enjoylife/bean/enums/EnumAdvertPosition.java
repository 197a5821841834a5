/*
 * Lists the screen slots where ads are placed.
 */
package com.example.enjoylife.bean.enums;

/**
 * 广告位置
 */
public enum EnumAdvertPosition {
    HALL, HOME_MIDDLE, MINE, ZXYH, ALL_TOP, ACTIVITY_TOP
}
