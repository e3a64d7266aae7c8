/*
 * Finds the network edges connected to given nodes or edges through the transportation analyst
 * supplied by the facility-analysis base class. createArithParamClassMappings declares the types
 * of the three extra parameters. runArithMetic reads the connected and returnFeatures flags, each
 * defaulting to true when absent or null. It then dispatches on whichever ID array is present,
 * using the network data name from util.
 */
package com.torrerio.services.rest.resources.impl;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 查找与指定节点或弧段连通的弧段。
*/
public class ConnectedEdgesAnalyseFaclilities2DResource extends FacilityAnalyst2DResourceBase {
			
	protected static final String EDGE_IDS = "edgeIDs";
	protected static final String NODE_IDS = "nodeIDs";
	protected static final String CONNECTED = "connected";	
	
	//构造函数
	public ConnectedEdgesAnalyseFaclilities2DResource(Context context, Request request,Response response) {
		super(context, request, response);
	}
	
	//执行算法，查找连通弧段
	@Override
	protected Object runArithMetic(Map<String, Object> params) {	
		//返回 HTML 时不做分析
		if (util.isHtmlMediaTypeReturn()) {
			// An HTML response gets a placeholder object, and no analysis runs.
			return new Object();
		}
		//CONNECTED 参数
		boolean connected = true;	
		if (params.containsKey(CONNECTED) && params.get(CONNECTED)!= null) {
			connected = ((Boolean) params.get(CONNECTED)).booleanValue();
		}
		//判断是否在结果中返回“参与运算的网络对象”参数是否选择为空
		boolean returnFeatures = true;
		if (params.containsKey("returnFeatures") && params.get("returnFeatures") != null) {
			returnFeatures = ((Boolean) params.get("returnFeatures")).booleanValue();
		}
		//参数nodeIDs
		if (params.get (NODE_IDS) != null) {
			int[] nodeIDs = (int[])params.get(NODE_IDS);				
			return util.getTransportationAnalyst().findConnectedEdgesFromNodes(nodeIDs, connected, returnFeatures,
					util.getNetworkDataName());			
		//参数edgeIDs
		} else if (params.get(EDGE_IDS) != null) {
			int []edgeIDs = (int[])params.get(EDGE_IDS);
			return util.getTransportationAnalyst().findConnectedEdgesFromEdges(edgeIDs, connected, returnFeatures,
					util.getNetworkDataName());		
		} else {			
			// Missing both arrays is an IllegalArgumentException with a localized message.
			throw new IllegalArgumentException(message.getMessage("FacilityAnalyst2DResourceBase.edgeIDsAndNodeIDs.null"));
		}
	}
	
	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		//添加 edgeIDs、nodeIDs 和 connected 参数的类型
		Map<String, Class> mappings = super.createArithParamClassMappings();
		mappings.put(EDGE_IDS, int[].class);
		mappings.put(NODE_IDS, int[].class);
		mappings.put(CONNECTED, boolean.class);
		return mappings;
	}
 	
}
