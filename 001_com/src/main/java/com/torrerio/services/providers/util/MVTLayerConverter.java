/*
 * Turns the features that a GeoTools query returns from one feature store into Mapbox vector tile
 * layers. handle picks zero, one or two target layers by looking up the store's name in the normal
 * and region-label dataset sets. convertFeatures then reads each feature's non-geometry attributes
 * as typed field values and sends one encoding task per feature and layer to a thread pool. The
 * tasks collect encoded features into per-layer concurrent sets and share one property table.
 * After all tasks are awaited, each layer builder receives its set, the extent pixelWidth and the
 * shared properties.
 */
package com.torrerio.services.providers.util;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.BoundsWithPrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.providers.QueryHelper;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.wdtinc.mapbox_vector_tile.VectorTile;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerBuild;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerParams;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerProps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.Query;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.feature.FeatureIterator;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.opengis.feature.Feature;
import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.type.AttributeDescriptor;
import org.slf4j.cal10n.LocLogger;

/**
 * 将查询到的功能集合转为MVT图层
 */


public class MVTLayerConverter extends MVTLayerQueryBase implements GeoToolsQueryHelper.GeoToolsQueryHandler<List<VectorTile.Tile.Layer>> {

    /**
     * These defaults are replaced in the constructor. Membership by a store's local name decides
     * which layers it yields.
     */
    Set<String> normalDatasets = Sets.newHashSet();
    Set<String> regionLabelDatasets = Sets.newHashSet();
    // 切片分辨率
    int pixelWidth;
    // 地图范围，用于坐标计算
    BoundsWithPrjCoordSys bounds;
    private String dataSourceName;
    private PrjCoordSys sourcePrj;

    protected static final String REGION_THEME_LABEL_POSTFIX = "_ip";// 面标签专题图图层名的conventinal naming
    private static final LocLogger logger = LogUtil.getLocLogger(MVTLayerConverter.class);


    /**
     * Both sets and bounds are kept as the references passed in.
     */
    public MVTLayerConverter(Set<String> normalDatasets, Set<String> regionLabelDatasets, int pixelWidth, BoundsWithPrjCoordSys bounds, String dataSourceName, PrjCoordSys sourcePrj) {
        this.normalDatasets = normalDatasets;
        this.regionLabelDatasets = regionLabelDatasets;
        this.pixelWidth = pixelWidth;
        this.bounds = bounds;
        this.dataSourceName = dataSourceName;
        this.sourcePrj = sourcePrj;
    }


    /**
     * Optional. When it is null, each conversion creates and shuts down its own single-thread
     * executor. An injected pool is never shut down here.
     */
    private ExecutorService threadPool;


    public void setThreadPool(ExecutorService threadPool) {
        this.threadPool = threadPool;
    }


    @Override
    public List<VectorTile.Tile.Layer> handle(SimpleFeatureStore featureStore, Query query, PrjCoordSys targetPrj) throws IOException {
        List<LayerOperate> layerInfos = new ArrayList<>();
        // 获取queryFeatures 对应layerName
        String layerName = featureStore.getName().getLocalPart();

        // add layer info
        if (normalDatasets.contains(layerName)) {
            // A store "roads" in source "ds" yields "roads@ds", and "roads_ip@ds" if it is also a
            // region-label dataset. A store in neither set yields an empty list.
            layerInfos.add(new NotRegionLabel(layerName + "@" + dataSourceName));
        }
        if (regionLabelDatasets.contains(layerName)) {
            layerInfos.add(new RegionLabel(layerName + REGION_THEME_LABEL_POSTFIX + "@" + dataSourceName));
        }

        List<VectorTile.Tile.Layer> layers = convertFeatures(featureStore, query, layerInfos, targetPrj);

        return layers;
    }


    /**
     * Parses the text after the last '-', so "roads-17" gives 17. With no '-', the whole ID is
     * parsed. A non-numeric result falls back to the absolute hash of the full ID.
     */
    protected long findLongFeatureId(Feature feature) {
        String id = feature.getIdentifier().getID().substring(feature.getIdentifier().getID().lastIndexOf('-') + 1);
        try {
            return Long.valueOf(id);
        } catch (NumberFormatException e) {
            return Math.abs(feature.getIdentifier().getID().hashCode());
        }
    }


