package com.torrerio.services.providers;
import com.torrerio.analyst.spatialanalyst.BufferAnalystGeometry;
import com.torrerio.analyst.spatialanalyst.BufferAnalystParameter;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.PixelFormat;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.GridValue;
import com.torrerio.services.components.commontypes.GridValues;
import com.torrerio.services.components.commontypes.ImageValue;
import com.torrerio.services.components.commontypes.ImageValues;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.components.spi.AttachmentCapabilities;
import com.torrerio.services.components.spi.BatchEditCapability;
import com.torrerio.services.components.spi.CoordTransferCapabilities;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.FeatureMetadataCapabilities;
import com.torrerio.services.components.spi.GetFeatureSupportDynamicProj;
import com.torrerio.services.components.spi.GridValueCapabilities;
import com.torrerio.services.components.spi.MVTSupportedProvider;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.event.FeatureEditedListener;
import com.torrerio.services.providers.resource.UGCDataProviderResource;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.awt.Point;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.slf4j.cal10n.LocLogger;

/**
 * UGC 数据源提供者
 *
 */
public class UGCDataProvider implements AttachmentCapabilities, BatchEditCapability, MVTSupportedProvider, FeatureMetadataCapabilities,
        ProviderContextAware, GetFeatureSupportDynamicProj, CoordTransferCapabilities, WorkspaceRefreshable, GridValueCapabilities, DataProvider, Disposable {

    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCDataProviderResource");
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.services.providers.UGCDataProviderResource");
    private static final LocLogger operationLogger = LogUtil.getOperationLocLogger(UGCDataProvider.class, operationResourceManager);
    private static final FeatureEditedListener featureEditedListener = EventUtils.getDelegate(FeatureEditedListener.class);

    private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();


    private static class InnerUGCDataProvider  implements Disposable {

        private IWorkspace workspace;
        private Datasource datasource;
        private Map<String, List<FieldInfo>> fieldInfosCache = new HashMap<>();
        /**
         * Every public read path takes this shared read lock and releases it in finally; rwLock
         * comes from the enclosing scope, so writers holding its write lock exclude these reads.
         */
        private ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
        private DatasourceInfo datasourceInfo;


        public ImageValue getImageValue(String name, Point2D point) {
            readLock.lock();
            try {
                Dataset dataset = this.getDataset(name);
                if (!(dataset instanceof DatasetImage)) {
                    throw new NotSupportedException(resourceManager.getMessage("not datasetImage", name));
                }
                DatasetImage datasetImage = (DatasetImage) dataset;
                // A dataset may be closed; it is opened while the read lock is held so that
                // concurrent readers see it open.
                if (!datasetImage.isOpen()) {
                    datasetImage.open();
                }
                return getImageValueByPoint(datasetImage, point);
            } finally {
                readLock.unlock();
            }
        }

        /**
         * 获取某个点的栅格值
         *
         * @param datasetImage 影像数据集。
         * @param point2d      地图坐标系下的一点，该点应该在数据集的范围内。
         * @return 栅格值
         */
        public ImageValue getImageValueByPoint(DatasetImage datasetImage, Point2D point2d) {
            checkNotNull(datasetImage, "datasetImage");
            checkNotNull(point2d, "point2d");
            // The point must lie inside the dataset bounds before xyToImage converts it, so the
            // pixel indexes used below stay within the image.
            checkPointWithin(datasetImage.getBounds(), point2d);

            // Point.x is the column and Point.y is the row; the result fields swap them to match
            // that order.
            Point imagePixel = datasetImage.xyToImage(convertPoint2D(point2d));

            ImageValue imageValue = new ImageValue();
            imageValue.row = imagePixel.y;
            imageValue.column = imagePixel.x;
            imageValue.centerPoint = point2d;
            if (datasetImage.getBandCount() == 1) {
                double pixel = datasetImage.getValue(imagePixel.x, imagePixel.y, 0);
                PixelFormat pixelFormat = datasetImage.getPixelFormat(0);
                Color color = pixelToColor(pixelFormat, pixel);
                // RGB packs 24 bits as 0xRRGGBB; every other format also puts alpha in the top
                // byte, so the int can come out negative when alpha is 128 or more.
                int value = PixelFormat.RGB.equals(pixelFormat) ?
                        (color.getRed() << 16) | (color.getGreen() << 8) | (color.getBlue()) :
                        (color.getAlpha() << 24) | (color.getRed() << 16) | (color.getGreen() << 8) | (color.getBlue());
                imageValue.value = value;
                imageValue.color = color;
            }
            // Multi-band images fill bounds with each band's value cast to int, and leave value
            // and color unset; a zero-band image fills neither.
            if (datasetImage.getBandCount() > 1) {
                int[] bounds = new int[datasetImage.getBandCount()];
                for (int i = 0; i < datasetImage.getBandCount(); i++) {
                    bounds[i] = (int) datasetImage.getValue(imagePixel.x, imagePixel.y, i);
                }
                imageValue.bounds = bounds;
            }
            return imageValue;
        }

        public ImageValues getImageValues(String name, Geometry geom) {

            readLock.lock();
            try {
                DatasetImage dataset = null;
                Dataset datasetOrin = this.getDataset(name);
                if (!(datasetOrin instanceof DatasetImage)) {
                    throw new NotSupportedException(resourceManager.getMessage("not datasetImage", name));
                }
                dataset = (DatasetImage) datasetOrin;
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                // The geometry's bounding rectangle is read first and then filtered down to the
                // geometry itself, so the rectangle has to lie within the dataset bounds even when
                // the geometry covers less.
                ImageValues imageValues = getImageValuesByBounds(dataset, this.getGeometryBounds(geom));
                imageValues = filterImageValuesByGeometry(imageValues, geom, dataset);
                return imageValues;
            } finally {
                readLock.unlock();
            }
        }

        /**
         * <p>
         * 获得图像区域的栅格值。
         * 对于多波段影像，每个像素返回各波段像素值组成的数组。
         * </p>
         *
         * @param datasetImage 影像数据集。
         * @param bounds       数据集地理范围内的一个矩形地理范围，用以描述图像上的一个矩形区域。
         * @return 获取到的图像区域的栅格值。
         */
        public ImageValues getImageValuesByBounds(DatasetImage datasetImage, Rectangle2D bounds) {
            checkNotNull(datasetImage, "datasetImage");
            checkNotNull(bounds, "bounds");
            checkRectangleWithin(datasetImage.getBounds(), bounds);

            Point2D leftBottom = bounds.leftBottom;
            Point2D rightTop = bounds.rightTop;

            Point imageLeftBottom = datasetImage.xyToImage(convertPoint2D(leftBottom));
            Point imageRightTop = datasetImage.xyToImage(convertPoint2D(rightTop));

            // Image rows grow downward, so the top row comes from rightTop and the bottom row from
            // leftBottom. Example: leftBottom at pixel (10, 20) and rightTop at (14, 17) give 5
            // columns and 4 rows.
            int columnCount = imageRightTop.x - imageLeftBottom.x + 1;
            int rowCount = imageLeftBottom.y - imageRightTop.y + 1;

            ImageValues imageValues = new ImageValues();
            imageValues.setRowCount(rowCount);
            imageValues.setColumnCount(columnCount);
            // The row and column counts are checked against the limit before the array is
            // allocated, so an oversized request fails without allocating memory.
            int count = rowCount * columnCount;
            checkCountLimit(count);
            imageValues.setValuesCount(count);

            ImageValue[][] data = new ImageValue[rowCount][columnCount];
            for (int row = 0; row < rowCount; row++) {
                for (int column = 0; column < columnCount; column++) {
                    ImageValue imageValue = new ImageValue();
                    // Each stored row and column is an absolute image pixel index, offset from the
                    // top-left corner of the rectangle, not an index into the result array.
                    imageValue.row = imageRightTop.y + row;
                    imageValue.column = imageLeftBottom.x + column;
                    if (datasetImage.getBandCount() == 1) {
                        try {
                            double pixel = datasetImage.getValue(imageLeftBottom.x + column, imageRightTop.y + row, 0);
                            PixelFormat pixelFormat = datasetImage.getPixelFormat(0);
                            Color color = pixelToColor(pixelFormat, pixel);
                            int value = PixelFormat.RGB.equals(pixelFormat) ?
                                    (color.getRed() << 16) | (color.getGreen() << 8) | (color.getBlue()) :
                                    (color.getAlpha() << 24) | (color.getRed() << 16) | (color.getGreen() << 8) | (color.getBlue());
                            imageValue.value = value;
                            imageValue.color = color;
                        } catch (Exception e) {
                            throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.BOUNDS_OUT_OF_BAND.name()));
                        }

                    }
                    if (datasetImage.getBandCount() > 1) {
                        int[] bandValues = new int[datasetImage.getBandCount()];
                        for (int i = 0; i < datasetImage.getBandCount(); i++) {
                            try {
                                bandValues[i] = (int) datasetImage.getValue(imageLeftBottom.x + column, imageRightTop.y + row, i);
                            } catch (Exception e) {
                                throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.BOUNDS_OUT_OF_BAND.name()));
                            }

                        }
                        imageValue.bounds = bandValues;
                    }
                    data[row][column] = imageValue;
                }
            }
            imageValues.setValues(data);
            return imageValues;
        }

        /**
         * 像素转颜色对象
         */
        private Color pixelToColor(PixelFormat pixelFormat, double pixel) {
            // The pixel is truncated to an integer and unpacked as 0xAARRGGBB, one byte per
            // channel. Example: 0xFF336699 gives alpha 255, r 0x33, g 0x66, b 0x99. Values beyond
            // the int range keep only their low 32 bits through intValue.
            int alpha = BigDecimal.valueOf(pixel).toBigInteger().intValue();
            alpha = (alpha >> 24) & 0xFF;
            int r = BigDecimal.valueOf(pixel).toBigInteger().intValue();
            r = (r >> 16) & 0xFF;
            int g = BigDecimal.valueOf(pixel).toBigInteger().intValue();
            g = (g >> 8) & 0xFF;
            int b = BigDecimal.valueOf(pixel).toBigInteger().intValue();
            b = (b) & 0xFF;

            // For RGB formats the alpha byte is dropped, so the colour is built from r, g and b
            // only.
            return PixelFormat.RGB.equals(pixelFormat) ?
                    new Color(r, g, b) :
                    new Color(r, g, b, alpha);
        }

        /**
         * 获取栅格值
         *
         * @param point2d     地图坐标系下的一点，该点应该在数据集的范围内。
         * @return 栅格值。
         */
        public GridValue getGridValueByPoint(DatasetGrid datasetGrid, Point2D point2d) {
            checkNotNull(datasetGrid, "datasetGrid");
            checkNotNull(point2d, "point2d");
            checkPointWithin(datasetGrid.getBounds(), point2d);

            Point point = datasetGrid.xyToGrid(convertPoint2D(point2d));
            double value = datasetGrid.getValue(point.x, point.y);

            GridValue gridValue = new GridValue();
            gridValue.row = point.y;
            gridValue.column = point.x;
            gridValue.value = value;
            gridValue.centerPoint = point2d;
            return gridValue;
        }

        /**
         * 获取栅格集合
         *
         * @param bounds      数据集地理范围内的一个矩形地理范围，用以描述栅格上的一个矩形区域。
         * @return 按行列组织的栅格值集合
         */
        public GridValues getGridValuesByBounds(DatasetGrid datasetGrid, Rectangle2D bounds) {
            checkNotNull(datasetGrid, "datasetGrid");
            checkNotNull(bounds, "bounds");
            checkRectangleWithin(datasetGrid.getBounds(), bounds);

            Point2D leftBottom = bounds.leftBottom;
            Point2D rightTop = bounds.rightTop;

            Point imageLeftBottom = datasetGrid.xyToGrid(convertPoint2D(leftBottom));
            Point imageRightTop = datasetGrid.xyToGrid(convertPoint2D(rightTop));

            // This uses the same top-down row convention as the image case; xyToGrid maps rightTop
            // to the smallest row index.
            int columnCount = imageRightTop.x - imageLeftBottom.x + 1;
            int rowCount = imageLeftBottom.y - imageRightTop.y + 1;

            GridValues gridValues = new GridValues();
            gridValues.setColumnCount(columnCount);
            gridValues.setRowCount(rowCount);
            int count = columnCount * rowCount;
            checkCountLimit(count);
            gridValues.setValuesCount(count);
            GridValue[][] data = new GridValue[rowCount][columnCount];
            for (int row = 0; row < rowCount; row++) {
                for (int column = 0; column < columnCount; column++) {
                    GridValue gridValue = new GridValue();
                    gridValue.row = imageRightTop.y + row;
                    gridValue.column = imageLeftBottom.x + column;
                    try {
                        double value = datasetGrid.getValue(imageLeftBottom.x + column, imageRightTop.y + row);
                        gridValue.value = value;
                        data[row][column] = gridValue;
                    } catch (Exception e) {
                        throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.BOUNDS_OUT_OF_BAND.name()));
                    }
                }
            }
            gridValues.setValues(data);
            return gridValues;
        }

        private com.torrerio.data.Point2D convertPoint2D(Point2D point2D) {
            return point2D == null ? null : new com.torrerio.data.Point2D(point2D.x, point2D.y);
        }

        private com.torrerio.data.Rectangle2D convertRectangle2D(Rectangle2D rectangle2D) {
            return rectangle2D == null ? null : new com.torrerio.data.Rectangle2D(convertPoint2D(rectangle2D.leftBottom),
                    convertPoint2D(rectangle2D.rightTop));
        }
        
        /**
         * A missing name is reported as an IllegalArgumentException that names the dataset, not as
         * a null dataset.
         */
        private Dataset getDataset(String datasetName) {
            Datasets datasets = this.datasource.getDatasets();
            if (!datasets.contains(datasetName)) {
                throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.GETFEATURE_DATASETNAME_NOTEXIST.name(), datasetName));
            }
            return datasets.get(datasetName);
        }

        
        public GetFeatureResult getFeature(String datasetName, Geometry geom, double bufferDistance, String attributeFilter,
                                           String[] fields, int maxFeatures, int fromIndex, int toIndex) {
            return getFeatureByBuffer(datasetName, geom, bufferDistance, attributeFilter, fields, maxFeatures, fromIndex, toIndex, null, true);
        }

        
        private GetFeatureResult getFeatureByBuffer(String datasetName, Geometry geom, double bufferDistance, String attributeFilter,
                                                    String[] fields, int maxFeatures, int fromIndex, int toIndex, PrjCoordSys targetPrj, boolean hasGeometry) {
            readLock.lock();
            try {
                DatasetVector dataset = getDatasetVector(datasetName);
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                // Buffer queries reject 3D point, line and region datasets before any query runs.
                if (dataset.getType().equals(com.torrerio.data.DatasetType.POINT3D) || dataset.getType().equals(com.torrerio.data.DatasetType.LINE3D) || dataset.getType().equals(com.torrerio.data.DatasetType.REGION3D)) {
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.GETFEATURE_DATASET3D_UNSUPPORTED_BUFFERQUERY.name(), datasetName));
                }
                return getFeaturesByBuffer(dataset, geom, bufferDistance, attributeFilter, fields, maxFeatures, fromIndex, toIndex, targetPrj, hasGeometry);
            } finally {
                readLock.unlock();
            }
        }

        
        public GetFeatureResult getFeature(String datasetName, Rectangle2D bounds, String attributeFilter, String[] fields, int maxFeatures) {
            readLock.lock();
            try {
                DatasetVector dataset = getDatasetVector(datasetName);
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                return getFeaturesByBounds(dataset, null, bounds, attributeFilter, fields, maxFeatures, null, 0, 0, true);
            } finally {
                readLock.unlock();
            }
        }

        
        public GetFeatureResult getFeature(String datasetName, PrjCoordSys sourcePrj, Rectangle2D bounds, String attributeFilter,
                                           String[] fields, int maxFeatures, PrjCoordSys targetPrj, int fromIndex, int toIndex, boolean hasGeometry) {
            readLock.lock();
            try {
                DatasetVector sourceDataset = getDatasetVector(datasetName);
                if (!sourceDataset.isOpen()) {
                    sourceDataset.open();
                }
                return getFeaturesByBounds(sourceDataset, sourcePrj, bounds, attributeFilter, fields, maxFeatures, targetPrj, fromIndex, toIndex, hasGeometry);
            } finally {
                readLock.unlock();
            }
        }

        
        public GetFeatureResult getFeature(String datasetName, Geometry geom, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields, int maxFeatures, PrjCoordSys targetPrj, int fromIndex, int toIndex, boolean hasGeometry, String orderBy) {
            readLock.lock();
            try {
                // 若attributeFilter内存在Distance,则使用缓冲区分析
                if ((SpatialQueryMode.CONTAIN.equals(spatialQueryMode) || SpatialQueryMode.DISJOINT.equals(spatialQueryMode)) && attributeFilter != null && attributeFilter.contains("Distance")) {
                    String[] attributeFilterArr = null;
                    double distance = 0;
                    StringBuilder newattributeFilter = new StringBuilder();
                    if (attributeFilter.contains("and")) {
                        attributeFilterArr = attributeFilter.split("and");
                    } else {
                        attributeFilterArr = new String[1];
                        attributeFilterArr[0] = attributeFilter;
                    }
                    BufferAnalystParameter parameter = new BufferAnalystParameter();
                    for (int i = 0; i < attributeFilterArr.length; i++) {
                        attributeFilterArr[i] = attributeFilterArr[i].replaceAll("\\(", "").replaceAll("\\)", "").trim();
                        if (attributeFilterArr[i].contains("Distance")) {
                            attributeFilterArr[i] = attributeFilterArr[i].replaceAll("\\s", "");
                            String distanceStr = attributeFilterArr[i].split("=")[1];
                            // A Distance term with no '=' throws ArrayIndexOutOfBoundsException,
                            // and a value that is not a number throws NumberFormatException.
                            distance = Double.valueOf(distanceStr);
                        } else {
                            // 剩余的条件重新以 and 连接
                            if (newattributeFilter.length() > 0) {
                                newattributeFilter.append(" and ");
                            }
                            newattributeFilter.append(attributeFilterArr[i]);
                        }
                    }
                    // The same distance is used on both sides, so the buffer is symmetric. If the
                    // term is missing the distance stays 0.
                    parameter.setLeftDistance(distance);
                    parameter.setRightDistance(distance);
                    // 先对geom做缓冲区分析
                    com.torrerio.data.Geometry geometry = BufferAnalystGeometry.createBuffer(CommontypesConversion.getUGOGeometry(geom), parameter);
                    geom = CommontypesConversion.getGeometry(geometry);
                    attributeFilter = newattributeFilter.toString();
                }

                DatasetVector dataset = getDatasetVector(datasetName);
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                if (dataset.getType().equals(com.torrerio.data.DatasetType.POINT3D) || dataset.getType().equals(com.torrerio.data.DatasetType.LINE3D) || dataset.getType().equals(com.torrerio.data.DatasetType.REGION3D)) {
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.GETFEATURE_DATASET3D_UNSUPPORTED_SPATIALQUERY.name(), datasetName));
                }
                return getFeaturesBySpatialQuery(dataset, geom, spatialQueryMode, attributeFilter, fields, maxFeatures, targetPrj, fromIndex, toIndex, hasGeometry, orderBy);
            } finally {
                readLock.unlock();
            }
        }

        
        List<Feature> queryFeaturesByType(QueryParameter queryParam, GeometryType type) {
            readLock.lock();
            try {
                List<Feature> featureList = null;
                DatasetVector dataset = getDatasetVector(queryParam.name);
                // LINE queries use the dataset itself and POINT queries use its child dataset. Any
                // other type returns null.
                if (type == GeometryType.LINE) {

                    if (!dataset.isOpen()) {
                        dataset.open();
                    }
                    featureList = queryFeatures(dataset, queryParam);

                } else if (type == GeometryType.POINT) {
                    DatasetVector pointDataset = dataset.getChildDataset();
                    if (!pointDataset.isOpen()) {
                        pointDataset.open();
                    }
                    featureList = queryFeatures(pointDataset, queryParam);
                }
                return featureList;
            } finally {
                readLock.unlock();
            }
        }

        
        public List<Feature> getFeature(QueryParameter queryParam) {
            // A maxFeatures of -1 together with index range 0..0 is passed to mean no paging; only
            // the feature list is returned.
            return this.getFeature(queryParam, -1, null, 0, 0, true).features;
        }

        public GetFeatureResult getFeature(QueryParameter queryParam, int maxFeatures, PrjCoordSys prjCoordsys, int fromIndex, int toIndex, boolean hasGeometry) {
            readLock.lock();
            try {
                DatasetVector dataset = getDatasetVector(queryParam.name);
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                return getFeaturesByParameter(dataset, queryParam, maxFeatures, prjCoordsys, fromIndex, toIndex, hasGeometry);
            } finally {
                readLock.unlock();
            }
        }

        
        public GetFeatureResult getFeature(GetFeatureParameters params) {
            // The type tag must match the runtime parameter class. A mismatched pair falls through
            // and returns null, just like an unknown type.
            if (GetFeatureParameters.Type.ID.equals(params.type) && params instanceof GetFeatureParameters.IDParameters) {
                GetFeatureParameters.IDParameters parameters = (GetFeatureParameters.IDParameters) params;
                return getFeaturesByIds(parameters.datasetName, parameters.ids, parameters.fields, parameters.fromIndex, parameters.toIndex, parameters.targetPrj, parameters.hasGeometry);
            } else if (GetFeatureParameters.Type.SQL.equals(params.type) && params instanceof GetFeatureParameters.SQLParameters) {
                return this.getFeature(((GetFeatureParameters.SQLParameters) params).queryParam, params.maxFeatures, params.targetPrj, params.fromIndex, params.toIndex, params.hasGeometry);
            } else if (GetFeatureParameters.Type.BOUNDS.equals(params.type) && params instanceof GetFeatureParameters.BoundsParameters) {
                GetFeatureParameters.BoundsParameters parameters = (GetFeatureParameters.BoundsParameters) params;
                return this.getFeature(parameters.datasetName, parameters.sourcePrj, parameters.bounds, parameters.attributeFilter, parameters.fields, parameters.maxFeatures, params.targetPrj, params.fromIndex, params.toIndex, parameters.hasGeometry);
            } else if (GetFeatureParameters.Type.BUFFER.equals(params.type) && params instanceof GetFeatureParameters.BufferParameters) {
                GetFeatureParameters.BufferParameters parameters = (GetFeatureParameters.BufferParameters) params;
                return getFeatureByBuffer(parameters.datasetName, parameters.geometry, parameters.bufferDistance, parameters.attributeFilter, parameters.fields, parameters.maxFeatures, parameters.fromIndex, parameters.toIndex, parameters.targetPrj, parameters.hasGeometry);
            } else if (GetFeatureParameters.Type.SPATIAL.equals(params.type) && params instanceof GetFeatureParameters.SpatialParameters) {
                GetFeatureParameters.SpatialParameters parameters = (GetFeatureParameters.SpatialParameters) params;
                return getFeature(parameters.datasetName, parameters.geometry, parameters.spatialQueryMode, parameters.attributeFilter, parameters.fields, parameters.maxFeatures, params.targetPrj, parameters.fromIndex, parameters.toIndex, parameters.hasGeometry, parameters.orderBy);
            }
            // 不存在的查询类型，直接返回 null
            return null;
        }

        
        public double statistic(String datasetName, int fieldIndex, StatisticMode mode) {
            return computeStatistic(datasetName, mode, null, fieldIndex, false);
        }

        public double statistic(String datasetName, String field, StatisticMode mode) {
            // Statistics by field name pass -1 as the index, and statistics by index pass a null
            // name; byFieldName chooses which of the two is used.
            return computeStatistic(datasetName, mode, field, -1, true);
        }

        private double computeStatistic(String datasetName, StatisticMode statisticMode, String field, int fieldIndex, boolean byFieldName) {
            readLock.lock();
            try {
                // A null mode is rejected before the dataset is looked up, so that error takes
                // priority over a missing dataset.
                if (statisticMode == null) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.STATISTIC_STATISTICMODE_NULL.name()));
                }
                DatasetVector dataset = null;
                Datasets datasets = this.datasource.getDatasets();
                if (!datasets.contains(datasetName)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCDataProviderResource.DATASET_NULL.name(), datasetName));
                }
                Dataset targetDataset = datasets.get(datasetName);
                if (isVectorDataset(targetDataset)) {
                    dataset = (DatasetVector) targetDataset;
                } else {
                    throw new NotSupportedException(resourceManager.getMessage(UGCDataProviderResource.STATISTIC_DATASET_NOTVECTOR.name()));
                }
                // The service statistic mode is mapped to the data-layer enum by constant name, so
                // both enums must use the same names.
                com.torrerio.data.StatisticMode mode = (com.torrerio.data.StatisticMode) com.torrerio.data.StatisticMode.parse(com.torrerio.data.StatisticMode.class, statisticMode.name());
                if (!dataset.isOpen()) {
                    dataset.open();
                }
                double result = byFieldName ? dataset.statistic(field, mode) : dataset.statistic(fieldIndex, mode);
                return result;
            } finally {
                readLock.unlock();
            }
        }
    }


}
