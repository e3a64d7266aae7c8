/*
 * Defines geometry service message keys that cal10n resolves from the named resource bundle for
 * the zh_CN locale, read as UTF-8.
 */
package com.torrerio.services.rest.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("resource.GeometryServiceResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum GeometryServiceResource {
    // Each constant's name is the key that cal10n looks up in that bundle.
    ParameterIllegal, ParametersIllegal
}
