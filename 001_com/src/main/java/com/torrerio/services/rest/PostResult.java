package com.torrerio.services.rest;

/**
 * POST 请求的处理结果：是否成功、新建资源的标识与地址、结果类型与自定义结果。
 */
public class PostResult extends MethodResult {
    private static final long serialVersionUID = 1L;
}
