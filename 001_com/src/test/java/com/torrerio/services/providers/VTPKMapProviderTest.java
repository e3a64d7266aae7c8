package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.TileOutputType;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A map service on a vector tile package (.vtpk: root.json, a compact V2 bundle per level and the
 * package's style), the provider built by the server's ServiceBeanBuilder: tiles come from the
 * bundle by level, row and column, the style points its source at this service's tiles.
 */
public class VTPKMapProviderTest {

    private static final double HALF_WORLD = 20037508.342789244;

    private static final String ROOT_JSON = "{\"currentVersion\":10.6,"
            + "\"tileInfo\":{\"rows\":512,\"cols\":512,\"dpi\":96,\"format\":\"pbf\","
            + "\"origin\":{\"x\":-20037508.342787,\"y\":20037508.342787},"
            + "\"spatialReference\":{\"wkid\":102100,\"latestWkid\":3857},"
            + "\"lods\":[{\"level\":0,\"resolution\":78271.516964,\"scale\":295828763.7957775},"
            + "{\"level\":1,\"resolution\":39135.758482,\"scale\":147914381.89788875}]},"
            + "\"fullExtent\":{\"xmin\":-20037508.342787,\"ymin\":-20037508.342787,"
            + "\"xmax\":20037508.342787,\"ymax\":20037508.342787,\"spatialReference\":{\"latestWkid\":3857}},"
            + "\"resourceInfo\":{\"styleVersion\":8,\"tileCompression\":\"gzip\","
            + "\"cacheInfo\":{\"storageInfo\":{\"packetSize\":128,\"storageFormat\":\"compactV2\"}}}}";

    private static final String STYLE_JSON = "{\"version\":8,"
            + "\"sources\":{\"esri\":{\"type\":\"vector\",\"url\":\"../../\"}},"
            + "\"layers\":[{\"id\":\"land\",\"type\":\"fill\",\"source\":\"esri\",\"source-layer\":\"land\"}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }

    /**
     * A compact V2 bundle: 64-byte header, 128 x 128 index entries of 8 bytes (tile offset in the
     * low bytes), each tile's data preceded by its 4-byte length.
     */
    private static byte[] bundle(byte[][] tilesOfRowZero) throws Exception {
        int indexEnd = 64 + 8 * 128 * 128;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteBuffer index = ByteBuffer.allocate(indexEnd).order(ByteOrder.LITTLE_ENDIAN);
        for (int column = 0; column < tilesOfRowZero.length; column++) {
            byte[] tile = gzip(tilesOfRowZero[column]);
            long offset = indexEnd + data.size() + 4;
            index.putLong(64 + 8 * column, offset | ((long) tile.length << 40));
            data.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(tile.length).array());
            data.write(tile);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(index.array());
        out.write(data.toByteArray());
        return out.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, byte[] content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    @Test
    public void tilesComeFromThePackageBundlesAndTheStylePointsAtThisService() throws Exception {
        byte[] westTile = "west tile of level 1".getBytes(StandardCharsets.UTF_8);
        byte[] eastTile = "east tile of level 1".getBytes(StandardCharsets.UTF_8);
        File vtpk = new File(folder.getRoot(), "world.vtpk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(vtpk));
        entry(zip, "p12/root.json", ROOT_JSON.getBytes(StandardCharsets.UTF_8));
        entry(zip, "p12/resources/styles/root.json", STYLE_JSON.getBytes(StandardCharsets.UTF_8));
        entry(zip, "p12/tile/L00/R0000C0000.bundle",
                bundle(new byte[][] {"level 0".getBytes(StandardCharsets.UTF_8)}));
        entry(zip, "p12/tile/L01/R0000C0000.bundle", bundle(new byte[][] {westTile, eastTile}));
        zip.close();

        VTPKMapProvider provider = provider(vtpk);

        assertEquals(Collections.singletonList("world"), provider.getNames());
        assertTrue(provider.support("world", MapCapability.MVTCapabilities));
        assertEquals(2, provider.getDefaultMapParameter("world").visibleScales.length);

        VectorTileParameter tile = new VectorTileParameter();
        tile.name = "world";
        tile.z = "1";
        tile.y = "0";
        tile.x = "1";
        assertArrayEquals(eastTile, provider.getMVTTile(tile));
        tile.x = "0";
        assertArrayEquals(westTile, provider.getMVTTile(tile));

        JSONObject style = provider.getVectorStyle(new VectorStyleParameter("world", null,
                VectorStyleType.MapBox_GL, TileOutputType.ZXY)).toJsonObject();
        String tiles = style.getJSONObject("sources").getJSONObject("world").getJSONArray("tiles").getString(0);
        assertTrue(tiles, tiles.startsWith("{rootPath}/maps/world/tileFeature.mvt?"));
        assertTrue(tiles, tiles.contains("z={z}"));
        assertEquals("world", style.getJSONArray("layers").getJSONObject(0).getString("source"));
        assertEquals(4, style.getJSONObject("metadata").getJSONArray("indexbounds").size());
        assertEquals(HALF_WORLD, style.getJSONObject("metadata").getJSONArray("indexbounds").getDoubleValue(2), 1);
    }

    @Test
    public void aDecimalIconRotateIsKeptInTheStyle() throws Exception {
        File vtpk = new File(folder.getRoot(), "pins.vtpk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(vtpk));
        entry(zip, "p12/root.json", ROOT_JSON.getBytes(StandardCharsets.UTF_8));
        entry(zip, "p12/resources/styles/root.json", ("{\"version\":8,"
                + "\"sources\":{\"esri\":{\"type\":\"vector\",\"url\":\"../../\"}},"
                + "\"layers\":[{\"id\":\"pins\",\"type\":\"symbol\",\"source\":\"esri\","
                + "\"source-layer\":\"pins\",\"layout\":{\"icon-rotate\":45.5}}]}").getBytes(StandardCharsets.UTF_8));
        entry(zip, "p12/tile/L00/R0000C0000.bundle",
                bundle(new byte[][] {"level 0".getBytes(StandardCharsets.UTF_8)}));
        zip.close();

        VTPKMapProvider provider = provider(vtpk);

        JSONObject style = provider.getVectorStyle(new VectorStyleParameter("pins", null,
                VectorStyleType.MapBox_GL, TileOutputType.ZXY)).toJsonObject();
        assertEquals(45.5, style.getJSONArray("layers").getJSONObject(0).getJSONObject("layout")
                .getDoubleValue("icon-rotate"), 0);
    }

    /** The provider of the package, built as the server builds it from its setting. */
    private VTPKMapProvider provider(File vtpk) throws IOException {
        VTPKMapProviderSetting setting = new VTPKMapProviderSetting();
        setting.setVectorTilePackagePath(vtpk.getAbsolutePath());
        setting.setOutputPath(folder.newFolder("output").getAbsolutePath());
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "vtpk";
        providerSetting.type = VTPKMapProvider.class.getName();
        providerSetting.config = setting;
        return (VTPKMapProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);
    }
}
