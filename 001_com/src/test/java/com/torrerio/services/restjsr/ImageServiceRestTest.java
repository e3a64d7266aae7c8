package com.torrerio.services.restjsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.DataConnectionInfo;
import com.torrerio.services.components.ImageCollectionLegend;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageCollectionStats;
import com.torrerio.services.components.ImageConfig;
import com.torrerio.services.components.TileFormat;
import com.torrerio.services.components.TileSchema;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.impl.ImageImpl;
import com.torrerio.services.components.spi.ImageProvider;
import com.torrerio.services.components.spi.ProjectionExtent;
import com.torrerio.services.providers.ImageProviderSetting;
import com.torrerio.services.providers.UGCImageServiceProvider;
import com.torrerio.services.rest.RestServletTest;
import com.torrerio.services.rest.TempObjRepository;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The image service's STAC REST tree (ImageServiceRootResource and the collection, items, search and
 * tile resources, mounted by the plugin META-INF/extensions/services/rest/imageservice) of an Image
 * component (ImageImpl) published on the shipped "restjsr" interface. The image service's only
 * provider, UGCImageServiceProvider, is refused by the licence check here, so the jobs run behind it
 * on a collection provider of the test's own: two images of a collection "dem" with their footprints.
 */
public class ImageServiceRestTest {
    private static String services;
    private static String root;

    /** Two images: west of the meridian (taken 2020) and east of it (taken 2021). */
    public static class TwoImages implements ImageProvider, ProjectionExtent {
        static volatile ImageServiceParameter lastTileParameter;

        @Override
        public List<String> getNames() {
            return Collections.singletonList("dem");
        }

        @Override
        public ImageServiceImage getImageServiceImage(ImageServiceParameter parameter, ImageOutputOption outputOption) {
            // The view of the given centre and scale: metres per pixel = 0.0254 / (dpi * scale).
            double halfWidth = parameter.viewer.getWidth() * 0.0254 / (parameter.dpi * parameter.scale) / 2;
            double halfHeight = parameter.viewer.getHeight() * 0.0254 / (parameter.dpi * parameter.scale) / 2;
            ImageServiceImage image = new ImageServiceImage();
            image.imageServiceParameter = new ImageServiceParameter(parameter);
            image.imageServiceParameter.viewBounds = new Rectangle2D(parameter.center.x - halfWidth,
                    parameter.center.y - halfHeight, parameter.center.x + halfWidth, parameter.center.y + halfHeight);
            return image;
        }

