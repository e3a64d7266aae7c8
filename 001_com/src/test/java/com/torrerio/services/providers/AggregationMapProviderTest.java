package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The aggregation map provider over two ZXY tile map providers, handed to it as the server hands
 * a provider set's members (ServiceBeanBuilder's matched resources): its one map, named by its
 * setting, lays the maps over each other in the order the setting names them, the first on top (as
 * a map's first layer is), so the lower map shows where the upper one is transparent.
 */
public class AggregationMapProviderTest {

    private static final double HALF_WORLD = 20037508.342789244;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ServiceBeanBuilder builder = new ServiceBeanBuilder(new HashMap<String, String>());

    /** A ZXY provider over the level-1 tiles of one map, each tile of the given colour (null: transparent). */
    private Object zxy(String map, Color... tiles) throws Exception {
        File root = folder.newFolder();
        for (int i = 0; i < 4; i++) {
            File dir = new File(root, map + "/1/" + (i % 2));
            dir.mkdirs();
            BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
            if (tiles[i] != null) {
                Graphics2D graphics = tile.createGraphics();
                graphics.setColor(tiles[i]);
                graphics.fillRect(0, 0, 256, 256);
                graphics.dispose();
            }
            ImageIO.write(tile, "png", new File(dir, (i / 2) + ".png"));
        }
        ZXYTilesMapProviderSetting setting = new ZXYTilesMapProviderSetting();
        setting.setFilePath(root.getAbsolutePath());
        setting.setOutputPath(folder.newFolder().getAbsolutePath());
        ProviderSetting providerSetting = new ProviderSetting(map, ZXYTilesMapProvider.class.getName());
        providerSetting.config = setting;
        return builder.buildProvider(providerSetting, new ArrayList<Object>(), true);
    }

    private static int centerColor(AggregationMapProvider provider, double scale, Rectangle2D viewBounds) throws Exception {
        MapParameter parameter = provider.getDefaultMapParameter("both");
        parameter.viewBounds = viewBounds;
        parameter.center = viewBounds.center();
        parameter.scale = scale;
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        parameter.returnImage = true;
        parameter.returnType = ReturnType.BINARY;
        MapImage image = provider.getMapImage(parameter, new ImageOutputOption(OutputFormat.PNG));
        return ImageIO.read(new ByteArrayInputStream(image.imageData)).getRGB(128, 128) & 0xFFFFFF;
    }

    @Test
    public void theMapsAreLaidOverEachOtherInTheirSettingsOrder() throws Exception {
        // Tiles in the order north-west, north-east, south-west, south-east.
        Object top = zxy("top", null, Color.GREEN, null, null);
        Object base = zxy("base", Color.RED, Color.RED, Color.RED, Color.RED);
        double scale = ((ZXYTilesMapProvider) base).getSupportScales("base")[0];

        AggregationMapProviderSetting setting = new AggregationMapProviderSetting();
        setting.targetName = "both";
        setting.mapNames = new String[] {"top", "base"};
        setting.setOutputPath(folder.newFolder("output").getAbsolutePath());
        ProviderSetting aggregation = new ProviderSetting("aggregation", AggregationMapProvider.class.getName());
        aggregation.config = setting;
        AggregationMapProvider provider = (AggregationMapProvider) builder.buildProvider(aggregation,
                new ArrayList<Object>(Arrays.asList(base, top)), true);

        assertEquals(Collections.singletonList("both"), provider.getNames());
        assertEquals(0x00FF00, centerColor(provider, scale, new Rectangle2D(0, 0, HALF_WORLD, HALF_WORLD)));
        assertEquals(0xFF0000, centerColor(provider, scale, new Rectangle2D(-HALF_WORLD, -HALF_WORLD, 0, 0)));
    }

    private static Feature feature(String value) {
        Feature feature = new Feature();
        feature.fieldValues = new String[] {value};
        return feature;
    }

    /** A query result of one recordset holding the given features. */
    private static QueryResult result(Feature... features) {
        QueryResult result = new QueryResult();
        result.recordsets = new Recordset[] {new Recordset()};
        result.recordsets[0].features = features;
        result.totalCount = features.length;
        return result;
    }

    @Test
    public void aQueryPageIsTakenAcrossTheResultsOfTheMaps() {
        Feature[] a = {feature("a0"), feature("a1"), feature("a2")};
        Feature[] b = {feature("b0"), feature("b1")};
        AggregationMapProvider provider = new AggregationMapProvider();

        QueryResult page = provider.getExpectedResult(Arrays.asList(result(a), result(b)), 2, 2);
        assertEquals(2, page.currentCount);
        assertArrayEquals(new Feature[] {a[2]}, page.recordsets[0].features);
        assertArrayEquals(new Feature[] {b[0]}, page.recordsets[1].features);

        page = provider.getExpectedResult(Arrays.asList(result(a), result(b)), 4, 1);
        assertEquals(1, page.currentCount);
        assertArrayEquals(new Feature[] {b[1]}, page.recordsets[0].features);
    }

    @Test
    public void theWholeMapOfOneImageIsThatImage() throws Exception {
        File image = folder.newFile("one.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", image);
        File entire = new File(folder.getRoot(), "entire.png");
        new AggregationMapProvider().mergeByUrl(Collections.singletonList(image.getPath()), entire.getPath());
        assertTrue(entire.exists());
    }
}
