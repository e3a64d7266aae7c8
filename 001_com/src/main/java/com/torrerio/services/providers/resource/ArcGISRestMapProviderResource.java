package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * Unlike most enums here, the bundle base name is not under the com.torrerio package path.
 */
@BaseName("resource.ArcGISRestMapProviderResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum ArcGISRestMapProviderResource {
	INVALID_SERVICE_URL,
	ARCGIS_NOT_INITIALIZED,
	GET_PRJCOORDSYS_FAIL,
    HTTP_LINK_INVALID,
    METADATA_CONTENT_INVALID,
    LOAD_SPATIALREFERENCE_FAIL,
    INIT_EXTENT_NULL,
    METADATA_NULL,
    TOKEN_URL_NULL,
    USERNAME_PASSWORD,
    TILE_IMAGE_URL,
    QUERY_LAYER_NULL
}
