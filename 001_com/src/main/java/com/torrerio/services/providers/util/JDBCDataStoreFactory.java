/*
 * Opens a GeoTools JDBC data store from connection settings. An IOException is reported as a
 * GeoToolsDataProviderException that carries a localized message.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.providers.GeoToolsDataProviderException;
import com.torrerio.services.providers.resource.GeoToolsDataProviderResource;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.jdbc.JDBCDataStore;

public class JDBCDataStoreFactory {
	
	/** 资源管理器 */
	private static ResourceManager resourceManager = new ResourceManager(GeoToolsDataProviderResource.class);
	
	/**
	 * 连接Postgis数据库
	 * @param dbType 数据库类型
	 * @param host 数据库所在主机的IP
	 * @param port 数据库开放的端口号
	 * @param database 数据库名
	 * @param user 数据库用户名
	 * @param passwd 密码
	 * @return JDBC 数据存储
	 */
	public static JDBCDataStore connPostgis(String dbType, String host, int port, String database, String user, String passwd){	
		// The keys follow the GeoTools JDBC factory parameters, and the schema is always "public"
		// whatever database is named.
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("dbtype", dbType);
		params.put("host", host);
		params.put("port", port);
		params.put("database", database);
		params.put("schema", "public");
		params.put("user", user);
		params.put("passwd", passwd);
		DataStore dataStore = null;
		try {
			// DataStoreFinder returns null when no factory accepts these parameters, and the
			// method then returns null.
			dataStore = DataStoreFinder.getDataStore(params);
		} catch (IOException e) {
			throw new GeoToolsDataProviderException(resourceManager.getMessage(GeoToolsDataProviderResource.POSTGISDATAPROVIDER_CONNPOSTGIS_EXCEPTION));
		}
		// The cast fails with ClassCastException if the found store is not a JDBCDataStore.
		return (JDBCDataStore)dataStore;
	}
}
