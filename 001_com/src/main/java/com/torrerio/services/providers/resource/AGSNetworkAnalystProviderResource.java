/*
 * Message keys for the network analyst provider; cal10n resolves each constant by its name in the
 * zh_CN bundle named by @BaseName.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.AGSNetworkAnalystProviderResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum AGSNetworkAnalystProviderResource {
	INIT_FAILED, UNSUPPORTED_OPERATION, OPERATION_FAILED
}
