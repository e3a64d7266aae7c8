/*
 * Connects a GeoTools-based map provider to HBase data stores. initDataStores builds the stores
 * from the zookeepers and catalog in the setting and registers one query helper per datasource
 * alias, and the overridden hooks then resolve datasets, bounds, projections and type names
 * against those stores. Bounds and projection come from the schema user-data keys "geomesa.bounds"
 * and "geomesa.srid" when present, and otherwise from the envelope or the base conversion.
 * Datasets that VectorPyramidUtils reports as pyramids are left out of default type names and
 * dataset lookup; "_pyramid_L<n>" variants are picked by scale when a feature source is requested
 * by name. Vector tiles use an inner converter that takes feature IDs from string ID hashes.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.BoundsWithPrjCoordSys;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;
import com.torrerio.services.providers.util.MVTLayerConverter;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.VectorPyramidUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.CRS;
import org.json.simple.parser.ParseException;
import org.opengis.feature.Feature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * <p> HBaseMapProvider 为 特定HBASE数据源提供地图可视化与查询功能 </p>
 * <p> HBaseMapProvider uses hbase as datasource, has the capability of generating map image and
 *   querying </p>
 */
public class HBaseMapProvider extends AbstractGeoToolsMapProvider {
    /**
     * Separator between the four numbers in the "geomesa.bounds" user-data value.
     */
    private static final char COMMA = ',';
    private static final String boundsKey = "geomesa.bounds";
    /**
     * Assigned in initDataStores, after its type has been checked.
     */
    private HBaseMapProviderSetting setting;
    /**
     * Passed to HbaseDataStoreUtils when initDataStores creates the stores, so setDataStoreFactory
     * only takes effect if it is called before that.
     */
    private HbaseDataStoreUtils.HBaseDataStoreFactory dataStoreFactory;


    @Override
    protected void init(GeoToolsMapProviderSetting providerSetting) throws IOException, ParseException {
        super.init(providerSetting);
        setNotMergeAttributeFilters(true);
        // Installs a factory so vector tiles are built by MVTLayerConverterForHbaseStore, which
        // takes feature IDs from hashes of the string IDs.
        mvtLayerConverterFactory = (normalDatasets, regionLabelDatasets, pixelWidth, bounds, dataSourceName, sourcePrj) ->
                new MVTLayerConverterForHbaseStore(normalDatasets, regionLabelDatasets, pixelWidth, bounds, dataSourceName, sourcePrj);
    }

    @Override
    protected Map<DatasourceConnectionInfo, DataStore> initDataStores(GeoToolsMapProviderSetting providerSetting) {
        // A null setting also fails this instanceof check, so null and any setting of another type
        // are rejected with the same message.
        if (!(providerSetting instanceof HBaseMapProviderSetting)) {
            throw new IllegalArgumentException("setting is null");
        }
        setting = (HBaseMapProviderSetting) providerSetting;
        this.mapName = buildMapName(setting);
        // A value of zero or less leaves the threads-per-core value untouched.
        if (setting.getThreadsPerCore() > 0) {
            this.setThreadsPerCore(setting.getThreadsPerCore());
        }
        try {
            Map<DatasourceConnectionInfo, DataStore> dataStores = HbaseDataStoreUtils.newHbaseDataStores(setting.getZookeepers(), setting.getCatalog(),
                    setting.isAuthentication(), setting.getHbaseKerberosSetting(), dataStoreFactory);
            // Each datasource alias gets its own helper over its store; getQueryHelperByLayerName
            // later looks helpers up by a layer's data source name.
            dataStores.entrySet().stream().forEach((entry) -> {
                String datasourceName = entry.getKey().alias;
                queryHelpers.put(datasourceName, new GeoToolsQueryHelper(entry.getValue()));
            });

            return dataStores;
        } catch (Exception ex) {
            // Any failure here, including one while building a helper, is logged with the
            // zookeeper address and rethrown as IllegalStateException with the cause kept.
            locLogger.warn("failed to connect hbase " + setting.getZookeepers());
            throw new IllegalStateException("failed to init hbase datastore ", ex);
        }
    }

    @Override
    protected String getWKTWithoutGeotools(String datasetName) {
        return null;
    }

