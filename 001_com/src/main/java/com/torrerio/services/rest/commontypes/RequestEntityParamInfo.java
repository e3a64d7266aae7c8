package com.torrerio.services.rest.commontypes;

import java.util.Map;

/**
 * 请求体参数的描述：各字段名到字段类型的映射，以及请求体是否不可拆分（整体作为一个参数）。
 */
public class RequestEntityParamInfo {
    /** 字段名到字段类型的映射 */
    public Map<String, Class> fieldMapping;

    /** 请求体是否不可拆分 */
    public boolean indiscerptible;
}
