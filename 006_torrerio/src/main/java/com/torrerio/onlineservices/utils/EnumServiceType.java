package com.torrerio.onlineservices.utils;

/**
 * Type of a service published from the user's data. Sent by name.
 */
public enum EnumServiceType {
	RESTDATA, RESTMAP, RESTREALSPACE, RESTSPATIALANALYST, RESTTRANSPORTATIONANALYST,
	RESTTRAFFICTRANSFERANALYST, REST_NETWORKANALYST3D, WMS111, WMS130, WFS100, WFS200, WMTS100,
	WMTSCHINA, WCS111, WCS112, WPS100
}
