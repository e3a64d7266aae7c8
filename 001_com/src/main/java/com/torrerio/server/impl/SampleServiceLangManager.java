/*
 * Keeps one shared manager that switches the sample-services XML configuration between language
 * variants. init builds it once, scanning config/sampleDataConfigs under the config path for
 * prefixed XML files and recording one file per language. updateServiceLanguage copies the chosen
 * variant over the active file while the file monitor is paused, then has the config writer
 * persist the choice. Only after both succeed does it record the new language; getInstance returns
 * null until init has run.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.host.webapp.FileMonitor;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 示例服务语言版本管理
 */
public final class SampleServiceLangManager {

	private static volatile SampleServiceLangManager instance;

	private static final ResourceManager resource = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");//$NON-NLS-1$
	private static final LocLogger logger = LogUtil.getLocLogger(SampleServiceLangManager.class, resource);
	private static final String XML_EXT = "xml";//$NON-NLS-1$
	private static final String DOT = ".";//$NON-NLS-1$
	private static final String FILE_PREFIX = "iserver-services-samples";//$NON-NLS-1$
	private String serviceLanguage; // 当前语言版本
	private ConfigWriter configWriter; // 配置写接口
	private String configPath; // 配置文件路径
	private FileMonitor fileMonitor; // 文件监测暂停接口
	/**
	 * Keys are the lowercased filename suffix after the prefix, with "chinese" for a file that has
	 * no suffix.
	 */
	private Map<String, String> languageFiles = new HashMap<String, String>(); // key=文件名语言值(全小写),value=文件绝对路径

	private SampleServiceLangManager(String configPath, final String serviceLanguage, final ConfigWriter configWriter, FileMonitor fileMonitor) {
		this.serviceLanguage = serviceLanguage;
		this.configWriter = configWriter;
		this.configPath = configPath;
		this.fileMonitor = fileMonitor;
		try {
			// 扫描所有语言文件，以备替换
			scanLanguageFiles();
		} catch (IOException e) {
			// A scan failure is only logged, so the instance still exists, possibly with fewer or
			// no languages.
			logger.warn(e.getMessage());
		}
	}

	/**
	 * 初始化
	 * @param configPath
	 * @param serviceLanguage
	 * @param configWriter
	 * @param fileMonitor
	 */
	public static synchronized void init(String configPath, final String serviceLanguage, final ConfigWriter configWriter, FileMonitor fileMonitor) {
		if (instance == null) {
			instance = new SampleServiceLangManager(configPath, serviceLanguage, configWriter, fileMonitor);
		}
	}

	/**
	 * 更新示例服务语言版本
	 * @param language
	 * @throws Exception
	 */
	public void updateServiceLanguage(String language) throws Exception {
		// The config writer runs only if the copy succeeded; a language with no scanned file skips
		// the copy and still reaches the writer.
		if (!applyLanguageFile(language) || !configWriter.updateServiceLanguageConfig(language)) {
			throw new Exception(resource.getMessage(Resource.SampleServiceLangManager_LoadServiceFailed));
		}
		// Set only after both the copy and the config update succeed, so a failure keeps the
		// previous language.
		serviceLanguage = language;
	}

	/**
	 * 获取示例服务语言版本
	 * 
	 * @return
	 */
	public String getServiceLanguage() {
		return serviceLanguage;
	}

	ConfigWriter getConfigWriter() {
		return configWriter;
	}

	/**
	 * 获取语言管理单件
	 * 
	 * @return
	 */
	public static synchronized SampleServiceLangManager getInstance() {
		return instance;
	}

	/**
	 * 获取所有可用的语言
	 * 
	 * @return
	 */
	public String[] getServiceLanguages() {
		// Order follows HashMap iteration and is not sorted; the array is empty when the scan
		// found nothing.
		return languageFiles.keySet().toArray(ArrayUtils.EMPTY_STRING_ARRAY);
	}

	// 扫描所有可用的语言文件
	private void scanLanguageFiles() throws IOException {
		File dir = new File(configPath);
		// A missing or non-directory config path leaves the language map empty without error.
		if (dir.exists() && dir.isDirectory()) {
			dir = new File(dir, "config/sampleDataConfigs");
			if (!dir.exists()) {
				return;
			}
			File[] files = dir.listFiles();
			for (File tmpFile : files) {
				String language = "";//$NON-NLS-1$
				String name = tmpFile.getName().toLowerCase();
				// 是否前缀符合，且是xml文件
				if (name.startsWith(FILE_PREFIX) && name.endsWith(DOT + XML_EXT)) {
					// For "iserver-services-samples-english.xml", dropping the 24-character prefix
					// and ".xml" leaves "-english", which becomes "english" below.
					language = name.substring(FILE_PREFIX.length(), name.length() - (DOT + XML_EXT).length());
					if (StringUtils.isBlank(language)) {
						language = "chinese";//$NON-NLS-1$
					} else if (language.startsWith("-")) {//$NON-NLS-1$
						language = language.substring(1);
					}
					// Names that differ only in case map to the same key, so the last file listed
					// wins.
					languageFiles.put(language, tmpFile.getCanonicalPath());
				}
			}
		}
	}

	// 应用语言文件
	private boolean applyLanguageFile(String language) {
		boolean result = true;
		// 语言文件路径
		String path = languageFiles.get(language.toLowerCase());
		// A language with no scanned file copies nothing and returns true.
		if (StringUtils.isNotBlank(path)) {
			// 配置文件路径
			File config = new File(configPath, FILE_PREFIX + DOT + XML_EXT);
			// 复制语言文件期间暂停文件监听，完成后恢复
			fileMonitor.pause();
			try {
				if (!config.exists()) {
					config.createNewFile();
				}
				FileUtils.copyFile(new File(path), config);
			} catch (IOException e) {
				logger.warn(e.getMessage());
				result = false;
			} finally {
				// Resuming in finally keeps the monitor from staying paused when the copy fails.
				fileMonitor.resume();
			}
		}
		return result;
	}
}
