package com.torrerio.server.config;

/**
 * 身份与访问管理（IAM）方式登录的 OAuth 配置。
 */
public class OAuthConfigForAIM extends OAuthConfig {
    /**
     * Declared, so the serialized form does not rely on a computed id.
     */
    private static final long serialVersionUID = 1L;
}
