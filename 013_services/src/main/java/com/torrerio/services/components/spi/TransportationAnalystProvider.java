package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.ClosestFacilityPaths;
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
 * 交通网络分析服务方法定义
 */
public interface TransportationAnalystProvider {

    /**
     * 获取网络分析服务已加载的交通网络模型名称
     * @return 已加载的交通网络模型名称；如尚未加载交通网络模型，则返回Null
     */
    public String getNetworkDataName();

    /**
     * 获取已加载的交通网络坐标系
     * @return 已加载的交通网络坐标系
     */
    public PrjCoordSys getPrjCoordSys();

    /**
     * 查找两点之间的最佳路径
     * @param nodeIds 用于计算最佳路径的点要素ID的数组。最佳路径按照点要素ID在数组中的位置顺序进行计算
     * @param hasLeastEdgeCount 查找最佳路径的规则。为true时按照弧段数最少查找最佳路径
     * @param parameters 进行最佳路径分析时的相关参数
     * @return 最佳路径分析结果，包括最佳路径的弧段、点要素、权值信息以及最佳路径
     */
    public Paths findPath(int[] nodeIds, boolean hasLeastEdgeCount, TransportationAnalystParameter parameters);

    /**
     * 查找两点间的最佳路径
     * @param points 用于计算最佳路径的点几何对象的数组。最佳路径按照点几何对象在数组中的位置顺序进行计算
     * @param hasLeastEdgeCount 查找最佳路径的规则。为true时按照弧段数最少查找最佳路径
     * @param parameters 进行最佳路径分析时的相关参数
     * @return 最佳路径分析结果，包括最佳路径的弧段、点要素、权值信息以及最佳路径
     */
    public Paths findPath(Point2D[] points, boolean hasLeastEdgeCount, TransportationAnalystParameter parameters);

    /**
     * 求解最近设施问题
     * @param eventIDs 用于计算设施点要素ID数组
     * @param centerID 事件点要素的ID
     * @param nAccNum  设施点要素的个数
     * @param isFromEvent 当isFromEvent为true时，表示从事件点到设施点的最近设施求解；当isFromEvent为false时，表示从设施点到事件点的最近设施求解。
     * @param maxWeight 最大权值。用于指定最近设施求解过程的阻力最大值。不进行阻力值设置时，maxWeight为Double.MAX_VALUE。
     * @param parameters 最近设施分析相关参数
     * @return 最近设施查找结果，包括最佳路径的弧段、点要素、权值信息以及设施点要素ID信息
     */
    public ClosestFacilityPaths<Integer> findClosestFacility(int[] eventIDs, int centerID, int nAccNum, boolean isFromEvent, double maxWeight, TransportationAnalystParameter parameters);

    /**
     * 求解最近设施问题
     * @param eventPoints 用于计算设施点要素中心点的数组
     * @param centerPoint 事件点要素的中心点
     * @param nAccNum     设施点要素的个数
     * @param isFromEvent 当isFromEvent为true时，表示从事件点到设施点的最近设施求解；当isFromEvent为false时，表示从设施点到事件点的最近设施求解。
     * @param maxWeight 最大权值。用于指定最近设施求解过程的阻力最大值。不进行阻力值设置时，maxWeight为Double.MAX_VALUE。
     * @param parameters 最近设施分析相关参数
     * @return 最近设施查找结果，包括最佳路径的弧段、点要素、权值信息以及设施点要素的中心点信息
     */
    public ClosestFacilityPaths<Point2D> findClosestFacility(Point2D[] eventPoints, Point2D centerPoint, int nAccNum, boolean isFromEvent, double maxWeight, TransportationAnalystParameter parameters);

    /**
     * 求解选址区域问题
     * @param locationAnalystParameters 用于指定选址分析所需要的参数，包括需求点、候选设施点、选址点权重信息、设施点数目、分配模型等。
     * @return 最终选址结果信息，包括总权值、备选区域信息、每个设施点的分配信息
     */
    public LocationAnalystResult findLocation(LocationAnalystParameter locationAnalystParameters);

    /**
     * 求多起点多终点矩阵决策路径问题
     * @param startPointIDs 结点集合
     * @param endPointIDs 终止点集合
     * @param hasLeastEdgeCount hasLeastEdgeCount是否最短距离模型
     * @param parameter 分析相关参数
     * @return MTSP最佳路径分析结果，包括决策路径的弧段、点要素、权值信息以及路径所连接的点ID信息
     */
    public MTSPPaths<Integer> findMTSPPath(int[] startPointIDs, int[] endPointIDs, boolean hasLeastEdgeCount, TransportationAnalystParameter parameter);

    /**
     * 求多起点多终点矩阵决策路径问题
     * @param startPoints 结点集合
     * @param endPoints 终止点集合
     * @param hasLeastEdgeCount hasLeastEdgeCount是否最短距离模型
     * @param parameter 分析相关参数
     * @return MTSP最佳路径分析结果，包括决策路径的弧段、点要素、权值信息以及路径所连接的点的中心点信息
     */
    public MTSPPaths<Point2D> findMTSPPath(Point2D[] startPoints, Point2D[] endPoints, boolean hasLeastEdgeCount, TransportationAnalystParameter parameter);

