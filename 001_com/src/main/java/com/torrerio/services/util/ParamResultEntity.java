package com.torrerio.services.util;

import java.io.Serializable;

/**
 * 算法参数对象和算法结果对象关联实体类
 *
 */
public class ParamResultEntity implements Serializable {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 算法参数对象
     */
    public Object arithParamObj;

    /**
     * 算法结果对象
     */
    public Object arithResultObj;

}
