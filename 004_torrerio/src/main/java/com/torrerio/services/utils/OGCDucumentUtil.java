/*
 * Fetches an XML Document from an external service URL. getDocument first tries XMLReader with the
 * given credentials and, only if that returns null, falls back to an unauthenticated GET through
 * getDocumentByHttp. That method calls sendRequestByHttpURLConnection, which returns the status
 * code and response stream in a map, and it parses the body only on status 200.
 */
package com.torrerio.services.utils;

import com.torrerio.services.util.XMLReader;
import com.torrerio.services.util.XMLTool;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 
 * 	外部服务获取Document工具类。
 *
 */
public class OGCDucumentUtil {

	private static final String HTTP_GET = "GET";
	private static final String ENTITY_KEY = "ENTITY";
	
	/**
	 * 获取document对象。
	 * @param serviceURL
	 * @param userName 外部服务用户名，外部服务在响应时存在用户名的情况下，可以提供用于认证的用户名和密码，否则服务不允许访问。
	 * @param password 外部服务密码
	 * @return 返回document
	 */
	public static Document getDocument(String serviceURL, String userName, String password) throws HttpException, IOException, SAXException, ParserConfigurationException{
		// Exceptions from this first attempt propagate; only a null result leads to the fallback,
		// which sends no credentials.
		Document webDocument = XMLReader.getDocumentByPraseUrl(serviceURL,userName,password);
		// 获取失败，则访问网络服务。
		if (null == webDocument) {
			webDocument = getDocumentByHttp(serviceURL, HTTP_GET);
		}
		return webDocument;
	}
	
	/**
	 * 	HTTP方法得到外部服务的document对象
	 * 
	 *	@param urlStr 服务路径
	 *	@param method 请求类型 GET
	 *	@return 返回document
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	private static Document getDocumentByHttp(String urlStr, String method) throws IOException, SAXException, ParserConfigurationException {
		Document webDocument = null;
		InputStream result = null;
		int status = 0;		
		Object value = null;
		Map<String,Object> responseMap = sendRequestByHttpURLConnection(urlStr, method);
		// "status" is always put in the map, so this unboxing cast never meets null.
		status = (int) responseMap.get("status");		
		// Any status other than 200 gives null without parsing; on 200 the stream is closed after
		// parsing, even if parsing throws.
		if(status == 200){
			try {
				value = responseMap.get(ENTITY_KEY);
				result = (InputStream) value;
				webDocument = XMLTool.parse(result);
			} finally{
				IOUtils.closeQuietly(result);
			}
		}
		return webDocument;
	}

	/**
	 * 
	 * 使用HttpURLConnection进行文件请求
	 * @param urlStr	网络路径
	 * @param method	请求方式 POST/GET/PUT
	 * @return map		包含status和content
	 * @throws IOException
	 */	
	public static Map<String,Object> sendRequestByHttpURLConnection(String urlStr, String method)  throws IOException {
		InputStream inputStream = null;
		Map<String,Object> outputMap = new HashMap<String,Object>();
		URL url = new URL(urlStr);
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		// 可设置请求方式，默认为GET
		connection.setRequestMethod(method);
		// POST and PUT only enable output; nothing is written to the request body here.
		if(method.equals("POST")||method.equals("PUT")){
			connection.setDoOutput(true);
		}
		// Every request, GET included, sends this form-encoded Content-Type; the connect timeout
		// is then 40 seconds and the read timeout 20 seconds.
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// 设置连接超时时间和读取超时时间
		connection.setConnectTimeout(40000);
		connection.setReadTimeout(20000);
		// 启动跟外部资源的连接
		connection.connect();
		int httpCode = connection.getResponseCode();
		outputMap.put("status", httpCode);
		// For status 400 and above the error stream is read, which may be null; the entity is
		// stored only when a stream exists, and the caller must close it.
		if (httpCode >= 400) {
			inputStream = connection.getErrorStream();
		} else {
			inputStream = connection.getInputStream();
		}
		if (null != inputStream) {
			outputMap.put(ENTITY_KEY, inputStream);
		}		
		return outputMap;
	}	
	
}
