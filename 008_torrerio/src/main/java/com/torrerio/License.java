/*
 * Puts up to two LicenseService back ends behind one object: a file-based service and a Hasp
 * service loaded from the class path, a sibling jar, a class directory or the UGO base path. The
 * constructor loads the file service, drops it when no license file is read, then tries the Hasp
 * service on x86 or amd64 only, and throws when neither is left. Most queries ask the file service
 * first and fall back to the Hasp service when its result is nonzero or it is absent. Path
 * settings, MAC lists and error texts are static forwards, and all instances share one lazily
 * built class loader.
 */
package com.torrerio;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class License {
	private static Logger logger = LoggerFactory.getLogger(License.class);

	static String PROGRAM_PATH = "C:/Program Files/Common Files/SuperMap/License/";
	static String OPT_PATH = "/opt/SuperMap/License/";
	/**
	 * Set to true by the static block below only when that environment variable equals "true" in
	 * any letter case; debug() then also prints to standard output.
	 */
	static boolean g_debug = false;
	static {
		String debug = System.getenv("SuperMapLicenseDebug");
		if(debug != null && debug.equalsIgnoreCase("true")) {
			g_debug = true;
		}
	}

	/**
	 * Codes made by this class itself: 4000 when no service answered, 4100 when connectLic gets an
	 * ID below 10000, 4200 when connect gets an ID outside m_featureIDS.
	 */
	static int SuperMap_License_Error_Cannot_Find_LicenseInstance = 4000;//通用错误编码，无法获取License对象实例信息等
	static int SuperMap_License_Error_License_Must_Be_9D           = 4100;//接口接收的都是License里面的featureID，不是Hasp里面的nProgID
	static int SuperMap_License_Error_Limit_License                = 4200;
	public static String CONNECTION_CONFIG_FILE_NAME = "LICENSECONNECT.XML";

	/**
	 * Stays null on other architectures or when every load attempt fails.
	 */
	private LicenseService m_licHasp;
	private LicenseService m_licFile;
	/**
	 * Null or empty means connect applies no restriction list.
	 */
	private int [] m_featureIDS;

	/**
	 * The first argument, trimmed and lower-cased, is the task name; with no arguments the task is
	 * the empty string. The full argument array goes to ConsoleRuner.
	 */
	public static void main(String[] args) {
		String task = "";
		if (args.length > 0) {
			task = args[0].trim().toLowerCase();
			String[] runerArgs = {""};
			if (args.length> 1) {
				runerArgs = new String[args.length - 1];
				for (int i=0; i<runerArgs.length; i++) {
					runerArgs[i] = args[i + 1];
				}
			}
		}
		ConsoleRuner.run(task, args);
	}

	/**
	 * Each load failure is only logged, so the object can end up with one service or two; it
	 * throws only when both are missing.
	 */
	public License() {
		try
		{
			m_licFile = loadFileImpl();

			// findAndReadLicFile is static, so the instance just loaded is kept only when a
			// license file is found and read.
			if (!LicenseFileServiceImpl.findAndReadLicFile()){
				m_licFile = null;
			}
		} catch (ClassNotFoundException e) {
			logger.debug("ClassNotFoundException ", e);
		} catch (InstantiationException e) {
			logger.debug("InstantiationException ", e);
		} catch (IllegalAccessException e) {
			logger.debug("IllegalAccessException ", e);
		}
		// Any other os.arch value, for example aarch64, skips the Hasp service entirely and relies
		// on the file service alone.
		String arch = System.getProperty("os.arch");
		//当java进程运行在32位系统上时，os.arch属性的值为x86；（x64为x86_64或amd64）
		if (arch.equals("x86") || arch.equals("x86_64") || arch.equals("amd64") ) {
			try {
				m_licHasp = loadHaspImplFromJar();
			} catch (MalformedURLException e) {
				logger.debug("MalformedURLException ", e);
			} catch (ClassNotFoundException e) {
				logger.debug("ClassNotFoundException ", e);
			} catch (InstantiationException e) {
				logger.debug("InstantiationException ", e);
			} catch (IllegalAccessException e) {
				logger.debug("IllegalAccessException ", e);
			} catch (UnsupportedEncodingException e) {
				logger.debug("UnsupportedEncodingException ", e);
			}
		}

		if (m_licFile == null && m_licHasp == null) {
			logger.error("new License error! no license impl to use");
			throw new IllegalStateException("new License error! no license impl to use");
		}
	}

	/**
	 * Loads the class by name through this class's loader and calls its no-argument constructor.
	 */
	private LicenseService loadFileImpl() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		Class<?> fileImplClass =
				License.class
						.getClassLoader()
						.loadClass("com.torrerio." + "LicenseFileServiceImpl");
		LicenseService impl = (LicenseService) fileImplClass.newInstance();
		return impl;
	}

	/**
	 * Always logs at debug level; standard output is added only when g_debug is set.
	 */
	private static void debug(String message) {
		if(g_debug) {
			System.out.println(message);
		}
		logger.debug(message);
	}

	/**
	 * Search order: this class's own loader; then the code-source location, a license.jar becoming
	 * licensehasp.jar, another jar leading to the first matching file in its directory, a
	 * directory having LicenseManager/bin rewritten to LicenseHasp/bin; then the UGO base path.
	 * Any Throwable is passed to debug() and null returned.
	 */
	private LicenseService loadHaspImplFromJar() throws MalformedURLException, ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedEncodingException {
		LicenseService impl = null ;

		try {
			Boolean loadFromJar = false;
			try {
				ClassLoader dataClassLoader = License.class.getClassLoader();
				Class<?> c = dataClassLoader.loadClass("com.torrerio." + "LicenseHaspServiceImpl");
				impl = (LicenseService) c.newInstance();
			}
			catch (Throwable e){
			}

			// True only when the class-path attempt produced nothing, which is the only case where
			// the file system is searched.
			loadFromJar = impl == null;

			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.contains("com.torrerio.licensehasp");
				}
			};
			if (loadFromJar) {
				// The location path is URL-encoded, for example a space as %20, so it is decoded
				// before use as a file name.
				String url = License.class.getProtectionDomain().getCodeSource().getLocation().getPath();
				String jarPath = null;
				jarPath = URLDecoder.decode(url, "UTF-8");
				// From here the flag means "a file-system path has been chosen"; while it stays
				// false the UGO base path search below runs.
				loadFromJar = false;

				if (jarPath == null || jarPath.isEmpty()){
					debug("cannot find license.jar contains license class in filesystem");
				}
				else {
					debug("found jarPath is" + jarPath);
					File file = new File(jarPath);
					if (file.isFile()) {
						// 导出jar包代码在同一目录下,将要加载的jar包的类名替换即可
						if (jarPath.endsWith("license.jar")){
							// Example: ".../lib/license.jar" becomes ".../lib/licensehasp.jar".
							// The flag stays false, so a match in the UGO base path still replaces
							// this path.
							jarPath = jarPath.replace("license.jar", "licensehasp.jar");
						}
						else{
							File parent = file.getParentFile();
							if (parent != null && parent.isDirectory() && parent.exists()) {
								File[] jars = parent.listFiles(filter);
								if (jars != null && jars.length > 0) {
									try {
										// The first entry of listFiles is taken, and the platform
										// fixes that order, so with several matches the one chosen
										// is not specified.
										jarPath = jars[0].getCanonicalPath();
										loadFromJar = true;
									} catch (IOException e) {
										debug("getCanonicalPath error" + e.getMessage());
									}
									debug("found jarPath from parent is " + jarPath);
								} else {
									debug("no licensehasp in " + parent.getPath());
								}
							} else {
								debug("current path is {} to find licensehasp.jar error" + parent.toString());
							}
						}
					} else if (file.isDirectory()) {
						// 直接使用class目录时,将路径替换为hasp对应的class目录
						jarPath = jarPath.replace("LicenseManager/bin", "LicenseHasp/bin");
						// The rewritten directory counts as found even if the path held no
						// LicenseManager/bin segment to replace.
						loadFromJar = true;
					}
					if (!loadFromJar){
						// Only has an effect when setUGOBasePath was called before this License
						// was constructed, because the constructor runs this search.
						String ugoBasePath = License.getUGOBasePath();
						// UGO二次开发基类设置UGO CPP PATH 方式, 如果能从上述路径无法找到则再尝试从cpp路径下加载
						File[] jars = new File(ugoBasePath).listFiles(filter);
						if (jars != null && jars.length > 0) {
							try {
								jarPath = jars[0].getCanonicalPath();
							} catch (IOException e) {
								debug("getCanonicalPath error" + e.getMessage());
							}
							debug("found jarPath in UGO PATH is " + jarPath);
						} else {
							debug("no licensehasp in UGO path"+ ugoBasePath);
						}
					}
					// Whichever candidate survived is loaded only if it exists on disk; otherwise
					// impl stays null.
					file = new File(jarPath);
					if (file.exists()) {
						URL currentPath = file.toURI().toURL();
						ClassLoader dataClassLoader = License.class.getClassLoader();
						// The shared loader is built from the first URL ever passed; later calls
						// reuse it and ignore their own URL.
						URLClassLoader cl = getHaspClassLoader(dataClassLoader, currentPath);
						try {
							// A jar without the class leaves impl null.
							Class<?> c = cl.loadClass("com.torrerio." + "LicenseHaspServiceImpl");
							impl = (LicenseService) c.newInstance();
						} catch (ClassNotFoundException e) {
						}
					}
					else {
						debug("cannot find licensehasp jar in filesystem");
					}
				}
			}
		}
		catch (Throwable ex){
			// Catches everything, including errors from URL decoding and class loading, so the
			// constructor sees only a null result from this path.
			debug(ex.getMessage());
		}
		return impl;
	}

	/**
	 * Created on the first getHaspClassLoader call and kept for the life of the process.
	 */
	private static URLClassLoader g_LicenseClassLoader = null;

	private static URLClassLoader getHaspClassLoader(ClassLoader parent, URL jarURL) {
		if(g_LicenseClassLoader == null) {
			g_LicenseClassLoader = new URLClassLoader(new URL[]{jarURL}, parent);
		}
		return g_LicenseClassLoader;
	}

	public void dispose()
	{
		if (m_licHasp != null) {
			m_licHasp.dispose();
		}
		if (m_licFile != null) {
			m_licFile.dispose();
		}
	}

	/**
	 * Connects by the product's UGC value, not its plain value.
	 */
	public int connect(ProductType product) {
		return this.connect(product.getUGCValue());
	}

	public int[] getFeatureIDS() {
		return m_featureIDS;
	}

	public void setFeatureIDS(int[] featureIDS) {
		m_featureIDS = featureIDS;
	}

	/**
	 * The file result is kept only without a restriction list. With one, code becomes 4200 and
	 * only the Hasp service can change it, for a listed ID. Example: list {100, 200}, connect(300)
	 * gives 4200; connect(200) gives the Hasp result, or 4200 with no Hasp service. A duplicate ID
	 * calls Hasp again only if the previous call failed.
	 */
	public int connect(int featureID) {
		int code = SuperMap_License_Error_Cannot_Find_LicenseInstance;
		if (m_licFile != null) {
			code = m_licFile.connect(featureID);
		}
		if(m_featureIDS != null && m_featureIDS.length > 0) {
			code = SuperMap_License_Error_Limit_License;
			for (int i = 0; i < m_featureIDS.length; i++) {
				if (m_featureIDS[i] == featureID) {
					if(code != 0 && m_licHasp != null) {
						code = m_licHasp.connect(featureID);
					}
				}
			}
		}
		else{
			// Without a list the Hasp service is asked only when the file result is nonzero; an
			// exception there is logged and the earlier code kept.
			if ( code != 0 && m_licHasp != null ) {
				try {
					code = m_licHasp.connect(featureID);
				} catch (Throwable ex) {
					logger.info("lichasp.connect return exception", ex);
				}
			}
		}
		return code;
	}

	/**
	 * Uses only the file service. Example: 9999 returns 4100 at once, 10000 goes to the file
	 * service, and 4000 is returned when there is no file service.
	 */
	public int connectLic(int featureID) {
		if(featureID < 10000) {
			return SuperMap_License_Error_License_Must_Be_9D;
		}
		int code = SuperMap_License_Error_Cannot_Find_LicenseInstance;
		if (m_licFile != null) {
			code = m_licFile.connect(featureID);
		}

		return code;
	}

	/**
	 * Returns 0 when the file service verifies; any other result lets the Hasp service decide.
	 */
	public int verify() {
		int code = SuperMap_License_Error_Cannot_Find_LicenseInstance;
		if (m_licFile != null) {
			code = m_licFile.verify();
		}
		if (m_licHasp != null && code != 0) {
			code = m_licHasp.verify();
		}
		return code;
	}

	/**
	 * False when there is no file service; the Hasp service is never asked.
	 */
	public Boolean isCloudLicense() {
		boolean isCloudLicense = false;
		if (m_licFile != null) {
			isCloudLicense = m_licFile.isCloudLicense();
		}
		return isCloudLicense;
	}

	/**
	 * Unlike getFeatureInfo, does not verify and never falls back to the Hasp service.
	 */
	public LicenseFeatureInfo getWrapFeatureInfo(){
		LicenseFeatureInfo result = null ;
		if( (m_licFile != null && m_licFile.getFeatureInfo() != null)){
			result = m_licFile.getFeatureInfo();
		}
		return result;
	}

	/**
	 * File info is used only when it exists and verify() returns 0; otherwise the Hasp info is
	 * returned, even when file info exists but fails verification.
	 */
	public LicenseFeatureInfo getFeatureInfo(){
		LicenseFeatureInfo result = null ;
		if( (m_licFile != null && m_licFile.getFeatureInfo() != null)
				&& m_licFile.verify() == 0){
			result = m_licFile.getFeatureInfo();
		} else if (m_licHasp != null){
			result = m_licHasp.getFeatureInfo();
		}
		return result;
	}

	public void disconnect() {
		if (m_licHasp != null) {
			m_licHasp.disconnect();
		}
		if (m_licFile != null) {
			m_licFile.disconnect();
		}
	}

	/**
	 * The file service wins whenever present, whether or not it verifies; the empty string is
	 * returned when neither service exists.
	 */
	public String getUser() {
		String user = "";
		if (m_licFile != null) {
			user = m_licFile.getUser();
		} else if (m_licHasp != null) {
			user = m_licHasp.getUser();
		}
		return user;
	}

	public String getCompany() {
		String company = "";
		if (m_licFile != null) {
			company = m_licFile.getCompany();
		} else if (m_licHasp != null) {
			company = m_licHasp.getCompany();
		}
		return company;
	}

	/**
	 * The cast holds because m_licFile is only ever set from loadFileImpl, which instantiates
	 * LicenseFileServiceImpl. An empty list is returned without a file service.
	 */
	public List<Integer> getAllFeatureID() {
		List<Integer> featureList = new ArrayList<>();
		if(m_licFile!=null) {
			featureList = ((LicenseFileServiceImpl)m_licFile).getAllFeatureID();
		}
		return featureList;
	}

	public static List<String> getMacList(){
		return LicenseFileServiceImpl.getMacList();
	}

	public static List<Long> getMACNumList(){
		return LicenseFileServiceImpl.getMACNumList();
	}

	/**
	 * Server and connect-mode settings exist only on the Hasp service; without it the getters
	 * return "" or DEFAULT and the setters do nothing.
	 */
	public String getLicenseConnectServer() {
		if(m_licHasp != null) {
			return m_licHasp.getLicenseConnectServer();
		}
		return "";
	}

	public void setLicenseConnectServer(String value) {
		if(m_licHasp != null) {
			m_licHasp.setLicenseConnectServer(value);
		}
	}


	public LicenseConnectMode getLicenseConnectMode() {
		if(m_licHasp != null) {
			return m_licHasp.getLicenseConnectMode();
		}
		return LicenseConnectMode.DEFAULT;
	}

	public void setLicenseConnectMode(LicenseConnectMode value) {
		if(m_licHasp != null) {
			m_licHasp.setLicenseConnectMode(value);
		}
	}


	/**
	 * Held by LicenseFileServiceImpl statically, so the value is shared by every License rather
	 * than kept per instance.
	 */
	public static String getSpecifyLicenseFilePath() {
		return LicenseFileServiceImpl.getSpecifyLicenseFilePath();
	}
	public static void setSpecifyLicenseFilePath(String value) {
		LicenseFileServiceImpl.setSpecifyLicenseFilePath(value);
	}


	public static String getSpecifyLicenseXML() {
		return LicenseFileServiceImpl.getSpecifyLicenseXML();
	}
	public static void setSpecifyLicenseXML(String value) {
		LicenseFileServiceImpl.setSpecifyLicenseXML(value);
	}


	/**
	 * Read by loadHaspImplFromJar only when the code-source search chose no path.
	 */
	private static String g_UGOBasePath = "";
	public static String getUGOBasePath() {
		return g_UGOBasePath;
	}
	public static void setUGOBasePath(String value) {
		if(g_debug) {
			debug("set UGO path is" + value);
		}
		g_UGOBasePath = value;
	}

	/**
	 * When a file service exists its text is returned even if empty; the Hasp service is asked
	 * only when there is no file service.
	 */
	public String getConnectErrorMessage(int code) {
		String errorMessage = "";
		if(m_licFile!=null) {
			errorMessage = m_licFile.getErrorMessage(code);
		}
		else if(errorMessage.isEmpty() && m_licHasp != null) {
			errorMessage = m_licHasp.getErrorMessage(code);
		}
		return errorMessage;
	}
	/**
	 * Maps a numeric code to its constant name, with any unlisted code giving "unknown error code:
	 * " plus the number. Every path yields a non-empty text, so a LicenseVerifyFailedEvent is
	 * constructed for each call, code 0 included.
	 */
	public static String getErrorMessage(int code) {
		String errorMessage = "";
		switch (code) {
			case 0: errorMessage = "ok"; break;
			case 1: errorMessage = "hasp_mem_range"; break;
			case 2: errorMessage = "hasp_inv_prognum_opt"; break;
			case 3: errorMessage = "hasp_insuf_mem"; break;
			case 4: errorMessage = "hasp_tmof"; break;
			case 5: errorMessage = "hasp_access_denied"; break;
			case 6: errorMessage = "hasp_incompat_feature"; break;
			case 7: errorMessage = "hasp_container_not_found"; break;
			case 8: errorMessage = "hasp_too_short"; break;
			case 9: errorMessage = "hasp_inv_hnd"; break;
			case 10: errorMessage = "hasp_inv_fileid"; break;
			case 11: errorMessage = "hasp_old_driver"; break;
			case 12: errorMessage = "hasp_no_time"; break;
			case 13: errorMessage = "hasp_sys_err"; break;
			case 14: errorMessage = "hasp_no_driver"; break;
			case 15: errorMessage = "hasp_inv_format"; break;
			case 16: errorMessage = "hasp_req_not_supp"; break;
			case 17: errorMessage = "hasp_inv_update_obj"; break;
			case 18: errorMessage = "hasp_keyid_not_found"; break;
			case 19: errorMessage = "hasp_inv_update_data"; break;
			case 20: errorMessage = "hasp_inv_update_notsupp"; break;
			case 21: errorMessage = "hasp_inv_update_cntr"; break;
			case 22: errorMessage = "hasp_inv_vcode"; break;
			case 23: errorMessage = "hasp_enc_not_supp"; break;
			case 24: errorMessage = "hasp_inv_time"; break;
			case 25: errorMessage = "hasp_no_battery_power"; break;
			case 26: errorMessage = "hasp_no_ack_space"; break;
			case 27: errorMessage = "hasp_ts_detected"; break;
			case 28: errorMessage = "hasp_feature_type_not_impl"; break;
			case 29: errorMessage = "hasp_unknown_alg"; break;
			case 30: errorMessage = "hasp_inv_sig"; break;
			case 31: errorMessage = "hasp_feature_not_found"; break;
			case 32: errorMessage = "hasp_no_log"; break;
			case 33: errorMessage = "hasp_local_comm_err"; break;
			case 34: errorMessage = "hasp_unknown_vcode"; break;
			case 35: errorMessage = "hasp_inv_spec"; break;
			case 36: errorMessage = "hasp_inv_scope"; break;
			case 37: errorMessage = "hasp_too_many_keys"; break;
			case 38: errorMessage = "hasp_too_many_users"; break;
			case 39: errorMessage = "hasp_broken_session"; break;
			case 40: errorMessage = "hasp_remote_comm_err"; break;
			case 41: errorMessage = "hasp_feature_expired"; break;
			case 42: errorMessage = "hasp_old_lm"; break;
			case 43: errorMessage = "hasp_device_err"; break;
			case 44: errorMessage = "hasp_update_blocked"; break;
			case 45: errorMessage = "hasp_time_err"; break;
			case 46: errorMessage = "hasp_schan_err"; break;
			case 47: errorMessage = "hasp_storage_corrupt"; break;
			case 48: errorMessage = "hasp_no_vlib"; break;
			case 49: errorMessage = "hasp_inv_vlib"; break;
			case 50: errorMessage = "hasp_scope_results_empty"; break;
			case 51: errorMessage = "hasp_vm_detected"; break;
			case 52: errorMessage = "hasp_hardware_modified"; break;
			case 53: errorMessage = "hasp_user_denied"; break;
			case 54: errorMessage = "hasp_update_too_old"; break;
			case 55: errorMessage = "hasp_update_too_new"; break;
			case 56: errorMessage = "hasp_old_vlib"; break;
			case 57: errorMessage = "hasp_upload_error"; break;
			case 58: errorMessage = "hasp_inv_recipient"; break;
			case 59: errorMessage = "hasp_inv_detach_action"; break;
			case 60: errorMessage = "hasp_too_many_products"; break;
			case 61: errorMessage = "hasp_inv_product"; break;
			case 62: errorMessage = "hasp_unknown_recipient"; break;
			case 63: errorMessage = "hasp_inv_duration"; break;
			case 64: errorMessage = "hasp_clone_detected"; break;
			case 65: errorMessage = "hasp_update_already_added"; break;
			case 66: errorMessage = "hasp_hasp_inactive"; break;
			case 67: errorMessage = "hasp_no_deatchable_feature"; break;
			case 68: errorMessage = "hasp_too_many_hosts"; break;
			case 69: errorMessage = "hasp_rehost_not_allowed"; break;
			case 70: errorMessage = "hasp_license_rehosted"; break;
			case 71: errorMessage = "hasp_rehost_already_applied"; break;
			case 72: errorMessage = "hasp_cannot_read_file"; break;
			case 400: errorMessage = "hasp_no_api_dylib"; break;
			case 401: errorMessage = "hasp_inv_api_dylib"; break;
			case 501: errorMessage = "hasp_inv_param"; break;
			case 650: errorMessage = "hasp_inv_port_type"; break;
			case 651: errorMessage = "hasp_inv_port"; break;
			case 698: errorMessage = "hasp_not_impl"; break;
			case 699: errorMessage = "hasp_int_err"; break;
			case 4000:errorMessage = "SuperMap_License_Error_Cannot_Find_LicenseInstance"; break;
			case 4001:errorMessage = "SuperMap_License_Error_Hasp_Load_Library_Error"; break;
			case 5000:errorMessage = "SuperMap_licensefile_7C_unknown_error"; break;
			case 5001:errorMessage = "SuperMap_licensefile_7C_later_than_ExpiredDate"; break;
			case 5002:errorMessage = "SuperMap_License_Error_early_than_StartDate"; break;
			case 5003:errorMessage = "SuperMap_licensefile_7C_wrong_license_data"; break;
			case 5004:errorMessage = "SuperMap_licensefile_7C_wrong_product_version"; break;
			case 5005:errorMessage = "SuperMap_licensefile_7C_encrypt_failed"; break;
			case 5006:errorMessage = "SuperMap_licensefile_7C_computer_name_error"; break;
			case 5007:errorMessage = "SuperMap_licensefile_7C_featrue_not_found"; break;
			case 5008:errorMessage = "SuperMap_licensefile_7C_specify_MAC_not_found"; break;
			case 5009:errorMessage = "SuperMap_licensefile_7C_wrong_feature_in_license_data"; break;
			default: errorMessage = "unknown error code: " + code;
		}

		if(!errorMessage.equals("")) {
			new LicenseVerifyFailedEvent(License.class, code, errorMessage);
		}

		return errorMessage;
	}
	@Override
	public String toString() {
		return "License";
	}


	/**
	 * Returns a new list of twelve product types, 65400 through 65411, each built from the same
	 * number twice.
	 */
	public static ArrayList<ProductType> getTrialLicenses() {
		ArrayList<ProductType> products = new ArrayList<ProductType>();
		products.add(new ProductType(65400, 65400));
		products.add(new ProductType(65401, 65401));
		products.add(new ProductType(65402, 65402));
		products.add(new ProductType(65403, 65403));
		products.add(new ProductType(65404, 65404));
		products.add(new ProductType(65405, 65405));
		products.add(new ProductType(65406, 65406));
		products.add(new ProductType(65407, 65407));
		products.add(new ProductType(65408, 65408));
		products.add(new ProductType(65409, 65409));
		products.add(new ProductType(65410, 65410));
		products.add(new ProductType(65411, 65411));
		return products;
	}

	/**
	 * Returns the first descendant element with the tag in document order, or null when there is
	 * none.
	 */
	public static Element getFirstElementByName(Element element, String tagName) {
		return (Element) getFirstElement(element.getElementsByTagName(tagName));
	}

	private static Node getFirstElement(NodeList nodeList) {
		if (nodeList == null || nodeList.getLength() < 1) {
			return null;
		}
		return nodeList.item(0);
	}

}
