/*
 * Plain serializable holder for an attribute's code and a flag saying whether its value is
 * required.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class ChartAttributeSpec implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 属性编码
	 */
	public int code;

	/**
	 * 属性的值是否必须输入。 0表示不作要求。1表示必须要输入
	 */
	public int required;
}
