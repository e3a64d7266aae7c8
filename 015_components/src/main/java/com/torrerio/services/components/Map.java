package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyle;

import java.util.List;

/**
 * 地图服务管理和基本操作接口
 *
 */
public interface Map {

	/**
	 * 清空缓存
	 * @param boundKey 清空区域范围
	 * @throws MapException
	 */
	void clearCache( Rectangle2D boundKey ) throws MapException;

	/**
	 * 清空指定范围，指定参数下的缓存图
	 * @param bounds 清空范围
	 * @param mapParameter 参数，该方法只能清除与该参数完全一样的参数下创建的缓存
	 * @param outputOption 输出配置
	 * @throws MapException
	 */
	void clearCache( Rectangle2D bounds, MapParameter mapParameter, ImageOutputOption outputOption ) throws MapException;

	/**
	 * 获取所有可操作的可视地图的名字
	 * @return 可视地图的名字列表
	 */
	List<String> getMapNames();

	/**
	 * @param mapName 可视化地图的名字
	 * @return mapParameter 可用于其他接口的参数设定
	 * @throws MapException
	 */
	MapParameter getMapParameter( String mapName ) throws MapException;

	/**
	 * 获取地图
	 * @param mapParameter 地图参数
	 * @param outputOption 输出选项
	 * @return mapImage 地图结果
	 * @throws MapException
	 */
	MapImage getMapImage( MapParameter mapParameter, ImageOutputOption outputOption ) throws MapException;

	/**
	 * <ul>
	 * <li> 资源查询的重载
	 * <li> 可以提供到资源接口
	 * </ul>
	 * @param resourceParameter 资源名称
	 * @return 该String可以是图片的输出路径（可供浏览器获取，待插件决定），或字符串结果 
	 * @throws MapException
	 */
	String getResource( ResourceParameter resourceParameter ) throws MapException;

	/**
	 * 对两组点距离的测量
	 * @param mapNumber 地图名称
	 * @param points 点集合
	 * @param param 量算参数
	 * @return measureResult 测量结果，为地图坐标系下的测量
	 * @throws MapException
	 */
	MeasureResult measureDistance( String mapNumber, Point2D[] points, MeasureParameter param ) throws MapException;

	/**
	 * 对两组点的面积测量
	 * @param mapNumber 地图名称
	 * @param points 点集合
	 * @param param 量算参数
	 * @return measureResult 测量结果，为地图坐标系下的测量
	 * @throws MapException
	 */
	MeasureResult measureArea( String mapNumber, Point2D[] points, MeasureParameter param ) throws MapException;

	/**
	 * 距离查询
	 * @param mapName 地图名称
	 * @param geometry 查询几何对象
	 * @param distance 查询距离
	 * @param queryParameterSet 查询参数设置
	 * @return 查询结果
	 * @throws MapException
	 */
	QueryResult queryByDistance( String mapName, Geometry geometry, double distance, QueryParameterSet queryParameterSet )
			throws MapException;

	/**
	 * 几何对象查询
	 * @param mapName 地图名称
	 * @param geometry 查询几何对象
	 * @param spatialQueryMode 空间查询模式
	 * @param queryParameterSet 查询参数设置
	 * @return 查询结果
	 * @throws MapException
	 */
	QueryResult queryByGeometry( String mapName, Geometry geometry, SpatialQueryMode spatialQueryMode,
			QueryParameterSet queryParameterSet ) throws MapException;

	/**
	 * SQL 查询
	 * @param mapName 地图名称
	 * @param queryParameterSet 查询参数设置
	 * @return 查询结果
	 * @throws MapException
	 */
	QueryResult queryBySQL( String mapName, QueryParameterSet queryParameterSet ) throws MapException;

	/**
	 * 范围查询
	 * @param mapName 地图名称
	 * @param bounds 查询范围
	 * @param queryParameterSet 查询参数设置
	 * @return 查询结果
	 * @throws MapException
	 */
	QueryResult queryByBounds( String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet )
			throws MapException;
	
	/**
	 * 以组设置默认出图参数，支持多组操作
	 * @param mapParameter 出图参数
	 * @return 默认出图参数 
	 * @throws MapException
	 */
	MapParameter setDefaultMapParameter( MapParameter mapParameter ) throws MapException;
	
	/**
	 * 获取默认出图参数
	 * @param mapName 地图名称
	 * @return 地图参数
	 * @throws MapException
	 */
	MapParameter getDefaultMapParameter( String mapName ) throws MapException;

	/**
	 * 平移出图
	 * @param deltaX 水平偏移量
	 * @param deltaY 垂直偏移量
	 * @param mapParameter 出图参数
	 * @param imageOutput 输出选项
	 * @return 出图
	 * @throws MapException
	 */
	MapImage pan( double deltaX, double deltaY, MapParameter mapParameter, ImageOutputOption imageOutput )
			throws MapException;

	/**
	 * 联合定位出图
	 * @param bounds 边框
	 * @param mapParameter 出图参数
	 * @param imageOutput 输出选项
	 * @return 出图
	 * @throws MapException
	 */
	MapImage viewByBounds( Rectangle2D bounds, MapParameter mapParameter, ImageOutputOption imageOutput )
			throws MapException;

	/**
	 * 联合比例尺出图
	 * @param center 中心点
	 * @param scale 比例尺的值
	 * @param mapParameter 出图参数
	 * @param imageOutput 输出选项
	 * @return 出图
	 * @throws MapException
	 */
	MapImage viewByScale( Point2D center, double scale, MapParameter mapParameter, ImageOutputOption imageOutput )
			throws MapException;

