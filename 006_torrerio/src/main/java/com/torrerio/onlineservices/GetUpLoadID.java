package com.torrerio.onlineservices;

import android.util.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 在云门户的我的数据中登记一个要上传的文件，得到它的数据ID
 */
public class GetUpLoadID {

	/**
	 * 得到数据ID后的回调
	 */
	public interface GetUpLoadIDCallback {
		void UpLoadID(String id);
	}

	/**
	 * 类型未知的数据（门户只登记有类型的数据）
	 */
	public GetUpLoadID(String cookie, String fileName, GetUpLoadIDCallback callback) {
		// The type is the enum name "UNKNOWN"; description and tag are left out.
		this(cookie, fileName, null, null, DataType.UNKNOWN.name(), callback);
	}

	/**
	 * @param fileParent 文件所在的文件夹名称，作为数据的标签
	 */
	public GetUpLoadID(String cookie, String fileName, String fileParent, String type, GetUpLoadIDCallback callback) {
		// Only the folder name becomes a tag; no description is sent.
		this(cookie, fileName, null, fileParent, type, callback);
	}

	public GetUpLoadID(final String cookie, String fileName, String description, String tag, String type,
			final GetUpLoadIDCallback callback) {
		final JSONObject dataItem = new JSONObject();
		try {
			dataItem.put("fileName", fileName);
			if (type != null) {
				dataItem.put("type", type);
			}
			if (description != null) {
				dataItem.put("description", description);
			}
			if (tag != null) {
				// The single tag is sent as a one-element JSON array under "tags".
				dataItem.put("tags", new JSONArray(Arrays.asList(tag)));
			}
		} catch (Exception e) {
			Log.e("GetUpLoadID", e.toString());
			// If the request body cannot be built, no request is sent and the callback never runs.
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Request request = new Request.Builder().url(OnlineService.portalUrl() + "/web/mycontent/datas.json")
						.header("Cookie", cookie == null ? "" : cookie)
						.post(RequestBody.create(MediaType.parse("application/json"), dataItem.toString())).build();
				try {
					Response response = new OkHttpClient().newCall(request).execute();
					String result = response.body().string();
					if (response.isSuccessful()) {
						// Called on the worker thread; it gets an empty string when the reply has
						// no childID.
						callback.UpLoadID(new JSONObject(result).optString("childID"));
					} else {
						// Failures are only logged and the callback is not called, so callers must
						// not wait on it.
						Log.e("GetUpLoadID", result);
					}
				} catch (Exception e) {
					Log.e("GetUpLoadID", e.toString());
				}
			}
		}).start();
	}
}
