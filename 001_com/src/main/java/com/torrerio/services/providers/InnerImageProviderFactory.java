/*
 * Contract for creating an image service provider from a configuration name, used by
 * InnerImageProviderPool.
 */
package com.torrerio.services.providers;

interface InnerImageProviderFactory {
    InnerUGCImageServiceProvider newInnerImageServiceProvider(String configName);
}
