package com.torrerio.services.providers;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLReader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpException;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;

/**
 * 抽象 GetRequest 类，提供 KVP 形式 GET 请求的基本功能。<br />
 * 该类是设计带有 GET 色彩的各功能子类的基类，该基类的构造和部分方法可为用户更高效灵活的进行 KVP 形式的 URL 拼接提供方便，<br />
 * 主要包括将一对 KV 值拼接进 StringBuffer （ appendKVP ），构造 Document 对象（ getDocument ）等功能。
 * 
 * 
 */
public abstract class AbstractDocumentGetRequest {
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.components.spi.ogc.wfs.WFSDataProvider");
	private static LocLogger logger = LogUtil.getLocLogger(
			AbstractDocumentGetRequest.class, resourceManager);

	/** 字段，类型为 String，表示每次请求的基础 URL */
	protected final String serviceURL;
	/** 字段，类型为 String，表示每次请求的用户名 */
	protected final String userName;
	/** 字段，类型为 String，表示每次请求的密码 */
	protected final String password;
	/** 字段，类型为 String, 访问服务的 url 的字符编码，默认为 "UTF-8" */
	public final static String URL_CHARSET = System.getProperty(
			"com.torrerio.services.components.spi.ogc.wfs.UrlCharset", "UTF-8");

	/**
	 * 构造函数，创建一个 AbstractDocumentGetRequest 类实例，用以执行基本的 GET 请求链接的构造调用
	 * 
	 * @param serviceURL
	 *            传入的服务url
	 * @param userName
	 *            传入的用户名
	 * @param password
	 *            传入的密码
	 */
	protected AbstractDocumentGetRequest(String serviceURL, String userName,
			String password) {
		// Only serviceURL is required. The user name and password may be null.
		if (null == serviceURL) {
			throw new IllegalArgumentException();
		}

		this.serviceURL = serviceURL;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * 将一对 KV 值拼接进 StringBuffer，KV 对中的 V 对象为 String
	 * 
	 * @param sbToAdd
	 *            传入的拼接的 StringBuffer
	 * @param key
	 *            传入的 key 值
	 * @param value
	 *            传入的 value 值
	 */
	protected void appendKVP(StringBuffer sbToAdd, String key, String value) {
		if (null == sbToAdd || null == key || null == value) {
			throw new IllegalArgumentException();
		}

		// Each pair starts with '&', so the caller supplies the '?'. Only the value is URL-encoded
		// with URL_CHARSET, and the key is appended as given.
		sbToAdd.append('&').append(key).append('=');
		try {
			sbToAdd.append(URLEncoder.encode(value, URL_CHARSET));
		} catch (UnsupportedEncodingException e) {
			// If the configured charset is unsupported, the value is appended unencoded.
			sbToAdd.append(value);
		}
	}

	/**
	 * 将一对 KV 值拼接进 StringBuffer，KV 对中的 V 对象为 String[]，将数组中的各元素用指定符号隔开并构成 V 对象 String 字符串
	 * 
	 * @param sbToAdd
	 *            传入的拼接的 StringBuffer
	 * @param key
	 *            传入的 key 值
	 * @param values
	 *            传入的 String[] 对象
	 */
	protected void appendKVP(StringBuffer sbToAdd, String key, String[] values) {
		if (null == sbToAdd || null == key || null == values) {
			throw new IllegalArgumentException();
		}

		sbToAdd.append('&').append(key).append('=');
		// Values are encoded one by one and joined by commas. For example, {"a b","c"} with UTF-8
		// gives "key=a+b,c".
		for (String value : values) {
			try {
				sbToAdd.append(URLEncoder.encode(value, URL_CHARSET));
				sbToAdd.append(",");
			} catch (UnsupportedEncodingException e) {
				sbToAdd.append(value);
			}
		}
		// Removes the comma after the last value. With an empty array the last character is '=',
		// so nothing is removed.
		if (sbToAdd.charAt(sbToAdd.length() - 1) == ',') {
			sbToAdd.deleteCharAt(sbToAdd.length() - 1);
		}
	}

	/**
	 * 获取给定的 url 地址所对应的服务器应答的 Document 对象，该 Document 对象即 Dom 树形结构的 XML
	 * 
	 * @param url
	 *            传入要请求的 URL
	 * @param userName
	 *            传入发送请求使用的用户名
	 * @param psd
	 *            传入发送请求使用的密码
	 * @return 返回一个 Document 类型对象
	 * @throws HttpException
	 *             抛出的 HTTPException 异常信息
	 * @throws IOException
	 *             抛出的 IOException 异常信息
	 */
	protected Document getDocument(String url, String userName, String psd)
			throws HttpException, IOException {
		logger.debug("WFSClient:" + url);

		// Network and parse failures reach the caller as HttpException or IOException.
		return XMLReader.getDocumentByPraseUrl(url, userName, psd);
	}
}
