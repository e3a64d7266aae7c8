/*
 * Stores a filter function's name and argument count. The copy constructor copies both fields and
 * rejects null with IllegalArgumentException.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

/**
 * 一个限制的WFS支持的Function
 */
public class Function {

    /**
     * 获取或设置function的名称。
     */
    public String name;
    /**
     * 获取或设置支持的参数
     */
    public int argumentCount;

    public Function() {

    }

    public Function(Function function) {
        if (function == null) {
            throw new IllegalArgumentException();
        }
        this.name = function.name;
        this.argumentCount = function.argumentCount;
    }
}
