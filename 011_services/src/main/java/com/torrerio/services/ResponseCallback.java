/*
 * Callback contract for a request's failure text, success signal, returned FeatureSet and data
 * server info.
 */
package com.torrerio.services;

/**
 * 响应回调接口
 * 
 *
 */
public interface ResponseCallback {

	/**
	 * 某地址请求失败
	 * 
	 * @param errMessage
	 */
	void requestFailed(String errMessage);

	/**
	 * 某地址请求成功
	 */
	void requestSuccess();
	
	void receiveResponse(FeatureSet feats);
	
	/**
	 * 数据服务器返回信息
	 * 
	 */
	public void dataServiceFinished(String info);

}
