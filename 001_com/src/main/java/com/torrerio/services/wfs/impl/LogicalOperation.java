/*
 * Tells how a query's results combine with those already collected.
 */
package com.torrerio.services.wfs.impl;

enum LogicalOperation {
	/**
	 * 逻辑与查询
	 */
	AND,
	/**
	 * 逻辑或查询
	 */
	OR;
}