    @Override
    protected int getFeatureCount(FeatureSource<?, ?> featureSource) throws IOException {
        return -1;
    }

    @Override
    protected GeoToolsQueryHelper getQueryHelperByLayerName(String layerName) {
        UGCLayer ugcTmpLayer = getLayerByLayerName(layerName);
        if (ugcTmpLayer == null) {
            return null;
        }
        // Null is returned both for an unknown layer name and for a layer whose data source has no
        // registered helper.
        GeoToolsQueryHelper queryHelper = this.queryHelpers.get(ugcTmpLayer.datasetInfo.dataSourceName);
        return queryHelper;
    }

    @Override
    protected Rectangle2D getBoundsByDataset(FeatureSource<?, ?> featureSource, ReferencedEnvelope bounds) {
        // Starts from the envelope passed in, which is returned unchanged when the stored bounds
        // are missing, are not four values, or are not all numeric.
        Rectangle2D result = new Rectangle2D(bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY());
        String sBounds = (String) featureSource.getSchema().getUserData().get(boundsKey);

        if (StringUtils.isEmpty(sBounds)) {
            return result;
        }

        // StringUtils.split drops empty tokens, so "1,,2,3,4" still yields four parts;
        // "-180,-90,180,90" gives minX -180, minY -90, maxX 180 and maxY 90.
        String[] sBound = StringUtils.split(sBounds, COMMA);

        if (sBound.length != 4) { // Bounds.length must be 4
            return result;
        }

        // The rectangle is replaced only after all four numbers parse, so a single bad value
        // leaves the envelope result in place.
        try {
            result = new Rectangle2D(Double.parseDouble(sBound[0]), Double.parseDouble(sBound[1]),
                    Double.parseDouble(sBound[2]), Double.parseDouble(sBound[3]));
        } catch (Exception e) {
            // ignore
        }

        return result;
    }

    @Override
    protected PrjCoordSys getPrjCoordSysByDataset(String datasetName, FeatureSource<?, ?> featureSource, ReferencedEnvelope bounds) {
        String sridUserData = (String) featureSource.getSchema().getUserData().get("geomesa.srid");
        PrjCoordSys result = null;

        // With no stored value, the projection is derived by the base class from the dataset name
        // and envelope.
        if (StringUtils.isEmpty(sridUserData)) {
            return super.convertPrjCoordSys(datasetName, bounds);
        }

        try {
            // A numeric value such as "4326" is looked up as an EPSG code; if parsing or the
            // lookup throws, the same text is parsed as WKT instead.
            result = PrjCoordSysConversionTool.getPrjCoordSys(Integer.parseInt(sridUserData));
        } catch (Exception e) {
            result = PrjCoordSysConversionTool.parseWKT(sridUserData);
        }

        return result;
    }

    /**
     * Walks every data store. The store and data source name come from the last store whose
     * candidate has geometry; if no store has one, from the last store that has any candidate name,
     * so targetDatasetName may be null while the store is not.
     */
    @Override
    protected Tuple3<DataStore, String, String> findActualDataStoreAndTypeName(String datasourceName, String datasetName) throws IOException {
        DataStore storeResult = null;
        String targetDatasetName = null;
        String actualDatasourceName = null;
        for (Map.Entry<String, DataStore> entry : dataStores.entrySet()) {
            String sDataSourceName = entry.getKey();
            DataStore store = entry.getValue();
            if (store == null || store.getNames() == null) {
                continue;
            }

            String lowerCaseDatasetName = datasetName.toLowerCase();
            List<String> names = store.getNames().stream().map(n -> n.getLocalPart()).collect(Collectors.toList());
            // Drops type names that end in an underscore followed by one or two digits: "roads_12"
            // is removed, while "roads_123" stays.
            names = names.stream()
                    .filter(n -> !Pattern.matches(".*_\\d{1,2}", n.toLowerCase()))//过滤以 _数字 结尾的图层
                    .collect(Collectors.toList());
            // Keeps names that start with the requested name, ignoring case; for a request ending
            // in "_ip", it also keeps names equal to the part before the first "_ip", so
            // "roads_ip" matches both "Roads" and "roads_ip_x".
            names = names.stream()
                    .filter(n -> n.toLowerCase().startsWith(lowerCaseDatasetName) ||

                            (lowerCaseDatasetName.endsWith("_ip") && n.equalsIgnoreCase(lowerCaseDatasetName.substring(0, lowerCaseDatasetName.indexOf("_ip")))))
                    .collect(Collectors.toList());
            if (names.size() == 0) {
                continue;
            }

            // Picks any candidate whose schema has a geometry and that is not a pyramid dataset;
            // findAny does not promise list order, and a schema that fails with IOException counts
            // as having no geometry.
            Optional<String> first = names.stream().filter(n -> {
                try {
                    SimpleFeatureType sfs = (SimpleFeatureType) (store.getFeatureSource(n).getSchema());
                    GeometryDescriptor geometryDescriptor = sfs.getGeometryDescriptor();
                    return geometryDescriptor != null;
                } catch (IOException e) {
                    return false;
                }
            }).filter(n -> !VectorPyramidUtils.isPyramidDataset(n)).findAny();
            if (first.isPresent() || targetDatasetName == null) {
                storeResult = store;
                actualDatasourceName = sDataSourceName;
            }
            if (first.isPresent()) {
                targetDatasetName = first.get();
            }
        }

        return new Tuple3<>(storeResult, targetDatasetName, actualDatasourceName);
    }

