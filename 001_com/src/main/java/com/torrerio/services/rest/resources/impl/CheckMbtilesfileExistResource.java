package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;

import java.io.File;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * mbtiles<br/>
 * <b>资源路径</b> <br/>
 *
 * <div> <table border="1" cellpadding="3"> <tr bgcolor="#CCCCFF"><td>
 * <strong>资源路径</strong> </td><td> <strong>说明</strong> </td></tr>
 * <tr><td>
 * /services/proxy/tilesets/FeatureFeaturePoi/mbtiles/power_dark1_0_176_256_NONE_true</td><td>FeatureFeaturePoi
 * 地图服务根据截图的数据检查mbtiles缓存文件是否存在。直接返回boolean值</td></tr>
 * </table> </div>
 *
 * <b>限制</b>
 * <div><table border="1" cellpadding="3"> <tr bgcolor="#CCCCFF"><td><strong>限制的方法</strong> </td><td> <strong>说明</strong> </td></tr>
 * <tr bgcolor="#FFFFCC"><td> POST </td><td></td></tr> </table></div>
 *
 * <b>POST (POST 参数)</b><br/>
 * TilesetExportJobInfo，其中 targetTileSourceInfo 为 SMTilesTileSourceInfo，指定 mbtiles 文件所在目录。
 */
public class CheckMbtilesfileExistResource extends TilesetResource {
    public CheckMbtilesfileExistResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("POST"));
    }

    /**
     * 这个是初始化参数的地方
     */
    public void checkRequestEntityObjectValid(Object requestEntityObject) {
        // This overwrites whatever source fields the client sent. The source tile source and
        // tileset name always come from the current tileset.
        TilesetExportJobInfo info = (TilesetExportJobInfo) requestEntityObject;
        // 源切片数据源和源切片集名称取自当前切片集
        info.sourceTileSourceInfo = tileSourceInfo;
        info.sourceTilesetIdentifier = tilesetInfo.name;
    }

    /**
     * POST 提交时执行，返回对应的 mbtiles 文件是否存在的 boolean 值
     *
     * @param childContnet 请求实体 TilesetExportJobInfo
     * @return 结果放在 customResult 中
     */
    @Override
    public PostResult createChild(Object childContnet) {
        TilesetExportJobInfo info = (TilesetExportJobInfo) childContnet;
        // The tileset metadata must be ImageMetaData. Its map name, status hash, tile size, format
        // and transparency determine the file name.
        ImageMetaData imageMetaData = (ImageMetaData) tilesetInfo.metaData;

        // The name is built from the metadata with a final false argument. It must match the name
        // used when the file is exported for the lookup to succeed.
        String mbtilesname = MBTilesUtil.getMbtilesNameFromMetadata(imageMetaData.mapName,
                imageMetaData.mapStatusHashCode, imageMetaData.tileWidth, imageMetaData.tileHeight,
                imageMetaData.tileFormat.name(), imageMetaData.transparent, false);
        // The target source info must be SMTilesTileSourceInfo. Its output path is the directory
        // that is searched.
        String dir = ((SMTilesTileSourceInfo) info.targetTileSourceInfo).getOutputPath();
        File file = new File(dir, mbtilesname);
        // Only the file's existence is checked, not its content.
        boolean result = file.exists();

        PostResult post = new PostResult();
        // The boolean is returned in customResult, not in childContent.
        post.customResult = result;

        return post;
    }

    @Override
    public Object getRequestEntityObject() {
        TilesetExportJobInfo info = super.getRequestEntityObject(TilesetExportJobInfo.class);
        return info;
    }
}
