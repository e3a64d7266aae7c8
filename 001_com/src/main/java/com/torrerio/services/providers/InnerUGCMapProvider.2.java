package com.torrerio.services.providers;
import com.torrerio.chart.ChartQuery;
import com.torrerio.chart.ChartQueryParameter;
import com.torrerio.chart.ChartQueryResult;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetGroup;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Resources;
import com.torrerio.data.Size2D;
import com.torrerio.data.SymbolLibrary;
import com.torrerio.data.SymbolLineLibrary;
import com.torrerio.data.SymbolMarker;
import com.torrerio.data.SymbolMarkerLibrary;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.providers.util.ChartUtil;
import com.torrerio.services.providers.util.CloudTransformationUtil;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.cal10n.LocLogger;

class InnerUGCMapProvider implements Disposable {
    private static final double EPSILON = 1e-09;
    private static final String MAP_NAME_KEY = "mapName";
    private static final String QUERY_PARAMETER_SET_KEY = "queryParameterSet";
    private static final String GIF_FORMAT = "GIF";
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.UGCMapProviderResource");
    static final LocLogger logger = LogUtil.getLocLogger(InnerUGCMapProvider.class, resourceManager);

    private String cacheKey;

    private String baseUrl;
    private String mapName;
    private Workspace workspace;
    private MapParameter mapParameter;
    private MapParameter cachedMapParameter;
    private ReentrantLock lock = new ReentrantLock();
    private MapPool mapPool = null;
    private String encodedMapName = null;

    private enum QueryMode {
        SQL, DISTANCE, GEOMETRY, FINDNEAREST, BOUNDS
    }

