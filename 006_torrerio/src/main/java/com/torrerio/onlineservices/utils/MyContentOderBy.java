package com.torrerio.onlineservices.utils;

/**
 * Order of the user's data list. Sent by name.
 */
public enum MyContentOderBy {
	ID, FILENAME, TYPE, SIZE, STATUS, USERNAME, NICKNAME, SERVICESTATUS, LASTMODIFIEDTIME
}
