/*
 * Runs a transportation network consistency check on its own thread and logs what it finds. The
 * constructor reads the network and turn dataset names from the analyst's settings, names the
 * thread after them, and installs a handler that logs any uncaught failure at debug level. run()
 * has the analyst fill two flat lists of (edge id, error code) pairs, groups the ids by code, and
 * emits one localized warning per non-empty group. It then disposes the analyst in every case, so
 * a second call to run() does nothing.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.TransportationAnalyst;
import com.torrerio.analyst.networkanalyst.TransportationAnalystSetting;
import com.torrerio.data.DatasetVector;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 交通网络拓扑检查日志记录线程
 * </p>
 */
public class TransportationCheckThread extends Thread {
	/**
	 * Codes for network edge errors; the turn table codes below use their own numbering, so
	 * INVALID_EDGE_ID shares a value with REPEATED_EDGE_ID without conflict because each set is
	 * read by a different switch.
	 */
	private static final int REPEATED_EDGE_ID = 1;
	private static final int INVALID_NODE_ID = 2;
	private static final int INVALID_NODE_POSITION = 3;
	private static final int INVALID_EDGE_ID = 1;
	private static final int INVALID_POSITION = 2;
	
	/**
	 * One message bundle supplies both the logger's localized messages and the warning texts built
	 * in the report methods.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCTransportationAnalystProviderResource");
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
	private static LocLogger logger = loggerFactory.getLocLogger(TransportationCheckThread.class);
	
	private TransportationAnalyst analyst;
	private String networkDatasetName;
	private String turnDatasetName;

	public TransportationCheckThread(TransportationAnalyst analyst) {
		this.analyst = analyst;
		TransportationAnalystSetting transportationAnalystSetting = this.analyst.getAnalystSetting();
		// Names are computed once here, as "name@alias" or null, so the failure handler and the
		// warnings can still use them after the analyst has been disposed.
		networkDatasetName = describeDataset(transportationAnalystSetting.getNetworkDataset());
		turnDatasetName = describeDataset(transportationAnalystSetting.getTurnDataset());
		setName("CheckTransportationDataset-" + networkDatasetName + "-" + turnDatasetName);
		setUncaughtExceptionHandler(new UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread t, Throwable e) {
				logger.debug("TransportationAnalyst check failed. Network dataset:" + networkDatasetName + "; "
						+ "Turn dataset:" + turnDatasetName + ".", e);
			}
		});
	}

	public void run() {
		if (this.analyst == null) {
			return;
		}

		try {
			List<Integer> edgeErrorList = new ArrayList<Integer>();
			List<Integer> turnTableErrorList = new ArrayList<Integer>();

			// Both lists are reported whatever check returns; only the success message depends on
			// it.
			boolean success = analyst.check(edgeErrorList, turnTableErrorList);
			reportEdgeErrors(edgeErrorList);
			reportTurnTableErrors(turnTableErrorList);
			if (success) {
				logger.debug(Thread.currentThread().getName() + " :: checkNetwork success.");
			}
		} finally {
			// Disposal sits in finally, so it happens even when check or reporting throws; that
			// exception then reaches the handler installed in the constructor.
			analyst.dispose();
			analyst = null;
		}
	}

	private void reportTurnTableErrors(List<Integer> turnTableErrorList) {
		List<Integer> edgeError = new ArrayList<Integer>();
		List<Integer> positionError = new ArrayList<Integer>();

		int size = turnTableErrorList.size();
		// The list alternates id and code: i points at a code and i - 1 at its edge. For example,
		// [7, 1, 9, 2] records edge 7 as an invalid edge id and edge 9 as an invalid position. An
		// odd trailing element is ignored.
		for (int i = 1; i < size; i += 2) {
			int edgeId = turnTableErrorList.get(i - 1);
			int errorType = turnTableErrorList.get(i);

			switch (errorType) {
			case INVALID_EDGE_ID:
				edgeError.add(edgeId);
				break;
			case INVALID_POSITION:
				positionError.add(edgeId);
				break;
			// Codes outside the known set are dropped without any log.
			default:
				break;
			}
		}

		if (edgeError.size() > 0) {
			// Message arguments are the turn dataset name and the id list's toString form, such as
			// "[7, 12]".
			logger.warn(resourceManager
					.getMessage("TransportationCheckThread.logTurnTableError.invalidEdgeID",
							new String[] {turnDatasetName, edgeError.toString() }));
		}
		if (positionError.size() > 0) {
			logger.warn(resourceManager
					.getMessage("TransportationCheckThread.logTurnTableError.invalidPosition",
							new String[] {turnDatasetName, positionError.toString() }));
		}
	}

	private void reportEdgeErrors(List<Integer> edgeErrorList) {
		List<Integer> repeatedEdgeId = new ArrayList<Integer>();
		List<Integer> invalidNodeId = new ArrayList<Integer>();
		List<Integer> invalidNodePosition = new ArrayList<Integer>();

		int size = edgeErrorList.size();
		// Same id/code pairing as the turn table list, checked against the three edge codes.
		for (int i = 1; i < size; i += 2) {
			int edgeId = edgeErrorList.get(i - 1);
			int errorType = edgeErrorList.get(i);

			switch (errorType) {
			case REPEATED_EDGE_ID:
				repeatedEdgeId.add(edgeId);
				break;
			case INVALID_NODE_ID:
				invalidNodeId.add(edgeId);
				break;
			case INVALID_NODE_POSITION:
				invalidNodePosition.add(edgeId);
				break;
			default:
				break;
			}
		}

		if (repeatedEdgeId.size() != 0) {
			logger.warn(resourceManager.getMessage("TransportationCheckThread.logEdgeError.repeatedEdgeID",
					new Object[] {networkDatasetName, repeatedEdgeId.toString() }));
		}
		if (invalidNodeId.size() != 0) {
			logger.warn(resourceManager.getMessage("TransportationCheckThread.logEdgeError.invalidNodeID",
					new Object[] {networkDatasetName, invalidNodeId.toString() }));
		}
		if (invalidNodePosition.size() != 0) {
			logger.warn(resourceManager
					.getMessage("TransportationCheckThread.logEdgeError.invalidNodePosition",
							new Object[] {networkDatasetName, invalidNodePosition.toString() }));
		}
	}

	private String describeDataset(DatasetVector ds) {
		// A missing dataset yields null, which then appears as "null" in the thread name and
		// messages.
		return ds == null ? null : ds.getName() + '@'
				+ ds.getDatasource().getAlias();
	}
}
