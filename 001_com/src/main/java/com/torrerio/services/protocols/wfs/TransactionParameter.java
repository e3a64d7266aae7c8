/*
 * Groups one transaction's handle with separate lists of insert, update and delete parameters;
 * each list starts empty rather than null, so callers can add without checks.
 */
package com.torrerio.services.protocols.wfs;

import java.util.ArrayList;
import java.util.List;

public class TransactionParameter {

	/**
	 * 事务句柄
	 */
	public String handle;

	/**
	 * Insert操作元素列表
	 */
	public List<InsertParameter> insertParameters = new ArrayList<InsertParameter>();

	/**
	 * Update操作元素列表
	 */
	public List<UpdateParameter> updateParameters = new ArrayList<UpdateParameter>();

	/**
	 * Delete操作元素列表
	 */
	public List<DeleteParameter> deleteParameters = new ArrayList<DeleteParameter>();
}
