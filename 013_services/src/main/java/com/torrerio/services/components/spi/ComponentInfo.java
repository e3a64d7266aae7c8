package com.torrerio.services.components.spi;

/**
 * The description of an extension component (type, implementation, paramType, alias), read by
 * ComponentInfoResolver from the component description files; the same keys as ProviderInfo.
 */
public class ComponentInfo extends ProviderInfo {
}
