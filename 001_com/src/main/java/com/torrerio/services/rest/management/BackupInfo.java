/*
 * Plain holder that pairs a server work config file path with a backup directory.
 */
package com.torrerio.services.rest.management;

/**
 * <p>Description: 备份信息，包含了兼容版本的backupDir和workConfigFilePath</p>
 */
public class BackupInfo {
	public String workConfigFilePath;// 服务器工作文件路径信息
	public String backupDir;// 备份目录
}
