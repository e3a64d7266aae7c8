package com.torrerio.onlineservices.utils;

/**
 * Result of a group delete request: the server's reply, or the reason it failed.
 */
public interface GroupDeleteListener {

	void onComplete(String result);

	void onError(String errorInfo);
}
