/*
 * Lists datasource names, and dataset names within a datasource, for a given connection string.
 */
package com.torrerio.server.master;

import java.util.List;

public interface GeoToolsDataStoreInfoGetter {

	public  List<String> getDatasourceInfoNames(String connectionInfo) ;

	/**
	 * 数据集列表
	 */
	public List<String> getDatasetNames (String connectionInfo, String datasourceName) ;
	
}
