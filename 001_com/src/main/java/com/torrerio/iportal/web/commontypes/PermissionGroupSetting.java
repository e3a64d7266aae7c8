/*
 * Pairs a resource id with a GroupResourceType value.
 */
package com.torrerio.iportal.web.commontypes;

public class PermissionGroupSetting {

	public Integer resourceId;
	
	public GroupResourceEntity.GroupResourceType type;
}
