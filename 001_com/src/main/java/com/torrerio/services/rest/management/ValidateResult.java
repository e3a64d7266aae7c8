/*
 * Groups one validation outcome: a Realspace capability flag plus two nested results, each null
 * until assigned.
 */
package com.torrerio.services.rest.management;

public class ValidateResult {
    public boolean hasRealspaceCapability;
	//综合性能分析或可视化分析是否默认发布
	public TADefaultPublishCapability taDefaultPublishCapability;
    public TrafficTransferAnalystResult trafficTransferAnalystResult;
}
