package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.FacilityAnalyst2DResult;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 
 * <b>参数</b>
 * 
 * <table border="1" cellpadding="3">
 * <tr bgcolor="#CCCCFF">
 * <td><strong>参数</strong></td>
 * <td><strong>类型</strong></td>
 * <td><strong>说明</strong></td>
 * </tr>
 * <tr>
 * <td>sourceNodeIDs</td>
 * <td>int[]</td>
 * <td>资源中断设施的节点ID数组，不能为空</td>
 * </tr>
 * <tr>
 * <td>edgeID</td>
 * <td>Integer</td>
 * <td>中断弧段的id值，与 nodeID 至少提供一个，同时提供时以 edgeID 为准</td>
 * </tr>
 * <tr>
 * <td>nodeID</td>
 * <td>Integer</td>
 * <td>中断节点的id值，与 edgeID 至少提供一个</td>
 * </tr>
 * </table>
 * 
 * <b>返回对象</b><br/>
 * FacilityAnalyst2DResult
 * 
 */
public abstract class CirticalFaclilities2DResourceBase extends
        FacilityAnalyst2DResourceBase {

    public CirticalFaclilities2DResourceBase(Context context, Request request,
            Response response) {
        super(context, request, response);
    }

    @Override
    protected Object runArithMetic(Map<String, Object> posdtParameterObject) {
        // With an HTML response, an empty placeholder is returned. No validation or analysis runs.
        if (util.isHtmlMediaTypeReturn()) {
            return new Object();
        }

        // sourceNodeIDs is required and must already be decoded as int[] for the casts below.
        if (posdtParameterObject.get("sourceNodeIDs") == null) {
            throw new IllegalArgumentException("sourceNodeIDs cannot be null !");
        }
        // edgeID takes precedence, so nodeID is ignored whenever edgeID is present.
        if(posdtParameterObject.get("edgeID")!=null){
            // The Integer id is unboxed into the int parameter of fromEdge.
            return fromEdge((int[]) posdtParameterObject.get("sourceNodeIDs"), (Integer) posdtParameterObject.get("edgeID"), util.getNetworkDataName(), posdtParameterObject);
        }else if(posdtParameterObject.get("nodeID")!=null){
            return fromNode((int[]) posdtParameterObject.get("sourceNodeIDs"), (Integer) posdtParameterObject.get("nodeID"), util.getNetworkDataName(), posdtParameterObject);
        }else{
            // The request must contain at least one of edgeID or nodeID.
            throw new IllegalArgumentException("edgeID and nodeID cannot be null at the same time!");
        }
    }

    /**
     * 根据中断节点进行分析
     * @param sourceNodeID 中断设施的节点ID数组
     * @param nodeID 中断节点的id值
     * @param networkDatasetName 数据集的名称
     * @param posdtParameterObject 其他字段封装的一个map
     * @return 分析结果
     */
    protected abstract FacilityAnalyst2DResult fromNode(int[] sourceNodeID, int nodeID,
            String networkDatasetName, Map<String, Object> posdtParameterObject);
    
    /**
     * 根据中断弧段进行分析
     * @param sourceNodeID 中断设施的节点ID数组
     * @param edgeID 中断弧段的id值
     * @param networkDatasetName 数据集的名称
     * @param posdtParameterObject 其他字段封装的一个map
     * @return 分析结果
     */
    protected abstract FacilityAnalyst2DResult fromEdge(int[] sourceNodeID, int edgeID,
            String networkDatasetName, Map<String, Object> posdtParameterObject);
}
