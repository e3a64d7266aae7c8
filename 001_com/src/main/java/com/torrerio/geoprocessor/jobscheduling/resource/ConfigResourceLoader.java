package com.torrerio.geoprocessor.jobscheduling.resource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 空间处理建模服务的资源配置：资源根目录（resources/GeoProcessor）和配置文件
 * config/geoconfig.properties。userProp 是配置文件中用户写下的设置（gp.enabled、gp.user、gp.password、
 * database.url/user/password），prop 是服务和 Quartz 调度器使用的全部设置（文件中的设置加上
 * geoprocessor_root_path 等运行时设置）。
 */
public class ConfigResourceLoader {
	private static ConfigResourceLoader instance = null;

	private String rootPath;

	private Properties prop;

	private Properties userProp;

	private ConfigResourceLoader() {
	}

	/**
	 * Created on first use. Synchronized, so all threads share one instance.
	 */
	public static synchronized ConfigResourceLoader getInstance() {
		if (instance == null) {
			instance = new ConfigResourceLoader();
		}
		return instance;
	}

	/**
	 * 读取配置文件；读取失败时 prop 和 userProp 均为 null
	 *
	 * @param configFilePath 配置文件路径
	 */
	public synchronized void startLoad(String configFilePath) {
		Properties loaded = new Properties();
		// Read through a UTF-8 reader. Properties.load with a stream would take the file as
		// ISO-8859-1.
		try (Reader reader = new InputStreamReader(new FileInputStream(configFilePath), StandardCharsets.UTF_8)) {
			loaded.load(reader);
		} catch (IOException e) {
			// A failed load drops the settings of any earlier load as well.
			this.userProp = null;
			this.prop = null;
			return;
		}
		this.userProp = loaded;
		// prop is a separate copy, so the scheduler keys added later never show up in userProp.
		this.prop = new Properties();
		this.prop.putAll(loaded);
	}

	/**
	 * 调度配置：用户设置的数据库（database.url/user/password，由服务配置经 GeoConfi 写入）作为 Quartz
	 * 作业存储的数据源 myDS
	 */
	public synchronized void initSchedulerConfig() {
		// Does nothing until a load has succeeded.
		if (this.prop == null || this.userProp == null) {
			return;
		}
		copy("database.url", "org.quartz.dataSource.myDS.URL");
		copy("database.user", "org.quartz.dataSource.myDS.user");
		copy("database.password", "org.quartz.dataSource.myDS.password");
	}

	private void copy(String userKey, String schedulerKey) {
		String value = this.userProp.getProperty(userKey);
		// A missing or empty user value leaves any scheduler key already written in the file.
		if (value != null && value.length() > 0) {
			this.prop.setProperty(schedulerKey, value);
		}
	}

	public Properties getProp() {
		return prop;
	}

	public Properties getUserProp() {
		return userProp;
	}

	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}
}
