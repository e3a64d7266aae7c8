package com.torrerio.services.providers;

import org.w3c.dom.Document;

/**
 * WFS DescribeFeatureType 的抽象类
 */
public abstract class AbstractFeatureTypeRequest extends
		AbstractDocumentGetRequest {
	protected String version;

	/**
	 * 构造函数
	 * 
	 * @param serviceURL
	 *            传入服务的 URL 地址
	 * @param userName
	 *            传入的用户名
	 * @param psd
	 *            传入的密码
	 * @param version
	 *            传入的要素类型的版本
	 */
	public AbstractFeatureTypeRequest(String serviceURL, String userName,
			String psd, String version) {
		super(serviceURL, userName, psd);
		// Unlike AbstractCapabilitiesRequest, the version is neither null-checked nor matched
		// against the version pattern here.
		this.version = version;
	}

	/**
	 * 获取要素类型的 Document 文件
	 * 
	 * @param typeName
	 *            传入的要素类型
	 * @return 返回要素类型的 Document 文件
	 */
	public abstract Document getFeatureType(String typeName);

	/**
	 * 获取 WFS 的版本号
	 * 
	 * @return 返回 WFS 的版本号
	 */
	public String getVersion() {
		return version;
	}

}
