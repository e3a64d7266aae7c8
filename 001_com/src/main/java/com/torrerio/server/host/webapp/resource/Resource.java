/*
 * Declares the message keys for localized messages through cal10n. Each constant's name is the key
 * looked up in the bundle whose base name is com.torrerio.server.host.webapp.WebAppHost. That
 * bundle declares zh_CN as its only locale and reads it as UTF-8. Code elsewhere passes these
 * constants, or their names, to a message lookup instead of literal strings. Adding a message
 * therefore takes both a new constant here and a matching entry in the bundle file. The constant
 * must be spelled exactly like the key.
 */
package com.torrerio.server.host.webapp.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * For i18n purpose. Convention:
 * 
 * 1. designed for Chinese Locale, thus using utf-8 character set.
 * 2. resource id, which locates with related resource file, uses Resource enum name.
 * 
 */
@BaseName("com.torrerio.server.host.webapp.WebAppHost")
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
public enum Resource {
	// Names are used verbatim as bundle keys, including their exact case and spelling, as in
	// licenceCheckResult or InterfaceProvcessException. Renaming a constant breaks the lookup
	// unless the bundle key is renamed with it.
	AssembleTileMasterServiceFailed, IllegalArgument, IllegalUrlFormat, InvalidConfigException, ComponentCreated, ComponentCreatedFailed, ComponentContextNoProvider, ComponentContextNoMatchedProvider, ComponentContextContainsInvalidProvider, ComponentContextValidateFailed, ProviderCreated, ProviderCreateFailed, InterfaceCreated, InterfaceCreateFailed, InterfaceClassNotFound, InterfaceProvcessException, InterfaceContextNoComponent, InterfaceContextNoMatchedComponent, InterfaceContextContainsInvalidComponent, InterfaceContextValidateFailed, InterfaceUnsupportMultipleComponent, EnvironmentCheckFailed, SelectedServiceCount, ObjectsJavaNotProperlySet, ServiceAvailableDebugMessage, ServiceUnavalableDebugMessage, AvailableServiceCount, GetAvailableServiceCostTime, SelectServiceCostTime, LicenseInvalid, ServiceInstanceNameContainsChinese, InvalidFile, StreamCloseFailed, InittedIserverHomePath, InittedIserverOutputPath, InittedIserverContextPath, InittedIserverConfigFilePath, IsNeedCheck, licenceCheckResult, IserverUsedUGOVersion, SystemUsedUGOVersion, UGOVersionCheckResult, RequiredJDKVersion, SystemUsedJDKVersion, JDKVersionCheckResult, UsedUGOVersionTooLow, DirDeletedBySystem, ResponseBufferUsed, RequiredURLNoContainedServiceRootDirectory, MobileLicenseHandlerFullConnection, MobileLicenseHandlerIPNotAllowed, OffLineLicenseResourceNotFoundSuchItem, AbendAndReconvery, AbendAndReconveryWithCrashFile,ScheduledRestartInitException,ScheduledRestartBeginException, ScheduledRestartBegin, ScheduledRestartEnd, ScheduledRestartParamException, ApplicationFilter_init_failed, SystemUsedUGOPath, SystemUsedJavaPath
}