	/**
	 * 缩放出图接口
	 * @param center 中心点
	 * @param scale 比例尺的值
	 * @param mapParameter 出图参数
	 * @param imageOutput 输出选项
	 * @return 出图
	 * @throws MapException
	 */
	MapImage zoom( Point2D center, double scale, MapParameter mapParameter, ImageOutputOption imageOutput )
			throws MapException;

	/**
	 * 视野出图接口，视野即为当前地图所在的全图范围
	 * @param mapParameter 出图参数
	 * @param imageOutput 输出选项
	 * @return 出图
	 * @throws MapException
	 */
	MapImage viewEntire( MapParameter mapParameter, ImageOutputOption imageOutput ) throws MapException;

	/**
	 * 自定义效果的图层出图
	 * @param mapParameter 参数
	 * @param imageOutput 输出选项
	 * @return 图层
	 * @throws MapException
	 */
	MapImage getTrackingLayerImage( MapParameter mapParameter, ImageOutputOption imageOutput ) throws MapException;

	/**
	 * 附近查询
	 * @param area 范围
	 * @param radius 查询半径
	 * @param queryParameterSet 查询参数设置
	 * @param mapName 地图名称
	 * @return 查询结果
	 * @throws MapException
	 */
	QueryResult findNearest( Geometry area, double radius, QueryParameterSet queryParameterSet, String mapName )
			throws MapException;

	/**
	 * 视野操作
	 * @param mapNumber 地图名称
	 * @param mapParameter 出图参数
	 * @param imageOutput 输出选项
	 * @return 出图
	 * @throws MapException
	 */
	MapImage viewEntire( String mapNumber, MapParameter mapParameter, ImageOutputOption imageOutput )
			throws MapException;

	/**
	 * 获取鹰眼缩略图
	 * @param mapParameter 出图参数
	 * @param imageOutput 出图输出选项
	 * @return 缩略图
	 * @throws MapException
	 */
	Overview getOverview( MapParameter mapParameter, ImageOutputOption imageOutput ) throws MapException;

	/**
	 * 动态投影获取目前所有的可用投影
	 * @param mapName 地图名称
	 * @return 所有可用的投影参数
	 * @throws MapException
	 */
	List<PrjCoordSys> getDynamicPrjCoordsyses( String mapName ) throws MapException;

	/**
	 * 获取信息图表信息结构
	 * @param mapName 地图名称
	 * @return
	 * @throws MapException
	 */
	List<ChartFeatureInfoSpec> getChartFeatureInfoSpecs( String mapName ) throws MapException;

	/**
	 * 信息图表查询
	 * @param layerNames 图层名称数组
	 * @param chartQueryParam 信息图表查询参数
	 * @param mapName 地图名称
	 * @return
	 * @throws MapException
	 */
	QueryResult queryChart( String mapName, String[] layerNames, ChartQueryParameterSet chartQueryParam )
			throws MapException;

	/**
	 * 信息图表查询
	 * @param layerNames 图层名称数组
	 * @param chartQueryParam 信息图表查询参数
	 * @param bounds 查询区域
	 * @param mapName 地图名称
	 * @return
	 * @throws MapException
	 */
	QueryResult queryChart( String mapName, String[] layerNames, ChartQueryParameterSet chartQueryParam, Rectangle2D bounds )
			throws MapException;

	/**
	 *  UTFGrid 接口
	 * @param utfParams 参数
	 * @return 返回结果
	 * @throws MapException
	 */
	UTFGridResult getUTFGrid( UTFGridParameter utfParams ) throws MapException;

	/**
	 * 获取矢量瓦片数据。<br>
	 * 使用提供的 VectorTileParameter 来获取矢量瓦片数据。<br>
	 * @param vectorTileParam 参数
	 * @return 矢量瓦片数据
	 * @throws MapException
	 */
	VectorTileData getVectorTile( VectorTileParameter vectorTileParam ) throws MapException;

	/**
	 * 地图能力支持查询接口
	 * @param mapName 地图名称
	 * @param capability 地图能力设置
	 * @return 
	 */
	boolean support( String mapName, MapCapability capability );

	/**
	 * 关键字查询
	 * @param mapName 地图名称
	 * @param keywordsQueryParameterSet 关键字查询参数
	 * @return 查询结果
	 * @throws MapException
	 */
	QueryResult queryByKeywords( String mapName, KeywordsQueryParameterSet keywordsQueryParameterSet )
			throws MapException;

    MapImage getTileImage(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException;

    byte[] getResource(String mapName, String symbolId, OutputFormat format) throws MapException;

    byte[] getResource(ResourceParameter resourceParameter, Point2D[] values) throws MapException;

    VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType type) throws MapException;

    VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParameter) throws MapException;

    void updateVectorStyle(String mapName, String vectorLayerIndex, VectorStyleType vectorStyleType, String vectorStyle);

    String[] listMVTSprites(String mapName);

    String getMVTSpriteJson(String mapName, String name);

    byte[] getMVTSpriteResource(String mapName, String name);

    byte[] getMVTFonts(String mapName, String fontstack, String filename);

    boolean updateMap(MapParameter mapParameter) throws MapException;

    Rectangle2D getProjectionExtent(String mapName);

    byte[] getMVTTile(VectorTileParameter vectorTileParameter) throws MapException;
}
