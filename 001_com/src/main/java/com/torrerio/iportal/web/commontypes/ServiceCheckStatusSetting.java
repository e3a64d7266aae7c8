/*
 * Pairs an array of service ids with one CheckInfo object.
 */
package com.torrerio.iportal.web.commontypes;

public class ServiceCheckStatusSetting {

    public Integer[] serviceIds;

    public CheckInfo checkInfo;

}
