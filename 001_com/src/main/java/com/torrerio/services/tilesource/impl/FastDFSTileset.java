/*
 * Stores an image tileset in FastDFS through a FastDFSHelper. The tileset's metadata and version
 * list are saved as JSON text keyed by the tileset name, and each tile is saved as bytes under an
 * id built from the name, column, row, rounded resolution and version. A tileset becomes usable
 * through create, which uploads new metadata and then builds a first version, or through
 * newVersionId, which downloads and parses both texts into the superclass's cached metadata and
 * version list. put and get resolve a tile's actual version from that cached list before building
 * its id, so one of those two must have succeeded first.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.TileVersionList;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

public class FastDFSTileset extends AbstractImageTileset {
    private static ResourceManager resourceManager = new ResourceManager("resource.TileSourceProvider");
    private static LocLogger logger = LogUtil.getLocLogger(FastDFSTileset.class, resourceManager);

    /**
     * Performs each FastDFS read and write for this tileset; close destroys it.
     */
    private FastDFSHelper fastDfsHelper;

    private JsonConverter jsonConverter = new JsonConverter();
    /**
     * Key for the metadata and version texts in FastDFS and the first part of every tile id.
     */
    private String tilesetName;

    /**
     * 使用切片集名称和 FastDFS 辅助对象构造切片集
     */
    FastDFSTileset(String tilesetName, FastDFSHelper fastDfsHelper) {
        this.fastDfsHelper = fastDfsHelper;
        this.tilesetName = tilesetName;
    }

    /**
     * 初始化切片集，包括从 FastDFS 里读取切片集的元数据基本信息，并初始化缓存的切片版本信息。
     *
     * @return 初始化成功返回 <tt>true</tt>，否则返回 <tt>false</tt>。
     */
    boolean newVersionId() {
        // 获取元数据信息
        String metaDataText = fastDfsHelper.getMetaDataText(tilesetName);
        // A null text means nothing is stored under this name, so nothing is set on the
        // superclass.
        if (metaDataText == null) {
            logger.debug(resourceManager.getMessage("FastDFSTileset.init.metadataText.null", tilesetName));
            return false;
        } else {
            // 元数据文本转换成元数据对象
            ImageMetaData metaData = parseJson(metaDataText, ImageMetaData.class);
            if (metaData == null) {
                logger.debug(resourceManager.getMessage("FastDFSTileset.init.metadataText.toObject.fail",
                        tilesetName));
                return false;
            } else {
                super.setMetaData(metaData);
            }
        }

        // 获取切片版本信息
        String versions = fastDfsHelper.getVersionsText(tilesetName);

        // Metadata is already set on the superclass at this point, so a false return from here on
        // still leaves it replaced.
        if (versions == null) {
            logger.debug(resourceManager.getMessage("FastDFSTileset.init.versions.null", tilesetName));
            return false;
        } else {

            // 切片版本文本转换成切片版本列表对象
            TileVersion[] tileVersionObjects = parseJson(versions, TileVersion[].class);

            if (tileVersionObjects == null) {
                logger.debug(resourceManager.getMessage("FastDFSTileset.init.versionsText.toObject.fail", tilesetName));
                return false;
            } else {
                setTileVersions(new TileVersionList(tileVersionObjects));
            }
            return true;
        }
    }

    /**
     * <p>
     * 新建切片集，先写入基本元数据，再建立<b>第一个缓存版本</b>。
     *
     * @param initMetaData 切片集的元数据
     * @return 如果成功新建切片集，返回 <tt>true</tt>，否则返回 <tt>false</tt>。
     */
    boolean create(ImageMetaData initMetaData) {
        // Metadata is set in memory before the upload, so it stays set even when the upload fails
        // and false is returned.
        super.setMetaData(initMetaData);
        boolean result = uploadMetaData(initMetaData, fastDfsHelper);
        if (result) {
            // 写完设置就要建立原始版本了，为此我们初始化了一个 TileVersionList instance
            setTileVersions(new TileVersionList());

            // 生成原始版本
            TileVersion originalTileVersion = createTileVersion("first version of tileset " + tilesetName, null,
                    new VersionUpdate(initMetaData.bounds, initMetaData.scaleDenominators, initMetaData.resolutions));

            // A failure to build the first version is only logged; the return value reflects the
            // metadata upload alone.
            if(originalTileVersion == null) {
            	logger.debug(resourceManager.getMessage("FastDFSTileset.createOriginalVersion.fail",tilesetName));
            } else {
            	logger.debug(resourceManager.getMessage("FastDFSTileset.createOriginalVersion.succeed",tilesetName));
            }
        }
        return result;
    }

    /**
     * 返回元数据的副本，其中比例尺分母和分辨率按降序排列
     */
    @Override
    public ImageMetaData getMetaData() {
        // Copies before sorting so the superclass's arrays keep their stored order; each call
        // builds a new copy.
        ImageMetaData metaData = super.getMetaData().copy();
        // 返回降序的比例尺分母和分辨率数组
        if (metaData.scaleDenominators != null) {
            sortDescending(metaData.scaleDenominators);
        }
        if (metaData.resolutions != null) {
            sortDescending(metaData.resolutions);
        }
        return metaData;
    }

    /**
     * Sorts ascending, then swaps from both ends inward: for [3, 1, 2] the sort gives [1, 2, 3], c
     * is 1, and one swap yields [3, 2, 1], with the middle of an odd length left in place.
     */
    private void sortDescending(double[] scales) {
        Arrays.sort(scales);
        int length = scales.length;
        // 反序排列
        for (int i = 0, c = (int) Math.ceil(length / 2); i < c; i++) {
            double temp = scales[i];
            scales[i] = scales[length - 1 - i];
            scales[length - 1 - i] = temp;
        }
    }

    @Override
    public void put(ImageTileInfo imageTileInfo) throws PutTileFailedException {
        ImageMetaData metaData = getMetaData();
        byte[] data = imageTileInfo.tileData;
        // Overwrites the tile's version with the one the cached list resolves from the origin and
        // tile width, so the id names the version that actually holds this tile.
        imageTileInfo.version = this.getTileVersions().getActualVersion(metaData.originalPoint, metaData.tileWidth,
                imageTileInfo);
        String tileId = createTileId(imageTileInfo);

        String result = "unknown";
        try {
            boolean success = fastDfsHelper.saveTile(tileId, data);
            // A false from saveTile becomes PutTileFailedException; if saveTile itself throws,
            // result stays "unknown" in the log below.
            if (!success) {
                result = "failed";
                throw new PutTileFailedException();
            } else {
                result = "succeeded";
            }
        } finally {
            // 安全地获得data的长度
            int dataLength = data == null ? -1 : data.length;
            // The scale logged is resolution times 96 divided by 0.0254, the denominator at 96
            // DPI; a resolution of 1 logs about 1:3779.5.
            logger.debug("{} putting tile: x:{},y:{},resolution:{},scale:{},viewBounds:{},tileID:{},data.length:{}.",
                    result, imageTileInfo.x, imageTileInfo.y, imageTileInfo.resolution,
                    "1:" + 1 / (0.0254 / (imageTileInfo.resolution * 96.0)),
                    imageTileInfo.viewBounds, tileId, dataLength);
            if (dataLength < 1000) {
                logger.debug("data.length is less than 1000, maybe empty image.");
            }
        }
    }

    @Override
    public ImageTileInfo get(Tile tile) {
        ImageMetaData metaData = getMetaData();
        tile.version = this.getTileVersions().getActualVersion(metaData.originalPoint, metaData.tileWidth, tile);
        String tileId = createTileId(tile);
        String result = "unknown";
        int dataLength = -1;
        try {
            byte[] data = fastDfsHelper.loadTile(tileId);
            // A null load is logged as failed but is still wrapped and returned, not thrown.
            if (data == null) {
                result = "failed";
                dataLength = -1;
            } else {
                result = "succeeded";
                dataLength = data.length;
            }
            return new ImageTileInfo(data);
        } finally {
            logger.debug("{} getting tile: x:{},y:{},resolution:{},scale:{},viewBounds:{},tileID:{},data.length:{}.",
                    result, tile.x, tile.y, tile.resolution,
                    "1:" + 1 / (0.0254 / (tile.resolution * 96.0)), tile.viewBounds, tileId,
                    dataLength);
        }
    }

    @Override
    public String getName() {
        return "fastdfs_tileset_" + this.tilesetName;
    }

    @Override
    public void close() {
        if (fastDfsHelper != null) {
            fastDfsHelper.destroy();
        }
    }

    /**
     * Builds name_x_y_resolution_version; tileset t, x 3, y 5, resolution 0.1234567 and no version
     * give t_3_5_0.123457_$latest.
     */
    String createTileId(Tile tile) {
        StringBuffer sb = new StringBuffer();
        sb.append(this.tilesetName);
        sb.append("_");
        sb.append(tile.x);
        sb.append("_");
        sb.append(tile.y);
        sb.append("_");
        sb.append(roundToSixDigits(tile.resolution));
        sb.append("_");
        if (tile.version == null) {
            sb.append("$latest");
        } else {
            sb.append(tile.version);
        }
        return sb.toString();
    }

    @Override
    protected boolean doUpdateMetaData(ImageMetaData metaData, TileVersionList newVersionList) {
        // Null arguments count as success; the version list is uploaded only after a successful
        // metadata upload, so a failed metadata upload leaves the stored versions untouched.
        boolean uploadMetaDataResult = true;
        boolean uploadVersionsResult = true;
        if (metaData != null) {
            uploadMetaDataResult = uploadMetaData(metaData, fastDfsHelper);
        }
        if (uploadMetaDataResult && newVersionList != null) {
            uploadVersionsResult = uploadTileVersions(newVersionList, fastDfsHelper);
        }
        return uploadMetaDataResult && uploadVersionsResult;
    }

    /***********************
     * 常用方法
     ******************************************************************************/

    /*
     * 四舍五入到6个小数位。
     */
    private double roundToSixDigits(double value) {
        int digits = 6;
        // BigDecimal(double) takes the exact binary value before rounding half up, so equal
        // resolutions give the same id text.
        return new BigDecimal(value).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    /*
     * json 字符串转化成对象，转换失败时返回 null
     */
    private <T> T parseJson(String jsonText, Class<T> clazz) {
        T t = null;
        try {
            // A JSONException is swallowed, so callers see only null and log their own message.
            t = jsonConverter.to(jsonText, clazz);
        } catch (JSONException e) {

        }
        return t;
    }

    /*
     * 以json字符串的形式上传元数据。
     *
     * @return 成功上传元数据，返回真，否则返回假。
     */
    private boolean uploadMetaData(MetaData metaData, FastDFSHelper fastDfsHelper) {
        String metaDataJsonText = jsonConverter.toFormatedObject(metaData).toString();
        logger.debug("FastDFSTileset.uploadTilesetMetaDataText.start:{0}", tilesetName);
        boolean result = fastDfsHelper.saveMetaData(tilesetName, metaDataJsonText);
        logger.debug("FastDFSTileset.uploadTilesetMetaDataText.end:{0}", tilesetName);
        if (!result) {
            logger.debug(resourceManager.getMessage("FastDFSTileset.uploadTilesetMetaDataText.fail", tilesetName));
            return false;
        }
        logger.debug(resourceManager.getMessage("FastDFSTileset.uploadTilesetMetaDataText.succeed", tilesetName,
                metaDataJsonText));
        return true;
    }

    /*
     * 以json字符串的形式上传切片集的「数据版本信息列表」。
     *
     * @return 成功上传数据版本信息列表，返回真，否则返回假。
     */
    private boolean uploadTileVersions(TileVersionList tileVersionList, FastDFSHelper fastDfsHelper) {
        // Written in the same array shape that newVersionId parses back into TileVersion[].
        String json = jsonConverter.toFormatedObject(tileVersionList.toArray()).toString();
        return fastDfsHelper.saveVersions(tilesetName, json);
    }

}
