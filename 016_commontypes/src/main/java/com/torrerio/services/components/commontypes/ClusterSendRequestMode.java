package com.torrerio.services.components.commontypes;

/**
 * 集群发送请求模式
 */
public enum ClusterSendRequestMode {

	/**
	 * Requests to the cluster are sent asynchronously.
	 */
	ASYNC,//异步
	SYNC;//同步

}
