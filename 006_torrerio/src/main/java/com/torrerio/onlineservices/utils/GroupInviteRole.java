package com.torrerio.onlineservices.utils;

/**
 * Role of the user in a group invitation. Sent by name.
 */
public enum GroupInviteRole {
	INVITEE, INVITER, ALL
}
