/*
 * Builds Mapbox vector tile layers for one dataset and one tile from a record set read through the
 * UGC data engine. getMVTLayer first picks the layer operations (normal, region label, or both)
 * from the two name sets. It then asks the subclass's getRecordset for the records inside the clip
 * bounds and turns each record's attributes and geometry into input for a LayerBuilderGenerator
 * task, one per layer whose operation yields a geometry. The tasks fill per-layer concurrent
 * feature sets and share one MvtLayerProps guarded by a read/write lock. After all futures are
 * awaited, each builder receives its features, extent and properties. queryByBoundsFromDataset is
 * a protected helper that runs the bounded query with the right cursor type.
 */
package com.torrerio.services.providers.util;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TextStyle;
import com.torrerio.services.providers.QueryHelper;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.CoordinateConversionToolUseUGO;
import com.wdtinc.mapbox_vector_tile.VectorTile;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerBuild;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerParams;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerProps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * UGC实现MVT格式瓦片
 * 基于com.wdtinc:vector-tile
 */
public abstract class AbstractUGCMVTLayerQuery extends MVTLayerQueryBase implements MVTLayerQuery {

    /**
     * Start-record threshold above which cursorTypeFor switches to a dynamic cursor; a start of
     * exactly 50000 still gets a static cursor.
     */
    private static final int DYNAMIC_CURSOR_RECORD_LIMIT = 50000;
    /**
     * Executor for the feature-building tasks. It may be null, in which case getMVTLayer creates a
     * single-thread executor for that call and shuts it down itself.
     */
    private ExecutorService threadPool;
    /**
     * Attribute key for the first non-empty text of a text geometry; later texts use this key with
     * _1, _2 and so on appended.
     */
    private static final String TEXT_VALUE_FIELD = "TEXT_VALUE";
    private static final String TEXT_STYLE_INFO_FIELD = "TEXT_STYLE_INFO";
    private static final String KEY_SEPARATOR = "_";

    public AbstractUGCMVTLayerQuery(ExecutorService threadPool) {
        this.threadPool = threadPool;
    }


