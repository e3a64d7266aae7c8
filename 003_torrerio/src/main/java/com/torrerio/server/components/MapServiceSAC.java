/*
 * Acts as a client-side proxy for a remote map service. Each remote operation looks up an
 * IMapService through ServiceFactory using the stored host, port and serviceID, and for
 * map-specific calls also the map name, then forwards the call and returns its result unchanged.
 * The serviceID field is shared state: most calls overwrite it with the id the reached service
 * reports, so later lookups target that same service. A lookup that yields null becomes a checked
 * Exception carrying the current serviceID and, where known, the map name. zoom, queryBySQL and
 * queryByIds build their arguments locally and reuse viewByScale or query, while getType,
 * clearHighlight and highlightGeometries never contact a service.
 */
package com.torrerio.server.components;

import com.torrerio.services.IMapService;
import com.torrerio.services.ServiceFactory;
import com.torrerio.services.commontypes.ClearCacheParam;
import com.torrerio.services.commontypes.DataSourceInfo;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.FeatureType;
import com.torrerio.services.commontypes.Geometry;
import com.torrerio.services.commontypes.LayerCollection;
import com.torrerio.services.commontypes.MapImage;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.MeasureParam;
import com.torrerio.services.commontypes.MeasureResult;
import com.torrerio.services.commontypes.Overview;
import com.torrerio.services.commontypes.PJCoordSysType;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.QueryLayerParam;
import com.torrerio.services.commontypes.QueryParam;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ResultSet;
import com.torrerio.services.commontypes.ReturnResultSetInfo;
import com.torrerio.services.commontypes.ServiceStatus;
import com.torrerio.services.commontypes.ServiceType;
import com.torrerio.services.commontypes.SpatialQueryMode;
import com.torrerio.services.commontypes.SqlParam;
import com.torrerio.services.commontypes.Style;
import com.torrerio.services.commontypes.TrackingLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 通过远程地图服务访问地图功能的组件
 */
public class MapServiceSAC implements IMapService {
	/**
	 * Default host; both constructors overwrite it, and any subclass must call one of them, so
	 * this value never survives construction.
	 */
	protected String hostAddress = "127.0.0.1";

	/**
	 * Default port; like hostAddress, it is always replaced by the constructor's validated value.
	 */
	protected int port = 8600;

	private String mapServiceName;

	/**
	 * Id of the remote map service to use. It is null after the two-argument constructor until a
	 * call sets it. Most remote calls overwrite it with the id the reached service reports, so it
	 * ends up naming whichever service answered last.
	 */
	protected String serviceID;

	/**
	 * 构造方法，hostAddress不能为空，port必须为正数
	 * 
	 * @param hostAddress
	 *            服务地址
	 * @param port
	 *            端口
	 */
	public MapServiceSAC(String hostAddress, int port) {
		// Both checks run before any field is set, so a rejected argument leaves no object at all;
		// port 0 and negative ports are refused, so port is at least 1 afterwards.
		if (hostAddress == null || hostAddress.length() == 0) {
			throw new IllegalArgumentException("Argument hostAddress can not be empty.");
		}
		if (port <= 0) {
			throw new IllegalArgumentException("Argument port can not be zero or negative integer.");
		}

		this.hostAddress = hostAddress;
		this.port = port;
	}

	/**
	 * 带地图服务id的构造方法
	 * 
	 * @param hostAddress
	 *            服务地址
	 * @param port
	 *            端口
	 * @param serviceID
	 *            某地图服务的id
	 */
	public MapServiceSAC(String hostAddress, int port, String serviceID) {
		if (hostAddress == null || hostAddress.length() == 0) {
			throw new IllegalArgumentException("Argument hostAddress can not be empty.");
		}
		if (port <= 0) {
			throw new IllegalArgumentException("Argument port can not be zero or negative integer.");
		}
		// Unlike the two-argument form, this one requires a non-empty id, so even the first
		// id-only lookup through getMapService() already names a specific service.
		if (serviceID == null || serviceID.length() == 0) {
			throw new IllegalArgumentException(
					"Argument serviceID can not be null and length of serviceID can not be zero.");
		}
		this.hostAddress = hostAddress;
		this.port = port;
		this.serviceID = serviceID;
	}

