/*
 * Static helpers for serving tiles. They find a tile matrix set or a tile matrix by identifier,
 * decide whether bounding-box axes are reversed for a projection, and compute a tile's ground
 * bounds from its matrix, row, column and pixel size. They also give a tile's pixel rectangle,
 * derive the projection from a set's supportedCRS, and build lists of scales paired with pixel
 * sizes. Bad arguments raise WMTSServiceException with messages from the shared resource manager,
 * except getPrjCoordSys, which throws IllegalArgumentException.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// CHECKSTYLE:OFF
public final class WMTSConfigTool {

    /**
     * A localized message source shared by every helper for error text.
     */
    private static TypedResourceManager<WMTSResource> resourceManager = new TypedResourceManager<WMTSResource>(
            WMTSResource.class);

    /**
     * The private constructor keeps this class static-only.
     */
    private WMTSConfigTool() {

    }

    /**
     * @Title: getTileMatrixSet
     * @Description: 遍历获得当前的TileMatrixSet
     * @param tileMatrixSets
     * @param tileMatrixSet
     * @return
     */
    public static TileMatrixSet getTileMatrixSet(List<TileMatrixSet> tileMatrixSets,
            String tileMatrixSet) {
        // 遍历tileMatrixSets查找标识符匹配的TileMatrixSet
        if (tileMatrixSets == null) {
            // A null list throws; a list with no matching identifier returns null instead.
            throw new WMTSServiceException(
                    resourceManager.getMessage(WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT,
                            new Object[] {"tileMatrixSets"}));
        }
        TileMatrixSet tileMatrixSetResult = null;
        for (int i = 0; i < tileMatrixSets.size(); i++) {
            // The match ignores case and the first match wins; a null name matches nothing,
            // because equalsIgnoreCase(null) is false.
            if (tileMatrixSets.get(i).identifier.equalsIgnoreCase(tileMatrixSet)) {
                tileMatrixSetResult = tileMatrixSets.get(i);
                break;
            }
        }
        return tileMatrixSetResult;
    }

    public static TileMatrix getTileMatrix(TileMatrixSet tileMatrixSet, String tileMatrix) {
        TileMatrix currtileMatrix = null;
        if (tileMatrixSet == null) {
            throw new WMTSServiceException(
                    resourceManager.getMessage(WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT,
                            new Object[] {"tileMatrixSet"}));
        }
        // The same rules as the set lookup apply: first case-insensitive match, otherwise null.
        for (int i = 0; i < tileMatrixSet.tileMatrixs.size(); i++) {
            if (tileMatrixSet.tileMatrixs.get(i).identifier.equalsIgnoreCase(tileMatrix)) {
                currtileMatrix = tileMatrixSet.tileMatrixs.get(i);
                break;
            }
        }
        return currtileMatrix;
    }

    /**
     * 判断给定投影的范围坐标是否需要颠倒顺序
     * 
     * @param prjCoordSys
     * @param epsgsBoundingBoxReversed
     * @return
     */
    public static boolean isNeedToBeReversed(PrjCoordSys prjCoordSys, String epsgsBoundingBoxReversed) {
        boolean needToBeRerversed = false;
        if (epsgsBoundingBoxReversed != null) {
            // Only the exact lower-case string "all" reverses every projection.
            if (epsgsBoundingBoxReversed.equals("all")) {
                needToBeRerversed = true;
            } else {
                // Tokens are compared as written, so "4326, 3857" matches 4326 but not 3857,
                // because the second token is " 3857".
                String[] espgs = epsgsBoundingBoxReversed.split(",");
                // A null projection can only be reversed through "all".
                if (prjCoordSys != null
                        && Arrays.asList(espgs).contains(Integer.toString(prjCoordSys.epsgCode))) {
                    needToBeRerversed = true;
                }
            }
        }
        return needToBeRerversed;
    }

    public static Rectangle2D getTileBounds(TileMatrix tileMatrix, int row, int col,
            double pixelSize, PrjCoordSys prjCoordSys) {
        // This overload passes no reversal list, so for projected systems only the GCS check
        // decides the axis order.
        return getTileBounds(tileMatrix, row, col, pixelSize, prjCoordSys, null);
    }

    public static Rectangle2D getTileBounds(TileMatrix tileMatrix, int row, int col,
            double pixelSize, PrjCoordSys prjCoordSys, String epsgsBoundingBoxReversed) {
        Rectangle2D rectangle2d = null;
        if (tileMatrix == null) {
            throw new WMTSServiceException(
                    resourceManager.getMessage(WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT,
                            new Object[] {"tileMatrix"}));

        }
        String topLeftCorner = tileMatrix.topLeftCorner;
        // The corner text is split on single spaces; by default the first token becomes y and the
        // second becomes x.
        String[] tempCorners = topLeftCorner.split(" ");
        double x = Double.parseDouble(tempCorners[1]);
        double y = Double.parseDouble(tempCorners[0]);
        // For a projected system that is not in the reversal list, the tokens are swapped back so
        // the first token is x; for example, "-20037508 20037508" gives x = -20037508 and y =
        // 20037508.
        if (!PrjCoordSysConversionTool.isGCS(prjCoordSys)
                && !isNeedToBeReversed(prjCoordSys, epsgsBoundingBoxReversed)) {
            double tempDouble = x;
            x = y;
            y = tempDouble;
        }

        int tileWidth = tileMatrix.tileWidth;
        int tileHeight = tileMatrix.tileHeight;
        int matrixWidth = tileMatrix.matrixWidth;
        int matrixHeight = tileMatrix.matrixHeight;

        // Rows are valid from 0 up to matrixHeight - 1; anything outside that range throws with
        // the matrix height in the message.
        if (row < 0 || row >= matrixHeight) {
            throw new WMTSServiceException(resourceManager
                    .getMessage("WMTSRESOURCE_ROWINDEX_INDEXERROR", String.valueOf(matrixHeight)));
        }

        // Columns are checked the same way against matrixWidth.
        if (col < 0 || col >= matrixWidth) {
            throw new WMTSServiceException(resourceManager
                    .getMessage("WMTSRESOURCE_COLINDEX_INDEXERROR", String.valueOf(matrixWidth)));
        }
        // This is one tile's span in ground units: pixel size times tile pixels.
        double wx = pixelSize * tileWidth;
        double wy = pixelSize * tileHeight;
        // Columns advance rightward from the corner x and rows advance downward from the corner y.
        // For example, with x = -180, y = 90, pixelSize 0.703125 and 256-pixel tiles, each tile
        // spans 180, so row 0, column 1 gives (0, -90, 180, 90).
        double x1 = x + wx * col;
        double x2 = x + wx * (col + 1);

        double y1 = y - wy * (row + 1);
        double y2 = y - wy * row;
        rectangle2d = new Rectangle2D(x1, y1, x2, y2);
        return rectangle2d;
    }

    public static Rectangle getTileViewer(TileMatrix tileMatrix) {
        Rectangle rectangle = null;
        if (tileMatrix == null) {
            throw new WMTSServiceException(
                    resourceManager.getMessage(WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT,
                            new Object[] {"tileMatrix"}));

        }
        int tileWidth = tileMatrix.tileWidth;
        int tileHeight = tileMatrix.tileHeight;
        // The pixel rectangle of a single tile starts at 0,0; it doesn't depend on row, column or
        // bounds.
        rectangle = new Rectangle(0, 0, tileWidth, tileHeight);
        return rectangle;
    }

    public static PrjCoordSys getPrjCoordSys(TileMatrixSet tileMatrixSet) {
        PrjCoordSys prjCoordSys = null;
        if (tileMatrixSet == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(WMTSResource.WMTSRESOURCE_ILLEGALARGUMENT,
                            new Object[] {"tileMatrixSet"}));
        }

        String supportedCRS = tileMatrixSet.supportedCRS;
        // Only the text after the last colon is kept, so "urn:ogc:def:crs:EPSG::3857" yields 3857;
        // text with no colon is used whole.
        int lastIndex = supportedCRS.lastIndexOf(':');
        supportedCRS = supportedCRS.substring(lastIndex + 1, supportedCRS.length());

        // A suffix that isn't numeric makes parseInt throw NumberFormatException.
        prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(Integer.parseInt(supportedCRS));
        return prjCoordSys;
    }

    public static List<ScaleMember> getScaleMembers(MapParameter defaultParam, double[] scalesParam) {
        List<ScaleMember> scaleMemberList = new ArrayList<ScaleMember>();
        double scaleDenominator = defaultParam.scale;
        // The base pixel size is the view bounds width divided by the viewer width in pixels.
        double pixelSize = defaultParam.viewBounds.width() / defaultParam.viewer.getWidth();
        // With no scales given, 10 levels are produced, each halving both the scale and the pixel
        // size of the one before.
        if(null == scalesParam){
        	int numZooms = 10;
        	for (int i = 0; i < numZooms; i++) {
        		scaleMemberList.add(new ScaleMember(scaleDenominator, pixelSize));
        		scaleDenominator *= 0.5;
        		pixelSize *= 0.5;
        	}
        }
        else{
        	for (int i = 0; i < scalesParam.length; i++) {
        		// pixelSizeI works out to pixelSize × default scale × scalesParam[i]; for example,
        		// pixelSize 2, scale 0.5 and 0.25 give ratio 8 and a pixel size of 0.25.
        		double ratio = 1 / scaleDenominator / scalesParam[i];
        		double pixelSizeI = pixelSize / ratio;
        		scaleMemberList.add(new ScaleMember(scalesParam[i], pixelSizeI));
        	}
        }
        return scaleMemberList;
    }

    public static WellknownScaleSets fillCustomScaleMembers(double[] scales, double dpi, Unit unit,
            WellknownScaleSets wellknownScaleSets) {
        // Here scales are denominators: 1/scales[i] is the scale fraction passed to the helper.
        // For example, 3571.4 in METER at dpi 90.714… gives a pixel size of 1.
        double[] pixelSizes = new double[scales.length];
        ResolutionScaleHelper scaleHelper = new ResolutionScaleHelper(dpi);
        for (int i = 0; i < pixelSizes.length; i++) {
            pixelSizes[i] = scaleHelper.getResolutionFromScale(1 / scales[i], unit);
        }
        // The same wellknownScaleSets object is filled and then returned.
        wellknownScaleSets.fillCustomScaleMembers(scales, pixelSizes);
        return wellknownScaleSets;
    }
}
