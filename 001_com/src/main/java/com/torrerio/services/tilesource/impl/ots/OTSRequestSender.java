/*
 * Defines an OTS request sender whose setters each return the sender, so the client, retry count,
 * requests and result container can be chained before sendRequests runs and getResultContainer
 * reads the outcome.
 */
package com.torrerio.services.tilesource.impl.ots;

import com.aliyun.openservices.ots.OTSClient;

import java.util.List;

/**
 * 发送OTS请求的发送器所共同拥有的方法
 *
 */
interface OTSRequestSender<T, V, I> {

    OTSRequestSender<T, V, I> setOTSClient(OTSClient client);

    OTSRequestSender<T, V, I> setRetryCount(int retryCount);

    OTSRequestSender<T, V, I> setRequest(List<T> requests);

    OTSRequestSender<T, V, I> setResultContainer(OTSRequestResultContianer<T, V, I> container);

    OTSRequestSender<T, V, I> sendRequests();

    OTSRequestResultContianer<T, V, I> getResultContainer();

}
