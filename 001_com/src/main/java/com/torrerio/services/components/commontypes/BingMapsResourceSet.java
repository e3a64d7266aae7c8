/*
 * One group of resources plus its estimated total count.
 */
package com.torrerio.services.components.commontypes;

public class BingMapsResourceSet {

    public int             estimatedTotal;

    public BingMapsResource[] resources;

}
