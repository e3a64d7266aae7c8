package com.torrerio.onlineservices;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 把文件上传到云门户中已登记的数据ID下
 */
public class ProgressUploadFile {

	/**
	 * 在当前线程中上传
	 * 
	 * @param filePath 文件路径
	 * @param fileName 文件名
	 * @param id 数据ID
	 * @param cookie 登录会话的Cookie
	 * @param listener 结果的监听，可为空
	 */
	public void run(String filePath, String fileName, String id, String cookie, UploadFile.UploadListener listener) {
		// The whole file is sent as the form part "file", typed application/octet-stream, under
		// the given fileName.
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", fileName,
						RequestBody.create(MediaType.parse("application/octet-stream"), new File(filePath)))
				.build();
		Request request = new Request.Builder()
				.url(OnlineService.portalUrl() + "/web/mycontent/datas/" + id + "/upload.json")
				.header("Cookie", cookie == null ? "" : cookie).post(body).build();
		try {
			Response response = new OkHttpClient().newCall(request).execute();
			// The body is read before the status check, so a refused upload still passes the
			// server's text to onError.
			String result = response.body().string();
			if (listener != null) {
				if (response.isSuccessful()) {
					listener.onComplete(result);
				} else {
					listener.onError(result);
				}
			}
		} catch (Exception e) {
			// Exceptions, such as a missing file or no network, reach onError as their toString.
			if (listener != null) {
				listener.onError(e.toString());
			}
		}
	}
}
