/*
 * Describes a spatiotemporal data store by its server addresses and one datasource connection, on
 * top of the shared data store info.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.ArrayList;

/**
 * 时空数据仓库信息
 */
public class SpatioDatastoreInfo extends DataStoreInfo {

	private static final long serialVersionUID = 6083379818688335543L;

	/**
	 * 服务地址。
	 */
	public ArrayList<String> servers;

	/**
	 * 数据源连接信息。
	 */
	public DatasourceConnectionInfo connectionInfo;

	/**
	 * 构造对象。
	 */
	public SpatioDatastoreInfo() {
		// Tags every new instance with the spatiotemporal store type.
		setDatastoreType(DataStoreType.SPATIOTEMPORAL);
	}
}
