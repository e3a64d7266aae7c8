package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.rest.RestServletTest;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The WMTS map provider, built by the server's ServiceBeanBuilder, over a WMTS 1.0.0 service on
 * loopback (one of the test's own and this server's WMTS interface): it reads the layer and tile
 * matrix set from the capabilities and draws map images from the tiles it fetches.
 */
public class WMTSMapProviderTest {

    /**
     * Half the width of the EPSG:3857 world in metres.
     */
    private static final double HALF_WORLD = 20037508.342789244;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    /**
     * Synchronized because the handler runs on the HTTP server's threads while the test reads the
     * list.
     */
    private final List<String> tileRequests = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void stop() {
        // Only the first test starts this server; stop(0) ends it without waiting for open
        // exchanges.
        if (server != null) {
            server.stop(0);
        }
    }

    private static String capabilities() {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<Capabilities xmlns=\"http://www.opengis.net/wmts/1.0\" xmlns:ows=\"http://www.opengis.net/ows/1.1\" version=\"1.0.0\">")
                .append("<Contents><Layer><ows:Identifier>world</ows:Identifier>")
                .append("<ows:WGS84BoundingBox><ows:LowerCorner>-180 -85.0511287798</ows:LowerCorner><ows:UpperCorner>180 85.0511287798</ows:UpperCorner></ows:WGS84BoundingBox>")
                .append("<Style isDefault=\"true\"><ows:Identifier>default</ows:Identifier></Style>")
                .append("<Format>image/png</Format>")
                .append("<TileMatrixSetLink><TileMatrixSet>mercator</TileMatrixSet></TileMatrixSetLink></Layer>")
                .append("<TileMatrixSet><ows:Identifier>mercator</ows:Identifier><ows:SupportedCRS>urn:ogc:def:crs:EPSG::3857</ows:SupportedCRS>");
        for (int level = 0; level < 2; level++) {
            // Scale denominators of 256-pixel Web Mercator levels at 0.28 mm pixels.
            double scaleDenominator = 2 * HALF_WORLD / 256 / (1 << level) / 0.00028;
            xml.append("<TileMatrix><ows:Identifier>").append(level).append("</ows:Identifier>")
                    .append("<ScaleDenominator>").append(scaleDenominator).append("</ScaleDenominator>")
                    .append("<TopLeftCorner>").append(-HALF_WORLD).append(' ').append(HALF_WORLD).append("</TopLeftCorner>")
                    .append("<TileWidth>256</TileWidth><TileHeight>256</TileHeight>")
                    .append("<MatrixWidth>").append(1 << level).append("</MatrixWidth><MatrixHeight>").append(1 << level)
                    .append("</MatrixHeight></TileMatrix>");
        }
        xml.append("</TileMatrixSet></Contents></Capabilities>");
        return xml.toString();
    }

    @Test
    public void mapImagesAreDrawnFromTheTilesOfTheRemoteService() throws Exception {
        // Port 0 takes a free port, read back below through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wmts", exchange -> {
            // Upper-cased so parameter names and values match whatever case the provider sends.
            String query = exchange.getRequestURI().getQuery().toUpperCase();
            byte[] body;
            try {
                if (query.contains("REQUEST=GETCAPABILITIES")) {
                    body = capabilities().getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().add("Content-Type", "text/xml");
                } else {
                    // Every request that is not for the capabilities counts as a tile request. The
                    // trailing & keeps TILEMATRIX=1 from matching longer values such as 10, so
                    // another parameter must follow it.
                    tileRequests.add(query);
                    // Level 1: column 1 of row 0 green, every other tile red.
                    boolean green = query.contains("TILEMATRIX=1&") && query.contains("TILEROW=0") && query.contains("TILECOL=1");
                    body = OnlineTileProvidersTest.png(green ? Color.GREEN : Color.RED);
                    exchange.getResponseHeaders().add("Content-Type", "image/png");
                }
            } catch (Exception e) {
                // The handler may throw only IOException, so PNG encoding failures are wrapped.
                throw new java.io.IOException(e);
            }
            // The body is complete before the headers go out, so its exact length is sent.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        WMTSMapProviderSetting setting = new WMTSMapProviderSetting();
        setting.setServiceRootURL("http://127.0.0.1:" + server.getAddress().getPort() + "/wmts");
        setting.setOutputPath(folder.newFolder("output").getAbsolutePath());
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "wmts";
        providerSetting.type = WMTSMapProvider.class.getName();
        providerSetting.config = setting;
        WMTSMapProvider provider = (WMTSMapProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);

        // The provider's only map takes the layer identifier from the capabilities.
        assertEquals(Collections.singletonList("world"), provider.getNames());
        // Index 1 is level 1; its north-east quarter is tile column 1, row 0, the only green tile.
        assertEquals(0x00FF00, OnlineTileProvidersTest.centerColor(provider, "world", provider.getSupportScales("world")[1],
                OnlineTileProvidersTest.NORTH_EAST));
        // get(0) needs at least one tile fetched; the layer is requested by its identifier.
        assertTrue(tileRequests.toString(), tileRequests.get(0).contains("LAYER=WORLD"));
    }

    /**
     * Over the WMTS interface of the shipped map service map-world on the loopback server: the
     * provider names the service's layer and draws the north-east quarter at level 1 from the
     * service's tile 1/0/1, the sample tile world/1/1/0.
     */
    @Test
    public void mapImagesAreDrawnFromTheTilesOfThisServersWMTS() throws Exception {
        // This test starts the shared loopback server itself and stops it in finally, since the
        // class has no class-level lifecycle.
        String service = RestServletTest.startServer(config -> config) + "/map-world/wmts100";
        try {
            WMTSMapProviderSetting setting = new WMTSMapProviderSetting();
            setting.setServiceRootURL(service);
            setting.setOutputPath(folder.newFolder("output").getAbsolutePath());
            ProviderSetting providerSetting = new ProviderSetting("wmts-world", WMTSMapProvider.class.getName());
            providerSetting.config = setting;
            WMTSMapProvider provider = (WMTSMapProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                    .buildProvider(providerSetting, new ArrayList<Object>(), true);

            assertEquals(Collections.singletonList("world"), provider.getNames());
            // WMTS addresses tiles by matrix, row and column, the store by zoom, x and y, so
            // service tile 1/0/1 is the file 1/1/0.
            BufferedImage stored = ImageIO.read(new File("src/main/webapp/WEB-INF/data/zxytiles/world/1/1/0.png"));
            // Alpha is dropped on both sides, as centerColor does.
            assertEquals(stored.getRGB(128, 128) & 0xFFFFFF, OnlineTileProvidersTest.centerColor(provider, "world",
                    provider.getSupportScales("world")[1], OnlineTileProvidersTest.NORTH_EAST));
        } finally {
            RestServletTest.stop();
        }
    }
}
