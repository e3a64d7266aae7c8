/*
 * Renders a thumbnail for a viewer map by drawing a full-size map image in a temp folder and then
 * shrinking it to 200x130 with ImageIO-free ImageMagick calls through IM4JavaUtil.
 * createViewerMapThumbnail walks the map's layers and asks getSubImageInfo for each one's image
 * source and pixel offset. The first layer that yields an image creates a blank canvas sized to
 * the map extent, and every contributing layer is composed onto it. Marker and feature layers are
 * then drawn over the canvas, using shared pixel conversion and per-geometry style resolution.
 * Nothing is rendered unless the settings supply an ImageMagick path.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.Feature;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.LayerStyle;
import com.torrerio.iportal.web.commontypes.LayerType;
import com.torrerio.iportal.web.commontypes.LineStyle;
import com.torrerio.iportal.web.commontypes.Marker;
import com.torrerio.iportal.web.commontypes.PointStyle;
import com.torrerio.iportal.web.commontypes.PolygonStyle;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.GeometryClipper;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.im4java.core.IM4JavaException;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 地图缩略图
 */
public class MapThumbnailCreator {

	/**
	 * Static localized logger built from the IPortalResource bundle, shared by all instances.
	 */
	private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(IPortalResource.class);
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
	private static LocLogger logger = loggerFactory.getLocLogger(MapThumbnailCreator.class);
	
	/**
	 * Stays null when the settings or their thumbnail section are absent, which makes
	 * createViewerMapThumbnail return null without rendering.
	 */
	private String imageMagickPath = null;
	/**
	 * Final thumbnail size in pixels; the full map image is resized to 200x130 only at the last
	 * step.
	 */
	private int thumbnailWidth = 200;
	private int thumbnailHeight = 130;
	
	/**
	 * Reads the ImageMagick path once at construction, so later settings changes are not seen by
	 * an existing instance.
	 */
	public MapThumbnailCreator() {
		if (IportalSettingManager.getInstance() != null && IportalSettingManager.getInstance().getIportalSetting() != null && 
				IportalSettingManager.getInstance().getIportalSetting().thumbnailSetting != null){
			
			this.imageMagickPath = IportalSettingManager.getInstance().getIportalSetting().thumbnailSetting.imageMagickPath;
		}		
	}	
	
