package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.DistanceMode;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.impl.GeometryComponentImpl;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

/**
 * The geometry component over the GeoTools geometry provider, both built by the server's
 * ServiceBeanBuilder: distances measured along the earth and in the plane of the coordinates.
 */
public class GeoToolsGeometryProviderTest {

    @Test
    public void geometryComponentMeasuresGeodesicAndPlanarDistancesThroughTheProvider() {
        ServiceBeanBuilder builder = new ServiceBeanBuilder(new HashMap<String, String>());
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "geometry-geotools";
        providerSetting.type = GeoToolsGeometryProvider.class.getName();
        Object provider = builder.buildProvider(providerSetting, new ArrayList<Object>(), true);
        ComponentSetting componentSetting = new ComponentSetting();
        componentSetting.name = "geometry";
        componentSetting.type = GeometryComponentImpl.class.getName();
        GeometryComponentImpl geometry = (GeometryComponentImpl) builder.buildComponent(componentSetting,
                Collections.singletonList(provider), null);

        Point2D[] alongEquator = new Point2D[] {new Point2D(0, 0), new Point2D(1, 0), new Point2D(2, 0)};
        MeasureParameter geodesic = new MeasureParameter();
        geodesic.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
        geodesic.unit = Unit.KILOMETER;
        MeasureResult onEarth = geometry.measureDistance(alongEquator, geodesic);
        // Two degrees of the WGS 84 equator.
        assertEquals(222.639, onEarth.distance, 0.01);
        assertEquals(Unit.KILOMETER, onEarth.unit);

        MeasureParameter planar = new MeasureParameter();
        planar.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(3857);
        planar.unit = Unit.KILOMETER;
        planar.distanceMode = DistanceMode.Planar;
        MeasureResult inPlane = geometry.measureDistance(new Point2D[] {new Point2D(0, 0), new Point2D(3000, 4000)}, planar);
        assertEquals(5.0, inPlane.distance, 1e-9);
    }

    /** A planar distance in yards, and the area of a region whose latitudes are symmetric about the equator. */
    @Test
    public void measuresInYardsAndAcrossTheEquator() {
        ProviderSetting providerSetting = new ProviderSetting("geometry-geotools", GeoToolsGeometryProvider.class.getName());
        GeoToolsGeometryProvider provider = (GeoToolsGeometryProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);
        MeasureParameter yards = new MeasureParameter();
        yards.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(3857);
        yards.unit = Unit.YARD;
        assertEquals(5000 / 0.9144, provider.distance(Geometry.fromPoint2Ds(new Point2D[] {new Point2D(0, 0)}, GeometryType.POINT),
                Geometry.fromPoint2Ds(new Point2D[] {new Point2D(3000, 4000)}, GeometryType.POINT), yards).get(0), 1e-6);

        MeasureParameter geographic = new MeasureParameter();
        geographic.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
        geographic.unit = Unit.KILOMETER;
        MeasureResult area = provider.measureArea(new Point2D[] {new Point2D(0, -1), new Point2D(1, -1), new Point2D(1, 1),
                new Point2D(0, 1), new Point2D(0, -1)}, geographic);
        // One degree of longitude by two of latitude about the equator.
        assertEquals(24617, area.area, 25);
    }
}
