/*
 * Serves named maps from one workspace by sending each request to a per-map inner provider taken
 * from a provider container. Setup runs through applySetting, called from the setting constructor
 * or from setProviderContext. applySetting opens or builds the workspace, creates the map pool,
 * the provider container, the tile cache helper and a thread pool for vector tiles, then sizes the
 * map pool. Every map request is bracketed by refreshLock.requestArrive and requestFinished. This
 * lets a refresh, run as pauseForRefreshWorkspace, then refreshWorkspace, then
 * refreshWorkspaceFinished, hold requests back while applySetting rebuilds the shared state.
 * dispose releases the pool, cache, container, workspace and threads once.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.torrerio.data.Dataset;
import com.torrerio.data.Environment;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.TileOutputType;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.ChartMapProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.DynamicProjectionable;
import com.torrerio.services.components.spi.ExportingInterface;
import com.torrerio.services.components.spi.MVTSupportedProvider;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.MergeQueryResultByDatasetInfoSupported;
import com.torrerio.services.components.spi.ProjectionExtent;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SDFFontsSupportedProvider;
import com.torrerio.services.components.spi.SpritesSupportedProvider;
import com.torrerio.services.event.CacheClearedListener;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.providers.util.AbstractUGCMVTLayerQuery;
import com.torrerio.services.providers.util.ChartUtil;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.providers.util.DefaultMVTGenerator;
import com.torrerio.services.providers.util.DefaultPrjCoordSysGetter;
import com.torrerio.services.providers.util.MVTQueryParameterAlterForMapProvider;
import com.torrerio.services.providers.util.MapBoxStyleFontConverter;
import com.torrerio.services.providers.util.QueryExpectCountGetter;
import com.torrerio.services.providers.util.SDFFontGenerater;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.InvokeStatisticsUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Implements the map, vector tile, chart, font, sprite, projection and refresh contracts through
 * one object, so the same lock and container serve all of them.
 */
