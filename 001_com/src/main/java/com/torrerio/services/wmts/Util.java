/*
 * Builds a map's default parameters re-expressed in the 4326 coordinate system, reprojecting the
 * extents only when the map's own system differs.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;

final class Util {

    private Util() {

    }

    /**
     * 将 Map 的默认 MapParameter 转换成 WGS84 MapParameter
     */
    static final MapParameter getWgs84MapParameter(Map map, String mapName)
            throws MapException {
        MapParameter mapParameter = map.getDefaultMapParameter(mapName);
        mapParameter.returnImage = false;
        PrjCoordSys prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
        // When the map already uses 4326, the parameter comes back with only returnImage cleared,
        // and its cache and custom-bounds flags are left as they were.
        if (prjCoordSys.equals(mapParameter.prjCoordSys)) {
            return mapParameter;
        }
        // Both extents are converted from the map's original system, so this must run before
        // prjCoordSys is overwritten below; otherwise the conversion would go from 4326 to 4326.
        mapParameter.bounds = CoordinateConversionTool.convert(mapParameter.bounds, mapParameter.prjCoordSys, prjCoordSys);
        mapParameter.viewBounds = CoordinateConversionTool.convert(mapParameter.viewBounds, mapParameter.prjCoordSys, prjCoordSys);
        // Flags the parameter as reprojected and turns off caching and custom entire bounds for
        // the converted result.
        mapParameter.dynamicProjection = true;
        mapParameter.prjCoordSys = prjCoordSys;
        mapParameter.cacheEnabled = false;
        mapParameter.customEntireBoundsEnabled = false;
        return mapParameter;
    }

}
