/*
 * Base class for services that call a remote REST data server over Apache HttpClient and report
 * results to a ResponseCallback through an Android Handler. Subclasses send Message objects to
 * mHandle, and the message's what code picks which callback method runs. The HTTP helpers treat
 * 200 and 201 as success; on other statuses they put Request_Faild and the server's error.errorMsg
 * into the caller's Message. TaskThreadPool queues Runnables and starts each on its own Thread,
 * starting a pending task only when execute sees fewer than three running, or when remove is
 * called. NamesInUrl splits a dataset URL into service, datasource and dataset names, but only
 * when the URL's prefix equals this service's mUrl.
 */
package com.torrerio.services;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrerio.data.DatasetType;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务基类
 *
 */
public abstract class ServiceBase {
	/**
	 * Always holds the encoded form of the URL, so NamesInUrl compares against that encoded text.
	 */
	protected String mUrl;// 数据服务的Url
	/**
	 * Stays null until setResponseCallback gets a non-null value; until then handleMessage logs
	 * and drops every message.
	 */
	protected ResponseCallback mCallback = null;
	// 请求任务执行结果返回的消息的参数定义
	public static final int Connect_Faild = 160;
	/**
	 * handleMessage has no case for Connect_Faild or Connect_Success, so messages with those codes
	 * are ignored.
	 */
	public static final int Connect_Success = 161;
	public static final int Rosponse_Success = 162;
	public static final int Request_Faild = 163;
	public static final int Request_Success = 164;
	public static final int DataService_Finished = 165;
	// 请求任务执行结果返回
	protected Handler mHandle = new Handler() {
		// The no-argument Handler constructor binds to the Looper of the thread that builds the
		// service, so callbacks run on that thread, and building a service on a thread without a
		// Looper throws.
		@Override
		public void handleMessage(Message msg) {
			if (null == mCallback) {
				Log.e("Service", "ResponseCallback is null");
				return;
			}
			switch (msg.what) {
			case Request_Faild:
				// msg.obj must be non-null here and for DataService_Finished; its toString text is
				// what the callback receives.
				mCallback.requestFailed(msg.obj.toString());
				break;
			case Request_Success:
				mCallback.requestSuccess();
				break;
			case Rosponse_Success:
				// obj must be a FeatureSet or null, otherwise the cast throws ClassCastException
				// on the handler thread.
				mCallback.receiveResponse(FeatureSet.class.cast(msg.obj));
				break;
			case DataService_Finished:
				mCallback.dataServiceFinished(msg.obj.toString());
				break;
			}
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param url
	 *            服务地址
	 */
	public ServiceBase(String url) {
		// url must not be null, since Pattern.matcher throws NullPointerException on null input.
		mUrl = encodeChineseChars(url);
	}

	/**
	 * 设置服务地址
	 * 
	 * @param url
	 *            服务地址
	 */
	public void setUrl(String url) {
		mUrl = encodeChineseChars(url);
	}

	/**
	 * 获取服务地址
	 * 
	 * @return 服务地址
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * 设置请求任务执行结果返回的消息接口ResponseCallback
	 * 
	 * @param callcack
	 *            ResponseCallback
	 * @return boolean
	 */
	public boolean setResponseCallback(ResponseCallback callcack) {
		// A null callback is rejected and the previous one is kept.
		if (callcack != null) {
			mCallback = callcack;
			return true;
		}
		return false;
	}

	/**
	 * 返回请求任务结束的消息通知接口ResponseCallback
	 * 
	 * @return ResponseCallback
	 */
	public ResponseCallback getResponseCallback() {
		return mCallback;
	}

	/**
	 * 将URL中的中文转为utf-8编码
	 * 
	 * @param src
	 *            原字符串
	 * @return 编码后字符串
	 */
	private String encodeChineseChars(String src) {
		// Each run of characters in this range is replaced by its UTF-8 percent-encoding, and
		// every other character, spaces included, is left as is. For example, two matched
		// characters in a row become six %XX escapes, because each takes three UTF-8 bytes.
		String regex = "[\u4E00-\u9FA5]+";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(src);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			try {
				// URLEncoder's output here is only '%' escapes, so it holds no '$' or '\' that
				// appendReplacement would treat as group references.
				m.appendReplacement(result, URLEncoder.encode(m.group(0),
						"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Copies the text after the last match; with no match the whole source is returned
		// unchanged.
		m.appendTail(result);
		return result.toString();
	}

	static class TaskThreadPool {
		private java.util.Vector<Runnable> mPendingTasks = new java.util.Vector<Runnable>();// 待处理队列
		private java.util.Vector<Runnable> mRunningTasks = new java.util.Vector<Runnable>();// 正在运行的队列
		
		private static TaskThreadPool sInstance = null;

		private TaskThreadPool() {

		}
		
		/**
		 * Created on the first call and shared after that.
		 */
		public static TaskThreadPool getInstance() {	
			if (sInstance == null) {
				sInstance = new TaskThreadPool();
			}
			return sInstance;
		}

		/**
		 * 添加任务
		 * 
		 * @param runnable
		 */
		public synchronized boolean execute(Runnable runnable) {
			// A null argument queues nothing, but the call can still start a task that is already
			// pending.
			if (runnable != null) {
				mPendingTasks.add(runnable);
			}

			// 控制下载任务的个数，最多3个同时下载
			if (mRunningTasks.size() < 3) {
				// Starts at most one task per call.
				runNext();
			}
			return true;
		}

		/**
		 * 运行新任务
		 */
		private void runNext() {			
			if (!mPendingTasks.isEmpty()) {
				// Pending tasks start in the order they were added.
				Runnable r = mPendingTasks.remove(0);
				mRunningTasks.add(r);
				// Nothing here removes a task from mRunningTasks when it ends, so each task must
				// call remove when it is done, or its slot stays taken.
				new Thread(r).start();
			}
		}

		/**
		 * 任务执行完毕从运行队列中删除任务
		 * 
		 * @param runnable
		 */
		public synchronized boolean remove(Runnable runnable) {
			// Frees the slot of the finished task, then starts the oldest pending task, if there
			// is one.
			mRunningTasks.remove(runnable);
			runNext();
			return true;
		}
	}

	protected boolean isDataServiceRunning = false;

	/**
	 * 用于获取包含指定Map的json字符串（如地图信息，图层信息，数据集信息等）
	 * 
	 * @param url
	 * @param methodName
	 * @param message
	 *            异常消息依据
	 * @param content
	 *            请求内容，可为空
	 */
	protected JSONObject downloadJSONObject(String url, String methodName,
			Message message, JSONArray content) {
		JSONObject json = null;
		// Each call builds its own client, with a 60-second read timeout and a 25-second connect
		// timeout, both in milliseconds.
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				60000);
		httpclient.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 25000);
		HttpPost request = new HttpPost();
		String responseStr = null;
		HttpResponse response;
		try {
			// The request is always a POST, and the intended method travels as a query parameter:
			// url "…/maps/m" with methodName "X" becomes "…/maps/m.json?_method=X".
			request.setURI(new URI(url + ".json?_method=" + methodName));
			// With null content the POST is sent with no body.
			if (content != null) {
				StringEntity params = new StringEntity(content.toString(),
						"UTF-8");
				request.setEntity(params);
			}
			response = httpclient.execute(request);
			// The body is read before the status is checked, because error responses also carry
			// JSON.
			responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK
					|| statusLine.getStatusCode() == HttpStatus.SC_CREATED) {
				json = new JSONObject(responseStr);
				return json;
			} else {
				// If the body is not JSON or has no error.errorMsg, the JSONException falls into
				// the catch below.
				JSONObject tmpjson = new JSONObject(responseStr);
				String errorMsg = tmpjson.getJSONObject("error").getString(
						"errorMsg");
				message.what = ServiceBase.Request_Faild;
				message.obj = errorMsg;
				return null;
			}

		} catch (Exception e) {
			// Any failure (bad URI, network, JSON) ends here: the exception goes into message.obj,
			// message.what is left as it was, and null is returned.
			message.obj = e;
			return null;
		}
	}

	/**
	 * 获取数据集类型
	 * 
	 * @param strDatasetType
	 *            数据集类型字符串
	 * @return
	 */
	protected DatasetType getDatasetType(String strDatasetType) {
		// Matching is exact and case-sensitive, so an unknown string such as "point" also gives
		// null.
		if (strDatasetType == null) {
			return null;
		}
		DatasetType datasetType = null;
		if (strDatasetType.equals("POINT")) {
			datasetType = DatasetType.POINT;
		}
		if (strDatasetType.equals("LINE")) {
			datasetType = DatasetType.LINE;
		}

		if (strDatasetType.equals("REGION")) {
			datasetType = DatasetType.REGION;
		}

		if (strDatasetType.equals("TEXT")) {
			datasetType = DatasetType.TEXT;
		}
		if (strDatasetType.equals("CAD")) {
			datasetType = DatasetType.CAD;
		}
		if (strDatasetType.equals("IMAGE")) {
			datasetType = DatasetType.IMAGE;
		}
		if (strDatasetType.equals("NETWORK")) {
			datasetType = DatasetType.NETWORK;
		}
		if (strDatasetType.equals("TABULAR")) {
			datasetType = DatasetType.TABULAR;
		}
		if (strDatasetType.equals("GRID")) {
			datasetType = DatasetType.GRID;
		}
		return datasetType;
	}

	/**
	 * 指定url的数据集是否存在
	 * 
	 * @param urlDataset
	 *            ：如：http://localhost:8090/iserver
	 *            /services/data-changchun
	 *            /rest/data/datasources/Changchun/datasets/BOUA_R
	 * @param message
	 *            ：存储异常消息
	 * @return true: 数据集已存在，false: 数据集不存在
	 * @throws Exception
	 */
	protected boolean isUrlDatasetExisted(String urlDataset, Message message)
			throws Exception {

		// Unlike downloadJSONObject, this method lets network and JSON exceptions reach the caller
		// instead of storing them in message.
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				60000);
		httpClient.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
		HttpGet request = new HttpGet();
		// The existence check is a GET on the dataset URL with ".json" added.
		request.setURI(new URI(urlDataset + ".json"));
		HttpResponse response = httpClient.execute(request);
		String responseStr = EntityUtils.toString(response.getEntity(),
				"UTF-8");

		StatusLine statusLine = response.getStatusLine();
		if (statusLine.getStatusCode() == HttpStatus.SC_OK
				|| statusLine.getStatusCode() == HttpStatus.SC_CREATED) {
			return true;
		} else if (statusLine.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
			message.what = ServiceBase.Request_Faild;
			message.obj = new String("Not Found: " + urlDataset);
		} else {
			JSONObject tmpjson = new JSONObject(responseStr);
			String errorMsg = tmpjson.getJSONObject("error").getString(
					"errorMsg");
			message.what = ServiceBase.Request_Faild;
			message.obj = errorMsg;
		}

		return false;
	}

	/**
	 * 在服务指定的数据源上创建数据集
	 * 
	 * @param datasourceUrl
	 *            ：如：http://localhost:8090/iserver
	 *            /services/data-changchun/rest/data
	 *            /datasources/Changchun
	 * @param datasetName
	 * @param type
	 * @param message
	 *            ：存储异常信息
	 * @return
	 * @throws Exception
	 */
	protected boolean addDatasetOnServer(String datasourceUrl,
			String datasetName, DatasetType type, Message message)
			throws Exception {

		// If any argument is null, the method returns false without sending a request.
		if (datasourceUrl == null || datasetName == null || type == null
				|| message == null) {
			this.mHandle.obtainMessage(ServiceBase.Request_Faild).obj = "IllegalArgument for createDatasetOnserver";
			return false;
		}
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				60000);
		httpclient.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
		HttpPost request = new HttpPost();

		// POSTs {"datasetType": type's toString, "datasetName": name} to the datasource's
		// datasets.json.
		request.setURI(new URI(datasourceUrl + "/datasets.json"));
		JSONObject content = new JSONObject();
		content.put("datasetType", type.toString());
		content.put("datasetName", datasetName);
		StringEntity params = new StringEntity(content.toString(), "UTF-8");
		request.setEntity(params);
		HttpResponse response = httpclient.execute(request);
		String responseStr = EntityUtils.toString(response.getEntity(),
				"UTF-8");
		StatusLine statusLine = response.getStatusLine();
		if (statusLine.getStatusCode() == HttpStatus.SC_OK
				|| statusLine.getStatusCode() == HttpStatus.SC_CREATED) {
			return true;
		} else {
			JSONObject tmpjson = new JSONObject(responseStr);
			String errorMsg = tmpjson.getJSONObject("error").getString(
					"errorMsg");
			message.what = ServiceBase.Request_Faild;
			message.obj = errorMsg;
		}
		return false;
	}

