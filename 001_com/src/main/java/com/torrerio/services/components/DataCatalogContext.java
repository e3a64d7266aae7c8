/*
 * Contract for a catalog that keeps big-data providers grouped by data store type, with lookup,
 * adding, removal and a dispose step that releases resources.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.spi.BigDataProvider;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.List;

public interface DataCatalogContext {
	
	/**
	 * 得到提供者列表
	 */
	List<BigDataProvider> getProviders(DataStoreType dataStoreType);
	
	/**
	 * 添加provider
	 * @param provider
	 */
	void addProviders(DataStoreType dataStoreType,List<BigDataProvider> provider);
	
	/**
	 * 删除provider
	 * @param provider
	 */
	void removeProvider(DataStoreType dataStoreType,BigDataProvider provider);
	
	/**
	 * 释放资源 
	 */
	void dispose();

}
