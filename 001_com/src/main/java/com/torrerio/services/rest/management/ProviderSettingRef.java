/*
 * Names a provider setting and whether it is enabled.
 */
package com.torrerio.services.rest.management;

public class ProviderSettingRef {
	public String name;
	public boolean enabled;
}
