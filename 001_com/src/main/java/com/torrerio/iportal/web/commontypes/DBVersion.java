/*
 * Schema versions of the database, in declaration order.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 数据库版本，记录数据库schema的版本
 * 
 *
 */

public enum  DBVersion{
	
	V00_001,
	V00_002,
	V00_003,
	V00_004,
	V00_005,
    V00_006,
    V00_007,
    V00_008,     
    V00_009,
    V00_010,
    V00_011,
    V00_012,
    V00_013,
    V00_014,
    V00_015,
    V00_016,
    V00_017,
    V00_018,
    V00_019,
    V00_020,
    V00_021; 
	
	/**
	 * Returns the last declared constant, now V00_021, so a new version must be appended at the
	 * end.
	 */
	public static DBVersion getLatestVersion(){
		DBVersion[] values = DBVersion.class.getEnumConstants();
		return values[values.length - 1];
	}
}
