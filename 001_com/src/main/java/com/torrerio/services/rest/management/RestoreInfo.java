package com.torrerio.services.rest.management;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据恢复信息实体，用户设置恢复文件，查询恢复文件返回实体结构的设计
 */
public class RestoreInfo {

	/**
	 * 恢复的文件夹路径
	 */
	public String restoreDir;

	/**
	 * 恢复文件的结果<br>
	 * true：恢复成功，false：恢复失败
	 */
	public boolean restoreResult;

	/**
	 * 恢复的错误信息
	 */
	public String restoreErrorMsg;

	/**
	 * 恢复文件列表名
	 */
	public List<String> restoreFileNames = new ArrayList<String>();

}
