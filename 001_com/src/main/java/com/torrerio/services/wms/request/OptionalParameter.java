/*
 * Holds one optional parameter's default value, the pattern its value must match and a flag on
 * whether an invalid value is replaced by the default.
 */
package com.torrerio.services.wms.request;

import java.util.regex.Pattern;

/**
 * 查询可选参数，用来保存参数默认值
 *
 */
public class OptionalParameter {
    /**
     * 参数默认值
     */
    public String defaultValue;
    /**
     * 格式匹配的正则表达式对象
     */
    public Pattern pattern;

    /**
     * Set from the constructor's replaceValue argument; every entry created in these validators
     * passes true.
     */
    public boolean replaceInvalidValue = false;

    /**
     * Constructs a new instance.
     */
    public OptionalParameter(String defaultValue, Pattern pattern, boolean replaceValue) {
        this.defaultValue = defaultValue;
        this.pattern = pattern;
        replaceInvalidValue = replaceValue;
    }
}
