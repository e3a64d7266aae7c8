/*
 * Stand-in for the print library's web-content attribute filler interface
 * (org.mapfish.print.output.WebContentAttributeFiller), which the served print-lib lacks. Written
 * from its one implementation (001 webprint.output.WebContentAttributeFillerImpl): it fills a print
 * template's attributes from the web map content of a print request.
 */
package org.mapfish.print.output;

import org.json.JSONObject;
import org.mapfish.print.http.MfClientHttpRequestFactoryImpl;
import org.mapfish.print.wrapper.json.PJsonObject;

public interface WebContentAttributeFiller {
	void fillter(JSONObject attribute, PJsonObject requestData, MfClientHttpRequestFactoryImpl httpRequestFactory);
}
