package com.torrerio.services.dataflow.config;

/**
 * 数据流服务根资源的内容：流地址、服务能力（broadcast、subscribe）和要素元数据。
 */
public class DataFlowServiceViewMetaData {

    public DataFlowStreamUrl[] urls;

    /**
     * One string that names the service's capabilities, broadcast and subscribe.
     */
    public String capabilities;

    public DataFlowFeatureMetaData featureMetaData;
}
