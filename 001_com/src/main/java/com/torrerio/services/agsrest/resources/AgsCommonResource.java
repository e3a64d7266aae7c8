/*
 * Declares the message keys for localized log output, loaded by cal10n from a bundle of the same
 * name in UTF-8, with a zh_CN locale.
 */
package com.torrerio.services.agsrest.resources;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.agsrest.resources.AgsCommonResource")
@LocaleData(defaultCharset="UTF-8",value={@Locale(value="zh_CN")})
public enum AgsCommonResource {
	NOT_SUPPORTED_SPATIALQUERYMODE
}
