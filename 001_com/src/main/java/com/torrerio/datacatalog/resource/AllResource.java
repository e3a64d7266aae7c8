/*
 * Lists the message keys for localized log text loaded through cal10n from the named bundle,
 * declared for the zh_CN locale and read as UTF-8.
 */
package com.torrerio.datacatalog.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.bigdata.AllResources")
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
public enum AllResource {

    HDFSDatasetFinderProvider_NOT_EXIST, BIGIN_IMPORT_DATASET, END_IMPORT_DATASET, DATASETNAME_TOOLOOG,
    begin_createAndSaveRsDataInfo, finish_createAndSaveRsDataInfo, fail_createAndSaveRsDataInfo, DatasetName_Not_BeginWith_Number,
    NOT_SUPPORT_IMPORT_UDB, NOT_SUPPORT_EXPORT_UDB
}
