package com.torrerio.services.wmts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.rest.RestServletTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The WMTS interface wmts100 of the shipped map service map-world (the sample tile directory read
 * by the ZXY tiles provider), as the shipped services config joins it to its Map component with
 * the GoogleMapsCompatible tile matrix set, served through the server's services container.
 */
public class WMTSServletTest {
    private static String service;

    @BeforeClass
    public static void start() throws Exception {
        service = RestServletTest.startServer(config -> config) + "/map-world/wmts100";
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServletTest.stop();
    }

    @Test
    public void capabilitiesOfferTheMapAndItsTilesAreServedRestfulAndByKvp() throws Exception {
        String capabilities = RestServletTest.get(service + "?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetCapabilities", "*/*");
        assertTrue(capabilities, capabilities.contains("<ows:Identifier>world</ows:Identifier>"));
        assertTrue(capabilities, capabilities.contains("template=\"" + service
                + "/world/default/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png\""));

        BufferedImage stored = ImageIO.read(new File("src/main/webapp/WEB-INF/data/zxytiles/world/1/1/0.png"));
        BufferedImage restful = ImageIO.read(new URL(service + "/world/default/GoogleMapsCompatible_world/1/0/1.png"));
        BufferedImage kvp = ImageIO.read(new URL(service + "?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&LAYER=world"
                + "&STYLE=default&TILEMATRIXSET=GoogleMapsCompatible_world&TILEMATRIX=1&TILEROW=0&TILECOL=1&FORMAT=image/png"));
        assertEquals(Integer.toHexString(stored.getRGB(128, 128)), Integer.toHexString(restful.getRGB(128, 128)));
        assertEquals(Integer.toHexString(stored.getRGB(128, 128)), Integer.toHexString(kvp.getRGB(128, 128)));
    }
}
