/*
 * Collects a flat summary of one named map from a map component. The summary holds the map's name,
 * whether Web Mercator (EPSG 3857) and WGS 84 (EPSG 4326) are available, which capabilities the
 * map supports, its default EPSG code, and whether it qualifies for WebGL 3D. Each value is put
 * into a new HashMap under a fixed string key, and that map is returned.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MappingUtils {
    public static Map<String, Object> getMapInfo(com.torrerio.services.components.Map mapComponent,
                                                 String mapName) throws MapException {
        // The default parameter is dereferenced for the epsgCode and WebGL entries whichever
        // branch runs, so the component must return a non-null MapParameter for this name.
        MapParameter defaultMapParameter = mapComponent.getDefaultMapParameter(mapName);
        List<PrjCoordSys> prjs = mapComponent.getDynamicPrjCoordsyses(mapName);
        boolean containPrj3857, containPrj4326;
        // A non-empty dynamic projection list whose first entry is not PCS_ALL is treated as an
        // explicit list of codes. For codes [4326, 32650], containPrj3857 is false and
        // containPrj4326 is true.
        if (prjs != null && prjs.size() > 0
                && !prjs.get(0).type.equals(PrjCoordSysType.PCS_ALL)) {
            containPrj3857 = false;
            containPrj4326 = false;
            for (PrjCoordSys prj : prjs) {
                if (prj.epsgCode == 3857) {
                    containPrj3857 = true;
                }
                if (prj.epsgCode == 4326) {
                    containPrj4326 = true;
                }
            }
        } else if (defaultMapParameter.prjCoordSys != null && defaultMapParameter.prjCoordSys.coordSystem != null) {
            containPrj3857 = true;
            containPrj4326 = true;
        } else {
            containPrj3857 = false;
            containPrj4326 = false;
        }
        Map retMap = new HashMap();
        retMap.put(
                "mapName", mapName
        );
        retMap.put(
                "containPrj3857", containPrj3857
        );
        retMap.put(
                "containPrj4326", containPrj4326
        );
        retMap.put(
                "supportVectorTile", mapComponent.support(mapName, MapCapability.VectorTile)
        );
        retMap.put(
                "supportMapImage", mapComponent.support(mapName, MapCapability.MapImage)
        );
        retMap.put(
                "supportCache", mapComponent.support(mapName, MapCapability.Cache)
        );
        retMap.put(
                "supportMVT", mapComponent.support(mapName, MapCapability.MVTCapabilities)
        );
        retMap.put(
                "supportMBStyle", mapComponent.support(mapName, MapCapability.MBStyle)
        );
        // -1 marks a map with no default projection.
        retMap.put(
                "epsgCode", (
                        defaultMapParameter.prjCoordSys == null ? -1 : defaultMapParameter.prjCoordSys.epsgCode
                )
        );
        boolean supportWebGL3D = false;
        // A Web Mercator or longitude/latitude earth default projection enables WebGL 3D; a null
        // default projection leaves it false.
        if (defaultMapParameter.prjCoordSys != null &&
                (PrjCoordSysConversionTool.isWebMercator(defaultMapParameter.prjCoordSys)
                        || PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(defaultMapParameter.prjCoordSys.type))) {
            supportWebGL3D = true;
        }
        retMap.put(
                "supportWebGL3D", supportWebGL3D
        );
        return retMap;
    }
}
