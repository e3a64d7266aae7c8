/*
 * Serves HBase-hosted GeoMesa vector datasets through the GeoTools provider base class, adding
 * HBase connection setup, string feature ids, dataset filtering and statistics-based feature
 * counts. initDataStores reads HBaseDataProviderSetting, opens the stores through
 * HbaseDataStoreUtils and registers one GeoToolsQueryHelper per store alias, and
 * getQueryHelperByDatasourceName later finds it by datasource name. An optional filter list from
 * the setting limits which dataset names are listed and which requests getFeature and
 * checkHBaseFilterDatasetnameExists accept. Edits run under the inherited write lock, and when an
 * executor exists a periodic task recomputes feature counts and refreshes dataset infos.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StringIDEditResult;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.StringIDGetFeatureEnabled;
import com.torrerio.services.providers.resource.GeoToolsDataProviderResource;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.VectorPyramidUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.json.JSONObject;
import org.locationtech.geomesa.process.analytic.StatsProcess;
import org.opengis.filter.identity.FeatureId;

public class HBaseDataProvider extends AbstractGeoToolsDataProvider implements StringIDGetFeatureEnabled {
    /**
     * Passed to HbaseDataStoreUtils when stores are created; null unless setDataStoreFactory sets
     * it.
     */
    private HbaseDataStoreUtils.HBaseDataStoreFactory dataStoreFactory;
    /**
     * Stays null unless the setting lists at least one filtered datasource; null or empty turns
     * off the check in checkHBaseFilterDatasetnameExists.
     */
    private List<FilteredDatasourceInfo> filteredDatasourceInfos = null;
    /**
     * Creates a new StatsProcess for every count.
     */
    private StatsProcessFactory statsProcessFactory = new StatsProcessFactoryImpl();

    interface StatsProcessFactory{
        StatsProcess newStatsProcess();
    }

    class StatsProcessFactoryImpl implements StatsProcessFactory{

        @Override
        public StatsProcess newStatsProcess() {
            return new StatsProcess();
        }
    }


    @Override
    public String getWKTWithoutGeotools() {
        return null;
    }

    @Override
    public void setProviderContext(ProviderContext configResource) {
        super.setProviderContext(configResource);
        if (executors != null) {
            // The first run comes 10 seconds after setup, then each run starts 1200 seconds (20
            // minutes) after the previous one ends; counts are recomputed before dataset infos
            // refresh.
            executors.scheduleWithFixedDelay(() -> {
                        featureCountCache = computeFeatureCount();
                        refreshDatasetInfosNow();
                    }, 10,
                    20 * 60, TimeUnit.SECONDS);
        }
    }

    @Override
    protected Map<DatasourceConnectionInfo, DataStore> initDataStores(ProviderContext configResource) {
        HBaseDataProviderSetting setting = configResource.getConfig(HBaseDataProviderSetting.class);
        if (setting == null) {
            throw new IllegalArgumentException("setting is null");
        }

        try {
            Map<DatasourceConnectionInfo, DataStore> initedDataStores = HbaseDataStoreUtils.newHbaseDataStores(setting.zookeepers, setting.catalog, setting.authentication
                    , setting.hbaseKerberosSetting, dataStoreFactory);

            initedDataStores.entrySet().forEach(datasourceTypeEntry ->{
                // Only stores with a non-blank alias get a query helper, so a datasource name
                // without one gets null from getQueryHelperByDatasourceName.
                if (datasourceTypeEntry.getKey() != null && StringUtils.isNotBlank(datasourceTypeEntry.getKey().alias)){
                    queryHelpers.put(datasourceTypeEntry.getKey().alias, new GeoToolsQueryHelper(datasourceTypeEntry.getValue()));
                }
            });
            List<FilteredDatasourceInfo> filteredDatasourceInfosList = setting.getFilterDatasourceInfos();
          // An empty list leaves the field as it was.
          if (filteredDatasourceInfosList != null && !filteredDatasourceInfosList.isEmpty()) {
              this.filteredDatasourceInfos = setting.getFilterDatasourceInfos();
          }
            return initedDataStores;
        } catch (IOException e) {
            locLogger.warn("failed to connect hbase " + setting.zookeepers );
            throw new IllegalStateException("failed to init hbase datastore",e);
        }

    }

    @Override
    protected EditResult buildAddFeaturesResult(List<FeatureId> featureIds, Rectangle2D[] bounds) {
        StringIDEditResult editResult = new StringIDEditResult();
        String[] ids = new String[featureIds.size()];
        for (int i = 0; i < ids.length; i++) {
            String id = featureIds.get(i).getID();
            int index = id.lastIndexOf(".");
            ids[i] = id.substring(index + 1);
        }
        editResult.stringIds = ids;
        editResult.bounds = Rectangle2D.union(bounds);
        editResult.succeed = true;
        return editResult;
    }

    public List<Feature> getFeature(String datasourceName, String datasetName, String[]ids, String[] fieldNames){
    // A datasource that HbaseDataStoreUtils.isFilterDataset reports as filtered is rejected;
    // otherwise the base lookup runs with null as the last argument.
    FilteredDatasourceInfo datasourceInfo = HbaseDataStoreUtils.getFilteredDatasourceInfo(filteredDatasourceInfos, datasourceName);
    boolean isFilterDataset = HbaseDataStoreUtils.isFilterDataset(datasourceName, datasourceInfo);
    if (isFilterDataset){
        throw new IllegalArgumentException(resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_GET_FEATURE_FAILED.name(), datasetName));
    }
     return super.getFeature(datasourceName, datasetName, ids, fieldNames, null);
}

    public EditResult deleteFeatures(String datasourceName, String datasetName, String[] ids) {
        // Existence is checked before the lock is taken; any exception from the removal is
        // wrapped, and on success the passed ids are echoed back.
        StringIDEditResult result = new StringIDEditResult();
        checkDatasetExists(datasourceName, datasetName);
        this.writeLock.lock();
        try {
            getQueryHelperByDatasourceName(datasourceName).removeFeatures(datasetName, ids);
            result.succeed = true;
            result.stringIds = ids;
        } catch (Exception e) {
            throw new GeoToolsDataProviderException(this.resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_DELETE_FEATURE_FAILED), e);
        } finally {
            this.writeLock.unlock();
        }
        return result;
    }

    @Override
    public EditResult updateFeatures(String datasourceName,String datasetName, List<Feature> targetFeatures){
        // Only IOException is wrapped here; other exceptions pass through unchanged, and finally
        // still releases the lock.
        EditResult result = new EditResult();
        checkDatasetExists(datasourceName,datasetName);
        writeLock.lock();
        try {
            getQueryHelperByDatasourceName(datasourceName).updateFeaturesForHBase(datasetName, targetFeatures);
            result.succeed = true;
        } catch (IOException e){
            throw new GeoToolsDataProviderException(this.resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_UPDATE_FEATURE_FAILED), e);
        } finally {
            writeLock.unlock();
        }
        return result;

    }

    @Override
    public Integer getfeatureCount(DataStore dataStore, DatasetVectorInfo info) throws IOException {
        // Runs a GeoMesa Count() stats query and reads the count field from the JSON string in the
        // first result's stats attribute, so a string holding count 42 gives 42; -1 means no
        // result, stats that are not a string, or no count field.
        SimpleFeatureSource featureSource = dataStore.getFeatureSource(info.name);
        SimpleFeatureIterator itr = statsProcessFactory.newStatsProcess().execute(featureSource.getFeatures(), "Count()", false, null).features();
         if (!itr.hasNext()) {
             return -1;
         }
        Object stats = itr.next().getAttribute("stats");
        if (!(stats instanceof  String)) {
           return  -1;
        }
        String statsString = (String)stats;
      JSONObject jsonObject = new JSONObject(statsString);
        final String attribute = "count";
      if(!jsonObject.has(attribute)) {
            return -1;
        }
        return jsonObject.getInt(attribute);
    }

    @Override
    public List<String> getDatasetNames(String datasourceName) {
        if (!datasetInfoMap.containsKey(datasourceName)) {
            return null;
        }
        List<String> datasetNames = datasetInfoMap.get(datasourceName).stream()
                .filter(ds -> ds != null && StringUtils.isNotEmpty(ds.name))
                .map(ds -> ds.name)
                .filter(name -> !(VectorPyramidUtils.isPyramidDataset(name))).collect(Collectors.toList());
        FilteredDatasourceInfo datasourceInfo = HbaseDataStoreUtils.getFilteredDatasourceInfo(filteredDatasourceInfos, datasourceName);
        if (HbaseDataStoreUtils.isFilterDataset(datasourceName,datasourceInfo)){
            datasetNames = datasetNames.stream().filter(dsName -> datasourceInfo.includedDatasetNames.contains(dsName)).collect(Collectors.toList());
        }
        return datasetNames;
    }


    @Override
    protected GeoToolsQueryHelper getQueryHelperByDatasourceName(String datasourceName) {
        // Keys are the store aliases registered in initDataStores.
        return queryHelpers.get(datasourceName);
    }

    @Override
    protected PrjCoordSys getPrjCoordSysFromFeatureSource(SimpleFeatureSource featureSource) throws IOException {
       // The schema's geomesa.srid user data, when present, decides the coordinate system;
       // otherwise the base class reads it from the feature source.
       String srid = (String)featureSource.getSchema().getUserData().get("geomesa.srid");
       PrjCoordSys prjCoordSys = null;
        if (StringUtils.isEmpty(srid)) {
           return super.getPrjCoordSys(featureSource);
        }else {
            // srid holds either an EPSG code or a WKT string
            try {
               prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(Integer.parseInt(srid));
            }catch (Exception e) {
               prjCoordSys = PrjCoordSysConversionTool.parseWKT(srid);
            }
        }
        return  prjCoordSys;
    }

    @Override
    public void checkHBaseFilterDatasetnameExists(String datasourceName, String datasetname){
        if (CollectionUtils.isNotEmpty(filteredDatasourceInfos)){
            boolean found = false;
            for (FilteredDatasourceInfo filteredDatasourceInfo : this.filteredDatasourceInfos) {
                List<String> datasetnames = filteredDatasourceInfo.includedDatasetNames;
                if (CollectionUtils.isEmpty(datasetnames)) {
                    continue;
                }
                if(datasetnames.contains(datasetname)){
                    found = true;
                    break;
                }
            }
            if (!found){
                throw new GeoToolsDataProviderException(datasetname + resource.getMessage(GeoToolsDataProviderResource.ABSTRACTGEOTOOLSDATAPROVIDER_DATASET_NOT_EXSITED));
            }
        }
    }

    protected void setDataStoreFactory(HbaseDataStoreUtils.HBaseDataStoreFactory dataStoreFactory){
        this.dataStoreFactory = dataStoreFactory;
    }
    protected void setStatsProcessFactory(StatsProcessFactory statsProcessFactory){
        this.statsProcessFactory = statsProcessFactory;
    }

    protected void setFilteredDatasourceInfos(List<FilteredDatasourceInfo> filteredDatasourceInfos) {
        this.filteredDatasourceInfos = filteredDatasourceInfos;
    }

    protected List<FilteredDatasourceInfo> getFilteredDatasourceInfos() {
        return this.filteredDatasourceInfos;
    }
}
