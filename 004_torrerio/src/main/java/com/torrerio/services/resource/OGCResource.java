/*
 * Keys for localized OGC service error messages, resolved by CAL10N from the bundle named in
 * @BaseName, with zh_CN locale data read as UTF-8; each constant identifies one message.
 */
package com.torrerio.services.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.OGCResource")
@LocaleData(value = {@Locale("zh_CN")},defaultCharset = "UTF-8")
public enum OGCResource {
    CONFIGPATHERROR,
    ERRORSLDVERSION,
    EXCEPTION_CLOSEPRINTWRITER,
    INVALIDBBOX,
    INVALIDFEATUREID,
    INVALIDFILTER,
    INVALIDMAXFEATURES_NEGATIVE,
    INVALIDOUTPUTFORMAT,
    INVALIDPROPERTYNAME,
    INVALIDREQUEST,
    INVALIDTYPENAME,
    IOEXCEPTION,
    IVALIDPOINTS,
    UNKNOWNSERVICE,
    UNSUPPORTEDOPERATION,
    WMSLayerStyleHelper_getStyleDefined_notExist,
    WMSLayerStyleHelper_getStylePreDefined_notExist
}
