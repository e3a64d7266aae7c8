/*
 * Answers closest facility, route and service area queries on point coordinates by forwarding them
 * to an ArcGIS REST network analysis service through NetworkAnalystClient, then converting the
 * replies into the service's own path, route and region types. setProviderContext must run before
 * any query: it loads the configuration, configures the client and fetches the network dataset
 * info that normalizeParameter and the weight lookups read. Each query normalizes its parameter
 * and chooses time or length weights by checking the weight field against the dataset's time
 * weight names. It then turns each returned direction into guide items, whose compressed geometry
 * the nested CGDecoder expands into coordinates.
 */
package com.torrerio.services.providers;

import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.Direction;
import com.torrerio.services.agsrest.commontypes.Feature;
import com.torrerio.services.agsrest.commontypes.SecurityParameter;
import com.torrerio.services.agsrest.commontypes.SolveAreaResult;
import com.torrerio.services.agsrest.commontypes.SolveClosestFacilityResult;
import com.torrerio.services.agsrest.commontypes.SolveRouteResult;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.agsrest.util.NetworkAnalystClient;
import com.torrerio.services.components.commontypes.BurstAnalyseResult;
import com.torrerio.services.components.commontypes.ClosestFacilityPath;
import com.torrerio.services.components.commontypes.ClosestFacilityPaths;
import com.torrerio.services.components.commontypes.DirectionType;
import com.torrerio.services.components.commontypes.FacilityAnalyst2DResult;
import com.torrerio.services.components.commontypes.FacilityAnalystParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.LocationAnalystParameter;
import com.torrerio.services.components.commontypes.LocationAnalystResult;
import com.torrerio.services.components.commontypes.MTSPPaths;
import com.torrerio.services.components.commontypes.Path;
import com.torrerio.services.components.commontypes.PathGuideItem;
import com.torrerio.services.components.commontypes.Paths;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.ServiceAreaResult;
import com.torrerio.services.components.commontypes.ServiceAreaResults;
import com.torrerio.services.components.commontypes.SideType;
import com.torrerio.services.components.commontypes.TSPPaths;
import com.torrerio.services.components.commontypes.TransportationAnalystParameter;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.components.spi.TransportationAnalystProvider;
import com.torrerio.services.providers.resource.AGSNetworkAnalystProviderResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

