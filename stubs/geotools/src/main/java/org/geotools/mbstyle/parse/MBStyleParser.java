/*
 * Stand-in for GeoTools (GT 19 era) Mapbox styles, which no reachable registry serves: a plain
 * stand-in written from the server's callers. The style JSON is parsed into its layers (id,
 * source layer, layout, paint, visibility); MBStyle's transform styles a layer for each.
 */
package org.geotools.mbstyle.parse;

import org.geotools.mbstyle.MBStyle;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MBStyleParser {
	public MBStyle parse(String json) throws MBFormatException, ParseException {
		Object parsed = new JSONParser().parse(json);
		if (!(parsed instanceof JSONObject)) {
			throw new MBFormatException("A Mapbox style is a JSON object");
		}
		return new MBStyle((JSONObject) parsed);
	}
}
