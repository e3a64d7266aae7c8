package com.torrerio.services.dataflow.config;

/**
 * 数据流服务订阅资源的内容：订阅用的 WebSocket 地址。
 */
public class DataFlowSubscribeInfo {

    /**
     * The WebSocket address clients use to subscribe to the service.
     */
    public String subscribeUrl;
}
