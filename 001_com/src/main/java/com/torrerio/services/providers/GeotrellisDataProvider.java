/*
 * Exposes a GeoTrellis layer store as a read-only grid datasource: one datasource, one GRID
 * dataset per stored layer, and cell-value lookups at a point or over a geometry's bounds.
 * setProviderContext must run first, because it validates the connection setting, builds the
 * reader set through the factory and fills its layer-ID cache. The other methods then read the
 * readerSet and setting fields it assigns. Dataset names are resolved against the reader set's
 * layer names, and the datasource name comes from the connection alias. Every editing,
 * feature-query, field, statistic and image-value method throws NotSupportedException.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.GeoTrellisImageLayer;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.GridValue;
import com.torrerio.services.components.commontypes.GridValues;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageValue;
import com.torrerio.services.components.commontypes.ImageValues;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.RasterFunctionParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.GridValueCapabilities;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.providers.resource.GeotrellisProviderResource;
import com.torrerio.services.providers.util.ReaderSet;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import geotrellis.raster.MultibandTile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

import scala.Option;
import scala.Tuple2;
import scala.Tuple3;

public class GeotrellisDataProvider implements DataProvider, GridValueCapabilities, ProviderContextAware {

    private static final ResourceManager resources = new ResourceManager(GeotrellisProviderResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(GeotrellisDataProvider.class, resources);
    /**
     * Assigned only by initialize, so every lookup below depends on a successful
     * setProviderContext call.
     */
    private ReaderSet readerSet;
    /**
     * Factory that opens the reader set from the connection info; one instance per provider.
     */
    private ReaderSetFactory readerSetFactory = new ReaderSetFactoryImpl();
    /**
     * The validated setting, stored only after the reader set is ready; supplies the alias and
     * engine type for datasource descriptions.
     */
    private GeotrellisDataProviderSetting setting;

    @Override
    public void setProviderContext(ProviderContext providerContext) {
        // An IOException from initialize is swallowed: the stack trace goes to debug, a short
        // warning to warn, and readerSet may stay unset. Validation failures from checkSetting are
        // IllegalArgumentExceptions and are not caught here.
        GeotrellisDataProviderSetting setting = providerContext.getConfig(GeotrellisDataProviderSetting.class);
        try {
            initialize(setting);
        } catch (IOException e) {
            logger.debug("some ieException is throw when initializing the geotrellis mapProvider ", e);
            logger.warn("failed to init the geotrellis mapProvider ");
        }
    }


    /**
     * Reads the cell under the point from the dataset named datasetName, and datasourceName is not
     * used. The reader returns (value, column, row) or null, and null yields a null GridValue.
     * centerPoint is filled with the queried point as passed in.
     */
    public GridValue getGridValue(String datasourceName, String datasetName, Point2D point2D) {
        Tuple3<Double, Integer, Integer> value = readerSet.readValue(datasetName, point2D.x, point2D.y);
        GridValue gridValue = null;
        if (value != null) {
            gridValue = new GridValue();
            gridValue.value = value._1();
            gridValue.column = value._2();
            gridValue.row = value._3();
            gridValue.centerPoint = point2D;
        }
        return gridValue;
    }

    public GridValues getGridValues(String datasourceName, String datasetName, Geometry geometry) {
        // Reads every cell in the geometry's bounding rectangle, not only cells inside the
        // geometry itself; a null or empty result from the reader makes this method return null.
        ArrayList<List<Tuple3<Double, Integer, Integer>>> values = readerSet.readValues(datasetName, geometry.getBounds());
        GridValues gridValues = null;
        if (values != null && !values.isEmpty()) {
            gridValues = new GridValues();
            GridValue[][] valuesArray;
            // Outer list entries are rows and inner entries are columns, with the column count
            // taken from the first row. The array is indexed [column][row], so 2 rows of 3 values
            // give a 3x2 array and valuesCount 6.
            int rows = values.size();
            int columns = values.get(0).size();
            valuesArray = new GridValue[columns][rows];
            int row = 0;
            for (List<Tuple3<Double, Integer, Integer>> propValue : values) {
                int column = 0;
                for (Tuple3<Double, Integer, Integer> data : propValue) {
                    GridValue gridValue = new GridValue();
                    // The stored column and row come from the reader's tuple, not from the loop
                    // counters that place the value in the array.
                    gridValue.value = data._1();
                    gridValue.column = data._2();
                    gridValue.row = data._3();
                    valuesArray[column][row] = gridValue;
                    column++;
                }
                row++;
            }
            gridValues.columnCount = columns;
            gridValues.rowCount = rows;
            gridValues.valuesCount = rows * columns;
            gridValues.setValues(valuesArray);
        }
        return gridValues;
    }

    @Override
    public List<DatasourceInfo> getDatasourceInfos() {
        DatasourceInfo datasourceInfo = new DatasourceInfo();
        String alias = setting.getConnInfo().alias;
        datasourceInfo.name = StringUtils.isNotBlank(alias) ? alias : "GeotrellisData";
        datasourceInfo.engineType = setting.getConnInfo().engineType;
        List<DatasourceInfo> datasourceInfos = Lists.newArrayList();
        datasourceInfos.add(datasourceInfo);
        return datasourceInfos;
    }

    /**
     * Returns null for any name other than the one getDatasourceInfos reports; the naming rule is
     * repeated here, so both places must change together.
     */
    public DatasourceInfo getDatasourceInfo(String datasourceName) {
        DatasourceInfo datasourceInfo = null;
        String alias = setting.getConnInfo().alias;
        // same name as reported by getDatasourceInfos
        String name = StringUtils.isNotBlank(alias) ? alias : "GeotrellisData";
        // The comparison is case-sensitive.
        if (name.equals(datasourceName)) {
            datasourceInfo = new DatasourceInfo();
            datasourceInfo.name = datasourceName;
            datasourceInfo.engineType = setting.getConnInfo().engineType;
        }
        return datasourceInfo;
    }

    @Override
    public List<DatasetInfo> getDatasetInfos(String datasourceName) {
        return readerSet.layerNames().stream().map(layer -> getDatasetInfo(datasourceName, layer)).collect(Collectors.toList());
    }

    // 该方法暂时不加入DataProvider接口
    public List<String> getDatasetNames(String datasourceName) {
        // Returns the reader set's layer names directly; datasourceName is ignored.
        return readerSet.layerNames();
    }

    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        DatasetInfo datasetInfo = null;
        if (containsDataset(datasourceName, datasetName)) {
            datasetInfo = new DatasetInfo();
            datasetInfo.dataSourceName = datasourceName;
            datasetInfo.name = datasetName;
            datasetInfo.type = DatasetType.GRID;
        }
        return datasetInfo;
    }

    @Override
    public boolean containsDataset(String datasourceName, String datasetName) {
        return readerSet.layerNames().contains(datasetName);
    }

    /**
     * Validation runs before any connection work, and setting is assigned only after the reader
     * set is built and its layer-ID cache filled, so an exception from the factory or the cache
     * call leaves setting unchanged.
     */
    private void initialize(GeotrellisDataProviderSetting setting) throws IOException {
        checkSetting(setting);
        Set<String> set = Sets.newHashSet();
        readerSet = readerSetFactory.newReaderSet(setting.getConnInfo(), set);
        readerSet.cacheLayerIDWithResolution();
        this.setting = setting;
    }

    /**
     * Rejects, in this order, a null setting, a null connection info, a null engine type and a
     * blank server; HBASE connections also need a non-blank database name. Each case throws
     * IllegalArgumentException with its own localized message.
     */
    private void checkSetting(GeotrellisDataProviderSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISMAPPROVIDER_PROVIDERSETTING_IS_NULL));
        }
        DatasourceConnectionInfo connInfo = setting.getConnInfo();
        if (connInfo == null) {
            throw new IllegalArgumentException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISMAPPROVIDER_DATASOURCECONNECTIONINFO_IS_NULL));
        }
        if (connInfo.engineType == null) {
            throw new IllegalArgumentException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISMAPPROVIDER_DATASOURCECONNECTIONINFO_ENGINETYPE_NULL));
        }
        if (StringUtils.isBlank(connInfo.server)) {
            throw new IllegalArgumentException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISMAPPROVIDER_DATASOURCECONNECTIONINFO_SERVER_NULL));
        }
        if (EngineType.HBASE == connInfo.engineType && StringUtils.isBlank(connInfo.dataBase)) {
            throw new IllegalArgumentException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISMAPPROVIDER_DATASOURCECONNECTIONINFO_DATABASE_NULL));
        }
    }

    @Override
    public boolean createDataset(String datasourceName, DatasetInfo datasetInfo) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public boolean renameDataset(String datasourceName, String oldName, String newName) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public boolean copyDataset(String srcDatasourceName, String srcDatasetName, String destDatasourceName, String destDatasetName) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public EditResult deleteFeatures(String datasourceName, QueryParameter parameters) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String attributeFilter, String[] fields) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public boolean clearFeatures(String datasourceName, String datasetName) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields, int fromIndex, int toIndex) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double distance, String attributeFilter, String[] fields) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int maxFeatures) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public GetFeatureResult getFeature(GetFeatureParameters parameters) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    /**
     * Datasource metadata cannot be changed; the datasource description is always derived from the
     * stored setting.
     */
    public void updateDatasourceInfo(String datasourceName, DatasourceInfo newDatasourceInfo) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));

    }

    @Override
    public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo newDatasetInfo) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> newFieldInfos) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    @Override
    public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode statisticMode) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    /**
     * Image-value lookups are rejected; only the grid-value methods above read cell data.
     */
    public ImageValue getImageValue(String datasourceName, String datasetName, Point2D point2D) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    public ImageValues getImageValues(String datasourceName, String datasetName, Geometry geometry) {
        throw new NotSupportedException(resources.getMessage(GeotrellisProviderResource.GEOTRELLISDATAPROVIDER_METHOD_NOTSUPPORTED));
    }

    /**
     * Contract for encoding one multiband tile as bytes from an optional pair of limits, the image
     * layer, output options, the target bounds and a raster function parameter.
     */
    interface TileRender {

        byte[] renderIt(MultibandTile tile,
                        Option<Tuple2<Object, Object>> limitRange,
                        GeoTrellisImageLayer geoTrellisLayer,
                        ImageOutputOption outputOption,
                        Rectangle2D bounds,
                        RasterFunctionParameter functionParameter);

    }
}
