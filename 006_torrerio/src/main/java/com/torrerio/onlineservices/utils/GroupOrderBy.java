package com.torrerio.onlineservices.utils;

/**
 * Order of a group list. Sent by name.
 */
public enum GroupOrderBy {
	GROUPNAME, ISPUBLIC, CREATETIME, UPDATETIME, CREATOR, NICKNAME
}
