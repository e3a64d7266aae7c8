package com.torrerio.services.cert;

/**
 * 普通用户证书申请：在管理证书的通道和链码下，向 CA 注册的用户名和密码
 */
public class BCUserCertApply {
	public String bcAdminCertName;
	public String channel;
	public String chaincode;
	public String registerName;
	public String registerPassword;
	public String description;
	public String expireTime;

	/**
	 * The only accessor; the other fields are read directly.
	 */
	public String getRegisterName() {
		return registerName;
	}
}
