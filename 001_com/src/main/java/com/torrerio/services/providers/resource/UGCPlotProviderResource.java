/*
 * Message keys for the plot provider, looked up by CAL10N in a bundle declared only for zh_CN and
 * decoded as UTF-8.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * CAL10N looks up messages by enum constant name, so each constant needs a matching bundle key.
 */
@BaseName("com.torrerio.services.providers.UGCPlotProviderResource")
@LocaleData(defaultCharset = "UTF-8", value = @Locale("zh_CN"))
public enum UGCPlotProviderResource {
    SAVESMLFILE_FAILED,
    SMLFILENAMEISNULL,
    SYMBOLLIBNOTEXIST,
    SMLFILEEXIST,
    SMLFILENOTFOUND,
    SMLFILENOTEXIST,
    STARTINDEXLARGERCOUNTORCOUNTISZERO,
    PARAMINPUT_NULL,
    SETPROVIDERCONTEXT_CONFIG_NULL,
    PLOT_LICENSE_ILLEGAL;

}
