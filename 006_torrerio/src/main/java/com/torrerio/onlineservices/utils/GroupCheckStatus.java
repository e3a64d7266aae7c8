package com.torrerio.onlineservices.utils;

/**
 * Check state of a group application. Sent by name.
 */
public enum GroupCheckStatus {
	/**
	 * Same names as InviteFeedbackStatus, but a separate type.
	 */
	WAITING, ACCEPTED, REFUSED
}
