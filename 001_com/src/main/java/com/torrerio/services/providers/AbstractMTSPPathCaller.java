/*
 * Holds the travelling-salesman path inputs, the centers of type T and the hasLeastTotalCost flag,
 * set through package-private setters before this TransportationAnalystResult caller runs.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.TransportationAnalystResult;

/**
 * 旅行商路线分析调用者
 * 
 */
abstract class AbstractMTSPPathCaller<T> extends
		TransportationAnalystParameterAwareCaller<TransportationAnalystResult> {
	protected boolean hasLeastTotalCost;
	protected T centers;

	void setHasLeastTotalCost(boolean hasLeastTotalCost) {
		this.hasLeastTotalCost = hasLeastTotalCost;
	}

	void setCenters(T centers) {
		this.centers = centers;
	}
}
