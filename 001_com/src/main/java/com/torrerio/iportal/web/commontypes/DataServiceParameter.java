/*
 * Request for publishing a service from a data item: item, service id, type, node and local-server
 * flag.
 */
package com.torrerio.iportal.web.commontypes;

public class DataServiceParameter {
	/**
	 * 数据项 {全路径名称，名称}
	 */
	public DataItem item;
	/**
	 * 服务id
	 */
	public String serviceID;
	/**
	 * 服务类型
	 */
	public DataServiceType serviceType;
	/**
	 * 服务根节点
	 */
	public String serviceNode;
	/**
	 * 是否发布到本地服务器
	 */
	public boolean isLocalServicve;

	
	/**
	 * Service protocols and versions a data item may be published as.
	 */
	public enum DataServiceType {
		RESTDATA,
		RESTMAP,
		RESTREALSPACE,
		RESTSPATIALANALYST,
		RESTTRANSPORTATIONANALYST,
		RESTTRAFFICTRANSFERANALYST,
		REST_NETWORKANALYST3D,
		WMS111,
		WMS130, 
		WFS100,
		WFS200, 
		WMTS100,
		WMTSCHINA,
		WCS111, 
		WCS112, 
		WPS100,
	};
}
