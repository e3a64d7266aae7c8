package com.torrerio.services.rest.management;

/**
 * 数据恢复参数实体，用户设置恢复文件
 */
public class RestoreParam {

	/**
	 * 恢复文件名
	 */
	public String restoreFileName;

}