    public List<VectorTile.Tile.Layer> getMVTLayer(Set<String> normalDatasets, //需要获取除区域专题图外的UGC图层名
                                                   Set<String> regionLabelDatasets, //需要获取区域专题图的UGC图层名
                                                   final Rectangle2D bounds,
                                                   String dataSourceName,
                                                   PrjCoordSys sourcePrj,
                                                   final int pixelWidth,
                                                   QueryParameterSet queryParameterSet,
                                                   String datasetName,
                                                   PrjCoordSys targetPrj, QueryParameter queryParameter, String displayerFilter) throws Exception {
        // One entry per output layer, normal layer first, then the region-label layer. If the
        // dataset is in neither set the list stays empty and no layers are returned, though the
        // records are still read.
        List<MVTLayerQueryBase.LayerOperate> params = new ArrayList<>();
        if (displayerFilter == null) {
            if (normalDatasets.contains(datasetName)) {
                // Layer name is dataset@datasource, e.g. Roads@World; the region-label variant
                // appends _ip, giving Roads@World_ip.
                MVTLayerQueryBase.LayerOperate layerOperate = new NotRegionLabel(datasetName + "@" + dataSourceName);
                params.add(layerOperate);
            }
            if (regionLabelDatasets.contains(datasetName)) {
                MVTLayerQueryBase.LayerOperate layerOperate = new RegionLabel(datasetName + "@" + dataSourceName + KEY_SEPARATOR + "ip");
                params.add(layerOperate);
            }
        } else {
            // With a filter, a hex hash of the filter text follows _filter, as in
            // Roads@World_ip_filter<hash>, so filtered and unfiltered layers of one dataset get
            // different names.
            String filterKey = hashFilter(displayerFilter);
            if (normalDatasets.contains(datasetName)) {
                MVTLayerQueryBase.LayerOperate layerOperate = new NotRegionLabel(datasetName + "@" + dataSourceName + KEY_SEPARATOR + "filter" + filterKey);
                params.add(layerOperate);
            }
            if (regionLabelDatasets.contains(datasetName)) {
                MVTLayerQueryBase.LayerOperate layerOperate = new RegionLabel(datasetName + "@" + dataSourceName + KEY_SEPARATOR + "ip" + KEY_SEPARATOR + "filter" + filterKey);
                params.add(layerOperate);
            }
        }

        int layerBuilderArraySize = params.size();
        List<Set<VectorTile.Tile.Feature>> mvtFeatures = new ArrayList<>();

        // Builders and feature sets are index-aligned with params, so index i in the loops below
        // always refers to the same layer.
        List<VectorTile.Tile.Layer.Builder> mvtLayerBuilderArray = new ArrayList<>();
        for (MVTLayerQueryBase.LayerOperate layerOperate : params) {
            VectorTile.Tile.Layer.Builder layerBuilder = MvtLayerBuild.newLayerBuilder(layerOperate.getLayerName(), new MvtLayerParams());
            mvtLayerBuilderArray.add(layerBuilder);
            // A concurrent set is used because tasks on the executor add features to it in
            // parallel.
            mvtFeatures.add(Sets.<VectorTile.Tile.Feature>newConcurrentHashSet());
        }
        // One property table and one lock are shared by every task, so writeProps later writes the
        // same key/value table into each layer.
        final MvtLayerProps mvtLayerProps = new MvtLayerProps();
        final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
        final GeometryFactory geometryFactory = new GeometryFactory();
        //转换bounds到目标坐标系
        Rectangle2D newClipBounds = new Rectangle2D(bounds);
        newClipBounds = CoordinateConversionTool.convert(newClipBounds, sourcePrj, targetPrj);
        // Clip envelope in the target coordinate system. The tolerance envelope widens it on every
        // side by 1% of its width, e.g. width 1000 gives a buffer of 10, so minX 0 becomes -10 and
        // maxX 1000 becomes 1010; y uses the same width-based buffer.
        final Envelope clipEnv = new Envelope(newClipBounds.getLeft(), newClipBounds.getRight(), newClipBounds.getBottom(), newClipBounds.getTop());
        final double bufferDistance = clipEnv.getWidth() / 100.0;
        final Envelope tolorentEnv = new Envelope(clipEnv.getMinX() - bufferDistance, clipEnv.getMaxX() + bufferDistance,
                clipEnv.getMinY() - bufferDistance, clipEnv.getMaxY() + bufferDistance);
        // The subclass runs the query with bounds already converted to the target system; the
        // record set is closed in the finally block below.
        Recordset recordset = getRecordset(newClipBounds, queryParameter, datasetName, dataSourceName, queryParameterSet, displayerFilter);
        // 如果选择字段是函数表达式,就利用原始值
        FieldInfos info = recordset.getFieldInfos();
        // Field names as the record set reports them, possibly function expressions; these are the
        // keys resolved for every record.
        List<String> parasCopy = new ArrayList<>();
        for (int i = 0; i < info.getCount(); i++) {
            parasCopy.add(info.get(i).getName());
        }

        // Upper-cased names give a case-insensitive match between a field and its column index.
        List<String> recordsetFieldsToUpper = QueryHelper.getUpperFieldNames(recordset);
        com.torrerio.data.PrjCoordSys ugoPrjCoordSys = recordset.getDataset().getPrjCoordSys();
        com.torrerio.data.PrjCoordSys targetUGOPrjCoordSys = CommontypesConversion.getUGOPrjCoordSys(targetPrj);
        // Geometries are reprojected per record only when a target system is known, neither system
        // is planar and the two differ; otherwise coordinates pass through unchanged.
        boolean updatePrj = targetUGOPrjCoordSys != null && !CoordinateConversionToolUseUGO.isPlaneCoordSys(ugoPrjCoordSys) && !CoordinateConversionToolUseUGO.isPlaneCoordSys(targetUGOPrjCoordSys) && !ugoPrjCoordSys.equals(targetUGOPrjCoordSys);
        List<Future<?>> tasks = new ArrayList<>();
        ExecutorService executorService = threadPool;
        boolean internalExecutor = false;
        // Without a supplied pool a private single-thread executor runs the tasks, and only that
        // private executor is shut down by this method.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
            internalExecutor = true;
        }
        try {
            // Loops while the cursor sits on a record; each pass builds the attribute map,
            // converts the geometry, submits tasks, then moves to the next record.
            while (!recordset.isBOF() && !recordset.isEOF()) {
                // A new map for each record, because the geometries submitted for this record keep
                // it as user data after the loop moves on.
                Map<String, Object> values = new HashMap<>();
                for (String key : parasCopy) {
                    String tempKey;
                    //判断是否是函数表达式
                    if (QueryHelper.isFunctionAsField(key)) {
                        tempKey = QueryHelper.getReturnFieldName(key, false).toUpperCase();
                    } else {
                        tempKey = QueryHelper.getReturnFieldName(key, true).toUpperCase();
                    }
                    int i = recordsetFieldsToUpper.indexOf(tempKey);
                    // A field with no matching column is left out of the map entirely.
                    if (i != -1) {
                        Object obj = recordset.getFieldValue(i);
                        // A null value becomes an empty string and a Date is formatted by
                        // QueryHelper, so every value is a string before type conversion.
                        String value = "";
                        if (obj != null) {
                            if (!(obj instanceof Date)) {
                                value = obj.toString();
                            }
                            //Date 统一格式化
                            else {
                                value = QueryHelper.formatDate((Date) obj);
                            }
                        }
                        // When the field's type is known, the string is converted back to that
                        // type and stored under the original key; otherwise the raw string is
                        // stored under the return field name.
                        FieldInfo fieldInfo = info.get(key);
                        if (fieldInfo != null) {
                            FieldType fieldType = fieldInfo.getType();
                            if (fieldType != null) {
                                // The engine FieldType maps to the commontypes FieldType by
                                // constant name, so valueOf throws IllegalArgumentException if a
                                // name has no counterpart.
                                Object fieldValue = toFieldValue(value, com.torrerio.services.components.commontypes.FieldType.valueOf(fieldType.name()));
                                values.put(key, fieldValue);
                            } else {
                                values.put(QueryHelper.getReturnFieldName(key, false), value);
                            }
                        } else {
                            values.put(QueryHelper.getReturnFieldName(key, false), value);
                        }
                    }
                }

                Geometry ugoGeometry = recordset.getGeometry();
                try {
                    if (ugoGeometry != null) {
                        Geometry newUgoGeometry = null;
                        if (updatePrj) {
                            // The converted geometry replaces the original. The original is
                            // disposed here only when conversion returned a new object, so one
                            // object is never disposed twice.
                            newUgoGeometry = CoordinateConversionToolUseUGO.convert(ugoGeometry, ugoPrjCoordSys, targetUGOPrjCoordSys);
                            if (newUgoGeometry != ugoGeometry) {
                                ugoGeometry.dispose();
                            }
                            ugoGeometry = newUgoGeometry;
                        }
                        com.torrerio.services.components.commontypes.Geometry commontypesGeometry = CommontypesConversion.getGeometry(ugoGeometry);
                        org.locationtech.jts.geom.Geometry sourceGeometry = null;
                        // Text geometries become a point at their first anchor, with their texts
                        // and style written into the attribute map; every other geometry is
                        // converted to JTS.
                        if (commontypesGeometry instanceof GeometryText) {
                            sourceGeometry = textToGeometry((GeometryText) commontypesGeometry, values);
                        } else {
                            sourceGeometry = GeoPackageGeometryConversion.getJtsGeometry(commontypesGeometry);
                        }

                        for (int i = 0; i < layerBuilderArraySize; i++) {
                            VectorTile.Tile.Layer.Builder mvtLayerBuilder = mvtLayerBuilderArray.get(i);
                            Set<VectorTile.Tile.Feature> features = mvtFeatures.get(i);

                            // Each layer operation derives its own geometry from the shared
                            // source, and a null result skips that layer for this record.
                            org.locationtech.jts.geom.Geometry geometry = params.get(i).getGeometry(sourceGeometry);

                            if (mvtLayerBuilder == null || geometry == null) {
                                continue;
                            }
                            // The attribute map travels with the geometry as user data, so the
                            // task can still read it after the record set has moved on or closed;
                            // all layers' geometries for one record share the same map object.
                            geometry.setUserData(values);
                            geometry.normalize();
                            try {
                                // Each task gets this layer's own feature set and the record ID,
                                // plus the shared props, lock, factory and both envelopes.
                                tasks.add(executorService.submit(new LayerBuilderGenerator(geometryFactory, geometry, sourcePrj, targetPrj, mvtLayerProps, readWriteLock,
                                        clipEnv, tolorentEnv, features, pixelWidth,  recordset.getID())));
                            } catch (Exception e) {
                                // A failed submit drops only this layer's feature for this record;
                                // other layers and records continue.
                                logger.debug("geotools转换geometry失败：" + e);
                                continue;
                            }
                        }
                    }

                } finally {
                    // The UGO geometry, converted or not, is released after every record, even
                    // when conversion throws; tasks hold only the JTS geometry built from it.
                    if (ugoGeometry != null) {
                        ugoGeometry.dispose();
                    }
                }

                recordset.moveNext();
            }
        } finally {
            // The record set is closed before the tasks are awaited; the tasks receive only JTS
            // geometries and plain attribute maps, not the record set.
            this.closeRecordset(recordset);
            if (internalExecutor) {
                executorService.shutdown();
            }
        }

