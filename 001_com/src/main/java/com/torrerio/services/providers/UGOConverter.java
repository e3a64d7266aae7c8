/*
 * Converts network-analysis objects into the service's common types, and converts service
 * parameters back into analyst parameters. Outward it handles path guide items, measured routes,
 * location-allocation results and service areas; inward it handles transportation and location
 * parameters and point arrays. Every geometry built here gets the projection given to the
 * constructor, which stays null with the no-argument constructor. Guide-line and route lengths are
 * re-measured with the replaceable distance measurer when every part has points, and otherwise
 * fall back to the stored length. The array, route and service-area overloads reuse the
 * single-item conversions.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.LocationAnalystParameter;
import com.torrerio.analyst.networkanalyst.PathGuide;
import com.torrerio.analyst.networkanalyst.ServiceAreaResult;
import com.torrerio.analyst.networkanalyst.SupplyCenterType;
import com.torrerio.analyst.networkanalyst.SupplyCenters;
import com.torrerio.analyst.networkanalyst.TransportationAnalystParameter;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PointM;
import com.torrerio.data.PointMs;
import com.torrerio.data.Rectangle2D;
import com.torrerio.services.components.commontypes.DemandResult;
import com.torrerio.services.components.commontypes.DirectionType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.LocationAnalystResult;
import com.torrerio.services.components.commontypes.PathGuideItem;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PointWithMeasure;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.ServiceAreaResults;
import com.torrerio.services.components.commontypes.SideType;
import com.torrerio.services.components.commontypes.SupplyCenter;
import com.torrerio.services.components.commontypes.SupplyCenterCollection;
import com.torrerio.services.components.commontypes.SupplyResult;
import com.torrerio.services.components.commontypes.TransportationAnalystResultSetting;
import com.torrerio.services.components.commontypes.TurnType;
import com.torrerio.services.providers.util.CommontypesConversion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class UGOConverter {
// ------------------------------------------------------
// Fields
// ------------------------------------------------------

    private PrjCoordSys prjCoordSys;
    /**
     * Measures guide-line and route lengths from their parts. It starts as NonEarthMeasure and can
     * be replaced through setDistanceMeasurer, which affects only conversions made afterwards.
     */
    private DistanceMeasurer distanceMeasurer = new NonEarthMeasure();
// ------------------------------------------------------
// Constructors
// ------------------------------------------------------

    public UGOConverter() {
    }

    /**
     * The given projection is copied onto each Geometry, Route and service region produced later;
     * passing null leaves them all without one.
     */
    public UGOConverter(PrjCoordSys prjCoordSys) {
        this.prjCoordSys = prjCoordSys;
    }

