package com.torrerio.services.wms.request;

import com.torrerio.services.OGCParameterException;

import java.util.Map;

/**
 * 请求参数验证器。不同服务的请求验证器需要实现此接口。
 */
public interface Validator {
    /**
     * 对输入的参数名值对进行验证，验证失败抛出异常。
     *
     * @param parameters 请求参数键值对
     */
    public void validate(Map<String, String> parameters) throws OGCParameterException;
}
