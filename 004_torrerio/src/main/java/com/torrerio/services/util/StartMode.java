/*
 * Names two start modes, NORMAL and SOLE_EXTEND_MODULE.
 */
package com.torrerio.services.util;

/**
 * 程序的启动模式
 */
public enum StartMode {
    NORMAL,
    SOLE_EXTEND_MODULE
}
