/*
 * Carries the form fields posted to request a token: user name, password, client identification
 * type, IP, Referer and expiration length. A copy constructor duplicates all six fields.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

/**
 * 申请令牌所POST的表单参数
 * */
public class GenerateTokenPostParameter implements Serializable {

	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	private static final long serialVersionUID = -997396565993067771L;

	/**
	 * 用户名
	 * */
	public String userName = null;

	/**
	 * 密码
	 * */
	public String password = null;

	/**
	 * 客户端的类型，枚举值
	 * */
	public ClientIdentifyType clientType = ClientIdentifyType.RequestIP;

	/**
	 * 客户端的IP
	 * */
	public String ip = null;

	/**
	 * 客户端的Referer
	 * */
	public String referer = null;

	/**
	 * 过期时长
	 * */
	public long expiration = 0l;

	public GenerateTokenPostParameter() {
		// do nothing
	}

	/**
	 * 用指定的已存在的对象的值初始化新的对象。该构造函数用于复制对象。
	 * 
	 * @param src 源对象。
	 */
	public GenerateTokenPostParameter(GenerateTokenPostParameter src) {
		// A null source is rejected with a localized message. The fields are copied by reference,
		// which for these strings, enum and long gives an independent copy.
		if (src == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", GenerateTokenPostParameter.class.getName()));
		}
		this.userName = src.userName;
		this.password = src.password;
		this.clientType = src.clientType;
		this.ip = src.ip;
		this.referer = src.referer;
		this.expiration = src.expiration;
	}

}