    /**
     * 求解旅行商问题
     * @param pointIDs 用于生成TSP分析路径的结点ID数组
     * @param endNodeAssigned 用于指定该TSP路径是否返回起始点
     * @param parameter TSP分析相关参数
     * @return TSP最佳路径分析结果，包括TSP路径的弧段、点要素、权值信息以及路径所连接的弧段和点ID信息
     */
    public TSPPaths findTSPPath(int[] pointIDs, boolean endNodeAssigned, TransportationAnalystParameter parameter);

    /**
     * 求解旅行商问题
     * @param points 用于生成TSP分析路径的结点数组
     * @param endNodeAssigned 用于指定该TSP路径是否返回起始点
     * @param parameter TSP分析相关参数
     * @return TSP最佳路径分析结果，包括TSP路径的弧段、点要素、权值信息以及路径所连接的弧段和点的中心点信息
     */
    public TSPPaths findTSPPath(Point2D[] points, boolean endNodeAssigned, TransportationAnalystParameter parameter);

    /**
     * 获取交通网络权值字段名
     * @return 交通网络权值字段名
     */
    public String[] getWeightNames();

    /**
     * 获取交通网络转向权重字段名。
     * @return 交通网络转向权重字段名
     */
    public String[] getTurnWeightNames();

    /**
     * 更新交通模型弧段权重数据。
     * @param edgeID      弧段 ID。
     * @param node1       交通模型弧段连接结点 ID，即弧段上为拓扑意义计算点 。
     * @param node2       交通模型弧段连接结点 ID，即弧段下为拓扑意义计算点。
     * @param weightName  权重字段名称。
     * @param weightValue 权重字段值。
     */
    public double updateEdgeWeight(int edgeID, int node1, int node2, String weightName, double weightValue);

    /**
     * 更新交通模型结点权重数据。
     * @param nodeID       结点 ID。
     * @param edgeID1      交通模型弧段 ID，即 nodeID 与 edgeID1 相连。
     * @param edgeID2      交通模型弧段 ID，即 nodeID 与 edgeID2 相连。
     * @param turnWeightName 权重字段名称。
     * @param weightValue 权重字段值。
     */
    public double updateTurnNodeWeight(int nodeID, int edgeID1, int edgeID2, String turnWeightName, double weightValue);

    /**
     * 重新加载交通网络分析服务所需的交通网络模型,重新产生转向表，重新建立点索引。
     * @return 是否加载交通网络模型成功
     */
    public boolean reloadModel();



    /**
     * 计算交通模型中结点两两之间的权重矩阵
     * @param pointIDs 需要进行权重计算的结点ID。
     * @param transportationAnalystParameter 权重计算所用到的参数
     * @return 权重矩阵数组，如double[i][j] 表示 pointIDs[i] 与 pointIDs[j] 两点间权重。不存在的路线表示为Double.MAX_VALUE。
     */
    public double[][] computeWeightMatrix(int[] pointIDs, TransportationAnalystParameter transportationAnalystParameter);

    /**
     * 计算交通模型中结点两两之间的权重矩阵
     * @param centerPoints  需要进行权重计算的待匹配点中心点
     * @param transportationAnalystParameter 权重计算所用到的参数
     * @return 权重矩阵数组，如double[i][j] 表示 centerPoints[i] 与 centerPoints[j] 两点间权重。不存在的路线表示为Double.MAX_VALUE。
     */
    public double[][] computeWeightMatrix(Point2D[] centerPoints, TransportationAnalystParameter transportationAnalystParameter);

    /**
     * 服务范围分析。给定起始站和阻力值，求出阻力范围内的所有线段和站点。
     * @param facilityPoints 用于进行服务范围分析的设施点待匹配点集合。
     * @param resistances 与 facilityPoints 对应的阻力值数组，resistances[i] 表示 facilityPoints[i] 上的阻力值。
     * @param isFromCenter 是否以设备为中心向外走
     * @param allowAgainst 是否允许逆方向
     * @param transportationAnalystParameter 服务范围分析所用到的参数。
     * @return 服务范围分析的结果。
     */
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] facilityPoints, double[] resistances, boolean isFromCenter, boolean allowAgainst, TransportationAnalystParameter transportationAnalystParameter);

    /**
     * 服务范围分析。给定起始站和阻力值，求出阻力范围内的所有线段和站点。
     * @param facilityPointIds   设施点 ID
     * @param resistances 与 facilityPointIds 对应的阻力值数组，resistances[i] 表示 facilityPointIds[i] 上的阻力值。
     * @param isFromCenter 是否以设备为中心向外走
     * @param allowAgainst 是否允许逆方向
     * @param transportationAnalystParameter 服务范围分析所用到的参数。
     * @return 服务范围分析的结果。
     */
    public ServiceAreaResults<Integer> findServiceArea(int[] facilityPointIds, double[] resistances, boolean isFromCenter, boolean allowAgainst, TransportationAnalystParameter transportationAnalystParameter);
}
