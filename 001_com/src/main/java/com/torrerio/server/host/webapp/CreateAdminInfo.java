/*
 * Plain bean holding the fields for a new administrator; copy() and the copy constructor duplicate
 * all three fields and reject null.
 */
package com.torrerio.server.host.webapp;

/**
 * 创建管理员Bean
 */
public class CreateAdminInfo {
	public String username;
	public String password;
	public String password2;

	public CreateAdminInfo() {
	}

	public CreateAdminInfo(CreateAdminInfo user) {
		if (user == null) {
			throw new IllegalArgumentException("user null");
		}
		this.username = user.username;
		this.password = user.password;
		this.password2 = user.password2;
	}

	public CreateAdminInfo copy() {
		return new CreateAdminInfo(this);
	}

}