    /**
     * 功能集合转化为mvt图层
     *
     * @param layerInfos 配置的图层信息，可能为普通制图、面标签专题图以及面渐变专题图
     * @return mvt图层列表
     */
    private List<VectorTile.Tile.Layer> convertFeatures(SimpleFeatureStore featureStore, Query query, List<LayerOperate> layerInfos, PrjCoordSys targetPrjCoorSys) throws IOException {
        SimpleFeatureCollection featureCollection = featureStore.getFeatures(query);
        FeatureIterator<SimpleFeature> iterator = featureCollection.features();
        // 获取属性信息
        List attributes = featureStore.getSchema().getAttributeDescriptors();
        // Maps each field's local name to its Java binding, used later to pick each value's field
        // type.
        Map<String, Class<?>> typeMap = Maps.newHashMap();
        for (int i = 0; i < attributes.size(); i++) {
            AttributeDescriptor attribute = (AttributeDescriptor) attributes.get(i);
            // 将字段名和对应的字段类型映射存储，用于转换返回结果的属性值
            typeMap.put(attribute.getLocalName(), attribute.getType().getBinding());
        }

        // 构建图层Builder
        int layerSize = layerInfos.size();
        // builders and caches are parallel to layerInfos by index. The sets are concurrent because
        // pool tasks add features from other threads, and duplicate features collapse by equality.
        List<VectorTile.Tile.Layer.Builder> builders = new ArrayList<>();
        // 用于缓存要素，以去重
        List<Set<VectorTile.Tile.Feature>> caches = new ArrayList<>();

        for (LayerOperate layerInfo : layerInfos) {
            builders.add(MvtLayerBuild.newLayerBuilder(layerInfo.getLayerName(), new MvtLayerParams()));
            caches.add(Sets.<VectorTile.Tile.Feature>newConcurrentHashSet());
        }

        // 图层属性对象（图层的字段、字段值描述）
        MvtLayerProps layerProps = new MvtLayerProps();

        // geometry对象属性过滤线程间同步锁
        ReentrantReadWriteLock filterFeatureLock = new ReentrantReadWriteLock();

        GeometryFactory geometryFactory = new GeometryFactory();
        // 转换query bounds的坐标系，保持与geotools query返回的Feature的Geometry一致
        // 转换后的坐标位于原始数据对应的坐标系，而非配置文件的坐标系，所以用sourcePrj
        Rectangle2D clipRect = CoordinateConversionTool.convert(new Rectangle2D(bounds),sourcePrj, targetPrjCoorSys);
        Envelope clipEnv = new Envelope(clipRect.getLeft(), clipRect.getRight(), clipRect.getBottom(), clipRect.getTop());

        // Envelope of clip box with buffer for no missing geometry
        // mvt裁剪默认瓦片的(0,0)-(W,H)冗余1/500
        double buffer = clipEnv.getWidth() / 500.0;
        Envelope filterEnv = new Envelope(clipEnv.getMinX() - buffer, clipEnv.getMaxX() + buffer, clipEnv.getMinY() - buffer, clipEnv.getMaxY() + buffer);

        List<Future> futures = new ArrayList<>();
        ExecutorService threadPool = this.threadPool;
        boolean shouldClose = false;
        if (threadPool == null) {
            threadPool = Executors.newSingleThreadExecutor();
            shouldClose = true;
        }

        try {
            while (iterator.hasNext()) {
                SimpleFeature feature = iterator.next();

                // 得到第一个Geometry列的属性
                GeometryAttribute geoAttribute = feature.getDefaultGeometryProperty();
                String geomColumnName = geoAttribute == null ? null : geoAttribute.getName().getLocalPart();
                // 读取属性总是不转换投影
                if (geoAttribute != null) {
                    Iterator<Property> propertyIterator = feature.getProperties().iterator();
                    // 缓存转换后的属性值(字段名，字段值)
                    Map<String, Object> properties = new HashMap<>();
                    while (propertyIterator.hasNext()) {
                        Property property = propertyIterator.next();
                        if (!StringUtils.equals(property.getName().getLocalPart(), geomColumnName)) {
                            // A null value stays null, a Date goes through QueryHelper.formatDate,
                            // and anything else uses toString before conversion to the field type.
                            String value = property.getValue() == null? null: property.getValue() instanceof Date ? QueryHelper.formatDate((Date) property.getValue()) :
                                    property.getValue().toString();
                            String fieldName = property.getName().getLocalPart();
                            // # TODO:去掉多余的Date格式转换
                            properties.put(fieldName, toFieldValue(value, GeoToolsCommontypesConversion.getFieldType(typeMap.get(fieldName))));
                        }
                    }
                    Geometry geometry = (Geometry) geoAttribute.getValue();

                    // 并发在每个图层中执行 生成图层、属性、过滤等操作
                    for (int i = 0; i < layerSize; i++) {

                        VectorTile.Tile.Layer.Builder layerBuilder = builders.get(i);
                        Set<VectorTile.Tile.Feature> cache = caches.get(i);
                        LayerOperate layerInfo = layerInfos.get(i);

                        // A null result skips this feature for this layer only. Every layer's
                        // clone carries the same properties map.
                        Geometry clone = layerInfo.getGeometry(geometry);
                        if (layerBuilder == null || clone == null) {
                            continue;
                        }
                        // set attributes
                        clone.setUserData(properties); // cache properties

                        // 在线程池中执行 mvt编码生成（要素属性、空间信息、要素编号）
                        try {
                            // If submit fails, the failure is logged at debug level and the
                            // feature is left out of that layer.
                            futures.add(threadPool.submit(new LayerBuilderGenerator(geometryFactory, clone, targetPrjCoorSys, this.sourcePrj, layerProps, filterFeatureLock, clipEnv, filterEnv, cache, pixelWidth, findLongFeatureId(feature))));
                        } catch (Exception e) {
                            logger.debug("geotools转换geometry失败：" + e);
                        }

                    }
                }
            }
        } finally {
            // Closing the iterator and shutting down an owned executor before waiting is allowed,
            // because shutdown still runs tasks already submitted.
            iterator.close();
            if (shouldClose) {
                threadPool.shutdown();
            }
        }

        try {
            // A failed task is logged and the others are still awaited. An interrupt stops the
            // waiting, and the layers are built from whatever the caches hold by then.
            for (Future f : futures) {
                try {
                    f.get();
                } catch (ExecutionException e) {
                    logger.warn(e.getMessage(), e);
                }
            }
        } catch (InterruptedException e) {
            logger.warn(e.getMessage(), e);
        } finally {
            if (shouldClose) {
                threadPool.shutdown();
            }
        }
        List<VectorTile.Tile.Layer> layers = new ArrayList<>();
        for (int i = 0; i < layerSize; i++) {
            // Features are added only after all waiting ends. Each layer's extent is set to
            // pixelWidth.
            builders.get(i).addAllFeatures(caches.get(i));
            builders.get(i).setExtent(pixelWidth);
            MvtLayerBuild.writeProps(builders.get(i), layerProps);
            layers.add(builders.get(i).build());
        }
        return layers;
    }


}
