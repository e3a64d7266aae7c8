/*
 * Connects REST resources to a TransportationAnalyst network-analysis component. Each find method
 * pulls typed values out of a parameter map and picks the ID-based or coordinate-based analyst
 * overload from the runtime type of the node arrays. It then wraps the component's result in the
 * REST-side result class. Every call looks the analyst up again in the wrapped resource's
 * RestContext, and a non-null "isTest" entry there makes most find methods return an empty result
 * without calling it. getNode and getNodes turn a path attribute or query parameter into the
 * Point2D or integer values that callers put into those maps. getRealDatasetName resolves a
 * dataset name or list index against the analyst's supported network datasets.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ServiceAreaResults;
import com.torrerio.services.components.commontypes.TransportationAnalystParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

/**
 * Holds no request data of its own: every request value is read through innerResource when a
 * method is called.
 */
class TransportationAnalystRESTUtil {
    /**
     * Context key that getTransportationAnalyst checks first; it is static and not final, so a
     * reassignment changes the lookup for every instance.
     */
    static String analystComponentKey = "TransportationAnalystComponent";
    private ResourceBase innerResource;
    /**
     * Bundle for all error texts in this class; some keys take the failing parameter name or the
     * cause's message as an argument.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/NetworkanalystRestResource");
    /**
     * Map keys that callers must use when filling the parameter maps given to the find methods;
     * "networkDataName" is also the request attribute read by getCustomVariableMap and
     * getNetworkDataName.
     */
    private static final String networkDataNameKey = "networkDataName";
    private static final String nodesKey = "nodes";
    private static final String parameterKey = "parameter";

    /**
     * Rejects a null resource or a null RestContext up front, because the later methods
     * dereference both without checking.
     */
    TransportationAnalystRESTUtil(ResourceBase innerResource) {
        if (null == innerResource) {
            throw new IllegalArgumentException(resourceManager.getMessage("TransportationAnalystRESTUtil.TransportationAnalystRESTUtil.innerResource.null"));
        }
        if (null == innerResource.getRestContext()) {
            throw new IllegalArgumentException(resourceManager.getMessage("TransportationAnalystRESTUtil.TransportationAnalystRESTUtil.innerResource.getRestContext.null"));
        }
        this.innerResource = innerResource;
    }

