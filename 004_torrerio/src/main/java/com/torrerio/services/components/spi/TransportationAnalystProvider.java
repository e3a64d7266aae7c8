package com.torrerio.services.components.spi;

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
 * 交通网络分析接口，提供最优路径查询、服务区查询、最近设施查询、多旅行商、旅行商、定位分析、网络分析模型的重新加载及设施网络分析等方法。
 */
public interface TransportationAnalystProvider {
    /**
     * 计算两两节点之间的耗费
     *
     * @param nodeIDs            以点服务 ID 表示的节点集合
     * @param analystParameter 网络分析参数
     * @return 返回的两两节点之间的耗费。
     */
    double[][] computeWeightMatrix(int[] nodeIDs, TransportationAnalystParameter analystParameter);

    /**
     * 计算两两节点之间的耗费
     *
     * @param points           以坐标表示的结点数组。
     * @param analystParameter 网络分析参数
     * @return 返回的两两节点之间的耗费。
     */
    double[][] computeWeightMatrix(Point2D[] points, TransportationAnalystParameter analystParameter);

    /**
     * 根据给定的需求点的数量来查找目标设施点。用于解决最近设施中心问题和最小枢纽中心问题，解决的问题有学校就近入学、邮局配送、消防站的火警救援、区域医院配置。
     *
     * @param nodeIDs            需求点结点服务 ID 集合。
     * @param facilityNodeID     目标设施点结点服务 ID。
     * @param expectFacilityCount 需要找到的目标设施点数量。
     * @param isFromFacilityToEvent 费用是从设施点到需求点 true，需求点到设施点 false。
     * @param maxWeight 允许的最大权值。
     * @param analystParameter 交通网络分析参数。
     * @return 返回由最近设施查找路径结果对象数组组成的集合。
     */
    ClosestFacilityPaths<Integer> findClosestFacility(int[] nodeIDs, int facilityNodeID,
                                                      int expectFacilityCount,
                                                      boolean isFromFacilityToEvent,
                                                      double maxWeight,
                                                      TransportationAnalystParameter analystParameter);

    /**
     * 根据给定的需求点的数量来查找目标设施点。用于解决最近设施中心问题和最小枢纽中心问题，解决的问题有学校就近入学、邮局配送、消防站的火警救援、区域医院配置。
     *
     * @param points             需求点集合。
     * @param facility           目标设施点。
     * @param expectFacilityCount 需要找到的目标设施点数量。
     * @param isFromFacilityToEvent 费用是从设施点到需求点 true，需求点到设施点 false。
     * @param maxWeight 允许的最大权值。
     * @param analystParameter 交通网络分析参数。
     * @return 返回由最近设施查找路径结果对象数组组成的集合。
     */
    ClosestFacilityPaths<Point2D> findClosestFacility(Point2D[] points,
                                                      Point2D facility,
                                                      int expectFacilityCount,
                                                      boolean isFromFacilityToEvent,
                                                      double maxWeight,
                                                      TransportationAnalystParameter analystParameter);

    /**
     * 进行定位分析。
     *
     * @param analystParameter 定位分析参数。
     * @return 定位分析结果对象。
     */
    LocationAnalystResult findLocation(LocationAnalystParameter analystParameter);

    /**
     * Multiple travelling salesmen path analysis by node service IDs. snodesIDs and enodesIDs are
     * two separate int arrays of node IDs. When hasLeastTotalCost is true, the caller asks for the
     * plan with the least total cost. It returns MTSPPaths typed by Integer, so any node
     * references in the result stay in ID form, matching the input.
     */
    MTSPPaths<Integer> findMTSPPath(int[] snodesIDs, int[] enodesIDs, boolean
            hasLeastTotalCost, TransportationAnalystParameter analystParameter);

    /**
     * Coordinate form of the multiple travelling salesmen analysis. points and centers are Point2D
     * arrays, and the result is MTSPPaths typed by Point2D. The ID form and the coordinate form
     * are kept as separate overloads so that a result's node type always matches what the caller
     * passed in.
     */
    MTSPPaths<Point2D> findMTSPPath(Point2D[] points, Point2D[] centers, boolean
            hasLeastTotalCost, TransportationAnalystParameter analystParameter);

    /**
     * 进行最优路径分析。根据指定的结点找出经过这些结点的最佳路径。
     *
     * @param nodesIDs         需要通过的结点数组。
     * @param isUTurn          是否考虑转弯。
     * @param analystParameter 交通网络分析参数。
     * @return 返回最优路径结果对象。
     */
    Paths findPath(int[] nodesIDs, boolean isUTurn, TransportationAnalystParameter analystParameter);

    /**
     * 进行最优路径分析。根据指定的结点找出经过这些结点的最佳路径。
     *
     * @param points           需要通过的点数组。
     * @param isUTurn          是否考虑转弯。
     * @param analystParameter 交通网络分析参数。
     * @return 返回最优路径结果对象。
     */
    Paths findPath(Point2D[] points, boolean isUTurn, TransportationAnalystParameter analystParameter);