	/**
	 * Returns null when ImageMagick is not configured or no layer yields an image, an empty string
	 * when the map has no layers, and otherwise the application path of the resized PNG; IO,
	 * interruption, IM4Java and style JSON failures are logged rather than thrown.
	 */
	public String createViewerMapThumbnail(ViewerMap viewerMap) {
		
		// 如果imageMagickPath为空，则不创建图片。
		if(StringUtils.isBlank(imageMagickPath)){
			return null;
		}
		
		String thumbnailPath = "";		
		String mapID = "";
		
		int index = -1;
		int addedLayerCount = 0;
		double layerScale = 0;
		String opacityStr = "100";
		
		// A map without an id is keyed by the current time in milliseconds, so both the temp
		// folder and the thumbnail name follow that number.
		if(viewerMap.id == null) {
			mapID = System.currentTimeMillis()+"";
		} else {
			mapID = viewerMap.id.toString();
		}
		
		if (viewerMap.layers != null && viewerMap.layers.size() > 0) {

			try {				
				// 生成缩略图首先在temp目录下生成地图大图，之后通过resize将大图缩放到缩略图大小。
				String randomBytes = RandomStringUtils.random(6, "abcdefghijklmnopqrstuvwxyz0123456789");
				
				// The six random characters keep two renders of the same map id from writing the
				// same canvas file in the shared per-map temp folder.
				String tempImagePath = "./resources/thumbnail/temp/" + mapID + "/" + randomBytes + "_map" + mapID + ".png";
				tempImagePath = Tool.getApplicationPath(tempImagePath);
				File file = new File(tempImagePath);
				
				File parentFile = file.getParentFile();
				// The per-map temp folder is created on demand before any image is written into
				// it.
				if(!parentFile.exists()) {
					FileUtils.forceMkdir(parentFile);
				}	
				
				// The thumbnail for a given map id always lands at the same path, so a later
				// render replaces the earlier file.
				thumbnailPath = "./resources/thumbnail/map" + mapID + ".png";
				thumbnailPath = Tool.getApplicationPath(thumbnailPath);
				
				int mapRealWidth = 100; 
				int mapRealHeight = 100;
				double mapScale = viewerMap.resolution;
				Rectangle2D mapExtent = viewerMap.extent;				
				
				mapScale = viewerMap.resolution;
				mapExtent = viewerMap.extent;
				// Canvas size is extent span divided by resolution, rounded up: a width of 1000
				// map units at resolution 3 gives ceil(333.3) = 334 pixels. Layer sub-images use
				// floor, so they never exceed the canvas.
				mapRealWidth = (int) Math.ceil(Math.abs((mapExtent.getRight() - mapExtent.getLeft()) / mapScale));
				mapRealHeight = (int) Math.ceil(Math.abs((mapExtent.getTop() - mapExtent.getBottom()) / mapScale));
				
				for (index = 0; index < viewerMap.layers.size(); index++) {
					
					Layer layer = viewerMap.layers.get(index);
					// Because && binds tighter than ||, a layer is skipped when it has no type, is
					// hidden, or is a Tianditu vector, image or terrain source used as an overlay
					// layer.
					if (null == layer.type || !layer.isVisible ||
							(layer.type.equals(SourceType.TIANDITU_VEC) || layer.type.equals(SourceType.TIANDITU_IMG) || layer.type.equals(SourceType.TIANDITU_TER))
							&& layer.layerType.equals(LayerType.OVERLAY_LAYER)) {
						continue;
					}
					LayerSubImageInfo subImageInfo = getSubImageInfo(layer, viewerMap);
					// Unsupported source types leave an empty image path, so they drop out here
					// without creating the canvas.
					if (null == subImageInfo || StringUtils.isBlank(subImageInfo.imagePath)) {
						continue;
					}
					
					addedLayerCount ++;
					// The canvas is created only when the first usable layer is found, so a map
					// whose layers all fail produces no temp image.
					if(addedLayerCount == 1){
						// 创建窗口大小的底图
						IM4JavaUtil.createImage(mapRealWidth, mapRealHeight, tempImagePath, imageMagickPath);
					}
					
					//叠加当前图层
					layerScale = layer.opacity*100.0;
					opacityStr = layerScale+"";
					IM4JavaUtil.composeImage(subImageInfo.startX, subImageInfo.startY, tempImagePath, subImageInfo.imagePath, "100", opacityStr, imageMagickPath);
				}
				
				// No layer contributed an image, so there is no canvas to draw markers or features
				// on.
				if(addedLayerCount == 0){
					return null;
				}
				
				// 添加Marker、要素等图层
				for(int i = 1; i < viewerMap.layers.size(); i++){
					// Starts at index 1, so the first layer is never drawn as markers or features;
					// other layer types fall through the default branch untouched.
					Layer layer = viewerMap.layers.get(i);
					switch (layer.layerType) {
						case MARKER_LAYER:
							addMarkerLayer(tempImagePath, layer, viewerMap);
							break;
						case FEATURE_LAYER:
							addFeatureLayer(tempImagePath, layer, viewerMap);
							break;
						default:
							break;
					}
				}
				
				// Overwrites the canvas-derived thumbnail at the fixed size; the temp canvas is
				// left in place.
				IM4JavaUtil.resizeImage(tempImagePath, thumbnailPath, thumbnailWidth, thumbnailHeight, imageMagickPath);
				
			} catch (IOException e) {
				logger.warn("create thumbnail exception.", e);
			} catch (InterruptedException e) {
				logger.warn("create thumbnail exception.", e);
			} catch (IM4JavaException e) {
				logger.warn("create thumbnail exception.", e);
			} catch (JSONException e) {
				logger.warn("convert feature layer style exception while creating thumbnail.", e);
			}
		}
		// Still the empty string set above when the map had no layers.
		return thumbnailPath;
	}	

