/*
 * Names one filter function and the number of arguments it takes.
 */
package com.torrerio.services.protocols.wfs;

/**
 * filter capabilities for functions
 */
public class Function {
    /*方法名称*/
    public String name;
    /*参数的个数*/
    public int argumentCount;

    public Function() {
    }

    /**
     * Throws IllegalArgumentException on null and copies both fields.
     */
    public Function(Function obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        }

        this.name = obj.name;
        this.argumentCount = obj.argumentCount;
    }
}
