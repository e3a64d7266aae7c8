package com.torrerio.services.wmts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.rest.RestServletTest;
import com.torrerio.services.wms.WMSServletTest;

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
    private static String shapes;

    @BeforeClass
    public static void start() throws Exception {
        // The same server as WMSServletTest, with map-shapes served by wmts100 instead.
        String services = WMSServletTest.startWithShapefileMap("wmts100");
        service = services + "/map-world/wmts100";
        shapes = services + "/map-shapes/wmts100";
    }

    @AfterClass
    public static void stop() throws Exception {
        // This also deletes the shapefile folder that startWithShapefileMap created.
        WMSServletTest.stop();
    }

    @Test
    public void capabilitiesOfferTheMapAndItsTilesAreServedRestfulAndByKvp() throws Exception {
        String capabilities = RestServletTest.get(service + "?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetCapabilities", "*/*");
        assertTrue(capabilities, capabilities.contains("<ows:Identifier>world</ows:Identifier>"));
        assertTrue(capabilities, capabilities.contains("template=\"" + service
                + "/world/default/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png\""));

        BufferedImage stored = ImageIO.read(new File("src/main/webapp/WEB-INF/data/zxytiles/world/1/1/0.png"));
        // The path order is TileMatrix/TileRow/TileCol, so 1/0/1 is level 1, row 0, column 1. The
        // stored ZXY tile 1/1/0 names the column first.
        BufferedImage restful = ImageIO.read(new URL(service + "/world/default/GoogleMapsCompatible_world/1/0/1.png"));
        BufferedImage kvp = ImageIO.read(new URL(service + "?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&LAYER=world"
                + "&STYLE=default&TILEMATRIXSET=GoogleMapsCompatible_world&TILEMATRIX=1&TILEROW=0&TILECOL=1&FORMAT=image/png"));
        assertEquals(Integer.toHexString(stored.getRGB(128, 128)), Integer.toHexString(restful.getRGB(128, 128)));
        assertEquals(Integer.toHexString(stored.getRGB(128, 128)), Integer.toHexString(kvp.getRGB(128, 128)));
    }

    /**
     * GetFeatureInfo at the pixel of the shapefile's point in its level-8 tile (KVP) answers the
     * point's fields.
     */
    @Test
    public void featureInfoAtThePixelOfAPointNamesItsFields() throws Exception {
        String capabilities = RestServletTest.get(shapes + "?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetCapabilities", "*/*");
        // The greedy leading .* makes this take the title of the last Layer in the capabilities.
        // Its tile matrix set is then GoogleMapsCompatible_ followed by that title.
        String layer = capabilities.replaceAll("(?s).*<Layer>\\s*<ows:Title>([^<]*)</ows:Title>.*", "$1");
        // At level 8 there are 256 tiles across. Longitude 121.38 gives (121.38 + 180) / 360 × 256
        // ≈ 214.31, so column 214 and pixel I ≈ 0.31 × 256 = 80. Row 106 and J 199 locate latitude
        // 28.58 in the same way.
        String info = RestServletTest.get(shapes + "?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetFeatureInfo&LAYER=" + layer
                + "&STYLE=default&TILEMATRIXSET=GoogleMapsCompatible_" + layer + "&TILEMATRIX=8&TILEROW=106&TILECOL=214"
                + "&FORMAT=image/png&INFOFORMAT=application/xml&I=80&J=199", "*/*");
        assertTrue(info, info.contains("gate"));
    }
}
