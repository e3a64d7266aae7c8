/*
 * Snaps a requested view to a grid of equal tiles anchored at an origin point, and turns a file
 * path under an output folder into a URL under a site prefix.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.Tile;

import java.io.File;

public class ImageCacheUtil {

    /**
     * 由请求得出确切瓦片，确切瓦片边界与请求边界位置相差不超过0.1个像素。
     *
     * @param originalPoint 瓦片数据原始边界点。
     * @param viewBounds    地图参数
     * @param viewer        地图大小
     * @param tileversion   地图的瓦片版本。
     * @return 返回切片对象。
     */
    public static Tile getTile(Point2D originalPoint, Rectangle2D viewBounds, Rectangle viewer, String tileversion) {
        double width = viewBounds.width(), height = viewBounds.height();
        double resolution = width / viewer.getWidth();

        // Indexes count whole view widths right of the origin and whole view heights down from it.
        // Origin (0, 1000) and a 100 by 100 view with left 200 and top 900 give tile (2, 1). A
        // left of 205 still rounds to column 2, but the snapped left of 200 is then 5 units off,
        // over 0.1 pixel, so null is returned.
        double indexX_float = (viewBounds.getLeft() - originalPoint.x) / width;
        double indexY_float = (originalPoint.y - viewBounds.getTop()) / height;

        long indexX = Math.round(indexX_float);
        long indexY = Math.round(indexY_float);

        double left = originalPoint.x + width * indexX;
        double top = originalPoint.y - height * indexY;

        // 0.1像素阈值
        if (Math.abs(viewBounds.getLeft() - left) > resolution * 0.1) {
            return null;
        }
        if (Math.abs(viewBounds.getTop() - top) > resolution * 0.1) {
            return null;
        }

        Tile tile = new Tile(indexX, indexY, resolution, tileversion);
        tile.viewBounds = viewBounds;
        return tile;
    }

    public static String pathToUrl(String path, String outputDir, String outputSite) {
        if (path == null) {
            return null;
        }
        String targetPath = null;
        // outputDir may occur anywhere in the path; everything up to the end of its first
        // occurrence is dropped, then one leading separator is removed.
        int idx = path.indexOf(outputDir);
        if (idx != -1) {
            targetPath = path.substring(idx + outputDir.length());
        } else {
            targetPath = path;
        }

        if (targetPath.startsWith("\\") || targetPath.startsWith("/")) {
            targetPath = targetPath.substring(1);
        }

        if (!('/' == File.separatorChar)) {
            targetPath = targetPath.replace(File.separatorChar, '/');
        }

        String url;
        // 统一输出URL路径的格式
        if (outputSite.endsWith("/")) {
            if (targetPath.startsWith("/")) {
                url = outputSite + targetPath.substring(1);
            } else {
                url = outputSite + targetPath;
            }
        } else {
            if (targetPath.startsWith("/")) {
                url = outputSite + targetPath;
            } else {
                url = outputSite + "/" + targetPath;
            }
        }

        return url;
    }
}
