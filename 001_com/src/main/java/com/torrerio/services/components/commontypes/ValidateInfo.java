/*
 * Carries one validation request as a type label and the value to check.
 */
package com.torrerio.services.components.commontypes;

public class ValidateInfo {
	public String type;//license, server
	public String value;
}
