/*
 * Merges several map providers into one map that is published under the configured target name.
 * Providers come from remote service descriptors in the constructor or from the provider context,
 * and rebuildProviders reorders them so that configured map names come first.
 * buildDefaultMapParameter fills mapParameters, providerParameters and layerProviderIndex the
 * first time it is used. Image output and per-provider query filtering then read that shared
 * state. Images are composed by OutputImageTask and cached on disk through an ImageCacheHelper,
 * while queries go to every provider and are paged over the combined result. Measurement, resource
 * and style calls return the first result that is not null.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.providers.aggregation.ImageTool;
import com.torrerio.services.providers.aggregation.RemoteMapProviderFactory;
import com.torrerio.services.providers.aggregation.ServiceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.cache.ImageCacheHelper;
import com.torrerio.services.util.cache.ImageCacheHelperImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Either the setting constructor or setProviderContext must run before any map call, because only
 * those paths fill the provider list and create imageCacheHelper. The no-argument constructor
 * leaves setting and imageCacheHelper null.
 */
public class AggregationMapProvider implements Disposable, MapProvider, ProviderContextAware {
    private static final String millisecondSuffix = " ms ";

    /**
     * Absolute tolerance applied in containsScale to the reciprocals of two scales. For example,
     * 0.5 and 0.5000001 give 2 and about 1.9999996, a difference of 4e-7, so they count as one
     * scale.
     */
    private static final double scaleTolerance = 1.0E-6;
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.aggregation.AggregationMapProvider");
    private static final LocLogger logger = LogUtil.getLocLogger(AggregationMapProvider.class, resourceManager);
    /**
     * The only name getNames reports, whatever names the underlying providers carry.
     */
    private String targetName = null;
    /**
     * Assigned as the name of every merged MapParameter that buildDefaultMapParameter returns.
     */
    private String defaultName = null;
    /**
     * Provider order matters: position i lines up with mapNames[i] after rebuildProviders, and
     * with the key i in providerParameters and the provider index in layerProviderIndex.
     */
    private List<MapProvider> providers = new ArrayList<>();
    /**
     * Maps "layerName_globalIndex" to the position of the provider that owns the layer. merge
     * fills it, and OutputImageTask receives it to route layers back to their provider.
     */
    private Map<String, Object> layerProviderIndex = new HashMap<>();
    /**
     * Flat list of the per-provider default parameters in build order. It stays empty until
     * buildDefaultMapParameter first runs, and getMapImage renders nothing while it is empty.
     */
    private List<MapParameter> mapParameters = new ArrayList<>();
    /**
     * Provider position mapped to the default parameters fetched from that provider. One provider
     * can hold several entries when more than one configured name matches it.
     */
    private Map<Integer, List<MapParameter>> providerParameters = new HashMap<>();
    /**
     * Reentrant, so buildDefaultMapParameter can lock again when it is reached from queryAll or
     * findNearest through getQueryParameters while the lock is already held.
     */
    private ReentrantLock lock = new ReentrantLock();
    private AggregationMapProviderSetting setting = null;
    private ImageCacheHelper imageCacheHelper;
    /**
     * After rebuildProviders this holds exactly one name per provider, in provider order.
     */
    private List<String> mapNames = new ArrayList<>();

    /**
     * Handed to every OutputImageTask for composing provider images. dispose shuts it down, so no
     * further tasks can be submitted afterwards.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(15);

    public AggregationMapProvider() {
    }

    /**
     * Fails fast on a null setting or an empty targetName, then builds providers from the service
     * descriptors.
     */
    public AggregationMapProvider(AggregationMapProviderSetting mapProviderSetting) {
        if (mapProviderSetting == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("AggregationMapProvider.AggregationMapProvider.mapProviderSetting.null",
                                               "mapProviderSetting"));
        }
        setting = mapProviderSetting;

        //将输出站点中的{ip}替换为本机IP
        if (setting.getOutputSite() != null) {
            String localHostIP = Tool.getLocalHostIP();
            setting.setOutputSite(setting.getOutputSite().replace("{ip}", localHostIP));
        }

        if (StringUtils.isEmpty(setting.targetName)) {
            throw new IllegalArgumentException(resourceManager
                                                       .getMessage(
                                                               "AggregationMapProvider.AggregationMapProvider.mapSetting.targetName.null",
                                                               "mapProviderSetting", "targetName"));
        }

        // targetName doubles as defaultName, so the merged parameter carries the same name that
        // getNames reports.
        targetName = setting.targetName;

