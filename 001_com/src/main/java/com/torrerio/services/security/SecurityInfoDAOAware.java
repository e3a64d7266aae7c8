package com.torrerio.services.security;

/**
 * 需要使用 {@linkplain SecurityInfoDAO} 的类型实现本接口
 */
public interface SecurityInfoDAOAware {

	/**
	 * Called to hand the implementer its DAO.
	 */
	void setSecurityInfoDAO(SecurityInfoDAO securityInfoDAO);
}
