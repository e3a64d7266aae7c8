/*
 * Carries a transaction's handle and status, plus a locator and message for errors; all fields
 * start null.
 */
package com.torrerio.services.protocols.wfs;

public class TransactionResult {

	/**
	 * 事务句柄
	 */
	public String handle;

	/**
	 * 事务状态
	 */
	public TransactionStatus stauts;

	/**
	 * 错误对象
	 */
	public String locator;

	/**
	 * 错误描述
	 */
	public String message;


}
