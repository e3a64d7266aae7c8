/*
 * Base for map measuring endpoints, where each subclass only answers isMeasureDistance.
 * runArithMetic then measures either a distance along the given points or an area. Parameters
 * arrive as point2Ds, unit and distanceMode. The unit defaults to meters, and the coordinate
 * system is taken from the request. For areas, the point list is split into rings, with the first
 * ring as the outer boundary and later ones as holes. The map's default coordinate system is also
 * passed to templates.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.DistanceMode;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public abstract class MeasureResourceBase extends SimpleAlgorithmResultResourceBase {
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = loggerFactory.getLocLogger(MeasureResourceBase.class); 
	private ResourceManager resourceManager = new ResourceManager("resource/MappingResources");
	protected String mapName;
	protected MappingUtil mappingUtil = new MappingUtil(this);

	public MeasureResourceBase(Context context, Request request, Response response) {
		super(context, request, response);
		mapName = mappingUtil.getMapName(getRequest());
		// All later map lookups use this trimmed name.
		mapName = mapName.trim();
	}

	public boolean isResourceExist() {
		return mappingUtil.isMapExist(mapName);
	}

	/**
	 * Declares the type each request parameter is converted to. distanceMode arrives as text and
	 * is turned into a DistanceMode in runArithMetic.
	 */
	protected Map<String, Class> createArithParamClassMappings() {
		Map<String, Class> params = new HashMap<String, Class>();
		params.put("point2Ds", Point2D[].class);
		params.put("unit", Unit.class);
		params.put("distanceMode", String.class);
		return params;
	}

	protected abstract boolean isMeasureDistance();

    @Override
    public Map<Object, Object> getCustomVariableMap() {
        Map<Object, Object> map = new HashMap<Object, Object>();
        MapParameter mapParam = null;
        try {
            // Failure to read the default map parameter becomes a 500 response. A null parameter
            // just leaves defaultMapPrjCoordSys out.
            mapParam = mappingUtil.getMapComponent(mapName).getDefaultMapParameter(mapName);
        } catch (MapException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager.getMessage(MapRestResource.mapComponentGetDefaultMapParameterError.name()), e);
        }
        if(mapParam != null) {
            map.put("defaultMapPrjCoordSys",mapParam.prjCoordSys);
        }
        return map;
	}

	@Override
	protected Object runArithMetic(Map params) {
		MeasureResult measureResult = null;
		// With no parameters at all, nothing is measured, and a result with distance and area both
		// -1 is returned.
		if (params != null && params.size() != 0) {
			Point2D[] point2Ds = (Point2D[])params.get("point2Ds");
			Unit unit = (Unit) params.get("unit");
			String distanceModeName = (String) params.get("distanceMode");
			if (unit == null) {
				unit = Unit.METER;
			}
			// Fewer than two points is a 400 client error, for distance and for area alike.
			if(point2Ds == null || point2Ds.length < 2) {
				HttpException httpException = new HttpException(resourceManager.getMessage(MapRestResource.MeasureResourceBaseRunArithMeticParamPoint2DsUnvalid.name()));
				httpException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				throw httpException;
			}else {
				MeasureParameter measureParameter = new MeasureParameter();
				measureParameter.prjCoordSys = mappingUtil.getRequestPrjcoordSys();
				measureParameter.unit = unit;
				if(StringUtils.isNoneBlank(distanceModeName))
					measureParameter.distanceMode = DistanceMode.valueOf(distanceModeName);
				com.torrerio.services.components.Map mapComponent = mappingUtil.getMapComponent(mapName);
				try {
					if (isMeasureDistance()) {
						//olInput 单线计算距离
						measureResult = mapComponent.measureDistance(mapName, point2Ds, measureParameter);;
					} else {
						//计算面积，需要判断是否是单个polygon，还是带有hole的polygon
						List<List<Point2D>> rings = new ArrayList<List<Point2D>>();
						// A ring is cut where a point repeats the current ring's first point.
						// Example: A B C A D E F D gives rings [A B C A] and [D E F D]. At the
						// first repeat, i is advanced so that D starts the next ring. When no
						// point repeats the start, all points form one ring that ends at the last
						// point.
						List<Point2D> point2dList = new ArrayList<Point2D>();
						Point2D start = point2Ds[0];
						point2dList.add(start);
						for(int i=1;i<point2Ds.length;i++){
							if(point2Ds[i].equals(start)){
								// When the closing point is followed by exactly one more point,
								// that point starts a list which the loop ends before adding to
								// rings.
								if(i < point2Ds.length - 1){
									//不是point2Ds的最后一个点，防止单独一个点造成Ring，当前Ring结束，开始新的Ring
									point2dList.add(point2Ds[i]);
									start = point2Ds[++i];
									rings.add(point2dList);
									point2dList = new ArrayList<Point2D>();
									point2dList.add(start);
								} else {
									//point2Ds的最后一个点，单链表中加入该点
									point2dList.add(point2Ds[i]);
									//该Ring结束，其不是Hole形状
									rings.add(point2dList);
								}
							} else {
								point2dList.add(point2Ds[i]);
								//point2Ds的最后一个点，Ring结束
								if(i == point2Ds.length - 1){
									rings.add(point2dList);
								}
							}
						}
						// Example: rings measuring 100 and 30 give 100 - 30 = 70, since every
						// ring's area is taken as an absolute value. An area of -1 from the
						// component stops the loop and is returned as -1. The unit is taken from
						// the last ring measured.
						MeasureResult measureResultArea = new MeasureResult();
						measureResultArea.area = 0;
						// The first ring is the outer boundary; the area of each later hole ring
						// is subtracted from the total.
						for(int i = 0;  i < rings.size() ; i++){
							List<Point2D> list = rings.get(i);
							Point2D[] pointsTemp = list.toArray(new Point2D[list.size()]);
							measureResult = mapComponent.measureArea(mapName, pointsTemp, measureParameter);
							if(measureResult.area == -1){		// 方法出错
								measureResultArea.area = measureResult.area;
								measureResultArea.unit = measureResult.unit;
								break;
							}
							measureResultArea.unit = measureResult.unit;
							if (i == 0) {
								measureResultArea.area += Math.abs(measureResult.area);
							} else {
								measureResultArea.area -= Math.abs(measureResult.area);
							}
						}
						measureResult = measureResultArea;
					}

				} catch (Exception e) {
					// Any exception thrown while measuring becomes a 400 response carrying its
					// message.
					logger.debug(e.getMessage(), e.getCause());
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
				}
			}
		} else {
			measureResult = new MeasureResult();
			measureResult.distance = -1;
			measureResult.area = -1;
		}
		return measureResult;
	}

	@Override
	protected void checkUrlParamValid(Map urlParam) {

	}

}
