/*
 * Enumerates three certificate subject kinds: the update payload, the admin certificate and the
 * user certificate.
 */
package com.torrerio.services.cert;

public enum BlockChainSubjectType {
	/**
	 * 修改用户证书信息时封装的类型
	 */
	BCUSERCERTUPDATE,
	/**
	 * 管理证书资源
	 */
	BCADMINCERT,
	/**
	 * 普通用户证书资源
	 */
	BCUSERCERT

}
