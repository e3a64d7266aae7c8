package com.torrerio.geoprocessor.common;

import java.io.File;

import org.apache.log4j.PropertyConfigurator;

/**
 * 空间处理建模服务的运行环境：启动调度器前按服务器的 log4j 配置文件初始化日志
 */
public class Context {
	private static String log4jPath;

	private Context() {
	}

	public static void setLog4jPath(String path) {
		log4jPath = path;
	}

	/**
	 * 配置文件存在时用它配置 log4j
	 */
	public static void initialize() {
		// With no path set, or no such file, log4j keeps its present configuration.
		if (log4jPath != null && new File(log4jPath).isFile()) {
			PropertyConfigurator.configure(log4jPath);
		}
	}
}
