/*
 * Serves feature data from a single DSF store opened through GeoTools, and narrows what callers
 * see using the optional datasourceInfos filter list. initDataStores reads the provider setting,
 * opens the store from the connection's server value, and registers a query helper under the
 * connection alias. getQueryHelperByDatasourceName later looks that helper up by datasource name.
 * setProviderContext adds a periodic refresh of feature counts and dataset information. Dataset
 * listings hide pyramid datasets and apply the configured inclusion list, and reading features by
 * id is refused for any datasource that has such a list.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Maps;
import com.torrerio.iobjects.dsf.SuperMapDSFDataStore;
import com.torrerio.iobjects.dsf.SuperMapDSFDataStoreFactory;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.StringIDEditResult;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.StringIDGetFeatureEnabled;
import com.torrerio.services.providers.resource.GeoToolsDataProviderResource;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;
import com.torrerio.services.util.VectorPyramidUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;

/**
 * 基于geotools实现的dsf数据服务提供者
 * 
 */
public class DSFDataProvider extends AbstractGeoToolsDataProvider implements StringIDGetFeatureEnabled {

  /**
   * Keyed by the connection alias written in initDataStores.
   */
  public Map<String, GeoToolsQueryHelper> queryHelpers = Maps.newConcurrentMap();
  /**
   * Filter configuration; while it is null, no datasource counts as filtered.
   */
  public List<FilteredDatasourceInfo> datasourceInfos = null;

  @Override
  protected Map<DatasourceConnectionInfo, DataStore> initDataStores(ProviderContext context) {
    Map<DatasourceConnectionInfo, DataStore> map = Maps.newConcurrentMap();
    DataStore datastore = null;
    DSFDataProviderSetting providerSetting = null;
    try {
      // Any failure to read the setting, including a failed cast, surfaces as the same
      // IllegalArgumentException, and the original cause is not kept.
      providerSetting = (DSFDataProviderSetting) context.getConfig(DSFDataProviderSetting.class);
    } catch (Exception e) {
      throw new IllegalArgumentException("the provider setting is illegal");
    }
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
      // The store is chosen by the parameter map: providerType DSF plus the input-file key set to
      // the server value.
      datastore = (SuperMapDSFDataStore) DataStoreFinder.getDataStore(storeParams);
      queryHelpers.put(info.alias, new GeoToolsQueryHelper(datastore));
      map.put(info, datastore);
    } catch (IOException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
    if (map.isEmpty()) {
      throw new IllegalArgumentException("datastore is null");
    }
    return map;
  }

  @Override
  protected GeoToolsQueryHelper getQueryHelperByDatasourceName(String datasourceName) {
    return queryHelpers.get(datasourceName);
  }

  @Override
  public String getWKTWithoutGeotools() {
    return null;
  }

  @Override
  public void setProviderContext(ProviderContext context) {
    super.setProviderContext(context);
    if (executors == null) {
      return;
    }
    // The first refresh runs 10 seconds after the context is set, then every 120 seconds counted
    // from the end of the previous run; without an executor no refresh is scheduled.
    executors.scheduleWithFixedDelay(()->{
      featureCountCache = computeFeatureCount();
      refreshDatasetInfosNow();
    }, 10, 120, TimeUnit.SECONDS);
  }

  @Override
  public List<String> getDatasetNames(final String datasourceName) {
    // Returns null, not an empty list, for an unknown datasource.
    if (!datasetInfoMap.containsKey(datasourceName)) {
      return null;
    }
    List<String> result = datasetInfoMap.get(datasourceName).stream()
        .filter(info -> info != null && StringUtils.isNotEmpty(info.name))
        .map(info -> info.name).filter(name -> !VectorPyramidUtils.isPyramidDataset(name)).collect(Collectors.toList());
    FilteredDatasourceInfo datasourceInfo = findDatasourceInfo(datasourceInfos, datasourceName);
    // The inclusion list only narrows the result, so a configured name that is not an actual
    // dataset never appears.
    if (hasDatasetFilter(datasourceName, datasourceInfo)) {
      result = result.stream().filter(name -> {
        return datasourceInfo.includedDatasetNames.contains(name);
      }).collect(Collectors.toList());
    }
    return result;
  }

