/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

import org.geotools.data.shapefile.ShapefileDataStore;

/** The file stores here: shapefiles (.shp). Other files have none: null. */
public final class FileDataStoreFinder {
	private FileDataStoreFinder() {
	}

	/**
	 * Only shapefiles are known here, while GeoTools looks the file up among its registered
	 * factories.
	 */
	public static DataStore getDataStore(File file) throws IOException {
		return file.getName().toLowerCase(Locale.ROOT).endsWith(".shp") ? new ShapefileDataStore(file.toURI().toURL()) : null;
	}

	public static FileDataStoreFactorySpi getDataStoreFactory(String extension) {
		if (!"shp".equalsIgnoreCase(extension.startsWith(".") ? extension.substring(1) : extension)) {
			return null;
		}
		return new FileDataStoreFactorySpi() {
			@Override
			public DataStore createNewDataStore(Map<String, Serializable> params) throws IOException {
				Object url = params.get("url");
				ShapefileDataStore store = new ShapefileDataStore(url instanceof URL ? (URL) url : new URL(String.valueOf(url)));
				Object charset = params.get("charset");
				if (charset != null) {
					store.setCharset(charset instanceof Charset ? (Charset) charset : Charset.forName(String.valueOf(charset)));
				}
				return store;
			}
		};
	}
}
