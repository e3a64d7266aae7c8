package com.torrerio.services.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.providers.ShapeFileDataProvider;
import com.torrerio.services.providers.ShapeFileDataProviderSetting;
import com.torrerio.services.providers.ShapeFileMapProvider;
import com.torrerio.services.providers.ShapeFileMapProviderSetting;
import com.torrerio.services.rest.RestServletTest;
import com.torrerio.services.util.Tool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.geotools.data.DataUtilities;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The WMS interfaces wms111 and wms130 of the shipped map service map-world (the sample tile
 * directory read by the ZXY tiles provider), as the shipped services config joins them to its Map
 * component, served through the server's services container; and wms111 of a map service over a
 * folder of shapefiles (one point), whose features GetFeatureInfo finds.
 */
public class WMSServletTest {
    private static String service;
    private static String shapeMap;
    private static File shapes;

    @BeforeClass
    public static void start() throws Exception {
        // map-shapes is served here through wms111. WMTSServletTest starts the same setup with
        // wmts100.
        String services = startWithShapefileMap("wms111");
        service = services + "/map-world";
        shapeMap = services + "/map-shapes";
    }

    /**
     * Starts the server as RestServletTest.startServer does, with a map service map-shapes over a
     * new folder of shapefiles holding one point (NAME gate, at 121.38, 28.58 in EPSG:4326), served by
     * the named interfaces; answers the address of /iserver/services.
     */
    public static String startWithShapefileMap(String interfaceNames) throws Exception {
        // Kept in a static field so stop can delete it. WMTSServletTest relies on
        // WMSServletTest.stop for this as well.
        shapes = Files.createTempDirectory("shapes").toFile();
        ShapefileDataStore store = new ShapefileDataStore(new File(shapes, "point.shp").toURI().toURL());
        store.createSchema(DataUtilities.createType("point", "the_geom:Point:srid=4326,NAME:String"));
        store.dispose();
        // The point is written through a data provider built directly, before the server starts,
        // so the map provider finds it already in the shapefile.
        ProviderSetting setting = new ProviderSetting("shp-data", ShapeFileDataProvider.class.getName());
        ShapeFileDataProviderSetting dataSetting = new ShapeFileDataProviderSetting();
        dataSetting.setShpDir(shapes.getAbsolutePath());
        dataSetting.setCharset("UTF-8");
        setting.config = dataSetting;
        Feature gate = new Feature();
        gate.fieldNames = new String[] {"NAME"};
        gate.fieldValues = new String[] {"gate"};
        // Longitude 121.38, latitude 28.58. The GetFeatureInfo tests of both classes aim at this
        // spot.
        gate.geometry = Geometry.fromPoint2Ds(new Point2D[] {new Point2D(121.38, 28.58)}, GeometryType.POINT);
        ((ShapeFileDataProvider) new ServiceBeanBuilder(new HashMap<String, String>()).buildProvider(setting, new ArrayList<Object>(), true))
                .addFeatures("point", "point", Arrays.asList(gate));
        // The map provider's default style, read from the config directory as the web application names it.
        FileUtils.copyFile(new File("src/main/webapp/WEB-INF/config/mapboxstyles/defaultstyle.json"),
                new File(shapes, "config/config/mapboxstyles/defaultstyle.json"));
        // Set before the server starts, pointing at the folder's config directory that holds the
        // copied style.
        Tool.setConfigPath(new File(shapes, "config").getAbsolutePath());
        // The map provider shp-map reads the same folder that the data provider wrote into.
        return RestServletTest.startServer(config -> config.replace("<components>", "<components>\n"
                + "<component name=\"map-shapes\" class=\"" + MapImpl.class.getName() + "\" interfaceNames=\"" + interfaceNames + "\""
                + " enabled=\"true\" providers=\"shp-map\"/>").replace("<providers>", "<providers>\n"
                + "<provider name=\"shp-map\" class=\"" + ShapeFileMapProvider.class.getName() + "\" enabled=\"true\">"
                + "<config class=\"" + ShapeFileMapProviderSetting.class.getName() + "\"><shpDir>" + shapes.getAbsolutePath()
                + "</shpDir><charset>UTF-8</charset></config></provider>"));
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServletTest.stop();
        FileUtils.deleteQuietly(shapes);
    }

