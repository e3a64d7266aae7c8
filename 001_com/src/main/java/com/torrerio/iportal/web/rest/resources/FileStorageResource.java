/*
 * Enum constants serve as cal10n message keys for file-storage errors, looked up by constant name
 * in the UTF-8 bundle named in @BaseName for the zh_CN locale.
 */
package com.torrerio.iportal.web.rest.resources;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 文件存储多语言
 *
 */
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
@BaseName("com.torrerio.iportal.web.rest.resources.FileStorageResource")
public enum FileStorageResource {
    STORE_ID_NOTEXIST,
    STORE_ID_LOCKED_THREAD,
    STORE_ID_LOCKED_PROCESS,
    STORE_TRANSFORM_FAILED,
    STORE_ID_WRONG,
    STORE_ID_REPEAT_ADD,
    CONFIG_ERROR
}
