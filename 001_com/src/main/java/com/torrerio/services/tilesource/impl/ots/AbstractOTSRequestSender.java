/*
 * Holds the state shared by the OTS batch senders: the requests to send, the OTS client, the
 * result container to fill and a retry count; subclasses supply sendRequests. Each setter returns
 * this so calls can be chained.
 */
package com.torrerio.services.tilesource.impl.ots;

import com.aliyun.openservices.ots.OTSClient;

import java.util.List;

abstract class AbstractOTSRequestSender<T, V, I> implements
		OTSRequestSender<T, V, I> {

	protected List<T> requests;
	protected OTSRequestResultContianer<T, V, I> resultContainer;
	protected OTSClient client;
	protected int retryCount = 1;

	@Override
	public OTSRequestSender<T, V, I> setRetryCount(int count) {
		// Counts below one are raised to one, so 0 or -3 both store 1.
		this.retryCount = count < 1 ? 1 : count;
		return this;
	}

	@Override
	public OTSRequestSender<T, V, I> setOTSClient(OTSClient client) {
		this.client = client;
		return this;
	}

	@Override
	public OTSRequestSender<T, V, I> setResultContainer(
			OTSRequestResultContianer<T, V, I> resultContainer) {
		this.resultContainer = resultContainer;
		return this;
	}

	@Override
	public OTSRequestResultContianer<T, V, I> getResultContainer() {
		return this.resultContainer;
	}

	@Override
	public OTSRequestSender<T, V, I> setRequest(List<T> tList) {
		this.requests = tList;
		return this;
	}

}
