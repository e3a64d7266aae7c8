/*
 * A Callable that reports a map check to a ValidateTaskFinishedCallback, and turns a layer-info
 * XML report into warning log lines. call() hands the result of validateBounds to the callback
 * from a finally block. logLayerWarnings reads each sml:LayerInfo element and uses
 * parseErrorMessages to collect that layer's error IDs and messages. It keeps only the IDs
 * registered in warnResources and logs one warning per ID that names every affected layer, without
 * stopping the caller.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.Layers;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 校验工作空间中具有数据集的图层产生的错误警告信息，仅在程序的日志中记录错误警告，不中断运行。
 */
class ValidateMapBoundsCallable implements Callable<Boolean> {
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.UGCMapProviderResource");
	static LocLogger logger = LogUtil.getLocLogger(AsyncValidateMapBoundsContainer.class,
			ResourceManager.getCommontypesResource());
	private Workspace workspace;
	private String mapName;
	private ValidateTaskFinishedCallback finishedCallback;
	private MapFactory mapFactory;

	/**
	 * Maps each error ID that should be reported to the message resource that words it. Any ID not
	 * listed here is dropped by logLayerWarnings even when the XML contains it.
	 */
	private static final Map<String, UGCMapProviderResource> warnResources;

	static {
		warnResources = new HashMap<String, UGCMapProviderResource>();
		warnResources.put("IMh0049",
				UGCMapProviderResource.VALIDATEMAPBOUNDSCALLABLE_UGCMAPCHECKWARN_IMH0049);
		warnResources.put("IMh0050",
				UGCMapProviderResource.VALIDATEMAPBOUNDSCALLABLE_UGCMAPCHECKWARN_IMH0050);
		// 可添加其他需要过滤的错误警告ID
	}

	ValidateMapBoundsCallable(Workspace workspace, String mapName,
			ValidateTaskFinishedCallback finishedCallback) {
		this.workspace = workspace;
		this.mapName = mapName;
		this.finishedCallback = finishedCallback;
	}

	@Override
	public Boolean call() {
		// Starts as false, so if validateBounds throws, the finally block still tells the callback
		// the check failed before the exception propagates.
		boolean result = false;
		try {
			result = validateBounds();
		} finally {
			this.finishedCallback.onFinished(this.mapName, result);
		}
		return result;
	}

	private Boolean validateBounds() {
		return true;
	}

