/*
 * Service info whose description defaults to a fixed English sentence.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISGeometryServerInfo {
	public String serviceDescription = "The Geometry service is used by application developers to perform geometric calculations and web editing";
}
