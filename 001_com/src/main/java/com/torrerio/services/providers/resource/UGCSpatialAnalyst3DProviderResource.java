/*
 * Message keys for the 3D spatial analyst provider, resolved by CAL10N from the bundle named
 * below, which declares only the zh_CN locale in UTF-8.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("resource.UGCSpatialAnalyst3DProviderResource")
@LocaleData(defaultCharset = "UTF-8", value = @Locale("zh_CN"))
public enum UGCSpatialAnalyst3DProviderResource {

	/**
	 * Every constant keeps the full provider prefix, so the bundle's keys must carry the same
	 * prefix to match.
	 */
	UGCSPATIALANALYST3DPROVIDER_CONSTRUCTOR_LICENSE_ILLEGAL,
	UGCSPATIALANALYST3DPROVIDER_OPENSCENE_FAIL,
	UGCSPATIALANALYST3DPROVIDER_PARAMETER_NULL,
	UGCSPATIALANALYST3DPROVIDER_SCENE_NOTEXIST,
	UGCSPATIALANALYST3DPROVIDER_SETTING_ILLEGAL,
	UGCSPATIALANALYST3DPROVIDER_VISIBLEPOINTSPARAM_ILLEGAL_NULL,
	UGCSPATIALANALYST3DPROVIDER_VISIBLEPOINTSPARAM_LENGTH_ILLEGAL,
}