    /**
     * 进行服务区分析；根据阻力半径值和中心
     *
     * @param centersID           设施点结点服务 ID 数组。
     * @param resistances         每个服务中心的阻力。
     * @param isFromCenter        是否是从设施中心向其他结点计算，如果是 ture，则根据无向图算从设施点到每个结点的最小费用；否则只根据有向图算从每个结点到设施点的最小费用。
     * @param isDivideFacility    是否划分设施服务区。
     * @param analystParameter 交通网络分析参数。
     * @return 返回由最佳路径结果对象数组组成的集合。
     */
    ServiceAreaResults<Integer> findServiceArea(int[] centersID, double[] resistances,
                                                boolean isFromCenter, boolean isDivideFacility,
                                                TransportationAnalystParameter analystParameter);

    /**
     * 进行服务区分析；根据阻力半径值和中心
     *
     * @param centers             设施点数组。
     * @param resistances         每个服务中心的阻力。
     * @param isFromCenter        是否是从设施中心向其他结点计算，如果是 ture，则根据无向图算从设施点到每个结点的最小费用；否则只根据有向图算从每个结点到设施点的最小费用。
     * @param isDivideFacility    是否划分设施服务区。
     * @param analystParameter 交通网络分析参数。
     * @return 返回由最佳路径结果对象数组组成的集合。
     */
    ServiceAreaResults<Point2D> findServiceArea(Point2D[] centers, double[] resistances,
                                                boolean isFromCenter, boolean isDivideFacility,
                                                TransportationAnalystParameter analystParameter);

    /**
     * Travelling salesman path analysis over node service IDs. isAnticlockwise selects the
     * direction of travel. Unlike the MTSP overloads, TSPPaths is not generic, so both the ID
     * overload and the coordinate overload return the same type.
     */
    TSPPaths findTSPPath(int[] nodesID, boolean isAnticlockwise,
                         TransportationAnalystParameter analystParameter);

    /**
     * Coordinate form of findTSPPath, taking Point2D positions instead of node IDs. It returns the
     * same TSPPaths type as the ID overload.
     */
    TSPPaths findTSPPath(Point2D[] points, boolean isAnticlockwise,
                         TransportationAnalystParameter analystParameter);

    /**
     * Sets weight for the weight field weightName on edge edgeID, in the direction between nodeID1
     * and nodeID2, and returns a double. The two node IDs are given in order, so swapping them
     * names the opposite direction.
     */
    double updateEdgeWeight(int edgeID, int nodeID1, int nodeID2, String weightName, double weight);

    /**
     * Sets the turn weight at turnNodeID for moving from edgeID1 to edgeID2 under the turn weight
     * field weightName, and returns a double. The order of the two edges defines the turn, so
     * swapping them names a different turn.
     */
    double updateTurnNodeWeight(int turnNodeID, int edgeID1, int edgeID2, String weightName, double weight);

    /**
     * Returns the name of the network data this provider analyses.
     */
    String getNetworkDataName();

    /**
     * Coordinate system of the network. Point2D inputs to the coordinate overloads are expressed
     * in it.
     */
    PrjCoordSys getPrjCoordSys();

    /**
     * Names of the edge weight fields. These are the values accepted as weightName by
     * updateEdgeWeight.
     */
    String[] getWeightNames();

    /**
     * Names of the turn weight fields. These are the values accepted as weightName by
     * updateTurnNodeWeight.
     */
    String[] getTurnWeightNames();

    /**
     * Reloads the network analysis model and reports success as a boolean.
     */
    boolean reloadModel();

    /**
     * 上游设施点分析。根据给定障碍点查找从该弧段上游流经的设施点集合。
     *
     * @param barrierNodes 关键结点 ID 数组
     * @param barrierEdge 关键弧段 ID
     * @param traceUpMaxWeightAnalystParameter 溯源分析参数
     * @return 设施点分析结果
     */
    FacilityAnalyst2DResult findCriticalFacilitiesUpFromEdge(int[] barrierNodes, int barrierEdge, FacilityAnalystParameter traceUpMaxWeightAnalystParameter);

    /**
     * 下游设施点分析。根据给定障碍点查找从该弧段下游流经的设施点集合。
     *
     * @param barrierNodes 关键结点 ID 数组
     * @param barrierEdge 关键弧段 ID
     * @param traceDownMaxWeightAnalystParameter 溯源分析参数
     * @return 设施点分析结果
     */
    FacilityAnalyst2DResult findCriticalFacilitiesDownFromEdge(int[] barrierNodes, int barrierEdge, FacilityAnalystParameter traceDownMaxWeightAnalystParameter);

