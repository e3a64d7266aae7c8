/*
 * Talks to a network analysis REST service over HTTP: it builds form-style request bodies and
 * parses the JSON replies into result types. A client is created with the service base URL, then
 * given layer names and optional security settings through setters. Each solve method appends its
 * layer and operation to that base URL and posts through sendRequest. getNetworkDatasetInfo reads
 * a layer description and records the unit of each cost attribute in attributeUnits. The route and
 * closest-facility solves later read that map to decide whether to send directionsLengthUnits, so
 * calling it first changes what those solves send.
 */
package com.torrerio.services.agsrest.util;

import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.Feature;
import com.torrerio.services.agsrest.commontypes.NAUUnit;
import com.torrerio.services.agsrest.commontypes.Routes;
import com.torrerio.services.agsrest.commontypes.SecurityParameter;
import com.torrerio.services.agsrest.commontypes.SolveAreaResult;
import com.torrerio.services.agsrest.commontypes.SolveClosestFacilityResult;
import com.torrerio.services.agsrest.commontypes.SolveRouteResult;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkAnalystClient extends HttpArcGISClient {

    /**
     * Template for one extra body parameter as &name=value; bodies start with f=json so each
     * appended pair can begin with the ampersand, and a null value is written by %s as the text
     * null.
     */
    private final static String PARAM_FORMAT = "&%s=%s";

    /**
     * Formatted with Locale.ROOT, so the decimal separator of "%f" is always a dot, and values
     * keep six decimals, e.g. (116.4, 39.9) gives "116.400000,39.900000".
     */
    private final static String COORDINATE_FORMAT = "%f,%f";

    private final String serviceUrl;

    private SecurityParameter securityParameter;

    private String routeLayer;

    private String serviceAreaLayer;

    private String closestFacilityLayer;

    /**
     * Cost attribute name to unit, filled only by getNetworkDatasetInfo and never cleared, so
     * names from earlier calls stay; an attribute whose unit text matches no NAUUnit constant is
     * stored with a null unit.
     */
    private Map<String, NAUUnit> attributeUnits = new HashMap<>();

    public NetworkAnalystClient(String networkAnalystServiceURL) {
        serviceUrl = networkAnalystServiceURL;
    }

    public void setSecurityParameter(SecurityParameter securityParameter) {
        this.securityParameter = securityParameter;
    }

    public void setRouteLayer(String routeLayer) {
        this.routeLayer = routeLayer;
    }

    public void setServiceAreaLayer(String serviceAreaLayer) {
        this.serviceAreaLayer = serviceAreaLayer;
    }

    public void setClosestFacilityLayer(String closestFacilityLayer) {
        this.closestFacilityLayer = closestFacilityLayer;
    }

    /**
     * Queries the first non-blank layer among route, service area and closest facility, in that
     * order; with routeLayer blank and serviceAreaLayer set to Area the URL becomes
     * serviceUrl/Area?f=json. If all three are blank, it throws IllegalArgumentException before
     * any request.
     */
    public NetworkDatasetInfo getNetworkDatasetInfo() throws JSONException {
        String layerName = routeLayer;
        if (StringUtils.isBlank(layerName)) {
            layerName = serviceAreaLayer;
        }
        if (StringUtils.isBlank(layerName)) {
            layerName = closestFacilityLayer;
        }
        if (StringUtils.isBlank(layerName)) {
            throw new IllegalArgumentException();
        }

        String url = serviceUrl + "/" + layerName + "?f=json";
        String results = sendRequest(url, "GET", "");

        JSONObject jsonObject = new JSONObject(results);

        JSONObject networkDataset = jsonObject.getJSONObject("networkDataset");

        List<String> lengthWeightNames = new ArrayList<>();
        List<String> timeWeightNames = new ArrayList<>();

        // Only attributes whose usageType equals esriNAUTCost, ignoring case, are kept; each goes
        // to the time list when its unit is days, hours, minutes or seconds and to the length list
        // otherwise, including when the unit is unknown.
        if (networkDataset.has("networkAttributes")) {
            JSONArray networkAttributeArray = networkDataset.getJSONArray("networkAttributes");
            for (int i = 0; i < networkAttributeArray.length(); i++) {
                JSONObject item = networkAttributeArray.getJSONObject(i);
                String usageType = item.getString("usageType");
                String units = item.getString("units");
                NAUUnit unit = EnumUtils.getEnum(NAUUnit.class, units);
                if ("esriNAUTCost".equalsIgnoreCase(usageType)) {
                    if (isTimeUnit(unit)) {
                        timeWeightNames.add(item.getString("name"));
                    } else {
                        lengthWeightNames.add(item.getString("name"));
                    }
                    attributeUnits.put(item.getString("name"), unit);
                }
            }
        }

        // The layer's impedance becomes the default weight; getString throws JSONException when
        // the key is absent, while a missing outputSpatialReference is read as an empty string by
        // optString.
        String impedance = jsonObject.getString("impedance");

        NetworkDatasetInfo networkDatasetInfo = new NetworkDatasetInfo();
        networkDatasetInfo.name = networkDataset.getString("name");
        networkDatasetInfo.spatialReference = JsonConverter.parseJson(jsonObject.optString("outputSpatialReference"),
                ArcGISSpatialReference.class);
        networkDatasetInfo.lengthWeightNames = lengthWeightNames.toArray(new String[lengthWeightNames.size()]);
        networkDatasetInfo.timeWeightNames = timeWeightNames.toArray(new String[timeWeightNames.size()]);
        networkDatasetInfo.defaultWeightName = impedance;
        return networkDatasetInfo;
    }

    /**
     * Returns null without any request when stops is null or empty; a null or empty barriers array
     * is sent as the text null.
     */
    public SolveRouteResult solveRoute(Point2D[] stops, Point2D[] barriers, String impedanceAttributeName) throws JSONException {
        if (ArrayUtils.isEmpty(stops)) {
            return null;
        }

        StringBuilder parameter = new StringBuilder();
        parameter.append("f=json");
        parameter.append(String.format(PARAM_FORMAT, "stops", pointsToString(stops)));
        parameter.append(String.format(PARAM_FORMAT, "barriers", pointsToString(barriers)));
        parameter.append(String.format(PARAM_FORMAT, "impedanceAttributeName", impedanceAttributeName));
        parameter.append(String.format(PARAM_FORMAT, "returnDirections", true));
        parameter.append(String.format(PARAM_FORMAT, "returnRoutes", true));

        // A unit is known only after getNetworkDatasetInfo has seen this attribute; for a length
        // unit the enum constant name is sent as directionsLengthUnits, while time units and
        // unknown attributes add nothing.
        NAUUnit unit = attributeUnits.get(impedanceAttributeName);
        if (unit != null && !isTimeUnit(unit)) {
            parameter.append(String.format(PARAM_FORMAT, "directionsLengthUnits", unit));
        }

        String requestUrl = serviceUrl + "/" + routeLayer + "/solve";
        String results = sendRequest(requestUrl, "POST", parameter.toString());
        // Any reply containing the substring error anywhere, including inside a field value, makes
        // the method return null instead of a parsed result.
        if (results.contains("error")) {
            return null;
        }
        return JsonConverter.parseJson(results, SolveRouteResult.class);
    }


    /**
     * Used by every request: a blank URL returns an empty string without contacting the service;
     * otherwise the URL is encoded as UTF-8 and executed with the inherited httpClient and
     * whatever securityParameter was last set.
     */
    private String sendRequest(String requestUrl, String requestMethod, String body) {
        if (StringUtils.isBlank(requestUrl)) {
            return "";
        }
        requestUrl = Tool.encodeURLWithUTF8(requestUrl);
        return ArcGISUtils.executeRequest(httpClient,
                new ArcGISUtils.ArcGISRequestParamter(requestUrl, requestMethod, body, securityParameter));

    }

    /**
     * Needs at least one incident and one facility, otherwise returns null without a request;
     * defaultTargetFacilityCount and travelDirection are passed through unchanged.
     */
    public SolveClosestFacilityResult solveClosestFacility(Point2D[] incidents,
                                                           Point2D[] facilities,
                                                           int defaultTargetFacilityCount,
                                                           String travelDirection,
                                                           double defaultCutOff,
                                                           Point2D[] barriers,
                                                           String impedanceAttributeName) throws JSONException {
        if (ArrayUtils.isEmpty(incidents) || ArrayUtils.isEmpty(facilities)) {
            return null;
        }

        StringBuilder parameter = new StringBuilder();
        parameter.append("f=json");
        parameter.append(String.format(PARAM_FORMAT, "barriers", pointsToString(barriers)));
        parameter.append(String.format(PARAM_FORMAT, "incidents", pointsToString(incidents)));
        parameter.append(String.format(PARAM_FORMAT, "facilities", pointsToString(facilities)));
        parameter.append(String.format(PARAM_FORMAT, "impedanceAttributeName", impedanceAttributeName));
        parameter.append(String.format(PARAM_FORMAT, "returnDirections", true));
        parameter.append(String.format(PARAM_FORMAT, "returnCFRoutes", true));
        parameter.append(String.format(PARAM_FORMAT, "defaultTargetFacilityCount", defaultTargetFacilityCount));
        parameter.append(String.format(PARAM_FORMAT, "travelDirection", travelDirection));
        NAUUnit unit = attributeUnits.get(impedanceAttributeName);
        if (unit != null && !isTimeUnit(unit)) {
            parameter.append(String.format(PARAM_FORMAT, "directionsLengthUnits", unit));
        }
        // A cutoff of zero or below is sent as the text null, so only positive values go out as
        // numbers, e.g. 15.0 gives defaultCutOff=15.0.
        String defaultCutOffString = defaultCutOff <= 0 ? null : String.valueOf(defaultCutOff);
        parameter.append(String.format(PARAM_FORMAT, "defaultCutOff", defaultCutOffString));

        String requestUrl = serviceUrl + "/" + closestFacilityLayer + "/solveClosestFacility";
        String results = sendRequest(requestUrl, "POST", parameter.toString());
        if (results.contains("error")) {
            return null;
        }
        return JsonConverter.parseJson(results, SolveClosestFacilityResult.class);
    }

    /**
     * Returns null when facilities or defaultBreaks is null or empty. Unlike the other solves, it
     * posts one request per facility and merges the replies into a single polygon result.
     */
    public SolveAreaResult solveServiceArea(Point2D[] facilities,
                                            double[] defaultBreaks,
                                            String travelDirection,
                                            Point2D[] barriers,
                                            String impedanceAttributeName) throws JSONException {
        if (ArrayUtils.isEmpty(facilities) || ArrayUtils.isEmpty(defaultBreaks)) {
            return null;
        }

        // Parameters common to all facilities are built once; each loop pass copies them and adds
        // its own facility and the breaks.
        StringBuilder parameter = new StringBuilder();
        parameter.append("f=json");
        parameter.append(String.format(PARAM_FORMAT, "barriers", pointsToString(barriers)));
        parameter.append(String.format(PARAM_FORMAT, "impedanceAttributeName", impedanceAttributeName));
        parameter.append(String.format(PARAM_FORMAT, "travelDirection", travelDirection));

        List<Feature> features = new ArrayList<>();

        for (Point2D facility : facilities) {
            StringBuilder singleParameter = new StringBuilder(parameter.toString());
            singleParameter.append(String.format(PARAM_FORMAT, "facilities", String.format(Locale.ROOT, COORDINATE_FORMAT, facility.x, facility.y)));
            singleParameter.append(String.format(PARAM_FORMAT, "defaultBreaks", doublesToString(defaultBreaks)));

            String requestUrl = serviceUrl + "/" + serviceAreaLayer + "/solveServiceArea";
            String results = sendRequest(requestUrl, "POST", singleParameter.toString());
            SolveAreaResult resultSingle = JsonConverter.parseJson(results, SolveAreaResult.class);
            // Only the first polygon of each reply is kept, and facilities whose reply has no
            // polygons are skipped, so with three facilities and one empty reply the result holds
            // two features and positions shift against the input order.
            if (resultSingle.saPolygons != null && !ArrayUtils.isEmpty(resultSingle.saPolygons.features)) {
                features.add(resultSingle.saPolygons.features[0]);
            }
        }

        // The merged result always declares polygon geometry and holds zero features when no reply
        // had polygons.
        SolveAreaResult result = new SolveAreaResult();
        result.saPolygons = new Routes.Area();
        result.saPolygons.geometryType = ArcGISGeometryType.esriGeometryPolygon;
        result.saPolygons.features = features.toArray(new Feature[features.size()]);

        return result;
    }

    /**
     * Days, hours, minutes and seconds count as time; any other unit, and null, counts as length.
     */
    private boolean isTimeUnit(NAUUnit unit) {
        return ArrayUtils.contains(new NAUUnit[]{NAUUnit.esriNAUDays, NAUUnit.esriNAUHours, NAUUnit.esriNAUMinutes, NAUUnit.esriNAUSeconds}, unit);
    }

    /**
     * Joins points as x,y pairs with semicolons, e.g. (1,2) and (3,4) give
     * 1.000000,2.000000;3.000000,4.000000; null or empty input gives null.
     */
    private String pointsToString(Point2D[] points) {
        if (ArrayUtils.isEmpty(points)) {
            return null;
        }

        String[] results = new String[points.length];
        for (int i = 0; i < points.length; i++) {
            results[i] = String.format(Locale.ROOT, COORDINATE_FORMAT, points[i].x, points[i].y);
        }
        return StringUtils.join(results, ";");
    }

    /**
     * Joins values with semicolons using String.valueOf, so {5, 10} gives 5.0;10.0; null or empty
     * input gives null.
     */
    private String doublesToString(double[] doubles) {
        if (ArrayUtils.isEmpty(doubles)) {
            return null;
        }

        String[] results = new String[doubles.length];
        for (int i = 0; i < doubles.length; i++) {
            results[i] = String.valueOf(doubles[i]);
        }
        return StringUtils.join(results, ";");
    }

    /**
     * Filled by getNetworkDatasetInfo: the two name arrays split cost attributes by unit, and
     * defaultWeightName is the layer's impedance.
     */
    public static class NetworkDatasetInfo {
        public String name;
        public ArcGISSpatialReference spatialReference;
        public String[] lengthWeightNames;
        public String[] timeWeightNames;
        public String defaultWeightName;
    }

}
