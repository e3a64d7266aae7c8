package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.TiledMapProviderBase;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Map services on tile caches of the third-party layout (conf.xml, conf.cdi, _alllayers): a V1
 * cache of loose tile files, a V2 compact cache and a tile package (.tpk, a zip holding a V1
 * compact cache), each provider built by the server's ServiceBeanBuilder. Level 1 holds the
 * north-west tile red and the north-east tile green; a map image of the north-east quarter at that
 * level is green.
 */
public class ArcGISCacheMapProvidersTest {

    /**
     * The tile origin and the conf.cdi envelope are both set from this half width.
     */
    private static final double HALF_WORLD = 20037508.342787;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String confXml(String storageFormat) {
        // The origin is the north-west corner. At level 1, one tile spans 256 × 78271.516964 ≈
        // 20037508.34 m, which is HALF_WORLD, so the level is 2 × 2 tiles. PacketSize 128 is the
        // tile count per bundle side that the index sizes below assume.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><CacheInfo><TileCacheInfo>"
                + "<SpatialReference><WKID>102100</WKID><LatestWKID>3857</LatestWKID></SpatialReference>"
                + "<TileOrigin><X>" + -HALF_WORLD + "</X><Y>" + HALF_WORLD + "</Y></TileOrigin>"
                + "<TileCols>256</TileCols><TileRows>256</TileRows><DPI>96</DPI><PreciseDPI>96</PreciseDPI>"
                + "<LODInfos>"
                + "<LODInfo><LevelID>0</LevelID><Scale>591657527.591555</Scale><Resolution>156543.03392800014</Resolution></LODInfo>"
                + "<LODInfo><LevelID>1</LevelID><Scale>295828763.79577702</Scale><Resolution>78271.516963999937</Resolution></LODInfo>"
                + "</LODInfos></TileCacheInfo>"
                + "<TileImageInfo><CacheTileFormat>PNG</CacheTileFormat><CompressionQuality>0</CompressionQuality>"
                + "<Antialiasing>false</Antialiasing></TileImageInfo>"
                + "<CacheStorageInfo><StorageFormat>" + storageFormat + "</StorageFormat>"
                + "<PacketSize>128</PacketSize></CacheStorageInfo></CacheInfo>";
    }

    private static final String CONF_CDI = "<?xml version=\"1.0\" encoding=\"utf-8\"?><EnvelopeN>"
            + "<XMin>" + -HALF_WORLD + "</XMin><YMin>" + -HALF_WORLD + "</YMin>"
            + "<XMax>" + HALF_WORLD + "</XMax><YMax>" + HALF_WORLD + "</YMax></EnvelopeN>";

