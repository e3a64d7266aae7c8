/*
 * Callback methods for connection outcome, request outcome and a received FeatureSet.
 */
package com.torrerio.services;

public interface ResposeCallback {
	
	void connectSuccess();
	
	void connectFaild();

	void requestFaild(String result);

	void requestSuccess();

	void receiveRespose(FeatureSet result);
	
}
