package com.torrerio.services.tilesource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MBTilesUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tileWrittenToSqliteStoreIsReadBackByResolutionAndIndex() throws Exception {
        File file = new File(folder.getRoot(), "world.smtiles");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        double resolution = 0.703125;
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath())) {
            MBTilesUtil.createTables(conn);
            // The image is stored once under the key "0-3-2". putTile then maps resolution, column
            // and row to that key, so the read needs both steps.
            MBTilesUtil.putImage(conn, png, "0-3-2");
            try (PreparedStatement map = MBTilesUtil.getPutMapPreparedStatement(conn)) {
                MBTilesUtil.putTile(conn, map, resolution, 1, 3, 2, "0-3-2");
            }

            ImageTileInfo tile = MBTilesUtil.getTile(conn, resolution, 3, 2, true);
            assertArrayEquals(png, tile.tileData);
            assertTrue(tile.createTime > 0);
            assertTrue(MBTilesUtil.tileExists(conn, resolution, 3, 2));
            // With column and row swapped the lookup must miss, so the two indices are not
            // interchangeable.
            assertFalse(MBTilesUtil.tileExists(conn, resolution, 2, 3));
            // a tile the store does not hold comes back empty
            assertEquals(0, MBTilesUtil.getTile(conn, resolution * 2, 3, 2, true).tileData.length);
        }
    }
}
