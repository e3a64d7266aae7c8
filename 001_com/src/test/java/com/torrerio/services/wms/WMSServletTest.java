package com.torrerio.services.wms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.rest.RestServletTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The WMS interfaces wms111 and wms130 of the shipped map service map-world (the sample tile
 * directory read by the ZXY tiles provider), as the shipped services config joins them to its Map
 * component, served through the server's services container.
 */
public class WMSServletTest {
    private static String service;

    @BeforeClass
    public static void start() throws Exception {
        service = RestServletTest.startServer(config -> config) + "/map-world";
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServletTest.stop();
    }

    @Test
    public void capabilitiesListTheMapAndGetMapDrawsItsTiles() throws Exception {
        String capabilities = RestServletTest.get(service + "/wms130?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetCapabilities", "*/*");
        assertTrue(capabilities, capabilities.contains("<Layer queryable=\"1\"><Name>0</Name><Title>world</Title>"));
        assertTrue(capabilities, capabilities.contains(service + "/wms130?"));

        BufferedImage map = ImageIO.read(new URL(service + "/wms111?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&LAYERS=0"
                + "&STYLES=&SRS=EPSG:3857&BBOX=-20037508.34,-20037508.34,20037508.34,20037508.34"
                + "&WIDTH=256&HEIGHT=256&FORMAT=image/png"));
        BufferedImage tile = ImageIO.read(new File("src/main/webapp/WEB-INF/data/zxytiles/world/0/0/0.png"));
        assertEquals(256, map.getWidth());
        assertEquals(Integer.toHexString(tile.getRGB(128, 128)), Integer.toHexString(map.getRGB(128, 128)));
    }

    @Test
    public void legendGraphicOfTheTileLayerIsItsDefaultImageAtTheAskedSize() throws Exception {
        BufferedImage legend = ImageIO.read(new URL(service + "/wms111?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetLegendGraphic"
                + "&MAP=world&LAYER=0&FORMAT=image/png&WIDTH=20&HEIGHT=20"));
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
}
