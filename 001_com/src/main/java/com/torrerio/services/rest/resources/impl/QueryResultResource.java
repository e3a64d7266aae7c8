/*
 * Serves a stored query result as a highlighted map image. The result ID comes from the request
 * path, the map comes from the map name in the request, and the query runs through MappingUtil.
 * getImageURL gathers every feature geometry in the result into one highlight target. It applies
 * styling, view and image options taken from the URL parameters, and can reproject the highlights
 * to longitude/latitude. It then asks the map component for a tracking-layer image and rewrites
 * that image URL's port and host from the incoming request.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.HighlightTarget;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.TrackingLayer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resources.AlgorithmResultResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.Tool;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Fills in the hooks of AlgorithmResultResource with map-specific behaviour, all routed through
 * the one MappingUtil built in the constructor.
 */
public class QueryResultResource extends AlgorithmResultResource {

	/**
	 * The message conveyor, logger factory and logger are static, shared by all instances, and use
	 * the JVM default locale at class load time.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
			messageConveyor);
	private static LocLogger logger = loggerFactory
			.getLocLogger(QueryResultResource.class);
	private MappingUtil mappingUtil;

	public QueryResultResource(Context context, Request request,
			Response response) {
		super(context, request, response);

		// The MappingUtil is bound to this resource instance, and every map lookup, existence
		// check and query in this class goes through it.
		mappingUtil = new MappingUtil(this);
	}

	protected String getArithName() {
		return "queryResult";
	}

	/**
	 * Reads the queryResultID path attribute and cuts it at the last dot, so "a.b.json" yields
	 * "a.b"; an ID without a dot is returned unchanged.
	 */
	protected String getArithResultID() {
		String id = null;
		id = (String) getRequest().getAttributes().get("queryResultID");
		if (id.indexOf('.') != -1) {
			id = id.substring(0, id.lastIndexOf('.'));
		}
		return id;
	}

	/**
	 * Existence is checked for the map named in the request, not for the query result itself.
	 */
	protected boolean isFatherResourceExist() {
		return mappingUtil.isMapExist(getMapName());
	}

	/**
	 * The parameters are passed unchanged to MappingUtil.query for the map named in the request;
	 * getImageURL only extracts geometries when the result is a QueryResult.
	 */
	protected Object runArithMetic(Map<String, Object> arithParams) {

		return mappingUtil.query(getMapName(), arithParams);
	}

	private String getMapName() {
		return mappingUtil.getMapName(getRequest());
	}

	private com.torrerio.services.components.Map getMapComponent(String mapName) {
		return mappingUtil.getMapComponent(mapName);
	}

