/*
 * A cal10n message key enum whose texts come from the named bundle base, declared with a
 * Simplified Chinese locale read as UTF-8.
 */
package com.torrerio.machinelearning.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.machinelearning.resource.MachinelearningResource")
@LocaleData(defaultCharset = "UTF-8", value = {@Locale("zh_CN")})
public enum MachinelearningResource {

    MachinelearningServer_NoMachinelearningLicense
}
