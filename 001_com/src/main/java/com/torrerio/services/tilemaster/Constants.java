/*
 * Holds the name of the request parameter that carries the security token.
 */
package com.torrerio.services.tilemaster;

public class Constants {
    /**
     * 安全认证,token参数名
     */
    public static final String TOKEN_HEADNAME = "token";
}
