package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.FacilityAnalyst3DContent;
import com.torrerio.services.components.commontypes.FacilityAnalystParameter;
import com.torrerio.services.components.commontypes.FacilityAnalyst3DResult;

/**
 * 三维网络分析服务提供者
 *
 */
public interface NetworkAnalyst3DProvider {

  /**
   * 获取三维网络数据的名称
   * @return 给定名称
   */
  String getNetworkDataName();
  /**
   * 重新载入三维网络模型
   * @return 是否载入成功
   */
  boolean reloadModel();

  /**
   * 根据上游边查找关键设施点
   * @param edgeID 边ID
   * @param distanceToFacility 距离设施点ID
   * @param parameter 分析参数
   * @return 目标结果
   */
  FacilityAnalyst3DResult findCriticalFacilitiesUpFromEdge(int[] edgeID, int distanceToFacility,
      FacilityAnalystParameter parameter);

  /**
   * 根据点标记查找关键设施点
   * @param nodeIDs 点ID
   * @param distanceToFacility 距离设施点ID
   * @param parameter 分析参数
   * @return 目标结果
   */
  FacilityAnalyst3DResult findCriticalFacilitiesUpFromNode(int[] nodeIDs, int distanceToFacility,
      FacilityAnalystParameter parameter);

  /**
   * 将上游边的消耗值传递到下游
   * @param edgeID 边
   * @param sinkFlag 传递消耗值的字段
   * @param parameter 分析参数
   * @return 目标结果
   */
  FacilityAnalyst3DResult findSinkFromEdge(int edgeID, String sinkFlag,
      FacilityAnalystParameter parameter);

  /**
   * 将上游点的消耗值传递到下游
   * @param nodeID 节点
   * @param sinkFlag 传递消耗值的字段
   * @param parameter 分析参数
   * @return 目标结果
   */
  FacilityAnalyst3DResult findSinkFromNode(int nodeID, String sinkFlag,
      FacilityAnalystParameter parameter);

  /**
   * 根据上游边查找追踪上游
   * @param edgeID 边ID
   * @param traceFlag 传递消耗值的字段
   * @param parameter 分析参数
   * @return 目标结果
   */
  FacilityAnalyst3DResult traceUpFromEdge(int edgeID, String traceFlag,
      FacilityAnalystParameter parameter);

  /**
   * 根据点标记查找追踪上游
   * @param nodeID 点ID
   * @param traceFlag 传递消耗值的字段
   * @param parameter 分析参数
   * @return 目标结果
   */
  FacilityAnalyst3DResult traceUpFromNode(int nodeID, String traceFlag,
      FacilityAnalystParameter parameter);

  /**
   * 根据下游边查找追踪下游
   * @param edgeID 边
   * @param traceFlag 传递消耗值的字段
   * @param parameter 分析参数
   * @return 目标结果
   */
  FacilityAnalyst3DResult traceDownFromEdge(int edgeID, String traceFlag,
      FacilityAnalystParameter parameter);

  /**
   * 根据节点查找追踪下游
   * @param nodeID 节点
   * @param traceFlag 传递消耗值的字段
   * @param parameter 分析参数
   * @return 目标结果
   */
  FacilityAnalyst3DResult traceDownFromNode(int nodeID, String traceFlag,
      FacilityAnalystParameter parameter);

  /**
   * 根据边追踪上游设施点
   * @param edgeID 边
   * @param traceFlag 传递消耗值的字段
   * @param parameter 分析参数
   * @return 目标结果
   */
  FacilityAnalyst3DResult findSourceFromEdge(int edgeID, String traceFlag,
      FacilityAnalystParameter parameter);

  /**
   * 根据点标记追踪上游设施点
   * @param nodeID 点
   * @param traceFlag 传递消耗值的字段
   * @param parameter 分析参数
   * @return 目标结果
   */
  FacilityAnalyst3DResult findSourceFromNode(int nodeID, String traceFlag,
      FacilityAnalystParameter parameter);

  /**
   * 获取三维网络分析内容
   * @return 三维网络分析内容
   */
  FacilityAnalyst3DContent getContent();

}