	/**
	 * NamesInUrl,ServiceBase内部类，解析字符串url
	 * 
	 */
	public class NamesInUrl {
		private static final String LOG_TAG = "DataDownloadService";

		private String serviceName;
		private String datasourceName;
		private String datasetName;

		/**
		 * All three names start as null. parseUrl fills them from left to right and stops at the
		 * first missing segment, so any later names stay null.
		 */
		public NamesInUrl(String url) {
			this.serviceName = null;
			this.datasourceName = null;
			this.datasetName = null;
			parseUrl(url);
		}

		private void parseUrl(String url) {
			if (url == null) {
				return;
			}
			// Example: mUrl + "/iserver/services/svc/rest/data/datasources/ds/datasets/dset" gives
			// serviceName "svc/rest", datasourceName "ds" and datasetName "dset". Each indexOf
			// finds the first match, counted from the start of the URL.
			String strHead = "/iserver/services/";
			String strDatasource = "/data/datasources/";
			String strDataset = "/datasets/";
			int headIndex = -1;
			int beginIndex = -1;
			int endIndex = -1;
			// 首先检查url中是否为本服务的地址
			beginIndex = 0;
			headIndex = url.indexOf(strHead);
			if (headIndex < 0) {
				Log.e(LOG_TAG, url + " is not a correct iServer Data url");
				return;
			}
			String serviceUrl = url.substring(beginIndex, headIndex);
			// The text before the head segment must equal mUrl exactly; otherwise every name stays
			// null.
			if (!serviceUrl.equals(mUrl)) {
				Log.e(LOG_TAG, "This url:" + serviceUrl
						+ " does not contain is service");
				return;
			}
			// 获取service名
			beginIndex = headIndex + strHead.length();
			headIndex = -1;
			headIndex = url.indexOf(strDatasource);
			if (headIndex < 0) {
				Log.e(LOG_TAG, url
						+ " is not a correct iServer Data url of service");
				return;
			}
			endIndex = headIndex;
			this.serviceName = url.substring(beginIndex, endIndex);
			// 获取datasource名
			beginIndex = headIndex + strDatasource.length();
			headIndex = -1;
			headIndex = url.indexOf(strDataset);
			if (headIndex < 0) {
				Log.e(LOG_TAG, url
						+ " is not a correct iServer Data url of datasource");
				return;
			}
			endIndex = headIndex;
			this.datasourceName = url.substring(beginIndex, endIndex);
			// 获取dataset名
			beginIndex = headIndex + strDataset.length();
			if (headIndex < 0 || beginIndex == headIndex) {
				Log.e(LOG_TAG, url
						+ " is not a correct iServer Data url of dataset");
				return;
			}

			// Everything after "/datasets/" becomes the dataset name, including any further path
			// or query text.
			this.datasetName = url.substring(beginIndex);
		}

		public String getseviceName() {
			return this.serviceName;
		}

		public String getDatasourceName() {
			return this.datasourceName;
		}

		public String getDatasetName() {
			return this.datasetName;
		}
	}
}