        try {
            // Waits for every task before the features are read. A failed task is logged, and the
            // remaining futures are still awaited.
            for (Future future : tasks) {
                try {
                    future.get();
                } catch (ExecutionException e) {
                    logger.warn(e.getMessage(), e);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt stops the wait for futures not yet checked; layers are still built from
            // whatever features the tasks have added so far.
            logger.warn(e.getMessage(), e);
        } finally {
            if (internalExecutor) {
                executorService.shutdown();
            }
        }

        List<VectorTile.Tile.Layer> layers = new ArrayList<>();
        // Layers come out in params order. Each declares pixelWidth as its extent, e.g. 512, for
        // the tile's coordinate space.
        for (int i = 0; i < layerBuilderArraySize; i++) {
            VectorTile.Tile.Layer.Builder mvtLayerBuilder = mvtLayerBuilderArray.get(i);
            Set<VectorTile.Tile.Feature> features = mvtFeatures.get(i);
            // Features are added only now, after every future has been awaited or the wait was
            // interrupted.
            mvtLayerBuilder.addAllFeatures(features);
            mvtLayerBuilder.setExtent(pixelWidth);

            MvtLayerBuild.writeProps(mvtLayerBuilder, mvtLayerProps);
            VectorTile.Tile.Layer layer = mvtLayerBuilder.build();

            layers.add(layer);
        }

        return layers;
    }

    /**
     * Hashes the filter text into an upper-case hex suffix, so equal filters always give the same
     * layer name. Two accumulators walk the bytes of the platform default encoding, the second one
     * byte ahead of the first. hash1 takes one more step than hash2 before the loop breaks, e.g.
     * three characters give hash1 two steps and hash2 one. An empty string skips the loop.
     */
    private String hashFilter(String filterStr) {
        // 两路交替混合字节的字符串哈希，用作带过滤条件的图层名后缀
        int hash1 = 352654597;
        int hash2 = hash1;
        byte[] bytes = filterStr.getBytes();
        int length = filterStr.length();
        for (int i = filterStr.length(); i > 0; i--) {
            // Each step computes 33 times the accumulator plus its arithmetic-shifted high bits,
            // then XORs in the byte, because + binds tighter than ^.
            hash1 = (hash1 << 5) + hash1 + (hash1 >> 27) ^ bytes[length - i];
            if (i <= 2) {
                break;
            }
            hash2 = (hash2 << 5) + hash2 + (hash2 >> 27) ^ bytes[length - i + 1];
        }
        return Integer.toHexString(hash1 + hash2 * 1566083941).toUpperCase();
    }

    /**
     * Turns a text geometry into a JTS point at its first anchor and, when a map is given, records
     * its texts, rotations and style. Example: texts {"A", "", "C"} give TEXT_VALUE=A and
     * TEXT_VALUE_2=C; the empty entry is skipped but still uses up its index.
     */
    private org.locationtech.jts.geom.Geometry textToGeometry(final GeometryText text, Map<String, Object> values) {
        if (values != null) {
            String[] texts = text.texts == null ? ArrayUtils.EMPTY_STRING_ARRAY : text.texts;
            for (int i = 0; i < texts.length; i++) {
                if (!StringUtils.isEmpty(texts[i])) {
                    if (i == 0) {
                        values.put(TEXT_VALUE_FIELD, texts[i]);
                    } else {
                        values.put(StringUtils.joinWith(KEY_SEPARATOR, TEXT_VALUE_FIELD, i), texts[i]);
                    }
                }
            }
            // Rotations and style are serialized by fastjson from TextInfo's public fields into
            // one JSON string attribute.
            values.put(TEXT_STYLE_INFO_FIELD, new TextInfo(text.rotations, text.textStyle).toJSON());
        }
        //根据分辨率校正字体大小
        if (getResolutionMeter() != 0) {
            values.put("TEXT_HEIGHT", text.textStyle.fontHeight / getResolutionMeter());
        }

        org.locationtech.jts.geom.GeometryFactory factory = new org.locationtech.jts.geom.GeometryFactory();
        Coordinate coord = new Coordinate();
        // Only the first point is used, so the text must have at least one anchor point.
        coord.x = text.points[0].x;
        coord.y = text.points[0].y;
        return factory.createPoint(coord);
    }

    private class TextInfo {
        public final double[] rotations;
        public final TextStyle textStyle;

        TextInfo(double[] rotations, TextStyle textStyle) {
            this.rotations = rotations;
            this.textStyle = textStyle;
        }

        public String toJSON() {
            return JSON.toJSONString(this);
        }
    }

    /**
     * dispose runs even if close throws; a null record set is ignored.
     */
    private static void closeRecordset(Recordset recordset) {
        if (recordset != null) {
            try {
                recordset.close();
            } finally {
                recordset.dispose();
            }
        }
    }


    /**
     * 查询记录集。
     *
     * @return 查询得到的记录集对象
     */
    protected Recordset queryByBoundsFromDataset(Dataset ugoDataset, com.torrerio.data.Rectangle2D bounds, com.torrerio.data.PrjCoordSys sourcePrj,
                                                 boolean needConvertPrj, String whereClause, int[] ids,
                                                 QueryParameterSet queryParameterSet) {
        Recordset recordsetResult = null;
        int[] clonedIDs = null;

        // The query works on a copy of the IDs; a null or empty array means no ID condition is
        // built.
        if (null != ids && ids.length > 0) {
            clonedIDs = new int[ids.length];
            System.arraycopy(ids, 0, clonedIDs, 0, ids.length);
        }

        if (null != ugoDataset) {
            GeometryType networkType = queryParameterSet.networkType;
            if (ugoDataset instanceof DatasetVector) {
                // 根据ID来获取一个新的SQL查询条件
                String queryCondition = whereClause;
                // With IDs present, the condition is rebuilt by QueryHelper from the IDs and the
                // where clause.
                if (null != clonedIDs && clonedIDs.length > 0) {
                    queryCondition = QueryHelper.getIDsValues(clonedIDs, whereClause);
                }

                DatasetVector datasetVector = (DatasetVector) ugoDataset;
                DatasetType datasetType = datasetVector.getType();

                // 请求的起始记录大于 50 000 时使用动态游标获取记录集，否则使用静态游标
                CursorType cursorType = cursorTypeFor(queryParameterSet.startRecord);
                com.torrerio.data.Rectangle2D ugoRect = bounds;
                // Bounds are moved into the dataset's own coordinate system only when conversion
                // is requested and bounds are not null.
                if (bounds != null && needConvertPrj) {
                    ugoRect = CoordinateConversionToolUseUGO.convert(ugoRect, sourcePrj, ugoDataset.getPrjCoordSys());
                }
                // Point, line, region and text datasets, their EPS forms, 3D and CAD datasets are
                // queried directly. A network dataset queries its child dataset when the network
                // type is POINT and itself otherwise. Any other vector type leaves the result
                // null.
                if (isBasicVectorType(datasetType) || is3DOrCadType(datasetType)) {
                    recordsetResult = datasetVector.query(ugoRect, queryCondition, cursorType);
                } else if (DatasetType.NETWORK.equals(datasetType)) {
                    // 如果网络协议为点，查询子数据集
                    if (GeometryType.POINT.equals(networkType)) {
                        recordsetResult = datasetVector.getChildDataset().query(ugoRect, queryCondition, cursorType);
                    } else {
                        // 查询线
                        recordsetResult = datasetVector.query(ugoRect, queryCondition, cursorType);
                    }
                }
            } else if (ugoDataset == null) {
                logger.warn(ugoDataset.getName() + " ugoDataset is null");
            } else {
                logger.warn(ugoDataset.getName() + " ugoDataset is not vector");
            }
        } else {
            logger.debug("ugoDataset is null");
        }
        return recordsetResult;
    }

    /**
     * 根据获取一个记录集指针类型
     *
     * @param startRecord 查询起始记录值
     * @return 记录集指针类型
     */
    private CursorType cursorTypeFor(int startRecord) {
        // E.g. startRecord 50000 stays STATIC, 50001 becomes DYNAMIC.
        CursorType cursorType = CursorType.STATIC;
        // 如果请求的起始记录大于 50 000 ，那么使用动态游标
        if (startRecord > DYNAMIC_CURSOR_RECORD_LIMIT) {
            cursorType = CursorType.DYNAMIC;
        }
        return cursorType;
    }


    /**
     * The membership lists are rebuilt on every call; a type outside both lists falls through to
     * the network branch or yields a null result.
     */
    private boolean isBasicVectorType(DatasetType type) {
        List<DatasetType> basicVectorTypeList = new ArrayList<DatasetType>();
        basicVectorTypeList.add(DatasetType.POINT);
        basicVectorTypeList.add(DatasetType.LINE);
        basicVectorTypeList.add(DatasetType.REGION);
        basicVectorTypeList.add(DatasetType.TEXT);
        basicVectorTypeList.add(DatasetType.POINTEPS);
        basicVectorTypeList.add(DatasetType.LINEEPS);
        basicVectorTypeList.add(DatasetType.REGIONEPS);
        basicVectorTypeList.add(DatasetType.TEXTEPS);

        return basicVectorTypeList.contains(type);
    }

    private boolean is3DOrCadType(DatasetType type) {
        List<DatasetType> threeDimensionalVectorTypeList = new ArrayList<DatasetType>();
        threeDimensionalVectorTypeList.add(DatasetType.POINT3D);
        threeDimensionalVectorTypeList.add(DatasetType.LINE3D);
        threeDimensionalVectorTypeList.add(DatasetType.REGION3D);
        threeDimensionalVectorTypeList.add(DatasetType.CAD);

        return threeDimensionalVectorTypeList.contains(type);
    }


    /**
     * Must return the records inside the clip bounds, which are already in the target coordinate
     * system; getMVTLayer reads from it directly and closes and disposes it afterwards.
     */
    public abstract Recordset getRecordset(Rectangle2D clipBounds, QueryParameter tileRequestParam, String docName, String datasourceAlias,
                                           QueryParameterSet clip, String filter);

    /**
     * Resolution used to scale text heights; returning 0 leaves TEXT_HEIGHT out of the text
     * attributes.
     */
    public abstract double getResolutionMeter();
}
