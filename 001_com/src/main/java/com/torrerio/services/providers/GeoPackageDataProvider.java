/*
 * Exposes one GeoPackage file as a read-only data source. Opening it, either through the setting
 * constructor or through setProviderContext, builds a GeoTools JDBC store over the package's data
 * source and a query helper over that store, then caches the datasource info and one vector
 * dataset info per feature table, keyed by table name. Each query method first checks the
 * datasource and dataset names against that cache, then delegates to the helper and wraps its
 * checked exceptions in GeoPackageException. Create, delete, rename, copy, edit, update, statistic
 * and domain operations all throw UnsupportedOperationException.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.EncodeType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.providers.resource.GPKGResource;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;
import com.torrerio.services.providers.util.GeoToolsCommontypesConversion;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.geometry.jts.Geometries;
import org.geotools.geopkg.FeatureEntry;
import org.geotools.geopkg.GeoPackage;
import org.geotools.geopkg.GeoPkgDialect;
import org.geotools.jdbc.JDBCDataStore;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;

/**
 * All instance fields stay null until openGeoPackage runs, so a provider made with the no-argument
 * constructor must receive setProviderContext before any query or lookup.
 */
public class GeoPackageDataProvider implements DataProvider, Disposable, ProviderContextAware {

	/**
	 * Cap on features returned by getFeature(datasourceName, queryParam), which takes no count of
	 * its own.
	 */
	private static final int DEFAULT_FEATURE_COUNT = 1000;
	//GeoPackage实体
	private GeoPackage geoPackage;
	//GeoTools提供的用于连接GeoPackage数据库数据仓库
	private JDBCDataStore dataStore;
	//当前数据源名称
	private String dataSourceName;
	//当前数据源下数据集信息
	private Map<String, DatasetInfo> datasets;
	 //当前数据源信息
    private DatasourceInfo datasourceInfo;
	//查询助手工具类
	private GeoToolsQueryHelper queryHelper;
	
	/**
	 * Static, so every provider instance shares one lookup for the localized messages put into its
	 * exceptions.
	 */
	private static TypedResourceManager<GPKGResource> resourceManager = new TypedResourceManager<GPKGResource>(GPKGResource.class);

	/**
	 * Leaves the provider unopened; the framework is expected to call setProviderContext
	 * afterwards.
	 */
	public GeoPackageDataProvider() {
	}

