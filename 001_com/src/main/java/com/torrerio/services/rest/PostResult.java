package com.torrerio.services.rest;

import java.io.Serializable;

/**
 * 资源处理 POST 请求（创建子资源）的结果：子资源的标识、地址与内容，自定义结果，以及是否异步返回。
 */
public class PostResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 新建子资源的标识 */
    public String childID;

    /** 新建子资源的地址 */
    public String childUrl;

    /** 新建子资源的内容 */
    public Object childContent;

    /** 自定义返回结果 */
    public Object customResult;

    /** 是否异步返回 */
    public boolean isAsynchronizedReturn;
}
