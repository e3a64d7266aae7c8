/*
 * Selects DataProvider instances that list a datasource with exactly the configured name;
 * DefaultDataImpl.getProvider builds one per lookup and hands it to the component context.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.ProviderSelector;

import java.util.List;

/**
 *
 * 选择包含指定数据源的Provider。
 */
public class DatasourceNameSelector implements ProviderSelector {
    private String datasourceName;

    public DatasourceNameSelector(String datasourceName) {
        this.datasourceName = datasourceName;
    }

    @Override
    public boolean select(Object provider) {
        // A null name never selects, so lookups for a null datasource find no provider.
        if (datasourceName == null || !(provider instanceof DataProvider)) {
            return false;
        }
        DataProvider tmpProvider = (DataProvider) provider;
        List<DatasourceInfo> infos = tmpProvider.getDatasourceInfos();
        for (DatasourceInfo info : infos) {
            // Calling equals on the configured name lets infos with a null name simply fail to
            // match.
            if (datasourceName.equals(info.name)) {
                return true;
            }
        }
        return false;
    }

}
