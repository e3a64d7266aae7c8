/*
 * Describes a relational data store by a list of server addresses and a list of datasource
 * connection settings, on top of the shared data store info.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.ArrayList;
import java.util.List;

/**
 * 关系型数据仓库信息类
 */
public class RelationShipDataStoreInfo extends DataStoreInfo {

	/**
	 * 序列化唯一标识。
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 服务地址。
	 */
	public ArrayList<String> servers;

	/**
	 * 数据源连接信息。
	 */
	public List<DatasourceConnectionInfo> connectionInfos;

	/**
	 * 构造对象。
	 */
	public RelationShipDataStoreInfo() {
		// Tags every new instance with the relational store type.
		setDatastoreType(DataStoreType.RELATIONSHIP);
	}

}
