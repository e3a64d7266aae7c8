package com.torrerio.onlineservices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由服务的错误响应生成错误信息
 */
class NetworkErrorInfo {

	/**
	 * @param result 响应内容，服务的错误格式为 {"error":{"code":..,"errorMsg":..}}
	 * @param returnCode 响应码
	 * @return 错误信息
	 */
	static String getErrorInfo(String result, int returnCode) throws JSONException {
		// For example, {"error":{"code":401,"errorMsg":"invalid key"}} gives "Error Code 401:
		// invalid key". A result that is not a JSON object throws JSONException.
		JSONObject error = new JSONObject(result).optJSONObject("error");
		if (error == null) {
			return "Error Code " + returnCode;
		}
		return "Error Code " + error.optInt("code", returnCode) + ": " + error.optString("errorMsg");
	}
}
