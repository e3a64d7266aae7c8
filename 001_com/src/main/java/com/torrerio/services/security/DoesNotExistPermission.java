/*
 * A Shiro permission that, depending on one boolean flag, either grants every request or stops
 * authorization with a 404.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.HttpException;

import org.apache.shiro.authz.Permission;

/**
 * 资源不存在的时候的Permission，当用户具有全局授权的时候，忽略资源不存在的资源权限，始终返回真。
 * 
 * <p>用户没有全局授权的时候，判断资源是否存在，当资源不存在的时候返回全局授权，以便能返回404。
 * 
 * */
public class DoesNotExistPermission implements Permission {

	/**
	 * 如果资源是不存在的，当请求的时候如何处理：始终忽略
	 * */
	private boolean ignoreNoExistResource;

	public boolean isIgnoreNoExistResource() {
		return ignoreNoExistResource;
	}

	public void setIgnoreNoExistResource(boolean ignoreNoExistResource) {
		this.ignoreNoExistResource = ignoreNoExistResource;
	}

	@Override
	public boolean implies(Permission permission) {

		// The argument is never looked at. With the flag set, every permission is implied.
		// Otherwise the HttpException propagates out of the check, so the check never returns
		// false.
		if (this.isIgnoreNoExistResource()) {
			return true;
		} else {
			throw new HttpException(404, "Resource does not exist");
		}
	}

}