    /**
     * 上游设施点分析。根据给定障碍点查找从该结点上游流经的设施点集合。
     *
     * @param barrierNodes 关键结点 ID 数组
     * @param barrierNode 关键结点 ID
     * @param traceUpMaxWeightAnalystParameter 溯源分析参数
     * @return 设施点分析结果
     */
    FacilityAnalyst2DResult findCriticalFacilitiesUpFromNode(int[] barrierNodes, int barrierNode, FacilityAnalystParameter traceUpMaxWeightAnalystParameter);

    /**
     * 下游设施点分析。根据给定障碍点查找从该结点下游流经的设施点集合。
     *
     * @param barrierNodes 关键结点 ID 数组
     * @param barrierNode 关键结点 ID
     * @param traceDownMaxWeightAnalystParameter 溯源分析参数
     * @return 设施点分析结果
     */
    FacilityAnalyst2DResult findCriticalFacilitiesDownFromNode(int[] barrierNodes, int barrierNode, FacilityAnalystParameter traceDownMaxWeightAnalystParameter);

    /**
     * 发散性结点分析。根据给定的结点计算该结点的所有下游结点形成的网络子图。
     *
     * @param baseNodes 关键结点 ID 数组
     * @param baseNodeID 关键结点 ID
     * @param traceDownMaxWeightAnalystParameter 溯源分析参数
     * @return 发散性结点分析结果
     */
    BurstAnalyseResult burstAnalyseFromNode(int[] baseNodes, int baseNodeID, FacilityAnalystParameter traceDownMaxWeightAnalystParameter);

    /**
     * 发散性弧段分析。根据给定的起始弧段 ID，计算该弧段下游的网络子图。
     *
     * @param baseEdges 关键弧段 ID
     * @param baseEdgeID 关键弧段 ID
     * @param traceDownMaxWeightAnalystParameter 溯源分析参数
     * @return 发散性弧段分析结果
     */
    BurstAnalyseResult burstAnalyseFromEdge(int[] baseEdges, int baseEdgeID, FacilityAnalystParameter traceDownMaxWeightAnalystParameter);

    /**
     * 连通弧段分析。计算给定的弧段的上游和下游连通的所有弧段集合。
     *
     * @param baseEdges 关键弧段 ID 数组
     * @param isTraceDownFromStart 是否由给定的弧段起点开始向下游查找最终连通的所有弧段。
     * @param isOutputFirst 是否输出弧段或点的属性信息。
     * @return 连通分析结果
     */
    FacilityAnalyst2DResult findConnectedEdgesFromEdges(int[] baseEdges, boolean isTraceDownFromStart, boolean isOutputFirst);

    /**
     * 连通弧段分析。计算给定的结点的上游和下游连通的所有弧段集合。
     *
     * @param baseNodes 关键弧段 ID 数组
     * @param isTraceDownFromStart 是否由给定的弧段起点开始向下游查找最终连通的所有弧段。
     * @param isOutputFirst 是否输出弧段或点的属性信息。
     * @return 连通分析结果
     */
    FacilityAnalyst2DResult findConnectedEdgesFromNodes(int[] baseNodes, boolean isTraceDownFromStart, boolean isOutputFirst);

    /**
     * 下游设施点分析。根据给定障碍点 ID 数组后查找设施点的下游的流经的设施点集合。
     *
     * @param barrierNode 关键结点 ID
     * @param traceDownMaxFacilityAnalystParameter 溯源分析参数
     * @return 设施点分析结果
     */
    FacilityAnalyst2DResult traceDownFromNode(int barrierNode, FacilityAnalystParameter traceDownMaxFacilityAnalystParameter);

    /**
     * 上游设施点分析。根据给定障碍点查找从该结点上游流经的设施点集合。
     *
     * @param baseNode 关键结点 ID
     * @param traceUpMaxFacilityAnalystParameter 溯源分析参数
     * @return 设施点分析结果
     */
    FacilityAnalyst2DResult traceUpFromNode(int baseNode, FacilityAnalystParameter traceUpMaxFacilityAnalystParameter);

    /**
     * 下游设施点分析。根据给定障碍点查找从该弧段下游流经的设施点集合。
     *
     * @param baseEdgeIDs 关键弧段 ID 
     * @param traceDownMaxFacilityAnalystParameter 溯源分析参数
     * @return 设施点分析结果
     */
    FacilityAnalyst2DResult traceDownFromEdge(int baseEdgeIDs, FacilityAnalystParameter traceDownMaxFacilityAnalystParameter);

    /**
     * 上游设施点分析。根据给定障碍点查找从该弧段上游流经的设施点集合。
     *
     * @param baseEdgeID  关键弧段 ID 
     * @param traceUpMaxFacilityAnalystParameter 溯源分析参数
     * @return 设施点分析结果
     */
    FacilityAnalyst2DResult traceUpFromEdge(int baseEdgeID, FacilityAnalystParameter traceUpMaxFacilityAnalystParameter);
}
