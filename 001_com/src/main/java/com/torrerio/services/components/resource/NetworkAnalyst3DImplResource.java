package com.torrerio.services.components.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * NetworkAnalyst3DImplResource: the message keys of the component, looked up in the bundle com.torrerio.services.components.NetworkAnalyst3DImplResource.
 */
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
@BaseName("com.torrerio.services.components.NetworkAnalyst3DImplResource")
public enum NetworkAnalyst3DImplResource {
	// The names are bundle keys; keep them equal to the entries of the zh_CN resource file when
	// renaming.
	NOEXIST_NETWORK_DATA_NAME,
	NO_VALID_PROVIDER_FOUND,
	SAME_NETWORK_DATA_NAME;
}
