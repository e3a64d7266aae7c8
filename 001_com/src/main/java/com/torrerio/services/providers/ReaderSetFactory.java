package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.providers.util.ReaderSet;

import java.util.Set;

/**
 * 内部使用的接口，包可见。
 */
interface ReaderSetFactory {
    /**
     * 创建 ReaderSet 实例。
     */
    ReaderSet newReaderSet(DatasourceConnectionInfo connectionInfo, Set<String> queryDatasetNames);
}
