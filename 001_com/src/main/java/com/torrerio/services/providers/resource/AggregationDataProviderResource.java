/*
 * Declares cal10n message keys for the aggregation data provider; each constant's name is the
 * lookup key in the UTF-8, zh_CN properties bundle named by @BaseName.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.providers.AggregationDataProviderResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum AggregationDataProviderResource {
    // The trailing comma before the closing brace is legal Java, so a key can be appended after
    // the last one.
    AGGREGATIONDATAPROVIDER_ASSERTNOTNULL_ARGUMENT_NULL,
    AGGREGATIONDATAPROVIDER_GETDATAPROVIDER_NULL,
    DATAPORVIDERS_NULL_OR_INVALID,
    AGGREGATIONDATAPROVIDER_AGGDATASETNAME_INVALID,
    AGGREGATIONDATAPROVIDER_SETPROVIDERCONTEXT_ARGUMENT_NULL,
    AGGREGATIONDATAPROVIDER_ACTUALDATAPROVIDER_NOTEXIST,
    AGGREGATIONDATAPROVIDERSETTING_AGGDATASOURCENAME_INVALID,

}
