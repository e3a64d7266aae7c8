package com.torrerio.onlineservices.utils;

/**
 * Order of a group's resource list. Sent by name: the names of the portal's
 * GroupResourceParameter.ResourceOrderBy.
 */
public enum ResourceOrderBy {
	RESOURCENAME, RESOURCECREATOR, CREATETIME, UPDATETIME, VISITCOUNT
}
