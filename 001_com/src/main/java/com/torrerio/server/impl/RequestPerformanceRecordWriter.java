package com.torrerio.server.impl;

/**
 * 向存储介质中追加记录的接口
 */
public interface RequestPerformanceRecordWriter {

	/**
	 * 添加记录到当前记录序列末尾
	 *
	 * @param recorder
	 *            记录对象
	 */
	public void append(RequestPerformanceRecord recorder);

	/**
	 * 开始记录
	 */
	public void startRecording();

	/**
	 * 清理文件句柄等资源
	 */
	public void dispose();

}
