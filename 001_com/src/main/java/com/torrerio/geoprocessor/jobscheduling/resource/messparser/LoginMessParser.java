package com.torrerio.geoprocessor.jobscheduling.resource.messparser;

import org.w3c.dom.Element;

/**
 * 用户登录的消息解析类：mess-body 下的 user-name 和 password
 */
public class LoginMessParser extends AbMessParser {
	private String userName = "";
	private String password = "";

	public LoginMessParser(String fileContent) {
		super(fileContent);
	}

	@Override
	public void doParser() {
		super.doParser();
		// If the base parse did not succeed, user name and password stay "".
		if (!"success".equals(this.msg)) {
			return;
		}
		try {
			Element body = parseMessBody();
			this.userName = text(body, "user-name");
			this.password = text(body, "password");
		} catch (Exception e) {
			this.msg = "文件解析出现异常或缺少部分参数,向服务器发送消息解析失败";
		}
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
