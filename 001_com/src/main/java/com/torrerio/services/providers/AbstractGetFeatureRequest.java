package com.torrerio.services.providers;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;

import org.w3c.dom.Document;

/**
 * WFS 获取要素 (GetFeature) 的抽象类，用户必须继承此类来编写自己数据源的接口。
 * 并且注意：要重写消息强失败抛出异常时的具体逻辑
 * 
 * 
 */
public abstract class AbstractGetFeatureRequest extends
		AbstractDocumentGetRequest {

	/**
	 * 构造函数
	 * 
	 * @param serviceURL
	 *            传入的 URL 地址
	 * @param userName
	 *            传入的用户名
	 * @param password
	 *            传入的密码
	 */
	public AbstractGetFeatureRequest(String serviceURL, String userName,
			String password) {
		super(serviceURL, userName, password);
	}

	/**
	 * 抽象方法，获取 Document 要素文档
	 * 
	 * @param queryParam
	 *            传入的 WFSQueryParameter 查询参数对象
	 * @return 返回 Document 要素文档
	 * @throws OGCException
	 *             抛出的 OGCException 异常对象
	 */
	public abstract Document getFeature(WFSQueryParameter queryParam)
			throws OGCException;

	/**
	 * 获取查询类型 QueryType
	 * 
	 * @param queryParam
	 *            传入的查询参数对象 WFSQueryParameter
	 * @return 返回查询类型 QueryType
	 */
	protected QueryType getQueryType(WFSQueryParameter queryParam) {
		// Checks run in order: feature IDs, then a valid bbox with typeName, then a non-empty
		// filter list with typeName, then typeName alone. IDs together with a bbox, or no IDs and
		// no typeName, give Invalid. An invalid bbox falls through to the later checks.
		QueryType type = QueryType.Invalid;
		if (null != queryParam.featureIDs) {
			// IDs
			if (null != queryParam.bbox)
				type = QueryType.Invalid;
			else
				type = QueryType.QueryByIDs;
		} else if (null != queryParam.bbox && null != queryParam.typeName
				&& queryParam.bbox.isValid()) {
			// BBOX
			type = QueryType.QueryByBBOX;
		} else if (null != queryParam.filters && queryParam.filters.size() > 0
				&& null != queryParam.typeName) {
			// Filter
			type = QueryType.QueryByFilter;
		} else if (null != queryParam.typeName) {
			// 只有typeName
			type = QueryType.QueryByTypeNameOnly;
		}
		return type;
	}

}
