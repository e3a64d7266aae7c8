/*
 * Reports the absolute path of the database file that backs an object.
 */
package com.torrerio.services.tilesource;

public interface DatabaseFile {
	/**
	 * 获取数据库文件绝对路径
	 */
	public String getDatabaseFilePath() ;
}
