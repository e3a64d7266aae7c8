package com.torrerio.server.components;

import com.torrerio.server.components.utility.Decoder;
import com.torrerio.server.components.utility.HttpSession;
import com.torrerio.server.components.utility.ISession;
import com.torrerio.services.IGridAnalystService;
import com.torrerio.services.IMapService;
import com.torrerio.services.INetworkAnalystService;
import com.torrerio.services.IService;
import com.torrerio.services.ISpatialAnalystService;
import com.torrerio.services.ServiceFactory;
import com.torrerio.services.commontypes.BufferAnalystParam;
import com.torrerio.services.commontypes.ClearCacheParam;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.DatasetType;
import com.torrerio.services.commontypes.EditResult;
import com.torrerio.services.commontypes.Entity;
import com.torrerio.services.commontypes.FeatureType;
import com.torrerio.services.commontypes.Geometry;
import com.torrerio.services.commontypes.InterpolationParameter;
import com.torrerio.services.commontypes.Layer;
import com.torrerio.services.commontypes.LayerCollection;
import com.torrerio.services.commontypes.LayerSetting;
import com.torrerio.services.commontypes.LayerSettingType;
import com.torrerio.services.commontypes.MapHistoryList;
import com.torrerio.services.commontypes.MapImage;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.MeasureParam;
import com.torrerio.services.commontypes.MeasureResult;
import com.torrerio.services.commontypes.NetworkAnalystResult;
import com.torrerio.services.commontypes.NetworkModelSetting;
import com.torrerio.services.commontypes.OverlayParam;
import com.torrerio.services.commontypes.OverlayResult;
import com.torrerio.services.commontypes.Overview;
import com.torrerio.services.commontypes.PJCoordSysType;
import com.torrerio.services.commontypes.PathParam;
import com.torrerio.services.commontypes.PixelFormat;
import com.torrerio.services.commontypes.Point;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.ProximityParam;
import com.torrerio.services.commontypes.QueryLayerParam;
import com.torrerio.services.commontypes.QueryParam;
import com.torrerio.services.commontypes.Record;
import com.torrerio.services.commontypes.RecordSet;
import com.torrerio.services.commontypes.Rect;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ResultSet;
import com.torrerio.services.commontypes.ReturnResultSetInfo;
import com.torrerio.services.commontypes.ServiceAreaParam;
import com.torrerio.services.commontypes.ServiceAreaResult;
import com.torrerio.services.commontypes.SpatialOperationParam;
import com.torrerio.services.commontypes.SpatialOperationType;
import com.torrerio.services.commontypes.SpatialQueryMode;
import com.torrerio.services.commontypes.SqlParam;
import com.torrerio.services.commontypes.Style;
import com.torrerio.services.commontypes.SuperMapLayerSetting;
import com.torrerio.services.commontypes.SurfaceExtractParameter;
import com.torrerio.services.commontypes.TSPPathParam;
import com.torrerio.services.commontypes.Theme;
import com.torrerio.services.commontypes.ThemeCustom;
import com.torrerio.services.commontypes.ThemeDotDensity;
import com.torrerio.services.commontypes.ThemeGraduatedSymbol;
import com.torrerio.services.commontypes.ThemeGraph;
import com.torrerio.services.commontypes.ThemeGridRange;
import com.torrerio.services.commontypes.ThemeLabel;
import com.torrerio.services.commontypes.ThemeRange;
import com.torrerio.services.commontypes.ThemeType;
import com.torrerio.services.commontypes.ThemeUnique;
import com.torrerio.services.commontypes.TrackingLayer;
import com.torrerio.services.commontypes.WmsLayerSetting;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.XMLTool;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Map {
	
	private MapHistoryList mapHistory = null;
	private MapParam mapParam = null;
	private String hostAddress = "127.0.0.1";
	private int port = 8600;
	
	public ResultList commandResultsList = null;
	public HashMap stateManager;
	
	public static HashMap defaultMapParams = new HashMap();
	
	public Map(String mapName, String hostAddress, int port, HashMap stateManager) {
		if(hostAddress == null || hostAddress.length() == 0) {
			throw new IllegalArgumentException("Argument hostAddress can not be empty.");
		}
		if(port <= 0) {
			throw new IllegalArgumentException("Argument port can not be zero or negative integer.");
		}
		if(stateManager == null) {
			throw new IllegalArgumentException("Argument stateManager can not be null.");
		}
		Object obj = stateManager.get("session");
		if(obj == null || !(obj instanceof ISession)) {
			throw new IllegalArgumentException("Argument stateManager doesn't contain session.");
		}
		
		this.hostAddress = hostAddress;
		this.port = port;
		this.mapHistory = new MapHistoryList();
		this.stateManager = stateManager;
		commandResultsList = new ResultList();
		
		// 初始化地图参数
		try {
			IMapService mapService = getMapService(mapName);
			if(mapService != null){
				MapParam defaultMapParam = null;
				if(defaultMapParams.get(mapName) == null) {
					defaultMapParam = mapService.getDefaultMapParam(mapName);
					defaultMapParams.put(mapName, defaultMapParam);
				} else {
					defaultMapParam = (MapParam)defaultMapParams.get(mapName);
				}
				
				this.mapParam = new MapParam(defaultMapParam);
			} else {
				System.out.println("\nSuperMap iServer 提示: IP地址：" + hostAddress + "，端口：" + port + " 上没有 " + mapName + " 的地图服务");
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// 获取wms图层并为wms服务建立SAC
		LayerCollection layerCollection =getServiceLayers("");
		if(layerCollection != null) {
			for(int i = 0, size = layerCollection.getCount(); i < size; i++) {
				Layer layer = layerCollection.get(i);
				if(layer == null) {
					continue;
				}
				LayerSetting layerSetting = layer.getLayerSetting();
				if(LayerSettingType.WMS.equals(layerSetting.layerSettingType)) {
					WmsLayerSetting wmsLayerSetting = (WmsLayerSetting)layerSetting;
			
					WMSSAC sac = new WMSSAC(wmsLayerSetting.url, wmsLayerSetting.version);
					if(obj instanceof HttpSession) {
						HttpSession session = (HttpSession)obj;
						session.setAttribute(session.getId() + mapName + "WMS", sac);
					}
				}
			}
		}
	}
	
	public ISession getSession() {
		Object obj = this.stateManager.get("session");
		if(obj == null || !(obj instanceof ISession)) {
			throw new IllegalArgumentException("Argument stateManager doesn't contain sesssion.");
		}
		return (ISession)obj;
	}
	
	public LayerCollection getLayerCollection() {
		return mapParam.layerCollection;
	}
	
	public MapHistoryList getMapHistoryList() {
		return mapHistory;
	}
	
	public MapImage pan(double offsetX, double offsetY) throws Exception {
		IMapService mapService = getMapService();
		MapImage mapImage = null;
		if(mapService != null) {
			mapImage = mapService.pan(offsetX, offsetY, mapParam);
			update(mapImage);
		}
		return mapImage;
	}
	
	public MapImage zoom(double zoomRatio) throws Exception {
		if(zoomRatio < 1.0e-9) {
			throw new IllegalArgumentException("Argument ratio can not be zero or negative number.");
		}
		IMapService mapService = getMapService();
		MapImage mapImage = null;
		if(mapService != null) {
			mapImage = viewByScale(mapParam.center, mapParam.mapScale * zoomRatio);
			update(mapImage);
		}
		return mapImage;
	}
	
	public MapImage viewEntire() throws Exception {
		IMapService mapService = getMapService();
		MapImage mapImage = null;
		if(mapService != null){
			mapImage = mapService.viewEntire(mapParam);
			update(mapImage);
		}
		return mapImage;
	}
	
	public MapImage viewEntire(String mapName) throws Exception {
		IMapService mapService = getMapService();
		MapImage mapImage = null;
		if(mapService != null){
			mapImage = mapService.viewEntire(mapName, mapParam);
			update(mapImage);
		}
		return mapImage;
	}
	
	public MapImage viewByBounds(Rect2D bounds) throws Exception {
		IMapService mapService = getMapService();
		MapImage mapImage = null;
		if(mapService != null){
			mapImage = mapService.viewByBounds(bounds, mapParam);
			update(mapImage);
		}
		return mapImage;
	}
	
	public MapImage viewByScale(Point2D newCenter, double newScale) throws Exception {
		IMapService mapService = getMapService();
		MapImage mapImage = null;
		if(mapService != null){
			mapImage = mapService.viewByScale(newCenter, newScale, mapParam);
			update(mapImage);
		}
		return mapImage;
	}
	
	public MapImage switchMap(String mapName) throws Exception {
		if(mapName == null || mapName.length() == 0) {
			throw new IllegalArgumentException("Argument mapName can not be empty.");
		}
		MapImage mapImage = null;
		if(!mapName.equals(this.getMapName())) {
			MapParam param = new MapParam();
			param.mapName = mapName;
			param.center = null;
			param.layerCollection = null;
			param.mapBounds = null;
			param.mapScale = -1;
			param.trackingLayer = null;
			param.viewBounds = null;
			mapImage = getMapImage(param);
			update(mapImage);
		}
		return mapImage;
	}
	
	public MeasureResult measureArea(Point2D[] pointSet) throws Exception {
		IMapService mapService = getMapService();
		MeasureResult measureResult = null;
		if(mapService != null) {
			measureResult = mapService.measureArea(pointSet, new MeasureParam(), mapParam.mapName);
		}
		return measureResult;
	}
	
	public MeasureResult measureDistance(Point2D[] pointSet) throws Exception {
		IMapService mapService = getMapService();
		MeasureResult measureResult = null;
		if(mapService != null) {
			measureResult = mapService.measureDistance(pointSet, new MeasureParam(), mapParam.mapName);
		}
		return measureResult;
	}
	
	public MapImage viewNext() {
		MapImage mapImage = mapHistory.next();
		update(mapImage);
		return mapImage;
	}
	
	public MapImage viewPrevious() {
		MapImage mapImage = mapHistory.previous();
		update(mapImage);
		return mapImage;
	}
	
	public boolean clearCache(ClearCacheParam clearCacheParam) throws Exception {
		IMapService mapService = getMapService();
		boolean clearCacheResult = false;
		if(mapService != null) {
			clearCacheResult = mapService.clearCache(clearCacheParam);
		}
		return clearCacheResult;
	}
	
	public MapImage getTrackingLayerImage() throws Exception {
		IMapService mapService = getMapService();
		MapImage trackingLayerImage = null;
		if(mapService != null) {
			trackingLayerImage = mapService.getTrackingLayerImage(mapParam);
		}
		return trackingLayerImage;
	}
	
	public boolean clearHighlight() throws Exception {
		boolean result = false;
		MapParam taskMapParam = new MapParam(mapParam);
		if(taskMapParam.trackingLayer != null && taskMapParam.trackingLayer.highlightTargets != null) {
			taskMapParam.trackingLayer.highlightTargets.clear();
			mapParam = taskMapParam;
			result = true;
		}
		return result;
	}
	
	public MapParam getDefaultMapParam() throws Exception {
		IMapService mapService = getMapService();
		MapParam defaultMapParam = null;
		if(mapService != null) {
			defaultMapParam = (MapParam)defaultMapParams.get(getMapName());
			if(defaultMapParam == null) {
				defaultMapParam = mapService.getDefaultMapParam(getMapName());
			}
		}
		return defaultMapParam;
	}
	
	public MapParam getMapParam() {
		return mapParam;
	}
	
	public MapImage getMapImage() throws Exception {
		return getMapImage(mapParam);
	}
	
	public MapImage customInvoke() throws Exception {
		IMapService mapService = getMapService();
		MapImage mapImage = null;
		if(mapService != null) {
			
			update(mapImage);
		}
		return mapImage;
	}
	
	public Overview getOverview(Overview overview) throws Exception {
		IMapService mapService = getMapService();
		Overview returnOverview = null;
		if(mapService != null) {
			if(overview == null)
			{
				overview = new Overview();
			}
			
			if(overview.mapName == null)
			{
				overview.mapName = getMapName();
			}
			
			returnOverview = mapService.getOverview(overview);
		}
		return returnOverview;
	}
	
	public IMapService getMapService() {
		return getMapService(mapParam.mapName);
	}
	
	public String getLegend() throws Exception {
		IMapService mapService = getMapService();
		String legend = null;
		if(mapService != null){
			legend = mapService.outputLegend(mapParam);
		}
		return legend;
	}
	
	public ResultSet queryByGeometry(Geometry geometry, SpatialQueryMode mode, QueryParam param) throws Exception {
		IMapService mapService = getMapService();
		ResultSet resultSet = null;
		if(mapService != null) {
			resultSet = mapService.queryByGeometry(geometry, mode, param, this.getMapName());
		}
		return resultSet;
	}
	
	public ResultSet queryBySQL(String sql, String[] names)throws Exception {
		if(sql == null || sql.length() == 0) {
			throw new IllegalArgumentException("Argument sql can not be empty.");
		}
		IMapService mapService = getMapService();
		ResultSet resultSet = null;
		if(mapService != null) {
			QueryParam queryParam = new QueryParam();
			
			if(names != null && names.length > 0) {
				int length = names.length;
				queryParam.queryLayerParams = new QueryLayerParam[length];
				for(int i = 0; i < length; i++) {
					QueryLayerParam queryLayerParam = new QueryLayerParam();
					queryLayerParam.name = names[i];
					queryLayerParam.sqlParam = new SqlParam();
					queryLayerParam.sqlParam.whereClause = sql;
					queryParam.queryLayerParams[i] = queryLayerParam;
				}
			} else {
				queryParam.queryLayerParams = null;
			}
			queryParam.networkType = FeatureType.LINE;
			resultSet = query(queryParam);
		}
		return resultSet;
	}
	
	public ResultSet queryByDistance(Geometry geometry, double distance, QueryParam param) throws Exception {
		IMapService mapService = getMapService();
		ResultSet resultSet = null;
		if(mapService != null){
			resultSet = mapService.queryByDistance(geometry, distance, param, getMapName());
		}
		return resultSet;
	}
	
	public ResultSet findNearest(Geometry geometry, double distance, int expectCount, QueryParam param) throws Exception {
		IMapService mapService = getMapService();
		ResultSet resultSet = null;
		if(mapService != null){
			resultSet = mapService.findNearest(geometry, distance, expectCount, param, getMapName());
		}
		return resultSet;
	}
	
	public ResultSet queryByIds(int[] ids, String name)throws Exception {
		if(ids == null || ids.length == 0) {
			throw new IllegalArgumentException("Argument ids can not be empty.");
		}
		if(name == null || name.length() == 0) {
			throw new IllegalArgumentException("Argument layerName can not be empty.");
		}
		ResultSet resultSet = null;
		QueryParam queryParam = new QueryParam();
		queryParam.queryLayerParams = new QueryLayerParam[1];
		QueryLayerParam queryLayerParam = new QueryLayerParam();
		queryLayerParam.name = name;
		queryLayerParam.sqlParam = new SqlParam();

		StringBuffer sqlBuffer = new StringBuffer("smid in(");
		int i = 0, len = ids.length;
		for(; i < len - 1; i++) {
			sqlBuffer.append(ids[i]).append(",");
		}

		sqlBuffer.append(ids[i]).append(")");
		queryLayerParam.sqlParam.whereClause = sqlBuffer.toString();
		queryParam.queryLayerParams[0] = queryLayerParam;
		queryParam.returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY;
		resultSet = query(queryParam);
		return resultSet;
	}
	
	public ResultSet query(QueryParam param) throws Exception {
		IMapService mapService = getMapService();
		ResultSet resultSet = null;
		if(mapService != null){
			resultSet = mapService.query(param, getMapName());
		}
		return resultSet;
	}
	
	public String getMapName() {
		return mapParam.mapName;
	}
	
	public void highlightGeometries(Geometry[] geometries, String referenceObject, Style style) {
		if(geometries == null || geometries.length == 0) {
			return;
		}
		TrackingLayer trackingLayer = mapParam.trackingLayer;
		if(trackingLayer == null) {
			trackingLayer = new TrackingLayer();
			mapParam.trackingLayer = trackingLayer;
		}
		HashMap highlightTargets = trackingLayer.highlightTargets;
		if(highlightTargets == null) {
			highlightTargets = new HashMap();
			trackingLayer.highlightTargets = highlightTargets;
		}
		TrackingLayer.HighlightTarget hightlightTarget = null;
		if(referenceObject == null || referenceObject.length() <= 0)  {
			referenceObject = "system";
		}
		hightlightTarget = (TrackingLayer.HighlightTarget)highlightTargets.get(referenceObject);
		if(hightlightTarget == null) {
			hightlightTarget = trackingLayer.new HighlightTarget();
		}
		if(hightlightTarget.geometries == null) {
			hightlightTarget.geometries = new ArrayList();
		}
		hightlightTarget.geometries.addAll(Arrays.asList(geometries));
		hightlightTarget.style = style;
		highlightTargets.put(referenceObject, hightlightTarget);
	}
	
	public void highlightGeometries(int[] ids, String name, String key, Style style) {
		if(ids == null || ids.length == 0) {
			return;
		}

		TrackingLayer trackingLayer = mapParam.trackingLayer;
		if(trackingLayer == null) {
			trackingLayer = new TrackingLayer();
			mapParam.trackingLayer = trackingLayer;
		}
		HashMap highlightTargets = trackingLayer.highlightTargets;
		if(highlightTargets == null) {
			highlightTargets = new HashMap();
			trackingLayer.highlightTargets = highlightTargets;
		}
		TrackingLayer.HighlightTarget hightlightTarget = null;
		if(key == null || key.length() <= 0)  {
			key = "system";
		}
		hightlightTarget = (TrackingLayer.HighlightTarget)highlightTargets.get(key);
		if(hightlightTarget == null) {
			hightlightTarget = trackingLayer.new HighlightTarget();
		}
		if(hightlightTarget.geometryIds == null) {
			hightlightTarget.geometryIds = new HashMap();
		}
		Object objIDs = hightlightTarget.geometryIds.get(name);
		ArrayList list = null;
		if(objIDs == null) {
			list = new ArrayList();
		} else {
			list = (ArrayList)objIDs;
		}
		int len = ids.length;
		for(int i = 0; i < len; i++) {
			list.add(new Integer(ids[i]));
		}

		hightlightTarget.geometryIds.put(name, list);
		hightlightTarget.style = style;
		highlightTargets.put(key, hightlightTarget);
	}
	
	public Point2D[] mapToLatLongCoords(Point2D[] point2Ds, PJCoordSysType type) throws Exception {
		IMapService mapService = getMapService();
		Point2D[] point2Ds2 = null;
		if(mapService != null)
		{
			point2Ds2 = mapService.mapToLatLongCoords(point2Ds, type);
		}
		return point2Ds2;
	}
	
	public Point2D[] latLongToMapCoords(Point2D[] point2Ds, PJCoordSysType type) throws Exception {
		Point2D[] point2Ds2 = null;
		IMapService mapService = getMapService();
		if(mapService != null)
		{
			point2Ds2 = mapService.latLongToMapCoords(point2Ds, type);
		}
		return point2Ds2;
	}
	
	protected INetworkAnalystService getNetworkAnalystService() {
		INetworkAnalystService networkAnalystService = null;
		IService remoteService = null;
		int i = 0;
		List list = ServiceFactory.getAllRemoteServices(this.hostAddress, this.port);
		for(i = 0; i < list.size(); i++) {
			remoteService = (IService)list.get(i);
			if(remoteService instanceof INetworkAnalystService) {
				networkAnalystService = (INetworkAnalystService)remoteService;
				break;
			}
		}
		return networkAnalystService;
	}
	
	protected ISpatialAnalystService getSpatialAnalystService() {
		return new SpatialAnalystServiceSAC(hostAddress, port);
	}
	
	protected IMapService getMapService(String mapName) {
		IMapService mapService = null;
		int i = 0;
		try {
			mapService = ServiceFactory.getRemoteMapService(hostAddress, port, "", mapName);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return mapService;
	}
	
	protected IGridAnalystService getGridAnalystService(String sourceName) {
		return ServiceFactory.getRemoteGridAnalystService(hostAddress, port, "", sourceName);
	}
	
	private void update(MapImage mapImage){
		if(mapImage != null && mapImage.returnMapParam != null) {
			mapParam = mapImage.returnMapParam;
		}
	}
	
	private MapImage getMapImage(MapParam param) throws Exception {
		IMapService mapService = getMapService();
		MapImage mapImage = null;
		if(mapService != null) {
			boolean goodParam = false;
			if(param != null && param.mapName != null && param.mapName.length() > 0) {
				goodParam = true;
			}
			if(goodParam) {
				mapImage = mapService.getMapImage(param);
				update(mapImage);
			}
		}
		return mapImage;
	}
	
	public LayerCollection setDefaultLayerCollection(LayerCollection layerCollection) throws Exception {
		IMapService mapService = getMapService();
		LayerCollection addedLayerCollection = null;
		if(mapService != null){
			addedLayerCollection = mapService.setDefaultLayerCollection(layerCollection, mapParam.mapName);
		}
		return addedLayerCollection;
	}
	
	public Entity[] getEntities(String layerName, int[] ids) {
		Entity[] entityArr = null;
		try {
			ResultSet rs = this.queryByIds(ids, layerName);
			if(rs != null && rs.recordSets != null && rs.recordSets.length > 0) {
				RecordSet recordSet = rs.recordSets[0];
				if(recordSet.records != null && recordSet.records.length > 0) {
					int i = 0, len = recordSet.records.length;
					entityArr = new Entity[len];
					while(i < len) {
						Entity entity = new Entity();
						entity.fieldNames = recordSet.returnFields;
						entity.fieldValues = recordSet.records[i].fieldValues;
						entity.shape = recordSet.records[i].shape;
						entity.id = Integer.parseInt(entity.fieldValues[0]);
						entityArr[i] = entity;
						i++;
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return entityArr;
	}
	
	/**
	 * 执行commands中的命令，命令存放在parameters中
	 * @param commands 命令
	 * @param parameters 命令所需要的参数
	 * @return 全部命令执行成功时为true
	 */
	public boolean execute(String[] commands, String[] parameters) {
		boolean result = false;
		if(parameters != null && parameters.length > 0) {
			try {
				int i = 0, len = parameters.length; 
				while(i < len) {
					boolean iscontain = parameters[i] != null && parameters[i].matches(".*?[\\u4e00-\\u9fa5].*?");
					if(parameters[i] != null && !"".equals(parameters[i]) && !iscontain) {
						parameters[i] = new String(parameters[i].getBytes("ISO8859-1"),"utf-8");
					}
					
					i++;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if(commands != null && commands.length > 0) {
			boolean allSucceeded = true;

			if(parameters == null) {
				System.out.println("parameters is null");
			} else {
				int i = 0, len = commands.length;
				while(i < len){
					String temp = commands[i];
					if(temp == null || temp.length() <= 0) {
						System.out.println("commands[" + i + "] is null");
						allSucceeded = false;
						break;
					}
					else
					{
						try {
							if(!execute(temp, parameters[i])) {
								allSucceeded = false;
								break;
							}
						} catch (Exception e) {
							String errorMsg = "execute失败:" + temp + "功能出现异常";
							errorMsg = Tool.getExceptionMsg(errorMsg, e);
							System.out.println(errorMsg);
							allSucceeded = false;
							break;
						}
					}
					i++;
				}
				if(allSucceeded) {
					result = true;
				}
				else {
					commandResultsList.clear();
				}
			}
		}
		return result;
	}
	
	public boolean execute(String command, String parameter) {
		boolean result = false;
		boolean iscontain = parameter != null && parameter.matches(".*?[\\u4e00-\\u9fa5].*?");
		if(parameter != null && !"".equals(parameter) && !iscontain) {
			try {
				parameter = new String(parameter.getBytes("ISO8859-1"),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		try {
			if(command == null) {
				System.out.println("command is null");
			} else {
				command = command.toLowerCase();
				result = true;
				if(command.equals("clearhighlight")) {//用于清除高亮显示的mapParam
					commandResultsList.put(command, new Boolean(clearHighlight()));
				} else if(command.equals("getmagnifier")) {//输出地图放大镜图片以及相关参数对象
					String viewerStr = XMLTool.getNodeText(parameter,"viewer");
					String centerStr = XMLTool.getNodeText(parameter,"center");
					String mapScaleStr = XMLTool.getNodeText(parameter,"mapScale");

					Rect mapMagnifierRect = null;
					if(viewerStr == null || viewerStr.length() == 0) {
						throw new Exception("Parameter viewer can not be empty.");
					} else {
						mapMagnifierRect = (Rect)Decoder.decode(viewerStr, Rect.class.getName());
					}

					Point2D centerPoint2D = null;
					if(centerStr == null || centerStr.length() == 0) {
						throw new Exception("Parameter center can not be empty.");
					} else {
						centerPoint2D = (Point2D)Decoder.decode(centerStr, Point2D.class.getName());
					}

					double mapScale = 0;
					if(mapScaleStr == null || mapScaleStr.length() == 0) {
						throw new Exception("Parameter mapScale can not be empty.");
					} else {
						mapScale = Tool.parseDouble(mapScaleStr);
						if(mapScale <= 0) {
							throw new Exception("Parameter mapScale is illegal must be positive double.");
						}
					}
					
					MapParam param = this.getMapParam();
					param.center = centerPoint2D;
					param.mapScale = mapScale;
					param.viewer = mapMagnifierRect;
					
					MapImage mapImage = this.getMapImage();
					String imageUrl = mapImage.mapUrl;
					commandResultsList.put(command, imageUrl);
				} else if(command.equals("getoverview")) {//输出鹰眼图片
					String viewerWidthStr = XMLTool.getNodeText(parameter,"viewerWidth");
					String viewerHeightStr = XMLTool.getNodeText(parameter,"viewerHeight");
					String mapRectStr = XMLTool.getNodeText(parameter,"mapRect");
					
					int viewerWidth = 0;
					if(viewerWidthStr == null || viewerWidthStr.length() == 0) {
						throw new Exception("Parameter viewerWidth can not be empty.");
					} else {
						viewerWidth = Tool.parseInt(viewerWidthStr);
					}
					
					int viewerHeight = 0;
					if(viewerHeightStr == null || viewerHeightStr.length() == 0) {
						throw new Exception("Parameter viewerHeight can not be empty.");
					} else {
						viewerHeight = Tool.parseInt(viewerHeightStr);
					}

					Rect2D mapRect = null;
					if(mapRectStr == null || mapRectStr.length() == 0) {
						throw new Exception("Parameter mapRect can not be empty.");
					} else {
						if(mapRectStr != null && mapRectStr.length() > 0 && !"null".equals(mapRectStr) && !"undefined".equals(mapRectStr)) {
							mapRect = (Rect2D)Decoder.decode(mapRectStr, Rect2D.class.getName());
							mapRect = new Rect2D(mapRect);
							if(viewerWidth <= 0) {
								throw new Exception("Parameter width is illegal must be positive integer.");
							}
							if(viewerHeight <= 0) {
								throw new Exception("Parameter height is illegal must be positive integer.");
							}
						}
					}
					
					Overview overview = new Overview();
					overview.viewBounds = mapRect;
					overview.viewer = new Rect();
					overview.viewer.leftTop = new Point(0, 0);
					overview.viewer.rightBottom = new Point(viewerWidth, viewerHeight);
					
					Overview overviewResult = this.getOverview(overview);
					commandResultsList.put(command, overviewResult);
				} else if(command.equals("measurearea") || command.equals("measuredistance")) {
					String pointsStr = XMLTool.getNodeText(parameter,"points");
					Point2D[] points = null;
					if(pointsStr == null && pointsStr.length() == 0) {
						throw new Exception("Parameter point can not be empty.");
					} else {
						points = (Point2D[])Decoder.decode(pointsStr, Point2D.class.getName() + "-array");
					}
					String isHighlightStr = XMLTool.getNodeText(parameter,"needHighlight");
					boolean isHighlight = "true".equalsIgnoreCase(isHighlightStr);
					MeasureResult distanceOrAreaResult = null;
					if(command.equals("measurearea")) {
						distanceOrAreaResult = this.measureArea(points);
						if(isHighlight) {
							Geometry[] semts = new Geometry[1];
							semts[0] = new Geometry();
							semts[0].feature = FeatureType.POLYGON;
							semts[0].point2Ds = new Point2D[points.length];
							for(int i = 0; i < points.length; i++) {
								semts[0].point2Ds[i] = new Point2D(points[i]);
							}
							this.highlightGeometries(semts, "system", null);
						}
					}
					else if (command.equals("measuredistance")) {
						distanceOrAreaResult = this.measureDistance(points);
						if(isHighlight) {
							Geometry[] semts = new Geometry[1];
							semts[0] = new Geometry();
							semts[0].feature = FeatureType.LINE;
							semts[0].point2Ds = new Point2D[points.length];
							for(int i = 0; i < points.length; i++) {
								semts[0].point2Ds[i] = new Point2D(points[i]);
							}
							this.highlightGeometries(semts, "system", null);
						}
					}
					commandResultsList.put(command, distanceOrAreaResult);
				} else if(command.equals("addentity") || command.equals("deleteentity")|| command.equals("updateentity")) {
					String entitiesStr = null;
					EditResult editResult = null;

					String layerName = XMLTool.getNodeText(parameter,"layerName");
					String datasetName = null;
					String datasourceName = null;
					if(layerName != null && layerName.length() > 0) {
						int pos = layerName.indexOf("@");
						if(pos != -1) {
							datasetName = layerName.substring(0, pos);
							datasourceName = layerName.substring(pos+1);
						}
						else {
							throw new Exception("Parameter layerName is not the correct format.");
						}
					}
					String customParam = XMLTool.getNodeText(parameter,"customParam");
					int size = 512;
					int i = 0;
					String txtCoding = "";
					if(customParam != null && customParam.length() > 0) {
						if(customParam.indexOf(",") != -1) {
							String[] customParamArr = customParam.split(",");
							size = Integer.valueOf(customParamArr[0]);
							if(customParamArr.length > 1 && customParamArr[1].trim().length() > 0) {
								txtCoding = customParamArr[1];
							}
						}
					}
					System.out.println("command: " + command);
					if(datasourceName != null && datasourceName.length() > 0 && datasetName != null && datasetName.length() > 0) {
						if(command.equals("addentity") || command.equals("updateentity")) {
							entitiesStr = XMLTool.getNodeText(parameter,"entities");
							if(entitiesStr == null && entitiesStr.length() == 0) {
								throw new Exception("Parameter entities can not be empty.");
							}
							Entity[] entityArr = (Entity[])Decoder.decode(entitiesStr, Entity.class.getName() + "-array");
							if(entityArr == null) {
								throw new IllegalArgumentException("Parameter entities can not be null in " + command + ".");
							}
							DataServiceSAC dataServiceSAC = null;
							dataServiceSAC = new DataServiceSAC(this.hostAddress, this.port);
							if(dataServiceSAC != null) {
								if(command.equals("addentity")) {
									editResult = dataServiceSAC.addEntities(entityArr, datasetName, datasourceName);
								} else if(command.equals("updateentity")){
									int[] ids = new int[entityArr.length];
									for(i = 0; i < ids.length; i++) {
										ids[i] = entityArr[i].id;
									}
									String layer = datasetName + "@" + datasourceName;
									Entity[] entitiesBeforeUpdate = this.getEntities(layer, ids);
									Rect2D srcBounds = Entity.getUnionBounds(entitiesBeforeUpdate);
									editResult = dataServiceSAC.updateEntities(entityArr, datasetName, datasourceName);
									editResult.editBounds = Rect2D.union(new Rect2D[]{editResult.editBounds, srcBounds});
								}   
								if("true".equalsIgnoreCase(XMLTool.getNodeText(parameter,"needHighlight")) && editResult != null) {
									String layer = datasetName + "@" + datasourceName;
									this.highlightGeometries(editResult.ids, layer, layer, null);
								}
								
								if(editResult != null) {
									System.out.println("edit sucess");
									ClearCacheParam clearCacheParam = new ClearCacheParam();
									clearCacheParam.picWidth = size;
									clearCacheParam.picHeight = size;
									clearCacheParam.mapName = this.getMapName();
									clearCacheParam.customParams = txtCoding;
									clearCacheParam.bounds = editResult.editBounds;
									this.getMapService().clearCache(clearCacheParam);
									System.out.println("clear over");
								}
							}
						}
						else if(command.equals("deleteentity")) {
							String idsStr = XMLTool.getNodeText(parameter,"ids");
							if(idsStr == null && idsStr.length() == 0) {
								throw new Exception("Parameter ids can not be empty.");
							}
							int[] ids = (int[])Decoder.decode(idsStr, "int-array");
							DataServiceSAC dataServiceSAC = new DataServiceSAC(this.hostAddress, this.port);
							if(dataServiceSAC == null) {
								throw new Exception("DataServiceClient can not found on " + this.hostAddress + ":" + this.port);
							}
							editResult = dataServiceSAC.deleteEntities(ids, datasetName, datasourceName);
							if(editResult != null)
							{
								ClearCacheParam clearCacheParam = new ClearCacheParam();
								clearCacheParam.picWidth = size;
								clearCacheParam.picHeight = size;
								clearCacheParam.mapName = this.getMapName();
								clearCacheParam.customParams = txtCoding;
								clearCacheParam.bounds = editResult.editBounds;
								this.getMapService().clearCache(clearCacheParam);
							}
						}
					} else {
						throw new Exception("Parameter layerName(" + layerName + ") is illegal.");
					}
					commandResultsList.put(command, editResult);
				} else if(command.equals("findnearest")) {
					String pointStr = XMLTool.getNodeText(parameter,"point");
					if(pointStr == null || pointStr.length() == 0) {
						throw new Exception("Parameter point can not be empty.");
					}
					Point2D point = (Point2D)Decoder.decode(pointStr, Point2D.class.getName());
					String toleranceStr = XMLTool.getNodeText(parameter,"tolerance");
					if(toleranceStr == null || toleranceStr.length() == 0) {
						throw new Exception("Parameter tolerance can not be empty.");
					}
					String queryParamStr = XMLTool.getNodeText(parameter,"queryParam");
					if(queryParamStr == null || queryParamStr.length() == 0) {
						throw new Exception("Parameter queryParam can not be empty.");
					}
					double tolerance = Tool.parseDouble(toleranceStr);
					QueryParam queryParam = (QueryParam)Decoder.decode(queryParamStr, QueryParam.class.getName());
					if(queryParam == null)
					{
						throw new IllegalArgumentException("Parameter queryParam('" + queryParamStr + "') is illegal in findNearest");
					}
					
					Geometry geometry = new Geometry();
					geometry.feature = FeatureType.POINT;
					geometry.point2Ds = new Point2D[]{point};
					ResultSet resultSet = findNearest(geometry, tolerance, queryParam.expectCount, queryParam);
					commandResultsList.put(command, resultSet);
					
					String isHighlightStr = XMLTool.getNodeText(parameter,"needHighlight");
					boolean isHighlight = "true".equalsIgnoreCase(isHighlightStr);
					if(isHighlight) {
						this.highlightResultSet(resultSet);
					}
				} else if(command.equals("getentity")) {
					String layerName = XMLTool.getNodeText(parameter,"layerName");
					if(layerName == null || layerName.length() == 0) {
						throw new IllegalArgumentException("Parameter layerName('" + layerName + "') is illegal in getEntity.");
					}
					String strID = XMLTool.getNodeText(parameter,"id");
					int id = Integer.parseInt(strID);
					if(id == -1) {
						throw new IllegalArgumentException("Parameter id('" + strID + "') is illegal in getEntity.");
					}
					Entity entity = null;
					Entity[] entityArr = this.getEntities(layerName, new int[]{id});
					if(entityArr != null && entityArr.length > 0) {
						entity = entityArr[0];
					}
					commandResultsList.put(command, entity);
					
					String isHighlightStr = XMLTool.getNodeText(parameter,"needHighlight");
					boolean isHighlight = "true".equalsIgnoreCase(isHighlightStr);
					if(isHighlight && entity != null && entity.shape != null) {
						Geometry[] semts = new Geometry[1];
						semts[0] = entity.shape;
						this.highlightGeometries(semts, layerName, null);
					}
				} else if(command.equals("getentities")) {
					String layerName = XMLTool.getNodeText(parameter,"layerName");
					if(layerName == null || layerName.length() == 0) {
						throw new IllegalArgumentException("Parameter layerName('" + layerName + "') is illegal in getEntity.");
					}
					
					String idsStr = XMLTool.getNodeText(parameter,"ids");
					int[] ids = (int[])Decoder.decode(idsStr, "int-array");
					if(ids == null) {
						throw new IllegalArgumentException("Parameter ids('" + idsStr + "') is illegal in getEntities.");
					}
					Entity[] entityArr = this.getEntities(layerName, ids);
					commandResultsList.put(command, entityArr);
					
					String isHighlightStr = XMLTool.getNodeText(parameter,"needHighlight");
					boolean isHighlight = "true".equalsIgnoreCase(isHighlightStr);
					if(isHighlight && entityArr != null) {
						Geometry[] semts = new Geometry[entityArr.length];
						for(int i = 0; i < entityArr.length; i++) {
							semts[i] = new Geometry(entityArr[i].shape);
						}
						this.highlightGeometries(semts, layerName, null);
					}
				} else if(command.equals("querybysql")) {
					String queryParamStr = XMLTool.getNodeText(parameter,"queryParam");
					// 获取queryParam对象
					QueryParam queryParam = (QueryParam)Decoder.decode(queryParamStr, QueryParam.class.getName());
					if(queryParam == null)
					{
						throw new IllegalArgumentException("Parameter queryParam('" + queryParamStr + "')is illegal in queryBySql.");
					}
					// 解析分页信息,获取pageNo
					int pageNo = getPageNo(parameter);
					int currentIndex = queryParam.startRecord;
					int pageLen = queryParam.expectCount;
					
					boolean isHighlight = "true".equalsIgnoreCase(XMLTool.getNodeText(parameter,"needHighlight"));
					// 如果需要高亮显示所有实体，抓取实体时，起始记录设为0，最多位10000条
					if(isHighlight) {
						queryParam.startRecord = 0;
						queryParam.expectCount = 10000;
					}
					// 查询
					ResultSet resultSet = query(queryParam);
					if(isHighlight) {
						// 高亮显示
						this.highlightResultSet(resultSet);
						// 只返回当前页实体
						resultSet = filter(resultSet, currentIndex, pageLen);
					}
					if(resultSet  != null)
					{
						StringBuffer sqlSB = new StringBuffer();
						sqlSB.append("pageNo").append(" = ").append(pageNo).append(";");
						resultSet.customResponse = sqlSB.toString();
					}
					commandResultsList.put(command, resultSet);
				} else if(command.equals("querybypoint")) {
					Point2D point2D = null;
					double tolerance = 5d;
					String point2DStr = XMLTool.getNodeText(parameter,"point");
					String queryParamStr = XMLTool.getNodeText(parameter,"queryParam");
					point2D = (Point2D)Decoder.decode(point2DStr, Point2D.class.getName());
					if(point2D == null) {
						throw new IllegalArgumentException("Parameter point('" + point2DStr + "')is illegal in queryByPoint.");
					}
					QueryParam queryParam = (QueryParam)Decoder.decode(queryParamStr, QueryParam.class.getName());
					if(queryParam == null)
					{
						throw new IllegalArgumentException("Parameter queryParam('" + queryParamStr + "')is illegal in queryByPoint.");
					}
					String tolerantStr = XMLTool.getNodeText(parameter,"tolerance");
					if(tolerantStr != null && tolerantStr.length() > 0) {
						tolerance = Double.parseDouble(tolerantStr);
					}
					
					Geometry geometry = new Geometry();
					geometry.feature = FeatureType.POINT;
					geometry.point2Ds = new Point2D[1];
					geometry.point2Ds[0] = point2D;
					
					geometry.parts = new int[1];
					geometry.parts[0] = 1;
					ResultSet resultSet = null;
					resultSet = queryByDistance(geometry, tolerance, queryParam);
					commandResultsList.put(command, resultSet);
					
					String isHighlightStr = XMLTool.getNodeText(parameter,"needHighlight");
					boolean isHighlight = "true".equalsIgnoreCase(isHighlightStr);
					if(isHighlight) {
						this.highlightResultSet(resultSet);
					}
				} else if(command.equals("querybyrect")) {
					String mapRectStr = XMLTool.getNodeText(parameter,"mapRect");
					Rect2D rect = (Rect2D)Decoder.decode(mapRectStr, Rect2D.class.getName());
					if(rect == null) {
						throw new IllegalArgumentException("Parameter mapRect('" + mapRectStr + "')is illegal in queryByRect.");
					}
					String queryParamStr = XMLTool.getNodeText(parameter,"queryParam");
					QueryParam queryParam = (QueryParam)Decoder.decode(queryParamStr, QueryParam.class.getName());
					if(queryParam == null)
					{
						throw new IllegalArgumentException("Parameter queryParam('" + queryParamStr + "')is illegal in queryByRect.");
					}
					
					Geometry geometry = new Geometry();
					geometry.feature = FeatureType.POLYGON;
					geometry.point2Ds = new Point2D[5];
					geometry.point2Ds[0] = new Point2D(rect.leftBottom);
					geometry.point2Ds[1] = new Point2D(rect.leftBottom.x, rect.rightTop.y);
					geometry.point2Ds[2] = new Point2D(rect.rightTop);
					geometry.point2Ds[3] = new Point2D(rect.rightTop.x, rect.leftBottom.y);
					geometry.point2Ds[4] = new Point2D(rect.leftBottom);
					
					// 解析分页信息,获取pageNo
					int pageNo = getPageNo(parameter);
					boolean isHighlight = "true".equalsIgnoreCase(XMLTool.getNodeText(parameter,"needHighlight"));
					int currentIndex = queryParam.startRecord;
					int pageLen = queryParam.expectCount;
					if(isHighlight) {
						queryParam.startRecord = 0;
						queryParam.expectCount = 10000;
					}
					ResultSet resultSet = queryByGeometry(geometry, SpatialQueryMode.INTERSECT, queryParam);
					if(isHighlight) {
						this.highlightResultSet(resultSet);
						// 只返回当前页实体
						resultSet = filter(resultSet, currentIndex, pageLen);
					}
					if(resultSet  != null)
					{
						StringBuffer sqlSB = new StringBuffer();
						sqlSB.append("pageNo").append(" = ").append(pageNo).append(";");
						resultSet.customResponse = sqlSB.toString();
					}
					commandResultsList.put(command, resultSet);
				} else if(command.equals("querybycircle")) {
					String centerStr = XMLTool.getNodeText(parameter,"center");
					Point2D center = (Point2D)Decoder.decode(centerStr, Point2D.class.getName());
					if(center == null) {
						throw new IllegalArgumentException("Parameter center('" + centerStr + "') is illegal in queryByCircle.");
					}
					String radiusStr = XMLTool.getNodeText(parameter,"radius");
					if(radiusStr == null || radiusStr.length() == 0) {
						throw new IllegalArgumentException("Parameter radius('" + radiusStr + "') is illegal in queryByCircle.");
					}
					String queryParamStr = XMLTool.getNodeText(parameter,"queryParam");
					QueryParam queryParam = (QueryParam)Decoder.decode(queryParamStr, QueryParam.class.getName());
					if(queryParam == null)
					{
						throw new IllegalArgumentException("Parameter queryParam('" + queryParamStr + "') is illegal in queryByCircle.");
					}
					double radius = Tool.parseDouble(radiusStr);
					
					Geometry geometry = new Geometry();
					geometry.feature = FeatureType.POINT;
					geometry.point2Ds = new Point2D[1];
					geometry.point2Ds[0] = new Point2D(center);
					
					// 解析分页信息,获取pageNo
					int pageNo = getPageNo(parameter);
					boolean isHighlight = "true".equalsIgnoreCase(XMLTool.getNodeText(parameter,"needHighlight"));
					int currentIndex = queryParam.startRecord;
					int pageLen = queryParam.expectCount;
					if(isHighlight) {
						queryParam.startRecord = 0;
						queryParam.expectCount = 10000;
					}
					ResultSet resultSet = queryByDistance(geometry, radius, queryParam);
					if(isHighlight) {
						this.highlightResultSet(resultSet);
						// 只返回当前页实体
						resultSet = filter(resultSet, currentIndex, pageLen);
					}
					if(resultSet  != null)
					{
						StringBuffer sqlSB = new StringBuffer();
						sqlSB.append("pageNo").append(" = ").append(pageNo).append(";");
						resultSet.customResponse = sqlSB.toString();
					}
					commandResultsList.put(command, resultSet);
				} else if(command.equals("querybyline")) {
					String pointsStr = XMLTool.getNodeText(parameter,"points");
					Point2D[] points = (Point2D[])Decoder.decode(pointsStr, Point2D.class.getName() + "-array");
					if(points == null) {
						throw new IllegalArgumentException("Parameter points('" + pointsStr + "')is illegal in queryByLine.");
					}
					String queryParamStr = XMLTool.getNodeText(parameter,"queryParam");
					QueryParam queryParam = (QueryParam)Decoder.decode(queryParamStr, QueryParam.class.getName());
					if(queryParam == null)
					{
						throw new IllegalArgumentException("Parameter queryParam('" + queryParamStr + "')is illegal in queryByLine.");
					}
					
					Geometry geometry = new Geometry();
					geometry.feature = FeatureType.LINE;
					geometry.point2Ds = points;
					// 解析分页信息,获取pageNo
					int pageNo = getPageNo(parameter);
					
					boolean isHighlight = "true".equalsIgnoreCase(XMLTool.getNodeText(parameter,"needHighlight"));
					int currentIndex = queryParam.startRecord;
					int pageLen = queryParam.expectCount;
					if(isHighlight) {
						queryParam.startRecord = 0;
						queryParam.expectCount = 10000;
					}
					ResultSet resultSet = queryByGeometry(geometry, SpatialQueryMode.INTERSECT, queryParam);
					if(isHighlight) {
						this.highlightResultSet(resultSet);
						resultSet = filter(resultSet, currentIndex, pageLen);
					}
					if(resultSet  != null)
					{
						StringBuffer sqlSB = new StringBuffer();
						sqlSB.append("pageNo").append(" = ").append(pageNo).append(";");
						resultSet.customResponse = sqlSB.toString();
					}
					commandResultsList.put(command, resultSet);
				} else if(command.equals("querybypolygon")) {
					String pointsStr = XMLTool.getNodeText(parameter,"points");
					Point2D[] points = (Point2D[])Decoder.decode(pointsStr, Point2D.class.getName() + "-array");
					if(points == null) {
						throw new IllegalArgumentException("Parameter points('" + pointsStr + "')is illegal in queryByLine.");
					}
					String queryParamStr = XMLTool.getNodeText(parameter,"queryParam");
					QueryParam queryParam = (QueryParam)Decoder.decode(queryParamStr, QueryParam.class.getName());
					if(queryParam == null)
					{
						throw new IllegalArgumentException("Parameter queryParam('" + queryParamStr + "')is illegal in queryByPolygon.");
					}
					
					Geometry geometry = new Geometry();
					geometry.feature = FeatureType.POLYGON;
					geometry.point2Ds = points;
					
					// 解析分页信息,获取pageNo
					int pageNo = getPageNo(parameter);
					boolean isName = "true".equalsIgnoreCase(XMLTool.getNodeText(parameter,"needHighlight"));
					boolean isHighlight = isName;
					int currentIndex = queryParam.startRecord;
					int pageLen = queryParam.expectCount;
					
					if(isHighlight) {
						queryParam.startRecord = 0;
						queryParam.expectCount = 10000;
					}
					ResultSet resultSet = queryByGeometry(geometry, SpatialQueryMode.INTERSECT, queryParam);
					if(isHighlight) {
						this.highlightResultSet(resultSet);
						
						resultSet = filter(resultSet, currentIndex, pageLen);
					}
					if(resultSet  != null)
					{
						StringBuffer sqlSB = new StringBuffer();
						sqlSB.append("pageNo").append(" = ").append(pageNo).append(";");
						resultSet.customResponse = sqlSB.toString();
					}
					commandResultsList.put(command, resultSet);
				} 
				else if(command.equals("rectbufferquery") || command.equals("rectentitybufferquery")) {
					String mapRectStr = XMLTool.getNodeText(parameter,"mapRect");
					Rect2D rect = (Rect2D)Decoder.decode(mapRectStr, Rect2D.class.getName());
					if(rect == null) {
						throw new IllegalArgumentException("Parameter mapRect('" + mapRectStr + "') is illegal in rectBufferQuery.");
					}
					
					String fromLayerName = XMLTool.getNodeText(parameter,"fromLayer");
					
					Geometry geometry = new Geometry();
					geometry.feature = FeatureType.POLYGON;
					geometry.point2Ds = new Point2D[5];
					geometry.point2Ds[0] = new Point2D(rect.leftBottom);
					geometry.point2Ds[1] = new Point2D(rect.leftBottom.x, rect.rightTop.y);
					geometry.point2Ds[2] = new Point2D(rect.rightTop);
					geometry.point2Ds[3] = new Point2D(rect.rightTop.x, rect.leftBottom.y);
					geometry.point2Ds[4] = new Point2D(rect.leftBottom);
					
					String bufferParamStr = XMLTool.getNodeText(parameter,"bufferParam");
					BufferAnalystParam bufferParam = (BufferAnalystParam)Decoder.decode(bufferParamStr, BufferAnalystParam.class.getName());
					if(bufferParam == null) {
						throw new IllegalArgumentException("Parameter bufferParam('" + bufferParamStr+ "') is illegal in rectBufferQuery.");
					}
					
					//查询参数对象
					String queryParamStr = XMLTool.getNodeText(parameter,"queryParam");
					QueryParam queryParam = (QueryParam)Decoder.decode(queryParamStr, QueryParam.class.getName());
					String datasourceName =queryParam.queryLayerParams[0].name.split("@")[1];
					
					if(queryParam == null)
					{
						throw new IllegalArgumentException("Parameter queryParam('" + queryParamStr + "') is illegal in rectBufferQuery.");
					}
					queryParam.networkType = FeatureType.LINE;
					queryParam.returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY;
					
					String queryModeStr = XMLTool.getNodeText(parameter,"queryMode");
					int queryModeCode = Tool.parseInt(queryModeStr);
					if(queryModeCode == -1) {
						throw new IllegalArgumentException("Parameter queryMode('" + queryModeStr + "') is illegal in rectBufferQuery.");
					}
					//查询空间关系参数
					SpatialQueryMode spatialQueryMode	 = (SpatialQueryMode)SpatialQueryMode.parse(SpatialQueryMode.class, queryModeCode);
					ResultSet resultSet = null;
					// 解析分页信息,获取pageNo
					int pageNo = getPageNo(parameter);
					boolean isHighlight = "true".equalsIgnoreCase(XMLTool.getNodeText(parameter,"needHighlight"));
					int currentIndex = queryParam.startRecord;
					int pageLen = queryParam.expectCount;
					if(isHighlight) {
						queryParam.startRecord = 0;
						queryParam.expectCount = 10000;
					}
					try {
						if(command.equals("rectbufferquery")) {
							resultSet = this.bufferQuery(geometry, bufferParam, queryParam, spatialQueryMode);
						}
						else {
							resultSet = this.bufferQuery(geometry, fromLayerName, bufferParam, queryParam, spatialQueryMode);
						}
					} catch (Exception e) {
						System.out.println("Exception happened in rectBufferQuery, the cause is:" + e.getCause());
					}
					
					if(isHighlight) {
						Geometry bufferGeometry = null;
						if(command.equals("rectentitybufferquery")) {
							bufferGeometry = this.buffer(geometry, fromLayerName, bufferParam);
							if(isHighlight) {
								this.highlightGeometries(new Geometry[]{bufferGeometry, geometry}, "system", null);
							}
						}
						else {
							bufferGeometry = this.getSpatialAnalystService().buffer(geometry, bufferParam, datasourceName);
							if(isHighlight) {
								this.highlightGeometries(new Geometry[]{bufferGeometry}, "system", null);
							}
						}
						this.highlightResultSet(resultSet);
						//	只返回当前页实体
						resultSet = filter(resultSet, currentIndex, pageLen);
					}
					
					if(resultSet  != null){
						StringBuffer sqlSB = new StringBuffer();
						sqlSB.append("pageNo").append(" = ").append(pageNo).append(";");
						resultSet.customResponse = sqlSB.toString();
					}
					commandResultsList.put(command, resultSet);
				}
				else if(command.equals("polygonbufferquery") || command.equals("polygonentitybufferquery")) {
					String pointsStr = XMLTool.getNodeText(parameter,"points");
					Point2D[] points = (Point2D[])Decoder.decode(pointsStr, Point2D.class.getName() + "-array");
					if(points == null) {
						throw new IllegalArgumentException("Parameter points('" + pointsStr + "') is illegal in " + command + ".");
					}
					
					String fromLayerName = XMLTool.getNodeText(parameter,"fromLayer");
					
					Geometry geometry = new Geometry();
					geometry.feature = FeatureType.POLYGON;
					geometry.point2Ds = points;
					
					String bufferParamStr = XMLTool.getNodeText(parameter,"bufferParam");
					BufferAnalystParam bufferParam = (BufferAnalystParam)Decoder.decode(bufferParamStr, BufferAnalystParam.class.getName());
					if(bufferParam == null) {   
						throw new IllegalArgumentException("Parameter bufferParam('" + bufferParamStr + "') is illegal in " + command + ".");
					}
					// 查询参数对象 
					String queryParamStr = XMLTool.getNodeText(parameter,"queryParam");
					QueryParam queryParam = (QueryParam)Decoder.decode(queryParamStr, QueryParam.class.getName());
					if(queryParam == null) {
						throw new IllegalArgumentException("Parameter queryParam('" + queryParamStr + "') is illegal in " + command + ".");
					}
					queryParam.networkType = FeatureType.LINE;
					queryParam.returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY;
					
					String queryModeStr = XMLTool.getNodeText(parameter,"queryMode");
					int queryModeCode = Tool.parseInt(queryModeStr);
					if(queryModeCode == -1) {
						throw new IllegalArgumentException("Parameter queryMode('" + queryModeStr + "') is illegal in " + command + ".");
					}
					// 查询空间关系参数
					SpatialQueryMode spatialQueryMode	 = (SpatialQueryMode)SpatialQueryMode.parse(SpatialQueryMode.class, queryModeCode);
					ResultSet resultSet = null;
					// 解析分页信息,获取pageNo
					int pageNo = getPageNo(parameter);
					
					boolean isHighlight = "true".equalsIgnoreCase(XMLTool.getNodeText(parameter,"needHighlight"));
					int currentIndex = queryParam.startRecord;
					int pageLen = queryParam.expectCount;
					
					String datasourceName = queryParam.queryLayerParams[0].name.split("@")[1];
					if(isHighlight) {
						queryParam.startRecord = 0;
						queryParam.expectCount = 10000;
					}
					try {
						if(command.equals("polygonbufferquery")) {
							resultSet = this.bufferQuery(geometry, bufferParam, queryParam, spatialQueryMode);
						} else {
							resultSet = this.bufferQuery(geometry, fromLayerName, bufferParam, queryParam, spatialQueryMode);
						}
					} catch (Exception e) {
						System.out.println("Exception happened in " + command + ", the cause is:" + e.getCause());
					}
					
					if(isHighlight) {
						Geometry bufferGeometry = null;
						if(command.equals("polygonentitybufferquery")){
							bufferGeometry = this.buffer(geometry, fromLayerName, bufferParam); 
							if(isHighlight) {
								this.highlightGeometries(new Geometry[]{bufferGeometry, geometry}, "system", null);
							}
						} else {
							bufferGeometry = this.getSpatialAnalystService().buffer(geometry, bufferParam, datasourceName);
							if(isHighlight) {
								this.highlightGeometries(new Geometry[]{bufferGeometry}, "system", null);
							}
						}
						this.highlightResultSet(resultSet);
						// 只返回当前页实体
						resultSet = filter(resultSet, currentIndex, pageLen);
					}
					if(resultSet  != null) {
						StringBuffer sqlSB = new StringBuffer();
						sqlSB.append("pageNo").append(" = ").append(pageNo).append(";");
						resultSet.customResponse = sqlSB.toString();
					}
					commandResultsList.put(command, resultSet);
				}
				else if(command.equals("linebufferquery") || command.equals("lineentitybufferquery")) {
					String pointsStr = XMLTool.getNodeText(parameter,"points");
					Point2D[] points = (Point2D[])Decoder.decode(pointsStr, Point2D.class.getName() + "-array");
					if(points == null) {
						throw new IllegalArgumentException("Parameter points('" + pointsStr + "') is illegal in " + command + ".");
					}
					
					String fromLayerName = XMLTool.getNodeText(parameter,"fromLayer");
					
					Geometry geometry = new Geometry();
					geometry.feature = FeatureType.LINE;
					geometry.point2Ds = points;
					
					String bufferParamStr = XMLTool.getNodeText(parameter,"bufferParam");
					BufferAnalystParam bufferParam = (BufferAnalystParam)Decoder.decode(bufferParamStr, BufferAnalystParam.class.getName());
					if(bufferParam == null) {   
						throw new IllegalArgumentException("Parameter bufferParam('" + bufferParamStr + "') is illegal in " + command + ".");
					}
					// 查询参数对象
					String queryParamStr = XMLTool.getNodeText(parameter,"queryParam");
					QueryParam queryParam = (QueryParam)Decoder.decode(queryParamStr, QueryParam.class.getName());
					if(queryParam == null) {
						throw new IllegalArgumentException("Parameter queryParam('" + queryParamStr + "') is illegal in " + command + ".");
					}
					queryParam.networkType = FeatureType.LINE;
					queryParam.returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY;
					
					String queryModeStr = XMLTool.getNodeText(parameter,"queryMode");
					int queryModeCode = Tool.parseInt(queryModeStr);
					if(queryModeCode == -1) {
						throw new IllegalArgumentException("Parameter queryMode('" + queryModeStr + "') is illegal in " + command + ".");
					}
					// 查询空间关系参数
					SpatialQueryMode spatialQueryMode	 = (SpatialQueryMode)SpatialQueryMode.parse(SpatialQueryMode.class, queryModeCode);
					ResultSet resultSet = null;
					// 解析分页信息,获取pageNo
					int pageNo = getPageNo(parameter);
					
					boolean isHighlight = "true".equalsIgnoreCase(XMLTool.getNodeText(parameter,"needHighlight"));
					int currentIndex = queryParam.startRecord;
					int pageLen = queryParam.expectCount;
					
					String datasourceName = queryParam.queryLayerParams[0].name.split("@")[1];
					if(isHighlight) {
						queryParam.startRecord = 0;
						queryParam.expectCount = 10000;
					}
					try {
						if(command.equals("linebufferquery")) {
							resultSet = this.bufferQuery(geometry, bufferParam, queryParam, spatialQueryMode);
						} else {
							resultSet = this.bufferQuery(geometry, fromLayerName, bufferParam, queryParam, spatialQueryMode);
						}
					} catch (Exception e) {
						System.out.println("Exception happened in " + command + ", the cause is:" + e.getCause());
					}
					
					if(isHighlight) {
						Geometry bufferGeometry = null;
						if(command.equals("lineentitybufferquery")){
							bufferGeometry = this.buffer(geometry, fromLayerName, bufferParam); 
							if(isHighlight) {
								this.highlightGeometries(new Geometry[]{bufferGeometry, geometry}, "system", null);
							}
						} else {
							bufferGeometry = this.getSpatialAnalystService().buffer(geometry, bufferParam, datasourceName);
							if(isHighlight) {
								this.highlightGeometries(new Geometry[]{bufferGeometry}, "system", null);
							}
						}
						this.highlightResultSet(resultSet);
						// 只返回当前页实体
						resultSet = filter(resultSet, currentIndex, pageLen);
					}
					if(resultSet  != null) {
						StringBuffer sqlSB = new StringBuffer();
						sqlSB.append("pageNo").append(" = ").append(pageNo).append(";");
						resultSet.customResponse = sqlSB.toString();
					}
					commandResultsList.put(command, resultSet);
				}
				else if(command.equals("multipointbufferquery")) {
					String pointStr = XMLTool.getNodeText(parameter,"points");
					Point2D[] points = (Point2D[])Decoder.decode(pointStr, Point2D.class.getName() + "-array");
					if(points == null) {
						throw new IllegalArgumentException("Parameter point('" + pointStr + "') is illegal in " + command + ".");
					}
					
					String fromLayerName = XMLTool.getNodeText(parameter,"fromLayer");
					
					String bufferParamStr = XMLTool.getNodeText(parameter,"bufferParam");
					BufferAnalystParam bufferParam = (BufferAnalystParam)Decoder.decode(bufferParamStr, BufferAnalystParam.class.getName());
					if(bufferParam == null) {   
						throw new IllegalArgumentException("Parameter bufferParam('" + bufferParamStr + "') is illegal in " + command + ".");
					}
					// 查询参数对象
					String queryParamStr = XMLTool.getNodeText(parameter,"queryParam");
					QueryParam queryParam = (QueryParam)Decoder.decode(queryParamStr, QueryParam.class.getName());
					if(queryParam == null) {
						throw new IllegalArgumentException("Parameter queryParam('" + queryParamStr + "') is illegal in " + command + ".");
					}
					queryParam.networkType = FeatureType.LINE;
					queryParam.returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY;
					
					String queryModeStr = XMLTool.getNodeText(parameter,"queryMode");
					int queryModeCode = Tool.parseInt(queryModeStr);
					if(queryModeCode == -1) {
						throw new IllegalArgumentException("Parameter queryMode('" + queryModeStr + "') is illegal in " + command + ".");
					}
					// 查询空间关系参数
					SpatialQueryMode spatialQueryMode	 = (SpatialQueryMode)SpatialQueryMode.parse(SpatialQueryMode.class, queryModeCode);
					// 解析分页信息,获取pageNo
					int pageNo = getPageNo(parameter);
					
					boolean isHighlight = "true".equalsIgnoreCase(XMLTool.getNodeText(parameter,"needHighlight"));
					int currentIndex = queryParam.startRecord;
					int pageLen = queryParam.expectCount;
					
					if(isHighlight) {
						queryParam.startRecord = 0;
						queryParam.expectCount = 10000;
					}
					Geometry[] geometries = new Geometry[points.length];
					for(int i = 0; i < points.length; i++) {
						geometries[i] = new Geometry();
						geometries[i].feature = FeatureType.POINT;
						geometries[i].point2Ds = new Point2D[1];
						geometries[i].point2Ds[0] = points[i];
					}
					Geometry bufferResultGeometry = buffer(geometries, bufferParam);
					
					ResultSet resultSet= queryByGeometry(bufferResultGeometry, spatialQueryMode, queryParam);
					
					if(isHighlight){
						this.highlightGeometries(geometries, "system", null);
						this.highlightGeometries(new Geometry[]{bufferResultGeometry}, "system", null);
						this.highlightResultSet(resultSet);
						//只返回当前页实体
						resultSet = filter(resultSet, currentIndex, pageLen);
					}
					commandResultsList.put(command, resultSet);
				}
				else if(command.equals("pointbufferquery")|| command.equals("pointentitybufferquery")) {
					Point2D point = null;
					String pointStr = XMLTool.getNodeText(parameter,"point");
					point = (Point2D)Decoder.decode(pointStr, Point2D.class.getName());
					if(point == null) {
						throw new IllegalArgumentException("Parameter point('" + pointStr + "') is illegal in " + command + ".");
					}
					
					String fromLayerName = XMLTool.getNodeText(parameter,"fromLayer");
					
					Geometry geometry = new Geometry();
					geometry.feature = FeatureType.POINT;
					geometry.point2Ds = new Point2D[1];
					geometry.point2Ds[0] = point;
					
					String bufferParamStr = XMLTool.getNodeText(parameter,"bufferParam");
					BufferAnalystParam bufferParam = (BufferAnalystParam)Decoder.decode(bufferParamStr, BufferAnalystParam.class.getName());
					if(bufferParam == null) {   
						throw new IllegalArgumentException("Parameter bufferParam('" + bufferParamStr + "') is illegal in " + command + ".");
					}
					// 查询参数对象
					String queryParamStr = XMLTool.getNodeText(parameter,"queryParam");
					QueryParam queryParam = (QueryParam)Decoder.decode(queryParamStr, QueryParam.class.getName());
					if(queryParam == null) {
						throw new IllegalArgumentException("Parameter queryParam('" + queryParamStr + "') is illegal in " + command + ".");
					}
					queryParam.networkType = FeatureType.LINE;
					queryParam.returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY;
					
					String queryModeStr = XMLTool.getNodeText(parameter,"queryMode");
					int queryModeCode = Tool.parseInt(queryModeStr);
					if(queryModeCode == -1) {
						throw new IllegalArgumentException("Parameter queryMode('" + queryModeStr + "') is illegal in " + command + ".");
					}
					// 查询空间关系参数
					SpatialQueryMode spatialQueryMode	 = (SpatialQueryMode)SpatialQueryMode.parse(SpatialQueryMode.class, queryModeCode);
					ResultSet resultSet = null;
					// 解析分页信息,获取pageNo
					int pageNo = getPageNo(parameter);
					
					boolean isHighlight = "true".equalsIgnoreCase(XMLTool.getNodeText(parameter,"needHighlight"));
					int currentIndex = queryParam.startRecord;
					int pageLen = queryParam.expectCount;
					String datasourceName = queryParam.queryLayerParams[0].name.split("@")[1];
					if(isHighlight) {
						queryParam.startRecord = 0;
						queryParam.expectCount = 10000;
					}
					try {
						if(command.equals("pointbufferquery")) {
							resultSet = this.bufferQuery(geometry, bufferParam, queryParam, spatialQueryMode);
						} else {
							resultSet = this.bufferQuery(geometry, fromLayerName, bufferParam, queryParam, spatialQueryMode);
						}
					} catch (Exception e) {
						System.out.println("Exception happened in " + command + ", the cause is:" + e.getCause());
					}

					if(isHighlight) {
						Geometry bufferGeometry = null;
						if(command.equals("pointentitybufferquery")) {
							bufferGeometry = this.buffer(geometry, fromLayerName, bufferParam);
							if(isHighlight) {
								this.highlightGeometries(new Geometry[]{bufferGeometry, geometry}, "system", null);
							}
						} else {
							bufferGeometry = this.getSpatialAnalystService().buffer(geometry, bufferParam, datasourceName);
							if(isHighlight) {
								this.highlightGeometries(new Geometry[]{bufferGeometry}, "system", null);
							}
						}
						this.highlightResultSet(resultSet);
						// 只返回当前页实体
						resultSet = filter(resultSet, currentIndex, pageLen);
					}
					if(resultSet  != null) {
						StringBuffer sqlSB = new StringBuffer();
						sqlSB.append("pageNo").append(" = ").append(pageNo).append(";");
						resultSet.customResponse = sqlSB.toString();
					}
					commandResultsList.put(command, resultSet);
				}
				else if(command.equals("circlebufferquery") || command.equals("circleentitybufferquery")) {
					Point2D centerPoint = null;
					String centerPointStr = XMLTool.getNodeText(parameter,"center");
					centerPoint = (Point2D)Decoder.decode(centerPointStr, Point2D.class.getName());
					if(centerPoint == null) {
						throw new IllegalArgumentException("Argument center('" + centerPointStr + "') is illegal in circleBufferQuery.");
					}
					
					double radius = -1;
					String radiusStr = XMLTool.getNodeText(parameter,"radius");
					if(radiusStr == null || radiusStr.length() == 0) {
						throw new IllegalArgumentException("Argument radius('" + radiusStr+ "') is illegal in circleBufferQuery.");
					}
					
					String fromLayerName = XMLTool.getNodeText(parameter,"fromLayer");
					
					Geometry geometry = new Geometry();
					geometry.feature = FeatureType.POINT;
					geometry.point2Ds = new Point2D[1];
					geometry.point2Ds[0] = new Point2D(centerPoint);
				
					String queryParamStr = XMLTool.getNodeText(parameter,"queryParam");
					// 查询参数对象
					QueryParam queryParam = (QueryParam)Decoder.decode(queryParamStr, QueryParam.class.getName());
					if(queryParam == null) {
						throw new IllegalArgumentException ("Argument queryParam('" + queryParamStr + "') is illegal in circleBufferQuery.");
					}
					queryParam.networkType = FeatureType.LINE;
					queryParam.returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY;
					
					radius = Tool.parseDouble(radiusStr);
					
					// 把圆的半径加到缓冲的左右边距上，供缓冲查询使用
					String bufferParamStr = XMLTool.getNodeText(parameter,"bufferParam");
					BufferAnalystParam bufferParam = (BufferAnalystParam)Decoder.decode(bufferParamStr, BufferAnalystParam.class.getName());
					bufferParam.leftDistance = bufferParam.leftDistance + radius;
					bufferParam.rightDistance = bufferParam.rightDistance + radius;
					if(bufferParam == null) {
						throw new IllegalArgumentException ("Argument bufferParam('" + bufferParamStr + "') is illegal in circleBufferQuery.");
					}
					
					String queryModeStr = XMLTool.getNodeText(parameter,"queryMode");
					int queryModeCode = Tool.parseInt(queryModeStr);
					if(queryModeCode == -1) {
						throw new IllegalArgumentException("Argument queryMode('" + queryModeStr + "') is illegal in circleBufferQuery.");
					}
					// 查询空间关系参数
					SpatialQueryMode spatialQueryMode	 = (SpatialQueryMode)SpatialQueryMode.parse(SpatialQueryMode.class, queryModeCode);
					ResultSet resultSet = null;
					// 解析分页信息,获取pageNo
					int pageNo = getPageNo(parameter);
					
					boolean isHighlight = "true".equalsIgnoreCase(XMLTool.getNodeText(parameter,"needHighlight"));
					// 如果需要高亮显示所有实体，抓取实体时，起始记录设为0，最多位10000条
					int currentIndex = queryParam.startRecord;
					int pageLen = queryParam.expectCount;
					if(isHighlight) {
						queryParam.startRecord = 0;
						queryParam.expectCount = 10000;
					}
					try {
						if(command.equals("circlebufferquery")) {
							resultSet = this.bufferQuery(geometry, bufferParam, queryParam, spatialQueryMode);
						} else {
							resultSet = this.bufferQuery(geometry, fromLayerName, bufferParam, queryParam, spatialQueryMode);
						}
					} catch (Exception e) {
						System.out.println("Exception happened in " + command + ", the cause is:" + e.getCause());
					}
					
					commandResultsList.put(command, resultSet);
					// 高亮
					if(isHighlight) {
						Geometry bufferGeometry = null;
						if(command.equals("circleentitybufferquery")) {
							bufferGeometry = this.buffer(geometry, fromLayerName, bufferParam);
							if(isHighlight) {
								this.highlightGeometries(new Geometry[]{bufferGeometry, geometry}, "system", null);
							}
						} else {
							bufferGeometry = this.getSpatialAnalystService().buffer(geometry, bufferParam);
							if(isHighlight) {
								this.highlightGeometries(new Geometry[]{bufferGeometry}, "system", null);
							}
						}
						this.highlightResultSet(resultSet);
						// 只返回当前页实体
						resultSet = filter(resultSet, currentIndex, pageLen);
					}
					if(resultSet  != null) {
						StringBuffer sqlSB = new StringBuffer();
						sqlSB.append("pageNo").append(" = ").append(pageNo).append(";");
						resultSet.customResponse = sqlSB.toString();
					}
					commandResultsList.put(command, resultSet);
				} else if(command.equals("overlayanalyst")) {
					String mapName = XMLTool.getNodeText(parameter,"mapName");
					String overlayParamString = XMLTool.getNodeText(parameter,"overlayParam");
					OverlayParam overlayParam = (OverlayParam)Decoder.decode(overlayParamString, OverlayParam.class.getName());
					String isShowResultString = XMLTool.getNodeText(parameter,"showResult");
					
					OverlayResult context = overlayAnalyst(overlayParam);
					commandResultsList.put(command, context);
					if(context.succeed) {
						if("true".equalsIgnoreCase(isShowResultString)) {
							String sourceDatasetName = overlayParam.sourceDatasetName;
							String dataSourceName = overlayParam.sourceDataSourceName;
							String sourceDataConnection = sourceDatasetName + "@" + dataSourceName;
							
							LayerCollection layerCollection = this.mapParam.layerCollection;
							LayerCollection tempLayerCollection = (LayerCollection)layerCollection.get(this.getMapName());
							Layer layer = tempLayerCollection.get(sourceDataConnection);
							SuperMapLayerSetting resultLayerSetting = (SuperMapLayerSetting)layer.getLayerSetting();
							SuperMapLayerSetting sourceLayerSetting = resultLayerSetting;
							SuperMapLayerSetting tempLayerSetting = new SuperMapLayerSetting(sourceLayerSetting);
							tempLayerSetting.datasetInfo.datasetName = context.resultDatasetName;
							tempLayerSetting.datasetInfo.datasourceName = overlayParam.resultDataSourceName;
							
							Layer tempLayer = new Layer(tempLayerSetting);
							tempLayer.visible = true;
							tempLayerCollection.addLayer(true, tempLayer);
							int key = this.mapParam.layerCollection.hashCode();
							context.message = key + "";
							this.getSession().setAttribute(mapName + "_" + key + "", this.mapParam.layerCollection);
							commandResultsList.put(command, key + "");
						}
					}
				} else if(command.equals("spatialoperate")) {
					String mapName = XMLTool.getNodeText(parameter,"mapName");
					Geometry sourceGeometry = (Geometry)Decoder.decode(XMLTool.getNodeText(parameter,"sourceGeometry"), Geometry.class.getName());
					Geometry operatorGeometry = (Geometry)Decoder.decode(XMLTool.getNodeText(parameter,"operatorGeometry"), Geometry.class.getName());
					String spatialOperationTypeString = XMLTool.getNodeText(parameter,"spatialOperationType");
					SpatialOperationParam spatialOperationParam = new SpatialOperationParam();
					spatialOperationParam.spatialOperationType = (SpatialOperationType)SpatialOperationType.parse(SpatialOperationType.class, Integer.parseInt(spatialOperationTypeString));
					
					Geometry context = spatialOperate(sourceGeometry, operatorGeometry, spatialOperationParam);
					String needHighlight = XMLTool.getNodeText(parameter,"needHighlight");
					
					commandResultsList.put(command, context);
					if(context != null && context.id > -1 && "true".equalsIgnoreCase(needHighlight)) {
						Geometry[] geometries = new Geometry[1];
						geometries[0] = context;
						this.highlightGeometries(geometries, "system", null);
					}
				} else if(command.equals("addtheme")) {
					String resultKey = "";
					String layerName = XMLTool.getNodeText(parameter,"layerName");
					if(layerName == null || layerName.length() == 0) {
						throw new IllegalArgumentException("Argument layerName must be specified.");
					}
					String themeTypeStr = XMLTool.getNodeText(parameter,"themeType");
					if(themeTypeStr == null || themeTypeStr.length() == 0) {
						throw new IllegalArgumentException("Argument themeType must be specified.");
					}
					String themeStr = XMLTool.getNodeText(parameter,"theme");
					if(themeStr == null || themeStr.length() == 0) {
						throw new IllegalArgumentException("Argument theme must be specified.");
					}
					// 获取专题图类型
					String themeClassName = null;
					int themeTypeVal = Integer.parseInt(themeTypeStr);
					if(themeTypeVal == ThemeType.DOTDENSITY.value()) {
						themeClassName = ThemeDotDensity.class.getName();
					} else if(themeTypeVal == ThemeType.GRADUATEDSYMBOL.value()) {
						themeClassName = ThemeGraduatedSymbol.class.getName();
					} else if(themeTypeVal == ThemeType.GRAPH.value()) {
						themeClassName = ThemeGraph.class.getName();
					} else if(themeTypeVal == ThemeType.LABEL.value()) {
						themeClassName = ThemeLabel.class.getName();
					} else if(themeTypeVal == ThemeType.RANGE.value()) {
						themeClassName = ThemeRange.class.getName();
					} else if(themeTypeVal == ThemeType.UNIQUE.value()) {
						themeClassName = ThemeUnique.class.getName();
					} else if(themeTypeVal == ThemeType.GRIDRANGE.value()) {
						themeClassName = ThemeGridRange.class.getName();
					} else if(themeTypeVal == ThemeType.CUSTOM.value()) {
						themeClassName = ThemeCustom.class.getName();
					}
					if(themeClassName == null) {
						throw new IllegalArgumentException("Argument themeType(" + themeTypeStr + ") is not valid");
					}
					Theme theme = (Theme)Decoder.decode(themeStr, themeClassName);
					MapParam mapParam = this.getMapParam();
					LayerCollection layerCollection = (LayerCollection)mapParam.layerCollection.get(this.getMapName());
					Layer layer = null;
					
					SuperMapLayerSetting layerSetting = null;
					if(layerCollection != null) {
						layer = layerCollection.get(layerName);
						if(layer != null && layer.isHavingValidDatasetInfo()) {
							SuperMapLayerSetting layerSetting2 = (SuperMapLayerSetting)layer.getLayerSetting();
							DatasetInfo datasetInfo = new DatasetInfo(layerSetting2.datasetInfo);
							
							if(datasetInfo != null) {
								layerSetting = new SuperMapLayerSetting(theme,layerSetting2);
							}
						}
						else {
							layerSetting = new SuperMapLayerSetting(theme,null);
								
							String[] strings = layerName.split("@");
							if(strings.length == 2) {
								layerSetting.datasetInfo = new DatasetInfo();
								layerSetting.datasetInfo.datasetName = strings[0];
								layerSetting.datasetInfo.datasourceName = strings[1];
							}
							else {
								throw new IllegalArgumentException("图层名不合法:" + layerName);
							}
						}
					}
					
					if(layerSetting != null) {
						
						layer = new Layer(layerSetting);
						layer.visible = true;
						if(layerCollection.addLayer(true, layer)) {
							boolean returnImage = mapParam.returnImage;
							mapParam.returnImage = false;
							getMapImage(mapParam);

							mapParam = getMapParam();
							mapParam.returnImage = returnImage;
							
							String firstLayerName = ((LayerCollection)mapParam.layerCollection.get(0)).get(0).name;
							firstLayerName += ",";
							
							ISession session = this.getSession();
							String mapName = XMLTool.getNodeText(parameter,"mapName");
							session.setAttribute(mapName + "_" + mapParam.layerCollection.hashCode(), mapParam.layerCollection);
							resultKey = firstLayerName + mapParam.layerCollection.hashCode();
							session.setAttribute(session.getId() + this.getMapName(), this);
						
						} else {
							System.out.println("添加专题图层失败");
						}
					}
					
					commandResultsList.put(command, resultKey);
				}  else if(command.equals("removesupermaplayer")) {
					String layerName = XMLTool.getNodeText(parameter,"layerName");
					String resultKey = "";
					MapParam mapParam = this.getMapParam();
					LayerCollection layerCollection = (LayerCollection)mapParam.layerCollection.get(this.getMapName());
					Layer layer = layerCollection.get(layerName);
					if(layer != null) {
						if(layerCollection.removeLayer(layerName)) {
							boolean returnImage = mapParam.returnImage;
							mapParam.returnImage = false;
							getMapImage(mapParam);
							mapParam = getMapParam();
							mapParam.returnImage = returnImage;
							
							ISession session = this.getSession();
							String mapName = XMLTool.getNodeText(parameter,"mapName");
							session.setAttribute(mapName + "_" + mapParam.layerCollection.hashCode() + "", mapParam.layerCollection);
							resultKey = mapParam.layerCollection.hashCode() + "";
							session.setAttribute(session.getId() + this.getMapName(), this);
						} else {
							System.out.println("删除专题图层失败");
						}
					}
					commandResultsList.put(command, resultKey);
					
				} else if(command.equals("removesupermaplayers")) {
					String resultKey = "";
						String layerNamesString = XMLTool.getNodeText(parameter,"layerNames");
						if(layerNamesString == null || layerNamesString.length() < 2) {
							throw new IllegalArgumentException("Argument layerNames must be specified.");
						}
						String[] layerNames = (String[])Decoder.decode(layerNamesString, String.class.getName() + "-array");
						if(layerNames != null && layerNames.length > 0) {
							
							MapParam mapParam = this.getMapParam();
							LayerCollection layerCollection = (LayerCollection)mapParam.layerCollection.get(this.getMapName());
								
							for(int ii = 0; ii < layerNames.length; ii++) {
								Layer layer = layerCollection.get(layerNames[ii]);
								if(layer != null) {
									layerCollection.removeLayer(layerNames[ii]);
								}
							}
							
							boolean returnImage = mapParam.returnImage;
							mapParam.returnImage = false;
							getMapImage(mapParam);
							mapParam = getMapParam();
							mapParam.returnImage = returnImage;
							
							ISession session = this.getSession();
							String mapName = XMLTool.getNodeText(parameter,"mapName");
							session.setAttribute(mapName + "_" + mapParam.layerCollection.hashCode() + "", mapParam.layerCollection);
							resultKey = mapParam.layerCollection.hashCode() + "";
							session.setAttribute(session.getId() + this.getMapName(), this);
						}
						commandResultsList.put(command, resultKey);
				} else if(command.equals("setlayers")) {
					String mapName = XMLTool.getNodeText(parameter,"mapName");
					String layersStr = XMLTool.getNodeText(parameter,"layers");
					
					Layer[] layers = (Layer[])Decoder.decode(layersStr, Layer.class.getName() + "-array");
					if(layers == null) {
						throw new IllegalArgumentException("Argument layers('" + layersStr + "') is illegal in setlayers.");
					}
					
					LayerCollection newLayerCollection = new LayerCollection();
					for(int i = 0; i < layers.length; i ++) {
						newLayerCollection.addLayer(layers[i]);
					}
					this.mapParam.layerCollection = newLayerCollection;
					int key = newLayerCollection.hashCode();
					this.getSession().setAttribute(mapName + "_" + key + "", newLayerCollection);
					commandResultsList.put(command, key + "");
				} else if (command.equals("setlayerstatus")) {
					String mapName = XMLTool.getNodeText(parameter,"mapName");
					String layerNames = XMLTool.getNodeText(parameter,"layerNames");
					
					String [] strName = null;
					if(layerNames!=null && layerNames.length() > 0)
					{
						layerNames = layerNames.replaceAll("\"", "");
						layerNames = layerNames.substring(1, layerNames.length() -1);
						strName = layerNames.split(",");
					}
					
					String [] visibles = null;
					String strVisibles = XMLTool.getNodeText(parameter,"visibleArgs");
					if(strVisibles!=null && strVisibles.length() > 0)
					{
						strVisibles = strVisibles.replaceAll("\"", "").toLowerCase();
						strVisibles = strVisibles.substring(1, strVisibles.length() -1);
						visibles = strVisibles.split(",");
					}
					String [] queryables = null;
					String strQueryside = XMLTool.getNodeText(parameter,"queryableArgs");
					if(strQueryside!=null && strQueryside.length() > 0)
					{
						strQueryside = strQueryside.replaceAll("\"", "").toLowerCase();
						strQueryside = strQueryside.substring(1, strQueryside.length() -1);
						queryables = strQueryside.split(",");
					}
					
					LayerCollection collection = null;
					
					for(int ii = 0; ii < this.mapParam.layerCollection.getCount(); ii++)
					{
						Layer layer = this.mapParam.layerCollection.get(ii);
						LayerSetting layerSetting = layer.getLayerSetting();
						if(layerSetting.layerSettingType.equals(LayerSettingType.SUPERMAPCOLLECTION))
						{
							collection = (LayerCollection)layer;
							break;
						}
					}
					
					if(collection!=null && strName != null)
					{
						for (int i = 0; i < strName.length; i++)
						{
							Layer layer = this.mapParam.layerCollection.get(strName[i].trim());
							if(layer!=null)
							{
								boolean bool = "true".equalsIgnoreCase(visibles[i].trim());
								layer.queryable = "true".equalsIgnoreCase(queryables[i].trim());
								layer.visible = bool;
							}
							
							layer = collection.get(strName[i].trim());
							if(layer!=null)
							{
								boolean bool = "true".equalsIgnoreCase(visibles[i].trim());
								layer.queryable = "true".equalsIgnoreCase(queryables[i].trim());
								layer.visible = bool;
							}
						}
					}
					
					int key = this.mapParam.layerCollection.hashCode();
					this.getSession().setAttribute(mapName + "_" + key + "", new LayerCollection(this.mapParam.layerCollection));
					commandResultsList.put(command, key + "");
				} else if (command.equals("updatelayerstyle")) {
					String mapName = XMLTool.getNodeText(parameter,"mapName");
					String layerName = XMLTool.getNodeText(parameter,"layerName");
					String style = XMLTool.getNodeText(parameter,"styleID");
					int styleId = Integer.parseInt(style);
					
					LayerCollection collection = (LayerCollection)mapParam.layerCollection.get(mapName);
					for(int ii = 0;ii < collection.getCount(); ii++)
					{
						Layer layer = collection.get(ii);
						if(layer.name.equals(layerName))
						{
							SuperMapLayerSetting layerSetting = (SuperMapLayerSetting)layer.getLayerSetting();
							if(DatasetType.REGION.equals(layerSetting.datasetInfo.datasetType)) {
								layerSetting.style.fillSymbolID = styleId;
							}
							if(DatasetType.LINE.equals(layerSetting.datasetInfo.datasetType)) {
								layerSetting.style.lineSymbolID = styleId;
							}
							if(DatasetType.POINT.equals(layerSetting.datasetInfo.datasetType)) {
								layerSetting.style.markerSymbolID = styleId;
							}
						}
						else if(layer.name.indexOf(layerName) != -1)
						{
							layer.visible = false;
						}
					}
					int key = this.mapParam.layerCollection.hashCode();
					this.getSession().setAttribute(mapName + "_" + key + "", new LayerCollection(this.mapParam.layerCollection));
					commandResultsList.put(command, key + "");
				} else if (command.equals("findpath")) {
					String networkModelSettingString = XMLTool.getNodeText(parameter,"networkSetting");
					NetworkModelSetting networkModelSetting = (NetworkModelSetting)Decoder.decode(networkModelSettingString, NetworkModelSetting.class.getName());
					if(networkModelSetting == null) {
						throw new IllegalArgumentException("Argument networkModelSetting('" + networkModelSettingString + "') is illegal in findpath.");
					}
					
					String pathParamString = XMLTool.getNodeText(parameter,"pathParam");
					PathParam pathParam = (PathParam)Decoder.decode(pathParamString, PathParam.class.getName());
					if(pathParam == null) {
						throw new IllegalArgumentException("Argument pathParam('" + pathParamString + "') is illegal in findpath.");
					}
					INetworkAnalystService networkAnalystService = getNetworkAnalystService();
					if(!networkAnalystService.initializingNetworkAnalystModel(networkModelSetting)) {
						throw new IllegalArgumentException("Fail to load networkanalyst model");
					}
					String isHighlightText = XMLTool.getNodeText(parameter,"needHighlight");
					boolean isHighlight = isHighlightText.trim().compareToIgnoreCase("true") == 0;
					
					NetworkAnalystResult context = null;
					if(isHighlight) {
						boolean sourceIsPathReturn = pathParam.networkAnalystParam.isPathsReturn;
						if(!sourceIsPathReturn) {
							pathParam.networkAnalystParam.isPathsReturn = true;
						}
						context = networkAnalystService.findPath(pathParam);
						if(context != null && context.paths != null && context.paths.length > 0) {
							Geometry pathGeometry = context.paths[0];
							this.highlightGeometries(new Geometry[]{pathGeometry}, "pathResult" + new Date().getTime(), null);
							
							if(!sourceIsPathReturn) {
								context.paths = null;
							}
						}
					} else {
						context = networkAnalystService.findPath(pathParam);
					}
					commandResultsList.put(command, context);
				} 
				else if (command.equals("findtsppath")) {
					String networkModelSettingString = XMLTool.getNodeText(parameter,"networkSetting");
					NetworkModelSetting networkModelSetting = (NetworkModelSetting)Decoder.decode(networkModelSettingString, NetworkModelSetting.class.getName());
					if(networkModelSetting == null) {
						throw new IllegalArgumentException("Argument networkModelSetting('" + networkModelSettingString + "') is illegal in findpath.");
					}
					
					String pathParamString = XMLTool.getNodeText(parameter,"tspPathParam");
					TSPPathParam pathParam = (TSPPathParam)Decoder.decode(pathParamString, TSPPathParam.class.getName());
					if(pathParam == null) {
						throw new IllegalArgumentException("Argument tspPathParam('" + pathParamString + "') is illegal in findtspath.");
					}
					INetworkAnalystService networkAnalystService = getNetworkAnalystService();
					if(!networkAnalystService.initializingNetworkAnalystModel(networkModelSetting)) {
						throw new IllegalArgumentException("Fail to load networkanalyst model");
					}
					String isHighlightText = XMLTool.getNodeText(parameter,"needHighlight");
					boolean isHighlight = isHighlightText.trim().compareToIgnoreCase("true") == 0;
					
					NetworkAnalystResult context = null;
					if(isHighlight) {
						boolean sourceIsPathReturn = pathParam.networkAnalystParam.isPathsReturn;
						if(!sourceIsPathReturn) {
							pathParam.networkAnalystParam.isPathsReturn = true;
						}
						context = networkAnalystService.findTSPPath(pathParam);
						if(context != null && context.paths != null && context.paths.length > 0) {
							Geometry pathGeometry = context.paths[0];
							this.highlightGeometries(new Geometry[]{pathGeometry}, "tspPathResult" + new Date().getTime(), null);
							
							if(!sourceIsPathReturn) {
								context.paths = null;
							}
						}
					} else {
						context = networkAnalystService.findTSPPath(pathParam);
					}
					commandResultsList.put(command, context);
				}
				else if (command.equals("closestfacility")) {
					String networkModelSettingString = XMLTool.getNodeText(parameter,"networkSetting");
					NetworkModelSetting networkModelSetting = (NetworkModelSetting)Decoder.decode(networkModelSettingString, NetworkModelSetting.class.getName());
					if(networkModelSetting == null) {
						throw new IllegalArgumentException("Argument networkModelSetting('" + networkModelSettingString + "') is illegal in closestfacility.");
					}
					
					String proximityParamString = XMLTool.getNodeText(parameter,"proximityParam");
					ProximityParam proximityParam = (ProximityParam)Decoder.decode(proximityParamString, ProximityParam.class.getName());
					if(proximityParam == null) {
						throw new IllegalArgumentException("Argument proximityParam('" + proximityParamString + "') is illegal in closestfacility.");
					}
					
					String eventPointString = XMLTool.getNodeText(parameter,"eventPoint");
					Point2D eventPoint = (Point2D)Decoder.decode(eventPointString, Point2D.class.getName());
					if(eventPoint == null) {
						throw new IllegalArgumentException("Argument eventPoint('" + eventPointString + "') is illegal in closestfacility.");
					}

					INetworkAnalystService networkAnalystService = getNetworkAnalystService();
					if(!networkAnalystService.initializingNetworkAnalystModel(networkModelSetting)) {
						throw new IllegalArgumentException("Fail to load networkanalyst model");
					}
					
					String isHighlightText = XMLTool.getNodeText(parameter,"needHighlight");
					boolean isHighlight = isHighlightText.trim().compareToIgnoreCase("true") == 0;
					
					NetworkAnalystResult context = null;
					
					if(isHighlight) {
						boolean sourceIsPathReturn = proximityParam.networkAnalystParam.isPathsReturn;
						if(!sourceIsPathReturn) {
							proximityParam.networkAnalystParam.isPathsReturn = true;
						}
						context = networkAnalystService.closestFacility(eventPoint, proximityParam);
						if(context != null && context.paths != null && context.paths.length > 0) {
							this.highlightGeometries(context.paths, "closestFacilityPaths" + new Date().getTime(), null);
							
							if(!sourceIsPathReturn) {
								context.paths = null;
							}
						}
					} else {
						context = networkAnalystService.closestFacility(eventPoint, proximityParam);
					}
					commandResultsList.put(command, context);
				} else if (command.equals("servicearea")) {
					String networkModelSettingString = XMLTool.getNodeText(parameter,"networkSetting");
					NetworkModelSetting networkModelSetting = (NetworkModelSetting)Decoder.decode(networkModelSettingString, NetworkModelSetting.class.getName());
					if(networkModelSetting == null) {
						throw new IllegalArgumentException("Argument networkModelSetting('" + networkModelSettingString + "') is illegal in serviceArea.");
					}
					
					String serviceAreaParamString = XMLTool.getNodeText(parameter,"serviceAreaParam");
					ServiceAreaParam serviceAreaParam = (ServiceAreaParam)Decoder.decode(serviceAreaParamString, ServiceAreaParam.class.getName());
					if(serviceAreaParam == null) {
						throw new IllegalArgumentException("Argument proximityParam('" + serviceAreaParamString + "') is illegal in serviceArea.");
					}

					INetworkAnalystService networkAnalystService = getNetworkAnalystService();
					if(!networkAnalystService.initializingNetworkAnalystModel(networkModelSetting)) {
						throw new IllegalArgumentException("Fail to load networkanalyst model");
					}
					
					String isHighlightText = XMLTool.getNodeText(parameter,"needHighlight");
					boolean isHighlight = isHighlightText.trim().compareToIgnoreCase("true") == 0;
					
					ServiceAreaResult context = null;
					
					if(isHighlight) {
						boolean sourceIsPathReturn = serviceAreaParam.networkAnalystParam.isPathsReturn;
						if(!sourceIsPathReturn) {
							serviceAreaParam.networkAnalystParam.isPathsReturn = true;
						}
						context = networkAnalystService.serviceArea(serviceAreaParam);
						if(context != null && context.paths != null && context.paths.length > 0) {
							this.highlightGeometries(context.paths, "serviceAreaPaths" + new Date().getTime(), null);
							
							if(!sourceIsPathReturn) {
								context.paths = null;
							}
						}
					}
					else {
						context = networkAnalystService.serviceArea(serviceAreaParam);
					}
					commandResultsList.put(command, context);
				} else if (command.equals("extractisoline")) {
					
					String resultKey = "";
					SurfaceExtractParameter surfaceExtractParameter = (SurfaceExtractParameter)Decoder.decode(XMLTool.getNodeText(parameter,"surfaceExtractParameter"), SurfaceExtractParameter.class.getName());
					
					String dataSourceName = XMLTool.getNodeText(parameter,"dataSourceName");
					String datasetName = XMLTool.getNodeText(parameter,"datasetName");
					String isoFieldName = XMLTool.getNodeText(parameter,"isoFieldName");
					String resultDatasetName = XMLTool.getNodeText(parameter,"resultDatasetName");
					double resolution = Double.parseDouble(XMLTool.getNodeText(parameter,"resolution"));

					
					IGridAnalystService gridAnalystService = this.getGridAnalystService(dataSourceName);
					
					String resultName = gridAnalystService.extractIsoLine(surfaceExtractParameter, dataSourceName, datasetName, isoFieldName, resultDatasetName, resolution);
					SuperMapLayerSetting layerSetting = new SuperMapLayerSetting();
					layerSetting.datasetInfo = new DatasetInfo();
					layerSetting.datasetInfo.datasetType = DatasetType.LINE;
					layerSetting.datasetInfo.datasetName = resultName;					
					layerSetting.datasetInfo.datasourceName = dataSourceName;
					layerSetting.style = new Style();
					Layer layer = new Layer(layerSetting);
					layer.name = resultName + "@" + dataSourceName;
					layer.caption = resultName;
					layer.visible = true;
					
					((LayerCollection)this.mapParam.layerCollection.get(0)).addLayer(true, layer);
					
					
					String firstLayerName = ((LayerCollection)this.mapParam.layerCollection.get(0)).get(0).name;
					firstLayerName += ",";
					int key = this.mapParam.layerCollection.hashCode();
					resultKey = firstLayerName + key;
					this.getSession().setAttribute(this.getMapName() + "_" + key, new LayerCollection(this.mapParam.layerCollection));
					commandResultsList.put(command, resultKey);
				} else if (command.equals("extractisoregion")) {
					
					String resultKey = "";
					SurfaceExtractParameter surfaceExtractParameter = (SurfaceExtractParameter)Decoder.decode(XMLTool.getNodeText(parameter,"surfaceExtractParameter"), SurfaceExtractParameter.class.getName());
					
					String dataSourceName = XMLTool.getNodeText(parameter,"dataSourceName");
					String datasetName = XMLTool.getNodeText(parameter,"datasetName");
					String isoFieldName = XMLTool.getNodeText(parameter,"isoFieldName");
					String resultDatasetName = XMLTool.getNodeText(parameter,"resultDatasetName");
					double resolution = Double.parseDouble(XMLTool.getNodeText(parameter,"resolution"));

					
					IGridAnalystService gridAnalystService = this.getGridAnalystService(dataSourceName);
					
					String resultName = gridAnalystService.extractIsoRegion(surfaceExtractParameter, dataSourceName, datasetName, isoFieldName, resultDatasetName, resolution);
					SuperMapLayerSetting layerSetting = new SuperMapLayerSetting();
					layerSetting.datasetInfo = new DatasetInfo();
					layerSetting.datasetInfo.datasetType = DatasetType.REGION;
					layerSetting.datasetInfo.datasetName = resultName;					
					layerSetting.datasetInfo.datasourceName = dataSourceName;
					layerSetting.style = new Style();
					Layer layer = new Layer(layerSetting);
					layer.name = resultName + "@" + dataSourceName;
					layer.caption = resultName;
					layer.visible = true;
					
					((LayerCollection)this.mapParam.layerCollection.get(0)).addLayer(true, layer);
					
					
					String firstLayerName = ((LayerCollection)this.mapParam.layerCollection.get(0)).get(0).name;
					firstLayerName += ",";
					int key = this.mapParam.layerCollection.hashCode();
					resultKey = firstLayerName + key;
					this.getSession().setAttribute(this.getMapName() + "_" + key, new LayerCollection(this.mapParam.layerCollection));
					commandResultsList.put(command, resultKey);
				} else if (command.equals("extractisolinegrid")) {

					String surfaceExtractParameterString = XMLTool.getNodeText(parameter,"surfaceExtractParameter");
					
					String resultKey = "";
					SurfaceExtractParameter surfaceExtractParameter = (SurfaceExtractParameter)Decoder.decode(surfaceExtractParameterString,SurfaceExtractParameter.class.getName());
					
					String dataSourceName = XMLTool.getNodeText(parameter,"dataSourceName");
					String datasetName = XMLTool.getNodeText(parameter,"datasetName");
					String resultDatasetName = XMLTool.getNodeText(parameter,"resultDatasetName");
					
					IGridAnalystService gridAnalystService = this.getGridAnalystService(dataSourceName);
					
					String resultName = gridAnalystService.extractIsolineGrid(surfaceExtractParameter, dataSourceName, datasetName, resultDatasetName);
					SuperMapLayerSetting layerSetting = new SuperMapLayerSetting();
					layerSetting.datasetInfo = new DatasetInfo();
					layerSetting.datasetInfo.datasetType = DatasetType.LINE;
					layerSetting.datasetInfo.datasetName = resultName;					
					layerSetting.datasetInfo.datasourceName = dataSourceName;
					layerSetting.style = new Style();
					Layer layer = new Layer(layerSetting);
					layer.name = resultName + "@" + dataSourceName;
					layer.caption = resultName;
					layer.visible = true;
					
					((LayerCollection)this.mapParam.layerCollection.get(0)).addLayer(true, layer);
					
					
					String firstLayerName = ((LayerCollection)this.mapParam.layerCollection.get(0)).get(0).name;
					firstLayerName += ",";
					int key = this.mapParam.layerCollection.hashCode();
					resultKey = firstLayerName + key;
					this.getSession().setAttribute(this.getMapName() + "_" + key, new LayerCollection(this.mapParam.layerCollection));
					commandResultsList.put(command, resultKey);
				} else if (command.equals("extractisoregiongrid")) {

					String surfaceExtractParameterString = XMLTool.getNodeText(parameter,"surfaceExtractParameter");
					
					String resultKey = "";
					SurfaceExtractParameter surfaceExtractParameter = (SurfaceExtractParameter)Decoder.decode(surfaceExtractParameterString,SurfaceExtractParameter.class.getName());
					
					String dataSourceName = XMLTool.getNodeText(parameter,"dataSourceName");
					String datasetName = XMLTool.getNodeText(parameter,"datasetName");
					String resultDatasetName = XMLTool.getNodeText(parameter,"resultDatasetName");
					
					IGridAnalystService gridAnalystService = this.getGridAnalystService(dataSourceName);
					
					String resultName = gridAnalystService.extractIsoregionGrid(surfaceExtractParameter, dataSourceName, datasetName, resultDatasetName);
					SuperMapLayerSetting layerSetting = new SuperMapLayerSetting();
					layerSetting.datasetInfo = new DatasetInfo();
					layerSetting.datasetInfo.datasetType = DatasetType.REGION;
					layerSetting.datasetInfo.datasetName = resultName;					
					layerSetting.datasetInfo.datasourceName = dataSourceName;
					layerSetting.style = new Style();
					Layer layer = new Layer(layerSetting);
					layer.name = resultName + "@" + dataSourceName;
					layer.caption = resultName;
					layer.visible = true;
					
					((LayerCollection)this.mapParam.layerCollection.get(0)).addLayer(true, layer);
					
					
					String firstLayerName = ((LayerCollection)this.mapParam.layerCollection.get(0)).get(0).name;
					firstLayerName += ",";
					int key = this.mapParam.layerCollection.hashCode();
					resultKey = firstLayerName + key;
					this.getSession().setAttribute(this.getMapName() + "_" + key, new LayerCollection(this.mapParam.layerCollection));
					commandResultsList.put(command, resultKey);
				} else if (command.equals("interpolate")) {
					String resultKey = "";
					
					String interpolationParameterString = XMLTool.getNodeText(parameter,"interpolationParameter");
					InterpolationParameter interpolationParameter = (InterpolationParameter)Decoder.decode(interpolationParameterString,InterpolationParameter.class.getName());
					
					String dataSourceName = XMLTool.getNodeText(parameter,"dataSourceName");
					String datasetName = XMLTool.getNodeText(parameter,"datasetName");
					String zValueFieldName = XMLTool.getNodeText(parameter,"zValueFieldName");
					String resultDatasetName = XMLTool.getNodeText(parameter,"resultDatasetName");
					double zValueScale = Double.parseDouble(XMLTool.getNodeText(parameter,"zValueScale"));
					int pixelFormatValue = Integer.parseInt(XMLTool.getNodeText(parameter,"pixelFormat"));
					PixelFormat pixelFormat = (PixelFormat)PixelFormat.parse(PixelFormat.class, pixelFormatValue);
					
					IGridAnalystService gridAnalystService = this.getGridAnalystService(dataSourceName);
					
					String resultName = gridAnalystService.interpolate(interpolationParameter, dataSourceName, datasetName, zValueFieldName, zValueScale, resultDatasetName, pixelFormat);
					SuperMapLayerSetting layerSetting = new SuperMapLayerSetting();
					layerSetting.datasetInfo = new DatasetInfo();
					layerSetting.datasetInfo.datasetType = DatasetType.GRID;
					layerSetting.datasetInfo.datasetName = resultName;					
					layerSetting.datasetInfo.datasourceName = dataSourceName;
					layerSetting.style = new Style();
					Layer layer = new Layer(layerSetting);
					layer.name = resultName + "@" + dataSourceName;
					layer.caption = resultName;
					layer.visible = true;
					
					((LayerCollection)this.mapParam.layerCollection.get(0)).addLayer(true, layer);
					
					
					String firstLayerName = ((LayerCollection)this.mapParam.layerCollection.get(0)).get(0).name;
					firstLayerName += ",";
					int key = this.mapParam.layerCollection.hashCode();
					resultKey = firstLayerName +  key;
					this.getSession().setAttribute(this.getMapName() + "_" + key, new LayerCollection(this.mapParam.layerCollection));
					commandResultsList.put(command, resultKey);
				} else {
					result = false;
				}
			}
		} catch (Exception e) {
			commandResultsList.put(command, null);
			String errorMsg = "execute失败" + command + "功能出现异常";
			errorMsg = Tool.getExceptionMsg(errorMsg, e);
			System.out.println(errorMsg);
			result = false;
		}
		return result;
	}
	
	public ResultSet bufferQuery(Geometry geometry, BufferAnalystParam bufferParam, QueryParam queryParam, SpatialQueryMode mode) throws Exception {
		ResultSet resultSet = null;
		Geometry bufferResultGeometry = null;
		ISpatialAnalystService spatialAnalystService = this.getSpatialAnalystService();
		if(spatialAnalystService != null) {
			bufferResultGeometry = spatialAnalystService.buffer(geometry, bufferParam, queryParam.queryLayerParams[0].name.split("@")[1]);
			if(bufferResultGeometry != null) {
				resultSet= queryByGeometry(bufferResultGeometry, mode, queryParam);
			}	
		} else {
			System.out.println("SpatialAnalystService is null.");
		}
		return resultSet;
	}

	private Geometry buffer(Geometry[] geometries, BufferAnalystParam bufferParam) throws Exception {
		Geometry bufferGeometry = new Geometry();

		bufferGeometry.feature = FeatureType.POLYGON;

		bufferGeometry.parts = new int[geometries.length];
		int j = 0;

		ArrayList point2DList = new ArrayList();
		ISpatialAnalystService spatialAnalystService = this.getSpatialAnalystService();
		if(spatialAnalystService != null) {
			for(int i = 0; i < geometries.length; i++) {
				Geometry bufferResultGeometry = spatialAnalystService.buffer(geometries[i], bufferParam);
				if(bufferResultGeometry != null) {
					for(j = 0; j < bufferResultGeometry.point2Ds.length; j++) {
						point2DList.add(bufferResultGeometry.point2Ds[j]);
					}
					bufferGeometry.parts[i] = bufferResultGeometry.point2Ds.length;
				}
			}
			if(point2DList.size() > 0) {
				bufferGeometry.point2Ds = new Point2D[point2DList.size()];
				point2DList.toArray(bufferGeometry.point2Ds);
			}
		} else {
			System.out.println("SpatialAnalystService is null.");
		}
		return bufferGeometry;
	}
	
	public ResultSet bufferQuery(Geometry geometry, String fromLayerName, BufferAnalystParam bufferParam, QueryParam queryParam, SpatialQueryMode mode) throws Exception {
		ResultSet resultSet = null;

		Geometry bufferResultGeometry = buffer(geometry, fromLayerName, bufferParam); 
		if(bufferResultGeometry != null) {
			resultSet= queryByGeometry(bufferResultGeometry, mode, queryParam);
		}
		else {
			System.out.println("缓冲结果地物为空.");
		}
		return resultSet;
	}
	
	private Geometry buffer(Geometry geometry, String fromLayerName, BufferAnalystParam bufferParam) throws Exception {
		QueryParam queryParams = new QueryParam();
		queryParams.queryLayerParams = new QueryLayerParam[1];
		QueryLayerParam queryLayerParam = new QueryLayerParam();
		queryLayerParam.name = fromLayerName;
		queryLayerParam.sqlParam = new SqlParam();
		queryLayerParam.sqlParam.returnFields = new String[]{"smid"};
		queryLayerParam.sqlParam.whereClause = "smid > 0";
		queryParams.queryLayerParams[0] = queryLayerParam;
		queryParams.returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY;
		
		Geometry bufferResultGeometry = null;

		ResultSet resultSet = null;
		if(geometry.feature.equals(FeatureType.POINT)) {
			resultSet = queryByDistance(geometry, bufferParam.leftDistance, queryParams);
		}
		else {
			resultSet = queryByGeometry(geometry, SpatialQueryMode.INTERSECT, queryParams);
		}
		ISpatialAnalystService spatialAnalystService = this.getSpatialAnalystService();
		if(spatialAnalystService != null && resultSet != null && resultSet.totalCount > 0 && resultSet.recordSets != null) {
			RecordSet recordSet = resultSet.recordSets[0];
			bufferResultGeometry = spatialAnalystService.buffer(recordSet.records[0].shape, bufferParam);
			SpatialOperationParam spatialOperationParam = new SpatialOperationParam();
			spatialOperationParam.spatialOperationType = SpatialOperationType.UNION;
			// 逐个缓冲其余记录并与已有结果合并
			for(int i = 1; i < recordSet.records.length; i++) {
				if(bufferResultGeometry == null) {
					bufferResultGeometry = spatialAnalystService.buffer(recordSet.records[i].shape, bufferParam);
				}
				else {
					if(recordSet.records[i].shape != null) {
						Geometry buffergeometry = spatialAnalystService.buffer(recordSet.records[i].shape, bufferParam);
						if(buffergeometry != null) {
							bufferResultGeometry = spatialAnalystService.spatialOperate(bufferResultGeometry, buffergeometry, spatialOperationParam);
						}
					}
				}
			}
		}
		return bufferResultGeometry;
	}
	
	public OverlayResult overlayAnalyst(OverlayParam overlayParam) throws Exception {
		OverlayResult result = null;
		if(overlayParam == null) {
			throw new IllegalArgumentException("Argument overlayParam is illegal in overlayAnalyst");
		}
		ISpatialAnalystService spatialAnalystService = getSpatialAnalystService();
		if(spatialAnalystService != null) {
			result = spatialAnalystService.overlayAnalyst(overlayParam);
		}
		return result;
	}
	
	public Geometry spatialOperate(Geometry sourceGeometry, Geometry operatorGeometry, SpatialOperationParam spatialOperationParam) throws Exception {
		Geometry geometry = null;
		if(sourceGeometry == null) {
			throw new IllegalArgumentException("Argument sourceGeometry is illegal in spatialOperate");
		}
		if(operatorGeometry == null) {
			throw new IllegalArgumentException("Argument operatorGeometry is illegal in spatialOperate");
		}
		if(spatialOperationParam == null) {
			throw new IllegalArgumentException("Argument spatialOperationParam is illegal in spatialOperate");
		}
		ISpatialAnalystService spatialAnalystService = getSpatialAnalystService();
		if(spatialAnalystService != null) {
			geometry = spatialAnalystService.spatialOperate(sourceGeometry, operatorGeometry, spatialOperationParam);
		}
		return geometry;
	}
	
	public void highlightResultSet(ResultSet resultSet) {
		if(resultSet != null && resultSet.totalCount > 0 && resultSet.recordSets != null) {
			int i = 0;
			int len = resultSet.recordSets.length;
			for(; i < len; i++) {
				RecordSet recordSet = resultSet.recordSets[i];
				if(recordSet != null && recordSet.records != null) {
					int id[] = null;
					int j = 0;
					int len2 = recordSet.records.length;
					id = new int[len2];
					Record[] records = recordSet.records;
					for(j = 0; j < len2; j++) {
						if(records[j] != null) {
							if(records[j].shape != null) {
								id[j] = records[j].shape.id;
							} else {
								id[j] = Integer.parseInt(records[j].fieldValues[0]);
							}
						}
					}
					highlightGeometries(id, recordSet.layerName, recordSet.layerName, null);
				}
			}
		}
	}

	protected LayerCollection getServiceLayers(String mapName) {
		
		return new LayerCollection();
	}
	
	private ResultSet filter(ResultSet resultSet, int beginIndex, int currentPageSize) {
		ResultSet resultSet2 = null;
		if(resultSet != null && currentPageSize > 0) {
			int count = 0;
			resultSet2 = new ResultSet();
			ArrayList tempList = new ArrayList();
			for(int i = 0; i < resultSet.recordSets.length; i++) {
				RecordSet recordSet = resultSet.recordSets[i];
				if(recordSet != null && recordSet.records != null && recordSet.records.length > 0) {
					int recordLength = recordSet.records.length;
					if(count + recordLength <= beginIndex) {
						count += recordLength;
					}
					else {
						RecordSet recordSet2 = new RecordSet();
						recordSet2.layerName = recordSet.layerName;
						recordSet2.returnFieldCaptions = recordSet.returnFieldCaptions;
						recordSet2.returnFields = recordSet.returnFields;
						recordSet2.returnFieldTypes = recordSet.returnFieldTypes;
						if(count > beginIndex) {
							if((count + recordLength - beginIndex) > currentPageSize) {
								recordSet2.records = new Record[currentPageSize + beginIndex - count];
								System.arraycopy(recordSet.records, 0, recordSet2.records, 0, currentPageSize + beginIndex - count);
								tempList.add(recordSet2);
								break;
							}
							else {
								recordSet2.records = new Record[recordLength];
								System.arraycopy(recordSet.records, 0, recordSet2.records, 0, recordLength);
								tempList.add(recordSet2);
								count += recordLength;
							}
						}
						else {
							if((count + recordLength - beginIndex) > currentPageSize) {
								recordSet2.records = new Record[currentPageSize];
								System.arraycopy(recordSet.records, beginIndex - count, recordSet2.records, 0, currentPageSize);
								tempList.add(recordSet2);
								break;
							}
							else {
								recordSet2.records = new Record[recordLength - beginIndex + count];
								System.arraycopy(recordSet.records, beginIndex - count, recordSet2.records, 0, recordLength - beginIndex + count);
								tempList.add(recordSet2);
								count += recordLength;
							}
						}
					}
				}
				if(count >= beginIndex && count < (beginIndex + currentPageSize)) {
					if(resultSet.recordSets[i].records == null || resultSet.recordSets[i].records.length ==0) {
						tempList.add(resultSet.recordSets[i]);
					}
				}
			}
			resultSet2.currentCount = currentPageSize;
			resultSet2.totalCount = resultSet.totalCount;
			resultSet2.recordSets = (RecordSet[])tempList.toArray(new RecordSet[tempList.size()]);
		} else {
			resultSet2 = null;
		}
		return resultSet2;
	}
	
	/**
	 * 解析分页参数信息,获取pageNo
	 * @param parameter 命令参数
	 * @return pageNo
	 */
	private int getPageNo(String parameter) {
		int pageNo = 0;
		String queryParams = XMLTool.getNodeText(parameter,"customParam");
		if(queryParams != null) {
			int start = queryParams.indexOf("[pageNo]");
			int end = queryParams.lastIndexOf("[/pageNo]");
			if(start != -1 && end != -1) {
				String pageStr = queryParams.substring(start + 8, end);
				if(pageStr != null) {
					try {
						pageNo = Integer.parseInt(pageStr);
					} catch (Exception e) {
					}	
				}
			}
		}
		return pageNo;
	}
}
