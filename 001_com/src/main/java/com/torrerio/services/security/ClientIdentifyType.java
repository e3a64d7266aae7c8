/*
 * Enumerates the ways a client can be identified, with NONE meaning none.
 */
package com.torrerio.services.security;

/**
 * <p>
 * 客户端识别类型枚举类（IP，授权域，RequestIP，无）
 */
public enum ClientIdentifyType {
	IP, Referer, RequestIP, NONE;
}