public class ArcGISRestNetworkAnalystProvider
        implements ProviderContextAware, TransportationAnalystProvider {

    /**
     * Supplies the localized texts for the error and log messages in this class, keyed by
     * AGSNetworkAnalystProviderResource constants. The logger is built with the same resource
     * manager.
     */
    private static final ResourceManager resourceManager =
            new TypedResourceManager(AGSNetworkAnalystProviderResource.class);
    private static final LocLogger logger =
            LogUtil.getLocLogger(ArcGISRestNetworkAnalystProvider.class, resourceManager);

    /**
     * Set in setProviderContext from the provider configuration. configureClient does nothing
     * while it is null.
     */
    private ArcGISRestNetworkAnalystProviderSetting setting;
    /**
     * Either injected through setClient or created by configureClient from the configured REST
     * root URL when none was injected.
     */
    private NetworkAnalystClient client;
    /**
     * Fetched from the service during initialization. It supplies the dataset name, the spatial
     * reference, the length and time weight names and the default weight name that the query
     * methods use.
     */
    private NetworkAnalystClient.NetworkDatasetInfo networkDatasetInfo;

    /**
     * Solves one closest facility problem with the single event point as the incident and returns
     * one ClosestFacilityPath per route found. A null solver result gives an empty collection. A
     * JSONException from the client is rethrown as ServiceRuntimeException with the localized
     * OPERATION_FAILED message.
     */
    @Override
    public ClosestFacilityPaths<com.torrerio.services.components.commontypes.Point2D> findClosestFacility(
            com.torrerio.services.components.commontypes.Point2D[] facilityPoints,
            com.torrerio.services.components.commontypes.Point2D eventPoint, int expectFacilityCount,
            boolean fromEvent, double maxWeight, TransportationAnalystParameter parameter) {

        parameter = normalizeParameter(parameter);
        String travelDirection = getTravelDirection(fromEvent);

        ClosestFacilityPaths<com.torrerio.services.components.commontypes.Point2D> paths =
                new ClosestFacilityPaths<com.torrerio.services.components.commontypes.Point2D>();
        try {
            // The event point is sent as a one-element array. The facility count, maximum weight
            // and travel direction are forwarded unchanged, and the barriers and weight field come
            // from the normalized parameter.
            SolveClosestFacilityResult result = client
                    .solveClosestFacility(
                            new com.torrerio.services.components.commontypes.Point2D[] {
                                    eventPoint },
                            facilityPoints, expectFacilityCount, travelDirection, maxWeight,
                            parameter.barrierPoints, parameter.weightFieldName);
            if (result == null) {
                return paths;
            }

            // The path count is the number of directions; only when there are none does it fall
            // back to the number of route features. For example, 0 directions and 3 route features
            // give 3 paths, each with weight 0, because getTotalWeight then receives null.
            int pathCount = ArrayUtils.getLength(result.directions);
            if (pathCount == 0 && result.routes != null) {
                pathCount = ArrayUtils.getLength(result.routes.features);
            }

            // Weights are read as times when the weight field is one of the dataset's time weight
            // names, and as lengths otherwise. For example, a field listed only in
            // lengthWeightNames yields totalLength.
            boolean withTime = ArrayUtils.contains(networkDatasetInfo.timeWeightNames,
                    parameter.weightFieldName);
            for (int i = 0; i < pathCount; i++) {
                ClosestFacilityPath<com.torrerio.services.components.commontypes.Point2D> path =
                        new ClosestFacilityPath<com.torrerio.services.components.commontypes.Point2D>();

                path.weight = getTotalWeight(ArrayUtils.isNotEmpty(result.directions)
                        ? new Direction[] { result.directions[i] } : null, withTime);

                // Guide items and routes are attached only when the result setting asks for them.
                // The facility lookup below depends on them, so with both switched off the
                // facility stays null.
                if (ArrayUtils.isNotEmpty(result.directions) && parameter.resultSetting.returnPathGuides) {
                    path.pathGuideItems = toPathGuideItems(result.directions[i], withTime);
                }
                if (result.routes != null && parameter.resultSetting.returnRoutes) {
                    path.route = toRoute(result.routes.features[i], result.routes.geometryType);
                }

                // When guide items exist, the facility comes from the last one, and it is null
                // unless that item's geometry is a point. Only when there are no guide items is
                // the last vertex of the route line used instead.
                if (ArrayUtils.isNotEmpty(path.pathGuideItems)) {
                    path.facility = getPointFromGuideItem(path.pathGuideItems[path.pathGuideItems.length - 1]);
                } else if (path.route != null) {
                    path.facility = getEndPoint(path.route);
                }
                // ArrayUtils.indexOf matches by equals, so facilityIndex is the position of the
                // first input facility equal to the returned point, or -1 when none is equal.
                path.facilityIndex = ArrayUtils.indexOf(facilityPoints, path.facility);

                paths.add(path);
            }

            return paths;

        } catch (JSONException e) {
            throw new ServiceRuntimeException(
                    resourceManager.getMessage(
                            AGSNetworkAnalystProviderResource.OPERATION_FAILED,
                            "FindClosestFacility", e.getMessage()),
                    e);
        }
    }

    /**
     * Routes through all given points in one request and returns at most one Path, built from the
     * first direction and the first route feature. A null solver result gives an empty Paths, and
     * a JSONException becomes a ServiceRuntimeException.
     */
    @Override
    public Paths findPath(com.torrerio.services.components.commontypes.Point2D[] points,
            boolean hasLeastEdgeCount, TransportationAnalystParameter parameter) {

        parameter = normalizeParameter(parameter);

        Paths paths = new Paths();
        try {
            SolveRouteResult result = client.solveRoute(points, parameter.barrierPoints,
                    parameter.weightFieldName);
            if (result == null) {
                return paths;
            }

            Path path = new Path();

            boolean withTime = ArrayUtils.contains(networkDatasetInfo.timeWeightNames,
                    parameter.weightFieldName);
            // getTotalWeight reads only the first direction's summary, so the path weight is that
            // direction's total time or total length.
            path.weight = getTotalWeight(result.directions, withTime);

            if (ArrayUtils.isNotEmpty(result.directions) && parameter.resultSetting.returnPathGuides) {
                path.pathGuideItems = toPathGuideItems(result.directions[0], withTime);
            }
            if (result.routes != null && parameter.resultSetting.returnRoutes) {
                path.route = toRoute(result.routes.features[0], result.routes.geometryType);
            }

            paths.add(path);
            return paths;

        } catch (JSONException e) {
            throw new ServiceRuntimeException(
                    resourceManager.getMessage(
                            AGSNetworkAnalystProviderResource.OPERATION_FAILED, "FindPath",
                            e.getMessage()),
                    e);
        }
    }

    /**
     * Requests service area polygons around the center points with the given break weights. It
     * returns one ServiceAreaResult per polygon feature, each holding only its converted region
     * geometry. A null result, a missing polygon set or an empty feature array gives an empty
     * collection.
     */
    @Override
    public ServiceAreaResults<com.torrerio.services.components.commontypes.Point2D> findServiceArea(
            com.torrerio.services.components.commontypes.Point2D[] centerPoints, double[] weights,
            boolean isFromCenter, boolean isCenterMutuallyExclusive,
            TransportationAnalystParameter parameter) {

        parameter = normalizeParameter(parameter);
        // The flag is inverted here: isFromCenter true passes false to getTravelDirection, which
        // selects travel from the facility.
        String travelDirection = getTravelDirection(!isFromCenter);

        ServiceAreaResults<com.torrerio.services.components.commontypes.Point2D> results =
                new ServiceAreaResults<com.torrerio.services.components.commontypes.Point2D>();

        try {
            SolveAreaResult result = client.solveServiceArea(centerPoints, weights, travelDirection,
                    parameter.barrierPoints, parameter.weightFieldName);
            if (result == null || result.saPolygons == null
                    || ArrayUtils.isEmpty(result.saPolygons.features)) {
                return results;
            }

            for (Feature feature : result.saPolygons.features) {
                ServiceAreaResult<com.torrerio.services.components.commontypes.Point2D> value =
                        new ServiceAreaResult<com.torrerio.services.components.commontypes.Point2D>();
                value.serviceRegion = ArcGISCommontypesConversion.getGeometry(feature.geometry);
                results.add(value);
            }
            return results;

        } catch (JSONException e) {
            throw new ServiceRuntimeException(
                    resourceManager.getMessage(
                            AGSNetworkAnalystProviderResource.OPERATION_FAILED,
                            "FindServiceArea", e.getMessage()),
                    e);
        }
    }

    @Override
    public String getNetworkDataName() {
        return networkDatasetInfo.name;
    }

    @Override
    public PrjCoordSys getPrjCoordSys() {
        return ArcGISCommontypesConversion.getPrj(networkDatasetInfo.spatialReference);
    }

    /**
     * Length weight names come first, then time weight names. ArrayUtils.addAll returns a copy of
     * the other array when one side is null, and returns null only when both are.
     */
    @Override
    public String[] getWeightNames() {
        return ArrayUtils.addAll(networkDatasetInfo.lengthWeightNames,
                networkDatasetInfo.timeWeightNames);
    }

    /**
     * Model reloading is not offered: callers always get an UnsupportedOperationException, here
     * with no localized message.
     */
    @Override
    public boolean reloadModel() {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads the ArcGISRestNetworkAnalystProviderSetting from the context, then configures the
     * client and fetches the dataset info. Queries need this to have run, because
     * normalizeParameter and the weight lookups read networkDatasetInfo.
     */
    @Override
    public void setProviderContext(ProviderContext context) {
        this.setting = context
                .getConfig(ArcGISRestNetworkAnalystProviderSetting.class);
        initNetworkDatasetInfo();
    }

    /**
     * Injects a client and applies the configured security and layer settings to it. If this is
     * called before setProviderContext, configureClient returns early and the client is configured
     * later by setProviderContext. A call made afterwards reconfigures the client but does not
     * fetch the dataset info again.
     */
    public void setClient(NetworkAnalystClient client) {
        this.client = client;
        configureClient();
    }

    /**
     * A JSONException while fetching is logged with the INIT_FAILED message rather than thrown, so
     * initialization still completes. networkDatasetInfo then keeps its previous value, which is
     * null on the first call.
     */
    private void initNetworkDatasetInfo() {
        configureClient();
        try {
            this.networkDatasetInfo = client.getNetworkDatasetInfo();
        } catch (JSONException e) {
            logger.error(
                    resourceManager.getMessage(AGSNetworkAnalystProviderResource.INIT_FAILED, e.getMessage()), e);
        }
    }

    /**
     * Creates a client from restServiceRootURL only when none was injected. On every call it then
     * sets the token and HTTP referer and the route, service area and closest facility layer names
     * from the setting, so an injected client ends up configured the same way.
     */
    private void configureClient() {
        if (setting == null) {
            return;
        }

        if (client == null) {
            client = new NetworkAnalystClient(setting.restServiceRootURL);
        }
        client.setSecurityParameter(new SecurityParameter(setting.token, setting.httpReferer));
        client.setRouteLayer(setting.routeLayer);
        client.setServiceAreaLayer(setting.serviceAreaLayer);
        client.setClosestFacilityLayer(setting.closestFacilityLayer);
    }

    /**
     * Stop and depart maneuvers, compared without regard to case, mark a guide item as a stop.
     */
    private boolean isStopManeuver(String maneuverType) {
        return StringUtils.equalsIgnoreCase(maneuverType, "esriDMTStop")
                || StringUtils.equalsIgnoreCase(maneuverType, "esriDMTDepart");
    }

    /**
     * Any maneuver that is neither a stop nor unknown counts as an edge, so an unknown maneuver is
     * neither a stop nor an edge. A null type counts as an edge, because equalsIgnoreCase returns
     * false for null.
     */
    private boolean isEdgeManeuver(String maneuverType) {
        return !isStopManeuver(maneuverType)
                && !StringUtils.equalsIgnoreCase(maneuverType, "esriDMTUnknown");
    }

    /**
     * Fork and ramp maneuvers give LEFT or RIGHT according to their side, and a center fork gives
     * MIDDLE. Every other type, including null, gives NONE.
     */
    private SideType toSideType(String maneuverType) {

        if (StringUtils.equalsIgnoreCase(maneuverType, "esriDMTForkLeft")
                || StringUtils.equalsIgnoreCase(maneuverType, "esriDMTRampLeft")) {
            return SideType.LEFT;
        }
        if (StringUtils.equalsIgnoreCase(maneuverType, "esriDMTForkRight")
                || StringUtils.equalsIgnoreCase(maneuverType, "esriDMTRampRight")) {
            return SideType.RIGHT;
        }
        if (StringUtils.equalsIgnoreCase(maneuverType, "esriDMTForkCenter")) {
            return SideType.MIDDLE;
        }

        return SideType.NONE;
    }

    private Geometry decompressGeometry(String compressedGeometry) {
        return CGDecoder.decodeGeometry(compressedGeometry);
    }

    /**
     * Returns the first coordinate only for POINT geometry, and null otherwise. CGDecoder produces
     * that type exactly when a string holds a single coordinate pair.
     */
    private Point2D getPointFromGuideItem(PathGuideItem item) {
        if (item.geometry.type.equals(GeometryType.POINT)) {
            return item.geometry.points[0];
        }
        return null;
    }

    /**
     * Gives the last vertex of a LINE route, and null for any other route type.
     */
    private Point2D getEndPoint(Route route) {
        if (route.type.equals(GeometryType.LINE)) {
            return route.points[route.points.length - 1];
        }
        return null;
    }

    /**
     * Returns 0 when there are no directions or the first direction has no features. Otherwise it
     * returns the first direction's summary totalTime or totalLength, so any later directions in
     * the array are ignored.
     */
    private double getTotalWeight(Direction[] directions, boolean withTime) {
        if (ArrayUtils.isEmpty(directions) || ArrayUtils.isEmpty(directions[0].features)) {
            return 0;
        }
        return withTime ? directions[0].summary.totalTime : directions[0].summary.totalLength;
    }

    /**
     * Builds one guide item per direction feature, in order; an empty or missing feature array
     * gives an empty array rather than null. Each item takes its text and its time or length as
     * weight, stop, edge and side flags from the maneuver type, NONE as its direction, and the
     * decoded geometry with its bounds.
     */
    private PathGuideItem[] toPathGuideItems(Direction direction, boolean withTime) {
        if (ArrayUtils.isEmpty(direction.features)) {
            return new PathGuideItem[] {};
        }
        Direction.Feature[] features = direction.features;
        PathGuideItem[] items = new PathGuideItem[features.length];
        for (int j = 0; j < features.length; j++) {
            Direction.Feature feature = features[j];
            PathGuideItem item = new PathGuideItem();
            item.description = feature.attributes.text;
            item.weight = withTime ? feature.attributes.time : feature.attributes.length;

            String maneuverType = feature.attributes.maneuverType;
            item.isStop = isStopManeuver(maneuverType);
            item.isEdge = isEdgeManeuver(maneuverType);
            item.sideType = toSideType(maneuverType);
            item.directionType = DirectionType.NONE;

            item.geometry = decompressGeometry(feature.compressedGeometry);
            item.bounds = item.geometry.getBounds();

            items[j] = item;
        }

        return items;
    }

    /**
     * Converts the ArcGIS feature and copies the converted geometry's parts, points and coordinate
     * system references into a Route. The route type comes from the layer's geometry type, not
     * from the feature.
     */
    private Route toRoute(Feature feature, ArcGISGeometryType geometryType) throws JSONException {
        com.torrerio.services.components.commontypes.Feature f = ArcGISCommontypesConversion
                .toFeature(feature);
        Geometry geometry = f.geometry;
        Route route = new Route();
        route.parts = geometry.parts;
        route.points = geometry.points;
        route.prjCoordSys = geometry.prjCoordSys;
        route.type = geometryType.toIServer();
        return route;
    }

    private String getTravelDirection(boolean isFromCenter) {
        // A flag of true maps to travel toward the facility; false maps
        // to travel from it.
        String travelDirection = "esriNATravelDirectionFromFacility";
        if (isFromCenter) {
            travelDirection = "esriNATravelDirectionToFacility";
        }
        return travelDirection;
    }

    /**
     * A null parameter becomes a default one. A blank weight field name is replaced by the
     * dataset's default weight name, which is written into the given object before a new
     * TransportationAnalystParameter is built from it and returned.
     */
    private TransportationAnalystParameter normalizeParameter(
            TransportationAnalystParameter parameter) {

        if (parameter == null) {
            parameter = new TransportationAnalystParameter();
        }
        if (StringUtils.isBlank(parameter.weightFieldName)) {
            parameter.weightFieldName = networkDatasetInfo.defaultWeightName;
        }
        return new TransportationAnalystParameter(parameter);
    }

    /**
     * No turn weights are reported; the result is an empty array, not null.
     */
    @Override
    public String[] getTurnWeightNames() {
        return new String[] {};
    }

    /**
     * Decodes compressed geometry strings into a point or a line. Each number is a base-32 token
     * that begins with its sign character, '+' or '-'. Coordinates are stored as running
     * differences, scaled by an integer factor.
     */
    private static class CGDecoder {

        private static Geometry decodeGeometry(String data) {
            List<Point2D> points = new ArrayList<Point2D>();
            boolean hasFlags = false;
            int scale = 0;
            int[] offset = new int[] { 0 };
            int flags = 0;
            // The first token is either the scale factor itself or 0. A 0 marks a header holding a
            // version, then flags, then the scale.
            int token = parseBase32Token(data, offset);

            if (token == 0) {
                token = parseBase32Token(data, offset);
                // Only version 1 is accepted; any other version token throws
                // IllegalArgumentException.
                if (token != 1) {
                    throw new IllegalArgumentException(
                            "Compressed geometry: Unexpected version.");
                }
                flags = parseBase32Token(data, offset);
                // Flags may use only the two lowest bits, so the values 0 to 3 pass while, for
                // example, 4 or 5 throw.
                if ((flags & ~3) != 0) {
                    throw new IllegalArgumentException("Compressed geometry: Invalid flags.");
                }
                hasFlags = flags != 0;
                token = parseBase32Token(data, offset);
            }

            scale = token;

            // with flags set, the coordinate part ends at the first '|'
            int bodyEnd = data.length();
            // Anything after the '|' is not read as coordinates. If there is no '|', indexOf gives
            // -1, the loop below reads nothing and the result is an empty LINE.
            if (hasFlags) {
                bodyEnd = data.indexOf('|');
            }

            int x = 0;
            int y = 0;
            // Each pass adds an x delta and a y delta to running totals, then divides by the
            // scale. For example, "+a+1+2+1-1" has scale 10 (token "+a") and yields the points
            // (0.1, 0.2) and (0.2, 0.1).
            while (offset[0] < bodyEnd) {
                x += parseBase32Token(data, offset);
                double x2 = x / (double) scale;

                y += parseBase32Token(data, offset);
                double y2 = y / (double) scale;

                points.add(new Point2D(x2, y2));
            }

            // Exactly one coordinate pair gives a POINT; any other count, including zero, gives a
            // LINE.
            if (points.size() == 1) {
                return Geometry.fromPoint2Ds(
                        points.toArray(new Point2D[points.size()]), GeometryType.POINT);
            }
            return Geometry.fromPoint2Ds(points.toArray(new Point2D[points.size()]),
                    GeometryType.LINE);
        }

        /**
         * Reads one token starting at offset[0], always keeping its first character even when it
         * is a sign. The token runs up to the next '+', '-' or '|' or to the end of the string.
         * offset[0] is then moved past it, and the one-element array lets the caller see the new
         * position.
         */
        private static int parseBase32Token(String data, int[] offset) {
            int end = offset[0] + 1;
            while (end < data.length()&& data.charAt(end) != '-' && data.charAt(end) != '+'
                    && data.charAt(end) != '|') {
                end += 1;
            }
            String token = data.substring(offset[0], end);
            offset[0] = end;
            // The '+' is removed while '-' is kept, so "-1" parses as -1 and "+1v" as 63 (1·32 +
            // 31) in base 32.
            return Integer.parseInt(token.replace("+", ""), 32);
        }
    }

    /**
     * The node-ID forms of the closest facility, path and service area queries all throw
     * UnsupportedOperationException with the localized UNSUPPORTED_OPERATION message. So do the
     * location, MTSP, TSP, weight matrix and weight update operations.
     */
    @Override
    public LocationAnalystResult findLocation(LocationAnalystParameter parameter) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(AGSNetworkAnalystProviderResource.UNSUPPORTED_OPERATION));
    }

    @Override
    public MTSPPaths<Point2D> findMTSPPath(Point2D[] points, Point2D[] centerPoints, boolean hasLeastTotalCost, TransportationAnalystParameter parameter) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(AGSNetworkAnalystProviderResource.UNSUPPORTED_OPERATION));

    }

    @Override
    public MTSPPaths<Integer> findMTSPPath(int[] nodeIDs, int[] centerIDs, boolean hasLeastTotalCost, TransportationAnalystParameter parameter) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(AGSNetworkAnalystProviderResource.UNSUPPORTED_OPERATION));
    }

    @Override
    public double[][] computeWeightMatrix(int[] nodeIDs, TransportationAnalystParameter parameter) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(AGSNetworkAnalystProviderResource.UNSUPPORTED_OPERATION));
    }

    @Override
    public double[][] computeWeightMatrix(Point2D[] points, TransportationAnalystParameter parameter) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(AGSNetworkAnalystProviderResource.UNSUPPORTED_OPERATION));

    }

    @Override
    public TSPPaths findTSPPath(int[] nodeIDsToVisit, boolean endNodeAssigned, TransportationAnalystParameter parameter) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(AGSNetworkAnalystProviderResource.UNSUPPORTED_OPERATION));

    }

    @Override
    public TSPPaths findTSPPath(com.torrerio.services.components.commontypes.Point2D[] pointsToVisit, boolean endNodeAssigned, TransportationAnalystParameter parameter) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(AGSNetworkAnalystProviderResource.UNSUPPORTED_OPERATION));

    }

    @Override
    public double updateEdgeWeight(int edgeID, int fromNodeID, int toNodeID, String weightField, double weight) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(AGSNetworkAnalystProviderResource.UNSUPPORTED_OPERATION));

    }

    @Override
    public double updateTurnNodeWeight(int nodeID, int fromEdgeID, int toEdgeID, String turnWeightField, double weight) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(AGSNetworkAnalystProviderResource.UNSUPPORTED_OPERATION));

    }

    @Override
    public ClosestFacilityPaths<Integer> findClosestFacility(int[] facilityIDs, int eventID, int expectFacilityCount, boolean fromEvent, double maxWeight, TransportationAnalystParameter parameter) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(AGSNetworkAnalystProviderResource.UNSUPPORTED_OPERATION));

    }

    @Override
    public Paths findPath(int[] nodeIDs, boolean hasLeastEdgeCount, TransportationAnalystParameter parameter) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(AGSNetworkAnalystProviderResource.UNSUPPORTED_OPERATION));
    }

    @Override
    public ServiceAreaResults<Integer> findServiceArea(int[] centerIDs, double[] weights, boolean isFromCenter, boolean isCenterMutuallyExclusive, TransportationAnalystParameter parameter) {
        throw new UnsupportedOperationException(
                resourceManager.getMessage(AGSNetworkAnalystProviderResource.UNSUPPORTED_OPERATION));

    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromEdge(int[] sourceNodeIDs, int edgeID, FacilityAnalystParameter parameter) {
        return null;
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromEdge(int[] sourceNodeIDs, int edgeID, FacilityAnalystParameter parameter) {
        return null;
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromNode(int[] sourceNodeIDs, int nodeID, FacilityAnalystParameter parameter) {
        return null;
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromNode(int[] sourceNodeIDs, int nodeID, FacilityAnalystParameter parameter) {
        return null;
    }

    @Override
    public BurstAnalyseResult burstAnalyseFromNode(int[] sourceNodeIDs, int nodeID, FacilityAnalystParameter parameter) {
        return null;
    }

    @Override
    public BurstAnalyseResult burstAnalyseFromEdge(int[] sourceNodeIDs, int edgeID, FacilityAnalystParameter parameter) {
        return null;
    }

    @Override
    public FacilityAnalyst2DResult findConnectedEdgesFromEdges(int[] edgeIDs, boolean returnFeatures, boolean connected) {
        return null;
    }

    @Override
    public FacilityAnalyst2DResult findConnectedEdgesFromNodes(int[] nodeIDs, boolean returnFeatures, boolean connected) {
        return null;
    }

    @Override
    public FacilityAnalyst2DResult traceDownFromNode(int nodeID, FacilityAnalystParameter parameter) {
        return null;
    }

    @Override
    public FacilityAnalyst2DResult traceUpFromNode(int nodeID, FacilityAnalystParameter parameter) {
        return null;
    }

    @Override
    public FacilityAnalyst2DResult traceDownFromEdge(int edgeID, FacilityAnalystParameter parameter) {
        return null;
    }

    @Override
    public FacilityAnalyst2DResult traceUpFromEdge(int edgeID, FacilityAnalystParameter parameter) {
        return null;
    }
}
