/*
 * Gives a client for a remote GIS data service's REST interface: it adds, modifies and deletes
 * features, creates, copies and deletes datasets, and syncs a local vector dataset with its server
 * copy. The URL-taking overloads split a dataset address into service, datasource and dataset
 * names and pass them to the name-taking overloads. Those build an HTTP POST, using
 * "_method=DELETE" or "_method=PUT" in the query for other verbs, with a JSON body, and run it as
 * a Runnable on TaskThreadPool. Results go back through mHandle as messages: 164 on success, 163
 * on failure, and 165 from the dataset commit. The commit path goes commitDataset, then
 * commitDatasetToServer, commitEnable, commitToWebDataset and commitToWebDatasetTable, driven by
 * the local "_Table" companion dataset's SmInnerFeatureID and SmUserID fields.
 */
package com.torrerio.services;

import android.os.Message;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.Geometry;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own: mUrl, mHandle and isDataServiceRunning come from ServiceBase. Every
 * public operation returns before the request finishes, so callers learn the outcome only from the
 * handler messages.
 */
public class DataUploadService extends ServiceBase {
	/**
	 * 数据在线服务类构造函数
	 * 
	 * @param url 数据更新的地址(addr:port)
	 */
	public DataUploadService(String url) {
		// The URL-taking overloads below compare the address part of a dataset URL with mUrl by
		// exact string equality, so the form of the base address given here decides which dataset
		// URLs they accept.
		super(url);
	}

