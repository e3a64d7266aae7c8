/*
 * Four cal10n message keys for the REST data provider; renaming a constant breaks its lookup
 * unless the bundle key is renamed too.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.ArcGISRestDataProviderResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum ArcGISRestDataProviderResource {
	INIT_FAILED, UNSUPPORTED_OPERATION, DATASOURCE_NOT_EXIST, DATASET_NOT_EXIST
}
