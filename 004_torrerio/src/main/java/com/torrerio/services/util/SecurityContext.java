/*
 * Holds the user and cluster master user for the current thread in an InheritableThreadLocal, so
 * threads started later from that thread begin with the same context object. current(context)
 * installs it, current() reads it (null if none was set) and closeCurrent removes it; setters
 * return this for chaining.
 */
package com.torrerio.services.util;

/**
 * 类说明 用户身份的保存.
 */
public class SecurityContext {
	private static final InheritableThreadLocal<SecurityContext> contextHolder = new InheritableThreadLocal<>();

	private String user;

	private String clusterMasterUser;

	public String getUser() {
		return user;
	}

	public String getClusterMasterUser() {
		return clusterMasterUser;
	}

	public SecurityContext setUser(String anUser) {
		this.user = anUser;
		return this;
	}

	public SecurityContext setClusterMasterUser(String clusterMasterUser) {
		this.clusterMasterUser = clusterMasterUser;
		return this;
	}

	@Override
	public String toString() {
		return String.format("user:%s,clusterUser:%s", user, clusterMasterUser);
	}

	public static void current(SecurityContext context) {
		contextHolder.set(context);
	}

	/**
	 * 关闭当前线程的安全认证内容.
	 */
	public static void closeCurrent() {
		contextHolder.remove();
	}

	/**
	 * 获取当前线程的安全认证内容.
	 *
	 * @return 安全认证内容.
	 */
	public static SecurityContext current() {
		return contextHolder.get();
	}
}
