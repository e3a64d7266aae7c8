package com.torrerio.services.components.commontypes;

/**
 * 游标类型
 *
 */
public enum CursorType {
    /**
     * 动态游标：以指针的方式移动
     */
    DYNAMIC,
    /**
     * 静态游标:在取的时候，直接取缓冲到客户端
     */
    STATIC
}
