/*
 * Message keys for the provider's error texts, looked up through cal10n in the bundle named by
 * BaseName, read as UTF-8, with zh_CN the only declared locale.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.RDPResource")
@LocaleData(defaultCharset = "UTF-8", value = {@Locale("zh_CN")})
public enum RDPResource {
    // Each constant name must match a key in that bundle.
    INVALID_SERVICE_URL, NOT_INITED, REQUEST_NOT_SUCCESS, DECODE_RESULT_EXCEPTION, IO_EXCEPTION, ERRORMSG_NULL, PARAM_NULL,BOUNDS_INVALID,QUERYPARAMETERNAMENULL,
    DECODERENTITY_JSONEXCEPTION,CLOSTCLIENT_EXCEPTION,NOTJSONSTRING,UPDATEFIELDINFOSFAIL,FIELDLESSTHANZERO,RENAMEDATASETNOTSUPPORTED,
    UPDATAFIELDINFOSNOTSUPPORTED,INPUTSTREAMTOSTRING,GETSTREAMFROMREQUESTENTITY
}
