/*
 * Adapts a TransportationAnalyst to the NetworkDataChecker interface, copying the analyst's node,
 * arc and turn error maps into a NetworkCheckResult.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.TransportationAnalyst;
import com.torrerio.analyst.networkanalyst.TransportationAnalystCheckResult;

/**
 * <p>
 * Title: TransportationNetworkDataChecker
 * </p>
 * 
 */
class TransportationNetworkDataChecker implements TransportationCheckUtil.NetworkDataChecker {

	private TransportationAnalyst analyst;

	public TransportationNetworkDataChecker(TransportationAnalyst analystForCheck) {
		analyst = analystForCheck;
	}

	@Override
	public TransportationCheckUtil.NetworkCheckResult check() {
		TransportationAnalystCheckResult checkResult = analyst.check();
		return new TransportationCheckUtil.NetworkCheckResult(checkResult.getNodeErrorInfos(),
				checkResult.getArcErrorInfos(), checkResult.getTurnErrorInfos());
	}

	@Override
	public void dispose() {
		// Disposes the wrapped analyst, so it must not be used after this call.
		analyst.dispose();
	}
}
