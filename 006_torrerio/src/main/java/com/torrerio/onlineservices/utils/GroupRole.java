package com.torrerio.onlineservices.utils;

/**
 * Role of a member in a group. Sent by name.
 */
public enum GroupRole {
	CREATOR, GROUPMANAGER, MEMBER
}
