/*
 * Names the three engine kinds a data store can run on.
 */
package com.torrerio.services.components.commontypes;

/**
 * 数据源引擎类型的枚举
 */
public enum DataStoreEngineType {
    POSTGRESQL,
    MONGODB,
    ELASTICSEARCH
}
