package com.torrerio.onlineservices.utils;

/**
 * Kind of account name a user is looked up by. Sent by name.
 */
public enum AccountInfoType {
	NICKNAME, PHONENUMBER, EMAIL
}
