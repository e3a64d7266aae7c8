package com.torrerio.onlineservices;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 从云门户下载一个数据到本地文件夹，文件名取自响应的Content-Disposition，没有时用数据ID
 */
public class DownloadFile {

	/**
	 * 下载结果的监听
	 */
	public interface DownloadListener {
		/**
		 * @param file 下载得到的文件
		 */
		void onComplete(File file);

		void onError();
	}

	private final String url;
	private final String id;
	private final String dir;
	private final String cookie;
	private final DownloadListener listener;

	public DownloadFile(Context context, String id, String dir, String cookie, DownloadListener listener) {
		// For example, id 42 gives the address <portal>/web/datas/42/download.
		this(OnlineService.portalUrl() + "/web/datas/" + id + "/download", id, dir, cookie, listener);
	}

	DownloadFile(String url, String id, String dir, String cookie, DownloadListener listener) {
		this.url = url;
		this.id = id;
		this.dir = dir;
		this.cookie = cookie;
		this.listener = listener;
	}

	/**
	 * 在子线程中下载
	 */
	public void downLoad() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs off the calling thread, and the listener is called on this worker
				// thread, not the main thread.
				File file = fetch(url, id, dir, cookie);
				// Without a listener the file is still written; only the report is dropped.
				if (listener == null) {
					return;
				}
				if (file != null) {
					listener.onComplete(file);
				} else {
					listener.onError();
				}
			}
		}).start();
	}

	static File fetch(String url, String id, String dir, String cookie) {
		// A missing cookie is sent as an empty Cookie header.
		Request request = new Request.Builder().url(url).header("Cookie", cookie == null ? "" : cookie).build();
		try {
			Response response = new OkHttpClient().newCall(request).execute();
			if (!response.isSuccessful()) {
				response.close();
				return null;
			}
			String name = id;
			String disposition = response.header("Content-Disposition");
			if (disposition != null && disposition.contains("filename=")) {
				// For example, attachment; filename="roads.zip" gives roads.zip; getName drops any
				// directory part, so the file is created directly in dir.
				name = new File(disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "")).getName();
			}
			File file = new File(dir, name);
			InputStream in = response.body().byteStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			response.close();
			return file;
		} catch (Exception e) {
			// Any failure, such as an unreachable server or an unwritable dir, gives null, which
			// downLoad turns into onError.
			return null;
		}
	}
}
