/*
 * Plans and walks the upload of a cloud tile cache stored as zip files whose names start with
 * level, x index and y index. build indexes the directory into filesByKey. For each metadata scale
 * it derives the tile matrix covered by that level's files and an expected tile count, keeping the
 * first scale as the one being walked and the rest as pending. get maps the current 128-by-128
 * block to its zip file, and updateSuccess advances past it. advance moves on row by row, then to
 * the next scale, until none is left. The TraverseProgress is the only walk state, so load can
 * swap in a saved one after build.
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileIndex;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.geocdn.tiledelivery.TileMatrixWithResolution;
import com.torrerio.services.geocdn.tiledelivery.TileTraverser;
import com.torrerio.services.geocdn.tiledelivery.TraverseMetadata;
import com.torrerio.services.geocdn.tiledelivery.TraverseProgress;
import com.torrerio.services.geocdn.tiledelivery.TraverseScaleInfo;
import com.torrerio.services.geocdn.tiledelivery.TraversingScale;
import com.torrerio.services.tilesource.GDPTileSourceInfo;
import com.torrerio.services.util.TileMatrixUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 解析云端切片文件路径，根据规则解析遍历云端切片文件
 * <p>
 * 遍历顺序按索引行列号从左到右、从上到下的顺序
 */
public class GDPTileTraverser implements TileTraverser<File> {

    /**
     * Summary of the zip files found for one level: the smallest and largest x and y indexes seen
     * and the number of distinct files. A level with no files keeps every field at 0.
     */
    public static class CloudTileParameter {
        /**
         * 云端切片级别
         */
        public int level;

        /**
         * 级别分辨率
         */
        public double resolution;

        /**
         * 起始坐标x索引
         */
        public int startXIndex;

        /**
         * 起始坐标y索引
         */
        public int startYIndex;

        /**
         * 截至坐标x索引
         */
        public int endXIndex;

        /**
         * 截至坐标y索引
         */
        public int endYIndex;

        /**
         * 切片文件实际个数
         */
        public int actualCount;
    }

    private static final String ZIP_SUFFIX = ".zip";
    /**
     * Level n matches scale denominator ROOT_SCALE_DENOMINATOR / 2^n and resolution
     * ROOT_RESOLUTION / 2^n, for levels 0 to 19.
     */
    private static final double ROOT_SCALE_DENOMINATOR = 5.916587109091312E8;
    private static final double ROOT_RESOLUTION = 156543.033928041;
    private static final double MAX_LEVEL = 20;
    private static final double EARTH_RADIUS = 6378137.0;
    /**
     * Top-left corner that cloud file indexes count from, with x growing right and y growing down.
     * computeRegion uses it rather than metadata.tileOrigin.
     */
    private static final Point2D ORIGIN_POINT = new Point2D(-20037508.342789244, 20037508.342789244);
    /**
     * Captures level, x index and y index from names such as "12_3405_1554_rest.zip".
     */
    private static final Pattern FILE_NAME_PATTERN = Pattern.compile("([0-9]*)_([0-9]*)_([0-9]*)_.*");
    private TraverseMetadata metadata = null;
    private TraverseProgress progress = null;
    private GDPTileSourceInfo tileSourceInfo;
    /**
     * Keys use "%d_%4d_%4d", which pads x and y to four characters with spaces, so level 7, x 0, y
     * 0 gives "7_   0_   0". get must build its keys the same way.
     */
    private Map<String, File> filesByKey = new HashMap<>();

    public void setTileSourceInfo(GDPTileSourceInfo tileSourceInfo) {
        this.tileSourceInfo = tileSourceInfo;
    }

    @Override
    public void setMetadata(TraverseMetadata metaData) {
        this.metadata = metaData;
    }

