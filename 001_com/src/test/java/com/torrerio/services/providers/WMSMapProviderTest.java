package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.rest.RestServletTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The WMS map provider, built by the server's ServiceBeanBuilder, pointed at the WMS 1.3.0
 * interface of this server's shipped map service map-world on loopback: it names the remote map,
 * and its map images are the remote GetMap images, kept in its image cache when caching is on.
 */
public class WMSMapProviderTest {
    private static final double HALF_WORLD = 20037508.342789244;

    private static String service;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        service = RestServletTest.startServer(config -> config) + "/map-world";
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServletTest.stop();
    }

    @Test
    public void mapImagesAreTheRemoteWMSImagesAndAreCached() throws Exception {
        File output = folder.newFolder("output");
        WMSMapProviderSetting setting = new WMSMapProviderSetting();
        setting.setServiceRootURL(service + "/wms130");
        setting.setVersion("1.3.0");
        setting.setCacheEnabled(true);
        setting.setOutputPath(output.getAbsolutePath());
        setting.setOutputSite("http://127.0.0.1/output/");
        WMSMapProvider provider = provider(setting);

        // named by the capabilities' root layer: the WMS of all map-world's maps takes the service's title
        assertEquals(Collections.singletonList("map-world_wms130"), provider.getNames());
        String mapName = provider.getNames().get(0);
        MapParameter parameter = provider.getDefaultMapParameter(mapName);
        assertEquals(3857, parameter.prjCoordSys.epsgCode);
        parameter.viewBounds = new Rectangle2D(-HALF_WORLD, -HALF_WORLD, HALF_WORLD, HALF_WORLD);
        parameter.center = parameter.viewBounds.center();
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        parameter.returnImage = true;
        parameter.returnType = ReturnType.BINARY;
        parameter.cacheEnabled = true;
        MapImage image = provider.getMapImage(parameter, new ImageOutputOption(OutputFormat.PNG));

        BufferedImage map = ImageIO.read(new ByteArrayInputStream(image.imageData));
        BufferedImage tile = ImageIO.read(new File("src/main/webapp/WEB-INF/data/zxytiles/world/0/0/0.png"));
        assertEquals(256, map.getWidth());
        assertEquals(Integer.toHexString(tile.getRGB(128, 128)), Integer.toHexString(map.getRGB(128, 128)));
        // The image is kept in the output folder and named by its URL.
        assertEquals(1, FileUtils.listFiles(output, new String[] {"png"}, true).size());
        assertTrue(image.imageUrl, image.imageUrl.startsWith("http://127.0.0.1/output/"));
    }

    @Test
    public void theMapParameterIsGivenWhenItIsTheFirstCall() throws Exception {
        WMSMapProviderSetting setting = new WMSMapProviderSetting();
        setting.setServiceRootURL(service + "/wms130");
        setting.setVersion("1.3.0");
        WMSMapProvider provider = provider(setting);

        assertEquals(3857, provider.getMapParameter("map-world_wms130").prjCoordSys.epsgCode);
    }

    /** The provider of the setting, built as the server builds it. */
    private static WMSMapProvider provider(WMSMapProviderSetting setting) {
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "wms-world";
        providerSetting.type = WMSMapProvider.class.getName();
        providerSetting.config = setting;
        return (WMSMapProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);
    }
}
