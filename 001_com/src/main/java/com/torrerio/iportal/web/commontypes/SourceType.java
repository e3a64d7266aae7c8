/*
 * Enumerates the service and map source kinds; ServiceSearchParameter, TagSearchParameter and
 * ViewerMap all use it to filter searches or label maps.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 获取服务信息或范围信息时的服务类型
 *
 */
public enum SourceType {
	SUPERMAP_REST, MAPVIEWER, SUPERMAP_REST_VECTOR, WMS, WMTS, WFS, WCS, WPS, DATA, MAP, REALSPACE, SPATIALANALYST, TRAFFICTRANSFERANALYST, TRANSPORTATIONANALYST, COMPONENTSET, CLOUD, TIANDITU_VEC, TIANDITU_IMG, TIANDITU_TER, BAIDU, SIWEI, ARCGIS_REST, OTHERS, NETWORKANALYST3D
}