    private MapImage getResourceImage(ResourceParameter resourceParameter, Point2D[] points, boolean needMapImageData) {
        validateResourceParameter(resourceParameter);

        Resources resources = workspace.getResources();
        ResourceType type2 = resourceParameter.type;
        Style style = resourceParameter.style;
        // format holds the requested width in pixels and is used as the width throughout.
        int format = resourceParameter.width;
        int height = resourceParameter.height;

        MapImage mapImage = new MapImage();

        // One lock covers the file cache check, drawing and writing, so two requests for the same
        // symbol cannot write the same file at once.
        lock.lock();
        try {
            String fambyName = resourceParameter.outputOption.format.name();

            // These formats are drawn and written as png; the extension in both the file path and
            // the url follows this name.
            if (fambyName.equalsIgnoreCase("DEFAULT") || fambyName.equalsIgnoreCase("EPS")
                    || fambyName.equalsIgnoreCase("EMF")
                    || fambyName.equalsIgnoreCase("PDF")) {
                fambyName = "png";
                logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_GETRESOURCE_PICFORMAT_DEFAULT);
            }
            StringBuilder filePathBuilder = new StringBuilder();
            StringBuilder urlPathBuilder = new StringBuilder();
            Point2Ds point2Ds = new Point2Ds();
            if (null != points) {
                for (Point2D aPoint : points) {
                    point2Ds.add(new com.torrerio.data.Point2D(aPoint.x, aPoint.y));
                }
            }
            // 背景位图的参数设置
            com.torrerio.data.Point2D topleft = new com.torrerio.data.Point2D(0, 0);
            com.torrerio.data.Point2D bottomleft = new com.torrerio.data.Point2D(0, height);
            com.torrerio.data.Point2D buttomright = new com.torrerio.data.Point2D(format, height);
            com.torrerio.data.Point2D topright = new com.torrerio.data.Point2D(format, 0);
            // ARGB keeps transparency; BMP and JPG get buffers with no alpha channel instead.
            BufferedImage backgroundBi = new BufferedImage(format, height, BufferedImage.TYPE_INT_ARGB);
            if (resourceParameter.outputOption.format.equals(OutputFormat.BMP)) {
                backgroundBi = new BufferedImage(format, height, BufferedImage.TYPE_INT_RGB);
            } else if (resourceParameter.outputOption.format.equals(OutputFormat.JPG)) {
                backgroundBi = new BufferedImage(format, height, BufferedImage.TYPE_3BYTE_BGR);
            }
            // 符号图片的存储路径
            filePathBuilder.append(baseUrl);
            filePathBuilder.append("resources").append(File.separator);
            File resourcesDir = new File(filePathBuilder.toString());
            // 地图名称
            if (null != resourceParameter.mapName && resourceParameter.mapName.length() > 0) {
                filePathBuilder.append(resourceParameter.mapName);
            } else {
                filePathBuilder.append(mapName);
            }
            filePathBuilder.append(File.separator);
            filePathBuilder.append(type2.name()).append(File.separator);

            urlPathBuilder.append(cacheKey).append("resources").append("/");
            // 地图名称
            if (null != resourceParameter.mapName && resourceParameter.mapName.length() > 0) {
                urlPathBuilder.append(resourceParameter.mapName);
            } else {
                urlPathBuilder.append(mapName);
            }
            urlPathBuilder.append("/");
            urlPathBuilder.append(type2.name()).append("/");

            // 目录不存在时创建
            File fileDir = new File(filePathBuilder.toString());
            // Canonical paths resolve ".." and links, so a mapName or type that climbs out of the
            // resources directory is rejected here before any directory is created.
            if (!isWithinDirectory(resourcesDir, fileDir)) {
                throw new IllegalArgumentException(resourceManager
                                .getMessage(UGCMapProviderResource.UGCMAPPROVIDER_GETRESOURCE_CREATEFILEDIR_FAILD,
                                        fileDir.getName()));
            }
            if (!fileDir.exists()) {
                if (!fileDir.mkdirs()) {
                    throw new IllegalStateException(resourceManager
                                    .getMessage(UGCMapProviderResource.UGCMAPPROVIDER_GETRESOURCE_CREATEFILEDIR_FAILD,
                                            fileDir.getName()));
                }
            }

            if (type2.equals(ResourceType.SYMBOLMARKER)) {
                filePathBuilder.append(style.markerSymbolID);
                urlPathBuilder.append(style.markerSymbolID);
            } else if (type2.equals(ResourceType.SYMBOLLINE)) {
                filePathBuilder.append(style.lineSymbolID);
                urlPathBuilder.append(style.lineSymbolID);
            } else if (type2.equals(ResourceType.SYMBOLFILL)) {
                filePathBuilder.append(style.fillSymbolID);
                urlPathBuilder.append(style.fillSymbolID);
            }

            // The file name combines the style hash with width, height and transparency, so each
            // distinct rendering gets its own cached file.
            int styleHashCode = style.hashCode();
            styleHashCode += new StringBuilder().append(",").append(format).append(",").append(height).append(",")
                    .append(resourceParameter.outputOption.transparent).toString().hashCode();
            urlPathBuilder.append("_").append(styleHashCode).append(".").append(fambyName.toLowerCase());
            filePathBuilder.append("_").append(styleHashCode);

            // Custom points add their own hash to the file name only; the url keeps the name
            // without it.
            if (points != null) {
                HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
                filePathBuilder.append("_").append(hashCodeBuilder.append(points).toHashCode());
            }
            filePathBuilder.append(".").append(fambyName.toLowerCase());
            File file = new File(filePathBuilder.toString());
            // 资源 url 中的地图名称替换为编码后的名称
            String resourceEncodedUrl = urlPathBuilder.toString().replace(mapName, encodedMapName);
            // 缓存中存在此标注的图片
            if (file.exists()) {
                if (needMapImageData) {
                    try {
                        mapImage.imageData = FileUtils.readFileToByteArray(file);
                    } catch (IOException ioException) {
                        mapImage.imageData = null;
                    }
                }
                mapImage.imageUrl = resourceEncodedUrl;
                return mapImage;
            }

            if (type2.equals(ResourceType.SYMBOLMARKER)) {
                // 取点符号库
                SymbolMarkerLibrary markerlibrary = resources.getMarkerLibrary();
                // 创建一个GeoPoint来组合样式
                GeoPoint geopiont = new GeoPoint();

                // 先按照style的构造样式
                GeoStyle pointgeostyle = CommontypesConversion.getUGOStyle(style);
                // 符号大小为图片较短边的1/4
                int imgSizeRate = format < height ? format : height;
                pointgeostyle.setMarkerSize(new Size2D(imgSizeRate / 4.0, imgSizeRate / 4.0));
                geopiont.setStyle(pointgeostyle);
                if (markerlibrary.contains(style.markerSymbolID)) {
                    // 查询符号库
                    SymbolMarker symbolmarker = (SymbolMarker) markerlibrary.findSymbol(style.markerSymbolID);
                    // 符号原点按 50000 的比例换算到图片坐标
                    geopiont.setX(symbolmarker.getOrigin().getX() / 50000.0d * format);
                    geopiont.setY(symbolmarker.getOrigin().getY() / 50000.0d * height);
                } else {
                    // IDs 0 and -1 are accepted without being in the library and are drawn at the
                    // centre; any other missing ID fails.
                    if (style.markerSymbolID != 0 && style.markerSymbolID != -1) {
                        throw new IllegalArgumentException(resourceManager.getMessage(
                                        UGCMapProviderResource.UGCMAPPROVIDER_GETRESOURCE_SYMBOLID_OUT));
                    }
                    // 不在符号库中的 0 或 -1 号符号画在中心点
                    geopiont.setX(format / 2.0);
                    geopiont.setY(height / 2.0);
                }
                this.drawGeometry(geopiont, resources, backgroundBi.getGraphics(), filePathBuilder.toString(),
                        resourceParameter);
                geopiont.dispose();
            } else if (type2.equals(ResourceType.SYMBOLLINE)) {
                // 直线的画法
                SymbolLineLibrary lineLibrary = resources.getLineLibrary();
                // 默认画一条对角线
                if (null == points) {
                    point2Ds.add(topleft);
                    point2Ds.add(buttomright);
                }
                if (lineLibrary.contains(style.lineSymbolID)) {
                    lineLibrary.findSymbol(style.lineSymbolID).draw(backgroundBi, point2Ds,
                            CommontypesConversion.getUGOStyle(style));
                } else {
                    // Line IDs 0 to 5 are drawn as plain geometry even when the library lacks
                    // them; others must exist in the library.
                    if (style.lineSymbolID < 0 || style.lineSymbolID > 5) {
                        throw new IllegalArgumentException(resourceManager.getMessage(
                                                UGCMapProviderResource.UGCMAPPROVIDER_GETRESOURCE_SYMBOLID_OUT));
                    }

                    com.torrerio.data.Geometry tmpGeo = new GeoLine(point2Ds);
                    tmpGeo.setStyle(CommontypesConversion.getUGOStyle(style));

                    backgroundBi.getGraphics().fillRect(0, 0, format, height);
                    this.drawGeometry(tmpGeo, resources, backgroundBi.getGraphics(), filePathBuilder.toString(),
                            resourceParameter);
                    tmpGeo.dispose();
                }
            } else if (type2.equals(ResourceType.SYMBOLFILL)) {
                // symbolfill的画法
                SymbolLibrary fillLibrary = resources.getFillLibrary();
                // Without custom points the fill covers the whole image as a four-corner region.
                if (null == points) {
                    point2Ds.add(topleft);
                    point2Ds.add(bottomleft);
                    point2Ds.add(buttomright);
                    point2Ds.add(topright);
                }
                // Fill IDs 0 to 7 are allowed without a library entry; others must exist in the
                // library.
                if (!fillLibrary.contains(style.fillSymbolID)
                        && (style.fillSymbolID < 0 || style.fillSymbolID > 7)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(
                                            UGCMapProviderResource.UGCMAPPROVIDER_GETRESOURCE_SYMBOLID_OUT));
                }

                com.torrerio.data.Geometry tmpGeo = new GeoRegion(point2Ds);
                tmpGeo.setStyle(CommontypesConversion.getUGOStyle(style));

                backgroundBi.getGraphics().fillRect(0, 0, format, height);
                this.drawGeometry(tmpGeo, resources, backgroundBi.getGraphics(), filePathBuilder.toString(),
                        resourceParameter);
                tmpGeo.dispose();
            }

