package com.torrerio.services.providers;

import com.torrerio.services.util.Tool;

import java.io.IOException;

import org.apache.http.HttpException;
import org.w3c.dom.Document;

/**
 * WFS 1.0.0 的 GetCapabilities 请求类，向服务地址请求 1.0.0 版本的服务能力文档。
 */
public class CapabilitiesRequest10000 extends AbstractCapabilitiesRequest {

	/**
	 * 构造函数
	 * 
	 * @param serviceURL 服务地址
	 * @param userName 访问 WFS 服务时提供的用户名
	 * @param password 访问 WFS 服务时提供的密码
	 */
	public CapabilitiesRequest10000(String serviceURL, String userName, String password) {
		super(serviceURL, userName, password, "1.0.0");
	}

	/**
	 * 获取 WFS 服务的能力文档。HTTP 与 IO 失败都以非受检的 WFSServiceException 抛出，与 FeatureTypeRequest10000 一致。
	 */
	@Override
	public Document getCapabilities() {
		try {
			// The proxy parameter is applied to the full base URL before the request is sent.
			return getDocument(Tool.setProxyRequestParameter(getBaseURL().toString()), userName, password);
		} catch (HttpException e) {
			// Unchecked, so callers need not declare HTTP or IO failures.
			throw new WFSServiceException(e);
		} catch (IOException e) {
			throw new WFSServiceException(e);
		}
	}

}
