/*
 * Validates and saves the host and database settings gathered in a ConfigEntity. validationEntity
 * checks that the address is an IPv4 host with a numeric port, then tests the database credentials
 * by opening an Oracle JDBC connection. buildConfig merges the database and service fields into
 * geoconfig.properties under the loader's root path. It then rewrites the host and port of the
 * basic services URL in the modeler's config.xml, which sits at a fixed path relative to that
 * root. Checks in this class throw an Exception whose message starts with GeoProcessor, while XML
 * parser and transformer errors propagate as thrown.
 */
package com.torrerio.geoprocessor.jobscheduling.util;

import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeoConfi {

	/**
	 * 初始化创建程序运行的配置文件
	 * 
	 * @param entity
	 *            配置信息
	 */
	public static void buildConfig(final ConfigEntity entity) throws Exception {

		// The properties are only checked for null here, as a guard that the loader has
		// initialised; their contents are not used.
		Properties prop = ConfigResourceLoader.getInstance().getProp();

		if (prop == null) {
			throw new Exception("GeoProcessor,配置信息读取失败");
		}

		String rootPath = ConfigResourceLoader.getInstance().getRootPath();

		if (rootPath == null || rootPath.length() <= 0) {
			throw new Exception("GeoProcessor,无法找到存储的根目录");
		}
		/**
		 * geoProcessor配置文件路径
		 */
		String geoConfigPath = rootPath + "/config/geoconfig.properties";
		/**
		 * 客户端配置文件路径
		 */
		String clientConfigPath = rootPath + "/../../../ProcessModeler/com/torrerio/modeler/assets/xml/config.xml";

		String ip = entity.getIp();

		// The properties file is written before the XML is opened, so if config.xml is missing or
		// cannot be parsed, the properties changes are already saved.
		writeGpConfigFile(geoConfigPath, entity);

		updateClientConfigIp(clientConfigPath, ip);

	}

	/**
	 * 初始化创建程序运行中定时引擎启用数据库配置文件<BR>
	 * 
	 * @param geoconPath
	 *            文件路径
	 * @param entity
	 *            配置实例
	 */
	private static void writeGpConfigFile(String geoconPath,
			final ConfigEntity entity) throws Exception {

		// The existing file is loaded first so that entries this method does not set survive the
		// rewrite.
		Properties geoprop = new Properties();
		FileInputStream input = null;
		BufferedReader inputBuffer = null;
		FileOutputStream geoConfigOutput = null;
		OutputStreamWriter geoConfigWriter = null;

		try {
			input = new FileInputStream(geoconPath);
			inputBuffer = new BufferedReader(new InputStreamReader(input,
					"utf-8"));
			// Loading through a UTF-8 Reader matches the UTF-8 writer used below, instead of the
			// ISO-8859-1 encoding that Properties.load uses for a raw InputStream.
			geoprop.load(inputBuffer);
		} catch (final FileNotFoundException ex) {
			throw new Exception(
					"GeoProcessor,找不到空间处理建模服务的配置文件,文件目录为../iserver/resources/GeoProcessor/config/geoconfig.properties");

		} catch (final IOException ex) {
			throw new Exception("GeoProcessor,空间处理建模服务无法加载配置文件，文件目录为../iserver/resources/GeoProcessor/config/geoconfig.properties");

		} finally {

			if (input != null) {
				try {
					input.close();
				} catch (final Exception e) {
					input = null;
				} finally {
					input = null;
				}
			}
			if (inputBuffer != null) {
				try {
					inputBuffer.close();
				} catch (final Exception e) {
					inputBuffer = null;
				} finally {
					inputBuffer = null;
				}
			}
		}
		// The flag is stored as the text true or false.
		geoprop.setProperty("gp.enabled",
				String.valueOf(entity.isGpEnabled()));
		// Properties rejects null values, so any unset string field of the entity makes
		// setProperty throw NullPointerException before the file is opened for writing.
		geoprop.setProperty("database.url", entity.getDbURL());
		geoprop.setProperty("database.user", entity.getDbUser());
		geoprop.setProperty("database.password",
				entity.getDbPassword());
		geoprop.setProperty("gp.user", entity.getGpUser());
		geoprop.setProperty("gp.password", entity.getGpPassword());
		try {
			geoConfigOutput = new FileOutputStream(geoconPath);
			geoConfigWriter = new OutputStreamWriter(geoConfigOutput,
					"utf-8");
			// store writes the given comment line and a timestamp comment before the key and value
			// lines.
			geoprop.store(geoConfigWriter, "GeoProcessor config");
		} catch (final Exception e) {
			// 写入失败时抛出异常
			throw new Exception("GeoProcessor,空间处理建模服务无法写入配置文件，文件目录为../iserver/resources/GeoProcessor/config/geoconfig.properties", e);
		} finally {
			if (geoConfigOutput != null) {
				try {
					geoConfigOutput.close();
				} catch (final Exception e) {
					geoConfigOutput = null;
				} finally {
					geoConfigOutput = null;
				}
			}
			if (geoConfigWriter != null) {
				try {
					geoConfigWriter.close();
				} catch (final Exception ex1) {
					geoConfigWriter = null;
				} finally {
					geoConfigWriter = null;
				}
			}
		}
	}

	/**
	 * 更新客户端配置文件中基础服务地址的主机部分
	 * 
	 * @param clientConfigPath
	 *            客户端配置文件路径
	 * @param newIp
	 *            新的主机地址
	 * @throws Exception
	 */
	private static void updateClientConfigIp(final String clientConfigPath,
			final String newIp) throws Exception {
		// 服务端，ip地址设置
		File file = new File(clientConfigPath);
		if (!file.exists()) {
			throw new Exception("GeoProcessor,找不到客户端配置的config.xml文件");
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With external general and parameter entities turned off, the parser does not resolve
		// entity references that point outside config.xml.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		FileInputStream fileis = new FileInputStream(clientConfigPath);
		Document document = documentBuilder.parse(fileis);

		// Only the first resources element, and the first services-urls element inside it, are
		// searched.
		Element root = (Element) document.getElementsByTagName("resources")
				.item(0);
		Element urlsElement = (Element) root.getElementsByTagName(
				"services-urls").item(0);
		NodeList gpServicesUrlNodeList = urlsElement
				.getElementsByTagName("services-url");
		Node serviceUrlNode = null;
		Node oldServicesUrl = null;
		// The loop stops at the first services-url whose type attribute is basic.
		for (int i = 0; i < gpServicesUrlNodeList.getLength(); i++) {
			serviceUrlNode = gpServicesUrlNodeList.item(i);
			oldServicesUrl = serviceUrlNode.getAttributes()
					.getNamedItem("type");
			if (oldServicesUrl.getNodeValue().equals("basic")) {
				break;
			}
		}
		// serviceUrlNode stays null only when there are no services-url elements, and then the
		// file is left unchanged.
		if (serviceUrlNode == null) {
			return;
		}
		String geoProcesserUrl = serviceUrlNode.getFirstChild().getNodeValue();
		String urlAfterScheme = geoProcesserUrl
				.substring(geoProcesserUrl.indexOf("//") > 0 ? geoProcesserUrl
						.indexOf("//") + 2 : 0);
		String hostAndPort = urlAfterScheme.substring(0, (urlAfterScheme.indexOf('/') < 0 ? urlAfterScheme
				.length() : urlAfterScheme.indexOf('/')));
		// replaceAll treats hostAndPort as a regex, so each '.' matches any character. Every
		// occurrence is replaced, not just the host.
		String newServicesUrl = geoProcesserUrl.replaceAll(hostAndPort, newIp);

		serviceUrlNode.getFirstChild().setNodeValue(newServicesUrl);

		// The whole document is serialised back over the same file path with UTF-8 encoding.
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING,
				"utf-8");
		transformer.transform(new DOMSource(document), new StreamResult(
				clientConfigPath));
	}

	/**
	 * 验证主机IP 验证空间服务主机地址，并测试数据库连接
	 * 
	 * @param entity
	 *            配置信息
	 * @throws Exception
	 *             验证失败抛出异常
	 */
	public static void validationEntity(final ConfigEntity entity)
			throws Exception {

		// The address check runs first, so a malformed address fails without any database round
		// trip.
		if (!isValidIpAndPort(entity.getIp())) {
			throw new Exception("GeoProcessor,IP地址配置不正确");
		}
		testDbConnection(entity);
	}

	/**
	 * 验证IP地址
	 * 
	 * @param ip
	 *            需要验证的主机
	 * @return true ip地址有效 <BR>
	 *         false ip地址无效
	 */
	private static boolean isValidIpAndPort(final String ip) {
		if (ip == null) {
			return false;
		}
		// The alternatives cover 200 to 255, 100 to 199, 10 to 99 and 0 to 9, so each octet group
		// accepts 0 to 255 without leading zeros.
		String regex = "(";
		String num1 = "(2[0-4]\\d)|(25[0-5])";
		String num100 = "1\\d{2}";
		String num10 = "[1-9]\\d";
		String num1To9 = "\\d";
		regex += num1 + ")|(" + num100 + ")|(" + num10 + ")|(" + num1To9 + ")";

		String ipRegex = "(" + regex + ")." + "(" + regex + ")." + "(" + regex
				+ ")." + "(" + regex + ")";

		String[] ipArray = ip.split(":");
		if (ipArray.length != 2) {
			return false;
		}
		String ipHost = ipArray[0];
		String ipPort = ipArray[1];
		// The port pattern accepts any run of digits and applies no numeric range.
		String ipPortRegex = "[0-9]*";
		Pattern ipPortPattern = Pattern.compile(ipPortRegex);
		Matcher ipPortMather = ipPortPattern.matcher(ipPort);
		if (!ipPortMather.matches()) {
			return false;
		}
		Pattern ipPathern = Pattern.compile(ipRegex);
		Matcher ipMather = ipPathern.matcher(ipHost);
		return ipMather.matches();
	}

	/**
	 * 测试数据库连接信息是否有效
	 * 
	 * @throws Exception
	 *             连接失败抛出异常
	 */
	private static void testDbConnection(final ConfigEntity entity)
			throws Exception {
		// The driver class is always Oracle's, whatever JDBC URL the entity supplies.
		String jdbcDriver = "oracle.jdbc.driver.OracleDriver";
		String dbURL = entity.getDbURL();
		String userName = entity.getDbUser();
		String password = entity.getDbPassword();

		Connection connection;
		Statement statement;
		try {
			Class.forName(jdbcDriver);

		} catch (final ClassNotFoundException ex) {
			throw new Exception("GeoProcessor无法找到JDBC连接使用的驱动器");
		}
		connection = null;
		statement = null;

		try {
			// Connecting and creating a statement is the whole test, as nothing is executed; a
			// SQLException is replaced by a generic Exception that does not keep the cause.
			connection = DriverManager.getConnection(dbURL, userName, password);

			statement = connection.createStatement();

		} catch (SQLException ee) {
			throw new Exception("GeoProcessor数据库连接发生异常，请检查数据库连接。");
		} finally {
			// The finally block closes resources whether or not the test threw, and it ignores
			// errors raised while closing.
			if (connection != null) {

				try {
					connection.close();
				} catch (final Exception e) {
					connection = null;
				} finally {
					connection = null;
				}

			}
			if (statement != null) {
				try {
					statement.close();
				} catch (final Exception es) {
					statement = null;
				} finally {
					statement = null;
				}
			}
		}
	}
}
