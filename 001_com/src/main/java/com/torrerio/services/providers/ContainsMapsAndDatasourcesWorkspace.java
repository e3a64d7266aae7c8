/*
 * Builds one map per connected datasource after the base workspace has opened its datasources, and
 * stores each map's XML in the underlying workspace. open runs the base open first and only then
 * ensureOpened. ensureOpened creates each map through the map factory, fills it with createLayers,
 * zooms it to its full extent, and saves the workspace once after all maps are added. createLayers
 * drops datasets excluded by the datasource filter configuration and keeps only point, line,
 * region and image datasets. It adds them grouped as image, region, line, point, and caps each
 * group at layerCountPerMap.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasource;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.Map;

import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang.StringUtils;

public class ContainsMapsAndDatasourcesWorkspace extends OnlyContainDatasourceWorkspace {

    /**
     * The limit applies to each of the four dataset groups separately, so a map can receive up to
     * four times this many layers.
     */
    private int layerCountPerMap;
    /**
     * Can be replaced through setMapFactory, which must happen before open for ensureOpened to use
     * it.
     */
    private MapFactory mapFactory = DefaultMapFactory.INSTANCE;

    /**
     * 构造此类
     * @param datasourceInfos
     * @param layerCountPerMap
     */
    public ContainsMapsAndDatasourcesWorkspace(List<FilteredDatasourceInfo> datasourceInfos, int layerCountPerMap) {
        super(datasourceInfos, true);
        this.layerCountPerMap = layerCountPerMap;
    }

    @Override
    public boolean open() {
        boolean initWorkspaceResult = super.open();
        // No maps are built when the base open fails.
        if (!initWorkspaceResult) {
            return false;
        }
        return ensureOpened();
    }

    protected MapFactory getMapFactory() {
        return mapFactory;
    }

    protected void setMapFactory(MapFactory mapFactory) {
        this.mapFactory = mapFactory;
    }

    protected void createLayers(Map map, Datasource datasource, int layerCountPerMap) {
        // 先把点线面图像分别放在不同的list中，然后按图像，面，线，点的顺序添加layer
        List<Dataset> pointList = Lists.newArrayList();
        List<Dataset> lineList = Lists.newArrayList();
        List<Dataset> regionList = Lists.newArrayList();
        List<Dataset> imageList = Lists.newArrayList();

        String datasourceAlias = datasource.getAlias();
        int count = datasource.getDatasets().getCount();
        for (int i = 0; i < count; ++i) {
            Dataset dataset = datasource.getDatasets().get(i);
            //过滤掉配置中没有引入图层
            boolean needFilter = filter(datasourceAlias, dataset.getName());
            if (needFilter) {
                continue;
            }
            if (DatasetType.POINT.equals(dataset.getType())) {
                pointList.add(dataset);
            } else if (DatasetType.LINE.equals(dataset.getType())) {
                lineList.add(dataset);
            } else if (DatasetType.REGION.equals(dataset.getType())) {
                regionList.add(dataset);
            } else if (DatasetType.IMAGE.equals(dataset.getType())) {
                imageList.add(dataset);
            }
        }
        addLayers(map, imageList, layerCountPerMap);
        addLayers(map, regionList, layerCountPerMap);
        addLayers(map, lineList, layerCountPerMap);
        addLayers(map, pointList, layerCountPerMap);
    }
    //如果数据集存在数据源过滤配置，并且没有包含在配置中为true，其它false
    protected boolean filter(String datasourceName, String datasetName) {
        List<FilteredDatasourceInfo> datasourceInfos = getDatasourceInfos();
        // With no filter configuration every dataset is kept.
        if (datasourceInfos == null || datasourceInfos.size() == 0) {
            return false;
        }
        // The first entry whose datasourceName, or else whose connection alias, equals the given
        // name decides the result. For example, an entry for that source listing only 'Roads'
        // keeps Roads and filters out Rivers, while an entry with no listed names keeps all
        // datasets.
        for (FilteredDatasourceInfo filteredDatasourceInfo : datasourceInfos) {
            if (filteredDatasourceInfo == null) {
                continue;
            }
            if (!StringUtils.isEmpty(filteredDatasourceInfo.datasourceName) && filteredDatasourceInfo.datasourceName.equals(datasourceName)) {
                //没有对数据集做过滤,
                if (filteredDatasourceInfo.includedDatasetNames == null || filteredDatasourceInfo.includedDatasetNames.size() == 0) {
                    return false;
                } else {
                    return !filteredDatasourceInfo.includedDatasetNames.contains(datasetName);
                }
            } else if (filteredDatasourceInfo.connInfo != null && filteredDatasourceInfo.connInfo.alias != null && filteredDatasourceInfo.connInfo.alias.equals(datasourceName)) {
                //没有对数据集做过滤,
                if (filteredDatasourceInfo.includedDatasetNames == null || filteredDatasourceInfo.includedDatasetNames.size() == 0) {
                    return false;
                } else {
                    return !filteredDatasourceInfo.includedDatasetNames.contains(datasetName);
                }
            }
        }
        return false;
    }

    private boolean ensureOpened() {
        IDatasources datasources = getDatasources();
        int count = datasources.getCount();
        Workspace ugoWorkspace = getOrCreateUGOWorkspace();
        for (int i = 0; i < count; ++i) {
            Datasource datasource = datasources.get(i);
            // Missing or disconnected datasources get no map.
            if (datasource == null || !datasource.isConnected()) {
                continue;
            }
            Map map = mapFactory.newMap(ugoWorkspace);
            createLayers(map, datasource, layerCountPerMap);
            // An alias 'World' gives the map name 'mapOfWorld'.
            String mapName = buildMapName(datasource.getAlias()); // create host map for each datasource.
            // always view entire for maps
            map.viewEntire();
            String mapXML = map.toXML();
            ugoWorkspace.getMaps().add(mapName, mapXML);
        }
        // Saves once after all maps are added; the method returns true whether or not any map was
        // created.
        ugoWorkspace.save();
        return true;
    }

    private void addLayers(Map map, List<Dataset> datasets, int layerCountPerMap) {
        for (int i = 0; i < datasets.size(); ++i) {
            // Stops at the cap, keeping the first layerCountPerMap datasets in datasource order.
            if (i >= layerCountPerMap) {
                return;
            }
            Dataset dataset = datasets.get(i);
            map.getLayers().add(dataset, true);
        }
    }

    private String buildMapName(String alias) {
        return "mapOf" + alias;
    }
}
