package com.torrerio.onlineservices.utils;

/**
 * Sort direction of a list request. Sent by name.
 */
public enum OrderType {
	/**
	 * Only the descending direction is defined.
	 */
	DESC
}
