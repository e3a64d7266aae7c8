/*
 * Contract for a group of map providers by layer name, listing all names and the loaded ones
 * separately.
 */
package com.torrerio.services.providers;

import java.util.List;

abstract class InnerProviderContainer {

    abstract List<String> getNames();

    abstract List<String> getLoadedNames();

    abstract InnerUGCMapProvider getProvider(String layerName);

    abstract void dispose();

}
