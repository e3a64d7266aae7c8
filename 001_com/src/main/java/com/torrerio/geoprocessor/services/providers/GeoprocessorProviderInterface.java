/*
 * Empty marker type that GeoprocessorComponent's annotation names as its provider type.
 */
package com.torrerio.geoprocessor.services.providers;

public interface GeoprocessorProviderInterface {

}
