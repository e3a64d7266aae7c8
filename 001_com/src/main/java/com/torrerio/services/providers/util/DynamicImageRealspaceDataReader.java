/*
 * Serves an image tile cache by first converting its sci configuration into a config.sci3d file
 * beside it, then extracting tiles from that cache by name. init must run first. It creates the
 * ImageCacheBuilder that getDataByIndex extracts from, and it records the converted path that
 * getConfig returns. Single-tile requests are named from the level and the row and column indices.
 * Batched requests arrive as semicolon-separated quad keys, which quadKeyToTileXY turns into the
 * same level_y_x names.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Workspace;
import com.torrerio.data.processing.ImageCacheBuilder;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class DynamicImageRealspaceDataReader extends DynamicRealspaceDataReader {

    /**
     * Created in init only when a layer is present; getDataByIndex reads every tile through it.
     */
    private ImageCacheBuilder cacheBuilder;
    /**
     * Stays null unless the sci-to-sci3d conversion in init reports success, which is what
     * isConvertedToSci3d checks.
     */
    private String convertedConfigPath;

    @Override
    public void init() {
        if (null != layer) {
            // The output directory is two levels above the config file, e.g. a config at
            // /c/img/cache.sci gives /c.
            outPutDir = new File(layer.dataConfigPath).getParentFile().getParent();
            File sciConfigFile = new File(layer.dataConfigPath);
            File sci3dFile = new File(sciConfigFile.getParent(), "config.sci3d");
            cacheBuilder = new ImageCacheBuilder();
            boolean flag = cacheBuilder.SciConfigFileToSci3DConfigFile(sciConfigFile.getAbsolutePath(),
                    sci3dFile.getAbsolutePath(), layer.cachePassword);
            if (flag) {
                convertedConfigPath = sci3dFile.getAbsolutePath();
            }

        }
    }

    public boolean isConvertedToSci3d() {
        return convertedConfigPath != null && !convertedConfigPath.isEmpty();
    }

    public DynamicImageRealspaceDataReader(Workspace workspace) {
        super(workspace);
    }

    @Override
    public File getConfig(CompressType compressType) throws RealspaceException {
        // Expects init to have converted the configuration; compressType is not consulted.
        return new File(convertedConfigPath);
    }

    protected Info quadKeyToTileXY(String quadKey) {
        // quadKey转换为瓦片的行列号及层级
        int tileX = 0;
        int tileY = 0;
        // The level is the key length minus one, so a one-character key is level 0. Each
        // character, read left to right, supplies one bit of x and y from the most significant
        // down. For '0'..'3', '0' sets y, '1' sets x and y, '2' sets x and '3' sets neither. For
        // example, "10" gives x=2, y=3 at level 1.
        int levelOfDetail = quadKey.length() - 1;
        for (int i = levelOfDetail; i >= 0; i--) {
            int mask = 1 << i;
            char digit = quadKey.charAt(levelOfDetail - i);
            if (testBit(digit, 2)) {
                if (!testBit(digit, 1)) {
                    tileX |= mask; // Setbits
                }
            } else {
                tileY |= mask; // Setbits
                if (testBit(digit, 1)) {
                    tileX |= mask; // Setbits
                }
            }
        }

        Info info = new Info();
        info.x = tileX;
        info.y = tileY;
        info.level = levelOfDetail;
        return info;

    }

    /**
     * Here i is a mask value (1 or 2) applied to the character code, not a bit index.
     */
    private boolean testBit(char digit, int i) {
        return (digit & i) != 0;
    }

    class Info {
        public int x;
        public int y;
        public int level;

        public Info() {
            this.x = 0;
            this.y = 0;
            this.level = 0;
        }
    }

    protected RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {

        RealspaceDataResult result = new RealspaceDataResult();
        result.dataParam = dataParam;
        if (null == dataParam.extraTiles || dataParam.extraTiles.isEmpty()) {//返回单个瓦片
            String[] names = new String[1];
            // Tile names follow level_row_column, e.g. level 3, yIndex 5, xIndex 2 gives "3_5_2".
            names[0] = dataParam.level + "_" + dataParam.yIndex + "_" + dataParam.xIndex;
            byte[] dataContent = cacheBuilder.extractFilesFromSciCache(names);
            // For a single tile the first 8 bytes of the extracted block are dropped, and an empty
            // remainder is reported as null content.
            result.dataContent = Arrays.copyOfRange(dataContent, 8, dataContent.length);
            if (0 == result.dataContent.length) {
                result.dataContent = null;
            }
        } else {//返回多个瓦片
            // E.g. "0;13" becomes the names "0_1_0" and "1_2_2".
            String[] sourceTiles = dataParam.extraTiles.split(";");

            ArrayList<String> targetTiles = new ArrayList<String>();

            for (int i = 0; i < sourceTiles.length; i++) {
                Info info = quadKeyToTileXY(sourceTiles[i]);
                targetTiles.add(info.level + "_" + info.y + "_" + info.x);
            }

            String[] names = new String[targetTiles.size()];
            names = targetTiles.toArray(names);
            // The batched block is returned as extracted, without the 8-byte trim applied to
            // single tiles.
            result.dataContent = cacheBuilder.extractFilesFromSciCache(names);
        }


        return result;
    }

}
