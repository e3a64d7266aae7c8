/*
 * Six cal10n message keys, each looked up by exact constant name in the UTF-8, zh_CN bundle named
 * by @BaseName, so spellings must match the bundle.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.GDPResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum GDPResource {
    GDPMAP_SETTING_NUL,
    GDPMAP_SETTING_FILESPATH_NULL,
    GDPMAP_FILEPATH_NOTEXIST,
    GDPMAP_PACKAGE_FORMAT_ERROT,
    CACHEVERSION_NOTSOPPORT,
    GDPMAP_CACHEVERSION_NULL;
}
