/*
 * Keeps one local-cache terrain tileset, built from the output path when the provider connects,
 * and hands that same tileset back for every lookup. When a caller asks for a tileset with terrain
 * metadata, the cache's own metadata is widened in place to also cover the requested extent,
 * levels and per-level tile ranges. The merged metadata is then written as config text to the
 * output path. The tileset field stays null until doConnect has run, so lookups depend on that
 * order.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.LocalCacheTerrainTileset;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TerrainMetaData;
import com.torrerio.services.tilesource.TerrainTileSourceInfo;
import com.torrerio.services.tilesource.TilesBounds;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.impl.AbstractTileSourceProvider;
import com.torrerio.services.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;

public class TerrainTileSourceProvider extends
        AbstractTileSourceProvider<TerrainTileSourceInfo> {

    /**
     * Used only to report a failed config-file write; such failures are logged rather than thrown.
     */
    private LocLogger logger6 = LogUtil.getLocLogger(TerrainTileSourceProvider.class);

    /**
     * Created by doConnect and returned by both getTileset overloads, whatever name or metadata is
     * passed.
     */
    protected LocalCacheTerrainTileset tileset;

    /**
     * Path given to the tileset when it is built and reused as the file that the merged metadata
     * is written to.
     */
    private String outputPath;

    @Override
    public Tileset<?, ?>[] getTilesets() {
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public Tileset<?, ?> getTileset(String name) {
        return tileset;
    }

    @Override
    protected boolean doConnect(TerrainTileSourceInfo tilesourceInfo) {
        outputPath = tilesourceInfo.getOutputPath();
        // Replaces any earlier tileset, so reconnecting points later lookups at the new cache.
        tileset = new LocalCacheTerrainTileset(outputPath);
        return true;
    }

    @Override
    protected Tileset doCreateTileset(MetaData metaData) {
        return null;
    }

    @Override
    protected boolean doDisConnect() {
        return false;
    }

    @Override
    public Tileset<?, ?> getTileset(MetaData expectMetaData,
            boolean createAutomatically) {
        // Other metadata types skip the merge and just get the current tileset back;
        // createAutomatically is not read on either path.
        if (expectMetaData instanceof TerrainMetaData) {
            TerrainMetaData newMetaData = (TerrainMetaData) expectMetaData;
            // 把缓存文件的金字塔信息和配置信息读到内存中来
            TerrainMetaData localMetaData = tileset.getMetaData();
            Rectangle2D rectangle2d = newMetaData.bounds;
            Rectangle2D bounds = localMetaData.bounds;
            // Each edge takes whichever of the two rectangles reaches further, e.g. local bottom
            // 10 and new bottom 5 give 5, local top 40 and new top 30 stay 40; the cached
            // Rectangle2D is changed in place.
            bounds.setBottom(bounds.getBottom() < rectangle2d.getBottom() ? bounds.getBottom() : rectangle2d.getBottom());
            bounds.setTop(bounds.getTop() > rectangle2d.getTop() ? bounds.getTop() : rectangle2d.getTop());
            bounds.setLeft(bounds.getLeft() < rectangle2d.getLeft() ? bounds.getLeft() : rectangle2d.getLeft());
            bounds.setRight(bounds.getRight() > rectangle2d.getRight() ? bounds.getRight() : rectangle2d.getRight());
            // Collects distinct levels, new ones first; contains() drops repeats within and across
            // both arrays.
            List<Integer> list = new ArrayList<Integer>();
            for (int level : newMetaData.levels) {
                Integer l = level;
                if (!list.contains(l)) {
                    list.add(l);
                }
            }
            for (int level : localMetaData.levels) {
                Integer l = level;
                if (!list.contains(l)) {
                    list.add(l);
                }
            }
            Integer[] levels = list.toArray(new Integer[list.size()]);
            // The union is sorted ascending so the stored levels are ordered no matter which side
            // added them, e.g. new {3,1} and local {1,2} become {1,2,3}.
            Arrays.sort(levels);
            // Unboxes the sorted Integer array back into the int[] that the metadata field holds.
            int[] ls = new int[levels.length];
            for (int i = 0; i < ls.length; i++) {
                ls[i] = levels[i];
            }
            localMetaData.levels = ls;
            // Starts from every existing local entry; the loop below widens those same objects, so
            // the changes appear in this list too.
            List<TilesBounds> boundsList = new ArrayList<TilesBounds>();
            for (TilesBounds b : localMetaData.tilesBounds) {
                boundsList.add(b);
            }
            for (TilesBounds tb : newMetaData.tilesBounds) {
                boolean isExist = false;
                for (TilesBounds tbTemp : localMetaData.tilesBounds) {
                    // Only the first local entry with a matching level is widened; e.g. local
                    // level 2 cols 0..3 with new cols 2..5 becomes cols 0..5.
                    if (tbTemp.level == tb.level) {
                        isExist = true;
                        tbTemp.startCol = tbTemp.startCol < tb.startCol ? tbTemp.startCol : tb.startCol;
                        tbTemp.endCol = tbTemp.endCol > tb.endCol ? tbTemp.endCol : tb.endCol;
                        tbTemp.startRow = tbTemp.startRow < tb.startRow ? tbTemp.startRow : tb.startRow;
                        tbTemp.endRow = tbTemp.endRow > tb.endRow ? tbTemp.endRow : tb.endRow;
                        break;
                    }
                }
                if (!isExist) {
                    // A level the cache has no range for yet is appended as the incoming object
                    // itself.
                    boundsList.add(tb);
                }
            }
            localMetaData.tilesBounds = boundsList.toArray(new TilesBounds[boundsList.size()]);

            // Unlike bounds and levels, these arrays are taken wholesale from the request rather
            // than merged.
            localMetaData.scaleDenominators = newMetaData.scaleDenominators;
            localMetaData.resolutions = newMetaData.resolutions;
            try {
                //把内存中的数据更新写到本地的配置文件中
                FileUtils.writeStringToFile(new File(outputPath), localMetaData.toConfigFile(), Charset.defaultCharset());
            } catch (IOException e) {
                logger6.warn("write to configFile failed", e);
            }
        }
        // Returned even if the config write failed, so memory and file can then disagree.
        return tileset;
    }
}
