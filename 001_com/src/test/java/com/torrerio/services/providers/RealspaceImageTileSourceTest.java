package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.LocalCacheImageTileset;
import com.torrerio.services.tilesource.RealspaceImageMetaData;
import com.torrerio.services.tilesource.RealspaceImageTileSourceInfo;
import com.torrerio.services.tilesource.TileSource;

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

    /**
     * Every field but bounds and levels is fixed, so the cache file and the job's tiles differ
     * only in extent and levels, and the merge is all the test can see.
     */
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
        // Separators become '/', so the same path string reaches the tile source and the later
        // read on every platform.
        String path = config.getAbsolutePath().replace('\\', '/');

        TileSource<RealspaceImageTileSourceInfo> source = new TileSource<RealspaceImageTileSourceInfo>();
        assertTrue(source.connect(new RealspaceImageTileSourceInfo(path)));
        // The job's extent (5, -5, 20, 8) joins the cache's (0, 0, 10, 10) as the union (0, -5,
        // 20, 10). Levels {3, 2} and {1, 2} merge to {1, 2, 3}: sorted, with the shared 2 kept
        // once.
        source.getTileset(metaData(new Rectangle2D(5, -5, 20, 8), 3, 2), true);

        // A new tileset reads the cache from the file at path, so the merged extent and levels
        // must have been written to disk.
        RealspaceImageMetaData merged = new LocalCacheImageTileset(path).getMetaData();
        assertEquals(0, merged.bounds.getLeft(), 0);
        assertEquals(-5, merged.bounds.getBottom(), 0);
        assertEquals(20, merged.bounds.getRight(), 0);
        assertEquals(10, merged.bounds.getTop(), 0);
        assertArrayEquals(new int[] {1, 2, 3}, merged.levels);
        assertEquals("image", merged.cacheName);
    }
}
