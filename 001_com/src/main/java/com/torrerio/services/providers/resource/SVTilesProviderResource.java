/*
 * Three cal10n message keys for the tiles provider, each found by constant name in the UTF-8,
 * zh_CN bundle at @BaseName.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.SVTilesProviderResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum SVTilesProviderResource {
	SVTILES_FILE_NOT_EXIST,
	PROVIDER_CONFIG_ERROR,
	SVTILES_FILE_FORMAT_ERROR
}
