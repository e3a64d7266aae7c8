/*
 * Declares a subclass of LicenseTypesStruct that adds no members.
 */
package com.torrerio.server.common;

public class IexpressLicenseTypeStruct extends LicenseTypesStruct{
}
