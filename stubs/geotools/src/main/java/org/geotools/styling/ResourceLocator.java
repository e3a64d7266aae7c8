/*
 * Stand-in for GeoTools (GT 19 era) styling, which no reachable registry serves: the locator of the
 * external resources an SLD names, as the print library's SLD style plugin passes it to SLDParser.
 */
package org.geotools.styling;

import java.net.URL;

public interface ResourceLocator {
	URL locateResource(String uri);
}
