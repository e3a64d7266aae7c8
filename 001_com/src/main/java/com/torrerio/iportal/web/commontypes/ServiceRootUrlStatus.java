/*
 * Two states for a service root URL: HOSTING or UNHOSTING.
 */
package com.torrerio.iportal.web.commontypes;

public enum ServiceRootUrlStatus {

    /**
     * 发布中
     */
    HOSTING,

    /**
     * 未发布
     */
    UNHOSTING;
}
