package com.torrerio.onlineservices.utils;

/**
 * Order of an invitation list. Sent by name.
 */
public enum InviteOrderby {
	INVITER, INVITEE, FEEDBACKSTATUS, GROUPNAME, INVITETIME
}
