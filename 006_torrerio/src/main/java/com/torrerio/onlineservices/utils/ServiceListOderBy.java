package com.torrerio.onlineservices.utils;

/**
 * Order of the user's service list. Sent by name.
 */
public enum ServiceListOderBy {
	RESTITLE, TYPE, CREATETIME, UPDATETIME, USERNAME, NICKNAME
}
