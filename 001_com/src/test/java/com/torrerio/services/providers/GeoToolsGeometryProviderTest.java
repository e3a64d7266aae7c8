package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.DistanceMode;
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

        // Three points make two one-degree segments, so the measured length is two degrees along
        // the equator.
        Point2D[] alongEquator = new Point2D[] {new Point2D(0, 0), new Point2D(1, 0), new Point2D(2, 0)};
        MeasureParameter geodesic = new MeasureParameter();
        geodesic.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
        geodesic.unit = Unit.KILOMETER;
        // On the WGS 84 equator one degree is 6378.137 km times pi over 180, so two degrees come
        // to 222.639 km.
        MeasureResult onEarth = geometry.measureDistance(alongEquator, geodesic);
        // Two degrees of the WGS 84 equator.
        assertEquals(222.639, onEarth.distance, 0.01);
        assertEquals(Unit.KILOMETER, onEarth.unit);

        MeasureParameter planar = new MeasureParameter();
        // EPSG 3857 coordinates are metres. (0,0) to (3000,4000) is a 3-4-5 triangle: 5000 m, 5.0
        // km, in planar mode.
        planar.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(3857);
        planar.unit = Unit.KILOMETER;
        planar.distanceMode = DistanceMode.Planar;
        MeasureResult inPlane = geometry.measureDistance(new Point2D[] {new Point2D(0, 0), new Point2D(3000, 4000)}, planar);
        assertEquals(5.0, inPlane.distance, 1e-9);
    }
}
