/*
 * Three outcomes of a transaction: all succeeded, all failed, or only some succeeded.
 */
package com.torrerio.services.protocols.wfs;

public enum TransactionStatus {

	/**
	 * 操作成功
	 */
	SUCCESS,

	/**
	 * 操作失败
	 */
	FAILED,

	/**
	 * 部分操作成功
	 */
	PARTIAL
}