	/**
	 * 解析图层的错误警告并记录日志，每种错误类型仅输出一条日志信息
	 */
	void logLayerWarnings(String layerInfoXml) {

		// Holds one occurrence of a registered error on one layer; occurrences are grouped by
		// error ID before logging.
		class LayerCheckErrorInfo {
			String errorId;
			String errorMessage;
			String layerName;
		}

		// Keyed by error ID, each list later becomes a single warning. Null or empty XML leaves it
		// empty, so nothing is logged.
		Map<String, List<LayerCheckErrorInfo>> checkInfo = new HashMap<String, List<LayerCheckErrorInfo>>();
		if (!StringUtils.isEmpty(layerInfoXml)) {
			Document doc = XMLTool.parse(layerInfoXml, false);
			// When XMLTool.parse yields no document, the method returns without logging anything.
			if (doc == null) {
				return;
			}
			// The qualified tag name must match exactly here, whereas child element names below
			// are compared ignoring case.
			NodeList layerInfoNodeList = doc.getElementsByTagName("sml:LayerInfo");
			if (layerInfoNodeList == null) {
				return;
			}
			for (int i = 0; i < layerInfoNodeList.getLength(); i++) {
				Node layerInfoNode = layerInfoNodeList.item(i);
				if (layerInfoNode != null) {
					NodeList layerNodeList = layerInfoNode.getChildNodes();
					String layerName = null;
					// A fresh map for each layer keeps one layer's errors from being credited to
					// the next layer.
					Map<String, String> errors = new HashMap<String, String>();
					for (int j = 0; j < layerNodeList.getLength(); j++) {
						Node temp = layerNodeList.item(j);
						if (temp != null) {
							if ("sml:LayerName".equalsIgnoreCase(temp.getNodeName())) {
								layerName = temp.getTextContent();
							}
							if ("sml:Errors".equalsIgnoreCase(temp.getNodeName())) {
								NodeList errorNodeList = temp.getChildNodes();
								if (errorNodeList == null) {
									continue;
								}
								parseErrorMessages(errorNodeList, errors);
							}
						}
					}

					// Only registered IDs are looked up, and an ID whose message is empty or null
					// is skipped. So an error must have both a registered ID and a non-empty text
					// to be reported.
					for (String key : warnResources.keySet()) {
						String errorMsg = errors.get(key);
						if (StringUtils.isEmpty(errorMsg)) {
							continue;
						}
						LayerCheckErrorInfo errorInfo = new LayerCheckErrorInfo();
						errorInfo.errorId = key;
						errorInfo.errorMessage = errorMsg;
						errorInfo.layerName = layerName;

						List<LayerCheckErrorInfo> sameErrorInfos = checkInfo.get(key);
						if (sameErrorInfos == null) {
							sameErrorInfos = new ArrayList<LayerCheckErrorInfo>();
							sameErrorInfos.add(errorInfo);
							checkInfo.put(key, sameErrorInfos);
						} else {
							sameErrorInfos.add(errorInfo);
						}
					}
				}
			}
		}

		Iterator<Entry<String, List<LayerCheckErrorInfo>>> iterator = checkInfo.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<String, List<LayerCheckErrorInfo>> entry = iterator.next();
			// For each error ID this builds the comma-joined list of layers. For example, layers
			// roads and rivers both reporting the same ID give "roads,rivers" once the trailing
			// comma is removed.
			StringBuffer layerNames = new StringBuffer();
			String errorMessage = null;
			String errorId = null;
			List<LayerCheckErrorInfo> entryValue = entry.getValue();
			if (entryValue == null) {
				continue;
			}
			Iterator<LayerCheckErrorInfo> errorValueIterator = entryValue.iterator();
			while (errorValueIterator.hasNext()) {
				LayerCheckErrorInfo errorInfo = errorValueIterator.next();
				if (errorInfo == null) {
					continue;
				}
				// The ID and message of the first occurrence stand for the whole group; messages
				// from later layers are not shown.
				if (StringUtils.isEmpty(errorId)) {
					errorId = errorInfo.errorId;
				}
				if (StringUtils.isEmpty(errorMessage)) {
					errorMessage = errorInfo.errorMessage;
				}
				// A layer with no sml:LayerName child has a null name, which StringBuffer appends
				// as the text null.
				layerNames.append(errorInfo.layerName).append(",");
			}
			if (layerNames.length() > 0) {
				layerNames.deleteCharAt(layerNames.length() - 1);
			}

			// Uses the ID's own resource with the map name and layer list. If no resource is
			// registered for the ID, it falls back to the generic warning, which also carries the
			// error message.
			UGCMapProviderResource key = warnResources.get(errorId);
			if (key != null) {
				logger.warn(resourceManager.getMessage(key, this.mapName, layerNames.toString()));
			} else {
				logger.warn(
						resourceManager.getMessage(
								UGCMapProviderResource.VALIDATEMAPBOUNDSCALLABLE_UGCMAPCHECKWARN,
								this.mapName, layerNames.toString(), errorMessage));
			}
		}

	}

	/**
	 * 解析 Errors 节点中的错误信息，以错误ID为键、错误信息为值存入映射
	 */
	private void parseErrorMessages(NodeList errorNodeList, Map<String, String> errorLayerNames) {

		for (int i = 0; i < errorNodeList.getLength(); i++) {
			Node errorNode = errorNodeList.item(i);
			if (errorNode == null) {
				continue;
			}
			NodeList childNodeList = errorNode.getChildNodes();
			if (childNodeList == null) {
				continue;
			}
			// Each child of an Errors node is one error, read from its ErrorMessage and ErrorID
			// children. If a child repeats, its last value wins.
			String errorMsg = null;
			String errorId = null;
			for (int j = 0; j < childNodeList.getLength(); j++) {
				Node errorInfoNode = childNodeList.item(j);
				if (errorInfoNode != null) {
					if ("sml:ErrorMessage".equalsIgnoreCase(errorInfoNode.getNodeName())) {
						errorMsg = errorInfoNode.getTextContent();
					}
					if ("sml:ErrorID".equalsIgnoreCase(errorInfoNode.getNodeName())) {
						errorId = errorInfoNode.getTextContent();
					}
				}
			}
			// Errors without an ID are skipped. A repeated ID within one layer overwrites the
			// earlier message, and the message may be null.
			if (!StringUtils.isEmpty(errorId)) {
				errorLayerNames.put(errorId, errorMsg);
			}
		}

	}

	/**
	 * Returns true at the first layer whose dataset is null. A map with no layers returns false,
	 * the same as one whose layers all have datasets.
	 */
	private boolean hasLayerWithoutDataset(com.torrerio.mapping.Map map) {
		Layers layers = map.getLayers();
		int count = layers.getCount();
		if (count == 0) {
			return false;
		}
		for (int i = 0; i < count; i++) {
			Layer layer = layers.get(i);
			if (layer.getDataset() == null) {
				return true;
			}
		}
		return false;
	}

	String getMapName() {
		return mapName;
	}

	void setMapFactory(MapFactory mapFactory) {
		this.mapFactory = mapFactory;
	}

}
