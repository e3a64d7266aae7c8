/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves: the default
 * locator resolves a resource name as a URL; the print library's SLD style plugin extends it.
 */
package org.geotools.styling;

import java.net.MalformedURLException;
import java.net.URL;

public class DefaultResourceLocator implements ResourceLocator {
	@Override
	public URL locateResource(String uri) {
		try {
			return new URL(uri);
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
