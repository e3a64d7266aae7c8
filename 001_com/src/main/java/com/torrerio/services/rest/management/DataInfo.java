/*
 * Collects, for one data source, its name, address, status message and one instance list per
 * service kind; DataItemInfo reads these lists.
 */
package com.torrerio.services.rest.management;

import com.torrerio.server.config.InstanceInfo;

import java.util.List;

/**
 * <p>
 * Description: 先求取每个数据源的信息，再通过该信息组装成每个数据服务的信息
 * </p>
 */
public class DataInfo {
	public String name = null;
	public String address = null;
	/**
	 * Every list starts null, but DataItemInfo.fromDataInfo iterates all nine, so each must be
	 * set, even to an empty list, before conversion.
	 */
	public List<InstanceInfo> mapInstancesInfo = null;
	public List<InstanceInfo> dataInstancesInfo = null;
	public List<InstanceInfo> addressMatchInstancesInfo = null;
	public List<InstanceInfo> realspaceInstancesInfo = null;
	public List<InstanceInfo> transportationAnalystInstancesInfo = null;
	public List<InstanceInfo> spatialAnalystInstancesInfo = null;
	public List<InstanceInfo> networkAnalyst3DInstancesInfo = null;
	public List<InstanceInfo> aggregatedInstanceInfo = null;
	public List<InstanceInfo> trafficTransferAnalystInstancesInfo = null;
	public String message = null;
}
