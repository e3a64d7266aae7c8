package com.torrerio.services.wmts;

/**
 * Request encodings of WMTS; the servlet marks requests that hit the servlet path itself as KVP.
 */
public enum WMTSRequestType
{
	RESTFUL,//restful 风格
	KVP,//kvp风格
	SOAP//soap风格
}
