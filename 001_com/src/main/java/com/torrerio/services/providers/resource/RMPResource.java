/*
 * Message keys for map-provider errors and status texts, resolved by cal10n from the named bundle
 * in UTF-8, with zh_CN the only locale declared.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.RMPResource")
@LocaleData(defaultCharset = "UTF-8", value = {@Locale("zh_CN")})
public enum RMPResource {
  // Each name here needs a matching key in that bundle.
  INVALID_CONFIG_TYPE, INVALID_SERVICE_URL, SERVICE_URL_ACCESS_FAILED, NOT_INITED, INVALID_PROTOCOL, INVALID_FACTORY_CLASS_NAME, BUILD_FACTORY_ERROR,
  MAP_NAME_NOT_EXIST, NULL_MAPPARAMETER, NULL_IMAGEOUTPUTOPTION, INVALID_VIEWER, DECODE_RESULT_EXCEPTION, IO_EXCEPTION, REQUEST_NOT_SUCCESS, ENCODE_EXCEPTION, STOP_CLIENT_EXCEPTION,
  STATUS_NOT_SUCCESS, LAYERSNULL,MAP_NOTEXIST, ERRORMSG_NULL,PARAM_NULL
}
