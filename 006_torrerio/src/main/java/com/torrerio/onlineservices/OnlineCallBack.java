package com.torrerio.onlineservices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;

/**
 * OnlineService的请求回调。请求在子线程中完成，success/error把结果交到主线程的onSucceed/onError。
 */
public class OnlineCallBack {

	private static Handler mainHandler;

	/**
	 * Created on first use; synchronized so that threads calling at once share one Handler bound
	 * to the main looper.
	 */
	private static synchronized Handler mainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/**
	 * 返回字符串结果的回调
	 */
	public static abstract class CallBackString {

		public abstract void onSucceed(Object result);

		public abstract void onError(String exception);

		/**
		 * @param result 结果字符串
		 * @param response 服务的响应
		 */
		public void success(final String result, HttpResponse response) {
			mainHandler().post(new Runnable() {
				@Override
				public void run() {
					onSucceed(result);
				}
			});
		}

		public void error(final String exception) {
			mainHandler().post(new Runnable() {
				@Override
				public void run() {
					onError(exception);
				}
			});
		}
	}

	/**
	 * 返回图片结果的回调，图片取自响应内容
	 */
	public static abstract class CallBackBitmap {

		public abstract void onSucceed(Bitmap bitmap);

		public abstract void onError(String exception);

		public void success(String result, HttpResponse response) {
			final Bitmap bitmap;
			try {
				// Decoding runs on the calling worker thread, before anything is posted to the
				// main thread.
				bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
			} catch (Exception e) {
				error(e.toString());
				return;
			}
			if (bitmap == null) {
				// BitmapFactory returns null for data it cannot decode; this goes to onError like
				// any exception.
				error("not an image");
				return;
			}
			mainHandler().post(new Runnable() {
				@Override
				public void run() {
					onSucceed(bitmap);
				}
			});
		}

		public void error(final String exception) {
			mainHandler().post(new Runnable() {
				@Override
				public void run() {
					onError(exception);
				}
			});
		}
	}
}