    protected void setDataStoreFactory(HbaseDataStoreUtils.HBaseDataStoreFactory factory) {
        this.dataStoreFactory = factory;
    }

    /**
     * Keeps a copy of the list, which getDefaultTypeNames consults to restrict the type names of
     * each datasource.
     */
    protected void setFilteredDatasourceInfo(List<FilteredDatasourceInfo> datasourceInfos) {
        this.datasourceInfos = HBaseMapProviderSetting.copyList(datasourceInfos);
    }

    @Override
    protected SimpleFeatureSource getFeatureSourceByNameAndScale(String geoFeatureName, double scale) {
        // Stores are tried in map order and the first type name equal to the request, ignoring
        // case, wins; a store whose names cannot be read is logged and skipped, and null is
        // returned when nothing matches.
        for (DataStore dataStore : dataStores.values()) {
            try {
                String[] typeNames = dataStore.getTypeNames();
                for (String typeName : typeNames) {
                    if (typeName.equalsIgnoreCase(geoFeatureName)) {
                        return getFeatureSourceAtScale(dataStore, typeName, scale);
                    }
                }
            } catch (IOException e) {
                locLogger.warn(e.getMessage(), e);
            }
        }

        return null;
    }

    private SimpleFeatureSource getFeatureSourceAtScale(DataStore dataStore, String datasetName, double scale) throws IOException {
        SimpleFeatureSource originDataset = dataStore.getFeatureSource(datasetName);
        // With no pyramid levels present, the original dataset is used at every scale.
        int[] levels = findPyramidLevels(datasetName, dataStore.getTypeNames());
        if (levels.length < 1) {
            return originDataset;
        }
        ReferencedEnvelope bounds = originDataset.getBounds();
        CoordinateReferenceSystem coordinateReferenceSystem = bounds.getCoordinateReferenceSystem();
        // 4326 is used only when the lookup throws FactoryException; otherwise the looked-up code
        // replaces it.
        Integer epsgCode = 4326;
        try {
            epsgCode = CRS.lookupEpsgCode(coordinateReferenceSystem, true);
        } catch (FactoryException e) {
            //ignore
        }
        CRSWorld crsWorld = new CRSWorld(epsgCode);
        int nearestLevel = crsWorld.findNearestLevelByScale(scale, levels);
        String pyramidDatasetName = datasetName;
        // Level 0 keeps the original name; for example, level 5 of "roads" becomes
        // "roads_pyramid_L5".
        if (nearestLevel > 0) {
            pyramidDatasetName = datasetName + "_pyramid_L" + nearestLevel;
        }
        locLogger.debug("getFeatureSource by datasetName:" + pyramidDatasetName);
        SimpleFeatureSource pyramidDataset = dataStore.getFeatureSource(pyramidDatasetName);
        // If the store returns no source for the pyramid name, the original dataset is used.
        if (pyramidDataset != null) {
            return pyramidDataset;
        }
        return originDataset;
    }