	/**
	 * Computes the layer's bounds clipped to the map extent and its pixel size and top-left offset
	 * on the canvas, then builds a request URL or local image path per source type. Example: map
	 * left 0 and top 1000, layer left 200 and top 800, resolution 10 gives startX 20 and startY
	 * 20.
	 */
	private LayerSubImageInfo getSubImageInfo(Layer layer, ViewerMap map) throws ClientProtocolException, IOException,
				InterruptedException, IM4JavaException {
		
		if(layer.type == null) {
			return null;
		}
		String imageUrl = "";
		Rectangle2D layerBounds = MapThumbnailUtil.getLayerExtent(layer.bounds, map.extent);
		double mapScale = map.resolution;
		// Floor keeps the requested sub-image inside the canvas size, which uses ceil.
		int subImageWidth = (int) Math.floor(Math.abs((layerBounds.getRight() - layerBounds.getLeft()) / mapScale));
		int subImageHeight = (int) Math.floor((Math.abs((layerBounds.getTop() - layerBounds.getBottom()) / mapScale)));
		int leftTopPointX = (int) Math.floor(Math.abs((layerBounds.getLeft() - map.extent.getLeft()) / mapScale));
		int leftTopPointY = (int) Math.floor(Math.abs((map.extent.getTop() - layerBounds.getTop()) / mapScale));
		
		LayerSubImageInfo subImageInfo = new LayerSubImageInfo();
		subImageInfo.height = subImageHeight;
		subImageInfo.width = subImageWidth;
		subImageInfo.startX = leftTopPointX;
		subImageInfo.startY = leftTopPointY;
		
		switch (layer.type) {
			case SUPERMAP_REST:
				// 添加中文路径支持，对服务地址的最后一段进行编码
				String boundsStr = JSON.toJSONString(layerBounds);
				String encodeBaseUrl = encodeLastSegment(layer.url);
				imageUrl = encodeBaseUrl + "/image.png?" + "viewBounds=" + boundsStr;
				String layerId = LayerAnalyzerUtils.getLayersID(layer);
				if (!StringUtils.isBlank(layerId)) {
					imageUrl = imageUrl + "&layersID=" + layerId;
				}
				imageUrl = imageUrl + "&width=" + subImageWidth + "&height=" + subImageHeight + "&transparent=true";
				imageUrl = imageUrl + "&prjCoordSys={\"epsgCode\":" + map.epsgCode + "}";
				// These replacements run over the whole assembled URL, turning quotes, braces and
				// brackets from the JSON bounds and the prjCoordSys value into escapes.
				imageUrl = StringUtils.replace(imageUrl, "\"", "%22");
				imageUrl = StringUtils.replace(imageUrl, "{", "%7b");
				imageUrl = StringUtils.replace(imageUrl, "}", "%7d");
				imageUrl = imageUrl.replace("[", "%5b");
				imageUrl = imageUrl.replace("]", "%5d");
				break;
			case WMS:
				// Parses the version and CRS from the layer URL's query string; only the part
				// before "?" is reused as the request base.
				Map map1 = new LayerAnalyzerUtils().analyzeWmsParameter(layer.url, null);
				String version = (String) map1.get("version");
				
				String wmsBaseUrl = encodeLastSegment(StringUtils.substringBefore(layer.url, "?"));
				wmsBaseUrl = wmsBaseUrl + "?";
				if(StringUtils.isBlank(layer.name)){
					// Writes the default layer name back into the layer object itself, so the
					// caller's layer is changed.
					layer.name = "0";
				}
				
				// 未指定版本时按WMS 1.1.1请求
				if (StringUtils.isBlank(version) || version.equals("1.1.1")) {
					// WMS 1.1.1 uses SRS with the map's EPSG code and always lists the bounding
					// box in x,y order.
					imageUrl = wmsBaseUrl + "LAYERS=" + layer.name + "&SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&STYLES=&FORMAT=image/png";
					imageUrl = imageUrl + "&SRS=EPSG:" + map.epsgCode + "&WIDTH=" + subImageWidth + "&HEIGHT=" + subImageHeight;
					String bbox = layerBounds.leftBottom.x + "," + layerBounds.leftBottom.y + "," + layerBounds.rightTop.x
									+ "," + layerBounds.rightTop.y;
					imageUrl = imageUrl + "&BBOX=" + bbox;
				} else {
					String crs = (String) map1.get("epsgCRS");
					// 添加默认坐标系
					if(StringUtils.isBlank(crs)){
						// Falls back to CRS:84 when the URL carries no EPSG CRS.
						crs = "CRS:84";
					}
					imageUrl = wmsBaseUrl + "LAYERS=" + layer.name + "&SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&STYLES=&FORMAT=image/png";
					imageUrl = imageUrl + "&CRS=" + crs + "&WIDTH=" + subImageWidth + "&HEIGHT=" + subImageHeight;
					// Needs digits after the last colon: "EPSG:4326" yields 4326 and the default
					// "CRS:84" yields 84.
					int epsgCode = Integer.valueOf(StringUtils.substringAfterLast(crs, ":"));
					String bbox = "";
					// For some EPSG codes WMS 1.3.0 expects the axis order reversed, so the box is
					// written as y,x pairs.
					if(LayerAnalyzerUtils.needInverseWMS130Bounds(epsgCode)) {
						bbox = layerBounds.leftBottom.y + "," + layerBounds.leftBottom.x + "," + layerBounds.rightTop.y
							+ "," + layerBounds.rightTop.x;
					} else {
						bbox = layerBounds.leftBottom.x + "," + layerBounds.leftBottom.y + "," + layerBounds.rightTop.x
							+ "," + layerBounds.rightTop.y;
					}
					imageUrl = imageUrl + "&BBOX=" + bbox;
				}
				break;
			case WMTS:
				// Tiled and third-party sources delegate to helpers that receive the same
				// ImageMagick path and return the image location for composition.
				WMTSThumbnail wmtsThumbnail = new WMTSThumbnail(imageMagickPath);
				imageUrl = wmtsThumbnail.createSubImage(layer, map);
				break;
			case CLOUD:
				CloudMapThumbnail cloudThumbnail = new CloudMapThumbnail(imageMagickPath);
				imageUrl = cloudThumbnail.creatSubImage(layer, map);
				break;
			case TIANDITU_VEC:
			case TIANDITU_IMG:
			case TIANDITU_TER:
				TiandituThumbnail tiandituThumbnail = new TiandituThumbnail(imageMagickPath);
				imageUrl = tiandituThumbnail.creatSubImage(layer, map);
				break;
			case BAIDU:
				BaiduThumbnail baiduThumbnail = new BaiduThumbnail(imageMagickPath);
				imageUrl = baiduThumbnail.creatSubImage(layer, map);
				break;
			case SIWEI:
				SiweiThumbnail siweiThumbnail = new SiweiThumbnail(imageMagickPath);
				imageUrl = siweiThumbnail.createSubImage(layer,map);
				break;
			// Any other source type leaves imageUrl empty, which the caller treats as no image.
			default:
				break;
		}
		// The offsets are returned even for an empty path; the caller checks the path first.
		subImageInfo.imagePath = imageUrl;
		return subImageInfo;
	}
	
