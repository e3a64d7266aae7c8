package com.torrerio.services.dataflow.config;

/**
 * 数据流服务的一个流地址及其传输方式（ws 或 wss）。
 */
public class DataFlowStreamUrl {

    public String url;

    /**
     * Holds how url is reached, ws or wss.
     */
    public String transpot;
}
