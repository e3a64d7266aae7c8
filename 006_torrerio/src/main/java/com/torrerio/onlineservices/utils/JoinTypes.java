package com.torrerio.onlineservices.utils;

/**
 * How a group may be joined. Sent by name.
 */
public enum JoinTypes {
	CREATE, JOINED, CANJOIN
}
