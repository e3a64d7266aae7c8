/*
 * Turns the raw results of a network data check into a pass or fail result with readable messages.
 * A NetworkDataChecker produces three maps from ID to error code, for nodes, arcs and turns.
 * checkNetwork runs the check, and the log methods group the IDs by error code, build one
 * localized message per group, add it to errorMessages and log a warning. The result fails when
 * any of the three maps is null or non-empty.
 */
package com.torrerio.services.providers;

import com.torrerio.data.DatasetVector;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * Title: TransportationCheckUtil
 * </p>
 * 
 */
public class TransportationCheckUtil {
	/**
	 * Arc errors use codes 2 to 5 and node errors use code 1, while turn errors reuse 1 and 2 with
	 * other meanings, so a code is read according to the map it came from.
	 */
	private static final int ERROR_CODE_1 = 1; // repeatedNode
	private static final int ERROR_CODE_2 = 2; // repeatedEdge
	private static final int ERROR_CODE_3 = 3;// invalidNodeID
	private static final int ERROR_CODE_4 = 4;// invalidNodePosition
	private static final int ERROR_CODE_5 = 5;// invalidComplicatedLine
	private static final int TURN_INVALID_EDGE_ID_CODE = 1;// invalidEdgeID
	private static final int TURN_INVALID_POSITION_CODE = 2;// invalidPostion

	/**
	 * Message texts come from this resource bundle by key, and the logger is localized through the
	 * same bundle.
	 */
	private static final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.UGCTransportationAnalystProviderResource");
	private static final LocLogger logger = LogUtil.getLocLogger(
			TransportationCheckUtil.class, resourceManager);

	/**
	 * 网络检查的执行者，详见实现类 {@link TransportationNetworkDataChecker}
	 * 
	 */
	protected interface NetworkDataChecker {

		/**
		 * Returns maps keyed by node, arc or turn ID, each value being the error code found for
		 * that ID.
		 */
		NetworkCheckResult check();

		/**
		 * TransportationCheckUtil never calls this, so whoever creates the checker must release
		 * it.
		 */
		void dispose();
	}

	/**
	 * 网络检查结果信息记录器
	 * 
	 */
	protected static class NetworkCheckResult {
		public Map<Integer, Integer> nodeErrorInfos;
		public Map<Integer, Integer> arcErrorInfos;
		public Map<Integer, Integer> turnErrorInfos;

		public NetworkCheckResult(Map<Integer, Integer> nodeErrorInfos,
				Map<Integer, Integer> arcErrorInfos,
				Map<Integer, Integer> turnErrorInfos) {
			this.nodeErrorInfos = nodeErrorInfos;
			this.arcErrorInfos = arcErrorInfos;
			this.turnErrorInfos = turnErrorInfos;
		}
	}

	private NetworkDataChecker dataChecker;
	/**
	 * Dataset signs in the form name@alias, used inside messages; they are null when built from a
	 * null dataset.
	 */
	private String networkDatasetSign;
	private String turnDatasetSign;
	/**
	 * Filled by the log methods during checkNetwork and handed to the result when the check fails.
	 */
	private List<String> errorMessages = new ArrayList<String>();

	public TransportationCheckUtil(NetworkDataChecker dataChecker,
			String networkDatasetSign, String turnDatasetSign) {
		this.dataChecker = dataChecker;
		this.networkDatasetSign = networkDatasetSign;
		this.turnDatasetSign = turnDatasetSign;
	}

	public TransportationCheckUtil(NetworkDataChecker dataChecker,
			DatasetVector networkDataset, DatasetVector turnDataset) {
		this.dataChecker = dataChecker;
		this.networkDatasetSign = getDatasetSign(networkDataset);
		this.turnDatasetSign = getDatasetSign(turnDataset);
	}