	protected URL getImageURL(Object arithResult) {

		URL urlOfArithResult = null;
		MapImage mapImage = null;

		// Every failure below, including number-format errors and decoding errors, is logged at
		// debug level and rethrown as an HTTP 500 HttpException.
		Decoder decoder = getAdaptedDecoder(getUrlParamsVariant()
				.getMediaType());
		
		// Every URL option below is optional; each one overrides the default map parameter only
		// when its key is present and the value decodes to something usable.
		Map urlParam = getURLParameter();

		HighlightTarget ht = new HighlightTarget();
		Geometry[] geometries = null;
		List<Geometry> geometryList = new ArrayList<Geometry>();
		MapParameter mapParameter = null;
		com.torrerio.services.components.Map mapComponent = null;
		Object[] geoObjotmArray = null;
		
		try {
			// 获得默认的地图控制参数
			mapComponent = getMapComponent(getMapName());
			// Starts from the map's default parameters, which the following steps change in place
			// before rendering.
			mapParameter = mapComponent.getDefaultMapParameter(getMapName());

			Recordset[] recordsets = null;
			Feature[] features = null;
			// A result that is not a QueryResult leaves the geometry list empty, so the highlight
			// target gets no geometries.
			if (arithResult instanceof QueryResult) {
				QueryResult result = (QueryResult) arithResult;
				recordsets = result.recordsets;
				// 获取QueryResult里的所有的Geometry
				if (recordsets != null && recordsets.length > 0) {
					for (int j = 0; j < recordsets.length; j++) {
						Recordset record = recordsets[j];
						if (record != null) {
							features = record.features;
							if (features != null && features.length > 0) {
								for (int k = 0; k < features.length; k++) {
									// Null recordsets and null feature arrays are skipped, and
									// geometries are added in recordset order: two recordsets with
									// 3 and 2 features give 5 geometries.
									geometryList.add(features[k].geometry);
								}
							}	
						}
					}
				}
			}
			
			// 将list转换为Geometry[]
			geoObjotmArray = geometryList.toArray();
			
			// 存入geometries
			if(geoObjotmArray != null && geoObjotmArray.length > 0){
				// The Object[] from toArray is copied into a typed Geometry[]; with no geometries
				// the array stays null and the target keeps its own default.
				geometries = new Geometry[geoObjotmArray.length];
				for (int m = 0; m < geoObjotmArray.length; m++) {
					geometries[m] = (Geometry)geoObjotmArray[m];
				}
			}
			
			if (geometries != null) {
				ht.geometries = geometries;
			}
			// 根据请求中的Url参数，设置图层高亮显示风格
			if (urlParam != null && urlParam.containsKey("style")) {
				Style style = decoder.toObject(
						(String) (urlParam.get("style")), Style.class);
				if (style != null) {
					ht.style = style;
				}
			}

			// 得到image并返回URL

			List<HighlightTarget> highLightList = new ArrayList<HighlightTarget>();
			// The single target sits at index 0 of a new tracking layer that replaces any tracking
			// layer in the defaults; the reprojection step relies on that index.
			highLightList.add(ht);

			TrackingLayer trackingLayer = new TrackingLayer();
			trackingLayer.highlightTargets = highLightList;

			mapParameter.trackingLayer = trackingLayer;

			ImageOutputOption imageOption = new ImageOutputOption();
		
			// Only scale or viewBounds set isSetViewer, and only center sets isSetCenter; a viewer
			// or width/height alone does not stop the view from being fitted to the highlights.
			boolean isSetViewer = false, isSetCenter = false;
			boolean is2EarthTransform = false;
			// The original projection is captured before useGeoCoordSys can replace it, because
			// the highlight geometries are later converted from this source system.
			PrjCoordSys prjCoordSys = mapParameter.prjCoordSys;

			if (urlParam != null) {
				if (urlParam.containsKey("center")) {
					Point2D point2D = decoder
							.toObject((String) urlParam.get("center"),
									Point2D.class);
					if (point2D != null) {
						mapParameter.center = point2D;
						isSetCenter = true;
					}
				}
				if (urlParam.containsKey("scale")) {
					double scale = decoder.toObject((String) urlParam
							.get("scale"), double.class);
					// A decoded scale of zero counts as absent and keeps the default scale.
					if (scale != 0) {
						// 请求中有scale参数时，设置地图的比例尺
						mapParameter.scale = scale;

						isSetViewer = true;
					}
				}
				if (urlParam.containsKey("viewBounds")) {
					Rectangle2D g2D = decoder.toObject(
							(String) urlParam.get("viewBounds"),
							Rectangle2D.class);
					if (g2D != null) {
						// 请求中有viewBounds参数时，设置地图的显示范围
						mapParameter.viewBounds = g2D;
						isSetViewer = true;
						mapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
					}
				}
				// An explicit viewer rectangle takes precedence, and width/height are read only
				// without it: width=800&height=600 gives a viewer of (0, 0, 800, 600).
				if (urlParam.containsKey("viewer")) {
					Rectangle rec = decoder.toObject(
							(String) urlParam.get("viewer"), Rectangle.class);
					if (rec != null) {
						mapParameter.viewer = rec;
					}
				} else if (urlParam.containsKey("width")
						|| urlParam.containsKey("height")) {
					// 请求中有宽或者高的像素参数时，设置地图的像素大小
					String widthInUrl = (String) urlParam.get("width");
					String heightInUrl = (String) urlParam.get("height");
					int width = Integer.parseInt(widthInUrl);
					int height = Integer.parseInt(heightInUrl);
					mapParameter.viewer = new Rectangle(0, 0, width, height);
				}
				// 设置地图的背景色
				if (urlParam.containsKey("backColor")) {
					Color backColor = null;
					backColor = decoder
							.toObject((String) urlParam.get("backColor"),
									Color.class);
					if (backColor != null) {
						imageOption.backColor = backColor;
					}
				}
				// 设置地图的前景色
				if (urlParam.containsKey("foreColor")) {
					Color foreColor = null;
					foreColor = decoder
							.toObject((String) urlParam.get("foreColor"),
									Color.class);
					if (foreColor != null) {
						imageOption.foreColor = foreColor;
					}
				}
				// 设置地图的透明度
				if (urlParam.containsKey("transparent")) {
					boolean transparent = false;
					transparent = decoder.toObject(
							(String) urlParam.get("transparent"), boolean.class);
					// transparent is applied whenever the key exists, including an explicit false.
					imageOption.transparent = transparent;
				}
				
				// Only the presence of useGeoCoordSys matters, not its value. Earth projections
				// other than longitude/latitude switch on dynamic projection to
				// longitude/latitude, while non-earth or already geographic maps stay unchanged.
				if (urlParam.containsKey("useGeoCoordSys")) {
					// 设置是否使用经纬度坐标参数
					if (mapParameter.prjCoordSys.type != PrjCoordSysType.PCS_NON_EARTH
							&& mapParameter.prjCoordSys.type != PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE) {
						is2EarthTransform = true;
					} else {
						is2EarthTransform = false;
					}

					if (is2EarthTransform == true) {
						mapParameter.dynamicProjection = true;
						PrjCoordSys prj = new PrjCoordSys();
						prj.type = PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE;
						mapParameter.prjCoordSys = prj;
					}

				}

			}

			// The first highlight target is replaced by a copy whose geometries are converted from
			// the original projection, keeping its style and leaving it the only target.
			if (is2EarthTransform) {
				if (mapParameter.trackingLayer != null
						&& mapParameter.trackingLayer.highlightTargets != null) {
					HighlightTarget target = null;
					target = mapParameter.trackingLayer.highlightTargets
							.get(0);
					// 原来的高亮风格要去除掉
					mapParameter.trackingLayer.highlightTargets.remove(0);
					HighlightTarget newHtarget = null;
					newHtarget = new HighlightTarget(target);
					if (newHtarget.geometries != null) {
						Geometry[] newGeometries = new Geometry[newHtarget.geometries.length];
						for (int i = 0; i < newHtarget.geometries.length; i++) {
							newGeometries[i] = MappingUtil.getEarthGeometry(
									prjCoordSys, newHtarget.geometries[i]);
						}
						newHtarget.geometries = newGeometries;
					}
					mapParameter.trackingLayer.highlightTargets
							.add(newHtarget);
				}

			}

			// When the request gave neither scale, viewBounds nor center, MappingUtil derives the
			// view bounds from the highlighted geometries.
			if (isSetViewer == false && isSetCenter == false) {
				mappingUtil.setViewBoundsByHighlightTargets(mapParameter);
			}
			

			// This runs after the view bounds are final, so the adjusted viewer height matches the
			// bounds actually used.
			if (isRectifyViewer()) {
				fitViewerToBounds(mapParameter);
			}
			
			mapParameter.returnImage = true;

			// The layers field is cleared before the map component renders the tracking-layer
			// image with the chosen image options.
			mapParameter.layers = null;

			// 获取地图存储器，获取地图图片
			mapComponent = getMapComponent(getMapName());
			mapImage = mapComponent.getTrackingLayerImage(mapParameter, imageOption);

			if (mapImage != null && mapImage.imageUrl != null) {
				// The port is replaced with the request's port and the IP part with the request's
				// host domain; a missing image or image URL leaves the returned URL null.
				mapImage.imageUrl = HttpUtil.replacePortPart(mapImage.imageUrl,
						getRequest());
				mapImage.imageUrl = Tool.replaceIPPart(mapImage.imageUrl,
						getRequest().getResourceRef().getHostDomain());
				urlOfArithResult = new URL(mapImage.imageUrl);
			}
		} catch (Exception e) {
			logger.debug(e.getMessage(), e.getCause());
			throw new HttpException(Status.SERVER_ERROR_INTERNAL,
					e.getMessage(), e);
		}
		return urlOfArithResult;
	}

