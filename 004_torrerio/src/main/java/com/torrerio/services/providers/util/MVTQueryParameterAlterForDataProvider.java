/*
 * Implements the vector tile query contract for a data service, where a layer name is already a
 * dataset name. The constructor reads the datasource name and the first layer's name from the tile
 * parameters and loads that dataset's info, which supplies the projection. Every dataset resolves
 * to that one datasource, region labels and display filters are never reported, and no expected
 * count limit applies.
 */
package com.torrerio.services.providers.util;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.DataProvider;

import java.util.Map;
import java.util.Set;

/**
 * 处理数据服务的数据裁剪查询
 *
 */
public class MVTQueryParameterAlterForDataProvider implements DefaultPrjCoordSysGetter, MVTQueryParameterAlter , QueryExpectCountGetter {
    private String dataSourceName;

    private String dataSetName;

    private DatasetInfo datasetInfo;

    @Override
    public int getExpectCount() {
        // data provider 没有只最大获取数量的概念
        return -1;
    }

    /**
     * Only layers[0] is read, so the parameters must hold at least one layer; the dataset info is
     * fetched once here and reused by getDataInfoPrjCoordSys.
     */
    public MVTQueryParameterAlterForDataProvider(VectorTileParameter vectorTileParameter, DataProvider dataProvider){
        this.dataSourceName = vectorTileParameter.name;
        this.dataSetName = vectorTileParameter.layers[0].name;
        this.datasetInfo = dataProvider.getDatasetInfo(dataSourceName, dataSetName);
    }

    /**
     * 看pcs中要查询的数据集有哪些，把他们的filter写到datasetQueryParameters中
     */
    @Override
    public Map<String, Set<String>> getMergeQueryParameter(QueryParameterSet pcs) {
        Map<String,Set<String>> datasetQueryParameters = Maps.newHashMap();

        // Filters are grouped in a set per dataset, so identical filters collapse: queries A with
        // x, A with x and B with y give {A=[x], B=[y]}. Because names map to themselves, a query
        // is skipped only when its name is null.
        for(int i = 0; i < pcs.queryParams.length; i ++){
            QueryParameter temp = pcs.queryParams[i];
            String datasetName = getDataSetNameByLayerName(temp.name);
            if(datasetName == null){
                continue;
            }
            Set<String> filter;
            if(!datasetQueryParameters.containsKey(datasetName)){
                filter = Sets.newHashSet();
                datasetQueryParameters.put(datasetName, filter);
            }else{
                filter = datasetQueryParameters.get(datasetName);
            }
            filter.add(temp.attributeFilter);
        }

        return datasetQueryParameters;
    }

    @Override
    public String getDataSetNameByLayerName(String layerName) {
        return layerName;
    }

    @Override
    public boolean isRegionLabelTHeme(String layerName) {
        return false;
    }

    @Override
    public PrjCoordSys getDataInfoPrjCoordSys() {
        return this.datasetInfo.prjCoordSys;
    }

    @Override
    public String fillQueryFilter(String datasetName, QueryParameter temp) {
        return datasetName;
    }

    @Override
    public String getDataSourceNameByDataSetName(String datasetName) {
        // The argument is ignored: every dataset belongs to the datasource named in the tile
        // parameters.
        return dataSourceName;
    }

    @Override
    public String getDisplayFilterByLayerName(String layerName) {
        return null;
    }
}
