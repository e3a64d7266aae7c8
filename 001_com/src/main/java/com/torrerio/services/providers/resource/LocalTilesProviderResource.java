package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * The bundle base name is outside the com.torrerio package path, unlike most enums here.
 */
@BaseName("resource.LocalTilesProvider")
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
public enum LocalTilesProviderResource {
	UGCV5_CONFIG_EMPTY,
	DATA_NOT_EXIST
}
