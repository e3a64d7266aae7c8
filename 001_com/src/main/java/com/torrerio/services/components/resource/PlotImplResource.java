package com.torrerio.services.components.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * PlotImplResource: the message keys of the plotting component, looked up in the bundle com.torrerio.services.components.PlotImplResource.
 */
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
@BaseName("com.torrerio.services.components.PlotImplResource")
public enum PlotImplResource {
	// The single key of this bundle; its name must match the entry in the resource file.
	NULL_COMPONENT_CONTEXT;
}