    /**
     * Prefers the analyst stored directly under analystComponentKey. Otherwise it scans the
     * context's "components" list and keeps the last TransportationAnalyst it meets, since the
     * loop does not stop at the first match. With neither source it throws HTTP 500, so callers
     * never receive null.
     */
    public final TransportationAnalyst getTransportationAnalyst() {
        TransportationAnalyst analyst = null;
        RestContext context = innerResource.getRestContext();
        Object component = context.get(analystComponentKey);

        if ((component instanceof TransportationAnalyst) == false) {
            List components = (List) context.get("components");
            if (components != null) {
                for (Object obj : components) {
                    if (obj instanceof TransportationAnalyst) {
                        analyst = (TransportationAnalyst) obj;
                    }
                }
            }
        } else {
            analyst = (TransportationAnalyst) component;
        }

        if (null == analyst) {
            String errorInfo = resourceManager.getMessage("TransportationAnalystRESTUtil.TransportationAnalyst.argument.null");
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, errorInfo);
        }
        return analyst;
    }

    /**
     * Finds a path over the nodes in paramsMap: int[] means network node IDs and Point2D[] means
     * coordinates. Any other nodes value, including none, skips the analyst and makes the method
     * return null. hasLeastEdgeCount defaults to false when absent.
     */
    final Paths findPath(Map<String, Object> paramsMap) {
        TransportationAnalyst transportationAnalyst = getTransportationAnalyst();
        String strNetworkDatasetName = (String) paramsMap.get(networkDataNameKey);
        TransportationAnalystParameter parameter = (TransportationAnalystParameter) paramsMap.get(parameterKey);
        Object nodesObject = paramsMap.get(nodesKey);
        boolean hasLeastEdgeCount = valueOrDefault((Boolean) paramsMap.get("hasLeastEdgeCount"), false);
        com.torrerio.services.components.commontypes.Paths paths = null;
        try {
            // The test-mode check runs after getTransportationAnalyst, so an analyst must still be
            // registered even when the empty Paths is returned.
            if (isTestMode()) {
                return new Paths();
            }
            if (nodesObject instanceof int[]) {
                paths = transportationAnalyst.findPath((int[]) nodesObject, hasLeastEdgeCount, strNetworkDatasetName, parameter);
            } else if (nodesObject instanceof com.torrerio.services.components.commontypes.Point2D[]) {
                paths = transportationAnalyst.findPath((com.torrerio.services.components.commontypes.Point2D[]) nodesObject, hasLeastEdgeCount, strNetworkDatasetName, parameter);
            }
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("TransportationAnalystRESTUtil.findPath.argument.null", e.getMessage()), e);
        }
        // The Paths returned is the REST-side class built from the component Paths; the fully
        // qualified name above keeps the two apart.
        if (null == paths) {
            return null;
        } else {
            return new Paths(paths);
        }
    }

    /**
     * The event and the facilities must be the same kind: an Integer with an int[], or a Point2D
     * with a Point2D[]. Any mixed or missing combination is answered as a bad request.
     */
    final ClosestFacilityPaths findClosestFacility(Map paramsMap) {
        TransportationAnalyst transportationAnalyst = getTransportationAnalyst();
        String strNetworkDatasetName = (String) paramsMap.get(networkDataNameKey);
        TransportationAnalystParameter parameter = (TransportationAnalystParameter) paramsMap.get(parameterKey);
        Object eventIdOrPoint = paramsMap.get("event");
        Object facilitiesIdOrPoint = paramsMap.get("facilities");
        // -1 stands for "no event ID", so an event whose ID really is -1 is treated as absent and
        // falls through to the rejection branches.
        int eventID = -1;
        Point2D eventPoint = null;
        if (eventIdOrPoint instanceof Integer) {
            eventID = (Integer) eventIdOrPoint;
        }
        if (eventIdOrPoint instanceof Point2D) {
            eventPoint = (Point2D) eventIdOrPoint;
        }
        int[] facilities = null;
        if (facilitiesIdOrPoint instanceof int[]) {
            facilities = (int[]) facilitiesIdOrPoint;
        }
        Point2D[] facilitiesPoint = null;
        if (facilitiesIdOrPoint instanceof Point2D[]) {
            facilitiesPoint = (Point2D[]) facilitiesIdOrPoint;
        }
        // Defaults when a key is absent: expectFacilityCount 1, fromEvent false, maxWeight 0; the
        // analyst decides what a maxWeight of 0 means.
        int expectFacilityCount = valueOrDefault((Integer) paramsMap.get("expectFacilityCount"), 1);
        boolean fromEvent = valueOrDefault((Boolean) paramsMap.get("fromEvent"), false);
        double maxWeight = valueOrDefault((Double) paramsMap.get("maxWeight"), 0d);
        com.torrerio.services.components.commontypes.ClosestFacilityPaths paths = null;
        try {
            if (isTestMode()) {
                return new ClosestFacilityPaths();
            }
            // Worked cases: event 7 with facilities [1,2,3] takes the first branch. Event 7 with
            // Point2D[] facilities has an ID but no int[] and gets the eventID.null message. A
            // Point2D event with int[] facilities reaches the last branch.
            if (eventID != -1 && facilities != null) {
                paths = transportationAnalyst.findClosestFacility(facilities, eventID, expectFacilityCount, fromEvent,
                        maxWeight, strNetworkDatasetName, parameter);
            } else if (eventPoint != null && facilitiesPoint != null) {
                paths = transportationAnalyst.findClosestFacility(facilitiesPoint, eventPoint, expectFacilityCount,
                        fromEvent, maxWeight, strNetworkDatasetName, parameter);
            } else if (eventID != -1) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("TransportationAnalystRESTUtil.findClosestFacility.eventID.null"));
            } else {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("TransportationAnalystRESTUtil.findClosestFacility.eventID.notarray"));
            }
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("TransportationAnalystRESTUtil.findClosestFacility.argument.null", e.getMessage()), e);
        }
        if (null == paths) {
            return null;
        } else {
            return new ClosestFacilityPaths(paths);
        }
    }

    /**
     * The three valueOrDefault overloads unbox an optional map value and fall back to the default
     * only on null. The caller's cast picks the overload, so the map must hold exactly a Double,
     * Boolean or Integer for that key.
     */
    private double valueOrDefault(Double value, double defaultValue) {
        return null == value ? defaultValue : value;
    }

    private boolean valueOrDefault(Boolean value, boolean defaultValue) {
        return null == value ? defaultValue : value;
    }

    private int valueOrDefault(Integer value, int defaultValue) {
        return null == value ? defaultValue : value;
    }

    //获取 nodeID或者point
    public Object getNode(String strUrlParamName) {
        // A matching path attribute wins and is URL-decoded; otherwise the raw query parameter is
        // used. A value containing the letter x is decoded as one Point2D JSON object, e.g.
        // {"x":10.5,"y":3}, and any other value as one int, e.g. "42" gives Integer 42. Null or
        // empty input returns null, and undecodable input becomes HTTP 400 naming the parameter.
        String strUrl = null;
        Object nodeIDObject = null;
        String strReferrer = (String) innerResource.getRequest().getAttributes().get(strUrlParamName);
        if (null == strReferrer) {
            strUrl = innerResource.getURLParameter().get(strUrlParamName);
        } else {
            strUrl = Reference.decode(strReferrer);
        }

        if (null != strUrl && strUrl.length() != 0) {
            JsonDecoder decoder = new JsonDecoder();
            try {
                if (strUrl.indexOf('x') != -1) {
                    Point2D point = decoder.toObject(strUrl, Point2D.class);
                    nodeIDObject = point;
                } else {
                    nodeIDObject = decoder.toObject(strUrl, int.class);
                }
            } catch (Exception e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("TransportationAnalystRESTUtil.getNodes.decoder.null", strUrlParamName), e);
            }
        }

        return nodeIDObject;
    }

    //获取 nodeIDs或者 points
    public Object getNodes(String strUrlParamName, Class clsNodeClass) {
        // Reads from the same sources as getNode, but a path-attribute value is cut just after its
        // last ']'. For example, "[1,2,3].json" becomes "[1,2,3]", while a value with no ']' is
        // cut to an empty string and the method returns null. Text containing x decodes as
        // Point2D[]; any other text is decoded into the caller's clsNodeClass, for example
        // int[].class.
        String strUrl = null;
        Object strReturnObject = null;
        String strReferrer = (String) innerResource.getRequest().getAttributes().get(strUrlParamName);
        if (null == strReferrer) {
            strUrl = innerResource.getURLParameter().get(strUrlParamName);
        } else {
            strUrl = Reference.decode(strReferrer);
            strUrl = strUrl.substring(0, strUrl.lastIndexOf(']') + 1);
        }

        if (null != strUrl && strUrl.length() != 0) {
            JsonDecoder decoder = new JsonDecoder();
            try {
                if (strUrl.indexOf('x') != -1) {
                    Point2D[] pointArray = decoder.toObject(strUrl, Point2D[].class);
                    strReturnObject = pointArray;
                } else {
                    strReturnObject = decoder.toObject(strUrl, clsNodeClass);
                }
            } catch (Exception e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("TransportationAnalystRESTUtil.getNodes.decoder.null", strUrlParamName), e);
            }
        }

        return strReturnObject;
    }

    /**
     * Passes int[] IDs or Point2D[] points to the analyst's findTSPPath. The boolean flag comes
     * from the "endNodeAssigned" key and defaults to false. As in findPath, a nodes value of any
     * other type gives null.
     */
    public Object findTSPPath(Map paramsMap) {
        TransportationAnalyst transportationAnalyst = getTransportationAnalyst();
        com.torrerio.services.components.commontypes.TSPPaths tspPaths = null;
        String strNetworkDatasetName = (String) paramsMap.get(networkDataNameKey);
        TransportationAnalystParameter parameter = (TransportationAnalystParameter) paramsMap.get(parameterKey);
        Object nodesObject = paramsMap.get(nodesKey);
        boolean strBackToStart = valueOrDefault((Boolean) paramsMap.get("endNodeAssigned"), false);
        try {
            if (isTestMode()) {
                return new TSPPaths();
            }
            if (nodesObject instanceof int[]) {
                tspPaths = transportationAnalyst.findTSPPath((int[]) nodesObject, strBackToStart, strNetworkDatasetName,
                        parameter);
            } else if (nodesObject instanceof com.torrerio.services.components.commontypes.Point2D[]) {
                tspPaths = transportationAnalyst.findTSPPath((com.torrerio.services.components.commontypes.Point2D[]) nodesObject,
                        strBackToStart, strNetworkDatasetName, parameter);
            }
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("TransportationAnalystRESTUtil.findTSPPath.argument.null", e.getMessage()), e);
        }

        if (null == tspPaths) {
            return null;
        } else {
            return new TSPPaths(tspPaths);
        }
    }

    /**
     * Centers and nodes must be the same kind: both int[] IDs or both Point2D[] points. If centers
     * are IDs but nodes are not, the centerIDs.null message is used. Every other mismatch,
     * including missing centers, gets the notarray message. hasLeastTotalCost defaults to false.
     */
    public Object findMTSPPaths(Map paramsMap) {
        TransportationAnalyst transportationAnalyst = getTransportationAnalyst();
        com.torrerio.services.components.commontypes.MTSPPaths mtspPaths = null;
        String strNetworkDatasetName = (String) paramsMap.get(networkDataNameKey);
        TransportationAnalystParameter parameter = (TransportationAnalystParameter) paramsMap.get(parameterKey);
        Object centersObject = paramsMap.get("centers");
        Object nodesObject = paramsMap.get(nodesKey);

        int[] centerIDs = null;
        if (centersObject instanceof int[]) {
            centerIDs = (int[]) centersObject;
        }
        Point2D[] centerPoints = null;
        if (centersObject instanceof com.torrerio.services.components.commontypes.Point2D[]) {
            centerPoints = (Point2D[]) centersObject;
        }
        int[] nodeIDs = null;
        if (nodesObject instanceof int[]) {
            nodeIDs = (int[]) nodesObject;
        }
        Point2D[] nodePoints = null;
        if (nodesObject instanceof com.torrerio.services.components.commontypes.Point2D[]) {
            nodePoints = (Point2D[]) nodesObject;
        }

        boolean hasLeastTotalCost = valueOrDefault((Boolean) paramsMap.get("hasLeastTotalCost"), false);
        try {
            if (isTestMode()) {
                return new MTSPPaths();
            }
            if (centerIDs != null && nodeIDs != null) {
                mtspPaths = transportationAnalyst.findMTSPPath(nodeIDs, centerIDs, hasLeastTotalCost, strNetworkDatasetName, parameter);
            } else if (centerPoints != null && nodePoints != null) {
                mtspPaths = transportationAnalyst.findMTSPPath(nodePoints, centerPoints, hasLeastTotalCost, strNetworkDatasetName, parameter);
            } else if (centerIDs != null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("TransportationAnalystRESTUtil.findMTSPPaths.mtspPaths.centerIDs.null"));
            } else {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("TransportationAnalystRESTUtil.findMTSPPaths.mtspPaths.centerIDs.notarray"));
            }
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("TransportationAnalystRESTUtil.findMTSPPaths.argument.null", e.getMessage()), e);
        }

        if (null == mtspPaths) {
            return null;
        } else {
            return new MTSPPaths(mtspPaths);
        }
    }

    /**
     * Unlike the other find methods, this one has no test-mode shortcut and always calls the
     * analyst. weights is cast straight to double[] and is null when absent.
     */
    public Object findServiceAreas(Map paramsMap) {
        TransportationAnalyst transportationAnalyst = getTransportationAnalyst();
        ServiceAreaResults serviceAreaResults = null;
        String strNetworkDatasetName = (String) paramsMap.get(networkDataNameKey);
        TransportationAnalystParameter parameter = (TransportationAnalystParameter) paramsMap.get(parameterKey);
        Object centersObject = paramsMap.get("centers");
        double[] weights = (double[]) paramsMap.get("weights");
        int[] centerIDs = null;
        if (centersObject instanceof int[]) {
            centerIDs = (int[]) centersObject;
        }

        Point2D[] centerPoints = null;
        if (centersObject instanceof com.torrerio.services.components.commontypes.Point2D[]) {
            centerPoints = (Point2D[]) centersObject;
        }
        // Both flags default to false; a present value is cast and unboxed, so it must be a
        // Boolean.
        boolean isFromCenter = false;
        if (paramsMap.get("isFromCenter") != null) {
            isFromCenter = (boolean) paramsMap.get("isFromCenter");
        }
        boolean isCenterMutuallyExclusive = false;
        if (paramsMap.get("isCenterMutuallyExclusive") != null) {
            isCenterMutuallyExclusive = (boolean) paramsMap.get("isCenterMutuallyExclusive");
        }

        try {
            // Only int[] centers choose the ID overload. Anything else, including no centers at
            // all, goes to the point overload, with centerPoints null unless centers was a
            // Point2D[].
            if (centerIDs != null) {
                serviceAreaResults = transportationAnalyst.findServiceArea(centerIDs, weights, isFromCenter,
                        isCenterMutuallyExclusive, strNetworkDatasetName, parameter);
            } else {
                serviceAreaResults = transportationAnalyst.findServiceArea(centerPoints, weights, isFromCenter,
                        isCenterMutuallyExclusive, strNetworkDatasetName, parameter);
            }
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("TransportationAnalystRESTUtil.findServiceAreas.argument.null", e.getMessage()), e);
        }

        if (null == serviceAreaResults) {
            return null;
        } else {
            return new ServiceAreas(serviceAreaResults);
        }
    }

    /**
     * Returns the analyst's matrix as is, without a REST wrapper, or an empty int[0][0] in test
     * mode. Only int[] nodes choose the ID overload; every other value goes to the point overload,
     * with null unless nodes was a Point2D[].
     */
    Object findWeightMatrix(Map paramsMap) {
        TransportationAnalyst transportationAnalyst = getTransportationAnalyst();
        String strNetworkDatasetName = (String) paramsMap.get(networkDataNameKey);
        TransportationAnalystParameter parameter = (TransportationAnalystParameter) paramsMap.get(parameterKey);
        Object nodesObject = paramsMap.get(nodesKey);
        int[] nodeIDs = null;
        if (nodesObject instanceof int[]) {
            nodeIDs = (int[]) nodesObject;
        }
        Point2D[] nodePoints = null;
        if (nodesObject instanceof com.torrerio.services.components.commontypes.Point2D[]) {
            nodePoints = (Point2D[]) nodesObject;
        }
        try {
            if (isTestMode()) {
                return new int[0][0];
            }
            if (nodeIDs != null) {
                return transportationAnalyst.computeWeightMatrix(nodeIDs, strNetworkDatasetName, parameter);
            } else {
                return transportationAnalyst.computeWeightMatrix(nodePoints, strNetworkDatasetName, parameter);
            }
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("TransportationAnalystRESTUtil.findWeightMatrix.argument.null", e.getMessage()), e);
        }
    }

    /**
     * Normalizes a dataset name taken from a URL by dropping the text after the last '.', so
     * "RoadNet.json" becomes "RoadNet". A supported name is returned as is. An all-digit name is
     * otherwise read as an index into the supported list: with ["A","B"], "1" gives "B" while "5"
     * stays "5". Null input gives null.
     */
    public String getRealDatasetName(String datasetName) {
        String result = null;
        if (null == datasetName) {
            return null;
        }
        int index = datasetName.lastIndexOf('.');
        datasetName = (index == -1) ? datasetName : datasetName.substring(0, index);

        List<String> supportNetworkDatasetName = getSupportNetworkDatasetNames();
        if (supportNetworkDatasetName.contains(datasetName)) {
            return datasetName;
        }

        if (datasetName.matches("\\d*")) {
            int datasetIndex = Integer.parseInt(datasetName);
            if (datasetIndex > -1 && datasetIndex < supportNetworkDatasetName.size()) {
                return supportNetworkDatasetName.get(datasetIndex);
            } else {
                return datasetName;
            }
        }
        return datasetName;
    }

    /**
     * Asks the analyst again on each call. The list is a fixed-size view over the returned array,
     * so callers cannot add or remove entries.
     */
    public List<String> getSupportNetworkDatasetNames() {
        TransportationAnalyst transportationAnalyst = getTransportationAnalyst();
        return Arrays.asList(transportationAnalyst.getNetworkDataNames());
    }

    /**
     * Resolves the networkDataName path attribute and answers HTTP 404 if the analyst does not
     * list it. Otherwise it returns that dataset's turn weight names and weight names under
     * "turnWeightNames" and "weightNames".
     */
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> result = new HashMap<String, Object>();

        TransportationAnalyst analyst = getTransportationAnalyst();
        String netDatasetName = getRealDatasetName(Reference.decode((String) innerResource.getRequest().getAttributes().get(networkDataNameKey)));
        if (getSupportNetworkDatasetNames().contains(netDatasetName) == false) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resourceManager.getMessage("FormResource.getCustomVariableMap.networkDataset_not_Exist", netDatasetName));
        }
        String[] turnWeightNames = analyst.getTurnWeightNames(netDatasetName);
        String[] weightNames = analyst.getWeightNames(netDatasetName);
        result.put("turnWeightNames", turnWeightNames);
        result.put("weightNames", weightNames);
        return result;
    }

    /**
     * Copies the arguments in order into a new mutable ArrayList; no arguments give an empty list.
     */
    final List<String> toList(String... array) {
        List<String> result = new ArrayList<>();
        for (String s : array) {
            result.add(s);
        }
        return result;
    }

    /**
     * One-entry map that holds the normalized dataset name under "networkDataName", the key the
     * find methods read.
     */
    final Map<String, Object> getNetworkDataMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("networkDataName", getNetworkDataName());
        return result;
    }

    /**
     * URL-decodes the path attribute and passes it through getRealDatasetName, so an index or an
     * extension in the URL resolves to the real dataset name.
     */
    public final String getNetworkDataName() {
        String networkDataName = Reference.decode((String) innerResource.getRequest().getAttributes().get("networkDataName"));
        return getRealDatasetName(networkDataName);
    }

    /**
     * Only presence is tested, so any non-null "isTest" value, even Boolean.FALSE, turns test mode
     * on.
     */
    private boolean isTestMode() {
        return null != innerResource.getRestContext().get("isTest");
    }

    /**
     * True only when content negotiation picked exactly text/html; a missing variant or media type
     * counts as false.
     */
    public boolean isHtmlMediaTypeReturn() {
        Variant v = innerResource.getPreferredVariant();
        if (v == null || v.getMediaType() == null) {
            return false;
        } else {
            MediaType mediaType = v.getMediaType();
            return MediaType.TEXT_HTML.equals(mediaType);
        }
    }
}
