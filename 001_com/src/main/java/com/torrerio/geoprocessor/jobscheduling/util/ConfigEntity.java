package com.torrerio.geoprocessor.jobscheduling.util;

public class ConfigEntity {
	/**
	 * 主机IP
	 */
	private String ip;
	/**
	 * 数据库地址
	 */
	private String dbURL;
	/**
	 * 数据库用户名
	 */
	private String dbUser;
	/**
	 * 数据库用户密码
	 */
	private String dbPassword;
	/**
	 * 空间服务用户名
	 */
	private String gpUser;
	/**
	 * 空间服务密码
	 */
	private String gpPassword;
	/**
	 * 是否启用定时引擎标志
	 */
	private boolean gpEnabled=false;
	/**
	 * @return 是否启用定时引擎
	 */
	public boolean isGpEnabled() {
		return gpEnabled;
	}
	/**
	 * @param gpEnabled 是否启用定时引擎
	 */
	public void setGpEnabled(boolean gpEnabled) {
		this.gpEnabled = gpEnabled;
	}
	/**
	 * @return IP
	 */
	public String getIp() {
		return ip;
	}
	/**
	 * @param ip IP
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}
	/**
	 * @return 数据库用户密码
	 */
	public String getDbPassword() {
		return dbPassword;
	}
	/**
	 * @param dbPassword 数据库用户密码
	 */
	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}
	/**
	 * @return dbUser 数据库用户名
	 */
	public String getDbUser() {
		return dbUser;
	}
	/**
	 * @param dbUser 数据库用户名
	 */
	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}
	/**
	 * @return gpUser 空间服务用户名
	 */
	public String getGpUser() {
		return gpUser;
	}
	/**
	 * @param gpUser 空间服务用户名
	 */
	public void setGpUser(String gpUser) {
		this.gpUser = gpUser;
	}
	/**
	 * @return gpPassword 空间服务密码
	 */
	public String getGpPassword() {
		return gpPassword;
	}
	/**
	 * @param gpPassword 空间服务密码
	 */
	public void setGpPassword(String gpPassword) {
		this.gpPassword = gpPassword;
	}
	/**
	 * @return dbURL 数据库地址
	 */
	public String getDbURL() {
		return dbURL;
	}
	/**
	 * @param dbURL 数据库地址
	 */
	public void setDbURL(String dbURL) {
		this.dbURL = dbURL;
	}
}