    @Test
    public void capabilitiesListTheMapAndGetMapDrawsItsTiles() throws Exception {
        String capabilities = RestServletTest.get(service + "/wms130?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetCapabilities", "*/*");
        // The tile layer is named 0 and titled world, and it is queryable.
        assertTrue(capabilities, capabilities.contains("<Layer queryable=\"1\"><Name>0</Name><Title>world</Title>"));
        assertTrue(capabilities, capabilities.contains(service + "/wms130?"));

        // The BBOX is the full Web Mercator square at 256×256, so the drawn map covers exactly the
        // level-0 tile. Its centre pixel must then equal the stored tile's.
        BufferedImage map = ImageIO.read(new URL(service + "/wms111?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&LAYERS=0"
                + "&STYLES=&SRS=EPSG:3857&BBOX=-20037508.34,-20037508.34,20037508.34,20037508.34"
                + "&WIDTH=256&HEIGHT=256&FORMAT=image/png"));
        BufferedImage tile = ImageIO.read(new File("src/main/webapp/WEB-INF/data/zxytiles/world/0/0/0.png"));
        assertEquals(256, map.getWidth());
        // Comparing as hex strings makes a failure show both ARGB values.
        assertEquals(Integer.toHexString(tile.getRGB(128, 128)), Integer.toHexString(map.getRGB(128, 128)));
    }

    @Test
    public void legendGraphicOfTheTileLayerIsItsDefaultImageAtTheAskedSize() throws Exception {
        BufferedImage legend = ImageIO.read(new URL(service + "/wms111?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetLegendGraphic"
                + "&MAP=world&LAYER=0&FORMAT=image/png&WIDTH=20&HEIGHT=20"));
        // The tile layer's legend is this default image scaled to the asked 20×20.
        BufferedImage unknown = ImageIO.read(new File("src/main/resources/resource/Theme/image/ImageLayerUnknown.png"));
        assertEquals(20, legend.getWidth());
        assertEquals(Integer.toHexString(unknown.getRGB(8, 8)), Integer.toHexString(legend.getRGB(10, 10)));
    }

    /** The REST root of a WMS interface lists each map with the address of its WMS. */
    @Test
    public void restRootListsEachMapWithItsAddress() throws Exception {
        JSONArray maps = new JSONArray(RestServletTest.get(service + "/wms130.json", "*/*"));
        assertEquals(1, maps.length());
        assertEquals("world", maps.getJSONObject(0).getString("mapName"));
        assertEquals(service + "/wms130/world", maps.getJSONObject(0).getString("url"));
        String capabilities = RestServletTest.get(maps.getJSONObject(0).getString("url") + "?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetCapabilities", "*/*");
        assertTrue(capabilities, capabilities.contains("<Title>world</Title>"));
    }

    /** GetFeatureInfo at the point of the shapefile, on the map's layer, answers the point's fields. */
    @Test
    public void featureInfoAtAPointNamesItsFields() throws Exception {
        // The BBOX is 0.02 degrees across 101 pixels. The centre of pixel 50 lies at 121.37 + 50.5
        // × 0.02 / 101 = 121.38, and likewise at 28.58, which is where the point is.
        String info = RestServletTest.get(shapeMap + "/wms111?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetFeatureInfo&LAYERS=0&QUERY_LAYERS=0"
                + "&STYLES=&SRS=EPSG:4326&BBOX=121.37,28.57,121.39,28.59&WIDTH=101&HEIGHT=101&X=50&Y=50&FORMAT=image/png"
                + "&INFO_FORMAT=text/html", "*/*");
        assertTrue(info, info.contains("<td>gate</td>"));
    }
}
