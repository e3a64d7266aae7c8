/*
 * Base for creating an InnerUGCMapProvider from a configuration name, used by InnerProviderPool.
 */
package com.torrerio.services.providers;

abstract class InnerMapProviderFactory {

    abstract InnerUGCMapProvider createProvider(String configName);
}