        @Override
        public ImageServiceImage getTileImage(ImageServiceParameter parameter, ImageOutputOption outputOption) {
            lastTileParameter = parameter;
            BufferedImage tile = new BufferedImage(parameter.viewer.getWidth(), parameter.viewer.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < tile.getWidth(); x++) {
                for (int y = 0; y < tile.getHeight(); y++) {
                    tile.setRGB(x, y, parameter.viewBounds.getLeft() < 0 ? 0x3366CC : 0xCC6633);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(tile, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ImageServiceImage image = new ImageServiceImage();
            image.imageData = png.toByteArray();
            return image;
        }

        @Override
        public QueryResult queryBySQL(ImageQueryParameter parameter) {
            List<Feature> features = new ArrayList<>();
            features.add(image(1, "west.tif", "2020/05/01 10:00:00", "12", -20, -10, 0, 10));
            features.add(image(2, "east.tif", "2021/07/01 10:00:00", "40", 0, -10, 20, 10));
            Rectangle2D bounds = parameter.getBounds();
            String filter = parameter.getQueryParameter().attributeFilter;
            features.removeIf(f -> bounds != null && (f.geometry.getBounds().getRight() <= bounds.getLeft()
                    || f.geometry.getBounds().getLeft() >= bounds.getRight()));
            if (filter != null) {
                // The filters the resources build: "SmID in (...)", "ImageTime > '...'", "cloudcover < n".
                features.removeIf(f -> !matches(f, filter));
            }
            String orderBy = parameter.getQueryParameter().orderBy;
            if ("ImageTime desc".equals(orderBy)) {
                features.sort(Comparator.comparing((Feature f) -> f.fieldValues[2]).reversed());
            }
            QueryResult result = new QueryResult();
            result.totalCount = features.size();
            Recordset recordset = new Recordset();
            recordset.features = features.toArray(new Feature[0]);
            result.recordsets = new Recordset[] {recordset};
            return result;
        }

        private static boolean matches(Feature feature, String filter) {
            if (filter.startsWith("ImageTime > '")) {
                return feature.fieldValues[2].compareTo(filter.substring(13, filter.length() - 1)) > 0;
            }
            if (filter.startsWith("cloudcover < ")) {
                return Integer.parseInt(feature.fieldValues[3]) < Integer.parseInt(filter.substring(13));
            }
            return filter.contains(String.valueOf(feature.getID()));
        }

        private static Feature image(int id, String file, String time, String cloudCover, double left, double bottom,
                double right, double top) {
            Feature feature = new Feature();
            feature.fieldNames = new String[] {"SmID", "SmFileName", "ImageTime", "CloudCover"};
            feature.fieldValues = new String[] {String.valueOf(id), file, time, cloudCover};
            Geometry footprint = new Geometry();
            footprint.id = id;
            footprint.type = GeometryType.REGION;
            footprint.parts = new int[] {5};
            footprint.points = new Point2D[] {new Point2D(left, bottom), new Point2D(left, top), new Point2D(right, top),
                    new Point2D(right, bottom), new Point2D(left, bottom)};
            feature.geometry = footprint;
            return feature;
        }

        @Override
        public ImageServiceParameter getDefaultImageParameter(String collectionName) {
            ImageServiceParameter parameter = new ImageServiceParameter(collectionName);
            PrjCoordSys prjCoordSys = new PrjCoordSys(PrjCoordSysType.PCS_WGS_1984_WEB_MERCATOR);
            prjCoordSys.epsgCode = 3857;
            prjCoordSys.coordUnit = Unit.METER;
            parameter.prjCoordSys = prjCoordSys;
            parameter.bounds = new Rectangle2D(-2226389.8, -1118890.0, 2226389.8, 1118890.0);
            parameter.viewBounds = parameter.bounds;
            parameter.center = new Point2D(0, 0);
            parameter.viewer = new Rectangle(0, 0, 256, 256);
            parameter.scale = 1.0 / 50000000;
            return parameter;
        }

        @Override
        public Optional<ImageCollectionSetting> getCollectionConfig(String collectionName) {
            ImageCollectionSetting setting = new ImageCollectionSetting();
            setting.setId(collectionName);
            setting.setTitle("Elevation");
            setting.setKeywords("dem,height");
            setting.setLicense("CC-BY-4.0");
            DataConnectionInfo data = new DataConnectionInfo();
            data.setType(DataConnectionInfo.CollectionType.IMAGEFOLDER);
            data.setDescription("Elevation tiles");
            setting.setDataConnectionInfo(data);
            TileSchema schema = new TileSchema();
            schema.setTileFormat(TileFormat.PNG);
            schema.setStartLevel(0);
            schema.setEndLevel(5);
            setting.setTileSchema(schema);
            return Optional.of(setting);
        }

        @Override
        public ImageProviderSetting getProviderSetting() {
            ImageProviderSetting setting = new ImageProviderSetting();
            setting.setId("imagery");
            setting.setTitle("Imagery");
            setting.setDescription("Two images");
            return setting;
        }

        @Override
        public Rectangle2D getProjectionExtent(String collectionName) {
            return new Rectangle2D(-20, -10, 20, 10);
        }

        @Override
        public int getPrjCoordSysEPSGCode(String coordSysName) {
            return 4326;
        }

        @Override
        public boolean deleteCollection(String collectionName) {
            return false;
        }

        @Override
        public boolean deleteFeature(String collectionName, String fileUrl) {
            return false;
        }

        @Override
        public boolean addImageToCollection(String storeSetting, String filePath) {
            return false;
        }

        @Override
        public ImageCollectionStats getCollectionStatistics(String datasetName) {
            return null;
        }

        @Override
        public ImageCollectionLegend getCollectionLegend(String datasetName, RenderingRule renderingRule) {
            return null;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        TempObjRepository.createDefault();
        services = RestServletTest.startServer(edited -> edited
                .replace("<components>", "<components>\n        <component name=\"image\" class=\"" + ImageImpl.class.getName()
                        + "\" interfaceNames=\"restjsr\" enabled=\"true\" providers=\"image-dem\"><config class=\""
                        + ImageConfig.class.getName() + "\"/></component>\n        <component name=\"image-engine\" class=\""
                        + ImageImpl.class.getName() + "\" interfaceNames=\"restjsr\" enabled=\"true\" providers=\"image-engine\"/>")
                .replace("<providers>", "<providers>\n        <provider name=\"image-dem\" class=\"" + TwoImages.class.getName()
                        + "\" enabled=\"true\"/>\n        <provider name=\"image-engine\" class=\""
                        + UGCImageServiceProvider.class.getName() + "\" enabled=\"true\"><config class=\""
                        + ImageProviderSetting.class.getName() + "\"><id>image-engine</id></config></provider>"));
        root = services + "/image/restjsr";
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServletTest.stop();
    }

    private static HttpURLConnection open(String url, String accept) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Accept", accept);
        return connection;
    }

    private static String body(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    private static String getJson(String url) throws Exception {
        HttpURLConnection connection = open(url, "application/json");
        String body = body(connection);
        assertEquals(url + " " + body, 200, connection.getResponseCode());
        return body;
    }

    private static String ids(JSONArray items) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            ids.append(i == 0 ? "" : ",").append(items.getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }

    /** The instant the resources make of an ImageTime value, read in this machine's time zone. */
    private static String instant(String imageTime) {
        return LocalDateTime.parse(imageTime, DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"))
                .atZone(ZoneId.systemDefault()).toInstant().toString();
    }

    @Test
    public void collectionsAreListedFromTheLandingPage() throws Exception {
        JSONObject catalog = new JSONObject(getJson(root));
        assertEquals("imagery", catalog.getString("id"));
        JSONArray links = catalog.getJSONArray("links");
        JSONObject child = links.getJSONObject(links.length() - 1);
        assertEquals("child", child.getString("rel"));
        assertEquals(root + "/collections/dem.json", child.getString("href"));
        assertEquals("Elevation", child.getString("title"));

        JSONArray collections = new JSONArray(getJson(root + "/collections"));
        assertEquals(1, collections.length());
        JSONObject dem = collections.getJSONObject(0);
        assertEquals("dem", dem.getString("id"));
        assertEquals("Elevation tiles", dem.getString("description"));
        assertEquals("[\"dem\",\"height\"]", dem.getJSONArray("keywords").toString());
        JSONObject extent = dem.getJSONObject("extent");
        assertEquals("[[-20,-10,20,10]]", extent.getJSONObject("spatial").getJSONArray("bbox").toString());
        assertEquals("http://www.opengis.net/def/crs/EPSG/0/4326", extent.getJSONObject("spatial").getString("crs"));
        // The temporal extent runs from the first to the last image time.
        JSONArray interval = extent.getJSONObject("temporal").getJSONArray("interval").getJSONArray(0);
        assertEquals(instant("2020/05/01 10:00:00"), interval.getString(0));
        assertEquals(instant("2021/07/01 10:00:00"), interval.getString(1));
    }

    @Test
    public void searchFiltersByBoundsTimeAndQueryAndSorts() throws Exception {
        JSONObject all = new JSONObject(getJson(root + "/search?sortby=-id"));
        assertEquals("2,1", ids(all.getJSONArray("features")));
        assertEquals(2, all.getJSONObject("context").getInt("matched"));

        JSONObject east = new JSONObject(getJson(root + "/search?bbox=1,-5,10,5&fields=%2Bproperties.cloudcover"));
        assertEquals("2", ids(east.getJSONArray("features")));
        assertEquals("{\"cloudcover\":\"40\"}", east.getJSONArray("features").getJSONObject(0).getJSONObject("properties").toString());

        JSONObject since2021 = new JSONObject(getJson(root + "/search?datetime=2021-01-01T00:00:00Z/.."));
        assertEquals("2", ids(since2021.getJSONArray("features")));

        // The query of a POSTed search becomes the attribute filter "cloudcover < 20".
        HttpURLConnection post = open(root + "/search", "application/json");
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write("{\"collections\":[\"dem\"],\"query\":{\"cloudcover\":{\"lt\":20}}}".getBytes(StandardCharsets.UTF_8));
        String clear = body(post);
        assertEquals(clear, 200, post.getResponseCode());
        assertEquals("1", ids(new JSONObject(clear).getJSONArray("features")));
    }

    /** A sort field that is neither id, collection nor a property leaves the order as it is. */
    @Test
    public void searchSortedByAnotherFieldKeepsTheOrder() throws Exception {
        JSONObject all = new JSONObject(getJson(root + "/search?sortby=datetime"));
        assertEquals("1,2", ids(all.getJSONArray("features")));
    }

    @Test
    public void itemsOfACollectionAreListedAndAnUnknownCollectionIsRefused() throws Exception {
        JSONObject page = new JSONObject(getJson(root + "/collections/dem/items"));
        assertEquals(2, page.getInt("total"));
        JSONObject west = page.getJSONArray("content").getJSONObject(0);
        assertEquals("west.tif", west.getJSONObject("assets").getJSONObject("data").getString("title"));
        assertEquals("Polygon", west.getJSONObject("geometry").getString("type"));
        assertEquals("2020/05/01 10:00:00", west.getJSONObject("properties").getString("imagetime"));

        HttpURLConnection unknown = open(root + "/collections/none/items", "application/json");
        assertEquals(400, unknown.getResponseCode());
        assertTrue(body(unknown).contains("Query dataset features failed."));
    }

    @Test
    public void tileImagesComeFromTheTileBoundsOfTheirLevel() throws Exception {
        assertEquals(0x3366CC, tileCenter(root + "/collections/dem/tile?x=0&y=0&z=1"));
        // Tile 0/0 of level 1 in Web Mercator: the north-west quarter of the world.
        assertEquals(-20037508.34, TwoImages.lastTileParameter.viewBounds.getLeft(), 0.01);
        assertEquals(0, TwoImages.lastTileParameter.viewBounds.getRight(), 0.01);
        assertEquals(0xCC6633, tileCenter(root + "/collections/dem/tile?x=1&y=0&z=1"));

        // Level 7 lies past the collection's tile schema (levels 0 to 5): no tile.
        assertEquals(204, open(root + "/collections/dem/tile?x=0&y=0&z=7", "image/png").getResponseCode());
    }

    private static int tileCenter(String url) throws Exception {
        HttpURLConnection connection = open(url, "image/png");
        assertEquals(url, 200, connection.getResponseCode());
        BufferedImage tile;
        try (InputStream in = connection.getInputStream()) {
            tile = ImageIO.read(new ByteArrayInputStream(IOUtils.toByteArray(in)));
        }
        assertEquals(256, tile.getWidth());
        return tile.getRGB(128, 128) & 0xFFFFFF;
    }

    @Test
    public void theEngineProviderIsRefusedWithoutTheImageServiceLicence() throws Exception {
        // ImageProviderSetting's check refuses the provider; the component has no provider and its
        // interface does not start, while the rest of the configuration does.
        assertEquals(500, open(services + "/image-engine/restjsr/collections", "application/json").getResponseCode());
        assertEquals(200, open(root + "/collections", "application/json").getResponseCode());
    }
}