	/**
	 * 启动地图服务
	 * 
	 * @return true,启动地图服务成功；否则false
	 * @throws Exception
	 */
	public boolean start() throws Exception {
		boolean start = false;
		IMapService service = null;
		// Id-only lookup: serviceID is passed as stored, so with the two-argument constructor it
		// is still null on first use and the factory decides what that resolves to.
		service = getMapService();
		if (service != null) {
			// The id is recorded before start() is called, so it is kept even if the remote start
			// throws; later calls then look up the same service.
			serviceID = service.getServiceID();
			start = service.start();
			return start;
		} else {
			// A null lookup becomes an exception rather than a false return, so a caller can tell
			// "service not found" apart from "service failed to start".
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "）," + "结果返回null");
		}
	}

	/**
	 * 停止地图服务
	 * 
	 * @return true，停止地图服务成功；否则false
	 * @throws Exception
	 */
	public boolean stop() throws Exception {
		boolean stop = false;
		IMapService service = null;
		service = getMapService();
		if (service != null) {
			serviceID = service.getServiceID();
			stop = service.stop();
			return stop;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "）,结果返回null");
		}

	}

	/**
	 * 重启地图服务
	 * 
	 * @return true，重启地图服务成功；否则false
	 * @throws Exception
	 */
	public boolean restart() throws Exception {
		boolean restart = false;
		IMapService service = null;
		service = getMapService();
		if (service != null) {
			serviceID = service.getServiceID();
			restart = service.restart();
			return restart;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "）,结果返回null");
		}
	}

	/**
	 * 获取地图服务的状态
	 * 
	 * @return 地图服务的状态
	 * @throws Exception
	 */
	public ServiceStatus getStatus() throws Exception {
		ServiceStatus status = null;
		IMapService service = null;
		service = getMapService();
		if (service != null) {
			serviceID = service.getServiceID();
			status = service.getStatus();
			return status;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "）,结果返回null");
		}
	}

	/**
	 * 获取地图服务类型
	 * 
	 * @return com.torrerio.services.commontypes.ServiceType枚举的地图服务类型
	 */
	public ServiceType getType() {
		// Answered locally; no lookup is made and serviceID is not touched.
		return ServiceType.MAPSERVICE;
	}

	/**
	 * 获取所有地图的名称
	 * 
	 * @return 地图列表
	 * @throws Exception
	 */
	public String[] getMapNames() throws Exception {
		String[] mapNames = null;
		IMapService service = null;
		service = getMapService();
		if (service != null) {
			serviceID = service.getServiceID();
			mapNames = service.getMapNames();
			return mapNames;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "）,结果返回null");
		}
	}

	/**
	 * 根据地图名称获取地图图层集合信息
	 * 
	 * @param mapName
	 *            地图名称
	 * @return 图层集合信信息
	 * @throws Exception
	 */
	public LayerCollection getLayerCollection(String mapName) throws Exception {
		// mapName is required here because it is the only key, besides serviceID, that the lookup
		// below uses.
		if (mapName == null || mapName.length() == 0) {
			throw new IllegalArgumentException("Argument mapName can not be empty.");
		}
		LayerCollection layerCollection = null;
		IMapService service = null;
		MapParam mapParam = null;
		service = getMapService(mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			// The layer list comes from the remote default MapParam; if that call returns null,
			// the next line throws NullPointerException instead of the lookup exception below.
			mapParam = service.getDefaultMapParam(mapName);
			layerCollection = mapParam.layerCollection;
			// Returns a new LayerCollection built from the remote one, not the field of the
			// fetched MapParam itself.
			return new LayerCollection(layerCollection);
		} else {

			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapName)：" + mapName + "）,结果返回null");
		}
	}

	/**
	 * 根据地图参数获取地图图片信息
	 * 
	 * @param mapParam
	 *            地图参数
	 * @return 地图图片信息
	 * @throws Exception
	 */
	public MapImage getMapImage(MapParam mapParam) throws Exception {
		if (mapParam == null) {
			throw new IllegalArgumentException("Argument mapParam can not be null.");
		}
		MapImage mapImage = null;
		IMapService service = null;
		// Lookup is by mapParam.mapName; if that is null or empty and serviceID is also unset,
		// getMapService(String) falls back to the service under the empty id.
		service = getMapService(mapParam.mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			mapImage = service.getMapImage(mapParam);
			return mapImage;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapParam.mapName)：" + mapParam.mapName
					+ "）,结果返回null");
		}

	}

	/**
	 * 获取地图上下移动距离的图片信息。
	 * 
	 * @param offsetX
	 *            移动的偏移量x
	 * @param offsetY
	 *            移动的偏移量y
	 * @param mapParam
	 *            地图参数
	 * @return 移动距离的图片信息
	 * @throws Exception
	 */
	public MapImage pan(double offsetX, double offsetY, MapParam mapParam) throws Exception {
		if (mapParam == null) {
			throw new IllegalArgumentException("Argument mapParam can not be null.");
		}
		MapImage mapImage = null;
		IMapService service = null;
		service = getMapService(mapParam.mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			mapImage = service.pan(offsetX, offsetY, mapParam);
			return mapImage;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名：(mapParam.mapName)" + mapParam.mapName
					+ "）,结果返回null");
		}
	}

	/**
	 * 获取当前地图以指定中心点包括指定比例的图片信息。
	 * 
	 * @param ratio
	 *            缩放比例，必须大于0
	 * @param mapParam
	 *            地图参数
	 * @return 缩放的图片信息
	 * @throws Exception
	 */
	public MapImage zoom(double ratio, MapParam mapParam) throws Exception {
		if (mapParam == null) {
			throw new IllegalArgumentException("Argument mapParam can not be null.");
		}
		// Ratios below 1e-9 count as zero: 0.0 and -0.5 are rejected, while 1e-8 passes.
		if (ratio < 1.0e-9) {
			throw new IllegalArgumentException("Argument ratio can not be zero or negative number.");
		}
		MapImage mapImage = null;
		IMapService service = null;
		// This lookup only confirms a service exists and refreshes serviceID; the image itself
		// comes from viewByScale, which performs a second lookup of its own.
		service = getMapService(mapParam.mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			// The new scale is the current scale times ratio, keeping the current center. For
			// example, mapScale 0.0005 with ratio 2 requests 0.001, and ratio 0.5 requests
			// 0.00025. How scale maps to visible extent is up to the remote service.
			mapImage = viewByScale(mapParam.center, mapParam.mapScale * ratio, mapParam);
			return mapImage;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapParam.mapName)：" + mapParam.mapName
					+ "）,结果返回null");
		}
	}

	/**
	 * 获取全幅地图图片信息
	 * 
	 * @param mapParam
	 *            地图参数
	 * @return 全幅地图图片信息
	 * @throws Exception
	 */
	public MapImage viewEntire(MapParam mapParam) throws Exception {
		if (mapParam == null) {
			throw new IllegalArgumentException("Argument mapParam can not be null.");
		}
		MapImage mapImage = null;
		IMapService service = null;
		// The full extent is computed by the remote service; this method itself changes nothing in
		// mapParam.
		service = getMapService(mapParam.mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			mapImage = service.viewEntire(mapParam);
			return mapImage;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapParam.mapName)：" + mapParam.mapName
					+ "）,结果返回null");
		}
	}

	/**
	 * 获取指定图层的全幅图图片信息，返回MapImage
	 * 
	 * @param layerName
	 *            图层标识
	 * @param mapParam
	 *            地图参数
	 * @return MapImage
	 * @throws Exception
	 */
	public MapImage viewEntire(String layerName, MapParam mapParam) throws Exception {
		if (mapParam == null) {
			throw new IllegalArgumentException("Argument mapParam can not be null.");
		}
		MapImage mapImage = null;
		IMapService service = null;
		// layerName is not checked here and goes to the remote service as given, null included.
		service = getMapService(mapParam.mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			mapImage = service.viewEntire(layerName, mapParam);
			return mapImage;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapParam.mapName)：" + mapParam.mapName
					+ "）,结果返回null");
		}

	}

	/**
	 * 获取指定范围的地图图片信息
	 * 
	 * @param bounds
	 *            地图范围
	 * @param mapParam
	 *            地图参数
	 * @return 地图图片信息
	 * @throws Exception
	 */
	public MapImage viewByBounds(Rect2D bounds, MapParam mapParam) throws Exception {
		if (mapParam == null) {
			throw new IllegalArgumentException("Argument mapParam can not be null.");
		}
		MapImage mapImage = null;
		IMapService service = null;
		service = getMapService(mapParam.mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			// bounds is passed through unchecked; any validation of the rectangle is left to the
			// remote service.
			mapImage = service.viewByBounds(bounds, mapParam);
			return mapImage;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapParam.mapName)：" + mapParam.mapName
					+ "）,结果返回null");
		}
	}

	/**
	 * 获取指定中心点比例尺的地图图片信息
	 * 
	 * @param center
	 *            指定中心点
	 * @param scale
	 *            指定比例
	 * @param mapParam
	 *            地图参数
	 * @return 地图图片信息
	 * @throws Exception
	 */
	public MapImage viewByScale(Point2D center, double scale, MapParam mapParam) throws Exception {
		if (mapParam == null) {
			throw new IllegalArgumentException("Argument mapParam can not be null.");
		}
		MapImage mapImage = null;
		IMapService service = null;
		service = getMapService(mapParam.mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			// Reached directly and also from zoom, which supplies mapParam.center and the derived
			// scale.
			mapImage = service.viewByScale(center, scale, mapParam);
			return mapImage;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapParam.mapName)：" + mapParam.mapName
					+ "）,结果返回null");
		}
	}

	/**
	 * 获取面积测量结果
	 * 
	 * @param vertexs
	 *            测量顶点
	 * @param measureParam
	 *            测量参数
	 * @param mapName
	 *            地图名称
	 * @return 面积测量结果
	 * @throws Exception
	 */
	public MeasureResult measureArea(Point2D[] vertexs, MeasureParam measureParam, String mapName) throws Exception {
		// Only measureParam is checked. vertexs and mapName may be null, and an empty mapName
		// makes the service choice depend on serviceID alone.
		if (measureParam == null) {
			throw new IllegalArgumentException("Argument measureParam can not be null.");
		}
		MeasureResult measureResult = null;
		IMapService service = null;
		service = getMapService(mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			measureResult = service.measureArea(vertexs, measureParam, mapName);
			return measureResult;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapName)：" + mapName + "）,结果返回null");
		}
	}

	/**
	 * 获取指定地图面积测量结果
	 * 
	 * @param geometry
	 *            待测量的面几何对象
	 * @param measureParam
	 *            测量参数
	 * @param mapName
	 *            地图名称
	 * @return MeasureResult
	 * @throws Exception
	 */
	public MeasureResult measureArea(Geometry geometry, MeasureParam measureParam, String mapName) throws Exception {
		if (measureParam == null) {
			throw new IllegalArgumentException("Argument measureParam can not be null.");
		}
		MeasureResult measureResult = null;
		IMapService service = null;
		service = getMapService(mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			// Same lookup and forwarding as the vertex-array overload; only the shape of the
			// measured input differs.
			measureResult = service.measureArea(geometry, measureParam, mapName);
			return measureResult;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapName)：" + mapName + "）,结果返回null");
		}
	}

	/**
	 * 获取距离测量结果
	 * 
	 * @param vertexs
	 *            测量顶点
	 * @param measureParam
	 *            测量参数
	 * @param mapName
	 *            地图名称
	 * @return 距离测量结果
	 * @throws Exception
	 */
	public MeasureResult measureDistance(Point2D[] vertexs, MeasureParam measureParam, String mapName) throws Exception {
		if (measureParam == null) {
			throw new IllegalArgumentException("Argument measureParam can not be null.");
		}
		MeasureResult measureResult = null;
		IMapService service = null;
		service = getMapService(mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			// Distance measurement follows the same route as measureArea, with the same unchecked
			// vertexs and mapName.
			measureResult = service.measureDistance(vertexs, measureParam, mapName);
			return measureResult;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapName)：" + mapName + "）,结果返回null");
		}

	}

	/**
	 * 清空缓存
	 * 
	 * @param clearCacheParam
	 *            清空缓存参数
	 * @return true，清空缓存成功；否则false
	 * @throws Exception
	 */
	public boolean clearCache(ClearCacheParam clearCacheParam) throws Exception {
		boolean clearCache = false;
		IMapService service = null;
		// Id-only lookup, unlike clearCache(ClearCacheParam, boolean), which looks up by
		// clearCacheParam.mapName.
		service = getMapService();
		if (service != null) {
			serviceID = service.getServiceID();
			clearCache = service.clearCache(clearCacheParam);
			return clearCache;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "）,结果返回null");
		}
	}

	/**
	 * 获取跟踪层的图片信息
	 * 
	 * @param mapParam
	 *            地图参数
	 * @return MapImage
	 * @throws Exception
	 */
	public MapImage getTrackingLayerImage(MapParam mapParam) throws Exception {
		if (mapParam == null) {
			throw new IllegalArgumentException("Argument mapParam can not be null.");
		}
		MapImage mapImage = null;
		IMapService service = null;
		service = getMapService(mapParam.mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			// mapParam is forwarded whole; only its mapName is read here, to choose the service.
			mapImage = service.getTrackingLayerImage(mapParam);
			return mapImage;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapParam.mapName)：" + mapParam.mapName
					+ "）,结果返回null");
		}
	}

	/**
	 * 清除地图参数突出显示的对象
	 * 
	 * @param mapParam
	 *            地图参数
	 * @return 清除突出显示的对象后的地图参数
	 * @throws Exception
	 */
	public MapParam clearHighlight(MapParam mapParam) throws Exception {
		if (mapParam == null) {
			throw new IllegalArgumentException("Argument mapParam can not be null.");
		}
		// Works on a MapParam built from the argument by its constructor and returns that object.
		// No remote service is contacted and serviceID is unchanged.
		MapParam param = new MapParam(mapParam);
		// Either level of the tracking layer may be null; then param is returned with nothing
		// removed.
		if (null != param.trackingLayer && null != param.trackingLayer.highlightTargets) {
			// Keys are removed through the iterator, which lets a HashMap be emptied while walking
			// it without ConcurrentModificationException. The map is left empty, not null.
			Iterator<String> iterator = param.trackingLayer.highlightTargets.keySet().iterator();
			while (iterator.hasNext()) {
				iterator.next();
				iterator.remove();
			}
		}
		return param;
	}

	/**
	 * 获取地图默认参数
	 * 
	 * @param mapName
	 *            地图名称
	 * @return 地图默认参数
	 * @throws Exception
	 */
	public MapParam getDefaultMapParam(String mapName) throws Exception {
		MapParam mapParam = null;
		IMapService service = null;
		service = getMapService(mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			// mapName is not validated in this method; a null or empty name leaves the choice of
			// service to serviceID or the empty-id fallback.
			mapParam = service.getDefaultMapParam(mapName);
			return mapParam;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapName)：" + mapName + "）,结果返回null");
		}
	}

	/**
	 * 自定义的地图服务调用
	 * 
	 * @param params
	 *            自定义参数
	 * @return 自定义返回结果
	 * @throws Exception
	 */
	public String customInvoke(String params) throws Exception {
		String customInvok = null;
		IMapService service = null;
		// params is an opaque string forwarded unchanged; its format and the meaning of the reply
		// are defined by the remote service.
		service = getMapService();
		if (service != null) {
			serviceID = service.getServiceID();
			customInvok = service.customInvoke(params);
			return customInvok;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "）,结果返回null");
		}
	}

	/**
	 * 获取鹰眼图
	 * 
	 * @param overviewParam
	 *            鹰眼参数
	 * @return 鹰眼图
	 * @throws Exception
	 */
	public Overview getOverview(Overview overviewParam) throws Exception {
		// Both the Overview and its mapName are required, because the lookup below is keyed on
		// that map name.
		if (overviewParam == null || (overviewParam.mapName == null || overviewParam.mapName.length() == 0)) {
			throw new IllegalArgumentException("Argument overview or overview.mapName can not be empty.");
		}
		// The viewer must exist and report isValid() true before any remote call is attempted.
		if (overviewParam.viewer == null || !overviewParam.viewer.isValid()) {
			throw new IllegalArgumentException("overview.viewer为null或者overview.viewer.isValid()返回false");
		}
		Overview overview = null;
		IMapService service = null;
		service = getMapService(overviewParam.mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			overview = service.getOverview(overviewParam);
			return overview;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(overview.mapName)：" + overviewParam.mapName
					+ "）,结果返回null");
		}
	}

	/**
	 * 获取地图图例
	 * 
	 * @param mapParam
	 *            地图参数
	 * @return 地图图例
	 * @throws Exception
	 */
	public String outputLegend(MapParam mapParam) throws Exception {
		String outputLegend = null;
		IMapService service = null;
		if (mapParam == null) {
			throw new IllegalArgumentException("Argument mapParam can not be null.");
		}
		service = getMapService(mapParam.mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			// The legend comes back as a String produced remotely; nothing here parses or checks
			// it.
			outputLegend = service.outputLegend(mapParam);
			return outputLegend;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapParam.mapName)：" + mapParam.mapName
					+ "）,结果返回null");
		}
	}

	/**
	 * 按照几何对象的界限在地图或图层中执行空间查询，获取查询结果集
	 * 
	 * @param geometry
	 *            用于空间查询的几何对象，查询结果和几何对象需满足特定空间关系
	 * @param spatialQueryMode
	 *            空间查询模式,SpatialQueryMode枚举
	 * @param param
	 *            查询或检索参数
	 * @param mapName
	 *            地图名称
	 * @return 查询结果集
	 * @throws Exception
	 */
	public ResultSet queryByGeometry(Geometry geometry, SpatialQueryMode spatialQueryMode, QueryParam param,
			String mapName) throws Exception {
		// The query methods require a map name even though the lookup itself could fall back on
		// serviceID.
		if (mapName == null || mapName.length() == 0) {
			throw new IllegalArgumentException("Argument mapName can not be empty.");
		}
		ResultSet resultSet = null;
		IMapService service = null;
		service = getMapService(mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			// geometry, spatialQueryMode and param go through unchecked; the spatial relation is
			// evaluated remotely.
			resultSet = service.queryByGeometry(geometry, spatialQueryMode, param, mapName);
			return resultSet;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapName)：" + mapName + "）,结果返回null");
		}
	}

	/**
	 * 按照几何对象的距离在地图或图层中执行空间查询，获取查询结果集
	 * 
	 * @param geometry
	 *            用于空间查询的几何对象，查询结果必须位于该几何对象距离以内
	 * @param distance
	 *            用于查询的距离，即查询结果必须位于该几何对象距离以内
	 * @param param
	 *            查询或检索参数
	 * @param mapName
	 *            地图名称
	 * @return 查询结果集
	 * @throws Exception
	 */
	public ResultSet queryByDistance(Geometry geometry, double distance, QueryParam param, String mapName)
			throws Exception {
		if (mapName == null || mapName.length() == 0) {
			throw new IllegalArgumentException("Argument mapName can not be empty.");
		}
		ResultSet resultSet = null;
		IMapService service = null;
		service = getMapService(mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			// distance is not range-checked, so zero or negative values reach the remote service
			// as given.
			resultSet = service.queryByDistance(geometry, distance, param, mapName);
			return resultSet;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapName)：" + mapName + "）,结果返回null");
		}
	}

	/**
	 * 执行查询操作，获取查询结果集
	 * 
	 * @param param
	 *            查询或检索参数
	 * @param mapName
	 *            地图名称
	 * @return 查询结果集
	 * @throws Exception
	 */
	public ResultSet query(QueryParam param, String mapName) throws Exception {
		if (mapName == null || mapName.length() == 0) {
			throw new IllegalArgumentException("Argument mapName can not be empty.");
		}
		ResultSet resultSet = null;
		IMapService service = null;
		service = getMapService(mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			// Both queryBySQL and queryByIds end here, so this is where their lookup and serviceID
			// update happen.
			resultSet = service.query(param, mapName);
			return resultSet;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapName)：" + mapName + "）,结果返回null");
		}
	}

	/**
	 * 根据sql查询条件进行从图层中查询
	 * 
	 * @param sql
	 *            sql过滤语句
	 * @param layers
	 *            图层集合
	 * @param mapName
	 *            地图名称
	 * @return 查询结果集
	 * @throws Exception
	 */
	public ResultSet queryBySQL(String sql, String[] layers, String mapName) throws Exception {
		if (sql == null || sql.length() == 0) {
			throw new IllegalArgumentException("Argument sql can not be empty.");
		}
		if (mapName == null || mapName.length() == 0) {
			throw new IllegalArgumentException("Argument mapName can not be empty.");
		}
		ResultSet resultSet = null;
		QueryParam queryParam = new QueryParam();
		// Each named layer gets its own QueryLayerParam carrying the same where clause. For
		// example, layers {"A", "B"} with sql "ID > 10" yield two entries, both filtered by "ID >
		// 10".
		if (layers != null && layers.length > 0) {
			queryParam.queryLayerParams = new QueryLayerParam[layers.length];
			for (int i = 0; i < layers.length; i++) {
				QueryLayerParam queryLayerParam = new QueryLayerParam();
				queryLayerParam.name = layers[i];
				SqlParam sqlParam = new SqlParam();
				sqlParam.whereClause = sql;
				queryLayerParam.sqlParam = sqlParam;
				queryParam.queryLayerParams[i] = queryLayerParam;
			}
		} else {
			// With a null or empty layer array the query goes out with queryLayerParams null;
			// which layers that covers is decided remotely.
			queryParam.queryLayerParams = null;
		}
		// networkType is always set to LINE, whatever the named layers contain.
		queryParam.networkType = FeatureType.LINE;

		// Delegates to this.query, which repeats the mapName check and performs the lookup and
		// serviceID update.
		resultSet = this.query(queryParam, mapName);
		return resultSet;
	}

	/**
	 * 根据要素id集合进行从图层中查询
	 * 
	 * @param ids
	 *            id集合
	 * @param layer
	 *            图层名称
	 * @param mapName
	 *            地图名称
	 * @return 查询结果集
	 * @throws Exception
	 */
	public ResultSet queryByIds(int[] ids, String layer, String mapName) throws Exception {
		// An empty ids array is rejected here; the clause builder below relies on this, since it
		// reads ids[i] after the loop with no bounds check.
		if (ids == null || ids.length == 0) {
			throw new IllegalArgumentException("Argument ids can not be empty.");
		}
		if (layer == null || layer.length() == 0) {
			throw new IllegalArgumentException("Argument layerName can not be empty.");
		}
		if (mapName == null || mapName.length() == 0) {
			throw new IllegalArgumentException("Argument mapName can not be empty.");
		}
		ResultSet resultSet = null;
		QueryParam queryParam = new QueryParam();
		queryParam.queryLayerParams = new QueryLayerParam[1];
		QueryLayerParam queryLayerParam = new QueryLayerParam();
		queryLayerParam.name = layer;
		queryLayerParam.sqlParam = new SqlParam();
		// Builds the clause "smid in(...)". The loop writes every id except the last, each
		// followed by a comma, and the last id is appended after it. For {5, 9, 12} the result is
		// "smid in(5,9,12)"; for {7} the loop does not run, i stays 0, and the result is "smid
		// in(7)".
		StringBuffer sql = new StringBuffer("smid in(");
		int i = 0;
		for (; i < ids.length - 1; i++) {
			sql.append(ids[i]);
			sql.append(",");
		}
		sql.append(ids[i]);
		sql.append(")");
		queryLayerParam.sqlParam.whereClause = sql.toString();
		queryParam.queryLayerParams[0] = queryLayerParam;
		// Requests both the attributes and the geometry of matched features.
		queryParam.returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY;
		resultSet = this.query(queryParam, mapName);
		return resultSet;
	}

	/**
	 * 查询跟指定geometry最相近的要素
	 * 
	 * @param geometry
	 *            几何面
	 * @param tolerance
	 *            容限
	 * @param params
	 *            参数，不加图层名参数
	 * @param mapName
	 *            地图名
	 * @return ResultSet 查询结果
	 * @throws Exception
	 */
	public ResultSet findNearest(Geometry geometry, double tolerance, int maxResult, QueryParam params, String mapName)
			throws Exception {
		if (mapName == null || mapName.length() == 0) {
			throw new IllegalArgumentException("Argument mapName can not be empty.");
		}
		ResultSet resultSet = null;
		IMapService service = null;
		service = getMapService(mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			// tolerance, maxResult and params are forwarded unchecked; the ranking of nearest
			// features is done remotely.
			resultSet = service.findNearest(geometry, tolerance, maxResult, params, mapName);
			return resultSet;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapName)：" + mapName + "）,结果返回null");
		}
	}

	/**
	 * 添加几何对象到跟踪层中名为"system"的突出显示对象。指定style时新建突出显示对象，否则沿用已有的"system"对象
	 * 
	 * @param mapParam
	 *            地图参数
	 * @param geometrys
	 *            需要突出显示的地图几何对象
	 * @param sName
	 *            突出显示对象标识（未使用）
	 * @param style
	 *            跟踪层动画样式
	 */
	public void highlightGeometries(MapParam mapParam, Geometry[] geometrys, String sName, Style style) {
		// Null or empty geometry arrays leave mapParam untouched. mapParam itself is not checked,
		// so a null one throws NullPointerException at the next line.
		if (geometrys == null || geometrys.length == 0) {
			return;
		}

		// A missing tracking layer or highlight map is created and stored on the caller's
		// mapParam, so this method changes its argument in place and returns nothing.
		TrackingLayer trackingLayer = mapParam.trackingLayer;
		if (trackingLayer == null) {
			trackingLayer = new TrackingLayer();
			mapParam.trackingLayer = trackingLayer;
		}

		HashMap<String, TrackingLayer.HighlightTarget> highlightTargets = trackingLayer.highlightTargets;
		if (highlightTargets == null) {
			highlightTargets = new HashMap<String, TrackingLayer.HighlightTarget>();
			trackingLayer.highlightTargets = highlightTargets;
		}
		TrackingLayer.HighlightTarget highlightTarget = null;

		// The key is always "system", so the name test in the first branch always holds and the
		// choice between the branches rests on style alone.
		String SYSTEM_NAME = "system";
		String name = SYSTEM_NAME;

		// With a style, a fresh target replaces any existing "system" entry at the put below,
		// dropping its earlier geometries. Without one, the existing entry is reused and extended,
		// or a new unstyled target is made. For example, two unstyled calls adding 2 and then 3
		// geometries leave 5; a later styled call leaves only its own.
		if (name != null && name.length() > 0 && style != null) {
			highlightTarget = trackingLayer.new HighlightTarget();
			highlightTarget.style = style;
		} else if (highlightTargets.containsKey(SYSTEM_NAME)) {
			highlightTarget = highlightTargets.get(SYSTEM_NAME);
		} else {
			highlightTarget = trackingLayer.new HighlightTarget();
		}

		// A reused or new target may have no list yet, so one is created before appending.
		if (null == highlightTarget.geometries) {
			highlightTarget.geometries = new ArrayList<Geometry>();
		}

		for (int j = 0; j < geometrys.length; j++) {
			highlightTarget.geometries.add(geometrys[j]);
		}
		// The put matters for the new-target cases; for a reused target it stores the same object
		// again under the same key.
		highlightTargets.put(name, highlightTarget);

	}

	/**
	 * 将指定地图坐标点数组转为经纬度坐标点数组。
	 * 
	 * @param mapPoints
	 *            所有待转换的点对象
	 * @param prjCoordSysType
	 *            投影类型
	 * @return 经纬度坐标点数组
	 * @throws Exception
	 */
	public Point2D[] mapToLatLongCoords(Point2D[] mapPoints, PJCoordSysType prjCoordSysType) throws Exception {
		Point2D[] point2Ds = null;
		IMapService service = null;
		service = getMapService();
		if (service != null) {
			serviceID = service.getServiceID();
			// Points and projection type go through unchecked, and the conversion is done entirely
			// by the service found by serviceID.
			point2Ds = service.mapToLatLongCoords(mapPoints, prjCoordSysType);
			return point2Ds;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "）,结果返回null");
		}
	}

	/**
	 * 将指定经纬度坐标点数组转为地图坐标点数组。
	 * 
	 * @param latLongPoints
	 *            所有待转换的点对象
	 * @param prjCoordSysType
	 *            投影类型
	 * @return 地图坐标点数组
	 * @throws Exception
	 */
	public Point2D[] latLongToMapCoords(Point2D[] latLongPoints, PJCoordSysType prjCoordSysType) throws Exception {
		Point2D[] point2Ds = null;
		IMapService service = null;
		service = getMapService();
		if (service != null) {
			serviceID = service.getServiceID();
			point2Ds = service.latLongToMapCoords(latLongPoints, prjCoordSysType);
			return point2Ds;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "）,结果返回null");
		}
	}

	/**
	 * 设置默认图层集
	 * 
	 * @param layerCollection
	 *            图层集
	 * @param mapName
	 *            地图名称
	 * @return layerCollection 设置的图层集
	 * @throws Exception
	 */
	public LayerCollection setDefaultLayerCollection(LayerCollection layerCollection, String mapName) throws Exception {
		if (mapName == null || mapName.length() == 0) {
			throw new IllegalArgumentException("Argument mapName can not be empty.");
		}
		LayerCollection defaultLayerCollection = null;
		IMapService service = null;
		service = getMapService(mapName);
		if (service != null) {
			serviceID = service.getServiceID();
			// layerCollection is not checked; a null value reaches the remote service as given.
			defaultLayerCollection = service.setDefaultLayerCollection(layerCollection, mapName);
			return defaultLayerCollection;
		} else {
			throw new Exception("获取地图服务失败（serviceID为：" + serviceID + "，地图名(mapName)：" + mapName + "）,结果返回null");
		}

	}

	/**
	 * 获取地图服务的数据源描述信息
	 * 
	 * @return DataSourceInfo[]数据源描述信息集合
	 * @throws Exception
	 */
	public DataSourceInfo[] getDataSourceInfos() throws Exception {
		DataSourceInfo[] dataSourceInfos = null;
		IMapService mapService = null;
		mapService = getMapService();
		if (mapService != null) {
			// Here serviceID is updated only after the remote call returns, so a failing call
			// leaves the previous id in place, unlike most other methods.
			dataSourceInfos = mapService.getDataSourceInfos();
			serviceID = mapService.getServiceID();
			return dataSourceInfos;
		} else {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "）,结果返回null");
		}

	}

	/**
	 * 获取数据集描述信息
	 * 
	 * @param datasource
	 *            数据源名
	 * @return 数据集信息
	 */
	public DatasetInfo[] getDatasetInfos(String datasource) throws Exception {
		IMapService mapService = null;
		DatasetInfo[] datasetInfos = null;
		List mapServices = null;
		// With either a stored id or a datasource name, every remote map service on the host is
		// scanned. Otherwise the service under the empty id is used. The stored serviceID only
		// decides whether the scan runs; it plays no part in choosing a service.
		if ((serviceID != null && serviceID.length() != 0) || (datasource != null && datasource.length() != 0)) {
			mapServices = ServiceFactory.getAllRemoteServices(hostAddress, port, ServiceType.MAPSERVICE);
			for (int i = 0; i < mapServices.size(); i++) {
				IMapService tempMapService = (IMapService) mapServices.get(i);
				DataSourceInfo[] dataSourceInfos = tempMapService.getDataSourceInfos();
				// A service is selected when one of its DataSourceInfo entries reports
				// equals(datasource). break leaves only the inner loop, so scanning continues and
				// a later matching service replaces an earlier one. If none matches, mapService
				// stays null and the exception below is thrown.
				for (int j = 0; j < dataSourceInfos.length; j++) {
					if (dataSourceInfos[j] != null && dataSourceInfos[j].equals(datasource)) {
						mapService = tempMapService;
						break;
					}
				}
			}
		} else {
			mapService = (IMapService) ServiceFactory.getRemoteService(hostAddress, port, "", ServiceType.MAPSERVICE);
		}

		if (mapService != null) {
			datasetInfos = mapService.getDatasetInfos(datasource);
			// The id of the service found by the scan replaces serviceID, so later id-only lookups
			// go to that service.
			serviceID = mapService.getServiceID();
			return datasetInfos;
		} else {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "，数据源名：" + datasource + "）,结果返回null");
		}

	}

	/**
	 * 根据IP地址，端口和serviceID取得地图服务
	 * 
	 * @return 地图服务
	 */
	public IMapService getMapService() {
		IMapService mapService;
		// serviceID is passed as stored, null included, and the result is cast, so the factory's
		// answer for MAPSERVICE must be an IMapService or a ClassCastException follows.
		mapService = (IMapService) ServiceFactory.getRemoteService(hostAddress, port, serviceID, ServiceType.MAPSERVICE);
		return mapService;
	}

	/**
	 * 根据IP地址，端口和mapServiceName取得地图服务
	 * 
	 * @param mapServiceName
	 *            地图服务名,对应为地图名
	 * @return IMapService
	 */
	public IMapService getMapService(String mapServiceName) {
		IMapService mapService = null;
		// With a serviceID or a map name, the map-specific factory lookup receives both values,
		// either of which may still be null or empty. Only when both are missing does it fall back
		// to the generic lookup under an empty id.
		if ((serviceID != null && serviceID.length() != 0) || (mapServiceName != null && mapServiceName.length() != 0)) {
			mapService = ServiceFactory.getRemoteMapService(hostAddress, port, serviceID, mapServiceName);
		} else {
			mapService = (IMapService) ServiceFactory
					.getRemoteService(hostAddress, port, "", ServiceType.MAPSERVICE);
		}

		return mapService;
	}

	/**
	 * 取得当前调用的组件名，即serviceid
	 * 
	 * @return serviceID
	 */
	public String getServiceID() {
		return serviceID;
	}

	/**
	 * 获取指定地图内距离给定查询中心最近的要素对象
	 * 
	 * @param geometry
	 *            用于空间查询的几何对象
	 * @param distance
	 *            用于查询的距离，即查询结果必须位于该几何对象距离以内
	 * @param queryParam
	 *            查询参数
	 * @param mapName
	 *            地图名称
	 * @return 查询结果集
	 * @throws Exception
	 */
	public ResultSet nearest(Geometry geometry, double distance, QueryParam queryParam, String mapName)
			throws Exception {
		IMapService mapService = null;
		mapService = getMapService(mapName);
		if (mapService != null) {
			// The nearest, two-argument clearCache, getIndex and getTileBounds methods do not
			// refresh serviceID from the service they reach, so the stored id stays as it was.
			return mapService.nearest(geometry, distance, queryParam, mapName);
		} else {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + " ,结果返回null");
		}
	}

	/**
	 * 获取指定地图内指定图层内距离给定查询中心最近的要素对象
	 * 
	 * @param geometry
	 *            用于空间查询的几何对象
	 * @param distance
	 *            用于查询的距离，即查询结果必须位于该几何对象距离以内
	 * @param queryParam
	 *            查询参数
	 * @param layerName
	 *            图层名称
	 * @param mapName
	 *            地图名称
	 * @return 查询结果集
	 * @throws Exception
	 */
	public ResultSet nearest(Geometry geometry, double distance, QueryParam queryParam, String layerName, String mapName)
			throws Exception {
		IMapService mapService = null;
		mapService = getMapService(mapName);
		if (mapService != null) {
			// Same lookup as the four-argument overload; layerName is forwarded unchecked to
			// narrow the search remotely.
			return mapService.nearest(geometry, distance, queryParam, layerName, mapName);
		} else {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + " ,结果返回null");
		}
	}

	/**
	 * 清空缓存，用户需根据地图名、以及制定范围内的地图进行清空缓存
	 * 
	 * @param clearCacheParam
	 *            清空缓存参数
	 * @param deleteAll
	 *            是否强制删除全部切片文件缓存
	 * @return true，清空缓存成功；否则false
	 * @throws Exception
	 */
	public boolean clearCache(ClearCacheParam clearCacheParam, boolean deleteAll) throws Exception {
		boolean clearCache = false;
		IMapService service = null;
		// clearCacheParam is read for its mapName without a null check, so a null argument throws
		// NullPointerException before any lookup.
		service = getMapService(clearCacheParam.mapName);
		if (service != null) {
			return service.clearCache(clearCacheParam, deleteAll);
		} else {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + " ,结果返回null");
		}
	}

	/**
	 * 获取指定地图范围内图片所对应的瓦片索引号集合数组。
	 * 
	 * @param mapName
	 *            地图名称
	 * @param pageNum
	 *            查询bounds可以被分为pageNum*pageNum个格子，可视情况选择合适的值
	 * @param resolution
	 *            分辨率。单位“每像素地图单位数”
	 * @param bounds
	 *            地图范围
	 * @return 索引集合数组。索引结构[[x1, y1], [x2, y2], ……]
	 * @throws Exception
	 */
	public int[][] getIndex(String mapName, int pageNum, int pageIndex, double resolution, Rect2D bounds)
			throws Exception {
		int[][] bounds2 = null;
		IMapService service = null;
		service = getMapService(mapName);
		if (service != null) {
			// pageNum, pageIndex and resolution pass through unchecked; the tile grid and the
			// returned [x, y] pairs are computed remotely.
			return service.getIndex(mapName, pageNum, pageIndex, resolution, bounds);
		} else {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + " ,结果返回null");
		}
	}

	/**
	 * 获取指定地图范围内指定图层标识的瓦片索引号集合数组。
	 * 
	 * @param mapName
	 *            地图名称
	 * @param pageNum
	 *            查询bounds可以被分为pageNum*pageNum个格子，可视情况选择合适的值
	 * @param resolution
	 *            分辨率。单位“每像素地图单位数”
	 * @param bounds
	 *            地图范围
	 * @param layerName
	 *            图层标识
	 * @return 索引集合数组。索引结构[[x1, y1], [x2, y2], ……]
	 * @throws Exception
	 */
	public int[][] getIndex(String mapName, int pageNum, int pageIndex, double resolution, Rect2D bounds,
			String layerName) throws Exception {
		int[][] bounds2 = null;
		IMapService service = null;
		service = getMapService(mapName);
		if (service != null) {
			// Same as the five-argument getIndex, with layerName forwarded to restrict the indexed
			// tiles to one layer.
			return service.getIndex(mapName, pageNum, pageIndex, resolution, bounds, layerName);
		} else {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + " ,结果返回null");
		}
	}

	/**
	 * 获取指定地图指定瓦片的对应地图范围。
	 * 
	 * @param mapName
	 *            地图名称
	 * @param pageNum
	 *            查询bounds可以被分为pageNum*pageNum个格子，可视情况选择合适的值
	 * @param pageIndex
	 *            瓦片索引
	 * @param resolution
	 *            分辨率
	 * @param indexX
	 *            瓦片x索引
	 * @param indexY
	 *            瓦片y索引
	 * @return 该索引位置的地图范围
	 */
	public Rect2D getTileBounds(String mapName, int pageNum, int pageIndex, double resolution, int indexX, int indexY)
			throws Exception {
		Rect2D bounds2 = null;
		IMapService service = null;
		service = getMapService(mapName);
		if (service != null) {
			// indexX and indexY are forwarded unchanged, and the tile's bounds are computed
			// entirely by the remote service.
			return service.getTileBounds(mapName, pageNum, pageIndex, resolution, indexX, indexY);
		} else {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + " ,结果返回null");
		}
	}

	/**
	 * 获取指定地图指定图层指定瓦片的对应地图范围。
	 * 
	 * @param mapName
	 *            地图名称
	 * @param pageNum
	 *            查询bounds可以被分为pageNum*pageNum个格子，可视情况选择合适的值
	 * @param pageIndex
	 *            瓦片索引
	 * @param resolution
	 *            分辨率
	 * @param indexX
	 *            瓦片x索引
	 * @param indexY
	 *            瓦片y索引
	 * @param layerName
	 *            图层标识
	 * @return 该索引位置的地图范围
	 */
	public Rect2D getTileBounds(String mapName, int pageNum, int pageIndex, double resolution, int indexX, int indexY,
			String layerName) throws Exception {
		Rect2D bounds2 = null;
		IMapService service = null;
		service = getMapService(mapName);
		if (service != null) {
			// Layer-specific form of getTileBounds; layerName goes to the remote service as given,
			// null included.
			return service.getTileBounds(mapName, pageNum, pageIndex, resolution, indexX, indexY, layerName);
		} else {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + " ,结果返回null");
		}

	}
}
