package com.torrerio.services.components.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * TrafficTransferAnalystImplResource: the message keys of the component, looked up in the bundle resource.TrafficTransferAnalystImplResource.
 */
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
@BaseName("resource.TrafficTransferAnalystImplResource")
public enum TrafficTransferAnalystImplResource {
	// The bundle sits under resource rather than this package's path, and each constant must match
	// a key in it.
	ARGUMENT_NULL,
	CONSTRUCT_CONTEXT_NULL,
	NOEXIST_TRAFFICNETWORK_NAME;
}