	/**
	 * Percent-encodes the text after the final slash unless it already looks UTF-8 encoded; with
	 * no slash the whole string is that segment. StringUtils.replace swaps every occurrence of the
	 * segment, not just the last.
	 */
	private String encodeLastSegment(String url){
		String suffName = StringUtils.substring(url, StringUtils.lastIndexOf(url, "/") + 1);
		boolean encoded = LayerAnalyzerUtils.isEncodedByUTF8(suffName);
		if (!encoded) {
			url = StringUtils.replace(url, suffName, LayerAnalyzerUtils.encodeName(suffName));
		}
		return url;
	}
	
	private void addMarkerLayer(String baseImagePath, Layer layer, ViewerMap map)
			throws IOException, InterruptedException, IM4JavaException {
		
		// Guards against being called with a non-marker layer; the switch in the caller already
		// routes only marker layers here.
		if(layer.layerType == null || layer.layerType != LayerType.MARKER_LAYER){
			return;
		}
		
		// 将Marker添加到影像中
		List<IMMarkerInfo> imMarkerInfos = new ArrayList<IMMarkerInfo>();
		Rectangle2D mapExtent = map.extent;
		double mapScale = map.resolution;
		// 计算所有Marker的X, Y, markerName后添加到影像中
		for (Marker marker : layer.markers) {
			// Each marker is placed by the first point of its geometry; markers outside the map
			// extent are skipped.
			Point2D geoCoordinate = marker.getGeometry().getPoints().get(0);
			if (!isPointInExtent(mapExtent, geoCoordinate)) {
				continue;
			}
			int[] imageCoordinate = toImagePixel(mapExtent, geoCoordinate, mapScale);
			
			// Downloads each icon only to learn its size, so a marker costs one network read
			// before the batch draw.
			BufferedImage markerImage = ImageIO.read(new URL(marker.getIcon()));
			int markerWidth = markerImage.getWidth();
			int markerHeight = markerImage.getHeight();
			// Anchors the icon's bottom centre on the point: a 24x32 icon at pixel (15,15) is
			// drawn from (3,-17).
			int xOffset = markerWidth / 2;
			int yOffset = markerHeight;
			
			imMarkerInfos.add(new IMMarkerInfo(imageCoordinate[0] - xOffset, imageCoordinate[1] - yOffset, 
					markerWidth, markerHeight, marker.getIcon()));
		}
		if (imMarkerInfos.size() > 0) {
			// All visible markers are drawn in one batch call that writes back over the canvas.
			IM4JavaUtil.batchAddMarkersToImage(baseImagePath, imMarkerInfos, layer.opacity, baseImagePath, imageMagickPath);
		}
	}
	
