/*
 * Wraps query results, with an array that starts empty rather than null.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISLayerQueryResultSet {
	public ArcGISMapQueryResult[] results = new ArcGISMapQueryResult[0];
}