// ------------------------------------------------------
// Methods
// ------------------------------------------------------

    public PathGuideItem convert(com.torrerio.analyst.networkanalyst.PathGuideItem newPathGuideItem) {
        // Only scalar fields and bounds are copied here; geometry is left unset and only the
        // PathGuide overload fills it.
        PathGuideItem old = new PathGuideItem();
        old.isEdge = newPathGuideItem.isEdge();
        // A stop needs both the source flag and a usable index or ID. For example, isStop true
        // with index -1 and ID -1 gives false, while index 4 with ID -1 gives true.
        old.isStop = newPathGuideItem.isStop() && (newPathGuideItem.getIndex() != -1 || newPathGuideItem.getID() != -1);
        Rectangle2D newRec = newPathGuideItem.getBounds();
        // Bounds stay null when the source has none. The array overload of convert then leaves
        // the geometry null for items without a guide line.
        if (newRec != null){
        old.bounds = new com.torrerio.services.components.commontypes.Rectangle2D(
                newRec.getLeft(), newRec.getBottom(), newRec.getRight(), newRec.getTop());
        }
        old.directionType = convertDirectionType(newPathGuideItem.getDirectionType());
        old.distance = newPathGuideItem.getDistance();
        old.index = newPathGuideItem.getIndex();
        old.length = getGuideLength(newPathGuideItem);
        old.name = newPathGuideItem.getName();
        old.sideType = convertSideType(newPathGuideItem.getSideType());
        old.turnAngle = newPathGuideItem.getTurnAngle();
        old.turnType = convertTurnType(newPathGuideItem.getTurnType());
        old.weight = newPathGuideItem.getWeight();
        old.id = newPathGuideItem.getID();
        return old;
    }

    /**
     * 指引线存在且各子对象均非空时，用测距工具量算其长度；否则取指引子项自身的长度。
     */
    private double getGuideLength(com.torrerio.analyst.networkanalyst.PathGuideItem newPathGuideItem) {
        GeoLine line = newPathGuideItem.getGuideLine();
        if (isAllPartsNonEmpty(line)) {
            return measureLineLength(line);
        }
        return newPathGuideItem.getLength();
    }

    /**
     * Returns false for a null line and stops at the first part with zero points. A line with zero
     * parts returns true because the loop never runs.
     */
    private boolean isAllPartsNonEmpty(GeoLine line) {
        if (line == null) return false;
        boolean flag = true;
        int partCount = line.getPartCount();
        for (int i = 0; i < partCount && flag; i++) {
            flag &= (line.getPart(i).getCount() != 0);
        }
        return flag;
    }

    private double measureLineLength(GeoLine line) {
        int partCount = line.getPartCount();
        // All parts go to the measurer together as one array, so a multi-part line yields a single
        // total length.
        Point2Ds[] tmp = new Point2Ds[partCount];
        for (int i = 0; i < partCount; i++) {
            tmp[i] = line.getPart(i);
        }
        return distanceMeasurer.measure(tmp);
    }

    public PathGuideItem[] convert(PathGuide newPathGuide) {
        // The output keeps the source order and size, with one converted item per guide entry.
        PathGuideItem[] temp = new PathGuideItem[newPathGuide.getCount()];
        for (int i = 0; i < temp.length; i++) {
            com.torrerio.analyst.networkanalyst.PathGuideItem guideItem = newPathGuide.get(i);
            temp[i] = convert(guideItem);

            GeoLine guideLine = guideItem.getGuideLine();
            // An item with no guide line is shown as a single point at the bottom-left corner of
            // its bounds. An item with neither keeps a null geometry.
            Geometry geometry = guideLine != null
                    ? CommontypesConversion.getGeometry(guideLine)
                    : temp[i].bounds == null ? null
                    : createPointGeometry(temp[i].bounds.getLeft(), temp[i].bounds.getBottom());
            // The projection is attached only when a geometry was built, so an item with neither a
            // guide line nor bounds keeps geometry null.
            if (geometry != null) {
                geometry.prjCoordSys = prjCoordSys;
            }
            temp[i].geometry = geometry;
        }
        return temp;
    }

    private Geometry createPointGeometry(double x, double y) {
        Geometry pointGeo = new Geometry();
        pointGeo.type = GeometryType.POINT;
        // One part holding one point is the layout used for a POINT Geometry.
        pointGeo.parts = new int[]{1};
        pointGeo.points = new Point2D[]{new Point2D(x, y)};
        return pointGeo;
    }

    /**
     * Each known turn value maps to the same-named common constant; any other value, null
     * included, gives null.
     */
    private TurnType convertTurnType(com.torrerio.analyst.networkanalyst.TurnType newTurn) {
        TurnType t = null;
        if (com.torrerio.analyst.networkanalyst.TurnType.AHEAD.equals(newTurn)) {
            t = TurnType.AHEAD;
        } else if (com.torrerio.analyst.networkanalyst.TurnType.BACK.equals(newTurn)) {
            t = TurnType.BACK;
        } else if (com.torrerio.analyst.networkanalyst.TurnType.END.equals(newTurn)) {
            t = TurnType.END;
        } else if (com.torrerio.analyst.networkanalyst.TurnType.LEFT.equals(newTurn)) {
            t = TurnType.LEFT;
        } else if (com.torrerio.analyst.networkanalyst.TurnType.NONE.equals(newTurn)) {
            t = TurnType.NONE;
        } else if (com.torrerio.analyst.networkanalyst.TurnType.RIGHT.equals(newTurn)) {
            t = TurnType.RIGHT;
        }

        return t;
    }

    /**
     * Known side values map by name; anything else, null included, gives null.
     */
    private SideType convertSideType(com.torrerio.analyst.networkanalyst.SideType newSide) {
        SideType side = null;
        if (com.torrerio.analyst.networkanalyst.SideType.LEFT.equals(newSide)) {
            side = SideType.LEFT;
        } else if (com.torrerio.analyst.networkanalyst.SideType.MIDDLE.equals(newSide)) {
            side = SideType.MIDDLE;
        } else if (com.torrerio.analyst.networkanalyst.SideType.RIGHT.equals(newSide)) {
            side = SideType.RIGHT;
        } else if (com.torrerio.analyst.networkanalyst.SideType.NONE.equals(newSide)) {
            side = SideType.NONE;
        }
        return side;
    }

    /**
     * Known directions map by name, with SOUTH going to the common constant SOURTH; any other
     * value gives null.
     */
    private DirectionType convertDirectionType(com.torrerio.analyst.networkanalyst.DirectionType newDirection) {
        DirectionType d = null;
        if (com.torrerio.analyst.networkanalyst.DirectionType.EAST.equals(newDirection)) {
            d = DirectionType.EAST;
        } else if (com.torrerio.analyst.networkanalyst.DirectionType.NONE.equals(newDirection)) {
            d = DirectionType.NONE;
        } else if (com.torrerio.analyst.networkanalyst.DirectionType.NORTH.equals(newDirection)) {
            d = DirectionType.NORTH;
        } else if (com.torrerio.analyst.networkanalyst.DirectionType.SOUTH.equals(newDirection)) {
            d = DirectionType.SOURTH;
        } else if (com.torrerio.analyst.networkanalyst.DirectionType.WEST.equals(newDirection)) {
            d = DirectionType.WEST;
        }
        return d;
    }

    /**
     * Flattens the measured points of every part into one array, with a count per part. For
     * example, parts of 2 and 3 points give parts {2,3} and five points; a null part is skipped
     * and its count stays 0.
     */
    public Route convert(GeoLineM route) {
        Route r = new Route();
        r.parts = new int[route.getPartCount()];

        List<PointWithMeasure> points = new ArrayList<PointWithMeasure>();
        for (int i = 0; i < r.parts.length; i++) {

            PointMs parts = route.getPart(i);
            if (parts == null) continue;
            r.parts[i] = parts.getCount();
            for (int j = 0; j < parts.getCount(); j++) {
                PointM pointM = parts.getItem(j);
                PointWithMeasure pt = new PointWithMeasure(pointM.getX(), pointM.getY(), pointM.getM());
                points.add(pt);
            }
        }

        // Points, part counts and length are all taken before the padding below, so they reflect
        // the route as passed in.
        r.points = new PointWithMeasure[points.size()];
        points.toArray((PointWithMeasure[]) r.points);
        r.length = getRouteLength(route);
        r.maxM = route.getMaxM();
        r.minM = route.getMinM();

        // The line and region are built only when every part exists and has at least one point;
        // otherwise both stay unset.
        boolean bl = true;
        int partCount = route.getPartCount();
        for (int i = 0; i < partCount; i++) {
            PointMs part = route.getPart(i);
            if (part == null) {
                bl = false;
                break;
            } else {
                int count = part.getCount();
                if (count <= 0) {
                    bl = false;
                    break;
                }
                // Parts with fewer than three points are padded with copies of their first point,
                // which changes the route passed in. A one-point part gets two copies and a
                // two-point part gets one.
                while (count++ < 3) {
                    part.add(new PointM(part.getItem(0)));
                }
            }
        }
        if (bl) {
            r.line = CommontypesConversion.getGeometry(route.convertToLine());
            r.line.prjCoordSys = prjCoordSys;
            // If region conversion is unsupported, the route is still returned with its line and
            // an unset region.
            try {
                r.region = CommontypesConversion.getGeometry(route.convertToRegion());
                r.region.prjCoordSys = prjCoordSys;
            } catch (UnsupportedOperationException e) {
            }
        }
        // The projection is set on the route even when the line and region were not built.
        r.prjCoordSys = prjCoordSys;

        return r;
    }

    /**
     * If convertToLine throws IllegalStateException, or any part is empty, the route's own stored
     * length is used instead of a measured one.
     */
    private double getRouteLength(GeoLineM route) {
        try {
            GeoLine line = route.convertToLine();
            return isAllPartsNonEmpty(line) ? measureLineLength(line) : route.getLength();
        } catch (IllegalStateException e) {
            return route.getLength();
        }
    }

    /**
     * Builds analyst parameters that route over node IDs; result flags, weight fields and uCross
     * are filled by applyResultSettings.
     */
    public TransportationAnalystParameter convert(com.torrerio.services.components.commontypes.TransportationAnalystParameter para, int[] num) {
        TransportationAnalystParameter res = new TransportationAnalystParameter();
        res.setNodes(num);
        applyResultSettings(res, para);
        return res;
    }

    private void applyResultSettings(TransportationAnalystParameter res, com.torrerio.services.components.commontypes.TransportationAnalystParameter para) {
        TransportationAnalystResultSetting setting = para.resultSetting;
        // Requesting path guides also switches route return on, and stop indexes are always
        // returned.
        res.setEdgesReturn(setting.returnEdgeIDs || setting.returnEdgeFeatures);
        res.setNodesReturn(setting.returnNodeIDs || setting.returnNodeFeatures);
        res.setPathGuidesReturn(setting.returnPathGuides);
        res.setRoutesReturn(setting.returnRoutes || setting.returnPathGuides);
        res.setStopIndexesReturn(true);

        // These later calls set the final node and edge flags, so a geometry request alone also
        // turns node or edge return on.
        res.setNodesReturn(setting.returnNodeFeatures || setting.returnNodeIDs || setting.returnNodeGeometry);
        res.setEdgesReturn(setting.returnEdgeFeatures || setting.returnEdgeIDs || setting.returnEdgeGeometry);
        res.setTurnWeightField(para.turnWeightField);
        res.setWeightName(para.weightFieldName);
        // uCross is set only when given; otherwise the analyst parameter keeps whatever value it
        // already had.
        if (para.uCross != null) {
            res.setUCross(para.uCross);
        }

    }

    /**
     * Works like the node-ID overload but places stops by coordinates; null points are dropped by
     * convert(Point2D[]).
     */
    public TransportationAnalystParameter convert(com.torrerio.services.components.commontypes.TransportationAnalystParameter para, Point2D[] points) {
        TransportationAnalystParameter res = new TransportationAnalystParameter();
        res.setPoints(convert(points));
        applyResultSettings(res, para);
        return res;
    }

    /**
     * A null point maps to null, not to a point at the origin.
     */
    public com.torrerio.data.Point2D convert(Point2D point) {
        return point == null ? null : new com.torrerio.data.Point2D(point.x, point.y);
    }

    public LocationAnalystParameter convert(com.torrerio.services.components.commontypes.LocationAnalystParameter para) {
        LocationAnalystParameter res = new LocationAnalystParameter();
        res.setExpectedSupplyCenterCount(para.expectedSupplyCenterCount);
        res.setFromCenter(para.isFromCenter);
        res.setTurnWeightField(para.turnWeightField);
        res.setWeightName(para.weightName);

        res.setSupplyCenters(convertSupplyCenters(para.supplyCenters));
        return res;
    }

    /**
     * Copies each service supply center in iteration order; a null type becomes NULL through
     * toAnalystSupplyCenterType.
     */
    private SupplyCenters convertSupplyCenters(SupplyCenterCollection supplyCenters) {
        SupplyCenters centers = new SupplyCenters();

        for (Iterator<SupplyCenter> ite = supplyCenters.iterator(); ite.hasNext(); ) {
            SupplyCenter center = ite.next();
            com.torrerio.analyst.networkanalyst.SupplyCenter cent = new com.torrerio.analyst.networkanalyst.SupplyCenter();
            cent.setID(center.nodeID);
            cent.setMaxWeight(center.maxWeight);
            cent.setResourceValue(center.resourceValue);
            cent.setType(toAnalystSupplyCenterType(center.type));
            centers.add(cent);
        }

        return centers;
    }

    /**
     * FIXEDCENTER and OPTIONALCENTER keep their names; null and any other value become NULL.
     */
    private SupplyCenterType toAnalystSupplyCenterType(com.torrerio.services.components.commontypes.SupplyCenterType type) {
        if (type == null) {
            return SupplyCenterType.NULL;
        }
        SupplyCenterType res = null;
        switch (type) {
            case FIXEDCENTER:
                res = SupplyCenterType.FIXEDCENTER;
                break;
            case OPTIONALCENTER:
                res = SupplyCenterType.OPTIONALCENTER;
                break;
            default:
                res = SupplyCenterType.NULL;
                break;
        }

        return res;
    }

    /**
     * Builds the service result and attaches to each demand the request supply center whose nodeID
     * equals the demand's supply center ID.
     */
    public LocationAnalystResult convert(com.torrerio.analyst.networkanalyst.LocationAnalystResult r, SupplyCenterCollection supplyCenters) {
        LocationAnalystResult res = new LocationAnalystResult();
        // A null analyst result gives empty demand and supply arrays rather than nulls.
        if (r == null) {
            res.demandResults = new DemandResult[0];
            res.supplyResults = new SupplyResult[0];
            return res;
        }

        // Centers are indexed by nodeID. With duplicate IDs the later center wins, and a demand
        // whose ID has no match gets a null supplyCenter.
        Map<Integer, SupplyCenter> ids = new HashMap<Integer, SupplyCenter>();
        for (Iterator<SupplyCenter> ite = supplyCenters.iterator(); ite.hasNext(); ) {
            SupplyCenter center = ite.next();
            int id = center.nodeID;
            ids.put(id, center);
        }
        com.torrerio.analyst.networkanalyst.DemandResult[] demandResults = r.getDemandResults();
        if (demandResults != null) {
            List<DemandResult> list = new ArrayList<DemandResult>();
            for (int i = 0; i < demandResults.length; i++) {
                com.torrerio.analyst.networkanalyst.DemandResult dr = demandResults[i];
                // Null demands and demands with a negative actual resource value are dropped, so
                // the output can be shorter than the input. For example, values 5, -1 and 0 keep
                // the first and third.
                if (dr != null && dr.getActualResourceValue() >= 0) {
                    DemandResult result = convertDemandResult(demandResults[i]);
                    result.supplyCenter = ids.get(demandResults[i].getSupplyCenterID());
                    list.add(result);
                }
            }
            // When the analyst returns no demand array, demandResults is left as the new result
            // object had it.
            res.demandResults = new DemandResult[list.size()];
            list.toArray(res.demandResults);
        }

        com.torrerio.analyst.networkanalyst.SupplyResult[] supplyResults = r.getSupplyResults();
        // Null supply results give an empty array; otherwise each entry is converted one to one in
        // order.
        SupplyResult[] results = new SupplyResult[supplyResults == null ? 0 : supplyResults.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = convertSupplyResult(supplyResults[i]);
        }
        res.supplyResults = results;
        return res;
    }

    private SupplyResult convertSupplyResult(com.torrerio.analyst.networkanalyst.SupplyResult supplyResult) {
        SupplyResult res = new SupplyResult();

        res.actualResourceValue = supplyResult.getActualResourceValue();
        res.averageWeight = supplyResult.getAverageWeight();
        res.demandCount = supplyResult.getDemandCount();
        res.totalWeights = supplyResult.getTotalWeights();
        res.nodeID = supplyResult.getID();
        res.maxWeight = supplyResult.getMaxWeight();
        res.resourceValue = supplyResult.getResourceValue();
        res.totalWeights = supplyResult.getTotalWeights();
        res.type = convertSupplyCenterType(supplyResult.getType());
        return res;
    }

    /**
     * FIXEDCENTER and NULL map by name; every other value, null included, becomes OPTIONALCENTER.
     */
    private com.torrerio.services.components.commontypes.SupplyCenterType convertSupplyCenterType(SupplyCenterType type) {
        com.torrerio.services.components.commontypes.SupplyCenterType res = null;
        if (SupplyCenterType.FIXEDCENTER.equals(type)) {
            res = com.torrerio.services.components.commontypes.SupplyCenterType.FIXEDCENTER;
        } else if (SupplyCenterType.NULL.equals(type)) {
            res = com.torrerio.services.components.commontypes.SupplyCenterType.NULL;
        } else {
            res = com.torrerio.services.components.commontypes.SupplyCenterType.OPTIONALCENTER;
        }

        return res;
    }

    private DemandResult convertDemandResult(com.torrerio.analyst.networkanalyst.DemandResult demandResult) {
        DemandResult result = new DemandResult();
        result.actualResourceValue = demandResult.getActualResourceValue();
        result.demandID = demandResult.getID();
        result.isEdge = demandResult.isEdge();
        return result;
    }

    /**
     * A null array gives an empty Point2Ds, and null entries are skipped, so the result can hold
     * fewer points than the input.
     */
    public Point2Ds convert(Point2D[] points) {
        Point2Ds pnts = new Point2Ds();
        if (points != null) {
            for (Point2D point : points) {
                if (point == null) continue;
                pnts.add(convert(point));
            }
        }
        return pnts;
    }

    public <T> ServiceAreaResults<T> convert(ServiceAreaResult areas,
                                             TransportationAnalystResultSetting setting) {
        // No result, or no regions, gives an empty collection; otherwise the region count drives
        // every per-area lookup below.
        if (areas == null || areas.getServiceRegions() == null) {
            return new ServiceAreaResults<T>();
        }
        ServiceAreaResults<T> res = new ServiceAreaResults<T>();
        int length = areas.getServiceRegions().length;
        // Missing edge or node arrays, or arrays shorter than the region count, are replaced by
        // empty rows so that edges[i] and nodes[i] stay in range.
        int[][] edges = (areas.getEdges() == null || areas.getEdges().length < length) ? new int[length][0] : areas.getEdges();
        int[][] nodes = (areas.getNodes() == null || areas.getNodes().length < length) ? new int[length][0] : areas.getNodes();
        int index = 0;

        for (int i = 0; i < length; i++) {
            com.torrerio.services.components.commontypes.ServiceAreaResult area = new com.torrerio.services.components.commontypes.ServiceAreaResult();

            // Routes for all areas sit in one flat array, and index is the running start. For
            // example, counts {2,3} give area 0 routes 0–1 and area 1 routes 2–4.
            int num = areas.getServiceRouteCounts()[i];
            if (setting.returnRoutes) {
                List<Route> rs = new ArrayList<Route>();

                for (int j = index; j < index + num; j++) {
                    GeoLineM route1 = areas.getRoutes()[j];
                    Route route = convert(route1);
                    rs.add(route);
                }

                Route[] routes = new Route[rs.size()];
                rs.toArray(routes);
                area.routes = routes;

            }
            // The offset advances whether or not routes are returned, so each area's start stays
            // aligned with the route counts.
            index += num;

            area.edgeIDs = copyIntArray(edges[i]);
            area.nodeIDs = copyIntArray(nodes[i]);

            GeoRegion region = areas.getServiceRegions()[i];
            area.serviceRegion = convertRegion(region);

            res.add(area);
        }
        return res;
    }

    private int[] copyIntArray(int[] array) {
        // Null or empty input gives a new empty array; otherwise the result is a same-length copy
        // that never shares the source array.
        int[] newArray = array == null || array.length == 0 ? new int[0] : new int[array.length];
        if (array != null)
            System.arraycopy(array, 0, newArray, 0, newArray.length);
        return newArray;
    }

    /**
     * Flattens region parts the same way as route conversion: one point count per part and points
     * in part order, plus the region's ID and the projection.
     */
    private Geometry convertRegion(GeoRegion region) {
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.REGION;
        geometry.parts = new int[region.getPartCount()];
        List<Point2D> points = new ArrayList<Point2D>();
        for (int i = 0; i < geometry.parts.length; i++) {
            Point2Ds part = region.getPart(i);
            geometry.parts[i] = part.getCount();
            points.addAll(convertPoints(part));
        }
        geometry.points = new Point2D[points.size()];
        points.toArray(geometry.points);
        geometry.id = region.getID();
        geometry.prjCoordSys = prjCoordSys;
        return geometry;
    }

    private List<Point2D> convertPoints(Point2Ds part) {
        List<Point2D> pnts = new ArrayList<Point2D>();
        for (int i = 0; i < part.getCount(); i++) {
            com.torrerio.data.Point2D pt = part.getItem(i);
            Point2D npt = convertPoint(pt);
            pnts.add(npt);
        }
        return pnts;
    }

    private Point2D convertPoint(com.torrerio.data.Point2D pt) {
        return new Point2D(pt.getX(), pt.getY());
    }

    /**
     * 测距工具
     *
     * @param distanceMeasurer
     */
    public void setDistanceMeasurer(DistanceMeasurer distanceMeasurer) {
        // Replaces the measurer only for later length calculations; objects already converted keep
        // their lengths.
        this.distanceMeasurer = distanceMeasurer;
    }
}
