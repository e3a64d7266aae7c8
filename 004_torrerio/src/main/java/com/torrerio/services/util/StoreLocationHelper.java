/*
 * Records where a map image was requested. For a MapParameter that asks for an image, save takes
 * the center point, converts it to WGS 1984 when the parameter carries another EPSG code, and
 * checks the latitude and longitude bounds. It then passes a JSON record of map name, location and
 * all layer names to the installed LocationStorage under the name getMapImage. Nothing is saved
 * until setLocationStorage installs a storage, and every failure returns quietly with at most a
 * debug log, so save never throws a RuntimeException.
 */
package com.torrerio.services.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;

import java.util.List;

import org.slf4j.cal10n.LocLogger;

public final class StoreLocationHelper {
    private static LocLogger logger = LogUtil.getLocLogger(StoreLocationHelper.class, ResourceManager.getCommontypesResource());

    /**
     * Volatile so a storage set on one thread is seen by threads calling save.
     */
    private static volatile LocationStorage locationStorage = null;

    public static void setLocationStorage (LocationStorage locationStorage) {
        StoreLocationHelper.locationStorage = locationStorage;
    }

    public static void save(MapParameter parameter) {
        try {
            if (locationStorage == null) {
                return;
            }
            if (parameter == null || !parameter.returnImage) {
                return;
            }
            if (parameter.center == null) {
                logger.debug("null center.");
                return;
            }

            double lon = parameter.center.x;
            double lat = parameter.center.y;
            // A null coordinate system is treated as already longitude and latitude, as is EPSG
            // 4326.
            if (parameter.prjCoordSys != null && parameter.prjCoordSys.epsgCode != 4326) {
                logger.debug("convert epsg code {}", parameter.prjCoordSys.epsgCode);
                Geometry src = new Geometry();
                src.type = GeometryType.POINT;
                src.points = new Point2D[1];
                src.points[0] = new Point2D(lon, lat);

                Geometry desc = CoordinateConversionTool.convert(src, parameter.prjCoordSys, PrjCoordSysConversionTool.getWGS1984());
                // A failed conversion returns without saving.
                if (desc == null || desc.points == null || desc.points.length < 1) {
                    logger.debug("convert epsg code {} failed.", parameter.prjCoordSys.epsgCode);
                    return;
                }
                lon = desc.points[0].x;
                lat = desc.points[0].y;
            }

            // Bounds are inclusive; NaN counts as out of range.
            if (isOutOfRange(lat, -90, 90)) {
                logger.debug("lat {} out of bounds.", lat);
                return;
            }
            if (isOutOfRange(lon, -180, 180)) {
                logger.debug("lon {} out of bounds.", lon);
                return;
            }

            JSONObject params = new JSONObject();
            params.put("mapName", parameter.name);
            JSONObject location = new JSONObject();
            location.put("lon", lon);
            location.put("lat", lat);
            params.put("location", location);
            JSONArray array = new JSONArray();
            // Layer names are collected depth-first; see addLayerNames.
            addLayerNames(array, parameter.layers);
            params.put("layers", array);
            locationStorage.save("getMapImage", params);
        } catch (RuntimeException e) {
            logger.debug(e.getMessage(), e);
        }
    }

    /**
     * Double.compare treats NaN as greater than every value, so NaN is out of range; 90 passes for
     * latitude, 90.5 does not.
     */
    private static boolean isOutOfRange (double value, int less, int greater) {
        return java.lang.Double.compare(value, greater) > 0 || java.lang.Double.compare(value, less) < 0;
    }

    /**
     * A parent's name comes before its sublayers' names: layer A with sublayers B and C gives [A,
     * B, C]; null names are added as they are.
     */
    private static void addLayerNames (JSONArray array, List<Layer> layers) {
        if (layers == null) {
            return;
        }
        for (Layer layer : layers) {
            array.add(layer.name);
            if (layer.subLayers != null) {
                addLayerNames(array, layer.subLayers.getLayers());
            }
        }
    }
}
