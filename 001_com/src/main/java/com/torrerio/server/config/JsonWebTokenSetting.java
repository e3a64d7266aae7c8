package com.torrerio.server.config;

/**
 * 安全配置中 JSON Web Token 的设置，交给 JwkUtil.init，由它生成本服务器的密钥对。
 */
public class JsonWebTokenSetting {
}
