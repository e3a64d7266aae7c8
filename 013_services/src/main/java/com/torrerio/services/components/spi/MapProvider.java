package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;

import java.util.List;

/**
 * map服务提供者
 */
public interface MapProvider {

  /**
   * 获取所有的地图名称
   * 
   * @return 所有地图的名字
   */
  List<String> getNames();

  /**
   * 获取地图的信息
   * 
   * @param mapName Map名称
   * @return MapParameter
   */
  MapParameter getMapParameter(String mapName);

  /**
   * 清除缓存
   * 
   * @param mapName Map名称
   * @param bounds 清除缓存范围
   */
  void clearCache(String mapName, Rectangle2D bounds);

  /**
   * 获取地图图片
   * 
   * @param mapParameter 地图配置参数
   * @param option 地图图片配置参数
   * @return map图片
   */
  MapImage getMapImage(MapParameter mapParameter, ImageOutputOption option);

  /**
   * 获得资源
   * 
   * @param mapName 地图名称
   * @param resourceParameter 资源信息类
   * @return 资源地址
   */
  String getResource(String mapName, ResourceParameter resourceParameter);

  /**
   * 获取距离量测结果
   * 
   * @param mapName map名称
   * @param points 坐标数组
   * @param parameter 量算参数
   * @return 量测结果
   */
  MeasureResult measureDistance(String mapName, Point2D[] points, MeasureParameter parameter);


  /**
   * 获取面积量测结果
   * 
   * @param mapName map名称
   * @param points 坐标数组
   * @param parameter 量算参数
   * @return 量测结果
   */
  MeasureResult measureArea(String mapName, Point2D[] points, MeasureParameter parameter);

  /**
   * 根据设定距离与图层几何要素的匹配关系进行查询。
   * 
   * @param mapName 地图名
   * @param buffer 查询几何要素。
   * @param distance 查询距离。
   * @param parameter 查询参数。
   * @return 查询结果。
   */
  QueryResult queryByDistance(String mapName, Geometry buffer, double distance,
      QueryParameterSet parameter);

  /**
   * 根据目标几何要素与图层几何要素的匹配关系进行查询。
   * 
   * @param mapName 地图名
   * @param geometry 空间查询几何要素。
   * @param queryMode 空间查询匹配模式。
   * @param parameter 查询参数。
   * @return 查询结果。
   */
  QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode queryMode,
      QueryParameterSet parameter);

  /**
   * 根据目标范围与图层几何要素的匹配关系进行查询。
   * 
   * @param mapName 地图名
   * @param bounds 查询范围。
   * @param parameter 查询参数。
   * @return 查询结果。
   */
  QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet parameter);

  /**
   * 根据SQL语句进行查询。
   * 
   * @param mapName 地图名。
   * @param parameter 查询参数。
   * @return 查询结果。
   */
  QueryResult queryBySQL(String mapName, QueryParameterSet parameter);

  /**
   * 获得中心点最邻近地图对象的距离和属性信息
   * 
   * @param mapName 地图名
   * @param point 中心点
   * @param tolerance 容差
   * @param parameter 查询参数
   * @return 目标结果
   */
  QueryResult findNearest(String mapName, Geometry point, double tolerance,
      QueryParameterSet parameter);

  /**
   * 设置地图默认参数
   * 
   * @param mapParameter mapParameter
   * @return mapParameter
   */
  MapParameter setDefaultMapParameter(MapParameter mapParameter);

  /**
   * 获得地图默认参数
   * 
   * @param mapName 地图名称
   * @return 地图默认参数
   */
  MapParameter getDefaultMapParameter(String mapName);


  /**
   * 获取整图（范围是整个地图的全范围）地图图片
   * 
   * @param mapName 地图名称
   * @param mapParameter 地图图片配置参数
   * @param option 地图图片输出配置参数
   * @return 整图 地图图片
   */
  MapImage viewEntire(String mapName, MapParameter mapParameter, ImageOutputOption option);

  /**
   * 获得鹰眼图
   * 
   * @param mapParameter 地图参数
   * @param option 图片输出配置参数
   * @return 鹰眼图
   */
  Overview getOverview(MapParameter mapParameter, ImageOutputOption option);

  /**
   * 判断地图是否支持某能力
   * 
   * @param mapName 地图名称
   * @param capability 能力
   * @return 是否支持
   */
  boolean support(String mapName, MapCapability capability);

  byte[] getResource(String mapName, ResourceParameter resourceParameter, Point2D[] points);

  VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType vectorStyleType);

  VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParameter);

  boolean updateMap(MapParameter mapParameter);

  /**
   * Renders one tile of the map; a provider without a tile path of its own renders the tile's
   * bounds as a map image.
   */
  default MapImage getTileImage(MapParameter mapParameter, ImageOutputOption option) {
    return getMapImage(mapParameter, option);
  }

}
