package com.torrerio.services.rest.management;

/**
 * type is expected to be "license" or "server", per the field comment.
 */
public class ValidateInfo {
	public String type;//license, server
	public String value;
}