    private static byte[] png(Color color) throws Exception {
        BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = tile.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 256, 256);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(tile, "png", out);
        return out.toByteArray();
    }

    /**
     * Keeps the low length bytes of the little-endian value, so the value must fit: 5 bytes hold
     * at most 2^40 - 1.
     */
    private static byte[] littleEndian(long value, int length) {
        return java.util.Arrays.copyOf(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array(),
                length);
    }

    /** V1 compact: the .bundlx index (16-byte header, 5-byte offsets, column by column) and the .bundle data. */
    private static byte[][] v1Bundle(byte[] northWest, byte[] northEast) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The V1 .bundle starts with a 60-byte header; each offset points at a tile's 4-byte
        // length, which precedes its data.
        data.write(new byte[60]);
        // A 16-byte header, then 5 bytes for each of the 128 × 128 tiles of the bundle.
        byte[] index = new byte[16 + 5 * 128 * 128];
        byte[][] tiles = {northWest, northEast};
        for (int column = 0; column < tiles.length; column++) {
            // The index is column by column, so the entry for row 0 and column c is at 16 + 5 × (c
            // × 128): north-west at 16 and north-east at 656.
            System.arraycopy(littleEndian(data.size(), 5), 0, index, 16 + 5 * (column * 128), 5);
            data.write(littleEndian(tiles[column].length, 4));
            data.write(tiles[column]);
        }
        return new byte[][] {index, data.toByteArray()};
    }

    /** V2 compact: one .bundle, 64-byte header, 8-byte entries row by row naming the data after its 4-byte length. */
    private static byte[] v2Bundle(byte[] northWest, byte[] northEast) throws Exception {
        // 64 + 8 × 16384 = 131136; tile data starts right after the index.
        int indexEnd = 64 + 8 * 128 * 128;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer index = ByteBuffer.allocate(indexEnd).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[][] tiles = {northWest, northEast};
        for (int column = 0; column < tiles.length; column++) {
            // The low 40 bits hold the absolute offset of the tile data, past its 4-byte length;
            // the high bits hold its size. The entry is row by row, so row 0, column c is at 64 +
            // 8c. The first tile gets offset 131136 + 0 + 4 = 131140.
            index.putLong(64 + 8 * column, (indexEnd + data.size() + 4) | ((long) tiles[column].length << 40));
            // The 4-byte length is still written before the data, which the offset above skips.
            data.write(littleEndian(tiles[column].length, 4));
            data.write(tiles[column]);
        }
        out.write(index.array());
        out.write(data.toByteArray());
        return out.toByteArray();
    }

    private static void write(File file, byte[] content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /**
     * The setting is named "cache", yet the map name asserted later is "world", the name of the
     * cache folder or package.
     */
    private static <T> T build(Class<T> type, MapProviderSetting setting) throws Exception {
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "cache";
        providerSetting.type = type.getName();
        providerSetting.config = setting;
        return type.cast(new ServiceBeanBuilder(new HashMap<String, String>()).buildProvider(providerSetting,
                new ArrayList<Object>(), true));
    }

    /** Colour at the middle of a map image of the north-east quarter at level 1. */
    private static int northEastColor(TiledMapProviderBase provider, String mapName) throws Exception {
        assertEquals(Collections.singletonList(mapName), provider.getNames());
        MapParameter parameter = provider.getDefaultMapParameter(mapName);
        // The north-east quarter is exactly one level-1 tile, drawn into a 256-pixel viewer.
        parameter.viewBounds = new Rectangle2D(0, 0, HALF_WORLD, HALF_WORLD);
        parameter.center = parameter.viewBounds.center();
        // Index 1 is taken as the level-1 scale, matching the second LODInfo.
        parameter.scale = parameter.visibleScales[1];
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        parameter.returnImage = true;
        parameter.returnType = ReturnType.BINARY;
        MapImage image = provider.getMapImage(parameter, new ImageOutputOption(OutputFormat.PNG));
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(image.imageData));
        return read.getRGB(128, 128) & 0xFFFFFF;
    }

    private ArcGISCacheMapProviderSetting cacheSetting(File cache) throws Exception {
        ArcGISCacheMapProviderSetting setting = new ArcGISCacheMapProviderSetting();
        setting.setConfigFile(new File(cache, "conf.xml").getAbsolutePath());
        setting.setOutputPath(folder.newFolder().getAbsolutePath());
        return setting;
    }

    @Test
    public void v1CacheOfLooseTileFiles() throws Exception {
        File cache = folder.newFolder("world");
        write(new File(cache, "conf.xml"), confXml("esriMapCacheStorageModeExploded").getBytes(StandardCharsets.UTF_8));
        write(new File(cache, "conf.cdi"), CONF_CDI.getBytes(StandardCharsets.UTF_8));
        // Row 0 is the northmost row, since the origin is the north-west corner; column 0 is west
        // and column 1 east.
        write(new File(cache, "_alllayers/L01/R00000000/C00000000.png"), png(Color.RED));
        write(new File(cache, "_alllayers/L01/R00000000/C00000001.png"), png(Color.GREEN));

        ArcGISCacheMapProvider provider = build(ArcGISCacheMapProvider.class, cacheSetting(cache));
        assertEquals(0x00FF00, northEastColor(provider, "world"));
    }

    @Test
    public void v2CompactCache() throws Exception {
        File cache = folder.newFolder("world");
        write(new File(cache, "conf.xml"), confXml("esriMapCacheStorageModeCompactV2").getBytes(StandardCharsets.UTF_8));
        write(new File(cache, "conf.cdi"), CONF_CDI.getBytes(StandardCharsets.UTF_8));
        // The bundle whose first row and column are both 0 holds both level-1 tiles of row 0.
        write(new File(cache, "_alllayers/L01/R0000C0000.bundle"), v2Bundle(png(Color.RED), png(Color.GREEN)));

        ArcGISCacheV2MapProvider provider = build(ArcGISCacheV2MapProvider.class, cacheSetting(cache));
        assertEquals(0x00FF00, northEastColor(provider, "world"));
    }

    @Test
    public void tilePackageHoldingAV1CompactCache() throws Exception {
        byte[][] bundle = v1Bundle(png(Color.RED), png(Color.GREEN));
        File tpk = new File(folder.getRoot(), "world.tpk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tpk));
        // Inside the package, the cache (conf.xml, conf.cdi, _alllayers) sits under this folder.
        String layers = "v101/Layers/";
        String[][] entries = {{"conf.xml"}, {"conf.cdi"}, {"_alllayers/L01/R0000C0000.bundlx"},
            {"_alllayers/L01/R0000C0000.bundle"}};
        // Plain "Compact" is the V1 compact format, which needs the .bundlx index beside the
        // .bundle.
        byte[][] contents = {confXml("esriMapCacheStorageModeCompact").getBytes(StandardCharsets.UTF_8),
            CONF_CDI.getBytes(StandardCharsets.UTF_8), bundle[0], bundle[1]};
        for (int i = 0; i < entries.length; i++) {
            zip.putNextEntry(new ZipEntry(layers + entries[i][0]));
            zip.write(contents[i]);
            zip.closeEntry();
        }
        zip.close();

        TPKMapProviderSetting setting = new TPKMapProviderSetting();
        setting.setTilePackagePath(tpk.getAbsolutePath());
        setting.setOutputPath(folder.newFolder().getAbsolutePath());
        TPKMapProvider provider = build(TPKMapProvider.class, setting);
        try {
            assertEquals(0x00FF00, northEastColor(provider, "world"));
        } finally {
            // Disposed even when the assertion fails.
            provider.dispose();
        }
    }
}