            // 输出到文件
            try {
                if (!"png".equalsIgnoreCase(fambyName)) {
                    if (GIF_FORMAT.equalsIgnoreCase(fambyName)) {
                        writeGif(backgroundBi, filePathBuilder.toString(),
                                resourceParameter.outputOption.transparent);
                    } else {
                        ImageIO.write(backgroundBi, fambyName, new File(filePathBuilder.toString()));
                    }
                } else {
                    // png 仅在不透明时写出文件
                    if (!resourceParameter.outputOption.transparent) {
                        ImageIO.write(backgroundBi, fambyName, new File(filePathBuilder.toString()));
                    }
                }
            } catch (IOException e) {
                // A write failure is only logged; the image data is then encoded from memory below
                // instead of read from the file.
                logger.warn(e.getMessage(), e);
            }
            if (needMapImageData) {
                try {
                    // The file exists only if it was written just now; otherwise the buffer is
                    // encoded again in the requested format.
                    if (file.exists()) {
                        mapImage.imageData = FileUtils.readFileToByteArray(file);
                    } else {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        ImageIO.write(backgroundBi, fambyName, byteArrayOutputStream);
                        mapImage.imageData = byteArrayOutputStream.toByteArray();
                    }
                } catch (IOException ioException) {
                    mapImage.imageData = null;
                }
            }
            mapImage.imageUrl = resourceEncodedUrl;
            return mapImage;
        } finally {
            lock.unlock();
        }
    }

    private static boolean isWithinDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The trailing separator stops a sibling such as "resources2" from matching the base
            // "resources"; the base itself also fails, since only paths below it pass.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public QueryResult findNearest(Geometry geometry, double maxDistance, QueryParameterSet queryParamSet) {
        QueryResult result = null;

        checkNotNull(geometry, "geometry");
        if (maxDistance <= 0) {
            String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_FINDNEAREST_MAXDISTANCE_ILLEGALARGUMENT);
            throw new IllegalArgumentException(msg);
        }

        // 只查询属性时也需要先查出几何对象用于计算距离，返回前再去掉
        boolean needRemoveGeom = false;
        // Distances need geometry, so an attribute-only query is widened here and geometry is
        // stripped before returning; this changes the caller's parameter set too.
        if (QueryOption.ATTRIBUTE.equals(queryParamSet.queryOption)) {
            queryParamSet.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
            needRemoveGeom = true;
        }

        QueryParameterSet tmpQueryParameter = new QueryParameterSet(queryParamSet);
        // 判断geometry是否正常
        if (geometry.points != null && geometry.points.length > 0) {
            com.torrerio.data.Geometry configurationGeometry = CommontypesConversion.getUGOGeometry(geometry);
            if (null != configurationGeometry) {
                /*
                 * 先从第0条起取至多100000条记录，再根据距离排序取前 expectCount 个
                 */
                applyExpectCount(tmpQueryParameter);
                int expectCount = tmpQueryParameter.expectCount;
                // maxDistance was already checked above; expectCount is checked after
                // applyExpectCount has had its say.
                if (maxDistance <= 0 || expectCount <= 0) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_FINDNEAREST_FINDNEARST_PARAMILLEGAL));
                }
                tmpQueryParameter.startRecord = 0;
                tmpQueryParameter.expectCount = 100000;

                tmpQueryParameter.standardize();
                QueryResult queryResult = queryByMode(geometry, maxDistance, null, tmpQueryParameter, null, QueryMode.FINDNEAREST);

                // 需要找到最近的k个物体存放在其中
                List<Double> distanceCollection = new ArrayList<Double>();
                List<Integer> geoIndexCollection = new ArrayList<Integer>();
                List<Integer> geoRecordsetsIndexCollection = new ArrayList<Integer>();
                // geoIndexCollection存放的是要素在Recordset中的index
                // geoRecordsetsIndexCollection存放的是要素所属Recordset的位置
                if (null != queryResult && null != queryResult.recordsets && queryResult.totalCount > 0) {
                    // The number kept is the smaller of expectCount and the total, e.g.
                    // expectCount 3 with 10 records keeps 3.
                    int distanceOrder = queryResult.totalCount > expectCount ? expectCount : queryResult.totalCount;
                    int geoIndexList = 0;
                    for (int i = 0; i < queryResult.recordsets.length; i++) {
                        Recordset everyrecordsets = queryResult.recordsets[i];
                        if (null == everyrecordsets || null == everyrecordsets.features) {
                            continue;
                        }
                        int rsLen = everyrecordsets.features.length;
                        for (int iRS = 0; iRS < rsLen; iRS++) {
                            Feature feature = everyrecordsets.features[iRS];
                            if (null == feature || null == feature.geometry) {
                                continue;
                            }
                            com.torrerio.data.Geometry compareGeometry = CommontypesConversion.getUGOGeometry(feature.geometry);
                            if (null != compareGeometry) {
                                // 求一点和所有Recordset的Geometry的最短距离，每点对点计算量较大
                                double distance = Geometrist.distance(configurationGeometry, compareGeometry);
                                // 默认点集Collection是插入order个点, 如果点集小于order个新数进来,就直接加入点集
                                if (distanceCollection.size() < distanceOrder) {
                                    distanceCollection.add(distance);
                                    geoIndexCollection.add(iRS);
                                    geoRecordsetsIndexCollection.add(i);
                                    // geoIndexList counts only the initial fills, so it never
                                    // exceeds distanceOrder.
                                    geoIndexList++;
                                } else {
                                    // 否则找到K个点集里面最远的距离，如果新数比其小，则替换
                                    double tmpDistanceMax = Collections.max(distanceCollection);
                                    if (distance < tmpDistanceMax) {
                                        int tmpIndex = distanceCollection.indexOf(tmpDistanceMax);
                                        distanceCollection.remove(tmpIndex);
                                        geoIndexCollection.remove(tmpIndex);
                                        geoRecordsetsIndexCollection.remove(tmpIndex);
                                        distanceCollection.add(distance);
                                        geoIndexCollection.add(iRS);
                                        geoRecordsetsIndexCollection.add(i);
                                    }
                                }
                            }
                        }
                    }
                    if (!distanceCollection.isEmpty()) {
                        result = buildNearestResult(distanceCollection, geoRecordsetsIndexCollection,
                                geoIndexCollection, queryResult, distanceOrder, geoIndexList);
                        // 把要素按照距离远近进行排序，最近的排第一个
                        sortFeaturesByDistance(result, geometry);
                    } else {
                        logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_FINDNEAREST_FINDNEARST_NORESULT);
                    }
                }
                configurationGeometry.dispose();
            }
        } else {
            logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_FINDNEAREST_GEOMETRY_ILLEGAL);
        }

        // With no usable geometry or no hits an empty result is returned rather than null.
        if (result == null) {
            result = new QueryResult();
        }

        // Geometry is cleared only when this method widened the query, restoring the
        // attribute-only shape the caller asked for.
        if (needRemoveGeom) {
            int sizeI = result.recordsets.length;
            for (int iRecordset = 0; iRecordset < sizeI; iRecordset++) {
                int sizeJ = result.recordsets[iRecordset].features.length;
                for (int jFeature = 0; jFeature < sizeJ; jFeature++) {
                    result.recordsets[iRecordset].features[jFeature].geometry = null;
                }
            }
        }
        return result;
    }

    /**
     * 根据要素到参考要素的距离进行排序
     * 
     * @param queryResult 要素集合
     * @param referGeometry 参考要素
     */
    private void sortFeaturesByDistance(QueryResult queryResult, Geometry referGeometry) {

        if (null == queryResult || null == queryResult.recordsets)
            return;

        for (int i = 0; i < queryResult.recordsets.length; i++) {
            Arrays.sort(queryResult.recordsets[i].features, new FeatureSortComparator(referGeometry));
        }
    }

    /**
     * Orders features by distance to the reference geometry, nearest first; each comparison
     * converts both geometries again.
     */
    class FeatureSortComparator implements Comparator<Feature> {

        private Geometry refGeometry;

        FeatureSortComparator(Geometry refGeom) {

            refGeometry = refGeom;
        }

        @Override
        public int compare(Feature f1, Feature f2) {
            // The difference is rounded away from zero so any nonzero gap stays nonzero after the
            // cast, e.g. 0.3 gives 1 and -0.3 gives -1.
            double dis = distanceBetween(refGeometry, f1.geometry) - distanceBetween(refGeometry, f2.geometry);
            if (dis > 0)
                return (int) Math.ceil(dis);
            if (dis < 0)
                return (int) Math.floor(dis);
            return 0;
        }

        private double distanceBetween(Geometry g1, Geometry g2) {
            return Geometrist.distance(CommontypesConversion.getUGOGeometry(g1), CommontypesConversion.getUGOGeometry(g2));
        }
    }

    @Override
    public void dispose() {
    }

    /**
     * 获取动态投影数据
     *
     * @param mapName 地图名称
     * @return 支持的动态投影坐标系列表
     */
    public List<PrjCoordSys> getDynamicPrjCoordsyses(String mapName) {
        List<PrjCoordSys> dynamicPrjCoordsyses = new ArrayList<>();

        // For custom data types the supported list is used, less 4326 and 3857 unless the custom
        // type itself is one of those two.
        if (CloudTransformationUtil.isCustomDataPrjCoordSysType(mapParameter.customPrjCoordSysType)) {
            // 自定义数据类型下，取支持的动态投影坐标系
            dynamicPrjCoordsyses.addAll(CloudTransformationUtil.getSupportedDymicPrjCoordsyses());

            // 若自定义数据投影不是wgs84或墨卡托，则剔除4326、3857
            PrjCoordSysType prjCoordSysType = mapParameter.customPrjCoordSysType;
            if (!(prjCoordSysType.value() == 4326
                    || prjCoordSysType.value() == 3857)) {
                for (Iterator<PrjCoordSys> it = dynamicPrjCoordsyses.iterator(); it.hasNext();) {
                    PrjCoordSys prjCoordSys = it.next();
                    if (prjCoordSys.epsgCode == 4326 || prjCoordSys.epsgCode == 3857) {
                        it.remove();
                    }
                }
            }
        } else if (!PrjCoordSysType.PCS_NON_EARTH.equals(mapParameter.prjCoordSys.type)) {
            // 地图坐标系不是平面坐标系时，可以对地图进行任意投影
            PrjCoordSys prjCoordSys = new PrjCoordSys();
            prjCoordSys.type = PrjCoordSysType.PCS_ALL;
            dynamicPrjCoordsyses.add(prjCoordSys);
        }

        return dynamicPrjCoordsyses;
    }

    /**
     * 对地图进行多个图表数据集的图表查询。
     *
     * @param chartLayerNames 地图图层的图表数据集名称。
     * @param chartQueryParams 图表查询设置类。
     * @param bounds 地图查询的范围。
     * @return 查询结果。
     * @throws IllegalArgumentException 参数校验失败抛出异常
     */
    public QueryResult queryChart(String[] chartLayerNames, ChartQueryParameterSet chartQueryParams, Rectangle2D bounds) {
        checkNotNull(chartLayerNames, "chartLayerNames");
        checkNotNull(chartQueryParams, "chartQueryParams");
        checkNotNull(bounds, "bounds");
        MapStatusManager manager = null;
        try {
            manager = acquireStatusManager();
            // The pooled map takes this provider's parameters before querying, since another
            // provider may have left it in another state.
            manager.updateStatus(this.mapParameter);
            DatasetGroup[] datasetGroups = ChartUtil.getDatasetGroups(manager.getMap(), chartLayerNames);
            ChartQueryParameter[] parameters = ChartUtil.toUGOChartQueryParameters(chartQueryParams.chartQueryParams);
            ChartQueryResult[] chartQueryResult = ChartQuery
                    .query(datasetGroups, CommontypesConversion.toRectangle2D(bounds), parameters, CursorType.STATIC);

            // -1 is passed when no start or count is set; e.g. startRecord 5 and expectCount 10
            // give start 5 and end 15.
            int start = -1;
            if (chartQueryParams.startRecord >= 0) {
                start = chartQueryParams.startRecord;
            }
            int end = -1;
            if (chartQueryParams.expectCount > 0) {
                end = start + chartQueryParams.expectCount;
            }
            return ChartUtil.fromUGOChartQueryResults(chartQueryResult, start, end);
        } finally {
            // The manager goes back to the pool on every exit, including when the query throws.
            mapPool.release(manager);
        }
    }

    /**
     * Static mode is accepted and ignored; behaviour is the same either way.
     */
    public void setStaticMode(boolean staticMode) {

        // Do nothing.
    }

    /**
     * Callers get the same lock that guards resource image generation, so work under it is
     * serialised with those requests.
     */
    protected ReentrantLock getLock() {
        return lock;
    }

    /**
     * Valid points lie within ±180 on x and ±90 on y, both ends included.
     */
    private boolean isInvalidPoint(com.torrerio.data.Point2D po) {
        return (isOutOfRange(po.getX(), 180) || isOutOfRange(po.getY(), 90));
    }

    private boolean isOutOfRange(double value, double range) {
        return (value > range || value < -range);
    }

    double sphericalDistance(com.torrerio.data.Point2D po1, com.torrerio.data.Point2D po2, double radius) {
        // A point outside that range yields a distance of 0 rather than an error.
        if (isInvalidPoint(po1) || isInvalidPoint(po2))
            return 0;

        double longitude1 = po1.getX();
        double latitude1 = po1.getY();
        double longitude2 = po2.getX();
        double latitude2 = po2.getY();
        double lgtdistance = longitude1 - longitude2;
        // The longitude gap is folded into ±180, e.g. -200 becomes 160 and 200 becomes 160.
        if (lgtdistance < -180) {
            lgtdistance = 360 + lgtdistance;
        } else if (lgtdistance > 180) {
            lgtdistance = 360 - lgtdistance;
        }
        // temp1 builds the squared chord length between the points on a unit sphere.
        double temp1 = Math.cos(latitude1) * Math.cos(latitude1);
        temp1 += Math.cos(latitude2) * Math.cos(latitude2);
        double temp2 = Math.sin(latitude1) - Math.sin(latitude2);
        temp2 = temp2 * temp2;
        temp1 += temp2;
        temp2 = Math.cos(latitude1) * Math.cos(latitude2);
        temp2 *= Math.cos(lgtdistance);
        temp1 -= 2 * temp2;

        // Rounding can push the squared chord slightly below zero; clamping keeps sqrt from
        // returning NaN.
        if (temp1 < 0)
            temp1 = 0;
        // The chord c gives the central angle 2·asin(c/2), scaled by radius to a surface distance.
        return 2 * Math.asin(Math.sqrt(temp1) / 2) * radius;
    }

    QueryResult queryChartLayers(String[] chartLayerNames, ChartQueryParameterSet chartQueryParams) {
        checkNotNull(chartLayerNames, "chartLayerNames");
        checkNotNull(chartQueryParams, "chartQueryParams");
        MapStatusManager manager = null;
        try {
            manager = acquireStatusManager();
            manager.updateStatus(this.mapParameter);
            DatasetGroup[] datasetGroups = ChartUtil.getDatasetGroups(manager.getMap(), chartLayerNames);
            ChartQueryParameter[] parameters = ChartUtil.toUGOChartQueryParameters(chartQueryParams.chartQueryParams);
            ChartQueryResult[] chartQueryResult = ChartQuery.query(datasetGroups, parameters, CursorType.STATIC);
            int start = -1;
            if (chartQueryParams.startRecord >= 0) {
                start = chartQueryParams.startRecord;
            }
            int end = -1;
            if (chartQueryParams.expectCount > 0) {
                end = start + chartQueryParams.expectCount;
            }
            return ChartUtil.fromUGOChartQueryResults(chartQueryResult, start, end);
        } finally {
            mapPool.release(manager);
        }
    }

}
