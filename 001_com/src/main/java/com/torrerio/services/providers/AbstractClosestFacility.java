/*
 * Holds the closest-facility inputs: event, expected facility count, the fromEvent flag and the
 * maximum weight. Package-private setters fill them before this TransportationAnalystResult caller
 * is run.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.TransportationAnalystResult;

/**
 * 最近设施分析调用者
 * 
 */
abstract class AbstractClosestFacility<T> extends
		TransportationAnalystParameterAwareCaller<TransportationAnalystResult> {
	protected T event;
	protected int expectFacilityCount;
	protected boolean fromEvent;
	protected double maxWeight;

	void setEvent(T event) {
		this.event = event;
	}

	void setExpectFacilityCount(int expectFacilityCount) {
		this.expectFacilityCount = expectFacilityCount;
	}

	void setFromEvent(boolean fromEvent) {
		this.fromEvent = fromEvent;
	}

	void setMaxWeight(double maxWeight) {
		this.maxWeight = maxWeight;
	}
}
