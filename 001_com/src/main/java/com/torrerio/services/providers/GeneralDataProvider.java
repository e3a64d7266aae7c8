/*
 * Exposes read-only queries (features by id, bounding box, spatial relation or full query
 * parameter) and descriptive information about datasources, datasets and fields of one shared
 * workspace. setProviderContext must run first: it obtains the workspace from WorkspaceContainer,
 * resolves the output path and records the datasource aliases. Each public query then resolves a
 * per-datasource InnerGeneralDataProvider through getInnerProvider, which creates it on first use
 * and caches it in innerProviders. Public query calls are wrapped in a refreshLock arrive/finish
 * pair. The ReentrantLock guards only setup, disposal and contains(). dispose() unregisters this
 * provider from the container that setProviderContext registered it with.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.spatialanalyst.BufferAnalystGeometry;
import com.torrerio.analyst.spatialanalyst.BufferAnalystParameter;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;

/**
 * GeneralDataProvider，用于查询数据和获取一些基本信息。<br>
 * 通过{@link WorkspaceContainer}共享{@link Workspace}。
 */
 public class GeneralDataProvider implements Disposable, ProviderContextAware {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.CommonsComponentResource");
    private static LocLogger logger = LogUtil.getLocLogger(GeneralDataProvider.class, resourceManager);

    /**
     * Set only by setProviderContext from WorkspaceContainer.get; it stays null until then, and
     * getInnerProvider and initDatasources dereference it without a check.
     */
    private Workspace workspace = null;
    /**
     * Held by setProviderContext, dispose and contains only; the query methods rely on refreshLock
     * instead and never take this lock.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Datasource aliases this provider may serve; getInnerProvider rejects any name outside this
     * list unless the list is empty.
     */
    private List<String> datasourceNames = new ArrayList<String>();
    /**
     * Every public query calls requestArrive before its work and requestFinished in a finally
     * block, so the pair stays balanced even when the lookup or query throws.
     */
    private WorkspaceRefreshable.WorkspaceRefreshLock refreshLock = new WorkspaceRefreshable.WorkspaceRefreshLock();
    /**
     * Lazily filled cache of inner providers, one per datasource alias; it is replaced with an
     * empty list each time initDatasources runs.
     */
    private List<InnerGeneralDataProvider> innerProviders;

    /**
     * Holds the value Tool.getOutputPath resolves from the "outputPath" context property, or the
     * literal "output" when that property is null or empty.
     */
    private String outputPath = null;
    private String outputSite = null;
    
    public Workspace getWorkspace(){
	return this.workspace;
    }
    
    /**
     * Returns the resolved outputPath field, so it is only meaningful after setProviderContext has
     * run.
     */
    public String getOutputFolder(){
	return this.outputPath;
    }
    public String getOutputSite(){
	return this.outputSite;
    }

    /**
     * Removes this provider's registration for the workspace from WorkspaceContainer, the
     * counterpart of the WorkspaceContainer.get call in setProviderContext.
     */
    @Override public void dispose() {
	try {
	    lock.lock();
	    WorkspaceContainer.remove(workspace, this);
	} finally {
	    lock.unlock();
	}
    }

    /**
     * 判断数据源下是否有指定名称的数据集
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @return 是否有指定的数据集
     */
    public boolean contains(String datasourceName, String datasetName) {
	try {
	    lock.lock();
	    // Returns false rather than throwing when the context has not been set or the datasource
	    // alias is unknown.
	    if (workspace == null) {
		return false;
	    }
	    Datasource datasource = workspace.getDatasources().get(datasourceName);
	    if (datasource == null) {
		return false;
	    }
	    return datasource.getDatasets().contains(datasetName);
	} finally {
	    lock.unlock();
	}
    }

    /**
     * Order matters here: the workspace must be obtained before initDatasources, which reads its
     * datasources. If the context has no WorkspaceConnectionInfo and no workspace was set earlier,
     * InvalidWorkspaceException is thrown and the output settings are left untouched.
     */
    @Override public void setProviderContext(ProviderContext context) {
	lock.lock();
	try {
	    WorkspaceConnectionInfo connectionInfo = context.getConfig(WorkspaceConnectionInfo.class);
	    if (connectionInfo != null) {
		// Passing this registers the provider as a user of the shared workspace; dispose later
		// calls WorkspaceContainer.remove with the same pair.
		workspace = WorkspaceContainer.get(connectionInfo, this);
	    }
	    if (workspace == null) {
		throw new InvalidWorkspaceException(resourceManager.getMessage("Workspace.null"));
	    }
	    
	    // outputSite is stored exactly as given, while outputPath is normalised or defaulted
	    // below.
	    outputPath = context.getProperty("outputPath");
	    outputSite = context.getProperty("outputSite");
	    if(outputPath != null && !outputPath.isEmpty()){
		outputPath = Tool.getOutputPath(outputPath);
	    }else{
		outputPath = "output";
	    }
	    
	    // Runs inside the lock so that the innerProviders reset and the name list fill cannot
	    // interleave with dispose or contains.
	    initDatasources();
	} finally {
	    lock.unlock();
	}
    }
    
    /**
     *根据featureID数组，返回要素信息。
     *@param datasourceName 数据源名称
     *@param datasetName 数据集名称
     * @param ids 要素 id 数组
     * @param fields 指定返回的字段信息
     * @return 要素集合
     */
    public List<Feature> getFeature(String datasourceName,String datasetName,int[] ids,String[] fields){
	refreshLock.requestArrive();
	try {
	    // getInnerProvider throws IllegalArgumentException for an unknown or disallowed datasource
	    // before any dataset lookup happens.
	    return getInnerProvider(datasourceName).getFeaturesByIds(datasetName, ids, fields);
	} finally {
	    refreshLock.requestFinished();
	}
    }
    
    /**
     * 根据空间查询模式和空间几何对象，返回要素信息。
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     *@param geometry 几何对象
     *@param mode 空间查询模式
     *@param attributeFilter 属性过滤条件
     *@param fields 指定返回的字段信息
     *@return 要素集合
     */
    public List<Feature> getFeature(String datasourceName,String datasetName,Geometry geometry,SpatialQueryMode mode,String attributeFilter,String[] fields){
	refreshLock.requestArrive();
	try {
	    return getInnerProvider(datasourceName).getFeaturesBySpatialQuery(datasetName, geometry, mode, attributeFilter, fields);
	} finally {
	    refreshLock.requestFinished();
	}
    }
    /**
     * 根据查询参数，返回要素信息。
     * @param datasourceName 数据源名称
     * @param queryParam 查询参数
     * @param maxFeatures 最大返回记录数
     * @return 要素集合
     */
    public List<Feature> getFeature(String datasourceName,QueryParameter queryParam,int maxFeatures){
	refreshLock.requestArrive();
	try {
	    return getInnerProvider(datasourceName).getFeatures(queryParam, maxFeatures);
	} finally {
	    refreshLock.requestFinished();
	}
    }
    /**
     * 根据矩形范围，返回要素信息。
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     *@param bbox 矩形范围
     *@param attributeFilter 属性过滤条件
     *@param fields 指定返回的字段信息
     *@return 要素集合
     */
    public List<Feature> getFeature(String datasourceName,String datasetName,Rectangle2D bbox,String attributeFilter,String[] fields){
        refreshLock.requestArrive();
        try {
            return getInnerProvider(datasourceName).getFeaturesByBounds(datasetName, bbox, attributeFilter, fields);
        } finally {
            refreshLock.requestFinished();
        }
    }
    /**
     * 获取所有数据源的信息。
     *@return 数据源集合
     */
    public List<DatasourceInfo> getDatasourceInfos(){
	refreshLock.requestArrive();
	try {
	    List<DatasourceInfo> infos = new ArrayList<DatasourceInfo>();
	    if (datasourceNames != null) {
		for (String datasourceName : datasourceNames) {
		    // Each alias gets its provider created on demand, so the first call builds an inner
		    // provider for every listed datasource.
		    infos.add(getInnerProvider(datasourceName).getDatasourceInfo());
		}
	    }	  
	    return infos;
	} finally {
	    refreshLock.requestFinished();
	}
    }
    
    /**
     * 获取指定数据源的所有数据集信息。
     * @param datasourceName
     * @return 数据集信息集合
     */
    public List<DatasetInfo> getDatasetInfos(String datasourceName){
	refreshLock.requestArrive();
	try {
	    // Only vector, GRID and IMAGE datasets are included; see isSupportedDataset.
	    return getInnerProvider(datasourceName).getDatasetInfos2();
	} finally {
	    refreshLock.requestFinished();
	}
    }
    
    /**
     * 获取指定数据集的信息。
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @return 指定数据集的信息
     */
    public DatasetInfo getDatasetInfo(String datasourceName,String datasetName){
	refreshLock.requestArrive();
	try {
	    // Returns null when the dataset is absent, rather than throwing.
	    return getInnerProvider(datasourceName).getDatasetInfo2(datasetName);
	} finally {
	    refreshLock.requestFinished();
	}
    }
    /**
     * 获取指定数据集的字段信息。
     * @param datasourceName
     * @param datasetName
     * @return 字段信息
     */
    public List<FieldInfo> getFieldInfos(String datasourceName,String datasetName){
	refreshLock.requestArrive();
	try {
	    return getInnerProvider(datasourceName).getFieldInfos2(datasetName);
	} finally {
	    refreshLock.requestFinished();
	}
    }
    
    /**
     * 返回指定 name 的数据集。
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @return 指定名称的数据集，不存在时为 null
     */
    public Dataset getDataset(String datasourceName,String datasetName){
	refreshLock.requestArrive();
	try {
	    // Returns null for a missing dataset, and unlike the feature queries it does not open the
	    // dataset.
	    return getInnerProvider(datasourceName).getDataset2(datasetName);
	} finally {
	    refreshLock.requestFinished();
	}
    }

    /**
     * Serves all queries for a single datasource. It holds per-datasource caches for field lists
     * and datasource info that are never invalidated during its lifetime.
     */
    private static class InnerGeneralDataProvider implements  Disposable {
	private Datasource datasource;
	/**
	 * Caps the number of features returned by id, bounds and spatial queries; queryByParameter
	 * uses the caller's maxFeatures instead.
	 */
	private int featureLimit = 2000;
	/**
	 * Keyed by dataset name; the cached list object itself is returned to callers, so later
	 * changes to the dataset's fields are not reflected.
	 */
	private Map<String, List<FieldInfo>> fieldInfoCache = new HashMap<String, List<FieldInfo>>();
	/**
	 * Built once on the first getDatasourceInfo call; getInnerProvider reads its name to match
	 * providers by alias.
	 */
	private DatasourceInfo datasourceInfo;

	@Override public void dispose() {
	    // Nothing needs to be disposed
	}

	/**
	 * Fails fast on a null datasource so that every later method can dereference it without a
	 * check.
	 */
	public InnerGeneralDataProvider(Datasource datasource) {
	    if (datasource == null) {
		throw new IllegalArgumentException(resourceManager.getMessage("Construct.workspaceOrDataSource.null"));
	    }
	    this.datasource = datasource;
	}

	/**
	 * Each feature query follows the same sequence: resolve and type-check the dataset, open it if
	 * needed, then run the query.
	 */
	private List<Feature> getFeaturesByIds(String datasetName, int[] ids, String[] fields) {
	    DatasetVector datasetVector = getVectorDataset(datasetName);
	    if (!datasetVector.isOpen()) {
		datasetVector.open();
	    }
	    return queryByIds(datasetVector, ids, fields);
	}

	private List<Feature> getFeaturesByBounds(String datasetName, Rectangle2D bounds, String attributeFilter, String[] fields) {
	    DatasetVector datasetVector = getVectorDataset(datasetName);
	    if (!datasetVector.isOpen()) {
		datasetVector.open();
	    }
	    return queryBounds(datasetVector, bounds, attributeFilter, fields);
	}

	private List<Feature> getFeaturesBySpatialQuery(String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields) {

	    // 如果查询模式为包含或相离, 且属性过滤中有基于距离筛选的条件, 空间查询就查询geometry的buffer
	    if ((SpatialQueryMode.CONTAIN.equals(spatialQueryMode) || SpatialQueryMode.DISJOINT.equals(spatialQueryMode)) && attributeFilter != null && attributeFilter.contains("Distance")) {
		// When the mode is CONTAIN or DISJOINT and the filter mentions "Distance", the Distance
		// term is removed from the filter and used as the buffer width around the geometry.
		// Example: "(Distance = 100) and SmID > 5" splits into "(Distance = 100) " and " SmID >
		// 5", which gives a distance of 100.0 and the new filter "SmID > 5".
		String[] filters = null;
		double distance = 0;
		StringBuilder newFilterString = new StringBuilder();

		// The contains check matches "and" anywhere, but the split only cuts on the whole word, so
		// a filter such as "Standard > 1" stays a single term.
		if (attributeFilter.contains("and")) {
		    filters = attributeFilter.split("\\band\\b");
		} else {
		    filters = new String[] { attributeFilter };
		}

		// 创建缓冲区，用来筛选数据。
		BufferAnalystParameter bufferAnalystParameter = new BufferAnalystParameter();
		for (int i = 0; i < filters.length; i++) {
		    // Parentheses are stripped from every term, so the rebuilt filter joins the remaining
		    // terms with " and " without any grouping.
		    filters[i] = filters[i].replaceAll("\\(", "").replaceAll("\\)", "").trim();
		    if (filters[i].contains("Distance")) {
			filters[i] = filters[i].replaceAll("\\s", "");
			// The value after the first "=" becomes the distance; if no term contains "Distance"
			// after splitting, the distance stays 0.
			distance = Double.valueOf(filters[i].split("=")[1]);
		    } else {
			if (newFilterString.length() > 0) {
			    newFilterString.append(" and ");
			}
			newFilterString.append(filters[i]);
		    }
		}
		// 设置缓冲区两边距离相等
		bufferAnalystParameter.setLeftDistance(distance);
		// Equal left and right distances make the buffer symmetric around the geometry.
		bufferAnalystParameter.setRightDistance(distance);

		// The geometry is converted to the data layer type for buffering and back again, so
		// querySpatial receives the buffered shape in place of the original.
		geometry = CommontypesConversion.getGeometry(BufferAnalystGeometry.createBuffer(CommontypesConversion.getUGOGeometry(geometry), bufferAnalystParameter));
		// An empty string results when Distance was the only term; it is still passed on as a
		// non-null filter.
		attributeFilter = newFilterString.toString();
	    }
	    DatasetVector datasetVector = getVectorDataset(datasetName);
	    if (!datasetVector.isOpen()) {
		datasetVector.open();
	    }

	    // 3D datasets are rejected after any buffering has been done, so the buffer is computed
	    // even when the query then fails.
	    if (datasetVector.getType().equals(DatasetType.POINT3D) || datasetVector.getType().equals(DatasetType.LINE3D) || datasetVector.getType().equals(DatasetType.REGION3D)) {
		throw new NotSupportedException(resourceManager.getMessage("GetFeature.dataset3D.unsupported.spatialquery", datasetName));
	    }
	    return querySpatial(datasetVector, geometry, spatialQueryMode, attributeFilter, fields);
	}

	/**
	 * The dataset is chosen by queryParam.name, not by a separate dataset argument.
	 */
	private List<Feature> getFeatures(QueryParameter queryParam, int maxFeatures) {
	    DatasetVector datasetVector = getVectorDataset(queryParam.name);
	    if (!datasetVector.isOpen()) {
		datasetVector.open();
	    }
	    return queryByParameter(datasetVector, queryParam, maxFeatures);
	}

	/**
	 * Throws IllegalArgumentException for a missing dataset and NotSupportedException for a
	 * non-vector one, so callers can always cast and query the result.
	 */
	private DatasetVector getVectorDataset(String datasetName) {
	    if (!datasource.getDatasets().contains(datasetName)) {
		throw new IllegalArgumentException(resourceManager.getMessage("GetFeature.datasetName.notexist", datasetName));
	    }
	    Dataset dataset = datasource.getDatasets().get(datasetName);
	    if (!isVectorDataset(dataset)) {
		throw new NotSupportedException(resourceManager.getMessage("GetFeature.dataset.notvector", datasetName));
	    }
	    return (DatasetVector) dataset;
	}

	private boolean isVectorDataset(Dataset dataset) {
	    return dataset instanceof DatasetVector;
	}

	/**
	 * Note that a null attributeFilter leaves the query parameter's filter unset.
	 */
	private List<Feature> querySpatial(DatasetVector datasetVector, Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fieldNames) {
	    Recordset recordset = null;
	    if (datasetVector == null || geometry == null || spatialQueryMode == null) {
		throw new IllegalArgumentException(resourceManager.getMessage("GetFeatureByspatialQuery.input.null"));
	    }
	    com.torrerio.data.QueryParameter queryParameter = new com.torrerio.data.QueryParameter();
	    queryParameter.setCursorType(CursorType.STATIC);
	    queryParameter.setSpatialQueryObject(CommontypesConversion.getUGOGeometry(geometry));
	    queryParameter.setHasGeometry(true);
	    // Maps the service enum onto the data layer enum by constant name, so both enums must
	    // share constant names.
	    queryParameter.setSpatialQueryMode((com.torrerio.data.SpatialQueryMode) com.torrerio.data.SpatialQueryMode.parse(com.torrerio.data.SpatialQueryMode.class, spatialQueryMode.name()));
	    if (attributeFilter != null) {
		queryParameter.setAttributeFilter(attributeFilter);
	    }
	    if (fieldNames != null) {
		for (int i = 0; i < fieldNames.length; i++) {
		    // Each requested field name is rewritten in the caller's array, dropping any dataset
		    // prefix such as "Roads." in "Roads.NAME".
		    fieldNames[i] = stripDatasetPrefix(fieldNames[i]);
		}
		QueryHelper.setReturnFieldNames(null, fieldNames, datasetVector, queryParameter);
	    }
	    recordset = datasetVector.query(queryParameter);
	    // Uses the same 0 and -1 arguments as queryBounds and queryByIds, with featureLimit as the
	    // cap.
	    List<Feature> features = QueryHelper.getFeatures(recordset, 0, -1, fieldNames, true, true, featureLimit);
	    queryParameter.dispose();
	    return features;
	}

	/**
	 * The bounds are checked for null and then for validity before any region is built.
	 */
	private List<Feature> queryBounds(DatasetVector datasetVector, Rectangle2D bounds, String attributeFilter, String[] fieldNames) {
	    Recordset recordset = null;
	    if (bounds == null) {
		throw new IllegalArgumentException(resourceManager.getMessage("GetFeatureByBounds.Bounds.null"));
	    }
	    if (!bounds.isValid()) {
		throw new IllegalArgumentException(resourceManager.getMessage("GetFeatureByBounds.Bounds.invalid"));
	    }

	    // Builds a closed ring from the rectangle by repeating the first corner. For left 0,
	    // bottom 0, right 10 and top 5 the points are (0,0), (10,0), (10,5), (0,5), (0,0). The
	    // region's bounds then drive a rectangle query.
	    GeoRegion geoRegion = new GeoRegion();
	    Point2Ds point2Ds = new Point2Ds();
	    point2Ds.add(new Point2D(bounds.getLeft(), bounds.getBottom()));
	    point2Ds.add(new Point2D(bounds.getRight(), bounds.getBottom()));
	    point2Ds.add(new Point2D(bounds.getRight(), bounds.getTop()));
	    point2Ds.add(new Point2D(bounds.getLeft(), bounds.getTop()));
	    point2Ds.add(new Point2D(bounds.getLeft(), bounds.getBottom()));
	    geoRegion.addPart(point2Ds);
	    com.torrerio.data.Rectangle2D queryBounds = geoRegion.getBounds();
	    if (attributeFilter == null) {
		recordset = datasetVector.query(queryBounds, CursorType.STATIC);
	    } else {
		recordset = datasetVector.query(queryBounds, attributeFilter, CursorType.STATIC);
	    }
	    // fieldNames here are passed unchanged, with no prefix stripping, unlike querySpatial.
	    return QueryHelper.getFeatures(recordset, 0, -1, fieldNames, true, true, featureLimit);
	}

	/**
	 * Only applies when there are no join items. In that case queryParam.fields is rewritten in
	 * place, dropping the text up to the first dot, so "Countries.NAME" becomes "NAME". Joined
	 * queries keep their qualified names.
	 */
	private void resolveFieldNames(QueryParameter queryParam) {
	    if (queryParam.joinItems == null || queryParam.joinItems.length == 0) {
		String[] fieldNames = queryParam.fields;
		if (fieldNames == null || fieldNames.length == 0) {
		    return;
		}
		for (int i = 0; i < fieldNames.length; i++) {
		    if (fieldNames[i] != null && !fieldNames[i].equals("") && fieldNames[i].contains(".")) {
			int index = fieldNames[i].indexOf('.');
			fieldNames[i] = fieldNames[i].substring(index + 1);
		    }
		}
	    }
	}

	private List<Feature> queryByParameter(DatasetVector datasetVector, QueryParameter queryParam, int maxFeatures) {
	    checkNotNull(queryParam, "queryParam");
	    // The query parameter is built and its return fields are set from the still-qualified
	    // field names.
	    com.torrerio.data.QueryParameter qp = QueryHelper.getQueryParameter(queryParam, datasetVector);
	    QueryHelper.setReturnFieldNames(queryParam.joinItems, queryParam.fields, datasetVector, qp);
	    Recordset recordset = datasetVector.query(qp);
	    qp.dispose();
	    // Prefixes are stripped only after the query has run, so the query itself used the
	    // qualified names while feature extraction uses the bare ones.
	    resolveFieldNames(queryParam);
	    // Unlike the other queries, this passes the recordset's record count and the caller's
	    // maxFeatures instead of -1 and featureLimit.
	    return QueryHelper.getFeatures(recordset, 0, recordset.getRecordCount(), queryParam.fields, true, true, maxFeatures);
	}

	/**
	 * For a name without a dot, indexOf returns -1 and substring(0) returns the whole name, so
	 * "NAME" stays "NAME". Only the first dot counts: "a.b.c" becomes "b.c".
	 */
	private String stripDatasetPrefix(String field) {
	    if (field == null) {
		return null;
	    }
	    int index = field.indexOf('.');
	    return field.substring(index + 1);
	}

	/**
	 * Both arguments are checked before the query, so a null ids array fails with the localized
	 * "Parameter.input.null" message instead of inside the query call.
	 */
	private List<Feature> queryByIds(DatasetVector datasetVector, int[] ids, String[] fieldNames) {
	    checkNotNull(datasetVector, "datasetVector");
	    checkNotNull(ids, "ids");
	    Recordset rs = datasetVector.query(ids, CursorType.STATIC);
	    return QueryHelper.getFeatures(rs, 0, -1, fieldNames, true, true, featureLimit);
	}

	/**
	 * The parameter name is inserted into the localized message so callers can tell which argument
	 * was missing.
	 */
	private void checkNotNull(Object obj, String paramName) {
	    if (obj == null) {
		throw new IllegalArgumentException(resourceManager.getMessage("Parameter.input.null", paramName));
	    }
	}


	private DatasourceInfo getDatasourceInfo() {
	    if (datasourceInfo == null) {
		datasourceInfo = buildDatasourceInfo(datasource);
	    }
	    // Each call returns a new DatasourceInfo constructed from the cached one, so callers never
	    // receive the cached instance itself.
	    return new DatasourceInfo(datasourceInfo);
	}

	/**
	 * The alias, not the datasource's internal name, becomes info.name, which getInnerProvider
	 * compares against the requested datasource name.
	 */
	private DatasourceInfo buildDatasourceInfo(Datasource datasource) {
	    DatasourceInfo datasourceInfo = new DatasourceInfo();
	    datasourceInfo.name = datasource.getAlias();
	    datasourceInfo.description = datasource.getDescription();
	    try {
		// A null engine type throws inside the try, so the catch below turns it into a null
		// engineType rather than a failure. An engine name missing from EngineType leaves
		// engineType unassigned.
		if (null == datasource.getEngineType()) {
		    throw new IllegalStateException(resourceManager.getMessage("GetDataSourceInfo.enginetype.null", datasourceInfo.name));
		}
		else if (Arrays.asList(com.torrerio.data.Enum.getNames(EngineType.class)).contains(datasource.getEngineType().name())) {
		    datasourceInfo.engineType = com.torrerio.services.components.commontypes.EngineType.valueOf(com.torrerio.services.components.commontypes.EngineType.class, datasource.getEngineType().name());
		}
	    } catch (RuntimeException e) {
		// Any RuntimeException, including one from the enum conversion, is absorbed here so the
		// rest of the info is still built.
		datasourceInfo.engineType = null;
	    }
	    datasourceInfo.prjCoordSys = CommontypesConversion.getPrjCoordSys(datasource.getPrjCoordSys());
	    // Missing coordinate or distance units are logged at info level and left unset rather than
	    // treated as errors.
	    if (null != datasource.getCoordUnit()) {
		datasourceInfo.coordUnit = Unit.valueOf(Unit.class, datasource.getCoordUnit().name());
	    } else {
		logger.info(resourceManager.getMessage("GetDataSourceInfo.GetCoordunit.null", datasourceInfo.name));
	    }
	    if (null != datasource.getDistanceUnit()) {
		datasourceInfo.distanceUnit = Unit.valueOf(Unit.class, datasource.getDistanceUnit().name());
	    } else {
		logger.info(resourceManager.getMessage("GetDataSourceInfo.GetDistanceUnit.null", datasourceInfo.name));
	    }
	    return datasourceInfo;
	}

	/**
	 * Vector datasets of any type count as supported, plus the raster types GRID and IMAGE; every
	 * other type is skipped in listings.
	 */
	private boolean isSupportedDataset(Dataset dt) {
	    boolean supported = false;
	    DatasetType type = dt.getType();
	    if (isVectorDataset(dt) || DatasetType.GRID.equals(type) || DatasetType.IMAGE.equals(type)) {
		supported = true;
	    }
	    return supported;
	}

	/**
	 * Iterates by index over the datasets, then looks each one up again by name through
	 * getDatasetInfo2, which also opens it.
	 */
	private List<DatasetInfo> getDatasetInfos2() {
	    List<DatasetInfo> datasetTypes = new ArrayList<DatasetInfo>();
	    Datasets datasets = datasource.getDatasets();
	    int loop = datasets.getCount();
	    for (int i = 0; i < loop; i++) {
		if (isSupportedDataset(datasets.get(i))) {
		    datasetTypes.add(getDatasetInfo2(datasets.get(i).getName()));
		}
	    }
	    return datasetTypes;
	}

	private Dataset getDataset2(String datasetName) {
	    if (!datasource.getDatasets().contains(datasetName)) {
		return null;
	    }
	    return datasource.getDatasets().get(datasetName);
	}

	/**
	 * Opens the dataset if it is closed before describing it, so the returned info comes from an
	 * open dataset.
	 */
	private DatasetInfo getDatasetInfo2(String datasetName) {
	    if (!datasource.getDatasets().contains(datasetName)) {
		return null;
	    }
	    Dataset dataset = datasource.getDatasets().get(datasetName);
	    if (!dataset.isOpen()) {
		dataset.open();
	    }
	    return QueryHelper.getDatasetInfo(dataset);
	}

	/**
	 * A cache hit skips the vector check and the open step entirely.
	 */
	private List<FieldInfo> getFieldInfos2(String datasetName) {
	    List<FieldInfo> fieldInfos2 = fieldInfoCache.get(datasetName);
	    if (fieldInfos2 != null) {
		return fieldInfos2;
	    }
	    Dataset dataset = datasource.getDatasets().get(datasetName);
	    // Non-vector datasets, such as grids, raise NotSupportedException because only vector
	    // datasets have field definitions here.
	    if (!isVectorDataset(dataset)) {
		throw new NotSupportedException(resourceManager.getMessage("GetFiledInfos.notVector"));
	    }
	    DatasetVector vector = (DatasetVector) dataset;
	    if (!vector.isOpen()) {
		vector.open();
	    }
	    List<FieldInfo> fieldInfos = new ArrayList<FieldInfo>();
	    FieldInfos ugoFieldInfos = vector.getFieldInfos();
	    int loop = ugoFieldInfos.getCount();
	    for (int i = 0; i < loop; i++) {
		FieldInfo fieldInfo = CommontypesConversion.fromUGOFieldInfo(ugoFieldInfos.get(i));
		fieldInfos.add(fieldInfo);
	    }
	    // Only a successful conversion is cached; if the type check throws, nothing is stored.
	    fieldInfoCache.put(datasetName, fieldInfos);
	    return fieldInfos;
	}
    }

    /**
     * The name list is filled only when it is empty, so a later setProviderContext call keeps the
     * first set of aliases. innerProviders, however, is reset on every call.
     */
    private void initDatasources() {
        innerProviders = new ArrayList<InnerGeneralDataProvider>();
        Datasources datasources = workspace.getDatasources();
        // Aliases are recorded in workspace order, which is the order getDatasourceInfos returns
        // its results in.
        if (datasourceNames.size() == 0) {
            int count = datasources.getCount();
            for (int i=0 ; i< count ; i++) {
        	datasourceNames.add(datasources.get(i).getAlias());
            }
        }
    }

    /**
     * Looks up the cached provider by alias first. If none exists and the name is allowed, it
     * creates one from the workspace and caches it. Otherwise it throws IllegalArgumentException.
     */
    private InnerGeneralDataProvider getInnerProvider(String datasourceName) {
        // Each comparison calls getDatasourceInfo, which builds and caches that provider's info on
        // first access.
        for (int i = 0; i < innerProviders.size(); i++) {
            if (innerProviders.get(i).getDatasourceInfo().name.equals(datasourceName)) {
        	return innerProviders.get(i);
            }
        }

        InnerGeneralDataProvider innerProvider = null;

        // An empty name list allows any datasource present in the workspace.
        if (datasourceNames.contains(datasourceName) || datasourceNames.size() == 0) {
            Datasources datasources = workspace.getDatasources();
            if (!datasources.contains(datasourceName)) {
        	throw new IllegalArgumentException(resourceManager.getMessage("GetInnerProvider.dataSource.notexist", datasourceName));
            }
            innerProvider = new InnerGeneralDataProvider(datasources.get(datasourceName));
            innerProviders.add(innerProvider);
        }
        // 如果innerProvider为null则表示当前的数据源不在数据源列表中，抛出异常
        if (innerProvider == null) {
            // Reached only when the name is not in a non-empty datasourceNames list.
            throw new IllegalArgumentException(resourceManager.getMessage("GetInnerProvider.dataSource.notexist", datasourceName));
        }
        return innerProvider;
    }

}
