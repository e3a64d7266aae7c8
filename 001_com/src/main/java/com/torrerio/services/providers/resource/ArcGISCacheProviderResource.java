/*
 * Two cal10n message keys, each resolved by constant name in the UTF-8, zh_CN bundle given by
 * @BaseName.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.ArcGISCacheProviderResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum ArcGISCacheProviderResource {
    INITDEFAULTMAPPARAMETER_LOADSPATIALREFERENCE_FAIL,
    INITDEFAULTMAPPARAMETER_METADATA_NULL,
}
