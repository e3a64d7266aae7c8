/*
 * Message keys for the outcome of updating the address-match index, resolved by CAL10N.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * Bundle base name; only zh_CN is declared, read as UTF-8.
 */
@BaseName("com.torrerio.services.providers.UGCAddressMatchProviderResource")
@LocaleData(defaultCharset = "UTF-8", value = @Locale("zh_CN"))
public enum UGCAddressMatchProviderResource {
    UPDATE_ADDRESS_MATCH_INDEX_SUCCESS,
    UPDATE_ADDRESS_MATCH_INDEX_FAILED;

}
