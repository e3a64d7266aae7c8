package com.torrerio.onlineservices.utils;

/**
 * Order of the user's data list. Sent by name.
 */
public enum MyContentOderBy {
	LASTMODIFIEDTIME
}
