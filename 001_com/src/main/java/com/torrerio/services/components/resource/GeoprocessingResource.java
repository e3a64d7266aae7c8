/*
 * Message keys of the localized geoprocessing bundle, which is read from its zh_CN resource as
 * UTF-8.
 */
package com.torrerio.services.components.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * GeoProcessing组件国际化资源枚举
 *
 */
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
@BaseName("com.torrerio.services.components.resource.GeoprocessingResource")
public enum GeoprocessingResource {
	// Each constant name must match a key in that bundle.
	NULL_COMPONENT_CONTEXT,
	GEOTOOLS_SINGLE_GEOMETRY,
	GEOTOOLS_RASTER,
	GEOTOOLS_VECTOR_FEATURE,
	BIGDATA_VECTOR_PROCESS,
	BIGDATA_RASTER_PROCESS,
	BIGDATA_IMPORT_OUTPUT,
	MACHINELEARNING,
	MACHINELEARNING_MODELS,
	CUSTOM_MODELS,
	IOBJECTS_IMPORT,
	IOBJECTS_EXPORT,
	IOBJECTS_ANALYST;
}