  public List<Feature> getFeature(String datasourceName, String dataset, String[] ids, String[] fields) {
    FilteredDatasourceInfo datasourceInfo = findDatasourceInfo(datasourceInfos, datasourceName);
    // Without an inclusion list, the call goes to the base class with null as its last argument;
    // with one, every request fails with the get-feature error naming the dataset.
    if (!hasDatasetFilter(datasourceName, datasourceInfo)) {
      return super.getFeature(datasourceName, dataset, ids, fields, null);
    }
    throw new IllegalArgumentException(resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_GET_FEATURE_FAILED.name(), dataset));
  }

  public EditResult deleteFeatures(String datasourceName, String datasetName, String[] ids) {
    StringIDEditResult editResult = new StringIDEditResult();
    // Checked before taking the write lock, so a missing dataset fails without holding up other
    // writers.
    checkDatasetExists(datasourceName, datasetName);
    writeLock.lock();
    try {
      GeoToolsQueryHelper queryHelper = getQueryHelperByDatasourceName(datasourceName);
      queryHelper.removeFeatures(datasetName, ids);
      editResult.succeed = true;
      // Reports the requested ids as deleted. Any exception from the helper is wrapped in
      // GeoToolsDataProviderException instead, and the lock is still released in finally.
      editResult.stringIds = ids;
    } catch (Exception e) {
      throw new GeoToolsDataProviderException(
          resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_DELETE_FEATURE_FAILED),
          e);
    } finally {
      writeLock.unlock();
    }
    return editResult;
  }

  /**
   * True only when the entry has a non-empty name or database, one of them equals the given
   * datasource name, and its inclusion list is non-empty; matching here uses the connection
   * database, not the alias.
   */
  private static boolean hasDatasetFilter(String datasourceName, FilteredDatasourceInfo filteredDatasourceInfo) {
    if (filteredDatasourceInfo == null) {
      return false;
    }
    // 未配置数据源过滤信息
    if (StringUtils.isEmpty(filteredDatasourceInfo.datasourceName) &&
        (filteredDatasourceInfo.connInfo == null || StringUtils.isEmpty(filteredDatasourceInfo.connInfo.dataBase))) {
      return false;
    }
    // 当前数据源未配置数据源过滤信息
    if (!StringUtils.equals(datasourceName, filteredDatasourceInfo.datasourceName) && !StringUtils.equals(datasourceName,
        filteredDatasourceInfo.connInfo.dataBase)) {
      return false;
    }
    // 数据源未对子项进行过滤
    if (filteredDatasourceInfo.includedDatasetNames == null || filteredDatasourceInfo.includedDatasetNames.isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Returns the first non-null entry whose datasourceName, or else whose connection database,
   * equals the name; an empty name or an empty list gives null.
   */
  private static FilteredDatasourceInfo findDatasourceInfo(List<FilteredDatasourceInfo> datasourceInfos, String datasourceName) {
    if (StringUtils.isEmpty(datasourceName)) {
      return null;
    }
    if (datasourceInfos == null || datasourceInfos.isEmpty()) {
      return null;
    }
    for (FilteredDatasourceInfo filteredDatasourceInfo : datasourceInfos) {
      if (filteredDatasourceInfo == null) {
        continue;
      }
      if (StringUtils.isNotEmpty(filteredDatasourceInfo.datasourceName) && StringUtils
          .equals(filteredDatasourceInfo.datasourceName, datasourceName)) {
        return filteredDatasourceInfo;
      } else if (filteredDatasourceInfo.connInfo != null && StringUtils.isNotEmpty(
          filteredDatasourceInfo.connInfo.dataBase) && StringUtils.equals(filteredDatasourceInfo.connInfo.dataBase,
          datasourceName)) {
        return filteredDatasourceInfo;
      }
    }
    return null;
  }
}