    @Override
    public void build() {
        // Without a cache directory nothing is built, and progress stays null until load supplies
        // one.
        if (tileSourceInfo != null && !StringUtils.isBlank(tileSourceInfo.getDirectoryPath())) {
            File cacheDir = new File(tileSourceInfo.getDirectoryPath());

            File[] tileFiles = cacheDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (!name.toLowerCase().endsWith(ZIP_SUFFIX)) {
                        return false;
                    }
                    if (FILE_NAME_PATTERN.matcher(name).matches()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            Map<Integer, CloudTileParameter> cloudTileParameterMap = new HashMap<>();
            for (File f : tileFiles) {
                Matcher matcher = FILE_NAME_PATTERN.matcher(f.getName());
                if (matcher.matches()) {
                    int level = Integer.valueOf(matcher.group(1));
                    int xIndex = Integer.valueOf(matcher.group(2));
                    int yIndex = Integer.valueOf(matcher.group(3));
                    // When two files share level and indexes, the first one listed wins, and the
                    // other is neither stored nor counted.
                    String key = String.format("%d_%4d_%4d", level, xIndex, yIndex);
                    if (!filesByKey.containsKey(key)) {
                        filesByKey.put(key, f);
                    } else {
                        continue;
                    }
                    // Minimum and maximum indexes widen per level, so the final range is the
                    // bounding box of all files at that level.
                    CloudTileParameter tileParameter = cloudTileParameterMap.get(level);
                    if (tileParameter == null) {
                        tileParameter = new CloudTileParameter();
                        tileParameter.level = level;
                        tileParameter.startXIndex = tileParameter.endXIndex = xIndex;
                        tileParameter.startYIndex = tileParameter.endYIndex = yIndex;
                    } else {
                        if (xIndex < tileParameter.startXIndex) {
                            tileParameter.startXIndex = xIndex;
                        }
                        if (xIndex > tileParameter.endXIndex) {
                            tileParameter.endXIndex = xIndex;
                        }
                        if (yIndex < tileParameter.startYIndex) {
                            tileParameter.startYIndex = yIndex;
                        }
                        if (yIndex > tileParameter.endYIndex) {
                            tileParameter.endYIndex = yIndex;
                        }
                    }

                    tileParameter.actualCount++;
                    //更新cloudTileParameterMap
                    cloudTileParameterMap.put(level, tileParameter);
                }
            }

            List<TraverseScaleInfo> unCompletedScales = new ArrayList<>();
            long total = 0;
            for (int i = 0; i < metadata.resolutions.length; i++) {
                // A scale whose denominator matches no level gets level -1, which means no files
                // and a row count of 0.
                int level = findLevelIndex(metadata.scaleDenominators[i]);

                CloudTileParameter tileParameter = cloudTileParameterMap.get(level);
                if (tileParameter == null) {
                    tileParameter = new CloudTileParameter();
                }

                // regionRowCount is the number of 256-pixel tiles across one cloud file, used with
                // the metadata resolution to size the region.
                int regionRowCount = getRegionRowCount(level);
                Rectangle2D region = computeRegion(tileParameter, metadata.resolutions[i], regionRowCount);

                TileMatrix tileMatrix = TileMatrixUtil.getTileMatrix(metadata.tileOrigin, metadata.tileWidth * metadata.resolutions[i],
                        metadata.tileHeight * metadata.resolutions[i], region.getLeft(), region.getBottom(), region.getRight(), region.getTop());

                TraverseScaleInfo unCompletedScale = new TraverseScaleInfo();
                unCompletedScale.tileMatrix = tileMatrix;
                unCompletedScale.resolution = metadata.resolutions[i];
                unCompletedScale.scaleDenominator = metadata.scaleDenominators[i];
                // Spans are end minus start plus 1, so the full-grid check compares against every
                // row and column the index range covers.
                int actualCount = (tileParameter.endXIndex - tileParameter.startXIndex + 1) * (tileParameter.endYIndex - tileParameter.startYIndex + 1);
                // A fully filled index range uses the exact matrix size, and otherwise each file
                // counts as 16384 tiles. Two files at x 0..1, y 0 fill their 2-by-1 range. Three
                // files over a 2-by-2 range give 3 * 16384 = 49152. A level with no files has a
                // range of 1 against a count of 0, so its total is 0.
                if (tileParameter.actualCount == actualCount) {
                    unCompletedScale.total = tileMatrix.columnCount * tileMatrix.rowCount;
                } else {
                    unCompletedScale.total = 16384 * tileParameter.actualCount;
                }
                total += unCompletedScale.total;

                unCompletedScales.add(unCompletedScale);

            }

            // At least one resolution is required, since the first scale is taken with get(0).
            // That scale is walked first, and the rest wait in metadata order.
            progress = new TraverseProgress();
            progress.traversingScale = createScale(unCompletedScales.get(0));
            unCompletedScales.remove(0);
            progress.unCompletedScales = unCompletedScales;
            progress.total = total;
        }
    }

    private TraversingScale createScale(TraverseScaleInfo scaleInfo) {
        TraversingScale traversingScale = new TraversingScale();
        traversingScale.total = scaleInfo.total;
        traversingScale.resolution = scaleInfo.resolution;
        traversingScale.scaleDenominator = scaleInfo.scaleDenominator;

        // Traversal of the scale starts at its matrix's starting index.
        traversingScale.tileMatrix = new TileMatrix(scaleInfo.tileMatrix);
        traversingScale.nextIndex = new TileIndex(traversingScale.tileMatrix.startingIndex);
        return traversingScale;
    }

    /**
     * Halves the root scale denominator once per level until it is within 1 of the given value:
     * the root value itself gives 0 and half of it gives 1. If none of levels 0 to 19 matches, the
     * result is -1.
     */
    private int findLevelIndex(double scaleDenominator) {
        double value = ROOT_SCALE_DENOMINATOR;
        for (int level = 0; level < MAX_LEVEL; level++) {
            if (Math.abs(value - scaleDenominator) < 1) {
                return level;
            } else {
                value = value / 2;
            }
        }
        return -1;
    }

    /**
     * 根据级别获取该级别的行数
     * 一行即为分辨率*瓦片宽*行数
     */
    protected int getRegionRowCount(int level) {
        // Below level 7 a cloud file spans the full width, giving 2^level tiles, so level 3 gives
        // 8. From level 7 up, the file width halves with each level just as the resolution does,
        // so the count stays 128.
        if (level < 0) {
            return 0;
        }
        double r = ROOT_RESOLUTION / Math.pow(2, level);
        return (int) Math.round(getCloudTileWidth(level) / (r * 256.0));
    }

    /**
     * 获取该级别的云端切片的宽
     */
    protected double getCloudTileWidth(int level) {
        // Levels 0 to 7 return the full circumference 2πR, and each higher level halves it, so
        // level 9 gives 2πR / 4.
        double w = 2 * Math.PI * EARTH_RADIUS;
        if (level >= 0 && level <= 7) {
            return w;
        } else {
            return w / Math.pow(2, level - 7);
        }
    }

    /**
     * 计算最小矩形区域
     */
    private Rectangle2D computeRegion(CloudTileParameter tileParameter, double resolution, int regionRowCount) {
        // regionUnit is the map width of one cloud file at this resolution. y indexes count down
        // from the origin, so top uses startYIndex and bottom uses endYIndex + 1. The + 1 on both
        // end indexes takes in the whole last file: startX 2 and endX 3 with unit u give left x0 +
        // 2u and right x0 + 4u.
        double regionUnit = resolution * metadata.tileWidth * regionRowCount;
        Point2D org = ORIGIN_POINT;
        double left = org.x + tileParameter.startXIndex * regionUnit;
        double bottom = org.y - regionUnit * (tileParameter.endYIndex + 1);
        double right = org.x + regionUnit * (tileParameter.endXIndex + 1);
        double top = org.y - regionUnit * tileParameter.startYIndex;
        return new Rectangle2D(left, bottom, right, top);
    }


    @Override
    public void load(TraverseProgress progress) {
        // Call this after build, because load replaces only the progress and does not fill
        // filesByKey.
        this.progress = progress;
    }

    @Override
    public TraverseProgress getProgress() {
        return progress;
    }

    /**
     * 区域裁剪
     */
    private TileMatrixWithResolution clipRegion(TileMatrix topLevestMatrix, double resolution) {
        // Opens a block of colPerCount by rowPerCount tiles at the scale's next index and trims it
        // at the matrix's right and bottom edges. With the matrix at column 0 and 300 columns
        // wide, a block at column 256 keeps 44 columns.
        TileMatrixWithResolution matrix = new TileMatrixWithResolution(progress.traversingScale.nextIndex,
                metadata.colPerCount, metadata.rowPerCount);
        if (matrix.startingIndex.columnIndex + matrix.columnCount >
                topLevestMatrix.startingIndex.columnIndex + topLevestMatrix.columnCount) {
            matrix.columnCount = (topLevestMatrix.startingIndex.columnIndex + topLevestMatrix.columnCount -
                    matrix.startingIndex.columnIndex);
        }
        if (matrix.startingIndex.rowIndex + matrix.rowCount >
                topLevestMatrix.startingIndex.rowIndex + topLevestMatrix.rowCount) {
            matrix.rowCount = (topLevestMatrix.startingIndex.rowIndex + topLevestMatrix.rowCount -
                    matrix.startingIndex.rowIndex);
        }
        matrix.resolution = resolution;
        return matrix;
    }

    /**
     * Marker with an empty path for a block that has nothing to upload. Callers detect it with
     * instanceof and skip the transfer.
     */
    public static class EmptyFile extends File {
        private static final long serialVersionUID = 1L;

        public EmptyFile() {
            this("");
        }

        public EmptyFile(String pathname) {
            super(pathname);
        }
    }

    @Override
    public File get() {
        while (true) {
            // A null current scale means every scale has been walked.
            if (progress.traversingScale == null) {
                return null;
            }

            TileMatrixWithResolution matrix = clipRegion(progress.traversingScale.tileMatrix, progress.traversingScale.resolution);
            int level = findLevelIndex(progress.traversingScale.scaleDenominator);
            // Dividing the block's start tile indexes by 128 gives the cloud file's x and y index:
            // a block starting at column 256, row 384 maps to x 2, y 3.
            String key = String.format("%d_%4d_%4d", level, matrix.startingIndex.columnIndex / 128,
                    matrix.startingIndex.rowIndex / 128);
            File file = filesByKey.get(key);
            if (file == null) {
                // Below level 7 a missing file never skips the block. On the last scale the
                // level-7 file at 0,0 is returned if it exists, otherwise EmptyFile. The caller's
                // updateSuccess then advances and counts the block as completed.
                if (level < 7) {
                    if (progress.unCompletedScales.isEmpty() && filesByKey.containsKey("7_   0_   0")) {
                        return filesByKey.get("7_   0_   0");
                    }
                    return new EmptyFile();
                }
                // Skips the block without counting it as completed, then retries with the next
                // block.
                advance(false);
                continue;
            }

            // get does not advance when it finds a file, so repeated calls return the same file
            // until updateSuccess is called.
            return file;
        }
    }

    /**
     * Moves the next index one clipped block to the right, wrapping to the first column and
     * rowPerCount rows down past the right edge. Past the bottom, the scale goes to
     * completedScales and the next pending scale starts, or traversingScale becomes null. With 300
     * columns and 200 rows, block (256, 0) moves to (0, 128), and block (256, 128) finishes the
     * scale.
     */
    private TileMatrixWithResolution advance(boolean completed) {
        TileMatrixWithResolution currentMatrix = clipRegion(progress.traversingScale.tileMatrix, progress.traversingScale.resolution);
        if (completed) {
            progress.traversingScale.completed += currentMatrix.columnCount * currentMatrix.rowCount;
        }
        TileIndex tileIndex = new TileIndex(currentMatrix.startingIndex.columnIndex + currentMatrix.columnCount, currentMatrix.startingIndex.rowIndex);
        if (tileIndex.columnIndex >= (progress.traversingScale.tileMatrix.startingIndex.columnIndex + progress.traversingScale.tileMatrix.columnCount)) {
            tileIndex.columnIndex = progress.traversingScale.tileMatrix.startingIndex.columnIndex;
            tileIndex.rowIndex += metadata.rowPerCount;
        }
        if (tileIndex.rowIndex >= (progress.traversingScale.tileMatrix.startingIndex.rowIndex + progress.traversingScale.tileMatrix.rowCount)) {
            progress.completedScales.add(progress.traversingScale);
            progress.traversingScale = null;
            if (progress.unCompletedScales.size() > 0) {
                TraverseScaleInfo scaleInfo = progress.unCompletedScales.get(0);
                progress.unCompletedScales.remove(0);
                progress.traversingScale = createScale(scaleInfo);
            }
        } else {
            progress.traversingScale.nextIndex = tileIndex;
        }

        return currentMatrix;
    }

    @Override
    public int updateSuccess(File zipFile) {
        // Counts the finished block for both the scale and the whole job and returns its tile
        // count. A clipped edge block of 44 columns by 128 rows gives 5632.
        TileMatrixWithResolution currentMatrix = advance(true);
        int completed = currentMatrix.columnCount * currentMatrix.rowCount;
        progress.completed += completed;
        return completed;
    }


    @Override
    public void dispose() {

    }
}
