/*
 * Request enabling or disabling a set of groups.
 */
package com.torrerio.iportal.web.commontypes;

public class GroupEnableSetting {

    /**
     * 小组Id
     */
    public Integer[] groupIds;
    public Boolean isEnabled;
}
