package com.dortelio.entity;

/**
 * Four share type constants, with no data or behavior attached.
 */
public enum ShareType {
    TOP,
    BOTTOM,
    NONE,
    VIP
}
