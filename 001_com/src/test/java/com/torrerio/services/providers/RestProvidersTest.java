package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.RangeDomainInfo;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.impl.DataImpl;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.rest.RestServletTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.geotools.data.DataUtilities;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The REST map and data providers, built by the server's ServiceBeanBuilder, pointed at the REST
 * interfaces of this server's shipped services map-world and data-luqiao on loopback: map images
 * are the remote map's, datasources the remote data service's; a data service on a shapefile gives
 * its datasets' value domains.
 */
public class RestProvidersTest {
    /**
     * Half the width of the Web Mercator world in metres. A view of ±HALF_WORLD at 256×256 pixels
     * covers exactly tile 0/0/0.
     */
    private static final double HALF_WORLD = 20037508.342789244;

    private static String services;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The folder of a shapefile with an integer column, served as the data service data-shp. */
    private static File shapes;

    @BeforeClass
    public static void start() throws Exception {
        // A @Rule folder is not available to a static @BeforeClass, so a temp directory is made
        // here and deleted in stop().
        shapes = Files.createTempDirectory("shapes").toFile();
        ShapefileDataStore store = new ShapefileDataStore(new File(shapes, "gauges.shp").toURI().toURL());
        // The shapefile has a schema but no features. LEVEL's domain is then the whole Integer
        // range, whose maximum the domain test expects.
        store.createSchema(DataUtilities.createType("gauges", "the_geom:Point:srid=4326,LEVEL:Integer"));
        // Releases the store's files before the server opens the same folder.
        store.dispose();
        // The new component and provider go right after the opening <components> and <providers>
        // tags of the server configuration.
        services = RestServletTest.startServer(config -> config.replace("<components>", "<components>\n<component name=\"data-shp\" class=\""
                + DataImpl.class.getName() + "\" interfaceNames=\"rest\" enabled=\"true\" providers=\"shp\"/>").replace("<providers>",
                "<providers>\n<provider name=\"shp\" class=\"" + ShapeFileDataProvider.class.getName() + "\" enabled=\"true\"><config class=\""
                + ShapeFileDataProviderSetting.class.getName() + "\"><shpDir>" + shapes.getAbsolutePath() + "</shpDir></config></provider>"));
    }

    @AfterClass
    public static void stop() throws Exception {
        // The server is stopped before its shapefile folder is deleted.
        RestServletTest.stop();
        FileUtils.deleteQuietly(shapes);
    }

    private static Object build(Class<?> type, MapProviderSetting setting) throws Exception {
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "remote";
        providerSetting.type = type.getName();
        providerSetting.config = setting;
        return new ServiceBeanBuilder(new HashMap<String, String>()).buildProvider(providerSetting,
                new ArrayList<Object>(), true);
    }

    @Test
    public void mapImagesComeFromTheRemoteMap() throws Exception {
        RestMapProviderSetting setting = new RestMapProviderSetting();
        setting.restServiceRootURL = services + "/map-world/rest";
        // the providers' request cache would go to the working directory's output folder
        setting.useCache = false;
        // Any output the provider writes goes under the temporary folder, not the working
        // directory.
        setting.setOutputPath(folder.newFolder("output").getAbsolutePath());
        RestMapProvider provider = (RestMapProvider) build(RestMapProvider.class, setting);

        assertEquals(Collections.singletonList("world"), provider.getNames());
        MapParameter parameter = provider.getDefaultMapParameter("world");
        // The whole world at 256×256, so pixel (128, 128) of the map image matches the same pixel
        // of the shipped tile 0/0/0.
        parameter.viewBounds = new Rectangle2D(-HALF_WORLD, -HALF_WORLD, HALF_WORLD, HALF_WORLD);
        parameter.center = parameter.viewBounds.center();
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        parameter.returnImage = true;
        parameter.returnType = ReturnType.BINARY;
        MapImage image = provider.getMapImage(parameter, new ImageOutputOption(OutputFormat.PNG));

        BufferedImage map = ImageIO.read(new ByteArrayInputStream(image.imageData));
        // A relative path: the tests must run with the project root as working directory.
        BufferedImage tile = ImageIO.read(new File("src/main/webapp/WEB-INF/data/zxytiles/world/0/0/0.png"));
        // Hex strings make a mismatch show both colours as readable ARGB.
        assertEquals(Integer.toHexString(tile.getRGB(128, 128)), Integer.toHexString(map.getRGB(128, 128)));
    }

