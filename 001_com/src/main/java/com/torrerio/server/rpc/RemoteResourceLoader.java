/*
 * Interface for looking up one URL or all URLs for a string.
 */
package com.torrerio.server.rpc;

import java.io.IOException;
import java.net.URL;

public interface RemoteResourceLoader {

	URL findResource(String s);

	URL[] findResources(String s) throws IOException;

}
