package com.torrerio.onlineservices.utils;

/**
 * Answer to a group invitation. Sent by name.
 */
public enum InviteFeedbackStatus {
	WAITING, ACCEPTED, REFUSED
}