	/**
	 * 在网络GIS地址urlDataset中增加一条数据
	 * 
	 * @param urlDataset 网络GIS地址
	 * @param feature 要增加的数据
	 */
	public void addFeature(String urlDataset, final Feature feature) {
		// Parsing example: "A/iserver/services/S/data/datasources/D/datasets/T" gives address A,
		// service S, datasource D and dataset T. The same parsing is repeated in each URL-taking
		// overload below.
		int st, en;
		st = 0;
		// indexOf finds the first occurrence of the marker, and -1 means it is absent, which is
		// rejected at once.
		en = urlDataset.indexOf("/iserver/services/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		String addr = urlDataset.substring(st, en);
		// Uses an exact string comparison, so a trailing slash or a different spelling of the same
		// host is rejected.
		if (!addr.equals(mUrl))
			throw new IllegalArgumentException("This url:" + addr + " does not contain is service");

		st = en + "/iserver/services/".length();
		// Each marker is searched from the start of the string, and the name is the text between
		// the end of the previous marker and the start of this one.
		en = urlDataset.indexOf("/data/datasources/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		final String serviceName = urlDataset.substring(st, en);

		st = en + "/data/datasources/".length();
		en = urlDataset.indexOf("/datasets/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		final String datasourceName = urlDataset.substring(st, en);

		st = en + "/datasets/".length();
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		// Everything after "/datasets/" becomes the dataset name, so any extra path segments or a
		// query string stay in it and are copied into the request URL.
		final String datasetName = urlDataset.substring(st);

		// Only argument errors are thrown to the caller. Network and server errors are reported
		// later through mHandle by the asynchronous overload.
		addFeature(serviceName, datasourceName, datasetName, feature);
	}
	
	/**
	 * <p>
	 *在服务器上增加一条新的数据
	 * </p>
	 * @param serviceName 服务名
	 * @param datasourceName 数据源名
	 * @param datasetName 纯数据集名(不带foo.datasource@bar.udb的)
	 * @param feature 数据(包含数值属性和几何属性)
	 */
	public void addFeature(final String serviceName, final String datasourceName, final String datasetName, final Feature feature) {

		// Runs on a TaskThreadPool thread, and the caller returns at once. Each outcome ends by
		// removing the task from the pool and sending exactly one message to mHandle.
		final Runnable addRunnable = new Runnable() {
			
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					// Timeouts are in milliseconds: 60 s waiting for response data and 5 s to open
					// the connection.
					httpClient.getParams().setIntParameter("http.socket.timeout", 60000); // 响应超时
					httpClient.getParams().setIntParameter("http.connection.timeout", 5000);
					HttpPost httpPost = new HttpPost();
			
					// Names are concatenated into the URL without encoding, so a name with a space
					// makes new URI throw. The catch below reports that as a 163 message carrying
					// the exception.
					httpPost.setURI(new URI(mUrl + "/iserver/services/" + serviceName + "/data/datasources/" + datasourceName + "/datasets/" + datasetName + "/features.json"));
					// feature.toJson() must produce one JSON object. It is wrapped in a
					// one-element array because the features endpoint takes an array of features.
					JSONObject jsonObject = new JSONObject(feature.toJson());
					
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(jsonObject);
					httpPost.setEntity(new StringEntity(jsonArray.toString(), "UTF-8"));
					HttpResponse response = httpClient.execute(httpPost);
					// The body is read before the status check so that an error response can still
					// be parsed for its message.
					String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
					StatusLine statusline = response.getStatusLine();
					// Only 200 and 201 count as success. Any other status is read as a JSON error
					// whose error.errorMsg string becomes msg.obj.
					if (statusline.getStatusCode() == 200 || statusline.getStatusCode() == 201) {
						mHandle.obtainMessage(164).sendToTarget();
						
						// The task removes itself from the pool on every path, including the error
						// branch and the catch.
						TaskThreadPool.getInstance().remove(this);
					} else {
						// If the error body is not JSON or has no error.errorMsg, JSONException is
						// thrown and handled by the catch. In that case msg.obj is the exception
						// rather than a string.
						JSONObject jsonError = new JSONObject(strResult);
						String str = jsonError.getJSONObject("error").getString("errorMsg");
						Message msg = mHandle.obtainMessage(163);
						msg.obj = str;
						mHandle.sendMessage(msg);
						
						TaskThreadPool.getInstance().remove(this);
					}
				} catch (Exception e) {
					// msg.obj is an Exception here but a String in the non-2xx branch, so handlers
					// of 163 must accept both types.
					Message msg = mHandle.obtainMessage(163);
					msg.obj = e;
					mHandle.sendMessage(msg);
					
					TaskThreadPool.getInstance().remove(this);
				}
			}
		};
		TaskThreadPool.getInstance().execute(addRunnable);

	}

	/**
	 * 删除urlDataset处指向的数据集中的数据
	 * 
	 * @param urlDataset 数据集地址
	 * @param ids 将要删除的数据对象ID号数组
	 */
	public void deleteFeature(String urlDataset, int[] ids) {
		int st, en;
		st = 0;
		en = urlDataset.indexOf("/iserver/services/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		String addr = urlDataset.substring(st, en);
		if (!addr.equals(mUrl))
			throw new IllegalArgumentException("This url:" + addr + " does not contain is service");

		st = en + "/iserver/services/".length();
		en = urlDataset.indexOf("/data/datasources/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		final String serviceName = urlDataset.substring(st, en);

		st = en + "/data/datasources/".length();
		en = urlDataset.indexOf("/datasets/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		final String datasourceName = urlDataset.substring(st, en);

		st = en + "/datasets/".length();
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		final String datasetName = urlDataset.substring(st);

		deleteFeature(serviceName, datasourceName, datasetName, ids);
	}

	/**
	 * <p>
	 *根据ID删除服务器上的数据
	 * </p>
	 * @param serviceName 服务名
	 * @param datasourceName 数据源名
	 * @param datasetName 纯数据集名(不带foo.datasource@bar.udb的)
	 * @param ids 要删除的数据ID
	 */
	public void deleteFeature(final String serviceName, final String datasourceName, final String datasetName, final int[] ids) {

		// Same request and reporting pattern as the add task, but with the DELETE override and an
		// ID array as the body.
		final Runnable deleteRunnable = new Runnable() {
			
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setIntParameter("http.socket.timeout", 60000); // 响应超时
					httpClient.getParams().setIntParameter("http.connection.timeout", 5000);
					HttpPost httpPost = new HttpPost();
			
					// DELETE is sent as a POST with "_method=DELETE" in the query. Example body
					// for ids {3, 7}: "[3,7]". An empty ids array sends "[]".
					httpPost.setURI(new URI(mUrl + "/iserver/services/" + serviceName + "/data/datasources/" + datasourceName + "/datasets/" + datasetName + "/features.json?_method=DELETE"));
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < ids.length; i++) {
						jsonArray.put(ids[i]);
					}
					httpPost.setEntity(new StringEntity(jsonArray.toString(), "UTF-8"));
					
					
					HttpResponse response = httpClient.execute(httpPost);
					String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
					StatusLine statusline = response.getStatusLine();
					if (statusline.getStatusCode() == 200 || statusline.getStatusCode() == 201) {
						mHandle.obtainMessage(164).sendToTarget();
						
						TaskThreadPool.getInstance().remove(this);
					} else {
						JSONObject jsonError = new JSONObject(strResult);
						String str = jsonError.getJSONObject("error").getString("errorMsg");
						Message msg = mHandle.obtainMessage(163);
						msg.obj = str;
						mHandle.sendMessage(msg);
						
						TaskThreadPool.getInstance().remove(this);
					}
				} catch (Exception e) {
					Message msg = mHandle.obtainMessage(163);
					msg.obj = e;
					mHandle.sendMessage(msg);
					
					TaskThreadPool.getInstance().remove(this);
				}
			}
		};
		TaskThreadPool.getInstance().execute(deleteRunnable);
		
	}
	
	/**
	 * <p>
	 *根据地址删除服务器上的数据
	 * </p>
	 * @param url 服务地址
	 */
	public void deleteFeature(final String url) {

		// Deletes the resource at an arbitrary address, which need not be under mUrl, because no
		// parsing or check is done.
		final Runnable deleteRunnable = new Runnable() {
			
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setIntParameter("http.socket.timeout", 60000); // 响应超时
					httpClient.getParams().setIntParameter("http.connection.timeout", 5000);
					HttpPost httpPost = new HttpPost();
			
					// url must be the resource address without an extension, because ".json" is
					// appended. The request has no body.
					httpPost.setURI(new URI(url + ".json?_method=DELETE"));
					HttpResponse response = httpClient.execute(httpPost);
					String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
					StatusLine statusline = response.getStatusLine();
					if (statusline.getStatusCode() == 200 || statusline.getStatusCode() == 201) {
						mHandle.obtainMessage(164).sendToTarget();
						
						TaskThreadPool.getInstance().remove(this);
					} else {
						JSONObject jsonError = new JSONObject(strResult);
						String str = jsonError.getJSONObject("error").getString("errorMsg");
						Message msg = mHandle.obtainMessage(163);
						msg.obj = str;
						mHandle.sendMessage(msg);
						
						TaskThreadPool.getInstance().remove(this);
					}
				} catch (Exception e) {
					Message msg = mHandle.obtainMessage(163);
					msg.obj = e;
					mHandle.sendMessage(msg);
					
					TaskThreadPool.getInstance().remove(this);
				}
			}
		};
		TaskThreadPool.getInstance().execute(deleteRunnable);
		
	}

	/**
	 * 修改网络GIS地址urlDataset中的一条数据
	 * 
	 * @param urlDataset 网络GIS地址
	 * @param id 要修改的数据ID
	 * @param feature 新的数据
	 */
	public void modifyFeature(String urlDataset, int id, Feature feature) {
		// Parses urlDataset into names the same way as addFeature and throws
		// IllegalArgumentException on a malformed URL or an address other than mUrl.
		int st, en;
		st = 0;
		en = urlDataset.indexOf("/iserver/services/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		String addr = urlDataset.substring(st, en);
		if (!addr.equals(mUrl))
			throw new IllegalArgumentException("This url:" + addr + " does not contain is service");

		st = en + "/iserver/services/".length();
		en = urlDataset.indexOf("/data/datasources/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		final String serviceName = urlDataset.substring(st, en);

		st = en + "/data/datasources/".length();
		en = urlDataset.indexOf("/datasets/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		final String datasourceName = urlDataset.substring(st, en);

		st = en + "/datasets/".length();
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		final String datasetName = urlDataset.substring(st);

		modifyFeature(serviceName, datasourceName, datasetName, id, feature);
	}
	
	/**
	 * <p>
	 *修改服务器上指定ID的数据
	 * </p>
	 * @param serviceName 服务名
	 * @param datasourceName 数据源名
	 * @param datasetName 纯数据集名(不带foo.datasource@bar.udb的)
	 * @param id 要修改的数据的ID值
	 * @param feature 新的数据(包含数值属性和几何属性)
	 */
	public void modifyFeature(final String serviceName, final String datasourceName, final String datasetName, final int id, final Feature feature) {

		// Same request and reporting pattern as the add task, but using the PUT override.
		final Runnable modifyRunnable = new Runnable() {
			
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setIntParameter("http.socket.timeout", 60000); // 响应超时
					httpClient.getParams().setIntParameter("http.connection.timeout", 5000);
					HttpPost httpPost = new HttpPost();
			
					// PUT is tunnelled through POST with "_method=PUT". The server finds the
					// record to change from the "ID" inside the body, not from the URL.
					httpPost.setURI(new URI(mUrl + "/iserver/services/" + serviceName + "/data/datasources/" + datasourceName + "/datasets/" + datasetName + "/features.json?_method=PUT"));
					
					JSONObject jsonRequest = new JSONObject(feature.toJson());
					// JSONObject.put replaces any ID already present in the feature's JSON.
					// Example with id 42: {"ID":42,...,"geometry":{...,"id":42}}.
					jsonRequest.put("ID", id);
					// The geometry object gets the same id only when toJson produced a "geometry"
					// key. Otherwise only the top-level ID is set.
					if (jsonRequest.has("geometry")) {
						JSONObject geom = jsonRequest.getJSONObject("geometry");
						geom.put("id", id);
					}
					
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(jsonRequest);
					httpPost.setEntity(new StringEntity(jsonArray.toString(), "UTF-8"));
					
					HttpResponse response = httpClient.execute(httpPost);
					String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
					StatusLine statusline = response.getStatusLine();
					if (statusline.getStatusCode() == 200 || statusline.getStatusCode() == 201) {
						mHandle.obtainMessage(164).sendToTarget();
						
						TaskThreadPool.getInstance().remove(this);
					} else {
						JSONObject jsonError = new JSONObject(strResult);
						String str = jsonError.getJSONObject("error").getString("errorMsg");
						Message msg = mHandle.obtainMessage(163);
						msg.obj = str;
						mHandle.sendMessage(msg);
						
						TaskThreadPool.getInstance().remove(this);
					}
				} catch (Exception e) {
					Message msg = mHandle.obtainMessage(163);
					msg.obj = e;
					mHandle.sendMessage(msg);
					
					TaskThreadPool.getInstance().remove(this);
				}
			}
		};
		
		TaskThreadPool.getInstance().execute(modifyRunnable);
		
	}

	/**
	 * <p>
	 *增加以Recordset为数据的数据到网络GIS
	 * </p>
	 * @param urlDataset 数据集的地址
	 * @param add Recordset对象
	 */
	public void addRecordset(String urlDataset, Recordset add) {
		// Parses urlDataset the same way as addFeature before queuing the upload.
		int st, en;
		st = 0;
		en = urlDataset.indexOf("/iserver/services/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		String addr = urlDataset.substring(st, en);
		if (!addr.equals(mUrl))
			throw new IllegalArgumentException("This url:" + addr + " does not contain is service");

		st = en + "/iserver/services/".length();
		en = urlDataset.indexOf("/data/datasources/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		final String serviceName = urlDataset.substring(st, en);

		st = en + "/data/datasources/".length();
		en = urlDataset.indexOf("/datasets/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		final String datasourceName = urlDataset.substring(st, en);

		st = en + "/datasets/".length();
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		final String datasetName = urlDataset.substring(st);

		addRecordset(serviceName, datasourceName, datasetName, add);

	}

	/**
	 * <p>
	 *在服务器上增加以Recordset为数据的数据
	 * </p>
	 * @param serviceName 服务名
	 * @param datasourceName 数据源名
	 * @param datasetName 纯数据集名(不带foo.datasource@bar.udb的)
	 * @param add Recordset对象
	 * @return 总是返回true
	 */
	public boolean addRecordset(final String serviceName, final String datasourceName, final String datasetName, final Recordset add) {

		// Uploads rows one POST at a time through addFeatureOnService and stops at the first
		// failed row. Rows already sent stay on the server.
		Runnable addRecordsetRunnable = new Runnable() {
			
			public void run() {
				try {
					// A plain Message that addFeatureOnService fills with what and obj on failure.
					// It is sent as is in that case.
					Message msg = new Message();
					// Rewinds the cursor so that all rows are sent, even if the caller had moved
					// it.
					add.moveFirst();
					while (!add.isEOF()) {
						Geometry geo = add.getGeometry();
						// The field list is fetched for each row and disposed at the end of that
						// iteration, or before the early return.
						FieldInfos infos = add.getFieldInfos();
						int counts = infos.getCount();
						String[] names = new String[counts];
						String[] values = new String[counts];
						String str;
						
						// Dates are sent in "yyyy/MM/dd HH:mm:ss" form, using 24-hour time in the
						// device's default time zone.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						for (int i = 0; i < counts; i++) {
							FieldInfo info = infos.get(i);
							names[i] = info.getName();
							Object obj = add.getFieldValue(i);
							
							if (obj != null) {
								str = obj.toString();
								// DATETIME values are cast to Date and formatted, while other
								// values use toString(). A null field is sent as an empty string.
								if (info.getType() == FieldType.DATETIME) {
									str = sdf.format((Date)obj).toString();
								}
							} else {
								str = "";								
							}
							 
							values[i] = str;
						}
						// The row's geometry is handed to the Feature, and addFeatureOnService
						// disposes it after serializing.
						Feature feature = new Feature(names, values, geo);
						// The dataset URL is the same for every row. addFeatureOnService appends
						// "/features.json" to it.
						String url = mUrl + "/iserver/services/" + serviceName + "/data/datasources/" + datasourceName + "/datasets/" + datasetName;
						// addFeatureOnService disposes geo. A failed add sends the error and stops
						// the upload.
						if (addFeatureOnService(url, feature, msg) == null) {
							infos.dispose();
							mHandle.sendMessage(msg);
							TaskThreadPool.getInstance().remove(this);
							return;
						}
						
						// Advances before disposing infos. The loop ends when isEOF() becomes true
						// after the last row.
						add.moveNext();
						
						infos.dispose();
					}
				
					// The single success message is sent only after every row has been added.
					mHandle.obtainMessage(164).sendToTarget();
					
					TaskThreadPool.getInstance().remove(this);
				} catch (Exception e) {
					Message msg = mHandle.obtainMessage(163);
					msg.obj = e;
					mHandle.sendMessage(msg);
					
					TaskThreadPool.getInstance().remove(this);
				}

			}
		};
		TaskThreadPool.getInstance().execute(addRecordsetRunnable);
		// The return value shows only that the task was queued. The real outcome arrives later as
		// 164 or 163.
		return true;
	}

	/**
	 * 在服务器上新建数据集
	 * 
	 * @param urlDatasources 数据源地址
	 * @param datasetName 新建的数据集的名称
	 * @param datasetType 新建的数据集的类型
	 */
	public void addDataset(String urlDatasources, String datasetName, DatasetType datasetType) {
		// Unlike the dataset-URL overloads, only the service and datasource are taken from the
		// URL. The text after "/datasets/" is ignored, but the marker must still be present or an
		// exception is thrown.
		int st, en;
		st = 0;
		en = urlDatasources.indexOf("/iserver/services/");
		if (en < 0)
			throw new IllegalArgumentException(urlDatasources + " is not a correct iServer Data url");

		String addr = urlDatasources.substring(st, en);
		if (!addr.equals(mUrl))
			throw new IllegalArgumentException("This url:" + addr + " does not contain is service");

		st = en + "/iserver/services/".length();
		en = urlDatasources.indexOf("/data/datasources/");
		if (en < 0)
			throw new IllegalArgumentException(urlDatasources + " is not a correct iServer Data url");

		final String serviceName = urlDatasources.substring(st, en);

		st = en + "/data/datasources/".length();
		en = urlDatasources.indexOf("/datasets/");
		if (en < 0)
			throw new IllegalArgumentException(urlDatasources + " is not a correct iServer Data url");

		final String datasourceName = urlDatasources.substring(st, en);

		// The dataset name and type come from the arguments, not from the URL.
		addDataset(serviceName, datasourceName, datasetName, datasetType);
	}
	
	/**
	 * <p>
	 *在服务器上新建数据集
	 * </p>
	 * @param serviceName 服务名
	 * @param datasourceName 数据源名
	 * @param datasetName 新建的数据集的名称
	 * @param datasetType 新建的数据集的类型
	 */
	public void addDataset(final String serviceName, final String datasourceName, final String datasetName, final DatasetType datasetType) {

		// Creates an empty dataset on the server. Its connection timeout is 25 s, longer than the
		// 5 s used for feature edits.
		final Runnable addDatasetRunnable = new Runnable() {
			
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setIntParameter("http.socket.timeout", 60000); // 响应超时
					httpClient.getParams().setIntParameter("http.connection.timeout", 25000);
					HttpPost httpPost = new HttpPost();
			
					// POSTs to the datasource's "datasets.json" collection with a body like
					// {"datasetType":"<type>","datasetName":"<name>"}, where the type is written
					// with DatasetType.toString().
					httpPost.setURI(new URI(mUrl + "/iserver/services/" + serviceName + "/data/datasources/" + datasourceName + "/datasets.json"));
					
					JSONObject requestDataset = new JSONObject();
					requestDataset.put("datasetType", datasetType.toString());
					requestDataset.put("datasetName", datasetName);
					httpPost.setEntity(new StringEntity(requestDataset.toString(), "UTF-8"));
					
					HttpResponse response = httpClient.execute(httpPost);
					String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
					StatusLine statusline = response.getStatusLine();
					if (statusline.getStatusCode() == 200 || statusline.getStatusCode() == 201) {
						mHandle.obtainMessage(164).sendToTarget();
						
						TaskThreadPool.getInstance().remove(this);
					} else {
						JSONObject jsonError = new JSONObject(strResult);
						String str = jsonError.getJSONObject("error").getString("errorMsg");
						Message msg = mHandle.obtainMessage(163);
						msg.obj = str;
						mHandle.sendMessage(msg);
						
						TaskThreadPool.getInstance().remove(this);
					}
				} catch (Exception e) {
					Message msg = mHandle.obtainMessage(163);
					msg.obj = e;
					mHandle.sendMessage(msg);
					
					TaskThreadPool.getInstance().remove(this);
				}
			}
		};
		TaskThreadPool.getInstance().execute(addDatasetRunnable);

	}	

	/**
	 * <p>
	 *在服务器上复制数据集
	 * </p>
	 * @param serviceName 服务名
	 * @param datasourceName 数据源名
	 * @param destDatasetName 服务器目标数据集名
	 * @param srcDatasourceName 源数据源名
	 * @param srcDatasetName 源数据集名
	 */
	public void addDataset(final String serviceName, final String datasourceName, final String destDatasetName, final String srcDatasourceName, final String srcDatasetName) {

		// Copies a dataset on the server, using the same collection URL as creation. The server
		// tells the two requests apart by the body fields.
		final Runnable addDatasetRunnable = new Runnable() {
			
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setIntParameter("http.socket.timeout", 60000); // 响应超时
					httpClient.getParams().setIntParameter("http.connection.timeout", 25000);
					HttpPost httpPost = new HttpPost();
			
					httpPost.setURI(new URI(mUrl + "/iserver/services/" + serviceName + "/data/datasources/" + datasourceName + "/datasets.json"));
					
					JSONObject requestDataset = new JSONObject();
					// The source may be in another datasource, named by srcDatasourceName. The
					// copy is created in datasourceName under destDatasetName.
					requestDataset.put("srcDatasourceName", srcDatasourceName);
					requestDataset.put("srcDatasetName", srcDatasetName);
					requestDataset.put("destDatasetName", destDatasetName);						
					httpPost.setEntity(new StringEntity(requestDataset.toString(), "UTF-8"));
					
					HttpResponse response = httpClient.execute(httpPost);
					String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
					StatusLine statusline = response.getStatusLine();
					if (statusline.getStatusCode() == 200 || statusline.getStatusCode() == 201) {
						mHandle.obtainMessage(164).sendToTarget();
						
						TaskThreadPool.getInstance().remove(this);
					} else {
						JSONObject jsonError = new JSONObject(strResult);
						String str = jsonError.getJSONObject("error").getString("errorMsg");
						Message msg = mHandle.obtainMessage(163);
						msg.obj = str;
						mHandle.sendMessage(msg);
						
						TaskThreadPool.getInstance().remove(this);
					}
				} catch (Exception e) {
					Message msg = mHandle.obtainMessage(163);
					msg.obj = e;
					mHandle.sendMessage(msg);
					
					TaskThreadPool.getInstance().remove(this);
				}
			}
		};
		TaskThreadPool.getInstance().execute(addDatasetRunnable);

	}

	
	
	/**
	 * <p>
	 *根据网络GIS地址删除数据集
	 * </p>
	 * @param urlDataset 数据集的地址
	 */
	public void deleteDataset(String urlDataset) {
		// Parses urlDataset the same way as addFeature, then queues deletion of the whole dataset.
		int st, en;
		st = 0;
		en = urlDataset.indexOf("/iserver/services/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		String addr = urlDataset.substring(st, en);
		if (!addr.equals(mUrl))
			throw new IllegalArgumentException("This url:" + addr + " does not contain is service");

		st = en + "/iserver/services/".length();
		en = urlDataset.indexOf("/data/datasources/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		final String serviceName = urlDataset.substring(st, en);

		st = en + "/data/datasources/".length();
		en = urlDataset.indexOf("/datasets/");
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		final String datasourceName = urlDataset.substring(st, en);

		st = en + "/datasets/".length();
		if (en < 0)
			throw new IllegalArgumentException(urlDataset + " is not a correct iServer Data url");

		final String datasetName = urlDataset.substring(st);
		
		deleteDataset(serviceName, datasourceName, datasetName);
	}

	/**
	 * <p>
	 *在服务器上删除指定的数据集
	 * </p>
	 * @param serviceName 服务名
	 * @param datasourceName 数据源名
	 * @param datasetName 纯数据集名(不带foo.datasource@bar.udb的)
	 */
	public void deleteDataset(final String serviceName, final String datasourceName, final String datasetName) {

		final Runnable deleteRunnable = new Runnable() {
			
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setIntParameter("http.socket.timeout", 60000); // 响应超时
					httpClient.getParams().setIntParameter("http.connection.timeout", 25000);
					HttpPost httpPost = new HttpPost();
			
					// Targets the dataset resource itself ("<dataset>.json"), not its features
					// collection, so the whole dataset is removed.
					httpPost.setURI(new URI(mUrl + "/iserver/services/" + serviceName + "/data/datasources/" + datasourceName + "/datasets/" + datasetName + ".json?_method=DELETE"));
					
					HttpResponse response = httpClient.execute(httpPost);
					String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
					StatusLine statusline = response.getStatusLine();
					if (statusline.getStatusCode() == 200 || statusline.getStatusCode() == 201) {
						mHandle.obtainMessage(164).sendToTarget();
						
						TaskThreadPool.getInstance().remove(this);
					} else {
						JSONObject jsonError = new JSONObject(strResult);
						String str = jsonError.getJSONObject("error").getString("errorMsg");
						Message msg = mHandle.obtainMessage(163);
						msg.obj = str;
						mHandle.sendMessage(msg);
						
						TaskThreadPool.getInstance().remove(this);
					}
				} catch (Exception e) {
					Message msg = mHandle.obtainMessage(163);
					msg.obj = e;
					mHandle.sendMessage(msg);
					
					TaskThreadPool.getInstance().remove(this);
				}
			}
		};
		TaskThreadPool.getInstance().execute(deleteRunnable);

	}
	
	
	/**
	 * Only one commit may run at a time on this service object. A second call while the flag is
	 * set gets a 165 message with a text notice and starts nothing.
	 */
	public void commitDataset(String datasourceUrl, DatasetVector dataset) {

	    //一个在线服务中只允许同时上传一个数据集，因此首先应判断该服务是否正在被使用
	    if (isDataServiceRunning)
	    {
	    	// The notice uses code 165, the same code as a successful commit, so receivers have to
	    	// tell the two apart by msg.obj.
	    	Message msg = new Message();
	    	msg.what = 165;
	    	msg.obj = "\u6b63\u5728\u4e0a\u4f20\u6570\u636e\u96c6\uff0c\u8bf7\u5728\u7ed3\u675f\u540e\u518d\u6b21\u4e0a\u4f20";
	    	mHandle.sendMessage(msg);    	
	    	return;
	    } else 
	    	isDataServiceRunning = true; //不允许其它数据集在该服务上传输
		    
		// The flag stays set until this task finishes, so another commit is refused until the
		// result message has been sent.
		final Runnable commitDatasetRunnable = 
			new Runnable() {
			 	
				public void run() {
					Message msg = new Message();
					// commitDatasetToServer always returns a message and catches Exception itself,
					// so this task does not need its own try block.
					msg = commitDatasetToServer(datasourceUrl, dataset);
				
					mHandle.sendMessage(msg);
					// After this the flag is cleared, so the next commitDataset call is accepted.
					TaskThreadPool.getInstance().remove(this);
					
					//上传结束，该数据服务可供其他用户使用
					isDataServiceRunning = false;
				}
		};
		TaskThreadPool.getInstance().execute(commitDatasetRunnable);
	 
	}
	
	/**
	 * Runs the whole commit synchronously on the calling thread and returns the message to send:
	 * 165 on success, otherwise 163 or whatever the checks wrote into msg.
	 */
	protected Message commitDatasetToServer(String urlDataset, DatasetVector dataset) {
	    Message msg = new Message();
	    
	    // With a null URL or dataset, no request is made and a 163 message with a text explanation
	    // is returned.
	    if ((urlDataset == null) || (dataset == null)) {		   
	    	msg = mHandle.obtainMessage(163);
            msg.obj = new String("IllegalArguements: urlDataset or dataset are null, " 
            		            + " when committing dataset.");
	    } else {
	    	try {
	    		// When commitEnable returns false, this plain Message is returned with the what
	    		// and obj that the checks wrote into it.
	    		if (commitEnable(urlDataset, dataset, msg)) {
			    	
			    	DatasetVector newTableDataset = null;
			    	boolean tempResult = true;
			    				    	
			    	// The companion change-tracking dataset is found by name: the dataset name
			    	// plus "_Table".
			    	newTableDataset = (DatasetVector)dataset.getDatasource().getDatasets().
			    				                 get(dataset.getName() + "_Table");
			    	
			    	// The order matters. commitToWebDataset reads the companion rows marked -1 and
			    	// 0, and commitToWebDatasetTable then rewrites the 0 rows and deletes the -1
			    	// rows. The table is committed only if the dataset commit succeeded.
			    	tempResult = commitToWebDataset(urlDataset, dataset, msg);
			    	if (tempResult)
			    	    tempResult = commitToWebDatasetTable(urlDataset + "_Table", newTableDataset, msg);
			    	
			    	if (tempResult) {
			    		msg = mHandle.obtainMessage(165);
			            msg.obj = new String("Commit Dataset successfully.");
			    	} else {
		    	    	// The error object is moved into a new message obtained from mHandle with
		    	    	// code 163, because the callee may have set only msg.obj.
		    	    	Object error = msg.obj;
		    	    	msg = mHandle.obtainMessage(163);
		    	    	msg.obj = error;
			    	}			
			    	
	    		}

	        } catch (Exception ex) {  
	        	// Any exception from the checks or the HTTP calls becomes a 163 message carrying
	        	// that exception.
	        	ex.printStackTrace();
	        	msg = mHandle.obtainMessage(163);
	        	msg.obj = ex;
	        }	    
	    }
	    
	    return msg;
	}
	
	/*
	 * 用于验证要上传的数据集与服务器上的同名数据集是否兼容：
	 *web:   dataset  存在
	 *web:  _Table存在
	 *D&D:  dataset类型相同
	 *本地:  _Table存在
	 */
	protected boolean commitEnable(String datasetUrl, DatasetVector dataset, Message msg) throws Exception {			
		// Both the dataset and its "_Table" sibling must exist on the server. Each check may write
		// the failure reason into msg.
		if (!isUrlDatasetExisted(datasetUrl, msg))
			return false;
		if (!isUrlDatasetExisted(datasetUrl + "_Table", msg))
			return false;
		
		// Fetches the server dataset's description. The type string under datasetInfo is converted
		// and compared with the local dataset's type.
		JSONObject jsonDataset = downloadJSONObject(datasetUrl, "GET", msg, null); //GET
		
		// GET dataset information
		String type = jsonDataset.getJSONObject("datasetInfo").getString("type");	
		DatasetType urlDatasetType = getDatasetType(type);
		
		DatasetType tempType = dataset.getType();
		// If the types differ, the commit is refused with a 163 message.
		if (!tempType.equals(urlDatasetType)) {
			msg.what = 163;
			msg.obj = new String("Local dataset's type doesn't match with "
					+ "that of which dataset is on server.");
			return false;
		}
		
		//获取本地的附属数据集（用于记录更改情况），本地不存在时直接返回false
		String urlDatasetTableName = dataset.getName() + "_Table";
		// The local companion dataset must exist, because the commit steps read its
		// SmInnerFeatureID markers.
		DatasetVector urlDatasetTable = (DatasetVector)dataset.getDatasource().getDatasets().get(urlDatasetTableName);
		if (urlDatasetTable == null) {			
			msg.what = 163;
			msg.obj = new String("dataset: " + urlDatasetTableName
					+ " does not exists.");
			return false;
		}
		
		//取本地数据集最大的SmUserID
		QueryParameter parameter = new QueryParameter();
		String[] tempArray = new String[1];
		tempArray[0] = "MAX(SmUserID)";
		parameter.setResultFields(tempArray);
		parameter.setCursorType(CursorType.DYNAMIC);
		Recordset tempRecord = dataset.query(parameter);
		// The value is read from the current record of the one-field result.
		int maxUserID = tempRecord.getInt32("MAX(SmUserID)");
		// Both the query parameter and the recordset are disposed right away, and the same names
		// are reused for the second query below.
		parameter.dispose();
		tempRecord.dispose();
		
		int serverID[] = new int[1];
		serverID[0] = maxUserID;
		JSONObject postInfo = new JSONObject();
		// The request body is [{"ID":max}] and is passed to downloadJSONObject together with a
		// GET.
		postInfo.put("ID", maxUserID);	
		JSONArray postIDS = new JSONArray();
		postIDS.put(postInfo);
		
		JSONObject jObject = downloadJSONObject(datasetUrl + "/features", "GET", msg, postIDS);
		// A failed features listing stops the commit. downloadJSONObject is expected to have
		// written the reason into msg.
		if (jObject == null)
			return false;
				
		JSONArray interTable = jObject.getJSONArray("childUriList");
		String getTest = interTable.length() != 0 ? interTable.get(0).toString() : "";
		// Builds a child URI by replacing the text after the last "-" with featureCount - 1.
		// Example: child "p-3" with featureCount 10 gives "p-9".
		String getTest0 = getTest.substring(0, getTest.lastIndexOf("-")+1) + (jObject.getInt("featureCount") - 1);
		//比对结果不影响是否允许提交
		if ((interTable.length() != 0) && (downloadJSONObject(getTest0, "GET", msg, null).getInt("ID") < maxUserID)) {
		}

		//取本地附属数据集最大的SmInnerFeatureID
		parameter = new QueryParameter();
		tempArray = new String[1];
		tempArray[0] = "MAX(SmInnerFeatureID)";
		parameter.setResultFields(tempArray);
		parameter.setCursorType(CursorType.DYNAMIC);
		tempRecord = urlDatasetTable.query(parameter);
		int MaxInnerFID = tempRecord.getInt32("MAX(SmInnerFeatureID)");
		
		parameter.dispose();
		tempRecord.dispose();
		serverID[0] = MaxInnerFID;
	
		postIDS = new JSONArray();
		postIDS.put(MaxInnerFID+1);
		// Lists the server companion's features. A null result stops the commit in the same way as
		// for the main dataset.
		jObject = downloadJSONObject(datasetUrl + "_Table/features", "GET", msg, null);
		if (jObject == null)
			return false;
		
		interTable = jObject.getJSONArray("childUriList");
		//比对结果不影响是否允许提交
		if ((interTable.length() != 0) && (Integer.parseInt(downloadJSONObject(interTable.get(interTable.length()-1).toString(), "GET", msg, null).get("ID").toString()) < MaxInnerFID)) {
		}
		// All blocking checks passed. The two ID comparisons above never change this result.
		return true;
	}
	


		/* 
		 * 将本地附属数据集中新建的记录(SmInnerFeatureID==0)提交到服务器，
		 * 并将服务器返回的ID写回SmInnerFeatureID；然后删除SmInnerFeatureID==-1的记录
		 */
		protected boolean commitToWebDatasetTable(String urlDatasetTable, DatasetVector copyDatasetTable, Message msg) throws Exception {	    
		    // Each companion row with SmInnerFeatureID 0 is added to the server table one at a
		    // time, and the returned server ID is written back to SmInnerFeatureID.
		    Recordset localRecord;
		    QueryParameter parameter = new QueryParameter();
		    parameter.setAttributeFilter("SmInnerFeatureID==0");
			parameter.setCursorType(CursorType.DYNAMIC);
			// The cursor is DYNAMIC so that the rows can be edited in place below.
			localRecord = copyDatasetTable.query(parameter);
		    
		    // Conversion leaves the cursor at EOF, which is why it is rewound before the loop.
		    ArrayList<Feature> features = transRecordsetToFeatureList(localRecord);
		    if (features == null) {
		    	msg.what = 163;
				msg.obj = new String("IllegalArguements");
		    }			    
			int commitCount = features.size();
			
			localRecord.moveFirst();
			JSONObject resultObject = null;
			boolean allAdded = true;
			for (int i = 0; i < commitCount; i++) {
				// Each feature's geometry is disposed by addFeatureOnService, and the returned
				// object holds the new server ID under "ID".
				resultObject = addFeatureOnService(urlDatasetTable, features.get(i), msg);
				if (resultObject != null)
				{
					//查询表这条数据的serverFID修改
					localRecord.edit();
					// The cursor moves on for every feature. The loop assumes the
					// features and the cursor rows are in the same order, both starting from
					// moveFirst.
					localRecord.setFieldValue("SmInnerFeatureID", resultObject.get("ID"));
					// Commits the edit for this row only. Rows that fail keep SmInnerFeatureID 0,
					// so a later commit picks them up again.
					localRecord.update();
													
				} else {
					// One failed row does not stop the loop. The remaining rows are still sent and
					// the method returns false at the end.
					allAdded = false;
				}
				// The cursor advances after every feature, whether or not it was added, so that
				// cursor rows and list entries stay paired by index.
				localRecord.moveNext();
			}	 
		
				//删除无效数据
				parameter.setAttributeFilter("SmInnerFeatureID==-1");
				parameter.setCursorType(CursorType.DYNAMIC);
				localRecord.dispose();
				localRecord = copyDatasetTable.query(parameter);
				// deleteAll followed by update commits the removal. It runs even when some adds
				// failed.
				localRecord.deleteAll();			
				localRecord.update();
				localRecord.dispose();
			parameter.dispose();	
			return allAdded;
		}

	/* 
	 * 将本地Dataset中的记录同步到服务器：
	 *  附属数据集中SmInnerFeatureID==-1的记录在服务器上删除;
	 *  SmInnerFeatureID==0的记录在服务器上修改;
	 *  本地SmUserID==0的新记录批量提交，并将服务器返回的ID写回SmUserID
	 */
	protected boolean commitToWebDataset(String urlDataset, DatasetVector copyDataset, Message msg) throws Exception {
	
		// parameter is used for queries on the dataset itself and parameter2 for queries on the
		// companion table.
		QueryParameter parameter = new QueryParameter();
		QueryParameter parameter2 = new QueryParameter();
		Recordset localRecord = null;
		int commitID = 0;
		int length = 0;
		
		//更新数据集的描述信息及投影类型
		uploadDatasetInformation(urlDataset, copyDataset);
		DatasetVector urlDatasetTable = (DatasetVector)copyDataset.getDatasource().getDatasets().
		                  												get(copyDataset.getName() +"_Table");

		//查询待删除的记录
		parameter2.setAttributeFilter("SmInnerFeatureID==-1");
		parameter2.setCursorType(CursorType.DYNAMIC);
		localRecord = urlDatasetTable.query(parameter2);
		
		localRecord.moveFirst();
		// The array is sized from the record count and filled in cursor order. Example: two marked
		// rows with SmUserID 5 and 9 give {5, 9}.
		length = localRecord.getRecordCount();
		int urlFIDCollection[] = new int[length]; 
		localRecord.moveFirst();
		for (int i = 0; i < length; i++) {
		    urlFIDCollection[i] = localRecord.getInt32("SmUserID");
			localRecord.moveNext();
		}
		// The DELETE request is sent even when no rows are marked, with body "[]". A failure
		// leaves the message in msg and stops the commit.
		if (modifyFeatureOnService(urlDataset, urlFIDCollection, null, msg, "DELETE") == null) {
			localRecord.dispose();
			return false;
		}
		
		localRecord.dispose();	   
		 
	    //查询待修改的记录
	    parameter2.setAttributeFilter("SmInnerFeatureID==0");
	    Recordset tableRecord = urlDatasetTable.query(parameter2);
		length =tableRecord.getRecordCount();
		
		ArrayList<Feature> features = new ArrayList<Feature>();	 //用于保存即将发送到服务器的修改记录
		int urlIDCollection[] = new int[length];
		
		parameter.setCursorType(CursorType.DYNAMIC);
		tableRecord.moveFirst();
		// For each companion row marked 0, the dataset row with the same SmUserID is loaded.
		// urlIDCollection[i] and features[i] describe the same record.
		for (int i = 0; i < length; i++) {
			commitID = tableRecord.getInt32("SmUserID");
			parameter.setAttributeFilter("SmUserID==" + commitID);
			localRecord = copyDataset.query(parameter);			
			urlIDCollection[i] = commitID;
			// get(0) needs at least one matching row. If none is found, the exception reaches
			// commitDatasetToServer's catch and becomes a 163 message.
			Feature tempFeature = transRecordsetToFeatureList(localRecord).get(0);
			features.add(tempFeature);
			localRecord.dispose();
			tableRecord.moveNext();
		}
		tableRecord.dispose();

		//提交修改命令
		if (modifyFeatureOnService(urlDataset, urlIDCollection, features, msg, "PUT") == null) {
			for (int i=0; i<features.size(); i++)
				features.get(i).getGeometry().dispose();
			return false;
		}
		
		//查询新建的记录
 		parameter.setAttributeFilter("SmUserID==0");
 		localRecord = copyDataset.query(parameter);	 		
		// Nothing new to add, so the commit of this dataset is complete.
		if (localRecord.isEmpty())
		{
			localRecord.dispose();
			return true;
		}
		
		// The geometries from the PUT step are no longer needed, and the list is reused for the
		// new records.
		for (int i=0; i<features.size(); i++)
			features.get(i).getGeometry().dispose();
 	    features.clear();
	    JSONArray userIDs = null;
	    features = transRecordsetToFeatureList(localRecord);		 	    	    
	    localRecord.moveFirst();	
		// All new records go in one POST. The result has the form {"ID":[...]}, with IDs in the
		// same order as the posted features.
		JSONObject resultJSONObject = addFeaturesOnService(urlDataset, features, msg);
		userIDs = resultJSONObject.getJSONArray("ID");
		// The batch request does not dispose geometries, so it is done here.
		for (int i=0; i<features.size(); i++)
			features.get(i).getGeometry().dispose();
		features.clear();
		resultJSONObject = null;
		length =userIDs.length();
						    
		//将服务器返回的ID批量写回SmUserID
    	localRecord.moveFirst();
    	// Writes the returned IDs back in cursor order, so the i-th new row gets the i-th ID.
    	// Example: server IDs [101,102] go to the first and second rows.
    	Recordset.BatchEditor batch = localRecord.getBatch();
		batch.begin();
		for (int i=0;i<length;i++)
		{
			localRecord.edit();
			localRecord.setFieldValue("SmUserID", userIDs.get(i));
			localRecord.moveNext();
		}
		// The batch is committed after the loop, then the recordset is updated, closed and
		// disposed.
		batch.update();
		localRecord.update();
		localRecord.close();
		localRecord.dispose();
		userIDs = null;	    
		localRecord = null;	    
	    
	    parameter.dispose();
	    parameter2.dispose();
	    return true;
	}

	/* 
	 * 增加一条数据到服务器，返回包含服务器上新记录ID的JSONObject，失败时返回null.
	 */
	protected JSONObject addFeatureOnService(String urlDataset, Feature feature, Message msg) throws Exception {
		// Returns null with code 163 and a text reason in msg when the URL or feature is null.
		if ((urlDataset == null) || (feature == null) 
				                 || (msg == null)) {
			msg.what = 163;
			msg.obj = "IllegalArgument for addFeatureOnserver";
			return null;
		}		
				
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter("http.socket.timeout", 60000); // 响应超时
		httpClient.getParams().setIntParameter("http.connection.timeout", 25000);
		HttpPost httpPost = new HttpPost();
		URI httpURI = null;
		
		// returnContent=true makes the server reply with the new IDs, which are parsed below.
		httpURI = new URI(urlDataset + "/features.json?returnContent=true");
	 	
		httpPost.setURI(httpURI);	 	    
	 	
	 	JSONObject newJSONObject = new JSONObject(feature.toJson());
	 	
		// The geometry is disposed as soon as it has been serialized, so callers must not use the
		// feature's geometry after this call.
		feature.geometry.dispose();
	 	JSONArray postInfo = new JSONArray();
	 	postInfo.put(newJSONObject);
	 	StringEntity se = new StringEntity(postInfo.toString(), "UTF-8");
	 	httpPost.setEntity(se);
	 	
		HttpResponse responsePOST = httpClient.execute(httpPost);
		String strResult = EntityUtils.toString(responsePOST.getEntity(), "UTF-8");
			
		// A reply that contains "]" is rewritten into an object holding the text between its first
		// character and the first "]". Example: "[57]" becomes {"ID":57}.
		int stPosition = strResult.indexOf("]");
	  	if (stPosition != -1)	    	
	  		strResult = "{" + "\"ID\":" + strResult.substring(1, stPosition) + "}";
	  	
		StatusLine statusline = responsePOST.getStatusLine();
		// On success the caller reads the new server ID from "ID".
		if (statusline.getStatusCode() == 200 || statusline.getStatusCode() == 201)
			return new JSONObject(strResult);
		else {
			// On failure the error's errorMsg string is put into msg and null is returned, which
			// the callers treat as a failed add.
			JSONObject jsonError = new JSONObject(strResult);
			String str = jsonError.getJSONObject("error").getString("errorMsg");
			msg.what = 163;
			msg.obj = str;
			return null;
		}
	}
	
	
	/**
	 * Turns every row into a Feature with all field names and string values plus the row's
	 * geometry. The Feature takes ownership of the geometry, and the caller disposes it.
	 */
	protected ArrayList<Feature> transRecordsetToFeatureList(Recordset datasetRecord) {	
	    if (datasetRecord == null) 
	    	return null;
	    
		FieldInfos infos = datasetRecord.getFieldInfos();
		int counts = infos.getCount();
		String[] names = new String[counts];
		String str = null;
		
		
		// Field names are collected once and shared by every Feature, while each row gets its own
		// values array.
		for (int i = 0; i < infos.getCount(); i++) {
			FieldInfo info = infos.get(i);
			names[i] = info.getName();
		}
	
		Object obj = null;
		ArrayList<Feature> features = new ArrayList<Feature>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Conversion starts from the first row and leaves the cursor at EOF, so callers that then
		// edit rows rewind first.
		datasetRecord.moveFirst();
		while (!datasetRecord.isEOF()) {				
			String[] values = new String[counts];				
			
			for (int i = 0; i < counts; i++) {
				obj = datasetRecord.getFieldValue(i);
				if (obj != null) {
					FieldInfo info = infos.get(i);
					// Uses the same DATETIME formatting and null-to-empty-string rule as the
					// single-row upload in addRecordset.
					if (info.getType() == FieldType.DATETIME) {
						str = sdf.format((Date)obj).toString();
					} else {
					    str = obj.toString();
					}
				} else {
					str = "";
				}
					
				values[i] = str; 			
			}
			features.add(new Feature(names, values, datasetRecord.getGeometry()));
			datasetRecord.moveNext();
		}
			    
		return features;
	}
	

	
	/**
	 * Posts all features in one request and does not dispose their geometries. Returns the parsed
	 * reply, or null with code 163 in msg.
	 */
	protected JSONObject addFeaturesOnService(String urlDataset, ArrayList<Feature> features, Message msg) throws Exception {		
		if ((urlDataset == null) || (features == null) 
                                 || (msg == null)) {
			msg.what = 163;
			msg.obj = "IllegalArgument for addFeatureOnserver";
			return null;
		}		
		 
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter("http.socket.timeout", 60000); // 响应超时
		httpClient.getParams().setIntParameter("http.connection.timeout", 25000);
		HttpPost httpPost = new HttpPost(); 
		URI httpURI = null;
		
		httpURI = new URI(urlDataset + "/features.json?returnContent=true");
				 						
		httpPost.setURI(httpURI);
		
		JSONObject feature = null;
		JSONArray postInterface = new JSONArray();
		int commitCount = 0;

		commitCount = features.size();
		// Each feature is serialized into its own object, and the objects are collected into a
		// single JSON array.
		for (int i=0; i<commitCount; i++) {
			feature = new JSONObject(features.get(i).toJson());
			postInterface.put(feature);
			feature = null;
		}
	   	
		StringEntity se = new StringEntity(postInterface.toString(), "UTF-8");
		httpPost.setEntity(se);
		
		HttpResponse responsePOST = httpClient.execute(httpPost);
		String strResult = EntityUtils.toString(responsePOST.getEntity(), "UTF-8");	
	  	// The whole reply is wrapped as an "ID" value. Example: "[101,102]" becomes
	  	// {"ID":[101,102]}, which commitToWebDataset reads with getJSONArray.
	  	strResult = "{" + "\"ID\":" + strResult + "}";

	  	//返回值未使用，strResult保持不变
	  	strResult.replaceAll(",", "\"" + ",\"");
		
		StatusLine statusline = responsePOST.getStatusLine();
		if (statusline.getStatusCode() == 200 || statusline.getStatusCode() == 201)
			return new JSONObject(strResult);
		else {
			JSONObject jsonError = new JSONObject(strResult);
			String str = jsonError.getJSONObject("error").getString("errorMsg");
			msg.what = 163;
			msg.obj = str;
			return null;
		}
		
	}	
	

	 /* 
	 * 按methodName(DELETE或PUT)在服务器数据集上删除或修改指定ID的记录
	 */
	 public JSONObject modifyFeatureOnService(String urlDataset, 
			                                 int urlIDcollection[], 
	                                         ArrayList<Feature> features, 
	                                         Message msg, 
	                                         String methodName) throws Exception {
		
		// Sends one batched DELETE or PUT request for the given server IDs and returns the parsed
		// reply, or null with code 163 and errorMsg in msg.
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter("http.socket.timeout", 60000); // 响应超时
		httpClient.getParams().setIntParameter("http.connection.timeout", 25000);
		HttpPost httpPost = new HttpPost(); 
		URI httpURI = null;

		httpURI = new URI(urlDataset + "/features.json?_method=" + methodName);
						 						
		httpPost.setURI(httpURI);
		JSONArray postInterface = new JSONArray();
		JSONObject jsonObject = null;
		int commitCount = 0;

		// For DELETE the body is a plain array of IDs, and features is not used, so null is
		// allowed.
		if (methodName.equals("DELETE")) {
			commitCount = urlIDcollection.length;
			for (int i=0; i<commitCount; i++) {
				postInterface.put(urlIDcollection[i]);
			}
				
		} else if (methodName.equals("PUT")) {
			// For PUT, features must have at least as many entries as urlIDcollection. Each
			// feature gets the ID at the same index.
			commitCount = urlIDcollection.length;
			for (int i=0; i<commitCount; i++) {
				jsonObject = new JSONObject(features.get(i).toJson());
				jsonObject.put("ID", urlIDcollection[i]);
				postInterface.put(jsonObject);
			}			
			
			jsonObject = null;
		}

		// With any method name other than DELETE or PUT, the body stays "[]".
		StringEntity se = new StringEntity(postInterface.toString(), "UTF-8");
		httpPost.setEntity(se);
		
		HttpResponse responsePOST = httpClient.execute(httpPost);
		String strResult = EntityUtils.toString(responsePOST.getEntity(), "UTF-8");	
	  	

		StatusLine statusline = responsePOST.getStatusLine();
		// A successful reply must be a JSON object, or the JSONObject constructor throws to the
		// caller.
		if (statusline.getStatusCode() == 200 || statusline.getStatusCode() == 201)
			return new JSONObject(strResult);
		else {
			JSONObject jsonError = new JSONObject(strResult);
			String str = jsonError.getJSONObject("error").getString("errorMsg");
			msg.what = 163;
			msg.obj = str;
			return null;
		}
		
	}
	
	
	
	 /* 
	 * 将本地数据集的描述信息和投影类型更新到服务器上的数据集
	 */
	 protected boolean uploadDatasetInformation(String urlDataset, DatasetVector copyDataset) {
		// Returns false only for null arguments. Otherwise it returns true whether or not the
		// upload worked.
		if ((urlDataset == null) || (copyDataset == null)) 
			return false;
		
		String caption = copyDataset.getDescription();
		PrjCoordSys prjCoordSys = copyDataset.getPrjCoordSys();
		//通过PUT的方式更新服务器上的相关属性描述信息	
		try {
			JSONObject prjObject = new JSONObject();
			// The body has the form {"description":...,"prjCoordSys":{"type":...}}, with the
			// projection type written with toString().
			prjObject.put("type", prjCoordSys.getType().toString());
			JSONObject infoObject = new JSONObject();
			// String.valueOf turns a null description into the text "null".
			infoObject.put("description", String.valueOf(caption));
			infoObject.put("prjCoordSys", prjObject);
			// Errors are written into a new Message that is thrown away, so the caller never sees
			// a failed upload.
			uploadJSONObject(urlDataset, "PUT", new Message(), infoObject);
			infoObject = null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return true;
	}
		
	 /**
	  * Sends one JSON object to "<url>.json?_method=<httpMethod>" and returns the parsed reply, or
	  * null when the request fails.
	  */
	 protected JSONObject uploadJSONObject(String url, String httpMethod, Message msg, JSONObject uploadObject) {
			JSONObject convertObj = null;
			HttpClient httpClient = new DefaultHttpClient();
	 	    httpClient.getParams().setIntParameter("http.socket.timeout", 60000); // 响应超时
	 	    httpClient.getParams().setIntParameter("http.connection.timeout", 5000);
	 	    HttpPost httpPost = new HttpPost();
	 	    
	 	   URI httpURI = null;
	 	   HttpResponse httpResponse = null;
	 		try {
				httpURI = new URI(url + ".json?_method=" + httpMethod);
		 		httpPost.setURI(httpURI);
		 		// With a null object the POST has no body.
		 		if (uploadObject != null) {
			 		StringEntity se = new StringEntity(uploadObject.toString(), "UTF-8");
			 		httpPost.setEntity(se);
		 		}

		 		httpResponse = httpClient.execute(httpPost);				
				String json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");	
				StatusLine statusline = httpResponse.getStatusLine();
				if (statusline.getStatusCode() == 200 || statusline.getStatusCode() == 201) {
					convertObj = new JSONObject(json);
				} else {
					// For a non-2xx status, code 163 and errorMsg are written into msg and null is
					// returned.
					JSONObject jsonError = new JSONObject(json);
					String str = jsonError.getJSONObject("error").getString("errorMsg");
					msg.what = 163;
					msg.obj = str;
					convertObj = null;
				}
			} catch (Exception e) {
				// An exception sets only msg.obj and leaves msg.what as it was. The method then
				// returns null.
				msg.obj = e;
			}
	 		  		  		
			return convertObj;
	 	}
	 	
}
