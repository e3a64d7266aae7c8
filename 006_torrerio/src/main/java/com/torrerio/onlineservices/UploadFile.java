package com.torrerio.onlineservices;

/**
 * 文件上传
 */
public class UploadFile {

	/**
	 * 文件上传结果的监听
	 */
	public interface UploadListener {
		/**
		 * @param result 服务返回的内容
		 */
		void onComplete(String result);

		/**
		 * errorInfo is either the server's reply or an exception's text.
		 */
		void onError(String errorInfo);
	}
}
