package com.torrerio.iportal.web.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.LayerType;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.components.impl.PortalDatabase;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.server.config.CustomDirectorySetting;
import com.torrerio.server.config.DefaultStyleMap;
import com.torrerio.server.config.IportalDefaultInternetBuildinMapSetting;
import com.torrerio.server.config.IportalDefaultLocalBuildinMapSetting;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.IportalThumbnailSetting;
import com.torrerio.server.config.LocalBuildinInstanceInfo;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.security.User;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal's maps of the map services of this server (the shipped web application, started past
 * the licence gate): the portal's first request registers them, skipping the services whose maps
 * are loaded already, makes the configured built-in maps bottom maps and copies them as style maps;
 * a map's thumbnail is drawn by ImageMagick from the images its layers' services answer.
 */
public class LocalMapServicesTest {
    /**
     * Holds the portal's SQLite database for every test of the class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static IportalDatabaseContextBuilder builder;

    private static IportalSetting setting;

    private static String services() {
        return "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver/services";
    }

    @BeforeClass
    public static void start() throws Exception {
        WebAppStartTest.startPastLicenceGate(WebAppStartTest.copy());
        builder = PortalDatabase.connect(folder.getRoot());
        // the server configuration holds the portal's setting as the portal edition holds it
        setting = new IportalSetting();
        setting.customDirectorySetting = new CustomDirectorySetting();
        // Empty JSON objects: the settings exist but hold nothing.
        setting.customDirectorySetting.allowCustomDirectory = "{}";
        setting.defaultInternetBuildinMapSetting = new IportalDefaultInternetBuildinMapSetting();
        setting.defaultInternetBuildinMapSetting.defaultInternetMap = "{}";
        setting.thumbnailSetting = new IportalThumbnailSetting();
        // The thumbnail test runs ImageMagick from this directory.
        setting.thumbnailSetting.imageMagickPath = "/usr/bin";
        ServerConfiguration configuration = (ServerConfiguration) WebAppStartTest.servletContext()
                .getAttribute("com.torrerio.server.ServerConfiguration");
        configuration.updateIportalSetting(setting);
        IportalSettingManager.getInstance().setServerConfigs(configuration);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Both singletons are cleared so later test classes build their own.
        LocalServicesRegister.setInstance(null);
        IportalSettingManager.setInstance(null);
        PortalDatabase.disconnect(builder);
        WebAppStartTest.stop();
    }

    private static List<ViewerMap> mapsOf(ViewerMapComponent maps, String service) {
        MapSearchParameter all = new MapSearchParameter();
        // Large enough that every map of the test fits on one page.
        all.pageSize = 100;
        // as the owner of the harvested map (the registered ones are everybody's)
        all.currentUser = new User();
        all.currentUser.name = "admin";
        List<ViewerMap> found = new ArrayList<>();
        for (ViewerMap map : maps.getViewerMaps(all).content) {
            // The appended slash lets a URL that ends with the service name match too; only the
            // first layer of each map is looked at.
            if ((map.layers.get(0).url + "/").contains("/" + service + "/")) {
                found.add(map);
            }
        }
        return found;
    }

    @Test
    public void mapServicesOfThisServerBecomeMapsOnceWithTheirBottomAndStyleMaps() throws Exception {
        ViewerMapComponent maps = PortalDatabase.bean(builder, "viewerMapComponent", ViewerMapComponent.class);
        // the WMS 1.1.1 service's map was harvested before
        ViewerMap harvested = new ViewerMap();
        harvested.userName = "admin";
        harvested.title = "harvested";
        Layer layer = new Layer();
        // The stored form of a local service URL, with the placeholder for the services root;
        // mapsOf matches it by its path.
        layer.url = "${iportalDirectoryServicesRootUrl}/map-world/wms111/World";
        harvested.layers = Arrays.asList(layer);
        assertTrue(maps.addViewerMap(harvested));

        LocalBuildinInstanceInfo world = new LocalBuildinInstanceInfo();
        world.instanceName = "map-world/rest";
        world.mapNames = new String[] { "world" };
        DefaultStyleMap dark = new DefaultStyleMap();
        dark.mapName = "world_dark";
        dark.basicMapName = "world";
        dark.mapCartoCSS = "#world{polygon-fill:#000000;}";
        world.defaultStyleMaps = new DefaultStyleMap[] { dark };
        setting.defaultLocalBuildinMapSetting = new IportalDefaultLocalBuildinMapSetting();
        // Without this flag the built-in maps would not be registered.
        setting.defaultLocalBuildinMapSetting.autoRegistLocalBuildinMap = true;
        setting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos = new LocalBuildinInstanceInfo[] { world };
        LocalServicesRegister register = LocalServicesRegister.getInstance();
        register.setIportalDatabaseContext(builder.getIportalDatabaseContext());
        register.setIportalSetting(setting);
        register.setLocalDirectoryServicesURL(services());
        // Every method other than getId returns null, so the register must call no method of the
        // session that returns a primitive: a proxy returning null there throws.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpSession.class },
                (proxy, method, arguments) -> "getId".equals(method.getName()) ? "portal" : null);
        // The same rule holds for the request, whose only answer is the session.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, arguments) -> "getSession".equals(method.getName()) ? session : null);

        // the portal's first request
        register.registLocalServicesToIPortal(request);
        register.defaultStyleMapToIPortal();

        // Still one map: the harvested WMS 1.1.1 service was skipped, not registered again.
        assertEquals(1, mapsOf(maps, "map-world/wms111").size());
        List<ViewerMap> rest = mapsOf(maps, "map-world/rest");
        // The basic map and its style map, in that order.
        assertEquals(2, rest.size());
        ViewerMap basic = maps.getViewerMapById(rest.get(0).id);
        assertEquals("world", basic.title);
        assertEquals(SourceType.SUPERMAP_REST, basic.sourceType);
        assertEquals(Arrays.asList("system map"), basic.tags);
        assertTrue(basic.isDefaultBottomMap);
        ViewerMap style = maps.getViewerMapById(rest.get(1).id);
        assertEquals("world_dark", style.title);
        assertEquals(SourceType.SUPERMAP_REST_VECTOR, style.sourceType);
        assertTrue(style.isDefaultBottomMap);
        // The style map's CartoCSS is copied onto its layer.
        assertEquals(dark.mapCartoCSS, style.layers.get(0).cartoCSS);
        assertFalse(mapsOf(maps, "map-world/wmts100").isEmpty());
        // The register sets this flag on the setting it was given.
        assertTrue(world.autoRegistDefaultStyleMap);
        assertNotNull(maps.getIServerMapId("map-world/wmts100", "world"));
    }

    @Test
    public void aMapOfThisServerGetsAThumbnailDrawnByImageMagick() throws Exception {
        // Half the width of the EPSG:3857 world in metres.
        double half = 20037508.342789244;
        ViewerMap world = new ViewerMap();
        // The thumbnail file is named after the id: 7 gives map7.png.
        world.id = 7;
        world.extent = new Rectangle2D(-half, -half, half, half);
        // The whole world across one 256-pixel tile: 2 × 20037508.34 / 256 ≈ 156543.03 metres per
        // pixel.
        world.resolution = 2 * half / 256;
        world.epsgCode = 3857;
        Layer layer = new Layer();
        layer.type = SourceType.SUPERMAP_REST;
        layer.layerType = LayerType.BASE_LAYER;
        layer.url = services() + "/map-world/rest/maps/world";
        layer.bounds = new Rectangle2D(world.extent);
        world.layers = Arrays.asList(layer);

        File thumbnail = new File(new MapThumbnailCreator().createViewerMapThumbnail(world));
        assertEquals("map7.png", thumbnail.getName());
        BufferedImage image = ImageIO.read(thumbnail);
        assertEquals(200, image.getWidth());
        assertEquals(130, image.getHeight());
        // the map's image lies on the white canvas
        assertTrue((image.getRGB(100, 65) & 0xffffff) != 0xffffff);
    }
}