	// @formatter:off
	/**
	 * 错误信息集合不为 null 且不含任何错误时返回 true
	 */
	private boolean isEmptyErrorMap(Map<?, ?> map) {
		// A null map returns false here, so checkNetwork treats a missing map as a failure, not as
		// a clean check.
		return map != null && map.isEmpty();
	}

	/**
	 * Puts the message between a localized prefix that carries the dataset sign and a localized
	 * suffix.
	 */
	private String formatEdgeErrorMessage(String sign, String errorMessage) {
		return resourceManager.getMessage(
				"TransportationCheckUtil.logTurnTableError.invalidEdgeID", sign)
				+ errorMessage
				+ resourceManager
						.getMessage("TransportationCheckUtil.checkNetwork.errorMessage");
	}

	/**
	 * 返回网络检查的成功与否和失败信息
	 * 
	 * @return {@link CheckNetworkResult}
	 */
	public CheckNetworkResult checkNetwork() {
		// The check runs first and the three log methods fill errorMessages before the result is
		// built, so the result sees every message.
		NetworkCheckResult checkResult = dataChecker.check();
		logNodeErrors(checkResult.nodeErrorInfos);
		logEdgeErrors(checkResult.arcErrorInfos);
		logTurnErrors(checkResult.turnErrorInfos);
		CheckNetworkResult result = new CheckNetworkResult();

		// Example: node map {}, arc map null, turn map {} gives succeed false, because the null
		// arc map is not counted as empty.
		if (!isEmptyErrorMap(checkResult.nodeErrorInfos)
				|| !isEmptyErrorMap(checkResult.arcErrorInfos)
				|| !isEmptyErrorMap(checkResult.turnErrorInfos)) {
			result.succeed = false;
			// The result refers to this instance's own list, not a copy.
			result.errorMessages = errorMessages;
		} else {
			result.succeed = true;
		}
		return result;
	}

	private void logEdgeErrors(Map<Integer, Integer> edgeErrorInfos) {
		List<Object> repeatedEdgeIDs = new ArrayList<Object>();
		List<Object> invalidNodeIDs = new ArrayList<Object>();
		List<Object> invalidNodePositions = new ArrayList<Object>();
		List<Object> invalidComplicatedLines = new ArrayList<Object>();
		// Example: {7→2, 9→4, 15→2} puts 7 and 15 in repeatedEdgeIDs and 9 in
		// invalidNodePositions, giving messages that list "[7, 15]" and "[9]".
		if (edgeErrorInfos != null && edgeErrorInfos.size() > 0) {
			for (Entry<Integer, Integer> entry : edgeErrorInfos.entrySet()) {
				switch (entry.getValue()) {
				case ERROR_CODE_2:
					repeatedEdgeIDs.add(entry.getKey());
					break;
				case ERROR_CODE_3:
					invalidNodeIDs.add(entry.getKey());
					break;
				case ERROR_CODE_4:
					invalidNodePositions.add(entry.getKey());
					break;
				case ERROR_CODE_5:
					invalidComplicatedLines.add(entry.getKey());
					break;
				// Codes not handled here, such as 1 in the arc map, add no message.
				default:
					break;
				}
			}
			if (!repeatedEdgeIDs.isEmpty()) {
				String errorMessage = resourceManager.getMessage(
								"TransportationCheckUtil.logEdgeError.repeatedEdgeID",
								repeatedEdgeIDs.toString());
				errorMessages.add(errorMessage);
				logger.warn(formatEdgeErrorMessage(networkDatasetSign,
						errorMessage));
			}
			if (!invalidNodeIDs.isEmpty()) {
				String errorMessage = resourceManager.getMessage(
						"TransportationCheckUtil.logEdgeError.invalidNodeID",
						invalidNodeIDs.toString());
				errorMessages.add(errorMessage);
				logger.warn(errorMessage);
			}
			if (!invalidNodePositions.isEmpty()) {
				String errorMessage = resourceManager
						.getMessage(
								"TransportationCheckUtil.logEdgeError.invalidNodePosition",
								invalidNodePositions.toString());
				errorMessages.add(errorMessage);
				logger.warn(formatEdgeErrorMessage(networkDatasetSign,
						errorMessage));
			}
			if (!invalidComplicatedLines.isEmpty()) {
				String errorMessage = resourceManager
						.getMessage(
								"TransportationCheckUtil.logTurnTableError.invalidComplicatedLine",
								invalidComplicatedLines.toString());
				errorMessages.add(formatEdgeErrorMessage(networkDatasetSign,
						errorMessage));
				logger.warn(errorMessage);
			}
		}
	}