        // mapNames must be filled before rebuildProviders, because that method orders providers by
        // these names.
        if (setting.mapNames != null) {
            Collections.addAll(mapNames, setting.mapNames);
        }
        defaultName = setting.targetName;
        List<ServiceInfo> serviceInfos = setting.serviceInfos;
        RemoteMapProviderFactory instance = RemoteMapProviderFactory.getInstance();
        // A service that fails to produce a provider is logged and skipped, and a null provider is
        // dropped, so one unreachable service does not abort construction.
        for (ServiceInfo info : serviceInfos) {
            try {
                MapProvider mapProvider = instance.getMapProvider(info);
                if (mapProvider != null) {
                    providers.add(mapProvider);
                }
            }
            catch (Exception e) {
                LogUtil.logException(logger, e);
            }
        }
        // Rebuilding replaces both providers and mapNames. The image cache is set up afterwards
        // from the same setting.
        rebuildProviders();
        initImageCache();
    }

    @Override
    public List<String> getNames() {
        List<String> list = new ArrayList<>();
        list.add(targetName);
        return list;
    }

    @Override
    public MapParameter getMapParameter(String mapName) {
        lock.lock();
        try {
            int count = providers.size();
            List<MapParameter> parameters = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                List<String> names = providers.get(i).getNames();
                String preferredName = names.get(0);
                // Guards providers beyond the end of mapNames. After rebuildProviders the two
                // lists have the same length, so this is normally true.
                if (mapNames.size() > i) {
                    //优先选用配置中指定的
                    String requiredName = mapNames.get(i);
                    if (names.contains(requiredName)) {
                        preferredName = requiredName;
                    }
                }
                parameters.add(providers.get(i).getMapParameter(preferredName));
            }
            // merge also records layer owners in layerProviderIndex as a side effect.
            return merge(parameters);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Delegates to the image cache helper by map name only.
     */
    public void clearCache(String mapName, Rectangle2D bounds) {
        imageCacheHelper.clearCache(mapName);
    }

    @Override
    public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption outputOption) {
        if (outputOption == null) {
            outputOption = new ImageOutputOption();
        }
        try {
            //校正mapParameter对象，角度
            MapParameter mapParam = new MapParameter(mapParameter);
            long startTime = System.currentTimeMillis();

            // bounds中心点作为centerPoint（当参数为空时）
            if (mapParam.center == null) {
                mapParam.center = mapParam.viewBounds.center();
            }

            // BYVIEWBOUNDS always recenters on the view bounds. Any other mode is rectified by
            // center and scale against the merged default parameter.
            if (mapParam.rectifyType.equals(RectifyType.BYVIEWBOUNDS)) {
                mapParam.center = mapParam.viewBounds.center();
            }
            else {
                // buildDefaultMapParameter fills mapParameters on its first call, which the check
                // before rendering relies on.
                MapParameter referMapParam = buildDefaultMapParameter();
                mapParam.rectify(referMapParam, RectifyType.BYCENTERANDMAPSCALE);
            }
            // The cache helper derives the file name from the rectified parameter and the output
            // options, so an identical view and identical options map to the same file.
            String localPath = getImagePath(mapParam, outputOption);
            long caculatePathTime = System.currentTimeMillis();
            logger.debug(resourceManager.getMessage("AggregationMapProvider.getMapImage.caculatePathTime")
                                 + (caculatePathTime - startTime) + millisecondSuffix);
            File resultFile = new File(localPath);
            String resultURL = toUrl(localPath);
            long caculateImagePath = System.currentTimeMillis();
            logger.debug(resourceManager.getMessage("AggregationMapProvider.getMapImage.caculateImagePathTime")
                                 + (caculateImagePath - caculatePathTime) + millisecondSuffix);
            // Caching needs both the provider setting and the request to allow it.
            boolean cacheEnabled = setting.cacheEnabled && mapParam.cacheEnabled;
            // With caching off, the task is told not to save a file, so URL and FILEURI requests
            // are switched to BINARY to return the bytes instead. BUFFEREDIMAGE is kept because it
            // is decoded from those same bytes.
            if (!cacheEnabled && !ReturnType.BUFFEREDIMAGE.equals(mapParam.returnType)) {
                mapParam.returnType = ReturnType.BINARY;
            }
            byte[] byteArray = null;
            boolean isCreate = false;
            // isCreate records that byteArray came from rendering; otherwise the bytes are read
            // back from the cached file.
            if (!resultFile.exists() || !cacheEnabled) {
                isCreate = true;
                // With no default parameters, byteArray stays null and the image is returned
                // without data.
                if (CollectionUtils.isNotEmpty(this.mapParameters)) {
                    if (CollectionUtils.isEmpty(providers)) {
                        return null;
                    }
                    //生成底图
                    OutputImageTask task = new OutputImageTask(resultFile, mapParam,
                                                               mapParameters.toArray(new MapParameter[mapParameters.size()]),
                                                               outputOption, providers
                            .toArray(new MapProvider[providers.size()]), executor, layerProviderIndex);
                    // 设置缓存结果到文件
                    task.setSaveToFile(cacheEnabled);
                    // Running the FutureTask directly executes the task on the calling thread. get
                    // then returns its bytes or wraps a task exception in ExecutionException.
                    FutureTask<byte[]> futureTask = new FutureTask<>(task);
                    futureTask.run();
                    byteArray = futureTask.get();
                }
            }
            MapImage mapImage = new MapImage();
            try {
                mapImage.mapParam = new MapParameter(mapParam);
                ReturnType returnType = mapParam.returnType;
                if (returnType == null) {
                    returnType = ReturnType.URL;
                }
                if (returnType.equals(ReturnType.URL)) {
                    // A "http" prefix also matches "https". Any URL without it, for example a
                    // local path, makes the bytes travel inline instead.
                    if (resultURL != null && (resultURL.startsWith("http") || resultURL.startsWith("https"))) {
                        mapImage.imageUrl = resultURL;
                    }
                    else {
                        mapImage.imageData = isCreate ? byteArray : readFileBytes(localPath);
                    }
                }
                else if (returnType.equals(ReturnType.BINARY)) {
                    mapImage.imageData = isCreate ? byteArray : readFileBytes(localPath);
                }
                else if (returnType.equals(ReturnType.FILEURI)) {
                    mapImage.imageUrl = localPath;
                }
                else if (returnType.equals(ReturnType.BUFFEREDIMAGE)) {
                    // When a cached file was reused, its bytes are read back from disk before decoding.
                    mapImage.image = decodeImage(isCreate ? byteArray : readFileBytes(localPath));
                }
            }
            catch (Exception e) {
                logger.warn(e.getMessage(), e);
            }
            return mapImage;

        }
        catch (InterruptedException e) {
            logger.warn(e.getMessage(), e);
        }
        catch (ExecutionException e) {
            logger.warn(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns null when decoding throws IOException. ImageIO.read also returns null for bytes in a
     * format it does not recognize.
     */
    private static BufferedImage decodeImage(byte[] byteArray) {
        try {
            return ImageIO.read(new ByteArrayInputStream(byteArray));
        }
        catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public String getResource(String mapName, ResourceParameter resourceParameter) {
        lock.lock();
        try {
            String resultPath = null;
            int count = providers.size();
            String errorMsg = null;
            Exception ex = null;
            for (int i = 0; i < count; i++) {
                try {
                    List<String> names = filterNames(providers.get(i).getNames());
                    resultPath = providers.get(i).getResource(names.get(0), resourceParameter);
                    if (resultPath != null) {
                        break;
                    }
                }
                catch (Exception e) {
                    errorMsg = e.getMessage();
                    ex = e;
                }
            }
            if (resultPath == null && errorMsg != null) {
                //结果为空，并且有错误信息，作为异常上传到客户端
                throw new IllegalArgumentException(errorMsg, ex);
            }
            return resultPath;
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public MeasureResult measureDistance(String mapName, Point2D[] point2ds, MeasureParameter measureParam) {
        lock.lock();
        try {
            MeasureResult measureResult = null;
            int i = 0;
            int count = providers.size();
            while (null == measureResult && i < count) {
                try {
                    List<String> names = filterNames(providers.get(i).getNames());
                    measureResult = providers.get(i).measureDistance(names.get(0), point2ds, measureParam);
                    i++;
                }
                catch (Exception e) {
                    logger.warn(e.getMessage(), e);
                    i++;
                }
            }
            return measureResult;
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public MeasureResult measureArea(String mapName, Point2D[] point2ds, MeasureParameter measureParam) {
        lock.lock();
        try {
            MeasureResult measureResult = null;
            int i = 0;
            int count = providers.size();
            while (null == measureResult && i < count) {
                try {
                    List<String> names = filterNames(providers.get(i).getNames());
                    measureResult = providers.get(i).measureArea(names.get(0), point2ds, measureParam);
                    i++;
                }
                catch (Exception e) {
                    logger.warn(e.getMessage(), e);
                    i++;
                }
            }
            return measureResult;
        }
        finally {
            lock.unlock();
        }

    }

    @Override
    public QueryResult queryByDistance(String mapName, Geometry geometry, double distance,
            QueryParameterSet queryParameterSet) {
        return queryAll(queryParameterSet, null, geometry, distance, null, QueryType.DISTANCE);
    }

    @Override
    public QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode spatialQueryMode,
            QueryParameterSet queryParameterSet) {

        return queryAll(queryParameterSet, null, geometry, 0, spatialQueryMode, QueryType.GEOMETRY);
    }

    @Override
    public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet) {

        return queryAll(queryParameterSet, bounds, null, 0, null, QueryType.BOUNDS);
    }

    /**
     * 全服务检索类型
     */
    enum QueryType {
        // 几何对象查询
        GEOMETRY,
        // 缓冲区查询（近距离查询）
        DISTANCE,
        // 范围查询
        BOUNDS,
        // SQL查询
        SQL
    }

    @Override
    public QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet) {

        return queryAll(queryParameterSet, null, null, 0, null, QueryType.SQL);
    }

    /**
     * 全服务查询
     *
     * @param queryParameterSet 查询条件
     * @param bounds            查询bounds
     * @param geometry          查询geo
     * @param distance          查询距离
     * @param spatialQueryMode  查询方式
     * @param type              查询类型
     * @return 结果
     */
    private QueryResult queryAll(QueryParameterSet queryParameterSet, Rectangle2D bounds, Geometry geometry,
            double distance, SpatialQueryMode spatialQueryMode, QueryType type) {
        lock.lock();
        try {
            int count = providers.size();
            List<QueryResult> results = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                List<String> names = filterNames(providers.get(i).getNames());
                // Providers receive startRecord 0 and a count that covers the whole requested
                // window. That lets getExpectedResult cut the page from the concatenated results.
                QueryParameterSet qpSet = getQueryParameters(queryParameterSet, i);
                try {
                    // A null set means none of the query parameters named one of this provider's
                    // sub-layers, so the provider is not queried.
                    if (qpSet != null && ArrayUtils.isNotEmpty(qpSet.queryParams)) {
                        for (String name : names) {
                            QueryResult result;
                            try {
                                //根据不同的类型，获取结果
                                if (type.equals(QueryType.GEOMETRY)) {
                                    result = providers.get(i).queryByGeometry(name, geometry, spatialQueryMode, qpSet);
                                }
                                else if (type.equals(QueryType.DISTANCE)) {
                                    result = providers.get(i).queryByDistance(name, geometry, distance, qpSet);
                                }
                                else if (type.equals(QueryType.BOUNDS)) {
                                    result = providers.get(i).queryByBounds(name, bounds, qpSet);
                                }
                                else {
                                    result = providers.get(i).queryBySQL(name, qpSet);
                                }
                            }
                            catch (IllegalArgumentException e) {
                                LogUtil.logException(logger, e);
                                continue;
                            }

                            results.add(result);
                        }
                    }
                }
                catch (Exception e) {
                    logger.warn(e.getMessage(), e);
                }
            }
            return getExpectedResult(results, queryParameterSet.startRecord, queryParameterSet.expectCount);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * 根据当前配置的底图名称过滤有效的底图地址
     */
    private List<String> filterNames(List<String> names) {
        List<String> resultNames = new ArrayList<>();
        if (CollectionUtils.isEmpty(names)) {
            return resultNames;
        }
        if (CollectionUtils.isEmpty(mapNames)) {
            //默认第一个
            resultNames.add(names.get(0));
        }
        else {
            for (String resultName : mapNames) {
                if (names.contains(resultName)) {
                    resultNames.add(resultName);
                }
            }
        }
        return resultNames;
    }

    public MapParameter setDefaultMapParameter(MapParameter mapParameter) {
        throw new UnsupportedOperationException("not supported yet.");
    }

    @Override
    public MapParameter getDefaultMapParameter(String mapName) {
        return uniqueLayerNames(buildDefaultMapParameter());
    }

    /**
     * Renders the full extent into one cached file by drawing each provider with its stored
     * parameters and stacking the images. It returns the cache URL whether or not anything was
     * rendered, and it sets viewBounds on the argument itself.
     */
    public MapImage viewEntire(String layerName, MapParameter mapParameter, ImageOutputOption outputOption) {
        lock.lock();
        try {
            mapParameter.viewBounds = mapParameter.bounds;
            String resultFullPath = getImagePath(mapParameter, outputOption);
            File resultFile = new File(resultFullPath);
            String resultURL = toUrl(resultFullPath);
            if (!resultFile.exists()) {
                File dir = resultFile.getParentFile();
                if (dir != null) {
                    if (!dir.exists()) {
                        if (!dir.mkdirs()) {
                            logger.warn("Failed to create directory:" + dir.getAbsolutePath());
                        }
                    }
                    int count = providers.size();
                    List<String> imgPaths = new ArrayList<>();

                    //记录已处理的地图名称，避免重复输出
                    List<String> paramNames = new ArrayList<>();
                    // Walks providers from the last to the first and, within each provider, its
                    // parameters from the last to the first. The last provider, rendered while i
                    // is 0, forms the opaque bottom of the stack.
                    for (int i = 0; i < count; i++) {
                        List<MapParameter> mapParameters = providerParameters.get(count - i - 1);
                        for (int j = 0; j < mapParameters.size(); j++) {
                            MapParameter mapParam = mapParameters.get(mapParameters.size() - j - 1);
                            // A map name is rendered only once, even when several providers carry
                            // a parameter with that name.
                            if (mapParam != null && !paramNames.contains(mapParam.name)) {
                                //生成viewEntire所需的mapparameter.
                                MapParameter referMapParam = OutputImageTask.match(mapParameter, mapParam, true);
                                //输出路径返回
                                referMapParam.returnType = ReturnType.FILEURI;
                                //输出全图
                                MapImage mapImage = null;
                                try {
                                    referMapParam.viewBounds = new Rectangle2D(mapParameter.bounds);
                                    referMapParam.rectifyType = RectifyType.BYVIEWBOUNDS;
                                    // transparent is set on the shared outputOption, so once it is
                                    // turned on it stays on for every later provider image in this
                                    // loop.
                                    if (i != 0) {
                                        //非最底层的地图置为透明
                                        outputOption.transparent = true;
                                    }
                                    // FILEURI makes imageUrl a local path, which mergeByUrl reads
                                    // as a file.
                                    mapImage = providers.get(count - i - 1).getMapImage(referMapParam, outputOption);
                                }
                                catch (Exception e) {
                                    logger.debug(e.getMessage(), e);
                                }
                                if (mapImage != null) {
                                    imgPaths.add(mapImage.imageUrl);
                                }
                                paramNames.add(mapParam.name);
                            }
                        }
                    }
                    // mergeByUrl writes nothing when no provider produced an image.
                    mergeByUrl(imgPaths, resultFullPath);
                }
            }
            MapImage mapImage = new MapImage();
            mapImage.mapParam = new MapParameter(mapParameter);
            mapImage.imageUrl = resultURL;
            return mapImage;
        }
        finally {
            lock.unlock();
        }
    }

    public Overview getOverview(MapParameter mapParameter, ImageOutputOption outputOption) {
        throw new UnsupportedOperationException("not implemented");
    }

    /**
     * mapName is ignored. Each provider is asked once under its first name, and a first name
     * already queried is skipped. Providers with no matching query parameters are skipped as well.
     * The results are paged like queryAll.
     */
    @Override
    public QueryResult findNearest(String mapName, Geometry geometry, double maxDistance,
            QueryParameterSet queryParameterSet) {
        lock.lock();
        try {
            int count = providers.size();
            List<QueryResult> queryResults = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                List<String> layerNames = providers.get(i).getNames();
                QueryParameterSet qpSet = getQueryParameters(queryParameterSet, i);
                try {
                    //一个底图配置多个底图提供者，提供者返回单个底图列表的查询结果。结果合并时多个名称相同，造成重复
                    if (!names.contains(layerNames.get(0)) && qpSet != null) {
                        queryResults.add(providers.get(i)
                                                 .findNearest(layerNames.get(0), geometry, maxDistance, qpSet));
                        names.add(layerNames.get(0));
                    }

                }
                catch (Exception e) {
                    logger.warn(e.getMessage(), e);
                }
            }
            return getExpectedResult(queryResults, queryParameterSet.startRecord, queryParameterSet.expectCount);

        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public void dispose() {
        reset();
        executor.shutdown();
    }

    @Override
    public void setProviderContext(ProviderContext providerContext) {
        //单扩展模式时，抛出许可缺失的异常信息
        if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
            throw new IllegalArgumentException(
                    "The License of " + ProductTypeUtil.getProductType().name() + " is not found. " +
                            "Please makde sure the license is correctly configured");
        }
        reset();
        if (providerContext == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("AggregationMapProvider.setProviderContext.context.null", "context"));
        }
        AggregationMapProviderSetting mapProviderSetting = providerContext
                .getConfig(AggregationMapProviderSetting.class);
        if (mapProviderSetting == null) {
            throw new IllegalArgumentException(resourceManager
                                                       .getMessage(
                                                               "AggregationMapProvider.setProviderContext.mapProviderSetting.null",
                                                               "context", "config"));
        }
        setting = mapProviderSetting;
        targetName = mapProviderSetting.targetName;
        defaultName = mapProviderSetting.targetName;
        if (mapProviderSetting.mapNames != null) {
            // mapNames was emptied by reset, so the names configured for this context replace any
            // earlier ones.
            Collections.addAll(mapNames, setting.mapNames);
        }
        // The providers from the context replace the list, then rebuildProviders reorders them and
        // the image cache is rebuilt from the new setting.
        providers = providerContext.getProviders(MapProvider.class);
        rebuildProviders();
        initImageCache();
    }

    /**
     * MapParameter的merge方法。中心点在左下角点和右上角点交点处
     */
    protected MapParameter merge(List<MapParameter> parameters) {
        if (CollectionUtils.isEmpty(parameters)) {
            return null;
        }
        List<Double> visibleScales = new ArrayList<>();

        //收集所有参数的可见比例尺
        for (MapParameter parameter : parameters) {
            if (parameter.visibleScalesEnabled && parameter.visibleScales != null) {
                for (double d : parameter.visibleScales) {
                    if (!containsScale(visibleScales, d)) {
                        visibleScales.add(d);
                    }
                }
            }
        }
        //根据比例尺大小升序
        visibleScales.sort(Comparator.comparing(Double::doubleValue));
        MapParameter defaultMapParam = parameters.get(parameters.size() - 1);
        MapParameter result = new MapParameter(defaultMapParam);
        result.layers.clear();

        // 保存所有底图中得图层到一个地图参数，格式：【图层名_index】=providerIndex
        int layerIndex = -1;
        int providerIndex = -1;
        for (MapParameter parameter : parameters) {
            providerIndex++;
            for (Layer l : parameter.layers) {
                Layer l1 = l.copy();
                result.layers.add(l1);
                layerIndex++;
                layerProviderIndex.put(l1.name + "_" + layerIndex, providerIndex);
            }
        }
        Rectangle2D[] bounds = new Rectangle2D[parameters.size()];
        for (int i = 0; i < parameters.size(); i++) {
            bounds[i] = parameters.get(i).bounds;
        }
        result.bounds = Rectangle2D.union(bounds);
        if (!visibleScales.isEmpty()) {
            result.visibleScalesEnabled = true;
            result.visibleScales = new double[visibleScales.size()];
            for (int i = 0; i < result.visibleScales.length; i++) {
                result.visibleScales[i] = visibleScales.get(i);
            }
        }
        // The view keeps the bounds' left and top and gets a side equal to the bounds width in
        // both directions. For bounds with left 0, top 100 and width 200, and a viewer 800 wide,
        // the ratio is 0.25 and the view becomes (0, -100, 200, 100).
        double widthHeightRatio = result.bounds.width() / result.viewer.getWidth();
        result.viewBounds = new Rectangle2D(result.bounds.getLeft(),
                                            result.bounds.getTop() - (widthHeightRatio * result.viewer.getWidth()),
                                            result.bounds.getLeft() + (widthHeightRatio * result.viewer.getWidth()),
                                            result.bounds.getTop());
        result.center = result.viewBounds.center();
        result.rectify(defaultMapParam, RectifyType.BYVIEWBOUNDS);
        // The floor keeps the scale positive when rectifying yields zero or a near-zero value.
        if (result.scale < 1E-9) {
            result.scale = 1E-9;
        }
        result.antialias = true;
        return result;
    }

    /**
     * Composites the images in order onto dest, feeding each result back in as the next source, so
     * the first path is the bottom of the stack. A single path is copied to dest as it is, and an
     * empty list writes nothing.
     */
    protected void mergeByUrl(List<String> imgPaths, String dest) {
        int count = imgPaths.size();
        if (count == 0) {
            return;
        }
        String src = imgPaths.get(0);
        if (count == 1) {
            try {
                FileUtils.copyFile(new File(src), new File(dest));
            }
            catch (IOException e) {
                logger.debug(e.getMessage(), e);
            }
        }
        // For paths [a, b, c], the first pass composites b with a into dest and the second
        // composites c with dest into dest.
        for (int i = 1; i < count; i++) {
            String f2 = imgPaths.get(i);
            try {
                ImageTool.merge(f2, src, dest, "png");
            }
            catch (Exception e) {
                logger.debug(e.getMessage(), e);
            }
            src = dest;
        }
    }

    /**
     * Returns the smallest rectangle that covers both inputs. For (0,0)-(10,5) and (-2,3)-(8,9)
     * that is (-2,0)-(10,9). A null rectangle yields a copy of the other one, or null when that
     * one lacks a corner. A missing corner on one side takes the other side's corner.
     */
    protected Rectangle2D merge(Rectangle2D rect1, Rectangle2D rect2) {
        if (rect1 == null) {
            if (rect2 == null || rect2.rightTop == null || rect2.leftBottom == null) {
                return null;
            }
            else {
                return new Rectangle2D(rect2);
            }
        }
        if (rect2 == null) {
            if (rect1.rightTop == null || rect1.leftBottom == null) {
                return null;
            }
            else {
                return new Rectangle2D(rect1);
            }
        }
        Rectangle2D result = new Rectangle2D();
        Point2D leftBottom = new Point2D();
        Point2D rightTop = new Point2D();
        if (rect1.leftBottom == null) {
            if (rect2.leftBottom == null) {
                leftBottom = null;
            }
            else {
                leftBottom = new Point2D(rect2.leftBottom);
            }
        }
        else {
            if (rect2.leftBottom == null) {
                leftBottom = new Point2D(rect1.leftBottom);
            }
            else {
                if (rect1.leftBottom.x > rect2.leftBottom.x) {
                    leftBottom.x = rect2.leftBottom.x;
                }
                else {
                    leftBottom.x = rect1.leftBottom.x;
                }

                if (rect1.leftBottom.y > rect2.leftBottom.y) {
                    leftBottom.y = rect2.leftBottom.y;
                }
                else {
                    leftBottom.y = rect1.leftBottom.y;
                }
            }
        }
        if (rect1.rightTop == null) {
            if (rect2.rightTop == null) {
                rightTop = null;
            }
            else {
                rightTop = new Point2D(rect2.rightTop);
            }
        }
        else {
            if (rect2.rightTop == null) {
                rightTop = new Point2D(rect1.rightTop);
            }
            else {
                if (rect1.rightTop.x > rect2.rightTop.x) {
                    rightTop.x = rect1.rightTop.x;
                }
                else {
                    rightTop.x = rect2.rightTop.x;
                }

                if (rect1.rightTop.y > rect2.rightTop.y) {
                    rightTop.y = rect1.rightTop.y;
                }
                else {
                    rightTop.y = rect2.rightTop.y;
                }
            }
        }
        result.leftBottom = leftBottom;
        result.rightTop = rightTop;
        return result;
    }

    /**
     * 根据provider位置获得QueryParameterSet
     *
     * @return QueryParameterSet
     */
    protected QueryParameterSet getQueryParameters(QueryParameterSet queryParam, int index) {
        QueryParameterSet qpSet = new QueryParameterSet();

        if (providerParameters.size() == 0) {
            try {
                getDefaultMapParameter(null);
            }
            catch (Exception e) {
                logger.warn(e.getMessage(), e);
                return null;
            }
        }
        List<MapParameter> mapParameters = providerParameters.get(index);
        List<Layer> layers = new ArrayList<>();
        for (MapParameter mapParameter : mapParameters) {
            layers.addAll(mapParameter.layers);
        }
        List<QueryParameter> qps = new ArrayList<>();
        //根据第一个含子图层的图层的子图层名称过滤查询参数
        for (Layer layer : layers) {
            LayerCollection subLayers = layer.subLayers;
            if (subLayers == null) {
                continue;
            }
            for (int m = 0; m < subLayers.size(); m++) {
                Layer subLayer = subLayers.get(m);
                for (int j = 0; j < queryParam.queryParams.length; j++) {
                    QueryParameter qp = queryParam.queryParams[j];
                    if (qp.name.equals(subLayer.name)) {
                        qps.add(qp);
                    }
                }
            }
            break;
        }
        qpSet.queryOption = queryParam.queryOption;
        qpSet.customParams = queryParam.customParams;
        // Providers are queried from record 0, so the count is widened to reach the end of the
        // page. For startRecord 20 and expectCount 10, each provider is asked for 30 records.
        if (queryParam.startRecord > 0) {
            qpSet.expectCount = queryParam.startRecord + queryParam.expectCount;
        }
        else {
            qpSet.expectCount = queryParam.expectCount;
        }
        qpSet.startRecord = 0;
        qpSet.networkType = queryParam.networkType;
        qpSet.queryParams = qps.toArray(new QueryParameter[qps.size()]);
        if (qpSet.queryParams.length == 0) {
            return null;
        }
        return qpSet;
    }

    /**
     * 根据查询起始索引，查询条数获得最终的结果集
     *
     * @param queryResultList 全部结果
     * @param startRecord     起始索引
     * @param expectCount     查询最大返回数
     * @return 期望结果集
     */
    protected QueryResult getExpectedResult(List<QueryResult> queryResultList, int startRecord, int expectCount) {
        QueryResult queryResult = new QueryResult();
        int totalCount = 0;
        int currentCount = 0;
        int temp = 0;
        List<Recordset> resultSet = new ArrayList<>();

        //按provider列表进行遍历，每次增加结果后进行判断，
        for (QueryResult result : queryResultList) {
            totalCount += result.totalCount;
            Recordset[] recordsets = result.recordsets;
            for (int t = 0; recordsets != null && t < recordsets.length; t++) {
                Recordset recordset = recordsets[t];
                if (recordset.features == null) {
                    resultSet.add(new Recordset(recordset));
                }
                else {
                    // Worked example: two recordsets of 30 features, startRecord 25 and
                    // expectCount 10. The first gives an offset of 25 and a length of 30 - 25 = 5.
                    // The second starts at 0 with a length of 35 - 30 = 5, so currentCount ends at
                    // 10.
                    if (startRecord < temp + recordset.features.length && currentCount < expectCount) {
                        int preStartIndex = 0;
                        int il = recordset.features.length;
                        preStartIndex = (startRecord > temp) ? (startRecord - temp) : preStartIndex;
                        if (startRecord + expectCount < temp + recordset.features.length) {
                            il = startRecord + expectCount - temp;
                        }
                        il -= preStartIndex;
                        Recordset record = getRecordset(recordset, preStartIndex, il);
                        resultSet.add(record);
                        currentCount += il;
                    }
                    temp += recordset.features.length;
                }
            }
        }
        queryResult.totalCount = totalCount;
        queryResult.currentCount = currentCount;
        queryResult.recordsets = resultSet.toArray(new Recordset[resultSet.size()]);
        return queryResult;
    }

    /**
     * Copies the field metadata and takes count features starting at fromIndex. System.arraycopy
     * throws when that range runs past the feature array.
     */
    protected Recordset getRecordset(Recordset recordset, int fromIndex, int count) {
        Recordset result = new Recordset();
        result.datasetName = recordset.datasetName;
        if (recordset.fields != null) {
            result.fields = new String[recordset.fields.length];
            System.arraycopy(recordset.fields, 0, result.fields, 0, result.fields.length);
        }
        if (recordset.fieldCaptions != null) {
            result.fieldCaptions = new String[recordset.fieldCaptions.length];
            System.arraycopy(recordset.fieldCaptions, 0, result.fieldCaptions, 0, result.fieldCaptions.length);
        }
        if (recordset.fieldTypes != null) {
            result.fieldTypes = new FieldType[recordset.fieldTypes.length];
            System.arraycopy(recordset.fieldTypes, 0, result.fieldTypes, 0, result.fieldTypes.length);
        }
        Feature[] fs = new Feature[count];
        System.arraycopy(recordset.features, fromIndex, fs, 0, count);
        result.features = fs;
        return result;
    }

    /**
     * providers becomes a new list while the other collections are cleared in place. setting, the
     * names and the image cache helper are left as they are.
     */
    private void reset() {
        providers = new ArrayList<>();
        providerParameters.clear();
        mapParameters.clear();
        mapNames.clear();
        layerProviderIndex.clear();
    }

    /**
     * Renames layers in place. Null entries are skipped but still use up an index, which keeps
     * each suffix equal to the layer's position and aligned with merge's layerIndex.
     */
    private static MapParameter uniqueLayerNames(MapParameter parameter) {
        if (parameter == null) {
            return null;
        }
        List<Layer> layers = parameter.layers;
        if (layers == null) {
            return null;
        }
        for (int i = 0; i < layers.size(); i++) {
            Layer l = layers.get(i);
            if (l != null) {
                l.name = l.name + "_" + i;
            }
        }
        return parameter;
    }

    /**
     * 构建provider合成图配置时默认mapParameter
     *
     * @return 合并后的MapParameter
     */
    private MapParameter buildDefaultMapParameter() {
        lock.lock();
        try {
            if (!mapParameters.isEmpty()) {
                MapParameter result = merge(mapParameters);
                result.name = defaultName;
                return result;
            }

            int count = providers.size();
            if (CollectionUtils.isEmpty(mapNames)) {
                //遍历服务，添加到mapparameter列表
                for (int i = 0; i < count; i++) {
                    try {
                        List<String> names = providers.get(i).getNames();
                        MapParameter mapParameter = providers.get(i).getDefaultMapParameter(names.get(0));
                        this.mapParameters.add(mapParameter);
                        List<MapParameter> parameters = new ArrayList<>();
                        parameters.add(mapParameter);
                        providerParameters.put(i, parameters);
                    }
                    catch (Exception e) {
                        logger.warn(e.getMessage(), e);
                    }
                }
            }
            else {
                for (String mapName : mapNames) {
                    for (int i = 0; i < count; i++) {
                        List<String> names = providers.get(i).getNames();
                        try {
                            if (names.contains(mapName)) {
                                MapParameter mapParameter = providers
                                        .get(i).getDefaultMapParameter(mapName);
                                this.mapParameters.add(mapParameter);
                                if (providerParameters.containsKey(i)) {
                                    providerParameters.get(i).add(mapParameter);
                                }
                                else {
                                    List<MapParameter> parameters = new ArrayList<>();
                                    parameters.add(mapParameter);
                                    providerParameters.put(i, parameters);
                                }
                                break;
                            }
                        }
                        catch (Exception e) {
                            logger.warn(e.getMessage(), e);
                        }
                    }
                }
            }

            MapParameter result = merge(mapParameters);
            if (result != null) {
                result.name = defaultName;
            }
            return result;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Providers that match configured names are appended in the order of those names, and each
     * unmatched provider is then inserted at its original index. For providers P0{a}, P1{b}, P2{c}
     * and names [c, a], the order becomes [P2, P1, P0] with names [c, b, a].
     */
    private void rebuildProviders() {
        //按照配置的mapName的顺序重新组装provider，其他顺序一致，配置的名称任选其一
        List<MapProvider> curProviders = new ArrayList<>();
        List<String> curMapNames = new ArrayList<>();
        Map<Integer, MapProvider> temp = new HashMap<>();
        int count = providers.size();
        for (String name : mapNames) {
            for (int i = 0; i < count; i++) {
                if (providers.get(i).getNames().contains(name)) {
                    curProviders.add(providers.get(i));
                    curMapNames.add(name);
                    temp.put(i, providers.get(i));
                    break;
                }
            }
        }
        if (temp.size() < count) {
            for (int i = 0; i < count; i++) {
                if (!temp.containsKey(i)) {
                    curProviders.add(i, providers.get(i));
                    // An unmatched provider contributes its first name, so mapNames ends up with
                    // one entry per provider.
                    curMapNames.add(i, providers.get(i).getNames().get(0));
                }
            }
        }
        providers = curProviders;
        mapNames = curMapNames;

    }

    /**
     * 获取合成图存放路径
     *
     * @param mapParameter     mapParameter
     * @param mapImageCriteria mapImageCriteria
     * @return 路径
     */
    private String getImagePath(MapParameter mapParameter, ImageOutputOption mapImageCriteria) {
        // imageCacheHelper exists only after initImageCache has run.
        return imageCacheHelper.getImageFileName(mapParameter, mapImageCriteria);
    }

    private String toUrl(String localPath) {
        return imageCacheHelper.pathToUrl(localPath);
    }

    /**
     * A missing or unreadable cached file throws IOException, which getMapImage catches and logs.
     */
    private static byte[] readFileBytes(String imagePath) throws IOException {
        return FileUtils.readFileToByteArray(new File(imagePath));
    }


    /**
     * 判断列表中是否包含指定分辨率
     */
    private static boolean containsScale(List<Double> scales, double scale) {
        for (Double s : scales) {
            if (Math.abs((1 / s) - (1 / scale)) < scaleTolerance) {
                return true;
            }
        }
        return false;
    }

    private void initImageCache() {
        // The output directory is made absolute before it is passed on with the output site the
        // cache helper uses to build URLs.
        String outputDirPath = Tool.getOutputPath(setting.getOutputPath());
        String outputRootPath = new File(outputDirPath).getAbsolutePath();
        imageCacheHelper = new ImageCacheHelperImpl(outputRootPath, setting.getOutputSite());

    }

    @Override
    public boolean support(String mapName, MapCapability capability) {
        if (capability == MapCapability.MBStyle || capability == MapCapability.MVTCapabilities) {
            return false;
        }
        String[] configureFileNames = setting.mapNames;
        int size = providers.size();
        if (!ArrayUtils.isEmpty(configureFileNames) && configureFileNames.length == size) {
            for (int i = 0; i < size; i++) {
                if (providers.get(i).support(configureFileNames[i], capability)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType styleType) {
        lock.lock();
        try {
            VectorStyle vectorStyle = null;
            int count = providers.size();
            String errorMsg = null;
            Exception ex = null;
            for (int i = 0; i < count; i++) {
                try {
                    List<String> names = filterNames(providers.get(i).getNames());
                    vectorStyle = providers.get(i).getVectorStyle(names.get(0), layerNames, styleType);
                    if (vectorStyle != null) {
                        break;
                    }
                }
                catch (Exception e) {
                    errorMsg = e.getMessage();
                    ex = e;
                }
            }
            if (vectorStyle == null && errorMsg != null) {
                //结果为空，并且有错误信息，作为异常上传到客户端
                throw new IllegalArgumentException(errorMsg, ex);
            }
            return vectorStyle;
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParameter) {
        lock.lock();
        try {
            VectorStyle vectorStyle = null;
            int count = providers.size();
            String errorMsg = null;
            Exception ex = null;
            for (int i = 0; i < count; i++) {
                try {
                    List<String> names = filterNames(providers.get(i).getNames());
                    vectorStyleParameter.mapName = names.get(0);
                    vectorStyle = providers.get(i).getVectorStyle(vectorStyleParameter);
                    if (vectorStyle != null) {
                        break;
                    }
                }
                catch (Exception e) {
                    errorMsg = e.getMessage();
                    ex = e;
                }
            }
            if (vectorStyle == null && errorMsg != null) {
                //结果为空，并且有错误信息，作为异常上传到客户端
                throw new IllegalArgumentException(errorMsg, ex);
            }
            return vectorStyle;
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public byte[] getResource(String mapName, ResourceParameter parameter, Point2D[] pnt2ds) {
        lock.lock();
        try {
            byte[] result = null;
            int count = providers.size();
            String errorMsg = null;
            Exception ex = null;
            for (int i = 0; i < count; i++) {
                try {
                    List<String> names = filterNames(providers.get(i).getNames());
                    result = providers.get(i).getResource(names.get(0), parameter, pnt2ds);
                    if (result != null) {
                        break;
                    }
                }
                catch (Exception e) {
                    errorMsg = e.getMessage();
                    ex = e;
                }
            }
            if (result == null && errorMsg != null) {
                //结果为空，并且有错误信息，作为异常上传到客户端
                throw new IllegalArgumentException(errorMsg, ex);
            }
            return result;
        }
        finally {
            lock.unlock();
        }
    }

    public boolean updateMap(MapParameter mapParameter) {
        throw new UnsupportedOperationException("updateMap unsupported!");
    }

}
