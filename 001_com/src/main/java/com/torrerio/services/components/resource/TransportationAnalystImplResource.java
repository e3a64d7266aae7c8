package com.torrerio.services.components.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * TransportationAnalystImplResource: the message keys of the component, looked up in the bundle com.torrerio.services.components.TransportationAnalystImplResource.
 */
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
@BaseName("com.torrerio.services.components.TransportationAnalystImplResource")
public enum TransportationAnalystImplResource {
	// The constants are in alphabetical order. Each name must match a key of the UTF-8 zh_CN
	// bundle, so rename both together.
	DISPOSE_PROVIDER_EXCEPTION,
	DISPOSE_PROVIDER_SUCCESS,
	DISPOSE_UNSUPPORTED,
	INVALID_PROVIDER_FOUND,
	NOEXIST_NETWORK_DATA_NAME,
	NO_VALID_PROVIDER_FOUND,
	NULL_COMPONENT_CONTEXT,
	NULL_NETWORK_DATA_NAME,
	NULL_PROVIDER_LIST,
	SAME_NETWORK_DATA_NAME;
}
