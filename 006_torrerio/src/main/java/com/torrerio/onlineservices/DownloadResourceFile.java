package com.torrerio.onlineservices;

import android.content.Context;

import java.io.File;

/**
 * 从云门户下载一个资源到本地文件夹
 */
public class DownloadResourceFile {

	/**
	 * 下载结果的监听
	 */
	public interface DownloadListener {
		/**
		 * @param file 下载得到的文件
		 */
		void onSuccess(File file);

		void onFailure();
	}

	private final String id;
	private final String dir;
	private final String cookie;
	private final DownloadListener listener;

	public DownloadResourceFile(Context context, String id, String dir, String cookie, DownloadListener listener) {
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
				// Same address and file naming as DownloadFile; the listener is called on this
				// worker thread.
				File file = DownloadFile.fetch(OnlineService.portalUrl() + "/web/datas/" + id + "/download", id, dir,
						cookie);
				if (listener == null) {
					return;
				}
				if (file != null) {
					listener.onSuccess(file);
				} else {
					listener.onFailure();
				}
			}
		}).start();
	}
}
