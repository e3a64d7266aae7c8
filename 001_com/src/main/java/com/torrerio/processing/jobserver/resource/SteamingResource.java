/*
 * Defines the message keys for the job server's localized text. Through the cal10n annotations,
 * the enum is bound to the SteamingResource bundle in UTF-8 with a zh_CN locale. ResourceManager
 * and LocLogger then look up each constant's text by the constant's name.
 */
package com.torrerio.processing.jobserver.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.processing.jobserver.SteamingResource")
@LocaleData(defaultCharset = "UTF-8", value = { @Locale("zh_CN") })
public enum SteamingResource {
    // Each constant is resolved by its exact name in the bundle, so renaming a constant also
    // requires renaming its bundle key.
    FAILED_INIT,
    SparkWorkerServer_StartSparkWorkerTask_connectFailed,
    SPATIALQUERYMODE_IDENTITY_VALIDATION,
    SPATIALQUERYMODE_TOUCH_VALIDATION,
    SPATIALQUERYMODE_OVERLAP_VALIDATION,
    SPATIALQUERYMODE_CROSS_VALIDATION,
    SPATIALQUERYMODE_WITHIN_VALIDATION,
    SPATIALQUERYMODE_CONTAIN_VALIDATION,
    StreamingServiceServer_ServerSettingNotNull,
    StreamingServiceServer_ServerStarted,
    StreamingServiceServer_ServerNotInited,
    StreamingServiceServer_ServiceNameRepeated,
    StreamingServiceServer_AddServiceFailed,
    StreamingServiceServer_SubmitToSparkFailed,
    StreamingServiceServer_NoStreamingLicense,
    StreamingServiceServer_LogFileCreateFailed,
    StreamingServiceServer_ServiceNameNotBlank,
    StreamingServiceServer_ServiceNotExist
}
