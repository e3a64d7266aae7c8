/*
 * Carries a user's details plus the old password for a password change; the copy constructor
 * copies the User fields through super and then oldPassword.
 */
package com.torrerio.services.security;

/**
 * 更新密码提交用户信息
 *
 */
public class UpdatePasswordUser extends User {
	public String oldPassword;

	public UpdatePasswordUser() {
		super();
	}

	public UpdatePasswordUser(UpdatePasswordUser user) {
		super(user);
		this.oldPassword = user.oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
}
