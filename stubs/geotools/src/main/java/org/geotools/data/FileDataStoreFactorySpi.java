/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

/** Makes a new file store from its parameters ("url" of the file, "charset" ...). */
public interface FileDataStoreFactorySpi {
	DataStore createNewDataStore(Map<String, Serializable> params) throws IOException;
}