    private int[] findPyramidLevels(String originDatasetName, String[] datasetNames) {
        // Checks levels 0 through 20 in order with an exact, case-sensitive match, so names
        // containing "roads_pyramid_L3" and "roads_pyramid_L7" give [3, 7].
        int[] levels = new int[0];
        for (int i = 0; i < 21; i++) {
            String pyramidDatasetName = originDatasetName + "_pyramid_L" + i;
            if (ArrayUtils.contains(datasetNames, pyramidDatasetName)) {
                levels = ArrayUtils.add(levels, i);
            }
        }
        return levels;
    }

    private String buildMapName(HBaseMapProviderSetting providerSetting) {
        if (!StringUtils.isEmpty(providerSetting.getMapName())) {
            return providerSetting.getMapName();
        } else {
            // For a single catalog, each listed punctuation character, ASCII or full-width, is
            // replaced by an underscore, so "geo.db" becomes "map_geo_db".
            if (providerSetting.getCatalog().indexOf(',') == -1) {
                String originCatalog = providerSetting.getCatalog();
                String errorCharacter = "`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“’。，、？";
                for (int i = 0; i < originCatalog.length(); i++) {
                    String charString = String.valueOf(originCatalog.charAt(i));
                    if (errorCharacter.indexOf(charString) >= 0) {
                        originCatalog = originCatalog.replace(charString, "_");
                    }
                }
                return "map_" + originCatalog;
            } else {
                // Several comma-separated catalogs are joined with underscores and no character
                // replacement, and empty entries are dropped, so "a,,b" becomes "map_a_b".
                String[] catalogs = StringUtils.split(providerSetting.getCatalog(), ',');

                return "map_" + StringUtils.join(catalogs, "_");
            }
        }
    }

    @Override
    protected GeoToolsQueryHelper getQueryHelperByDataSetName(String datasetName) {
        // The dataset name is not used: the result is the first helper in the map's iteration
        // order, or null when there are none.
        if (this.queryHelpers != null && this.queryHelpers.size() != 0) {
            return this.queryHelpers.values().iterator().next();
        }
        return null;
    }


    @Override
    protected String[] getDefaultTypeNames(String datasourceName, DataStore dataStore) throws IOException {
        // Without filter settings, or when this datasource is not filtered, the store's
        // non-pyramid type names are returned.
        if (datasourceInfos != null && !datasourceInfos.isEmpty()) {  //如果配置了的 filter
            FilteredDatasourceInfo info = HbaseDataStoreUtils. getFilteredDatasourceInfo(datasourceInfos, datasourceName);
            if (HbaseDataStoreUtils.isFilterDataset(datasourceName, info)) {
                locLogger.warn(info.includedDatasetNames.get(0));
                // Null names are dropped and the rest go through a comma join and split, so ["a",
                // null, "b,c"] yields ["a", "b", "c"], and a list of only nulls yields one empty
                // string.
                String names = info.includedDatasetNames.stream().filter(name -> name != null).collect(Collectors.joining(","));
                return names.split(",");
            } else {
                return getNonPyramidTypeNames(dataStore).toArray(new String[0]);
            }
        }
        return getNonPyramidTypeNames(dataStore).toArray(new String[0]);
    }

    private List<String> getNonPyramidTypeNames(DataStore dataStore) throws IOException {
        // Removes every type name that VectorPyramidUtils reports as a pyramid dataset.
        return Arrays.asList(dataStore.getTypeNames()).stream().filter(n -> !VectorPyramidUtils.isPyramidDataset(n)).collect(Collectors.toList());
    }

    /**
     * Differs from MVTLayerConverter only in how the numeric feature ID is obtained.
     */
    class MVTLayerConverterForHbaseStore extends MVTLayerConverter{

        MVTLayerConverterForHbaseStore(Set<String> normalDatasets, Set<String> regionLabelDatasets, int pixelWidth, BoundsWithPrjCoordSys bounds, String dataSourceName, PrjCoordSys sourcePrj) {
            super(normalDatasets, regionLabelDatasets, pixelWidth, bounds, dataSourceName, sourcePrj);
        }

        @Override
        protected long findLongFeatureId(Feature f) {
            // The ID is the absolute value of the string ID's hash code, so IDs with equal hashes,
            // or hashes that differ only in sign, share a value.
            return Math.abs(f.getIdentifier().getID().hashCode());
        }
    }
}
