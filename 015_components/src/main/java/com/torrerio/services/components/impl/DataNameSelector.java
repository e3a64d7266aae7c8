/*
 * Tells whether a provider holds data of a given name. Only RealspaceProvider instances qualify,
 * and their data infos are searched for an exact dataName match. If the list is non-empty but
 * nothing matches, RealspaceImpl.isDataAvaliableUseLayerName makes the final decision.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.RealspaceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 选择包含指定数据的Provider。
 */
public class DataNameSelector implements ProviderSelector {

    private String dataName;

    public DataNameSelector(String dataName) {
        this.dataName = dataName;
    }

    @Override
    public boolean select(Object provider) {

        if (!(provider instanceof RealspaceProvider)) {
            return false;
        }

        RealspaceProvider tmpProvider = (RealspaceProvider) provider;
        List<RealspaceDataInfo> dataInfos;
        try {
            dataInfos = tmpProvider.getDataInfos();
        } catch (RealspaceException e) {
            // A failing getDataInfos counts as an empty list, so that provider is simply not
            // selected.
            dataInfos = new ArrayList<RealspaceDataInfo>();
        }
        // An empty or null list returns false here, so the layer-name fallback is never tried for
        // it.
        if (dataInfos == null || dataInfos.size() == 0) {
            return false;
        }
        for (RealspaceDataInfo iDataInfo : dataInfos) {
            if (iDataInfo == null || iDataInfo.dataName == null) {
                continue;
            } else if (iDataInfo.dataName.equals(dataName)) {
                return true;
            }
        }
        return RealspaceImpl.isDataAvaliableUseLayerName(tmpProvider, dataName);
    }
}