    private static RestDataProvider dataProvider() throws Exception {
        return dataProvider("data-luqiao");
    }

    private static RestDataProvider dataProvider(String service) throws Exception {
        RestDataProviderSetting setting = new RestDataProviderSetting();
        setting.restServiceRootURL = services + "/" + service + "/rest";
        setting.useCache = false;
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "remote-data";
        providerSetting.type = RestDataProvider.class.getName();
        providerSetting.config = setting;
        return (RestDataProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);
    }

    @Test
    public void datasourcesComeFromTheRemoteDataService() throws Exception {
        RestDataProvider provider = dataProvider();

        // Only the first datasource's name is compared.
        assertEquals(Collections.singletonList("luqiao_mysql"),
                Collections.singletonList(provider.getDatasourceInfos().get(0).name));
        // The attribute filter CODE > 101 selects two points, compared by name in sorted order.
        List<Feature> byAttribute = provider.getFeature("luqiao_mysql", new QueryParameter("point", "CODE > 101"));
        assertEquals(Arrays.asList("Jinqing pump", "Tongyu bridge"), names(byAttribute));
        List<Feature> byBounds = provider.getFeature("luqiao_mysql", "town", new Rectangle2D(121.41, 28.545, 121.43, 28.555), null, null);
        assertEquals(Collections.singletonList("Jinqing town"), names(byBounds));
    }

    /**
     * Datasets and their fields come from the addresses under name/ that the provider asks for,
     * and each datasource that datasources.json links answers there.
     */
    @Test
    public void datasetsAndFieldsComeFromTheDatasourceByName() throws Exception {
        RestDataProvider provider = dataProvider();

        List<String> datasets = provider.getDatasetNames("luqiao_mysql");
        // Sorted, since the service's order of datasets is not fixed.
        Collections.sort(datasets);
        assertEquals(Arrays.asList("line", "point", "town"), datasets);
        assertEquals("CODE", provider.getFieldInfos("luqiao_mysql", "point").get(1).name);
        JSONObject datasources = new JSONObject(RestServletTest.get(services + "/data-luqiao/rest/data/datasources.json", "*/*"));
        // The first datasource link in childUriList is followed to feature 1 of the point dataset,
        // by name.
        String feature = datasources.getJSONArray("childUriList").getString(0) + "/datasets/name/point/features/1.json";
        assertEquals("Luqiao station", new JSONObject(RestServletTest.get(feature, "*/*")).getJSONArray("fieldValues").getString(0));
    }

    /**
     * A dataset's value domains answer at the domain link of the dataset's page and under name/,
     * where the REST data provider asks for them.
     */
    @Test
    public void domainsComeFromTheDatasetsDomainAddress() throws Exception {
        String dataset = services + "/data-shp/rest/data/datasources/gauges/datasets/gauges";
        JSONArray links = new JSONObject(RestServletTest.get(dataset + ".json", "*/*")).getJSONArray("childUriList");
        // The dataset page's third link (index 2) is its domain address.
        assertEquals(dataset + "/domain", links.getString(2));
        JSONObject domain = new JSONArray(RestServletTest.get(links.getString(2) + ".json", "*/*")).getJSONObject(0);
        assertEquals("LEVEL", domain.getString("fieldName"));

        RangeDomainInfo range = (RangeDomainInfo) dataProvider("data-shp").getDomainInfos("gauges", "gauges").get(0);
        assertEquals("LEVEL", range.fieldName);
        // LEVEL's range is read from an empty Integer column, so its maximum is Integer.MAX_VALUE,
        // given as text.
        assertEquals(String.valueOf(Integer.MAX_VALUE), range.rangeInfos[0].max);
    }

    /**
     * Collects each feature's NAME value, matching the field name case-insensitively. A feature
     * without NAME adds nothing. The result is sorted so the comparison does not depend on the
     * service's order.
     */
    private static List<String> names(List<Feature> features) {
        List<String> names = new ArrayList<String>();
        for (Feature feature : features) {
            for (int i = 0; i < feature.fieldNames.length; i++) {
                if (feature.fieldNames[i].equalsIgnoreCase("NAME")) {
                    names.add(feature.fieldValues[i]);
                }
            }
        }
        Collections.sort(names);
        return names;
    }
}
