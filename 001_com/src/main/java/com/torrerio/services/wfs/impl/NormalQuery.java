/*
 * Query over one dataset with an optional attribute condition.
 */
package com.torrerio.services.wfs.impl;

class NormalQuery extends Query {
	
	/**
	 * 属性过滤条件
	 */
	public String attributeFilter;

}
