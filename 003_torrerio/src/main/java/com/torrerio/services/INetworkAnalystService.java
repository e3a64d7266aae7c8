package com.torrerio.services;

import com.torrerio.services.commontypes.NetworkAnalystResult;
import com.torrerio.services.commontypes.NetworkModelSetting;
import com.torrerio.services.commontypes.PathParam;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.ProximityParam;
import com.torrerio.services.commontypes.ServiceAreaParam;
import com.torrerio.services.commontypes.ServiceAreaResult;
import com.torrerio.services.commontypes.TSPPathParam;

/**
 * 网络分析服务：最佳路径、旅行商、最近设施与服务区。
 */
public interface INetworkAnalystService extends IService {

    /**
     * The event is given either as a point or as an event ID.
     */
    NetworkAnalystResult closestFacility(Point2D eventPoint, ProximityParam proximityParam) throws Exception;
    NetworkAnalystResult closestFacility(int eventID, ProximityParam proximityParam) throws Exception;
    NetworkAnalystResult findPath(PathParam pathParam) throws Exception;
    NetworkAnalystResult findTSPPath(TSPPathParam tspPathParam) throws Exception;
    ServiceAreaResult serviceArea(ServiceAreaParam serviceAreaParam) throws Exception;
    boolean initializingNetworkAnalystModel(NetworkModelSetting networkModelSetting) throws Exception;
    /**
     * Weight updates name the edge, or the turn at a node, by its neighbouring IDs, along with the
     * weight field to change.
     */
    double updateEdgeWeight(int edgeID, int fromNodeID, int toNodeID, String weightFieldName, double weight) throws Exception;
    double updateTurnNodeWeight(int nodeID, int fromEdgeID, int toEdgeID, String weightFieldName, double weight) throws Exception;
}
