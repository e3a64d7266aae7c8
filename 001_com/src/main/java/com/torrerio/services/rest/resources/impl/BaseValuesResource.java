/*
 * Serves geometry-filtered dataset value requests and turns JSON bounds into Geometry objects. The
 * constructor swaps DELETE for POST among the supported operations, and only a POST yields a
 * request body. getGeometry reads one geometry from the "bounds" URL parameter, and getGeometrys
 * reads a JSON array of them. Both send each object to a private parser (rectangle, polygon,
 * circle or point) chosen by which key it holds. Every parse failure becomes an HttpException, in
 * most cases with status 400 and the JSON-format message.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.GeoCircle;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.DataRestResource;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

public class BaseValuesResource extends DatasetResource {

    public BaseValuesResource(Context context, Request restletRequest,
                              Response restletResponse) throws DataException {
        super(context, restletRequest, restletResponse);
        List<String> list = getSupportedOperations();
        // Inserting at index 2 needs the inherited list to hold at least two entries, or add
        // throws IndexOutOfBoundsException.
        list.add(2, "POST");
        list.remove("DELETE");
        addSupportedOperations(list);

    }

    @Override
    public Map getCustomVariableMap() {
        // The "getMethod" flag added here is what getGeometry looks for when it decides to skip
        // bounds parsing.
        Map map = super.getCustomVariableMap();
        map.put("getMethod", "true");
        return map;
    }
    
    @Override
    public final Object getRequestEntityObject() throws HttpException {
        String entityText = null;
        try {
            // Other methods leave entityText null, so callers get null instead of a body.
            if (getRequest().getMethod().equals(Method.POST)) {
            	entityText = getRequest().getEntityAsText();
            }
            return entityText;
        } catch (Exception e) {
            // Any failure while reading the body, not only a parse problem, is reported as 400 Bad
            // Request.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                    DataRestResource.DATASETSRESOURCE_GETREQUESTENTITYOBJECT_ENTITYTOOBJECT_FAIL), e);
        }
    }
    
    
    /**
     * 根据bounds参数解析出相应的几何对象, 并检查是否出错;
     * GET请求时返回null
     * @return Geometry
     */
    protected Geometry getGeometry() {
        Map urlParameters = getURLParameter();
        if (urlParameters == null) {
            return null;
        }

        //如果是get请求，直接返回null
        if (StringUtils.isNotEmpty((CharSequence) urlParameters.get("getMethod"))) {
            if (((String) urlParameters.get("getMethod")).equals("true")) {
                return null;
            }
            return null;
        }

        String bounds = null;
        if (urlParameters.containsKey("bounds")) {
            bounds = (String) urlParameters.get("bounds");
        }

        // A missing key and an empty value are rejected alike before any JSON parsing.
        if (StringUtils.isEmpty(bounds)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
        }
        // These are plain substring tests on the raw text, checked in the order rightTop, points,
        // circle. A bounds string that holds both "rightTop" and "points" is therefore parsed as a
        // rectangle. A single "point" object is not accepted here and falls to the final 400.
        boolean isRightTop = bounds.contains("rightTop");
        boolean isPoints = bounds.contains("points");
        boolean isCircle = bounds.contains("circle");
        JSONObject jsonObject;

        if (StringUtils.isNotEmpty((CharSequence) urlParameters.get("bounds")) && isRightTop) {
            try {
                jsonObject = new JSONObject(bounds);
                return rectangleToRegion(jsonObject);
            } catch (JSONException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                        resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
            }
        } else if (StringUtils.isNotEmpty((CharSequence) urlParameters.get("bounds")) && isPoints) {
            String boundsStr = (String) urlParameters.get("bounds");
            try {
                jsonObject = new JSONObject(boundsStr);
                return parsePoints(jsonObject);
            } catch (JSONException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                        resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
            }
        } else if (StringUtils.isNotEmpty((CharSequence) urlParameters.get("bounds")) && isCircle) {
            String boundsStr = (String) urlParameters.get("bounds");
            try {
                jsonObject = new JSONObject(boundsStr);
                return parseCircle(jsonObject);
            } catch (JSONException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                        resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
        }
    }

    /**
     * 解析rightTop,points,circle,point这四种
     */
    protected List<Geometry> getGeometrys(Object obj) {
        // Each array element is dispatched by key presence in the order rightTop, points, circle,
        // point. An element with none of them fails the whole request, and an empty array gives an
        // empty list. The argument must be a String, because it is cast before parsing.
        List<Geometry> list = Lists.newArrayList();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray((String) obj);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("rightTop")) {
                    list.add(rectangleToRegion(jsonObject));
                } else if (jsonObject.has("points")) {
                    list.add(parsePoints(jsonObject));
                } else if (jsonObject.has("circle")) {
                    list.add(parseCircle(jsonObject));
                } else if (jsonObject.has("point")) {
                    list.add(parsePoint(jsonObject));
                } else {
                    // This HttpException is not a JSONException, so it passes the catch below
                    // unchanged.
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                            resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
                }
            }
            return list;
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
        }

    }


    /**
     * 解析圆
     */
    private Geometry parseCircle(JSONObject jsonObject) {
        try {
            // Expects {"circle":{"radius":..,"centerPoint":{"x":..,"y":..}}}. A missing key makes
            // getJSONObject throw JSONException, which is turned into 400.
            JSONObject object = jsonObject.getJSONObject("circle");

            // optString returns text for numbers as well, so both 5 and "5" parse. A missing or
            // non-numeric value makes parseDouble throw NumberFormatException, an
            // IllegalArgumentException caught below.
            double radius = Double.parseDouble(object.optString("radius"));
            JSONObject centerPoint = object.getJSONObject("centerPoint");
            Double x = 0.0;
            Double y = 0.0;
            x = Double.parseDouble(centerPoint.optString("x"));
            y = Double.parseDouble(centerPoint.optString("y"));
            Point2D point2D = new Point2D(x, y);
            return new GeoCircle(0, point2D, radius);
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
        }
    }

    /**
     * 解析多边形
     */
    private Geometry parsePoints(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("points");
            // The polygon gets exactly as many vertices as the array has entries, in array order,
            // and no closing vertex is added.
            Point2D[] points = new Point2D[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                Double x = 0d, y = 0d;
                x = Double.parseDouble(object.optString("x"));
                y = Double.parseDouble(object.optString("y"));
                points[i] = new Point2D(x, y);
            }
            return Geometry.fromPoint2Ds(points, GeometryType.REGION);
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
        }
    }

    /**
     * 将矩形转换为面对象
     */
    private Geometry rectangleToRegion(JSONObject jsonObject) {
        // The four corners are emitted in the order left-top, left-bottom, right-bottom,
        // right-top, so the region is drawn counter-clockwise from the upper-left corner.
        Rectangle2D rectangle2D = parseRectangle(jsonObject);
        Point2D p1 = new Point2D(rectangle2D.getLeft(), rectangle2D.getTop());
        Point2D p2 = new Point2D(rectangle2D.getLeft(), rectangle2D.getBottom());
        Point2D p3 = new Point2D(rectangle2D.getRight(), rectangle2D.getBottom());
        Point2D p4 = new Point2D(rectangle2D.getRight(), rectangle2D.getTop());
        Point2D[] points = new Point2D[]{p1, p2, p3, p4};
        return Geometry.fromPoint2Ds(points, GeometryType.REGION);

    }

    /**
     * 解析矩形
     */
    private Rectangle2D parseRectangle(JSONObject jsonObject) {
        Point2D leftBottom = new Point2D();
        Point2D rightTop = new Point2D();
        try {
            // Both corners are required: get throws JSONException when a key is absent, which is
            // mapped to 400.
            JSONObject rightTopObject = (JSONObject) jsonObject.get("rightTop");
            JSONObject leftBottomObject = (JSONObject) jsonObject.get("leftBottom");
            Double x = 0.0, y = 0.0;
            x = Double.parseDouble(leftBottomObject.optString("x"));
            y = Double.parseDouble(leftBottomObject.optString("y"));
            leftBottom.x = x;
            leftBottom.y = y;
            x = Double.parseDouble(rightTopObject.optString("x"));
            y = Double.parseDouble(rightTopObject.optString("y"));
            rightTop.x = x;
            rightTop.y = y;
            return new Rectangle2D(leftBottom, rightTop);
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
        } catch (Exception e) {
            throw new HttpException(resourceManager.getMessage(DataRestResource.GRIDVALUERESOURCE_REQUESTENTITYPARAM_INVALID));
        }
    }

    /**
     * 解析点
     */
    private Geometry parsePoint(JSONObject jsonObject) {
        Point2D point = new Point2D();
        try {
            JSONObject object = jsonObject.getJSONObject("point");
            // Both x and y must be non-empty before any parsing is tried.
            if (object != null && StringUtils.isNotEmpty(object.optString("x")) && StringUtils.isNotEmpty(object.optString("y"))) {
                Double x = 0.0, y = 0.0;
                x = Double.parseDouble(object.optString("x"));
                y = Double.parseDouble(object.optString("y"));
                point.x = x;
                point.y = y;
                return Geometry.fromPoint2D(point);
            } else {
                // This exception is caught by the generic catch below and rethrown as a new 400
                // HttpException with the same message, wrapping this one as its cause.
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                        resourceManager.getMessage(DataRestResource.GRIDVALUERESOURCE_REQUESTENTITYPARAM_INVALID));
            }
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    resourceManager.getMessage(DataRestResource.GRIDVALUERESOURCE_REQUESTENTITYPARAM_INVALID),e);
        }
    }

}
