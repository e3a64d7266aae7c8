package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.BurstAnalyseResult;
import com.torrerio.services.components.commontypes.ClosestFacilityPaths;
import com.torrerio.services.components.commontypes.FacilityAnalyst2DResult;
import com.torrerio.services.components.commontypes.FacilityAnalystParameter;
import com.torrerio.services.components.commontypes.LocationAnalystParameter;
import com.torrerio.services.components.commontypes.LocationAnalystResult;
import com.torrerio.services.components.commontypes.MTSPPaths;
import com.torrerio.services.components.commontypes.Paths;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.ServiceAreaResults;
import com.torrerio.services.components.commontypes.TSPPaths;
import com.torrerio.services.components.commontypes.TransportationAnalystParameter;

/**
 * The network analysis component: paths, TSP, closest facility, service area, location, weight matrix and
 * facility tracing on a network dataset, passed to the provider that holds that network.
 */
public interface TransportationAnalyst {

    /**
     * Most analyses come in two overloads, one taking network node IDs and the other Point2D
     * coordinates. Both pick the network by networkDataName.
     */
    double[][] computeWeightMatrix(int[] nodeIDs, String networkDataName, TransportationAnalystParameter parameter);

    double[][] computeWeightMatrix(Point2D[] points, String networkDataName, TransportationAnalystParameter parameter);

    /**
     * The result's type argument follows the overload: Integer when the inputs are node IDs,
     * Point2D when they are points. findMTSPPath and findServiceArea follow the same pattern.
     */
    ClosestFacilityPaths<Integer> findClosestFacility(int[] facilityIDs, int event, int expectFacilityCount, boolean fromEvent, double maxWeight, String networkDataName, TransportationAnalystParameter parameter);

    ClosestFacilityPaths<Point2D> findClosestFacility(Point2D[] facilityPoints, Point2D event, int expectFacilityCount, boolean fromEvent, double maxWeight, String networkDataName, TransportationAnalystParameter parameter);

    LocationAnalystResult findLocation(LocationAnalystParameter parameter, String networkDataName);

    MTSPPaths<Integer> findMTSPPath(int[] nodeIDs, int[] centerIDs, boolean hasLeastTotalCost, String networkDataName, TransportationAnalystParameter parameter);

    MTSPPaths<Point2D> findMTSPPath(Point2D[] points, Point2D[] centers, boolean hasLeastTotalCost, String networkDataName, TransportationAnalystParameter parameter);

    /**
     * findPath and findTSPPath return non-generic results, whichever overload is called.
     */
    Paths findPath(int[] nodeIDs, boolean hasLeastEdgeCount, String networkDataName, TransportationAnalystParameter parameter);

    Paths findPath(Point2D[] points, boolean hasLeastEdgeCount, String networkDataName, TransportationAnalystParameter parameter);

    ServiceAreaResults<Integer> findServiceArea(int[] centerIDs, double[] weights, boolean isFromCenter, boolean isCenterMutuallyExclusive, String networkDataName, TransportationAnalystParameter parameter);

    ServiceAreaResults<Point2D> findServiceArea(Point2D[] centerPoints, double[] weights, boolean isFromCenter, boolean isCenterMutuallyExclusive, String networkDataName, TransportationAnalystParameter parameter);

    TSPPaths findTSPPath(int[] nodeIDsToVisit, boolean endNodeAssigned, String networkDataName, TransportationAnalystParameter parameter);

    TSPPaths findTSPPath(Point2D[] pointsToVisit, boolean endNodeAssigned, String networkDataName, TransportationAnalystParameter parameter);

    PrjCoordSys getNetworkDataPrj(String networkDataName);

    String[] getNetworkDataNames();

    /**
     * The weight field to change is named as a string. getWeightNames and getTurnWeightNames
     * return field names of the matching kinds.
     */
    double updateEdgeWeight(String networkDataName, int edgeID, int fromNodeID, int toNodeID, String weightField, double weight);

    double updateTurnNodeWeight(String networkDataName, int nodeID, int fromEdgeID, int toEdgeID, String turnWeightField, double weight);

    String[] getTurnWeightNames(String networkDataName);

    String[] getWeightNames(String networkDataName);

    /**
     * Reloads one network, named by networkDataName, and reports the outcome as a boolean.
     */
    boolean reloadModel(String networkDataName);

    /**
     * The critical-facility, burst and tracing methods take FacilityAnalystParameter, not
     * TransportationAnalystParameter. Each has an edge variant and a node variant, and
     * critical-facility search also has an up and a down variant.
     */
    FacilityAnalyst2DResult findCriticalFacilitiesUpFromEdge(int[] sourceNodeIDs, int edgeID, String networkDataName, FacilityAnalystParameter parameter);

    FacilityAnalyst2DResult findCriticalFacilitiesDownFromEdge(int[] sourceNodeIDs, int edgeID, String networkDataName, FacilityAnalystParameter parameter);

    FacilityAnalyst2DResult findCriticalFacilitiesUpFromNode(int[] sourceNodeIDs, int nodeID, String networkDataName, FacilityAnalystParameter parameter);

    FacilityAnalyst2DResult findCriticalFacilitiesDownFromNode(int[] sourceNodeIDs, int nodeID, String networkDataName, FacilityAnalystParameter parameter);

    BurstAnalyseResult burstAnalyseFromNode(int[] sourceNodeIDs, int nodeID, String networkDataName, FacilityAnalystParameter parameter);

    BurstAnalyseResult burstAnalyseFromEdge(int[] sourceNodeIDs, int edgeID, String networkDataName, FacilityAnalystParameter parameter);

    /**
     * Takes no parameter object, only the connected and returnFeatures flags.
     */
    FacilityAnalyst2DResult findConnectedEdgesFromEdges(int[] edgeIDs, boolean connected, boolean returnFeatures, String networkDataName);

    FacilityAnalyst2DResult findConnectedEdgesFromNodes(int[] nodeIDs, boolean connected, boolean returnFeatures, String networkDataName);

    FacilityAnalyst2DResult traceDownFromNode(int nodeID, String networkDataName, FacilityAnalystParameter parameter);

    FacilityAnalyst2DResult traceUpFromNode(int nodeID, String networkDataName, FacilityAnalystParameter parameter);

    FacilityAnalyst2DResult traceDownFromEdge(int edgeID, String networkDataName, FacilityAnalystParameter parameter);

    FacilityAnalyst2DResult traceUpFromEdge(int edgeID, String networkDataName, FacilityAnalystParameter parameter);
}