@ExportingInterface(MapProvider.class)
public class UGCMapProvider implements ChartMapProvider, Disposable,DynamicProjectionable,MVTSupportedProvider,
		MapProvider, MergeQueryResultByDatasetInfoSupported,ProjectionExtent ,ProviderContextAware,SDFFontsSupportedProvider,SpritesSupportedProvider,WorkspaceRefreshable{
	/**
	 * Message bundle for exception texts and log messages; the static logger factory below is
	 * built from it.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCMapProviderResource");
	/** 工作空间路径 */
	private String workspacePath = null;
	/** 是否支持多线程 */
	private boolean multiThread = false;
	/** 对象池大小 */
	private int poolSize = 0;
	/** 地图显示对象池 */
	private MapPool mapPool = null;
	/** 缓存辅助对象 */
	private MapCacheV5Helper mapCacheHelper = null;

	/**
	 * Copy of the setting in force; refreshWorkspace passes it back to applySetting to rebuild,
	 * and updateMap reads its mapEditable flag.
	 */
	private UGCMapProviderSetting providerSetting;

	/**
	 * Counts requests in flight so a workspace refresh can block new ones and wait for running
	 * ones.
	 */
	private WorkspaceRefreshLock refreshLock=new WorkspaceRefreshLock();

	/**
	 * Wrapper over the opened workspace; applySetting sets it either from datasource infos or from
	 * a parsed workspace path, and dispose releases it.
	 */
	private IWorkspace workspace;

	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
	static LocLogger logger = loggerFactory.getLocLogger(UGCMapProvider.class);

	/**
	 * Parameter names passed to checkParameterNull, so the exception message names the argument
	 * that was null.
	 */
	private static final String mapNameKey = "mapName";
	private static final String mapParameterKey = "mapParameter";
	private static final String mapParameterNameKey = mapParameterKey + ".name";
	/**
	 * Delegate that clearCache notifies after a map's cached tiles in a view bounds have been
	 * cleared.
	 */
	private CacheClearedListener cacheClearedListener=EventUtils.getDelegate(CacheClearedListener.class);

	/**
	 * Copied into every inner provider when the container's factory creates it; set in
	 * setProviderContext from a context property or from a StaticModeSetting.
	 */
	private boolean staticMode;
	/**
	 * Volatile so request threads see the container replaced by initProviderContainer during a
	 * refresh.
	 */
	private volatile InnerProviderContainer providerContainer;

	/**
	 * Makes dispose run its release steps only once, whether called directly or from finalize.
	 */
	private volatile boolean disposed = false;

	/**
	 * Thread pool shared by local vector tile generation; applySetting replaces it on each call
	 * and shuts down the old one.
	 */
	private ExecutorService executorService;

	static {
		// Runs once when the class loads, before any instance is built or any map opened.
		Environment.setMapInflated(true);
	}

	/**
	 * Leaves all state unset; setProviderContext must be called before any request, since the
	 * container and workspace are only created in applySetting.
	 */
	public UGCMapProvider() {
	}

	/**
	 * Both the setting and its workspace path must be non-null. An empty path is still accepted
	 * and makes applySetting build the workspace from datasource infos. The copy is stored first,
	 * so the provider factory can read providerSetting while applySetting runs.
	 */
	public UGCMapProvider(UGCMapProviderSetting setting) {
		checkParameterNull(setting, "providerSetting");
		checkParameterNull(setting.getWorkspacePath(), "providerSetting.workspacePath");
		this.providerSetting = new UGCMapProviderSetting(setting);
		applySetting(setting);
	}

	/**
	 * Disposes the previous container before replacing it, so a refresh does not keep the old
	 * inner providers open.
	 */
	private void initProviderContainer(final Workspace ugoWorkspace,
			UGCMapProviderSetting setting) {
		InnerProviderContainer oldContainer = providerContainer;
		if (oldContainer != null) {
			oldContainer.dispose();
		}
		// The anonymous factory reads the fields providerSetting, mapPool, mapCacheHelper and
		// staticMode when createProvider runs, not when the container is built. Providers created
		// later therefore see the values current at that time. mapPool must already be assigned
		// before this call, as applySetting does.
		providerContainer = new AsyncValidateMapBoundsContainer(
				this,  setting.getMapNames(),ugoWorkspace, new InnerMapProviderFactory() {
			@Override
			 InnerUGCMapProvider createProvider(String name) {
				InnerUGCMapProvider dp = new InnerUGCMapProvider(
						ugoWorkspace, name, providerSetting, mapPool,
						mapCacheHelper);
				dp.setStaticMode(staticMode);
				return dp;
			}
		}
		);

	}

	/**
	 * 查询地图中 几何对象距已有几何对象最短距离的几何对象
	 * 
	 * @param mapName 地图名
	 * @param queryGeometry 用于查询的几何对象
	 * @param tolerance 查找最邻近对象的上限阈值距离
	 * @param queryParameterSet 查询参数集合
	 * @return 表示查询结果的数据集
	 */
	@Override
	public QueryResult findNearest(String mapName, Geometry queryGeometry, double tolerance,
			QueryParameterSet queryParameterSet) {
		// Registered before the null check so the finally block always balances the count, even
		// when checkParameterNull throws.
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapName, mapNameKey);
			return getProvider(mapName).findNearest(queryGeometry, tolerance, queryParameterSet);
		}finally{
			refreshLock.requestFinished();
		}
	}

	/**
	 * 获取默认地图参数对象
	 * 
	 * @param mapName 地图名
	 * @return 地图参数对象
	 */
	@Override
	public MapParameter getDefaultMapParameter(String mapName) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapName, mapNameKey);
			InnerUGCMapProvider provider = getProvider(mapName);
			// Unlike the other getters this one tolerates a null provider, which getProvider
			// returns when the map fails to open. A license failure is logged and turned into a
			// null result instead of an exception.
			return provider == null ? null : provider.getDefaultMapParameter();
		} catch (InvalidLicenseException e) {
			logger.warn(e.getMessage());
		} finally {
			refreshLock.requestFinished();
		}
		return null;
	}

	/**
	 * 获取地图图片
	 * 
	 * @param mapParam 地图参数对象
	 * @param imageOutputOption 图片输出选项
	 * @return 表示生成的图片的图片流
	 */
	@Override
	public MapImage getMapImage(final MapParameter mapParam, final ImageOutputOption imageOutputOption) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapParam, mapParameterKey);
			checkParameterNull(mapParam.name, mapParameterNameKey);
			return getProvider(mapParam.name).getMapImage(mapParam, imageOutputOption);
		}finally{
			refreshLock.requestFinished();
		}
	}

	/**
	 * 获取瓦片
	 * 
	 * @param mapParam 地图参数对象
	 * @param imageOutputOption 图片输出选项
	 * @return 表示生成的图片的图片流
	 */
	public MapImage getTileImage(final MapParameter mapParam, final ImageOutputOption imageOutputOption) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapParam, mapParameterKey);
			checkParameterNull(mapParam.name, mapParameterNameKey);
			return getProvider(mapParam.name).getTileImage(mapParam, imageOutputOption);
		}finally{
			refreshLock.requestFinished();
		}
	}

	/**
	 * 更新地图，将数据更新到原工作空间的地图中；
	 * 只有当地图服务提供者配置中mapEditable=true，该操作才是合法的
	 * @param mapParameter 地图参数对象
	 * @return 表明操作是否成功的布尔值
	 */
	public boolean updateMap(MapParameter mapParameter) {
		refreshLock.requestArrive();
		try {
			// Edits are refused unless the stored setting allows map editing. The refusal happens
			// inside the try, so the lock count is still released.
			if (providerSetting == null || !providerSetting.isMapEditable()) {
				throw new IllegalStateException("Not allow edit map, please check your mapprovider setting.");
			}
			checkParameterNull(mapParameter, mapParameterKey);
			checkParameterNull(mapParameter.name, mapParameterNameKey);

			return getProvider(mapParameter.name).updateMap(mapParameter);
		}finally{
			refreshLock.requestFinished();
		}
	}

	/**
	 * 获取当前地图参数对象
	 * 
	 * @param mapName 地图名
	 * @return 地图参数对象
	 */
	@Override
	public MapParameter getMapParameter(String mapName) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapName, mapNameKey);
			return getProvider(mapName).getMapParameter();
		}finally{
			refreshLock.requestFinished();
		}
	}

	@Override
	public List<String> getNames() {
		refreshLock.requestArrive();
		try {
			// Copies the names into a new list so callers cannot change the container's own
			// collection.
			return new ArrayList<>(providerContainer.getNames());
		}finally{
			refreshLock.requestFinished();
		}
	}

	/**
	 * 获取缩略图
	 * 
	 * @param mapParam 地图参数对象
	 * @param imageOutputOption 图片输出选项
	 * @return 表示生成的图片的图片流
	 */
	public Overview getOverview(final MapParameter mapParam, final ImageOutputOption imageOutputOption) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapParam, mapParameterKey);
			checkParameterNull(mapParam.name, mapParameterNameKey);
			return getProvider(mapParam.name).getOverview(mapParam, imageOutputOption);
		}finally{
			refreshLock.requestFinished();
		}
	}

	/**
	 * 获取地图中已存在的资源ID
	 * 
	 * @param mapName 地图名
	 * @param resourceParam 资源参数对象
	 * @return 新生成的资源对象标识
	 */
	@Override
	public String getResource(String mapName, final ResourceParameter resourceParam) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapName, mapNameKey);
			return getProvider(mapName).getResource(resourceParam);
		}finally{
			refreshLock.requestFinished();
		}
	}

	/**
	 * 获取地图中已存在的资源
	 * 
	 * @param mapName 地图名
	 * @param resourceParam 资源参数对象
	 * @param samplePoints 用于指明样例点
	 * @return 表示资源内容的字节数组
	 */
	@Override
	public byte[] getResource(String mapName, final ResourceParameter resourceParam, Point2D[] samplePoints) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapName, mapNameKey);
			return getProvider(mapName).getResource(resourceParam, samplePoints);
		}finally{
			refreshLock.requestFinished();
		}
	}

	/**
	 * 测量指定地图中的多边形面积
	 * 
	 * @param mapName 地图名
	 * @param points 多边形顶点数组
	 * @param measureParam 量算参数
	 * @return 量算结果
	 */
	@Override
	public MeasureResult measureArea(String mapName, final Point2D[] points, final MeasureParameter measureParam) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapName, mapNameKey);
			return getProvider(mapName).measureArea(points, measureParam);
		}finally{
			refreshLock.requestFinished();
		}
	}

	/**
	 * 测量指定地图中的多边形或者线对象的长度
	 * 
	 * @param mapName 地图名
	 * @param points 几何对象的顶点数组
	 * @param measureParam 量算参数
	 * @return 量算结果
	 */
	@Override
	public MeasureResult measureDistance(String mapName, final Point2D[] points, final MeasureParameter measureParam) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapName, mapNameKey);
			return getProvider(mapName).measureDistance(points, measureParam);
		}finally{
			refreshLock.requestFinished();
		}
	}

	/**
	 * 结合缓冲区查询，查询地图中与查询几何对象符合给定空间关系的几何对象
	 * 
	 * @param mapName 地图名
	 * @param queryGeometry 用于查询的几何对象
	 * @param bufferDistance 缓冲距离
	 * @param queryParameterSet 查询参数
	 * @return 查询结果
	 */
	@Override
	public QueryResult queryByDistance(String mapName, final Geometry queryGeometry, double bufferDistance,
			QueryParameterSet queryParameterSet) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapName, mapNameKey);
			return getProvider(mapName).queryByDistance(queryGeometry, bufferDistance, queryParameterSet);
		}finally{
			refreshLock.requestFinished();
		}

	}

	/**
	 * 查询地图中包含在给定矩形范围内的几何对象
	 * 
	 * @param mapName 地图名
	 * @param bounds 用于查询的几何对象
	 * @param queryParameterSet 查询参数集合
	 * @return 查询结果
	 */
	@Override
	public QueryResult queryByBounds(String mapName, final Rectangle2D bounds, final QueryParameterSet queryParameterSet) {
		refreshLock.requestArrive();
		try{
			checkParameterNull(mapName, mapNameKey);
			return getProvider(mapName).queryByBounds(bounds, queryParameterSet);
		}finally{
			refreshLock.requestFinished();
		}
	}

	/**
	 * 查询地图中与查询几何对象符合给定空间关系的几何对象
	 * 
	 * @param mapName 地图名
	 * @param queryGeometry 用于查询的几何对象
	 * @param spatialQueryMode 空间查询模式
	 * @param queryParameterSet 查询条件
	 * @return 查询结果
	 */
	@Override
	public QueryResult queryByGeometry(String mapName, Geometry queryGeometry, SpatialQueryMode spatialQueryMode,
			QueryParameterSet queryParameterSet) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapName, mapNameKey);
			return getProvider(mapName).queryByGeometry(queryGeometry, spatialQueryMode, queryParameterSet);
		}finally{
			refreshLock.requestFinished();
		}
	}

	/**
	 * 根据 sql 条件查询图层,不依赖于空间范围
	 *
	 * @param mapName
	 *            地图名
	 * @param queryParameterSet
	 *            查询参数集合
	 * @return 查询结果
	 */
	@Override
	public QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapName, mapNameKey);
			return getProvider(mapName).queryBySQL(queryParameterSet);
		}finally {
			refreshLock.requestFinished();
		}
	}

	/**
	 * 设置默认的地图参数，地图参数中的Name不能为null，要求该地图存在，否则抛出IllegalArgumentException异常
	 * 
	 * @param mapParam 地图参数对象，不能为null
	 * @return MapParameter 返回默认的地图参数对象
	 */
	public MapParameter setDefaultMapParameter(final MapParameter mapParam) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapParam, mapParameterKey);
			checkParameterNull(mapParam.name, mapParameterNameKey);
			return getProvider(mapParam.name).setDefaultMapParameter(mapParam);
		}finally {
			refreshLock.requestFinished();
		}
	}

	/**
	 * 查看地图全图
	 * 
	 * @param layerName 图层名
	 * @param mapParam 地图参数对象
	 * @param imageOutputOption 图片输出设置
	 * @return MapImage 地图图片
	 */
	public MapImage viewEntire(final String layerName, final MapParameter mapParam, final ImageOutputOption imageOutputOption) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapParam, mapParameterKey);
			checkParameterNull(mapParam.name, mapParameterNameKey);
			return getProvider(mapParam.name).viewEntire(layerName, mapParam, imageOutputOption);
		}finally{
			refreshLock.requestFinished();
		}

	}

	/**
	 * 检查参数，当参数为null时，则抛出异常而终止该方法的执行。
	 * 
	 * @param obj
	 * @param paramName
	 */
	protected static void checkParameterNull(final Object obj, final String paramName) {
		// The message is looked up from the bundle with the parameter name, for example "mapName",
		// filled in.
		if (obj == null) {
			String message = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_CHECKPARAMETER_NULL,
					paramName);
			throw new IllegalArgumentException(message);
		}
	}


	/**
	 * Distinguishes two failures. A map that exists but cannot be opened is logged and yields
	 * null. A name the container does not know at all throws IllegalArgumentException.
	 */
	protected InnerUGCMapProvider getProvider(String mapName) {
		InnerUGCMapProvider provider = null;
		try {
			provider = providerContainer.getProvider(mapName);
		} catch (MapOpeningException e) {
			logger.warn(resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_MAP_OPEN_FAIL, mapName));
			return null;
		}
		if (provider == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_MAP_NOT_EXIST, mapName));
		} else {
			return provider;
		}
	}

	/**
	 * 释放所有资源
	 */
	@Override
	public void dispose() {
		// Checked first so a second call, for example from finalize after an explicit dispose,
		// releases nothing twice.
		if (disposed) {
			return;
		}

		disposed = true;
		if (mapPool != null) {
			// Destroys the pool once no map in it is in use, rather than tearing down maps still
			// rendering.
			mapPool.destroyAfterNoUsing();
		}
		if (mapCacheHelper != null) {
			mapCacheHelper.destroy();
		}
		// Order of release: pool, cache, container, then the workspace the maps depend on, and
		// last the vector tile threads.
		providerContainer.dispose();
		if (workspace != null) {
			workspace.dispose();
		}
		if (executorService != null) {
			executorService.shutdown();
		}
	}

	@Override
	public void setProviderContext(ProviderContext providerContext) {
		// Refused when the product started in the mode tested here, before any setting is read.
		if(StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)){
			throw new IllegalArgumentException("The License of " + ProductTypeUtil.getProductType().name() + " is not found. Please makde sure the license is correctly configured");
		}
		
		UGCMapProviderSetting ps = providerContext.getConfig(UGCMapProviderSetting.class);
		if (ps == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_SETPROVIDERCONTEXT_CONFIG_NULL));
		}

		// The context property can only switch static mode on. A StaticModeSetting checked next
		// overrides it either way, so its isStatic value wins when both are present.
		String isStatic = providerContext.getProperty("isStaticMode");
		if (isStatic != null && "true".equalsIgnoreCase(isStatic)) {
			staticMode = true;
		}

		if (ps instanceof StaticModeSetting) {
			staticMode = ((StaticModeSetting) ps).isStatic;
		}

		applySetting(ps);
	}

	/**
	 * Called on construction, on context setup and on every refresh, so each step must tolerate
	 * existing state. It replaces the workspace, pool, container, cache helper and executor, and
	 * stores a fresh copy of the setting at the end.
	 */
	private void applySetting(UGCMapProviderSetting setting) {

		// Validated before anything is opened, so duplicate exclusion entries fail without side
		// effects.
		checkExcludedFieldsInMapsSetting(setting.getExcludedFieldsInMaps());
		UGCMapProviderSetting mapSetting = setting;
		//是否支持多线程
		this.multiThread = mapSetting.isMultiThread();
		//工作空间路径
		workspacePath = mapSetting.getWorkspacePath();
		// Holds the description used in the success log message: the datasource connection info,
		// or the absolute normalized workspace path.
		String normalized = workspacePath;
		if (StringUtils.isEmpty(workspacePath)) {
			// 未配置工作空间路径时，使用数据源配置构造工作空间
			FilteredDatasourceInfo[] filterDS = mapSetting.getDatasourceInfos();
			// A non-positive layer count per data type falls back to 3; for example 0 or -1 both
			// become 3.
			int layerCountPerDataType = mapSetting.getLayerCountPerDataType() <= 0 ? 3 : mapSetting.getLayerCountPerDataType();
			if (filterDS == null || filterDS.length == 0) {
				throw new IllegalArgumentException(resourceManager.getMessage(UGCMapProviderResource.MAPPROVIDERFACTORY_GETPROVIDERS_MAPSETTING_WORKSPACEPATH_NULL.name()));
			} else {
				List<FilteredDatasourceInfo> filteredDatasourceInfoList = Lists.newArrayList();
				filteredDatasourceInfoList.addAll(Lists.newArrayList(filterDS));
				ContainsMapsAndDatasourcesWorkspace containsMapsAndDatasourcesWorkspace = new ContainsMapsAndDatasourcesWorkspace(filteredDatasourceInfoList, layerCountPerDataType);
				// A workspace built from datasources that fails to open is reported with its
				// connection info rather than the empty workspace path.
				if (!containsMapsAndDatasourcesWorkspace.open()) {
					throw new InvalidWorkspaceException(resourceManager.getMessage(UGCMapProviderResource.MAPPROVIDERFACTORY_GETPROVIDERS_OPENWORKSPACEPATH_FAILD.name(), containsMapsAndDatasourcesWorkspace.getConnectionInfo()));
				}
				workspace = containsMapsAndDatasourcesWorkspace;
				normalized = containsMapsAndDatasourcesWorkspace.getConnectionInfo();
			}
		} else {
			// Only the path-based branch checks the license before opening.
			LicenseChecker.checkLicense();
			WorkspaceConnectionInfo conInfo = null;
			try {
				conInfo = WorkspaceConnectionInfo.parse(workspacePath);
				// The workspace comes from a container keyed by connection info and this provider.
				// The wrapper also gets this provider, which ties refresh and disposal to it.
				Workspace ugoWorkspace = WorkspaceContainer.get(conInfo, this);

				workspace = new UGOWorkspaceWraped(ugoWorkspace,this);

				normalized = FilenameUtils.normalize(new File(workspacePath).getAbsolutePath());
			} catch (InvalidWorkspaceException e) {
				throw new InvalidWorkspaceException(resourceManager.getMessage(UGCMapProviderResource.MAPPROVIDERFACTORY_GETPROVIDERS_OPENWORKSPACEPATH_FAILD.name(), workspacePath) + " " + e.getMessage(), e);
			}
		}

		try {
			Workspace ugoWorkspace = workspace.getUGOWorkspace();
			// The pool is built before initProviderContainer because the container's factory hands
			// mapPool to each inner provider it creates.
			mapPool = new MapPool(ugoWorkspace, mapSetting.getDpi());
			initProviderContainer(ugoWorkspace,mapSetting);

			mapCacheHelper = InvokeStatisticsUtil.wrapForStatistics(MapCacheV5Helper.class, new MapCacheV5HelperImpl(
					Tool.getOutputPath(mapSetting.getOutputPath()), mapSetting.isUseCompactCache(), mapSetting.getPreferedPNGType(), mapSetting.isIgnoreHashcodeWhenUseCache()));

			// 计算并设置连接池大小
			if (!multiThread) {
				poolSize = 1;
			} else if (mapSetting.getPoolSize() > 0 || Tool.getPoolSize() > 0) {
				if (mapSetting.getPoolSize() > 0) {
					poolSize = mapSetting.getPoolSize();
				} else if (Tool.getPoolSize() > 0) {
					poolSize = Tool.getPoolSize();
				}
			} else {
				poolSize = calcPoolSize(providerContainer.getLoadedNames().size());
			}
			mapPool.setSize(poolSize);
			// The inflate flag is read from the setting passed in, which on refresh is the stored
			// copy.
			mapPool.setInflatDisabled(setting.isInflatDisabled());
			logger.debug(UGCMapProviderResource.OPENWORKSPACESUCCEED, normalized);

		} catch (InvalidWorkspaceException invWsEx) {
			throw new InvalidWorkspaceException(resourceManager.getMessage(UGCMapProviderResource.MAPPROVIDERFACTORY_GETPROVIDERS_OPENWORKSPACEPATH_FAILD.name(), workspacePath) + " " + invWsEx.getMessage(), invWsEx);
		}

		// Stored only after everything above succeeded, so a failed refresh keeps the previous
		// setting for the next attempt.
		this.providerSetting = new UGCMapProviderSetting(mapSetting);
		// Each applySetting, including a refresh, creates a new pool of 8 threads per processor
		// and shuts down the previous one; 8 processors give 64 threads.
		int processorNum = Runtime.getRuntime().availableProcessors() * 8;
		ExecutorService oldExecutorService = executorService;
		executorService = Executors.newFixedThreadPool(processorNum,
				new NamedThreadFactory("mvt_generator"));
		if (oldExecutorService != null) {
			oldExecutorService.shutdown();
		}
	}

	/**
	 * Rejects duplicate map names, and duplicate layer names within a named map. Entries with an
	 * empty name are counted apart and may repeat. Example: map names a, a and an empty one give a
	 * set of size 1 plus 1 unnamed, which is 2, not 3, so it throws. Layer entries of unnamed maps
	 * are not checked.
	 */
	protected void checkExcludedFieldsInMapsSetting(ExcludedFieldsInMap[] excludedFieldsInMaps) {
		if (ArrayUtils.isNotEmpty(excludedFieldsInMaps)) {
			int unnameMapCount = 0;
			Set<String> mapNameSet = new HashSet<>();
			for (ExcludedFieldsInMap emf : excludedFieldsInMaps) {
				if (StringUtils.isEmpty(emf.mapName)) {
					unnameMapCount++;
				} else {
					mapNameSet.add(emf.getMapName());
				}

				if (StringUtils.isNotEmpty(emf.mapName)) {
					if (ArrayUtils.isNotEmpty(emf.excludedFieldsInLayers)) {
						int unnameLayerCount = 0;
						Set<String> layerNameSet = new HashSet<>();
						for (ExcludedFieldsInLayer efl : emf.excludedFieldsInLayers) {
							if (StringUtils.isEmpty(efl.layerName)) {
								unnameLayerCount++;
							} else {
								layerNameSet.add(efl.layerName);
							}
						}

						// Same counting rule for layers: set size plus unnamed count equals the
						// array length only when no non-empty layer name repeats.
						if (layerNameSet.size() + unnameLayerCount != emf.excludedFieldsInLayers.length) {
							throw new IllegalArgumentException(resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_REPEATEXCLUDEDFIELDSSETTINGS.name()));
						}
					}
				}
			}

			if (mapNameSet.size() + unnameMapCount != excludedFieldsInMaps.length) {
				throw new IllegalArgumentException(resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_REPEATEXCLUDEDFIELDSSETTINGS.name()));
			}
		}
	}

	/**
	 * The upper bound is 32 maps' worth, or 64 when the JVM reports a 64-bit data model. Below the
	 * bound, the bound is rounded down to a multiple of the map count, so every map gets the same
	 * number of pool slots. Examples on 64-bit: 5 maps give 64 - 64 % 5 = 60; 64 or more maps give
	 * 64; 0 maps give 0.
	 */
	static int calcPoolSize(int mapSetSize) {
		// 根据JVM位数及地图总数计算对象池大小
		int processorNumber = 32;
		if ("64".equals(System.getProperty("sun.arch.data.model"))) {
			processorNumber = 64;
		}
		int result = 0;
		if (mapSetSize > 0) {
			if (mapSetSize < processorNumber) {
				// 地图数少于上限时，取不超过上限的地图数整数倍
				result = processorNumber - processorNumber % mapSetSize;
			} else {
				result = processorNumber;
			}
		}

		return result;
	}

	@Override
	public void pauseForRefreshWorkspace() {
		// Stops new requests from entering; refreshWorkspace runs after this and
		// refreshWorkspaceFinished releases them again.
		refreshLock.blockRequest();
	}

	@Override
	public void refreshWorkspaceFinished() {
		refreshLock.continueRequest();
	}

	/**
	 * Releases the current pool and cache, then rebuilds everything from the stored setting.
	 * applySetting itself disposes the old container and replaces the executor.
	 */
	@Override
	public void refreshWorkspace() {
		if (mapPool != null) {
			mapPool.destroyAfterNoUsing();
		}
		if (mapCacheHelper != null) {
			mapCacheHelper.destroy();
		}
		applySetting(providerSetting);
	}

	public void clearCache(String mapName, Rectangle2D viewBounds) {
		this.refreshLock.requestArrive();
		try {
			checkParameterNull(mapName, mapNameKey);
			getProvider(mapName).clearCache(viewBounds);
			// Runs only after clearing succeeded; an exception from the provider skips the
			// notification.
			cacheClearedListener.notifyCacheCleared(mapName, viewBounds);
		}finally {
			this.refreshLock.requestFinished();
		}
	}

   @Override
   public List<PrjCoordSys> getDynamicPrjCoordsyses(String mapName) {
      refreshLock.requestArrive();
      try {
         checkParameterNull(mapName, mapNameKey);
         return getProvider(mapName).getDynamicPrjCoordsyses(mapName);
      } finally {
         refreshLock.requestFinished();
      }
   }

   /**
    * Takes no lock and names no map, since the specs come from a static utility.
    */
   public List<ChartFeatureInfoSpec> getChartFeatureInfoSpecs() {
      return ChartUtil.getChartFeatureInfoSpecs();
   }

   public QueryResult queryChart(String mapName, String[] chartLayerNames, ChartQueryParameterSet queryParamSet) {
      refreshLock.requestArrive();
      try {
         checkParameterNull(mapName, mapNameKey);
         return getProvider(mapName).queryChart(chartLayerNames, queryParamSet);
      } finally {
         refreshLock.requestFinished();
      }
   }

   public QueryResult queryChart(String mapName, String[] chartLayerNames, ChartQueryParameterSet chartQueryParam,
			Rectangle2D chartBounds) {
      refreshLock.requestArrive();
      try {
         checkParameterNull(mapName, mapNameKey);
         return getProvider(mapName).queryChart(chartLayerNames, chartQueryParam, chartBounds);
      } finally {
         refreshLock.requestFinished();
      }
   }

    /**
     * Replaces the container without disposing the old one or taking the lock.
     */
    void setProviderContainer(InnerProviderContainer providerContainer) {
        this.providerContainer = providerContainer;
    }

    @SuppressWarnings("deprecation")
    @Override
	protected void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	@Override
	public boolean support(String mapName,MapCapability mapCapability) {
		// MVT capabilities are always reported unsupported here, even though getMVTTile exists.
		// MBStyle additionally needs the map's default coordinate system to have an EPSG code of
		// at least 1. Every other capability is reported supported.
		if (mapCapability.equals(MapCapability.MVTCapabilities)){
			return false;
		}

		if(MapCapability.MBStyle.equals(mapCapability)) {
			// Goes through the public getDefaultMapParameter, so it takes the refresh lock and may
			// get null for a map that failed to open.
			PrjCoordSys coordSys=getDefaultMapParameter(mapName).prjCoordSys;
			if(coordSys==null||coordSys.epsgCode < 1){
				return false;
			}
		}

		return true;
	}

	@Override
	public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType vectorStyleType) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(mapName, mapNameKey);
			// This overload always uses view-bounds tiles; the parameter-object overload below
			// passes the caller's tile URL template instead.
			return getProvider(mapName).getVectorStyle(layerNames, vectorStyleType, TileOutputType.ViewBounds);
		}finally{
			refreshLock.requestFinished();
		}
	}

	@Override
	public VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParameter) {
		refreshLock.requestArrive();
		try {
			checkParameterNull(vectorStyleParameter.mapName, mapNameKey);
			return getProvider(vectorStyleParameter.mapName).getVectorStyle(vectorStyleParameter.layerNames,
					vectorStyleParameter.type, vectorStyleParameter.tileURLTemplate);
		}finally{
			refreshLock.requestFinished();
		}
	}
	@Override
	public String[] listMVTSprites(MapParameter mapParam) {
		refreshLock.requestArrive();
		try{
			checkParameterNull(mapParam, mapParameterKey);
			checkParameterNull(mapParam.name, mapParameterNameKey);
			return getProvider(mapParam.name).listMVTSprites(mapParam);
		} finally{
			refreshLock.requestFinished();
		}

	}

	@Override
	public String getMVTSpriteJson(MapParameter mapParam, String fileName) {
		refreshLock.requestArrive();
		try{
			checkParameterNull(mapParam, mapParameterKey);
			checkParameterNull(mapParam.name, mapParameterNameKey);
			return getProvider(mapParam.name).getMVTSpriteJson(mapParam,fileName);
		}finally{
			refreshLock.requestFinished();
		}
	}

	@Override
	public byte[] getMVTSpriteResource(MapParameter mapParam, String fileName) {
		refreshLock.requestArrive();
		try{
			checkParameterNull(mapParam, mapParameterKey);
			checkParameterNull(mapParam.name, mapParameterNameKey);
			return getProvider(mapParam.name).getMVTSpriteResource(mapParam,fileName);
		}finally{
			refreshLock.requestFinished();
		}
	}

	@Override
	public byte[] getSDFFonts(String font,String range) {
		// Maps the requested font to an English font name, looked up in the font folder under the
		// server home. The file name is font/<name>/<range>.pbf, for example range "0-255" gives
		// font/<name>/0-255.pbf.
		String currentFont=MapBoxStyleFontConverter.findEnNameByLocalName(font, false);
		File path=new File(Tool.getIserverHome(),"font");
		File file=new File(path,StringUtils.join(new String[]{currentFont, "/", range, ".pbf"}));
		try {
			// The canonical path check keeps font and range values that resolve outside the font
			// folder from being read; such requests get null.
			if(!isInsideDirectory(path, file)){
				return null;
			}
			if(file.exists()){
				return FileUtils.readFileToByteArray(file);
			}
			SDFFontGenerater sdfFontGenerater = SDFFontGenerater.getInstance();
			// The range must be two integers separated by a dash. "0-255" gives a start of 0 and
			// an end of 255, and the glyphs are then generated to disk. Note that generation uses
			// the requested font name, not the converted one.
			String[] speciFonts = range.split("-");
			sdfFontGenerater.generate(StringUtils.join(new String[]{Tool.getIserverHome(), "font", "/"}), font, Integer.parseInt(speciFonts[0]), Integer.parseInt(speciFonts[1]));

			// Read only if generation produced the file; otherwise, and on any IOException, the
			// result is null.
			if(file.exists()){
				return FileUtils.readFileToByteArray(file);
			}
		} catch (IOException e) {
			logger.warn(e.getMessage());
		}
		return null;
	}

	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String directoryPath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The separator is appended so a sibling folder sharing the prefix, such as font2 next to
		// font, is not counted as inside.
		return filePath.startsWith(directoryPath + File.separator);
	}

    @Override
    public Rectangle2D getProjectionExtent(String mapName) {
		// Calls the container directly, without the refresh lock or name check. The extent is the
		// envelope of the default map's EPSG code.
		InnerUGCMapProvider innerUGCMapProvider = providerContainer.getProvider(mapName);
		MapParameter mapParameter = innerUGCMapProvider.getDefaultMapParameter();
		int epsgCode = mapParameter.prjCoordSys.epsgCode;
		return CoordinateConversionTool.getEnvelope(epsgCode);
    }

    @Override
	public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParams, boolean mergeResultByDatasetInfo) {
    	// Without merging this is the plain bounds query; the code below only runs when results
    	// should be grouped per dataset.
    	if (!mergeResultByDatasetInfo) {
    		return queryByBounds(mapName, bounds, queryParams);
    	}
    	
        // Several query parameters may point at layers backed by the same dataset. They are
        // reduced to one parameter per dataset so the single query returns one recordset per
        // dataset. Afterwards each recordset is renamed from layer name to dataset name.
        refreshLock.requestArrive();
        try {
            checkParameterNull(mapName, mapNameKey);

            // 保证在单数据源多图层的情况下，多个查询参数合并为一个查询参数，使结果被同一个数据集合并为一个数据集的结果
            MapParameter mapParam = getDefaultMapParameter(mapName);
            List<Layer> layerList = mapParam.layers;

            // Works on a copy so the caller's query parameter array is not replaced.
            QueryParameterSet cloneQueryParams = new QueryParameterSet(queryParams);
            int paramLength = cloneQueryParams.queryParams.length;
            List<Layer> matchedLayers = new ArrayList<>();
            List<String> dsetNameList = new ArrayList<>();
            List<QueryParameter> qparams = new ArrayList<>();

            for (int i = 0; i < paramLength; i++) {
                Layer matchedLayer = null;
                // Null parameters are skipped. Only sub-layers of top-level layers are searched,
                // so a parameter naming a top-level layer itself finds nothing and throws.
                if (cloneQueryParams.queryParams[i] != null) {
                    String paramName = cloneQueryParams.queryParams[i].name;
                    // The search does not stop at the first hit: a later top-level layer whose
                    // sub-layers contain the name overwrites the match, so the last group
                    // containing the name wins.
                    for (int j = 0; j < layerList.size(); j++) {
                        if (layerList.get(j).subLayers != null) {
                            Layer found = findSubLayerByName(layerList.get(j), paramName);
                            if (found != null) {
                                matchedLayer = found;
                            }
                        }
                    }
                    if (matchedLayer == null) {
                        throw new IllegalArgumentException(resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_QUERY_UGOLAYER_NULL) + "(" + paramName + ")");
                    }
                    matchedLayers.add(matchedLayer);

                    // Layers that are not UGC layers, or that have no dataset info, still count as
                    // matched for renaming but contribute no query parameter.
                    if (matchedLayer instanceof UGCLayer) {
                        DatasetInfo info = ((UGCLayer) matchedLayer).datasetInfo;
                        // 无数据集信息的图层不参与查询
                        if (info != null) {
                            String dsetName = info.name;
                            // 同一数据集只保留第一个查询参数
                            if (!dsetNameList.contains(dsetName)) {
                                dsetNameList.add(dsetName);
                                qparams.add(cloneQueryParams.queryParams[i]);
                            }
                        }
                    }
                }
            }
            cloneQueryParams.queryParams = qparams.toArray(new QueryParameter[qparams.size()]);

            QueryResult results = getProvider(mapName).queryByBounds(bounds, cloneQueryParams);

            // 修改为原名
            if (results != null && results.recordsets != null) {
                Recordset[] recordsets = results.recordsets;
                for (int i = 0; i < recordsets.length; i++) {
                    // The provider labels recordsets by layer name. Each is matched against the
                    // matched layers and given the backing dataset's name; if several match, the
                    // last one applies.
                    String datasetName = recordsets[i].datasetName;
                    for (Layer layer : matchedLayers) {
                        if (layer.name.equals(datasetName) && layer instanceof UGCLayer) {
                            DatasetInfo info = ((UGCLayer) layer).datasetInfo;
                            recordsets[i].datasetName = info.name;
                        }
                    }
                }
            }
            return results;
        }finally{
            refreshLock.requestFinished();
        }
	}

    /**
     * Depth-first search in list order: a child's descendants are searched before its next
     * sibling, and the first name match is returned. The given parent layer itself is never
     * compared.
     */
    private Layer findSubLayerByName(Layer parentLayer,String layerName){
        if(parentLayer.subLayers==null){
        	return null;
		}
        for (int i = 0; i <parentLayer.subLayers.size(); i++) {
            Layer subLayer =parentLayer.subLayers.get(i);
            if(subLayer.name.equals(layerName)){
                return subLayer;
            }else if(subLayer.subLayers!=null){
                 Layer tempLayer=findSubLayerByName(subLayer,layerName);
                 if(tempLayer!=null){
                     return tempLayer;
                 }
            }
        }
        return null;
    }

	@Override
	public byte[] getMVTTile(VectorTileParameter vectorTileParameter) {
		refreshLock.requestArrive();
		byte[] ret = new byte[0];
		try {
			checkParameterNull(vectorTileParameter.name, mapNameKey);
			InnerUGCMapProvider provider = getProvider(vectorTileParameter.name);
			// View-bounds tiles are built locally from dataset queries unless the layer is a
			// Geotools group. All other tile types, and Geotools groups, are delegated to the
			// inner provider.
			if(TileOutputType.ViewBounds.equals(vectorTileParameter.tileOutputType)
					&& !provider.isLayerGeotoolsGroup){
				return generateMvtTile(provider, vectorTileParameter);
			}else{
				return provider.getMVTTile(vectorTileParameter);
			}
		} finally {
			refreshLock.requestFinished();
		}
	}

	/**
	 * Wires a generator from four parts: a parameter alterer bound to this provider, a layer query
	 * that runs on the shared executor, an expected count of -1, and a coordinate system getter
	 * for the default map. generate produces the tile bytes.
	 */
	private byte[] generateMvtTile(InnerUGCMapProvider provider, VectorTileParameter vectorTileParameter){
		DefaultMVTGenerator defaultMVTGenerator = new DefaultMVTGenerator(vectorTileParameter, new MVTQueryParameterAlterForMapProvider(vectorTileParameter, this), new AbstractUGCMVTLayerQuery(executorService) {
			@Override
			public com.torrerio.data.Recordset getRecordset(Rectangle2D rectangle2D, QueryParameter queryParameter, String datasetName, String datasourceName, QueryParameterSet queryParameterSet, String refinementAttributeFilter) {
				int useUGOPrjCoordSys=0;
				// The dataset is found by datasource name and by the query parameter's name, so
				// parameter names must match dataset names in that datasource.
				Dataset dataset=provider.getUgoWorkspace().getDatasources().get(datasourceName).getDatasets().get(queryParameter.name);
				com.torrerio.data.PrjCoordSys ugoPrjCoordSys=dataset.getPrjCoordSys();
				com.torrerio.data.PrjCoordSys ugoViewCoordSys = CommontypesConversion.getUGOPrjCoordSys(provider.getDefaultMapParameter().prjCoordSys);
				// Projection is considered only when the view coordinate system is known and
				// neither it nor the dataset's is planar.
				if (ugoViewCoordSys != null && (!CoordinateConversionToolUseUGO.isPlaneCoordSys(ugoViewCoordSys) && !CoordinateConversionToolUseUGO.isPlaneCoordSys(ugoPrjCoordSys))) {
					useUGOPrjCoordSys = 1;
				}

				// Reprojection happens only when the map's dynamic projection is on, the check
				// above passed, and the dataset and view systems differ.
				boolean needProjection = provider.getDefaultMapParameter().dynamicProjection && useUGOPrjCoordSys != 0 && !ugoPrjCoordSys.equals(ugoViewCoordSys);
				com.torrerio.data.PrjCoordSys resultPrjCoordSys = CommontypesConversion.getUGOPrjCoordSys(provider.getDefaultMapParameter().prjCoordSys);
				com.torrerio.data.Rectangle2D viewBounds = new com.torrerio.data.Rectangle2D(rectangle2D.getLeft(), rectangle2D.getBottom(), rectangle2D.getRight(), rectangle2D.getTop());
				// The refinement filter is combined with any existing filter. For example "type=1"
				// and "id>5" give "type=1 AND id>5". It mutates the query parameter passed in, so
				// the combined filter stays on that object.
				if(StringUtils.isNotBlank(refinementAttributeFilter)) {
					if (StringUtils.isBlank(queryParameter.attributeFilter)){
						queryParameter.attributeFilter = refinementAttributeFilter;
					} else {
						queryParameter.attributeFilter = queryParameter.attributeFilter + " AND " + refinementAttributeFilter;
					}
				}
				return queryByBoundsFromDataset(dataset, viewBounds, resultPrjCoordSys, needProjection, queryParameter.attributeFilter, queryParameter.ids, queryParameterSet);
			}

			@Override
			public double getResolutionMeter() {
				// Converts the default map's scale to a ground resolution using its dpi and
				// coordinate unit.
				return TileTool.scaleToResolution(provider.getDefaultMapParameter().scale, provider.getDefaultMapParameter().dpi, provider.getDefaultMapParameter().coordUnit);
			}
		}, new QueryExpectCountGetter() {
			@Override
			public int getExpectCount() {
				// -1 is returned as the expected count for every layer query.
				return -1;
			}
		}, new PrjCoordSysGetter(vectorTileParameter, this));
		return defaultMVTGenerator.generate();
	}

	/**
	 * Fetches the default map parameter once, when built, through the outer provider, so it takes
	 * the refresh lock at that moment.
	 */
	private class PrjCoordSysGetter implements DefaultPrjCoordSysGetter {

		private MapParameter mapParameter;

		public PrjCoordSysGetter(VectorTileParameter vectorTileParameter, MapProvider mapProvider) {
			mapParameter = mapProvider.getDefaultMapParameter(vectorTileParameter.name);
		}

		@Override
		public PrjCoordSys getDataInfoPrjCoordSys() {
			return mapParameter.prjCoordSys;
		}
	}
}
