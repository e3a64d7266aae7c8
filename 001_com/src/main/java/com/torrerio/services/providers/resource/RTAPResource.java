/*
 * Message keys for transportation-analyst provider errors, resolved by cal10n from the named zh_CN
 * bundle.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.RTAPResource")
@LocaleData(defaultCharset = "UTF-8", value = {@Locale("zh_CN")})
public enum RTAPResource {
    INVALID_SERVICE_URL, REQUEST_NETWORKDATANAME_EXCETION, NONETWORKDATA
}
