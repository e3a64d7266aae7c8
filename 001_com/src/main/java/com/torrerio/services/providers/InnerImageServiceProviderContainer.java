/*
 * Contract for a group of image service providers reachable by name, with a list of names and a
 * dispose step.
 */
package com.torrerio.services.providers;

import java.util.List;

interface InnerImageServiceProviderContainer {
    List<String> getNames();

    InnerUGCImageServiceProvider getProvider(String name);

    void dispose();
}
