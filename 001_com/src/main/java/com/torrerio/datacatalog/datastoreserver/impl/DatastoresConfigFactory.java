package com.torrerio.datacatalog.datastoreserver.impl;

import com.torrerio.datacatalog.datastoreserver.config.DataStoreConfig;

/**
 * 创建数据目录配置的工厂
 */
public interface DatastoresConfigFactory {
    DataStoreConfig newXMLDatastoreConfigImpl();
}
