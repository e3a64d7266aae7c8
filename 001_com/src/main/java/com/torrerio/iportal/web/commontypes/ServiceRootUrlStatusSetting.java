/*
 * Pairs an array of ids with one ServiceRootUrlStatus value.
 */
package com.torrerio.iportal.web.commontypes;

public class ServiceRootUrlStatusSetting {

    public Integer[] ids;

    public ServiceRootUrlStatus status;
}