	// 按显示范围的宽高比调整视口高度
	private void fitViewerToBounds(MapParameter mapParameter) {
		if(mapParameter.viewBounds != null && mapParameter.viewer != null){
			double geoWidth = mapParameter.viewBounds.width();
			double geoHeight = mapParameter.viewBounds.height();
			int viewerWidth = mapParameter.viewer.getWidth();
			int newViewerHeight = (int) (viewerWidth * geoHeight / geoWidth);
			mapParameter.viewer = new Rectangle(0, 0, viewerWidth, newViewerHeight);
		}
	}
	
	/**
	 * Returns true only when rectifyViewer is present and equals "true" ignoring case; any other
	 * value, or no key, gives false.
	 */
	private boolean isRectifyViewer() {
		boolean rectifyViewer = false;
		Map urlParaMap = getURLParameter();

		if (urlParaMap.containsKey("rectifyViewer")) {
			String valString = (String) urlParaMap.get("rectifyViewer");
			if (valString != null && valString.equalsIgnoreCase("true")) {
				rectifyViewer = true;
			}
		}
		return rectifyViewer;
	}


	protected Class createRequestEntityObjectClass() {
		return QueryResult.class;
	}

	/**
	 * 获取该对象可以响应的mediatype类型
	 */
	@Override
	public List<MediaType> getSupportedMediaTypes() {
		// Inherited types whose name starts with "image" are dropped while the other types keep
		// their order, and PNG is then added as the only image type offered.
		List<MediaType> types = new ArrayList<MediaType>();
		List<MediaType> imageMediaType = super.getSupportedMediaTypes();
		for (MediaType type : imageMediaType) {
			if (!type.getName().startsWith("image")) {
				types.add(type);
			}
		}
		types.add(MediaType.IMAGE_PNG);

		return types;
	}
}
