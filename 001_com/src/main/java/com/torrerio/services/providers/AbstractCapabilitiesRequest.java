/*
 * Base for WFS GetCapabilities requests. The constructor accepts only a version that the shared
 * version pattern matches. getBaseURL turns the service URL into a query carrying the SERVICE,
 * REQUEST and VERSION pairs that subclasses send.
 */
package com.torrerio.services.providers;

import com.torrerio.services.protocols.wfs.Constants;

import org.w3c.dom.Document;

/**
 * 抽象 GetCapabilities 请求类。GetCapabilities 请求类根据服务地址和所用的协议版本，返回服务对应的服务能力元数据
 * 
 * 
 */
public abstract class AbstractCapabilitiesRequest extends
		AbstractDocumentGetRequest {

	protected String version;

	protected AbstractCapabilitiesRequest(String serviceURL, String userName,
			String password, String version) {
		super(serviceURL, userName, password);
		// A null version is checked separately so the pattern matcher never receives null.
		if (null == version) {
			throw new IllegalArgumentException();
		}
		// find() needs only part of the version string to match the pattern.
		if (!Constants.getVersionPattern().matcher(version).find()) {
			throw new IllegalArgumentException();
		}
		this.version = version;
	}

	/**
	 * 抽象方法，用于获取 WFS 服务的能力文档
	 * 
	 * @return 返回能力文档 Document 对象
	 */
	public abstract Document getCapabilities();

	/**
	 * 构造 base URL，返回 StringBuffer base URL
	 * 
	 * @return 返回构造好的 StringBuffer base URL
	 */
	protected StringBuffer getBaseURL() {
		StringBuffer base = new StringBuffer();
		base.append(serviceURL);
		// The question mark is added only when the URL lacks one, and each appendKVP then starts
		// with an ampersand. A URL ending in ?a=1 becomes
		// ?a=1&SERVICE=WFS&REQUEST=GetCapabilities&VERSION= plus the encoded version.
		if (serviceURL.indexOf('?') == -1) {
			base.append('?');
		}
		appendKVP(base, "SERVICE", "WFS");
		appendKVP(base, "REQUEST", "GetCapabilities");
		appendKVP(base, "VERSION", version);

		return base;
	}

}
