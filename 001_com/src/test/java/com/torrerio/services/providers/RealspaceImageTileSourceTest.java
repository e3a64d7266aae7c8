package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.tilesource.LocalCacheImageTileset;
import com.torrerio.services.tilesource.RealspaceImageMetaData;
import com.torrerio.services.tilesource.RealspaceImageTileInfo;
import com.torrerio.services.tilesource.RealspaceImageTileSourceInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.util.TileTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A local 3D image cache as a tile source of type REALSPACEIMAGE (the tile source providers'
 * Spring XML): the tiles of a new job add their extent and levels to the cache, whose
 * configuration file then holds the merged extent and levels.
 */
public class RealspaceImageTileSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static RealspaceImageMetaData metaData(Rectangle2D bounds, int... levels) {
        RealspaceImageMetaData metaData = new RealspaceImageMetaData();
        metaData.tileRuleVersion = "1.0";
        metaData.cacheName = "image";
        metaData.fileExtentName = "png";
        metaData.width = 360;
        metaData.height = 180;
        metaData.cellWidth = 256;
        metaData.cellHeight = 256;
        metaData.level0Width = 180;
        metaData.level0Height = 180;
        metaData.bounds = bounds;
        metaData.levels = levels;
        return metaData;
    }

    @Test
    public void aJobsExtentAndLevelsAreMergedIntoTheCacheConfiguration() throws Exception {
        File config = new File(folder.getRoot(), "image.sci3d");
        Files.write(config.toPath(), metaData(new Rectangle2D(0, 0, 10, 10), 1, 2).toConfigFile().getBytes(StandardCharsets.UTF_8));
        String path = config.getAbsolutePath().replace('\\', '/');

        TileSource<RealspaceImageTileSourceInfo> source = new TileSource<RealspaceImageTileSourceInfo>();
        assertTrue(source.connect(new RealspaceImageTileSourceInfo(path)));
        source.getTileset(metaData(new Rectangle2D(5, -5, 20, 8), 3, 2), true);

        RealspaceImageMetaData merged = new LocalCacheImageTileset(path).getMetaData();
        assertEquals(0, merged.bounds.getLeft(), 0);
        assertEquals(-5, merged.bounds.getBottom(), 0);
        assertEquals(20, merged.bounds.getRight(), 0);
        assertEquals(10, merged.bounds.getTop(), 0);
        assertArrayEquals(new int[] {1, 2, 3}, merged.levels);
        assertEquals("image", merged.cacheName);
    }

    @Test
    public void aGlobalCacheKeepsItsLevel0WidthAndHeight() throws Exception {
        RealspaceImageMetaData global = metaData(new Rectangle2D(-180, -90, 180, 90), 0, 1);
        global.level0Width = 360;
        global.level0Height = 180;
        File config = new File(folder.getRoot(), "image.sci3d");
        Files.write(config.toPath(), global.toConfigFile().getBytes(StandardCharsets.UTF_8));
        assertTrue(global.toConfigFile().contains("<sml:Level0Width>360.0</sml:Level0Width>"));

        RealspaceImageMetaData read = new LocalCacheImageTileset(config.getAbsolutePath().replace('\\', '/')).getMetaData();
        assertEquals(360, read.level0Width, 0);
        assertEquals(180, read.level0Height, 0);
        assertEquals(360.0 / 2 / 256, read.resolutions[1], 1e-12);
    }

    @Test(timeout = 20000)
    public void aTileCoarserThanLevelZeroIsStoredAndReadBack() throws Exception {
        File config = new File(folder.getRoot(), "image.sci3d");
        Files.write(config.toPath(), metaData(new Rectangle2D(0, 0, 10, 10), 0).toConfigFile().getBytes(StandardCharsets.UTF_8));
        LocalCacheImageTileset tileset = new LocalCacheImageTileset(config.getAbsolutePath().replace('\\', '/'));

        double resolution = 2 * 180.0 / 256;
        Tile tile = new Tile(0, 0, resolution, 1 / TileTool.resolutionToScale(resolution, 96, Unit.DEGREE), null);
        tileset.put(new RealspaceImageTileInfo(tile, new byte[] {1, 2, 3}, 0));
        assertArrayEquals(new byte[] {1, 2, 3}, tileset.get(tile).tileData);
    }
}
