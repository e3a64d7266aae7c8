/*
 * Lists the message keys of the licenses resource bundle, which is loaded as UTF-8 with a zh_CN
 * locale; callers pass each constant's name() as the lookup key.
 */
package com.torrerio.services.licenses.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.licenses.LicensesResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum Resource {
    IllegalArgument,
    MobileLicenseHandlerFullConnection,
    MobileLicenseHandlerIPNotAllowed,
    OffLineLicenseResourceNotFoundSuchItem,
    LicensePeriodShouldInteger,
    LicensePeriodShouldPostive,
}
