/*
 * Draws maps from a single DSF store opened through GeoTools, with the map named after the
 * connection alias. initDataStores opens the store from the connection's server value, registers a
 * query helper under the alias, and records the map name. Layer and dataset lookups then resolve
 * helpers from that map, and feature sources from the store's type names. support reports eight
 * capabilities, among them vector tiles and spatial query, as unsupported, and every other
 * capability as supported.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Maps;
import com.torrerio.iobjects.dsf.SuperMapDSFDataStore;
import com.torrerio.iobjects.dsf.SuperMapDSFDataStoreFactory;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.simple.SimpleFeatureSource;

/**
 *  DSF文件制图提供者
 */
public class DSFMapProvider extends AbstractGeoToolsMapProvider {

  /**
   * 根据提供者配置初始化数据存储器
   *
   * @param setting 地图提供者setting
   * @return 数据存储器
   */
  @Override
  protected Map<DatasourceConnectionInfo, DataStore> initDataStores(GeoToolsMapProviderSetting setting) {
    // Only a DSFMapProviderSetting is accepted; any other subclass, or null, fails here.
    if (!(setting instanceof DSFMapProviderSetting)) {
      throw new IllegalArgumentException("the provider setting is illegal");
    }
    DSFMapProviderSetting providerSetting = (DSFMapProviderSetting) setting;
    Map<DatasourceConnectionInfo, DataStore> map = Maps.newConcurrentMap();
    DataStore datastore = null;
    DatasourceConnectionInfo info = providerSetting.getConnInfo();
    if (info == null) {
      throw new IllegalArgumentException(" connInfo is null");
    }
    try {
      String server = info.server;
      if (StringUtils.isBlank(server)) {
        throw new IllegalArgumentException(" connInfo is null");
      }
      Map<String, Object> storeParams = new HashMap<>();
      storeParams.put("providerType", "DSF");
      storeParams.put(SuperMapDSFDataStoreFactory.InputFile.key, server);
      datastore = (SuperMapDSFDataStore) DataStoreFinder.getDataStore(storeParams);
      queryHelpers.put(info.alias, new GeoToolsQueryHelper(datastore));
      map.put(info, datastore);
    } catch (IOException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
    if (map.isEmpty()) {
      throw new IllegalArgumentException(resource.getMessage("index file is not exsited"));
    }
    // The map name comes from the alias, so the provider exposes one map named after the
    // connection.
    mapName = info.alias;
    return map;
  }

  /**
   * The scale is not used: the first type name that the layer name ends with, ignoring case, wins,
   * so a layer 'CityRoads' matches a type 'roads'. A store that fails to list its types is logged
   * and skipped, and null means no match.
   */
  @Override
  protected SimpleFeatureSource getFeatureSourceByNameAndScale(String layerName, double scale) {
    for (DataStore dataStore : dataStores.values()) {
      try {
        for (String typeName : dataStore.getTypeNames()) {
          if (layerName.toLowerCase().endsWith(typeName.toLowerCase())) {
            return dataStore.getFeatureSource(typeName);
          }
        }
      } catch (IOException e) {
        locLogger.warn(e.getMessage(), e);
      }
    }
    return null;
  }

  @Override
  public boolean support(String mapName, MapCapability capability) {
    MapCapability[] mapCapabilities = new MapCapability[8];
    mapCapabilities[0] = MapCapability.MVTCapabilities;
    mapCapabilities[1] = MapCapability.Area;
    mapCapabilities[2] = MapCapability.Distance;
    mapCapabilities[3] = MapCapability.CharFeatureInfoSpecs;
    mapCapabilities[4] = MapCapability.ChartAttributeQuery;
    mapCapabilities[5] = MapCapability.MBStyle;
    mapCapabilities[6] = MapCapability.VectorTile;
    mapCapabilities[7] = MapCapability.SpatialQuery;

    // The listed capabilities are the ones refused: membership returns false, anything else
    // returns true.
    if (ArrayUtils.contains(mapCapabilities, capability)) {
      return false;
    }
    return true;
  }

  @Override
  protected String getWKTWithoutGeotools(String layerName) {
    return null;
  }

  @Override
  protected GeoToolsQueryHelper getQueryHelperByLayerName(String layerName) {
    UGCLayer ugcLayer = getLayerByLayerName(layerName);
    if (ugcLayer == null) {
      return null;
    }
    // Looks up the helper under the layer's dataset name; returns null when the layer is not
    // found.
    return queryHelpers.get(ugcLayer.datasetInfo.name);
  }

  @Override
  protected GeoToolsQueryHelper getQueryHelperByDataSetName(String datasetName) {
    if (StringUtils.isBlank(datasetName)) {
      return null;
    }
    // Only the part before the first '@' is used as the key, so 'Roads@World' looks up 'Roads'.
    if (datasetName.contains("@")) {
      return queryHelpers.get(datasetName.substring(0, datasetName.indexOf("@")));
    }
    return queryHelpers.get(datasetName);
  }
}
