/*
 * Serves geometry requests for the service layer. Distance and area measuring hand their arguments
 * to MeasuringUtils, and coordtransfer projects each geometry in an array from one coordinate
 * system to another through CoordinateConversionToolUseUGO. The framework calls setProviderContext
 * first; it rejects the sole-extend-module start mode with a license error and otherwise stores
 * the DefaultProviderConfig taken from the context.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.spi.GeometryProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.providers.util.MeasuringUtils;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * UGC的空间几何计算服务提供者。
 * 
 */
public class UGCGeometryProvider implements GeometryProvider, ProviderContextAware {

    /**
     * Supplies localized error text from the named message bundle, such as the null-parameter
     * message raised by coordtransfer.
     */
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCMapProviderResource");
    /**
     * Set only by setProviderContext, and only after both of its checks pass; null before that
     * call.
     */
    private DefaultProviderConfig providerConfig;

    /**
     * 距离量算
     * 
     * @param points 量测距离的点，至少2个点
     * @param measureParam 量算参数
     * @return 返回量算结果。可能为空。
     */
    public MeasureResult measureDistance(Point2D[] points, MeasureParameter measureParam) {
        // No validation happens here: points and measureParam go unchanged to MeasuringUtils,
        // which produces the whole result.
        return MeasuringUtils.measureDistance(points, measureParam);
    }

    /**
     * 面积量算
     * 
     * @param points 量测面积的点，至少3个点
     * @param measureParam 量算参数
     * @return 返回量算结果。可能为空。
     */
    public MeasureResult measureArea(Point2D[] points, MeasureParameter measureParam) {
        // Same pass-through as measureDistance, using the area routine instead.
        return MeasuringUtils.measureArea(points, measureParam);
    }

    @Override
    public void setProviderContext(ProviderContext context) {
        // The start-mode check runs before the context is read, so in that mode getConfig is never
        // called and providerConfig keeps its earlier value.
        if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
            throw new IllegalArgumentException("The License of " + ProductTypeUtil.getProductType().name()
                    + " is not found. Please makde sure the license is correctly configured");
        }
        // Looks up the configuration by its class; a context without a DefaultProviderConfig gives
        // null, which is rejected below.
        DefaultProviderConfig config = context.getConfig(DefaultProviderConfig.class);
        if (config == null) {
            throw new IllegalArgumentException("提供者配置不能为空。");
        }
        // Assigned last, so a call that throws leaves any configuration from an earlier call in
        // place.
        providerConfig = config;
    }

    /**
     * Returns a new list with one entry per input geometry, in input order; an empty array gives
     * an empty list.
     */
    public List<Geometry> coordtransfer(Geometry[] geometry, PrjCoordSys sourcePrjCoorSys,
            PrjCoordSys targetPrjCoordSys) {
        // Only the array itself is checked here; null elements and null coordinate systems go
        // unchanged to the converter.
        if (geometry == null) {
            String message = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_CHECKPARAMETER_NULL, "geometry");
            throw new IllegalArgumentException(message);
        }
        List<Geometry> list = new ArrayList<Geometry>();
        for (int i = 0; i < geometry.length; i++) {
            // Each element is converted on its own, so the first exception the converter throws
            // ends the loop and no partial list is returned.
            Geometry geoOut = CoordinateConversionToolUseUGO.convert(geometry[i], sourcePrjCoorSys, targetPrjCoordSys);
            list.add(geoOut);
        }
        return list;

    }

    public MeasureResult measureGeoDistance(Geometry geometry, MeasureParameter measureParam) {
        return null;
    }

    public MeasureResult measureGeoArea(Geometry geometry, MeasureParameter measureParam) {
        return null;
    }

    public GeometrySpatialAnalystResult buffer(Geometry geometry, BufferAnalystParameter bufferAnalystparameter,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return null;
    }

    public GeometrySpatialAnalystResult buffer(GeometryWithPrjCoordSys geometry, BufferAnalystParameter bufferAnalystparameter,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return null;
    }

    public GeometrySpatialAnalystResult identity(Geometry sourceGeometry, Geometry operateGeometry,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return null;
    }

    public GeometrySpatialAnalystResult clip(Geometry sourceGeometry, Geometry operateGeometry,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return null;
    }

    public GeometrySpatialAnalystResult xor(Geometry sourceGeometry, Geometry operateGeometry,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return null;
    }

    public GeometrySpatialAnalystResult intersect(Geometry sourceGeometry, Geometry operateGeometry,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return null;
    }

    public GeometrySpatialAnalystResult erase(Geometry sourceGeometry, Geometry operateGeometry,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return null;
    }

    public List<GeometrySpatialAnalystResult> buffer(List<Geometry> geometries, List<BufferAnalystParameter> bufferAnalystparameters,
            GeometrySpatialAnalystResultSetting resultSetting, boolean union, PrjCoordSys targetPrj) {
        return null;
    }

    public List<GeometrySpatialAnalystResult> getLabelPoints(List<Geometry> geometries, GeometrySpatialAnalystResultSetting resultSetting) {
        return null;
    }

    public List<Double> distance(Geometry sourceGeometry, Geometry targetGeometry, MeasureParameter measureLength) {
        return null;
    }

    public Geometry convexHull(List<Geometry> geometries) {
        return null;
    }

    public List<Geometry> densify(List<Geometry> geometries, Double maxSegmentLength, MeasureParameter measureLength) {
        return null;
    }

    public List<Geometry> generalize(List<Geometry> geometries, Double maxDeviation, MeasureParameter measureParam) {
        return null;
    }

    public Geometry simplify(List<Geometry> geometries) {
        return null;
    }

}
