/*
 * Serializable pair of a query name and its keywords, with no behavior beyond holding the two
 * strings.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * KeywordsQueryParameter 关键字查询参数。
 */
public class KeywordsQueryParameter implements Serializable {

	private static final long serialVersionUID = 914815164850572579L;
	/** 查询的名称。*/
	public String name;

	/** 查询关键字。*/
	public String keywords;
}
