/*
 * Paged results of a global search, one page for maps and one for services.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.Page;

/**
 * <p>Title: GlobalSearchResult</p>
 *
 * <p>Description: 全局查询结果</p>
 *
 */
public class GlobalSearchResult {
	/**
	 * 对应查询结果参数中的类型
	 */
	public Page mapPage;
	
	/**
	 * Page of service results; mapPage holds the map results.
	 */
	public Page servicePage;
}
