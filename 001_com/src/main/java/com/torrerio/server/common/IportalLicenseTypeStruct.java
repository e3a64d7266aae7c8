package com.torrerio.server.common;

/**
 * <p>
 * License类型信息。
 * </p>
 */
public class IportalLicenseTypeStruct extends LicenseTypesStruct {

}
