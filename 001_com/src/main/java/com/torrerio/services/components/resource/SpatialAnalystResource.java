package com.torrerio.services.components.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * SpatialAnalystResource: the message keys of the component, looked up in the bundle com.torrerio.services.components.SpatialAnalystImplResource.
 */
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
@BaseName("com.torrerio.services.components.SpatialAnalystImplResource")
public enum SpatialAnalystResource {
	// The bundle base name is SpatialAnalystImplResource, not this enum's name, so the resource
	// files go by that name. Each constant must match a key there.
	DATASETS_IN_DIFFERENT_WORKSPACES,
	DATASET_NOT_EXIST,
	EMPTY_OVERLAY_REGIONS,
	INVALID_DATASET_SIGN,
	INVALID_REGION_COUNT_OF_POINTS_LESS_THAN_THREE,
	INVALID_REGION_NULL_POINTS,
	NO_PROVIDER_CONTAIN_DATASOURCE,
	NULL_ARGUMENT,
	NULL_COMPONENT_CONTEXT,
	NULL_DATASET_NAME,
	NULL_DATASET_SIGN,
	NULL_DATASOURCE_NAME,
	NULL_ELEMENT_OVERLAY_REGIONS,
	NULL_OVERLAY_REGIONS,
	SPATIALANALYSTIMPL_RELATEDDATAINDIFFERPROVIDER;
}
