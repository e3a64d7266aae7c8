/*
 * Identifies one group resource by type and id; GroupInfoComponent.getSharableGroups takes it as
 * input.
 */
package com.torrerio.iportal.web.commontypes;

public class SharableGroupSetting {

	/** 资源类型*/
	public GroupResourceEntity.GroupResourceType type;

	/** 资源id*/
	public Integer resourceId;
}
