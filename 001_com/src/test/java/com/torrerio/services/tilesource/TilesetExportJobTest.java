package com.torrerio.services.tilesource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.components.commontypes.TilesetExportJobRunState;
import com.torrerio.services.components.commontypes.TilesetExportJobState;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tile store's export job as the management service runs it (TileStoreManager with the
 * default runner factory): the tiles of the chosen scale of a tileset in an SMTiles store are
 * copied into a new tileset of a GeoPackage store.
 */
public class TilesetExportJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // The scale denominators of the two levels at 96 dpi, as the server derives them.
    private static final double TOP_SCALE = 1 / TileTool.resolutionToScale(1.40625, 96, Unit.DEGREE);
    private static final double SCALE = 1 / TileTool.resolutionToScale(0.703125, 96, Unit.DEGREE);

    private final String home = Tool.getIserverHome();

    @After
    public void restoreHome() {
        Tool.setIserverHome(home);
    }

    @Test
    public void exportJobCopiesTheTilesOfTheChosenScaleIntoANewTileset() throws Exception {
        Tool.setIserverHome(folder.newFolder("home").getAbsolutePath());
        SMTilesTileSourceInfo sourceInfo = new SMTilesTileSourceInfo(folder.newFolder("smtiles").getAbsolutePath());
        GeoPackageTileSourceInfo targetInfo = new GeoPackageTileSourceInfo(folder.newFolder("gpkg").getAbsolutePath());

        // A tileset of two levels over the world in degrees: 1 x 1 tiles at 1.40625 (360 / 256), 2 x 1 at half that.
        ImageMetaData metaData = worldMetaData(new double[] { 1.40625, 0.703125 }, new double[] { TOP_SCALE, SCALE });
        TilesetGetter sourceGetter = new TilesetGetter(sourceInfo);
        ImageTileset source = (ImageTileset) sourceGetter.getTileset(metaData, true);
        byte[] west = { 1, 2, 3 };
        byte[] east = { 4, 5, 6 };
        byte[] top = { 7, 8, 9 };
        source.put(new ImageTileInfo(tile(0, 0, 0.703125, SCALE), west));
        source.put(new ImageTileInfo(tile(1, 0, 0.703125, SCALE), east));
        source.put(new ImageTileInfo(tile(0, 0, 1.40625, TOP_SCALE), top));

        TileStoreManager manager = new TileStoreManager();
        manager.setExportJobRunnerFactory(new DefaultExportJobRunnerFactory());
        manager.init();
        TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> info = new TilesetExportJobInfo<TileSourceInfo, TileSourceInfo>();
        info.sourceTileSourceInfo = sourceInfo;
        info.sourceTilesetIdentifier = source.getName();
        info.targetTileSourceInfo = targetInfo;
        info.scaleDenominators = new double[] { SCALE };
        info.bounds = new Rectangle2D(-180, -90, 180, 90);
        TilesetExportJob job;
        try {
            job = manager.addExportJob(info);
            long deadline = System.currentTimeMillis() + 20000;
            while (!TilesetExportJobRunState.COMPLETED.equals(manager.getExportJob(job.id).state.runState)
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            job = manager.getExportJob(job.id);
        } finally {
            manager.dispose();
        }
        assertEquals(TilesetExportJobRunState.COMPLETED, job.state.runState);
        assertEquals(2, job.state.actualCompleted);

        TilesetGetter targetGetter = new TilesetGetter(targetInfo);
        ImageTileset target = (ImageTileset) targetGetter.getTileset(job.info.targetTilesetIdentifier);
        assertNotNull(target);
        assertArrayEquals(west, target.get(tile(0, 0, 0.703125, SCALE)).tileData);
        assertArrayEquals(east, target.get(tile(1, 0, 0.703125, SCALE)).tileData);
        // The scale left out is not copied (the GeoPackage store answers a blank tile there).
        ImageTileInfo notExported = target.get(tile(0, 0, 1.40625, TOP_SCALE));
        assertFalse(notExported != null && Arrays.equals(top, notExported.tileData));
        targetGetter.dispose();
        sourceGetter.dispose();
    }

    @Test
    public void aResumedExportJobCopiesEveryRowOfTheColumnsAfterTheSavedOne() throws Exception {
        Tool.setIserverHome(folder.newFolder("home").getAbsolutePath());
        SMTilesTileSourceInfo sourceInfo = new SMTilesTileSourceInfo(folder.newFolder("smtiles").getAbsolutePath());
        GeoPackageTileSourceInfo targetInfo = new GeoPackageTileSourceInfo(folder.newFolder("gpkg").getAbsolutePath());

        // 4 x 2 tiles over the world at 0.3515625; the source holds the four of the first two columns.
        double fineScale = 1 / TileTool.resolutionToScale(0.3515625, 96, Unit.DEGREE);
        ImageMetaData metaData = worldMetaData(new double[] { 1.40625, 0.703125, 0.3515625 },
                new double[] { TOP_SCALE, SCALE, fineScale });
        TilesetGetter sourceGetter = new TilesetGetter(sourceInfo);
        ImageTileset source = (ImageTileset) sourceGetter.getTileset(metaData, true);
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 2; y++) {
                source.put(new ImageTileInfo(tile(x, y, 0.3515625, fineScale), new byte[] { 1, (byte) x, (byte) y }));
            }
        }

        TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> info = new TilesetExportJobInfo<TileSourceInfo, TileSourceInfo>();
        info.sourceTileSourceInfo = sourceInfo;
        info.sourceTilesetIdentifier = source.getName();
        info.targetTileSourceInfo = targetInfo;
        info.scaleDenominators = new double[] { fineScale };
        info.bounds = new Rectangle2D(-180, -90, 180, 90);
        DefaultTilesetExportRunner first = new DefaultTilesetExportRunner();
        first.init("resumed", info, null);
        TilesetExportJobState saved = first.getJobState();
        first.releaseResources();
        // The job was stopped after the first tile of the first column.
        saved.exporttingScale.nextIndex.rowIndex++;

        DefaultTilesetExportRunner resumed = new DefaultTilesetExportRunner();
        resumed.init("resumed", info, saved);
        resumed.run();
        sourceGetter.dispose();
        // The second tile of the first column and both tiles of the second column.
        assertEquals(3, resumed.getJobState().actualCompleted);
    }

    /** A tileset's metadata over the world in degrees, with the given levels. */
    private static ImageMetaData worldMetaData(double[] resolutions, double[] scaleDenominators) {
        ImageMetaData metaData = new ImageMetaData();
        metaData.mapName = "world";
        metaData.tileWidth = 256;
        metaData.tileHeight = 256;
        metaData.tileFormat = OutputFormat.PNG;
        metaData.mapStatusHashCode = "1";
        metaData.originalPoint = new Point2D(-180, 90);
        metaData.bounds = new Rectangle2D(-180, -90, 180, 90);
        metaData.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
        metaData.resolutions = resolutions;
        metaData.scaleDenominators = scaleDenominators;
        return metaData;
    }

    private static Tile tile(long x, long y, double resolution, double scaleDenominator) {
        Tile tile = new Tile(x, y, resolution, null);
        tile.scaleDenominator = scaleDenominator;
        return tile;
    }
}