	private void logNodeErrors(Map<Integer, Integer> nodeErrorInfos) {
		List<Object> repeatedNodeIDs = new ArrayList<Object>();
		// Only code 1, a repeated node, is collected; other codes add no message.
		if (nodeErrorInfos != null && !nodeErrorInfos.isEmpty()) {
			for (Entry<Integer, Integer> entry : nodeErrorInfos.entrySet()) {
				switch (entry.getValue()) {
				case ERROR_CODE_1:
					repeatedNodeIDs.add(entry.getKey());
					break;
				default:
					break;
				}
			}
		}
		if (!repeatedNodeIDs.isEmpty()) {
			String errorMessage = resourceManager
					.getMessage(
							"TransportationCheckUtil.logNodeError.repeatedNodeID",
							repeatedNodeIDs.toString());
			errorMessages.add(errorMessage);
			logger.warn(formatEdgeErrorMessage(networkDatasetSign, errorMessage));
		}
	}

	private void logTurnErrors(Map<Integer, Integer> turnErrorInfos) {
		List<Object> invalidEdgeIDs = new ArrayList<Object>();
		List<Object> invalidPositions = new ArrayList<Object>();
		if (turnErrorInfos != null && !turnErrorInfos.isEmpty()) {
			for (Entry<Integer, Integer> entry : turnErrorInfos.entrySet()) {
				switch (entry.getValue()) {
				case TURN_INVALID_EDGE_ID_CODE:
					invalidEdgeIDs.add((entry).getKey());
					break;
				case TURN_INVALID_POSITION_CODE:
					invalidPositions.add(entry.getKey());
					break;
				default:
					break;
				}
			}
		}
		// Turn messages take the turn dataset sign as the first parameter and the list of IDs as
		// the second.
		if (!invalidEdgeIDs.isEmpty()) {
			String errorMessage = resourceManager
					.getMessage(
							"TransportationCheckUtil.logTurnTableError.invalidEdgeID",
							turnDatasetSign, invalidEdgeIDs.toString());
			errorMessages.add(errorMessage);
			logger.warn(formatEdgeErrorMessage(turnDatasetSign, errorMessage));
		}
		if (!invalidPositions.isEmpty()) {
			String errorMessage = resourceManager
					.getMessage(
							"TransportationCheckUtil.logTurnTableError.invalidPosition",
							turnDatasetSign, invalidPositions.toString());
			errorMessages.add(errorMessage);
			logger.warn(formatEdgeErrorMessage(turnDatasetSign, errorMessage));
		}
	}

	// @formatter:on
	protected static String getDatasetSign(DatasetVector dataset) {
		// Example: a dataset named Roads in a datasource aliased City gives "Roads@City"; a null
		// dataset gives null.
		return dataset == null ? null : dataset.getName() + '@'
				+ dataset.getDatasource().getAlias();
	}

	/**
	 * 用于取检查网络数据使用的结果类，包含检查的结果和错误信息
	 * 
	 */
	public static class CheckNetworkResult implements Serializable {

		private static final long serialVersionUID = 4791320729107159884L;
		/**
		 * Starts as a failure with no messages; a successful result keeps errorMessages null.
		 */
		public boolean succeed = false;
		public List<String> errorMessages = null;

	}
}
