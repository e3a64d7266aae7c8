/*
 * Names and clears tile images cached under outputDir/cache, where each tile sits at
 * mapName_WxH/scale/column/row plus an extension. getImageIndexs gives the column and row. It
 * sizes the requested image in the units of the base parameter passed to the constructor, then
 * divides the request's offset from the base bounds' left and top edges by that size.
 * getImageRelativeURL and getImageFullURL spell out the layout. clearCache walks it for three
 * image sizes, reads the scale folders on disk through getCachedScales, and deletes the tile files
 * whose indexes fall inside an extent.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.TileTool;

import java.io.File;

public final class SimpleCacheHelperImpl implements SimpleCacheHelper {

    // 基础的参数
    private MapParameter baseParam = null;

    // 缓存路径
    private String outputDir = null;

    // 访问路径
    private String outputSite = null;

    // 临时文件夹
    private String tempDir = "temp";

    /**
     * 创建一个MapCacheHelper实例
     *
     * @param mapParam   基础的参数
     * @param outputDir  默认的文件输出路径
     * @param outputSite 默认的文件访问路径
     */
    public SimpleCacheHelperImpl(MapParameter mapParam, String outputDir, String outputSite) {

        this.outputDir = outputDir;// 缓存的根路径，在base路径下建立临时文件目录

        // tempDir becomes outputDir plus "temp" with one separator, but the methods here build
        // their paths from outputDir and "cache" instead.
        if (this.outputDir.endsWith("/") || this.outputDir.endsWith("\\")) { // 根路径部分
            this.tempDir = this.outputDir + tempDir;
        } else {
            this.tempDir = this.outputDir + "/" + tempDir;
        }

        this.outputSite = outputSite;

        // The base parameter is kept by reference and read by getImageIndexs and clearCache, so
        // later changes to that object move every computed index.
        this.baseParam = mapParam;
    }

    @Override
    public String getImageRelativeURL(MapParameter mapParam, ImageOutputOption outputOption) {
        // Builds "/name_WxH/scale/column/row." plus TileTool's postfix, from the trimmed raw name
        // and decimal pixel sizes; scale 0.0002 gives the folder "5000" and scale 3 gives "N3".
        StringBuffer fileName = new StringBuffer();

        fileName.append("/");
        fileName.append(mapParam.name.trim());
        fileName.append("_");
        fileName.append(mapParam.viewer.getWidth());
        fileName.append("x");
        fileName.append(mapParam.viewer.getHeight());
        fileName.append("/");
        String scale = null;

        if (mapParam.scale > 1) {
            scale = "N" + (long) mapParam.scale;
        } else {
            scale = "" + Math.round(1 / mapParam.scale);
        }

        int[] indexs = getImageIndexs(mapParam);

        fileName.append(scale);
        fileName.append("/");
        fileName.append(indexs[0]);
        fileName.append("/");
        fileName.append(indexs[1]);
        fileName.append(".");
        fileName.append(TileTool.getImageFilePostfix(outputOption.format));
        return fileName.toString();
    }

    @Override
    public String getImageFullURL(MapParameter mapParam, ImageOutputOption outputOption) {
        // Same layout under outputSite and a "cache/" folder, with the name passed through
        // TileTool.encodeMapName; an empty outputSite throws StringIndexOutOfBoundsException at
        // charAt.
        StringBuffer fileName = new StringBuffer();

        fileName.append(outputSite);
        if (outputSite.charAt(outputSite.length() - 1) != '/') {
            fileName.append("/");
        }
        fileName.append("cache/");
        fileName.append(TileTool.encodeMapName(mapParam.name.trim()));
        fileName.append("_");
        fileName.append(mapParam.viewer.getWidth());
        fileName.append("x");
        fileName.append(mapParam.viewer.getHeight());
        fileName.append("/");
        String scale = null;

        if (mapParam.scale > 1) {// scale大于1的，加前缀N表示
            scale = "N" + (long) mapParam.scale;
        } else {
            scale = "" + Math.round(1 / mapParam.scale);
        }

        int[] indexs = getImageIndexs(mapParam);

        fileName.append(scale);
        fileName.append("/");
        fileName.append(indexs[0]);
        fileName.append("/");
        fileName.append(indexs[1]);
        fileName.append(".");
        fileName.append(TileTool.getImageFilePostfix(outputOption.format));
        return fileName.toString();
    }

    @Override
    public int[] getImageIndexs(MapParameter mapParam) {
        // 获取图片的索引信息
        int[] indexs = new int[2];
        // 当前请求图片在底图坐标系下的大小
        double baseImageWidth = (baseParam.viewBounds.width() * baseParam.scale) * mapParam.viewer.getWidth();
        // Request size in base units: base view width times base scale times request pixels, over
        // request scale times base pixels. A base view 1000 units wide at scale 0.001 over 500
        // pixels and a 256-pixel request at scale 0.002 give 1 * 256 / 1 = 256 units.
        baseImageWidth = baseImageWidth / (mapParam.scale * baseParam.viewer.getWidth());
        double baseImageHeight = (baseParam.viewBounds.height() * baseParam.scale) * mapParam.viewer.getHeight();
        baseImageHeight = baseImageHeight / (mapParam.scale * baseParam.viewer.getHeight());
        // 确定纵横方向上的索引
        indexs[0] = (int) Math.round((mapParam.viewBounds.leftBottom.x - baseParam.bounds.leftBottom.x) / baseImageWidth);
        // Columns count from the base bounds' left edge and rows down from their top edge, rounded
        // to the nearest whole image: a request 512 units right of the base left edge, with
        // 256-unit images, is column 2. clearCache floors instead, which agrees for requests on
        // the grid.
        indexs[1] = (int) Math.round((baseParam.bounds.rightTop.y - mapParam.viewBounds.rightTop.y) / baseImageHeight);
        return indexs;
    }

    /**
     * 获取缓存中所有可用的scale
     *
     * @param mapName     地图名称
     * @param imageHeight 影像高
     * @param imageWidth  影像宽
     * @return 可用的scale值
     */
    private double[] getCachedScales(String mapName, int imageHeight, int imageWidth) {
        // 判断影像大小文件夹是否存在
        double[] scales = null;
        // Backslashes in outputDir become "/" before File.separator and "cache" are appended.
        String fullPath = outputDir;
        if (fullPath.contains("\\")) {
            fullPath = fullPath.replace("\\", "/");
        }
        File tempImagesFile = new File(fullPath + File.separator + "cache");
        if (tempImagesFile.exists() && tempImagesFile.isDirectory()) {
            String[] imageDirArray = tempImagesFile.list();
            // 扫描File.separator + "cache"目录下的不同的影像大小文件夹
            if (imageDirArray != null && imageDirArray.length > 0) {
                for (int i = 0; i < imageDirArray.length; i++) {
                    // With both sizes positive, only the folder named exactly mapName_WxH,
                    // ignoring case, is read; 256 by 256 matches "world_256x256".
                    if (imageHeight > 0 && imageWidth > 0) {
                        if (imageDirArray[i].equalsIgnoreCase(mapName + "_" + imageWidth + "x" + imageHeight)) {
                            File scaleFile = new File(fullPath + File.separator + "cache" + File.separator
                                    + imageDirArray[i]);
                            if (scaleFile.exists() && scaleFile.isDirectory()) {
                                String[] scaleArray = scaleFile.list();
                                if (scaleArray != null && scaleArray.length > 0) {
                                    scales = new double[scaleArray.length];
                                    for (int j = 0; j < scaleArray.length; j++) {
                                        // Folder names are read as scale denominators; an
                                        // "N"-prefixed name holds the scale itself, a non-numeric
                                        // name throws NumberFormatException, and a later matching
                                        // folder overwrites scales from an earlier one.
                                        if (scaleArray[j].startsWith("N")) {
                                            scales[j] = Double.parseDouble(scaleArray[j].substring(1));
                                        } else {
                                            scales[j] = 1.0 / Double.parseDouble(scaleArray[j]);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With a size of zero or less, any entry containing mapName is taken:
                        // width is parsed between the first "_" and the first "x", height after
                        // that "x", and the scale list is read from outputDir itself, not from
                        // cache, with every name parsed as a denominator.
                        if (imageDirArray[i].indexOf(mapName) != -1) {
                            imageWidth = Integer.parseInt(imageDirArray[i].substring(imageDirArray[i].indexOf('_') + 1,
                                    imageDirArray[i].indexOf('x')));
                            // The parsed sizes are written back into imageWidth and imageHeight,
                            // so once one entry matches, later entries take the exact-name branch
                            // above.
                            imageHeight = Integer.parseInt(imageDirArray[i].substring(imageDirArray[i].indexOf('x') + 1));
                            File scaleFile = new File(fullPath + File.separator + imageDirArray[i]);
                            if (scaleFile.exists() && scaleFile.isDirectory()) {
                                String[] scaleArray = scaleFile.list();
                                if (scaleArray != null && scaleArray.length > 0) {
                                    scales = new double[scaleArray.length];
                                    for (int j = 0; j < scaleArray.length; j++) {
                                        scales[j] = 1.0 / Double.parseDouble(scaleArray[j]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Null when the cache folder or the size folder is missing or has no entries.
        return scales;
    }

    @Override
    public void clearCache(String mapName, Rectangle2D extent) {
        if (mapName == null || mapName.length() == 0 || extent == null) {
            throw new IllegalArgumentException("Parameter mapName or bounds is illegal");
        }

        // 按照256的基数遍历不同的影像大小
        int scale = 1;

        // Three passes cover 256, 512 and 1024 pixel images, since scale doubles only after each
        // size is computed.
        for (int search = 1; search < 4; search++) {
            int imageWidth = 256 * scale;
            int imageHeight = 256 * scale; // 影像大小参数
            scale *= 2;
            // Each pass reads a MapParameter built from the stored base parameter; the code below
            // only reads it.
            MapParameter baseParam = new MapParameter(this.baseParam);
            String fullPath = outputDir;
            if (fullPath.contains("\\")) {
                fullPath = fullPath.replace("\\", "/");
            }
            String dir = fullPath + File.separator + "cache" + File.separator + TileTool.encodeMapName(mapName) + "_"
                    + imageWidth + "x" + imageHeight;
            // Scales come from the folders on disk, so a size with no folder is skipped because
            // scales stays null.
            double[] scales = getCachedScales(TileTool.encodeMapName(mapName), imageHeight, imageWidth);

            for (int j = 0; (scales != null) && j < scales.length; j++) {
                double scale_double = scales[j];
                String scaleDir = "0";
                // Rebuilds the folder name from the parsed scale: "5000" read as 0.0002 rounds
                // back to "5000", and "N2" read as 2 gives "N2" again.
                if (scale_double > 1) {// scale大于1的，加前缀N表示
                    scaleDir = "N" + (long) scale_double;
                } else {
                    scaleDir = "" + Math.round(1 / scale_double);
                }

                // 当前影像大小在底图坐标系下的大小
                double baseImageWidth = (baseParam.viewBounds.width() * baseParam.scale) * imageWidth;
                // Same image size formula as getImageIndexs, with this pass's pixel size as the
                // request size.
                baseImageWidth = baseImageWidth / (scale_double * baseParam.viewer.getWidth());
                double baseImageHeight = (baseParam.viewBounds.height() * baseParam.scale)
                        * imageHeight;
                baseImageHeight = baseImageHeight / (scale_double * baseParam.viewer.getHeight());

                // Both edges are floored, so each image overlapping the extent is included:
                // 256-unit images, base left 0 and extent x from 100 to 700 give columns 0 to 2.
                // Rows run from the extent's top to its bottom, counted down from the base top
                // edge.
                int minXIndex = (int) (Math.floor((extent.leftBottom.x - baseParam.bounds.leftBottom.x) / baseImageWidth));
                int maxXIndex = (int) (Math.floor((extent.rightTop.x - baseParam.bounds.leftBottom.x) / baseImageWidth));
                int minYIndex = (int) (Math.floor((baseParam.bounds.rightTop.y - extent.rightTop.y) / baseImageHeight));
                int maxYIndex = (int) (Math.floor((baseParam.bounds.rightTop.y - extent.leftBottom.y) / baseImageHeight));
                File curLevelFile = null;
                String yFullImageName = File.separator + scaleDir + File.separator;

                String fileName = null;
                for (int xIndex = minXIndex; xIndex <= maxXIndex; xIndex++) {
                    for (int yIndex = minYIndex; yIndex <= maxYIndex; yIndex++) {
                        // Files named by yIndex are deleted whatever their image format.
                        fileName = dir + yFullImageName + xIndex;
                        // The column folder is listed again for each row; a missing folder lists
                        // as null and is skipped.
                        String[] cachedNames = new File(fileName).list();
                        for (int k = 0; cachedNames != null && k < cachedNames.length; k++) {
                            // The trailing dot keeps row 1 from also matching files named 10 or
                            // 11.
                            if (cachedNames[k].startsWith(yIndex + ".")) {
                                curLevelFile = new File(fileName, cachedNames[k]);
                                if (curLevelFile.exists()) {
                                    curLevelFile.delete();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
