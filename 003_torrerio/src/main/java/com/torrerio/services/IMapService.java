package com.torrerio.services;

import com.torrerio.services.commontypes.ClearCacheParam;
import com.torrerio.services.commontypes.Geometry;
import com.torrerio.services.commontypes.LayerCollection;
import com.torrerio.services.commontypes.MapImage;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.MeasureParam;
import com.torrerio.services.commontypes.MeasureResult;
import com.torrerio.services.commontypes.Overview;
import com.torrerio.services.commontypes.PJCoordSysType;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.QueryParam;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ResultSet;
import com.torrerio.services.commontypes.SpatialQueryMode;

/**
 * 地图服务：出图、浏览、量算、查询、图例、缓存与坐标转换。
 */
public interface IMapService extends IService {

    String[] getMapNames() throws Exception;
    /**
     * Apart from the named viewEntire overload, the image methods take the map and view from
     * MapParam.
     */
    MapImage getMapImage(MapParam mapParam) throws Exception;
    MapImage viewEntire(MapParam mapParam) throws Exception;
    MapImage viewEntire(String mapName, MapParam mapParam) throws Exception;
    MapImage pan(double x, double y, MapParam mapParam) throws Exception;
    MapImage viewByBounds(Rect2D newMapBounds, MapParam mapParam) throws Exception;
    MapImage viewByScale(Point2D newMapCenter, double newMapScale, MapParam mapParam) throws Exception;
    /**
     * Distance is measured along a point sequence. Area accepts either points or a geometry.
     */
    MeasureResult measureDistance(Point2D[] points, MeasureParam measureParam, String mapName) throws Exception;
    MeasureResult measureArea(Point2D[] points, MeasureParam measureParam, String mapName) throws Exception;
    MeasureResult measureArea(Geometry geometry, MeasureParam measureParam, String mapName) throws Exception;
    Overview getOverview(Overview overviewParam) throws Exception;
    /**
     * findNearest caps its results with maxReturn. The nearest methods below take a distance
     * instead, and one overload limits the search to a single layer.
     */
    ResultSet findNearest(Geometry geom, double tolerance, int maxReturn, QueryParam condition, String mapName) throws Exception;
    ResultSet queryByDistance(Geometry geom, double radius, QueryParam condition, String mapName) throws Exception;
    ResultSet queryByGeometry(Geometry geom, SpatialQueryMode mode, QueryParam condition, String mapName) throws Exception;
    ResultSet query(QueryParam condition, String mapName) throws Exception;
    MapParam getDefaultMapParam(String mapName) throws Exception;
    String outputLegend(MapParam mapParam) throws Exception;
    boolean clearCache(ClearCacheParam param) throws Exception;
    boolean clearCache(ClearCacheParam param, boolean isSynchronous) throws Exception;
    /**
     * These two methods convert between map coordinates and latitude/longitude, in opposite
     * directions, for the given coordinate system type.
     */
    Point2D[] mapToLatLongCoords(Point2D[] mapPts, PJCoordSysType pjCoordSysType) throws Exception;
    Point2D[] latLongToMapCoords(Point2D[] latLonPts, PJCoordSysType pjCoordSysType) throws Exception;
    LayerCollection setDefaultLayerCollection(LayerCollection layers, String mapName) throws Exception;
    MapImage getTrackingLayerImage(MapParam mapParam) throws Exception;
    ResultSet nearest(Geometry geom, double distance, QueryParam condition, String mapName) throws Exception;
    ResultSet nearest(Geometry geom, double distance, QueryParam condition, String mapName, String layerName) throws Exception;
    /**
     * The level of detail is an int here but a double in getTileBounds. Each method has an
     * overload with an extra string parameter.
     */
    int[][] getIndex(String mapName, int lod, int charSetIndex, double totalColumns, Rect2D bounds) throws Exception;
    int[][] getIndex(String mapName, int lod, int charSetIndex, double totalColumns, Rect2D bounds, String bounds1) throws Exception;
    Rect2D getTileBounds(String mapName, int column, int row, double lod, int charSetIndex, int type) throws Exception;
    Rect2D getTileBounds(String mapName, int column, int row, double lod, int charSetIndex, int type, String bounds) throws Exception;
}
