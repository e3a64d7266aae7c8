/*
 * Sends a WFS DescribeFeatureType request by appending key-value pairs to the service URL, then
 * reads the reply into an XML Document using the stored user name and password.
 */
package com.torrerio.services.providers;

import com.torrerio.services.providers.resource.WFSDataProviderResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLReader;

import java.io.IOException;

import org.apache.http.HttpException;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;

/**
 * 请求WFS服务器数据的工具类。
 */
public class FeatureTypeRequest10000 extends AbstractFeatureTypeRequest {

	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.spi.ogc.wfs.WFSDataProvider");
	private static LocLogger logger = LogUtil.getLocLogger(FeatureTypeRequest10000.class, resourceManager);
	@SuppressWarnings("hiding")
	private static final ResourceManager messageManager = new ResourceManager("com.torrerio.services.components.spi.ogc.wfs.WFSDataProvider");



	/**
	 * FeatureTypeRequest 的构造函数
	 * 
	 * @param serviceURL 指定发送请求的URL地址
	 * @param userName 指定对WFS服务器访问时提供的用户名
	 * @param psd 指定对WFS服务器访问时提供的密码
	 */
	public FeatureTypeRequest10000(String serviceURL, String userName, String psd) {
		super(serviceURL, userName, psd, "1.0.0");
	}

	/**
	 * 返回已知类型的XML Schema 文档。即WFS服务请求中以 "DescribeFeatureType" 为参数的请求。
	 * 
	 * @param typeName WFS服务指定数据集的的名称
	 * @return 包含XML Schema的XML文档，具体结构见OGC标准
	 */
	@Override
	public Document getFeatureType(String typeName) {
		// A null type name is rejected before any URL is built or any request is sent.
		if (typeName == null) {
			throw new IllegalArgumentException(messageManager.getMessage(WFSDataProviderResource.ARGUMENT_NULL, "typeName"));
		}
		// Pairs follow serviceURL in a fixed order: REQUEST=DescribeFeatureType, VERSION,
		// TYPENAME, then SERVICE=WFS.
		StringBuffer buffer = new StringBuffer(serviceURL);
		appendKVP(buffer, "REQUEST", "DescribeFeatureType");
		appendKVP(buffer, "VERSION", getVersion());
		appendKVP(buffer, "TYPENAME", typeName);
		appendKVP(buffer, "SERVICE", "WFS");
		try {
			logger.debug("WFSClient:" + buffer);
			// The URL is passed through Tool.setProxyRequestParameter before it is fetched, so the
			// debug line logs it before that adjustment.
			return XMLReader.getDocumentByPraseUrl(Tool.setProxyRequestParameter(buffer.toString()), userName, password);
		} catch (HttpException e) {
			// HTTP and I/O failures are rethrown wrapped in WFSServiceException, which is
			// unchecked because the method declares no exceptions.
			throw new WFSServiceException(e);
		} catch (IOException e) {
			throw new WFSServiceException(e);
		}
	}

}
