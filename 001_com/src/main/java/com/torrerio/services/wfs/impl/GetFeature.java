package com.torrerio.services.wfs.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.FeatureCollection;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;

/**
 * WFS GetFeature contract; query failures reach the caller as OGCException.
 */
public interface GetFeature {

	/**
	 * 执行要素检索，并将检索结果返回给客户端。
	 * 
	 * @param parameter
	 *            WFS 查询参数，为 Query 请求的参数列表。
	 * @return 返回要素集合。
	 */
	public FeatureCollection execute(WFSQueryParameter parameter) throws OGCException;
}