	/**
	 * Opens the file at once, so a blank path or an unreadable file fails here with
	 * GeoPackageException.
	 */
	public GeoPackageDataProvider(GeoPackageDataProviderSetting providerSetting) {
		openGeoPackage(providerSetting);
	}

	
	/**
	 * 	根据GeoPackageDataProviderSetting中设置的数据库连接信息连接GeoPackage文件，获取数据源信息、数据集信息等
	 * 	@param setting GeoPackage数据库连接信息
	 */
	private void openGeoPackage(GeoPackageDataProviderSetting setting) {
		// Rejected before any File is built, so a null setting never reaches the substring below.
		if (setting == null || StringUtils.isBlank(setting.getFilePath())) {
			throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_INIT_SETTINGNULL));
		}
		File file = new File(setting.getFilePath());
		//数据源名称为GeoPackage文件名称剔除后缀名,与GeoPackage文件中所有数据集的数据源名称相同
		this.dataSourceName = file.getName().substring(0,file.getName().lastIndexOf("."));
		// The store must be fully configured before the helper is built, and both must exist
		// before the two build steps. buildDatasourceInfo reads dataStore.getInfo().
		// buildDatasetInfos counts records through the store and, for generic geometry types,
		// samples a feature through queryHelper.
		try {
			geoPackage = new GeoPackage(file);
			dataStore = new JDBCDataStore();
			dataStore.setFeatureFactory(CommonFactoryFinder.getFeatureFactory(null));
			dataStore.setDataSource(geoPackage.getDataSource());
			// The dialect is constructed around the store and then installed in it, so the store
			// translates its SQL for GeoPackage tables.
			GeoPkgDialect dialect = new GeoPkgDialect(dataStore);
			dataStore.setSQLDialect(dialect);
			//初始化查询帮助工具类
			queryHelper = new GeoToolsQueryHelper(dataStore);
			//构建数据源信息
			datasourceInfo = buildDatasourceInfo();
			//构建数据集信息
			datasets = buildDatasetInfos(geoPackage.features());
		} catch (IOException e) {
			// Fields assigned before the failure stay set, which dispose handles through its null
			// checks.
			throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_INIT_FAILED, e.getMessage()),e);
		}
	}
	
	/**
	 * 	构造数据源信息
	 * 	@return GeoPackage文件数据源信息
	 */
	private DatasourceInfo buildDatasourceInfo() throws IOException {
        // Calls geoPackage.features() again rather than sharing the list later passed to
        // buildDatasetInfos; the description comes from the JDBC store's info.
        DatasourceInfo info = new DatasourceInfo();
        info.name = dataSourceName;
        info.description = dataStore.getInfo().getDescription();
        // The datasource's coordinate system is its first feature table's, as the other GeoTools
        // data providers take it from their first feature type; a file without tables gets none.
        List<FeatureEntry> featureEntries = geoPackage.features();
        if (!featureEntries.isEmpty()) {
            info.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(featureEntries.get(0).getSrid());
        }
        return info;
    }
	
	/**
	 * 	构造数据集信息
	 * 	@param featureEntrys GeoPackage文件内容项列表
	 * 	@return GeoPackage文件数据集信息列表
	 */
	private Map<String, DatasetInfo> buildDatasetInfos(List<FeatureEntry> featureEntrys) {
		// Keyed by table name, the same key that containsDataset, getDatasetInfo and
		// checkDatasetExists look up.
		HashMap<String, DatasetInfo> dataset = new HashMap<String, DatasetInfo>();
        for (FeatureEntry featureEntry : featureEntrys) {
            DatasetVectorInfo info = new DatasetVectorInfo();
            // Bounds are converted in the coordinate system of the entry's own SRID, which is
            // converted once more for prjCoordSys below.
            info.bounds = GeoToolsCommontypesConversion.getBounds(featureEntry.getBounds(), PrjCoordSysConversionTool.getPrjCoordSys(featureEntry.getSrid()));
            info.dataSourceName = dataSourceName;
            info.description = featureEntry.getDescription();
            // Every dataset is reported as BYTE encoded and read-only, in line with the edit
            // methods of this class throwing UnsupportedOperationException.
            info.encodeType = EncodeType.BYTE;
            info.isReadOnly = true;
            //选取gpkg_contents表table_name字段为发布后的数据集名称
            info.name = featureEntry.getTableName();
            info.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(featureEntry.getSrid());
            info.tableName = featureEntry.getTableName();
            // For GEOMETRY or GEOMETRYCOLLECTION tables this runs a one-feature query through
            // queryHelper, so the helper must already be built.
            info.type = toDatasetType(featureEntry.getGeometryType(), info.name);
            try {
                // The count is requested with a null query. A failed count is stored as 0 rather
                // than aborting the open, so a 0 can mean either an empty table or an unreadable
                // one.
                info.recordCount = dataStore.getFeatureSource(featureEntry.getTableName()).getCount(null);
            } catch (IOException e) {
                info.recordCount = 0;
            }
            dataset.put(featureEntry.getTableName(), info);
        }
        return dataset;
	}

	/**
	 * The start-mode check comes before opening, so no file is touched when it throws
	 * IllegalArgumentException.
	 */
	@Override
	public void setProviderContext(ProviderContext context) {
		if(StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)){
			throw new IllegalArgumentException("The License of " + ProductTypeUtil.getProductType().name() + " is not found. Please makde sure the license is correctly configured");
		}
		// The setting is read from the context config and then goes through the same path as the
		// setting constructor.
		openGeoPackage(context.getConfig(GeoPackageDataProviderSetting.class));
	}

	/**
	 * Releases the helper, then the store, then the file. The null checks let it run on a provider
	 * that was never opened or that failed partway; the fields are not cleared afterwards.
	 */
	@Override
	public void dispose() {
		//释放帮助对象
		if (queryHelper!=null) {
			queryHelper.dispose();
		}
		//断开GeoPackage连接
		if (dataStore != null) {
			dataStore.dispose();
		}
		//关闭GeoPackage文件
		if (geoPackage!=null) {
			geoPackage.close();
		}
	}

	@Override
	public boolean createDataset(String datasourceName, DatasetInfo datasetInfo) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"createDataset"));
	}

	@Override
	public boolean deleteDataset(String datasourceName, String datasetName) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"deleteDataset"));
	}

	/**
	 * Both names must match, so a known table name under another datasource name gives false.
	 */
	@Override
	public boolean containsDataset(String datasourceName, String datasetName) {
		if (StringUtils.equals(this.dataSourceName, datasourceName) && datasets.containsKey(datasetName)) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public boolean renameDataset(String datasourceName, String oldName, String newName) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"renameDataset"));
	}

	@Override
	public boolean copyDataset(String srcDatasourceName, String srcDatasetName, String destDatasourceName,
			String destDatasetName) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"copyDataset"));
	}

	@Override
	public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"addFeatures"));
	}

	@Override
	public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"deleteFeatures"));
	}

	@Override
	public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"updateFeatures"));
	}

	@Override
	public boolean clearFeatures(String datasourceName, String datasetName) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"clearFeatures"));
	}

	/**
	 * 	返回GeoPackage文件中满足查询条件的要素
	 * 	@param datasourceName 数据源名称
	 * 	@param datasetName	数据集名称
	 * 	@param bounds	查询边界范围
	 * 	@param attributeFilter	属性过滤
	 * 	@param fields	返回字段名称
	 *  @return GeoPackage文件数据被查询要素列表
	 */
	public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String attributeFilter,
			String[] fields) {
		// Throws GeoPackageException before any query if the dataset is unknown.
		checkDatasetExists(datasourceName, datasetName);
		// The dataset's cached coordinate system goes to the helper together with the bounds. Only
		// the features list of the helper's result is returned.
		try {
			//根据条件查询要素
			return queryHelper.getFeatureByBounds(datasetName, bounds, datasets.get(datasetName).prjCoordSys, attributeFilter, fields, null).features;
		} catch (IOException | MismatchedDimensionException | FactoryException e) {
			throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_GETFEATURE_FAILED, e.getMessage()),e);
		}
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields) {
		// Unlike the bounds query, no coordinate system is passed here, only the ids and fields.
		checkDatasetExists(datasourceName, datasetName);
		try {
			//根据条件查询要素
			return queryHelper.getFeatureByIDs(datasetName, ids, fields, null).features;
		} catch (IOException | MismatchedDimensionException | FactoryException e) {
			throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_GETFEATURE_FAILED, e.getMessage()),e);
		}
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double bufferDistance,
			String attributeFilter, String[] fields) {
		// Selects by distance from the given geometry through the helper; the buffer distance and
		// the attribute filter are passed through unchanged.
		checkDatasetExists(datasourceName, datasetName);
		try {
			return queryHelper.getFeatureByDistance(datasetName, geometry, bufferDistance, attributeFilter, fields, null).features;
		} catch (IOException | MismatchedDimensionException | FactoryException e) {
			throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_GETFEATURE_FAILED, e.getMessage()),e);
		}
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry,
			SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields) {
		// The spatial query mode is passed unchanged to the helper, which does the matching.
		checkDatasetExists(datasourceName, datasetName);
		try {
			return queryHelper.getFeatureByGeometry(datasetName, geometry, spatialQueryMode, attributeFilter, fields, null).features;
		} catch (IOException | MismatchedDimensionException | FactoryException e) {
			throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_GETFEATURE_FAILED, e.getMessage()),e);
		}
	}

	@Override
	public List<Feature> getFeature(String datasourceName, QueryParameter queryParam) {
		// queryParam.name is taken as the dataset name, so a null queryParam fails with
		// NullPointerException here.
		checkDatasetExists(datasourceName, queryParam.name);
		try {
			// Uses the 1000-feature default cap.
			return queryHelper.getFeature(queryParam,DEFAULT_FEATURE_COUNT,null).features;
		} catch (IOException | MismatchedDimensionException | FactoryException e) {
			throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_GETFEATURE_FAILED, e.getMessage()),e);
		}
	}

	@Override
	public List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int expectCount) {
		checkDatasetExists(datasourceName, queryParam.name);
		try {
			// The caller's expectCount replaces the default cap.
			return queryHelper.getFeature(queryParam,expectCount,null).features;
		} catch (IOException | MismatchedDimensionException | FactoryException e) {
			throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_GETFEATURE_FAILED, e.getMessage()),e);
		}
	}

	/**
	 * Dispatches on both the type tag and the runtime class; a mismatched pair or an unknown type
	 * returns null rather than throwing. The ID branch goes through the six-argument overload,
	 * which ignores fromIndex and toIndex. The SQL branch uses maxFeatures as the expected count.
	 */
	@Override
	public GetFeatureResult getFeature(GetFeatureParameters parameters) {
		if (GetFeatureParameters.Type.ID.equals(parameters.type) && (Object) parameters instanceof GetFeatureParameters.IDParameters) {
            GetFeatureParameters.IDParameters p = (GetFeatureParameters.IDParameters) (Object) parameters;
            return new GetFeatureResult(getFeature(p.datasourceName, p.datasetName,
                    p.ids, p.fields, p.fromIndex, p.toIndex));
        } else if (GetFeatureParameters.Type.SQL.equals(parameters.type) && parameters instanceof GetFeatureParameters.SQLParameters) {
            GetFeatureParameters.SQLParameters p = (GetFeatureParameters.SQLParameters) parameters;
            return new GetFeatureResult(getFeature(p.datasourceName, p.queryParam, parameters.maxFeatures));
        } else if (GetFeatureParameters.Type.BOUNDS.equals(parameters.type) && parameters instanceof GetFeatureParameters.BoundsParameters) {
            GetFeatureParameters.BoundsParameters p = (GetFeatureParameters.BoundsParameters) parameters;
            return new GetFeatureResult(getFeature(p.datasourceName, p.datasetName,
                    p.bounds, p.attributeFilter, p.fields));
        } else if (GetFeatureParameters.Type.BUFFER.equals(parameters.type) && (Object) parameters instanceof GetFeatureParameters.BufferParameters) {
            GetFeatureParameters.BufferParameters p = (GetFeatureParameters.BufferParameters) (Object) parameters;
            return new GetFeatureResult(getFeature(p.datasourceName, p.datasetName,
                    p.geometry, p.bufferDistance, p.attributeFilter, p.fields));
        } else if (GetFeatureParameters.Type.SPATIAL.equals(parameters.type) && parameters instanceof GetFeatureParameters.SpatialParameters) {
            GetFeatureParameters.SpatialParameters p = (GetFeatureParameters.SpatialParameters) parameters;
            return new GetFeatureResult(getFeature(p.datasourceName, p.datasetName,
                    p.geometry, p.spatialQueryMode, p.attributeFilter, p.fields));
        }
        return null;
	}

	/**
	 * Always a one-element list; the element is null if the provider was never opened.
	 */
	@Override
	public List<DatasourceInfo> getDatasourceInfos() {
		//返回当前数据源信息
		List<DatasourceInfo> infos = new ArrayList<DatasourceInfo>();
		infos.add(datasourceInfo);
		return infos;
	}
	
	

	/**
	 * Returns null for any name but the current one, and the cached object itself otherwise.
	 */
	public DatasourceInfo getDatasourceInfo(String datasourceName) {
		if (!StringUtils.equals(datasourceName, this.dataSourceName)) {
			return null;
		}
		return this.datasourceInfo;
	}

	public void updateDatasourceInfo(String datasourceName, DatasourceInfo newDatasourceInfo) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"updateDatasourceInfo"));

	}

	/**
	 * A new list is built on each call, so callers may change the list without touching the cache,
	 * though its elements are the cached infos.
	 */
	@Override
	public List<DatasetInfo> getDatasetInfos(String datasourceName) {
		if (!StringUtils.equals(datasourceName, this.dataSourceName)) {
			return new ArrayList<DatasetInfo>();
		}
		return new ArrayList<DatasetInfo>(datasets.values());
	}

	/**
	 * Returns the cached info itself, so changes a caller makes to it are seen by later lookups.
	 */
	@Override
	public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
		if (!StringUtils.equals(datasourceName, this.dataSourceName) || !datasets.containsKey(datasetName)) {
			return null;
		}
		return datasets.get(datasetName);
	}

	@Override
	public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo newDatasetInfo) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"updateDatasetInfo"));

	}

	@Override
	public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) {
		// Unknown datasets fail with the dataset-not-exist message before the helper is asked for
		// fields.
		checkDatasetExists(datasourceName, datasetName);
		try {
			return queryHelper.getFieldInfos(datasetName);
		} catch (IOException e) {
			throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_GETFIELDINFO_FAILED, e.getMessage()),e);
		}
	}

	@Override
	public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> newFieldInfos) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"updateFieldInfos"));
	}

	@Override
	public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"statistic"));
	}

	@Override
	public double statistic(String datasourceName, String datasetName, String attributeName, StatisticMode statisticMode) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"statistic"));
	}
	
	 /**
	  * 	 获取数据集类型
	 * @param gType JTS获取到的GeoPackage中的几何对象类型
	 * @param tableName 表名，gType为GEOMETRY或GEOMETRYCOLLECTION时根据该表首个要素的几何对象判断类型
	 * @return 数据集类型
	 */
	private DatasetType toDatasetType(Geometries gType, String tableName) {
		if (gType.equals(Geometries.POLYGON) || gType.equals(Geometries.MULTIPOLYGON)) {
			return DatasetType.REGION;
		} else if (gType.equals(Geometries.LINESTRING) || gType.equals(Geometries.MULTILINESTRING)) {
			return DatasetType.LINE;
		} else if (gType.equals(Geometries.POINT) || gType.equals(Geometries.MULTIPOINT)) {
			return DatasetType.POINT;
		} else if (gType.equals(Geometries.GEOMETRY) || gType.equals(Geometries.GEOMETRYCOLLECTION)) {
			if (StringUtils.isBlank(tableName)) {
				return DatasetType.UNDEFINED;
			}
			try {
				//获取数据集中单个数据实例
				QueryParameter queryParameter = new QueryParameter(tableName, "1>0");
				List<?> features = queryHelper.getFeature(queryParameter,1,null).features;
				if (features == null || features.isEmpty()) {
					return DatasetType.UNDEFINED;
				}
				Feature feature = (Feature) features.get(0);
				Geometry geometry = feature.geometry;
				return toDatasetType(Geometries.get(GeoPackageGeometryConversion.getJtsGeometry(geometry)), "");
			} catch (IOException e) {
				return DatasetType.UNDEFINED;
			} catch (MismatchedDimensionException e) {
				return DatasetType.UNDEFINED;
			} catch (FactoryException e) {
				return DatasetType.UNDEFINED;
			}
		} else {
			return DatasetType.UNDEFINED;
		}
	}
	
	/**
	 * The message always names the dataset, even when it was the datasource name that did not
	 * match.
	 */
	private void checkDatasetExists(String datasourceName,String datasetName) {
		if (StringUtils.equals(this.dataSourceName, datasourceName) && this.datasets.containsKey(datasetName)) {
			return ;
		}else {
			throw new GeoPackageException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_DATASET_NOTEXIST,datasetName));
		}
	}

	@Override
	public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"getDomainInfo"));
	}

	@Override
	public EditResult deleteFeatures(String datasourceName, QueryParameter queryParam) {
		throw new UnsupportedOperationException(resourceManager.getMessage(GPKGResource.GEOPACKAGEDATAPROVIDER_NOTSUPPORTED,"deleteFeatures"));
	}

	/**
	 * Unlike getDatasetInfos, an unknown datasource gives null here, not an empty list.
	 */
	public List<String> getDatasetNames(String datasourceName) {
		if (!StringUtils.equals(datasourceName, this.dataSourceName)) {
			return null;
		}else {
			return new ArrayList<String>(datasets.keySet());
		}
	}

	/**
	 * fromIndex and toIndex are ignored, so every requested id that exists is returned.
	 */
	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields, int fromIndex, int toIndex) {
		return getFeature(datasourceName, datasetName, ids, fields);
	}

}
