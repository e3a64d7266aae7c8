/*
 * Runs a service-area analysis through the inherited analyst. It passes the inherited parameter,
 * cast to TransportationAnalystParameter, together with the weights and flags stored by the
 * setters. The setters must run before call, since unset values stay null or false.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.ServiceAreaResult;
import com.torrerio.analyst.networkanalyst.TransportationAnalystParameter;

import org.apache.commons.lang3.ArrayUtils;

/**
 * <p>服务区查询操作执行器。</p>
 */
class ServiceAreaCaller extends TransportationAnalystParameterAwareCaller {

	private double[] weights;
	private boolean fromCenter;
	private boolean ignoreTurnCost;

	ServiceAreaResult computeServiceArea() {
		return analyst.findServiceArea((TransportationAnalystParameter) ugoParam, weights, fromCenter, ignoreTurnCost);
	}

	void setWeights(double[] weights) {
		// Stores a copy, so later changes to the caller's array do not reach the analysis; a null
		// array stays null.
		this.weights = ArrayUtils.clone(weights);
	}

	void setFromCenter(boolean fromCenter) {
		this.fromCenter = fromCenter;
	}

	void setIgnoreTurnCost(boolean ignoreTurnCost) {
		this.ignoreTurnCost = ignoreTurnCost;
	}

	@Override
	Object call() {
		return computeServiceArea();
	}

}
