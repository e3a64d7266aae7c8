/*
 * Pairs the list of insert results with one overall transaction result; both start non-null, so
 * readers need no null checks.
 */
package com.torrerio.services.protocols.wfs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionResponse implements Serializable {

	private static final long serialVersionUID = 5414282325618555374L;

	/**
	 * 插入结果列表
	 */
	public List<InsertResult> insertResult = new ArrayList<InsertResult>();

	/**
	 * 交易结果
	 */
	public TransactionResult transactionResult = new TransactionResult();


}
