/*
 * Adds a nickname and a password question to the security user type.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.security.User;

/**
 * 用户自定义对象
 */
public class IportalUser extends User {
	public String nickname;
	public IportalPasswordQuestion passwordQuestion;

	public IportalUser() {
		super();
	}

	/**
	 * Copies name and email, and copies roles into a new array, so later writes to the source
	 * array don't reach this user. A null user leaves these fields unset.
	 */
	public IportalUser(User user) {
		super();
		if (null != user) {
			this.name = user.name;
			this.email = user.email;
			if (user.roles != null) {
				this.roles = new String[user.roles.length];
				System.arraycopy(user.roles, 0, this.roles, 0, user.roles.length);
			}
		}
	}

}
