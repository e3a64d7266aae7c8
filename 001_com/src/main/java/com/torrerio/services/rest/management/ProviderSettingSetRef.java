/*
 * Names a provider setting set and lists its member setting references.
 */
package com.torrerio.services.rest.management;

public class ProviderSettingSetRef {
    public String name;
    public ProviderSettingRef[] settings;
}
