/*
 * Holds the server config path and the accessControl, adminExists and isIExpresslicenseExists
 * flags.
 */
package com.torrerio.services.rest.management;

/**
 * 
 * @Description 获取服务配置信息，主要包含服务器配置文件路径、访问权限设置、默认用户设置以及可证权限设置用。
 * 
 */
public class Config {
	public String serverConfigPath;
	public boolean accessControl;
	public boolean adminExists;
	public boolean isIExpresslicenseExists;
}
