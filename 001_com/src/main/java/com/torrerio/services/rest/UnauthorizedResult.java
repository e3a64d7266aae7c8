package com.torrerio.services.rest;

import java.io.Serializable;

/**
 * 未授权访问时返回给客户端的结果：错误信息与应用的上下文路径（用于跳转登录）。
 */
public class UnauthorizedResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public String errorMsg;

    public String contextPath;
}
