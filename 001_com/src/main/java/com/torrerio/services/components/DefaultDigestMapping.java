/*
 * Default DigestMapping that returns an empty string for every resource.
 */
package com.torrerio.services.components;

/**
 * Map资源到其Authority名称的默认实现。
 * 
 */
public class DefaultDigestMapping implements DigestMapping {

	@Override
	public String getDigest(Object resource, String resourceName) {
		return "";
	}

}
