package com.torrerio.services.components.spi;

/**
 * The description of an extension service interface (type, implementation, paramType, alias), read
 * by InterfaceInfoResolver from the interface description files; the same keys as ProviderInfo.
 */
public class InterfaceInfo extends ProviderInfo {
}
