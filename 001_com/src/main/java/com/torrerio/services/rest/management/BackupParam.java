/*
 * Carries the backup file name for a backup request, held in one public field.
 */
package com.torrerio.services.rest.management;

/**
 * <p>Description: 用于请求备份时传入的 备份文件名对象，序列化成json字符串</p>
 */
public class BackupParam {
	public String backupFileName;
}
