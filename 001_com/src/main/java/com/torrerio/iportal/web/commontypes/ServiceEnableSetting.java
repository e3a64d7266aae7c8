/*
 * Pairs an array of service ids with one enable flag.
 */
package com.torrerio.iportal.web.commontypes;

public class ServiceEnableSetting {

    public Integer[] serviceIds;

    public Boolean isEnable;

}
