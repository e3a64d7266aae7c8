/*
 * Updates the weight of one edge in a transportation network. getUpdateParams decodes edgeID,
 * fromNodeID and toNodeID from the URI attributes into integers. updateWeight combines them with
 * the network data name and weight field from the params map and the numeric request body, then
 * calls the analyst. A decode failure becomes 400, and an analyst result of -Double.MAX_VALUE is
 * logged at debug level and also answered with 400.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

// @formatter:off
/**
 * 交通网络中单个弧段的权重值资源
 * 
 */
// @formatter:on
public class EdgeWeightResource extends WeightResourceBase {
	/**
	 * 消息本地化实现
	 */
	private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

	/**
	 * 本地化日志工厂
	 */
	private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);

	/**
	 * Instance field initializers run in textual order, so the conveyor and factory declared above
	 * exist before this logger is created from them.
	 */
	private LocLogger logger = locLoggerFactory.getLocLogger(getClass());

	/**
	 * Bundle for the failure texts in updateWeight; both messages are formatted with the three IDs
	 * as arguments.
	 */
	private ResourceManager resourceManager26 = new ResourceManager(
			"resource/NetworkanalystRestResource");

	/**
	 * 构造函数
	 * 
	 * @param context Restlet上下文
	 * @param request RESTlet请求对象
	 * @param response Restlet响应对象
	 */
	public EdgeWeightResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected Map getUpdateParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> uriParams = getRequest().getAttributes();

		String edgeIDStr = (String) uriParams.get("edgeID");
		String fromNodeIDStr = (String) uriParams.get("fromNodeID");
		String toNodeIDStr = (String) uriParams.get("toNodeID");

		// Each attribute is decoded as JSON into an int, so "12" becomes 12; any value that does
		// not decode as an int throws and is reported as a bad request.
		JsonDecoder decoder = new JsonDecoder();
		try {
			int edgeID = decoder.toObject(edgeIDStr, int.class);
			int fromNodeID = decoder.toObject(fromNodeIDStr, int.class);
			int toNodeID = decoder.toObject(toNodeIDStr, int.class);
			params.put("edgeID", edgeID);
			params.put("fromNodeID", fromNodeID);
			params.put("toNodeID", toNodeID);
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}
		return params;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void updateWeight(Map params) {
		// The network name arrives URL-encoded and is decoded before being mapped to the real
		// dataset name.
		String networkDataName = Reference.decode((String) params.get("networkDataName"));
		String gridDataset = util.getRealDatasetName(networkDataName);

		String weightName = (String) params.get("weightField");
		// Cuts at the last dot and keeps only what comes before it, so "a.b.c" becomes "a.b"; a
		// name without a dot is left unchanged.
		if (weightName.indexOf('.') != -1) {
			weightName = weightName.substring(0, weightName.lastIndexOf('.'));
		}
		int edgeID = (Integer) params.get("edgeID");
		int fromNodeID = (Integer) params.get("fromNodeID");
		int toNodeID = (Integer) params.get("toNodeID");
		// The cast succeeds only when the request body decodes to a Double.
		double value = (Double) getRequestEntityObject();

		double result = transportationAnalyst.updateEdgeWeight(gridDataset, edgeID, fromNodeID,
				toNodeID, weightName, value);

		// The same three IDs feed both the debug log and the message returned to the client.
		if (result == -Double.MAX_VALUE) {
			// 更新失败：网络数据集不存在或参数非法
			Integer[] pArguments = { edgeID, fromNodeID, toNodeID };
			logger.debug(resourceManager26.getMessage(
					"EdgeWeightResource.updateWeight.argument.illegal", pArguments));
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager26.getMessage("UPDATE_EDGEWEIGHT_FIAL", pArguments));
		}
	}

}