	/**
	 * Edges count as inside, since only strictly smaller or larger coordinates are rejected.
	 */
	private boolean isPointInExtent(Rectangle2D extent, Point2D point) {
		
		if (point.x < extent.getLeft() || point.x > extent.getRight()) {
			return false;
		}
		if (point.y < extent.getBottom() || point.y > extent.getTop()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Converts map coordinates to canvas pixels with the origin at the top-left and y growing
	 * downward. Example: extent left 100 and top 500, point (130,470), resolution 2 gives (15,15).
	 */
	private int[] toImagePixel(Rectangle2D mapExtent, Point2D geoCoordinate, double mapScale) {
		
		int x = 0;
		int y = 0;
		x = (int) Math.floor(Math.abs((geoCoordinate.x - mapExtent.getLeft()) / mapScale));
		y = (int) Math.floor(Math.abs((mapExtent.getTop() - geoCoordinate.y) / mapScale));
		
		return new int[] {x,y};
	}
	
	private void addFeatureLayer(String baseImagePath, Layer layer, ViewerMap map) 
			throws JSONException, IOException, InterruptedException, IM4JavaException {
		
		if (!LayerType.FEATURE_LAYER.equals(layer.layerType)) {
			return;
		}
		
		Rectangle2D mapExtent = map.extent;
		List<IMPointInfo> imPointInfos = new ArrayList<IMPointInfo>();
		List<IMMarkerInfo> imMarkerInfos = new ArrayList<IMMarkerInfo>();
		// Points are collected and drawn in batches after the loop, while each line or polygon
		// part is drawn immediately, so batched points and icons end up above this layer's lines
		// and polygons.
		for (Feature feature : layer.features) {
			if (StringUtils.equals(feature.getGeometry().getType(), "point")) {
				Point2D geoPoint = feature.getGeometry().getPoints().get(0); 
				if (!isPointInExtent(mapExtent, geoPoint)) {
					continue;
				}
				PointStyle pointStyle = resolvePointStyle(layer.style, feature);
				int[] point = toImagePixel(mapExtent, geoPoint, map.resolution);
				// A point with an external graphic is drawn as an icon at its pixel plus the
				// style's offsets and size, instead of as a styled circle.
				if (StringUtils.isNotBlank(pointStyle.getExternalGraphic())) {
					String externalGraphicUrl = pointStyle.getExternalGraphic();
					// 非绝对路径
					if (!externalGraphicUrl.startsWith("http")) {
						// A relative graphic path is kept only when it contains
						// static/images/markers; otherwise the feature is dropped, not drawn as a
						// plain point.
						int markersIndex = externalGraphicUrl.indexOf("static/images/markers");
						if (markersIndex < 0) {
							continue;
						}
						String resourcePath = externalGraphicUrl.substring(markersIndex);
						String localServicesUrl = LocalServicesRegister.getInstance().getLocalDirectoryServicesURL();
						// localServicesUrl= “.../iportal/services/”
						int len = localServicesUrl.indexOf("services");
						// Keeps the local services URL up to "services" and appends apps/ plus the
						// markers path, so a base ending in iportal/services/ becomes one ending
						// in iportal/apps/static/images/markers/...
						localServicesUrl = localServicesUrl.substring(0, len);
						externalGraphicUrl = localServicesUrl + "apps/" + resourcePath;
					}
					imMarkerInfos.add(new IMMarkerInfo(point[0] + (int) pointStyle.getGraphicXOffset(), point[1]
							+ (int) pointStyle.getGraphicYOffset(), (int) pointStyle.getGraphicWidth(),
							(int) pointStyle.getGraphicHeight(), externalGraphicUrl));
				} else {
					imPointInfos.add(new IMPointInfo(point[0], point[1], pointStyle));
				}
			} else if (StringUtils.equals(feature.getGeometry().getType(), "line")) {
				// Clipping to the map extent can split one line into several parts; an empty
				// result means the line lies wholly outside.
				GeometryClipper.ClipResult clipResult = GeometryClipper.clip(toServiceGeometry(feature.getGeometry()), mapExtent);
				if (clipResult.geometry.points.length == 0) {
					continue;
				}
				LineStyle lineStyle = resolveLineStyle(layer.style, feature);
				List<Point2D> clippedPoints = Arrays.asList(clipResult.geometry.points);
				int start = 0;// 每个parts的起始点索引
				int end = 0;// 每个parts的结束点索引
				int[] parts = clipResult.geometry.parts;
				for (int i = 0; i < parts.length; i++) {
					// parts holds point counts per part, so start and end walk the flat point
					// array: parts {3,2} gives sublists [0,3) and [3,5).
					end = end + parts[i];
					List<Point2D> geoPoints = clippedPoints.subList(start, end);
					int[][] points = new int[geoPoints.size()][2];
					for (int p = 0; p < geoPoints.size(); p++) {
						int[] point = toImagePixel(mapExtent, geoPoints.get(p), map.resolution);
						points[p] = point;
					}
					// Each part is drawn with its own ImageMagick call on the canvas.
					IM4JavaUtil.addPolylineToImage(baseImagePath, points, lineStyle, layer.opacity, imageMagickPath);
					start = end;
				}
			} else if (StringUtils.equals(feature.getGeometry().getType(), "polygon")) {
				// Polygons are clipped and split into parts the same way as lines.
				GeometryClipper.ClipResult clipResult = GeometryClipper.clip(toServiceGeometry(feature.getGeometry()), mapExtent);
				if (clipResult.geometry.points.length == 0) {
					continue;
				}
				PolygonStyle polygonStyle = resolvePolygonStyle(layer.style, feature);
				List<Point2D> points = Arrays.asList(clipResult.geometry.points);
				int start = 0;
				int end = 0;
				int[] parts = clipResult.geometry.parts;
				for (int i = 0; i < parts.length; i++) {
					end = end + parts[i];
					List<Point2D> geoPoints = points.subList(start, end);
					int[][] imagePoints = new int[geoPoints.size()][2];
					for (int p = 0; p < geoPoints.size(); p++) {
						int[] point = toImagePixel(mapExtent, geoPoints.get(p), map.resolution);
						imagePoints[p] = point;
					}
					IM4JavaUtil.addPolygonToImage(baseImagePath, imagePoints, polygonStyle, layer.opacity, imageMagickPath);
					start = end;
				}
			}
		}
		
		// Batched points are drawn before batched icons, so icons appear on top.
		if (imPointInfos.size() > 0) {
			IM4JavaUtil.batchAddPointsToImage(baseImagePath, imPointInfos, layer.opacity, imageMagickPath);
		}
		if (imMarkerInfos.size() > 0) {
			IM4JavaUtil.batchAddMarkersToImage(baseImagePath, imMarkerInfos, layer.opacity, baseImagePath, imageMagickPath);
		}
		
	}
	
	/**
	 * Chooses one style whole: built-in defaults, replaced entirely by the layer's point style if
	 * present, replaced entirely by the feature's JSON style if non-blank. Fields are never merged
	 * across levels.
	 */
	private PointStyle resolvePointStyle(LayerStyle layerStyle, Feature feature) throws JSONException {
		PointStyle retStyle = new PointStyle();
		retStyle.setFillColor("#1abd9c");
		retStyle.setStrokeColor("#3498db");
		retStyle.setPointRadius(6);
		retStyle.setStrokeWidth(1);
		if (layerStyle != null && layerStyle.getPointStyle() != null) {
			// 图层样式
			retStyle = layerStyle.getPointStyle();
		}
		if (StringUtils.isNotBlank(feature.getStyle())) {
			// 要素样式优先
			retStyle = JsonConverter.parseJson(feature.getStyle(), PointStyle.class);
		}
		return retStyle;
	}
	
	/**
	 * Same precedence as for points: defaults, then the layer's line style, then the feature's
	 * parsed JSON style, each replacing the previous one completely.
	 */
	private LineStyle resolveLineStyle(LayerStyle layerStyle, Feature feature) throws JSONException {
		LineStyle retStyle = new LineStyle();
		retStyle.setStrokeColor("#3498db");
		retStyle.setStrokeWidth(1.5);
		retStyle.setStrokeLinecap("round");
		retStyle.setStrokeDashstyle("solid");
		if (layerStyle != null && layerStyle.getLineStyle() != null) {
			// 图层样式
			retStyle = layerStyle.getLineStyle();
		}
		if (StringUtils.isNotBlank(feature.getStyle())) {
			// 要素样式优先
			retStyle = JsonConverter.parseJson(feature.getStyle(), LineStyle.class);
		}
		return retStyle;
	}
	
	/**
	 * Same whole-replacement precedence for polygons, with defaults for fill, stroke, cap and
	 * dash.
	 */
	private PolygonStyle resolvePolygonStyle(LayerStyle layerStyle, Feature feature) throws JSONException {
		PolygonStyle retStyle = new PolygonStyle();
		retStyle.setFillColor("#1abd9c");
		retStyle.setStrokeColor("#3498db");
		retStyle.setStrokeWidth(1);
		retStyle.setStrokeLinecap("round");
		retStyle.setStrokeDashstyle("solid");
		if (layerStyle != null && layerStyle.getPolygonStyle() != null) {
			// 图层样式
			retStyle = layerStyle.getPolygonStyle();
		}
		if (StringUtils.isNotBlank(feature.getStyle())) {
			// 要素样式优先
			retStyle = JsonConverter.parseJson(feature.getStyle(), PolygonStyle.class);
		}
		return retStyle;
	}
	
	/**
	 * Wraps the feature's points as a single-part line or region for the clipper; other types
	 * return null, though callers reach this only for line and polygon features.
	 */
	private Geometry toServiceGeometry(com.torrerio.iportal.web.commontypes.Geometry geometry) {
		Geometry retGeometry = new Geometry();
		if ("polygon".equals(geometry.getType())) {
			retGeometry.type = GeometryType.REGION;
		} else if ("line".equals(geometry.getType())) {
			retGeometry.type = GeometryType.LINE;
		} else {
			return null;
		}
		
		int pointsSize = geometry.getPoints().size();
		retGeometry.points = geometry.getPoints().toArray(new Point2D[pointsSize]);
		retGeometry.parts = new int[] {pointsSize};
		return retGeometry;
	}
	
	/**
	 * Result of getSubImageInfo: where to get the layer image and its top-left pixel on the
	 * canvas.
	 */
	public static class LayerSubImageInfo {
		public String imagePath;
		public int startX;
		public int startY;
		public int width;
		public int height;
	}
	
	/**
	 * Icon placement for batch drawing; x and y are the icon's top-left pixel after anchor or
	 * style offsets are applied.
	 */
	public static class IMMarkerInfo {
		public int x;
		public int y;
		public int width;
		public int height;
		public String markerPath;
		
		public IMMarkerInfo(int x, int y, int width, int height, String markerPath) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.markerPath = markerPath;
		}
	}
	
	/**
	 * A styled point to draw at pixel x, y when no external graphic is set.
	 */
	public static class IMPointInfo {
		public int x;
		public int y;
		public PointStyle pointStyle;
		
		public IMPointInfo(int x, int y, PointStyle pointStyle) {
			this.x = x;
			this.y = y;
			this.pointStyle = pointStyle;
		}
	}
	
}
