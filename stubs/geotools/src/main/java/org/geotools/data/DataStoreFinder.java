/*
 * Stand-in for GeoTools (GT 19 era) JDBC data stores, which no reachable registry serves. Written
 * from the server's callers: tables are read and written through JDBC (the PostgreSQL driver for
 * PostGIS, sqlite-jdbc for GeoPackage); queries are evaluated on the rows read.
 */
package org.geotools.data;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.geotools.data.postgis.PostGISDialect;
import org.geotools.geopkg.GeoPackage;
import org.geotools.geopkg.GeoPkgDialect;
import org.geotools.jdbc.JDBCDataStore;
import org.geotools.jdbc.SimpleDataSource;

/**
 * The stores here: PostGIS ("dbtype" postgis: host, port, database, schema, user, passwd) and
 * GeoPackage ("dbtype" geopkg: database, the file). Other parameters match no store: null.
 */
public final class DataStoreFinder {
	private DataStoreFinder() {
	}

	/**
	 * Only PostGIS and GeoPackage are built in here, while GeoTools picks the store from its
	 * registered factories.
	 */
	public static DataStore getDataStore(Map<String, ?> params) throws IOException {
		Object dbtype = params.get("dbtype");
		if ("postgis".equals(dbtype)) {
			JDBCDataStore store = new JDBCDataStore();
			Object port = params.get("port");
			String url = "jdbc:postgresql://" + params.get("host") + ":" + (port == null ? 5432 : port) + "/" + params.get("database");
			Object user = params.get("user");
			Object passwd = params.get("passwd");
			store.setDataSource(new SimpleDataSource(url, user == null ? null : String.valueOf(user), passwd == null ? null : String.valueOf(passwd)));
			Object schema = params.get("schema");
			store.setDatabaseSchema(schema == null ? "public" : String.valueOf(schema));
			store.setSQLDialect(new PostGISDialect(store));
			return store;
		}
		if ("geopkg".equals(dbtype)) {
			GeoPackage geoPackage = new GeoPackage(new File(String.valueOf(params.get("database"))));
			geoPackage.init();
			JDBCDataStore store = new JDBCDataStore();
			store.setDataSource(geoPackage.getDataSource());
			store.setSQLDialect(new GeoPkgDialect(store));
			store.setOwner(geoPackage);
			return store;
		}
		return null;
	}
}
