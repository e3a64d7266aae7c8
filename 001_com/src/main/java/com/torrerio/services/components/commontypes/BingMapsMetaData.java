/*
 * Top-level metadata response: a status code and its resource sets.
 */
package com.torrerio.services.components.commontypes;

public class BingMapsMetaData {

    public int                  statusCode;

    public BingMapsResourceSet[] resourceSets;
}
