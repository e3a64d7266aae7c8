/*
 * One service published from a data item, with timestamps and access count.
 */
package com.torrerio.iportal.web.commontypes;

public class DataServiceInfo {
	public String serviceID;
	public String serviceName;
	public DataItem.ServiceStatus serviceStatus;
	public Integer dataID;
	public String serviceNode;
	public DataServiceParameter.DataServiceType serviceType;
	public Long createTime;
	public Long updateTime;
	public String address;
	/**
	 * Primitive, so it reads 0 when never set.
	 */
	public long accessCount;
}
