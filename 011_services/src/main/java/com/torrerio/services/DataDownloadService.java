/*
 * Fetches the features of a dataset from an iServer REST data service over HTTP and either
 * delivers them in memory or writes them into a local Datasource. For each dataset it first lists
 * fields.json and fetches each field's description, then lists features.json and fetches each
 * feature. The asynchronous download methods turn every feature into a typed FeatureRow and post
 * the resulting FeatureSet to mHandle. downloadDataset and updateDataset go further: they sync the
 * features into local datasets by deleting local records missing from the server and inserting
 * server features whose SMID exceeds the shared maxSmUserId threshold. All of this work runs on
 * TaskThreadPool, and the isDataServiceRunning flag turns a second local download or update into a
 * busy message.
 */
package com.torrerio.services;

import android.os.Message;
import android.util.Log;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.EncodeType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometry;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 利用这个类可以下载iserver数据服务中某个数据集的要素
 * 支持纯属性数据集
 */
public class DataDownloadService extends ServiceBase {
	/**
	 * Threshold shared by the local-sync methods. downloadDatasetFromServer and
	 * updateDatasetFromServer set it from a MAX query before each downloadFeatureSet call, and
	 * insertNewFeatures adds only server features whose SMID is greater. The start value of -1
	 * admits every SMID of 0 or more. As an instance field, it keeps its value between runs on the
	 * same object.
	 */
	private int maxSmUserId = -1;
	
	public DataDownloadService(String iserverUrext) {
		super(iserverUrext);
	}
	/**
	 * <p>下载服务器端数据集中指定范围的Feature到内存中,这是一个异步方法,在子线程中进行,不用担心UI线程阻塞.</p>
	 * <p>返回的数据将保存在Message m中,你可以从m.obj中拿到下载的数据:FeatureSet,
	 * FeatureSet中包含Feature信息(FeatureRow)和字段信息(FieldInfos)</p>
	 * <p>url可以为: http://localhost:8090/iserver/services/traffic/data/datasources/traffic/datasets/Train1<br/>
	 * urlDataset的前半部分必须是本服务的地址,后半部分必须是一个数据集的url</p>
	 * @param urlDataset 数据集的url.
	 * @param fromIndex 要获取的要素范围的起始位置
	 * @param toIndex 要获取的要素范围的结束位置
	 */
	public void download(String urlDataset, int fromIndex, int toIndex) {
		// The three indexes locate fixed path markers, and each name is the text between the end
		// of one marker and the start of the next. For
		// .../iserver/services/traffic/data/datasources/traffic/datasets/Train1 this gives service
		// traffic, datasource traffic and dataset Train1.
		int index1 = -1, index2 = -1, index3 = -1;
		if((index1=urlDataset.indexOf("/iserver/services/")) >= 0) {
			int startIndex = 0;
			String url1 = urlDataset.substring(startIndex, index1);
			// The text before /iserver/services/ must equal mUrl exactly, so even a different host
			// spelling or an extra trailing slash throws IllegalArgumentException. That exception
			// is thrown on the calling thread, before any background work starts.
			if(!url1.equals(mUrl)){
				throw new IllegalArgumentException("This url:"+ url1 +" does not contain is service");
			}
			startIndex = index1 + "/iserver/services/".length();
			if((index2=urlDataset.indexOf("/data/datasources/")) < 0) {
				throw new IllegalArgumentException(urlDataset+" is not a correct iServer Data url");
			}
			String serviceName = urlDataset.substring(startIndex, index2);
			int startIndex2 = index2 + "/data/datasources/".length();
			if((index3=urlDataset.indexOf("/datasets/")) < 0) {
				throw new IllegalArgumentException(urlDataset+" is not a correct iServer Data url");
			}
			String datasourceName = urlDataset.substring(startIndex2, index3);
			int startIndex3 = index3 + "/datasets/".length();
			if((index3=urlDataset.indexOf("/datasets/")) < 0) {
				throw new IllegalArgumentException(urlDataset+" is not a correct iServer Data url");
			}
			// Everything after /datasets/ becomes the dataset name, so a trailing slash or query
			// string would become part of it.
			String datasetName = urlDataset.substring(startIndex3);
			download(serviceName, datasourceName, datasetName, fromIndex, toIndex);
		}else {
			throw new IllegalArgumentException(urlDataset+" is not a correct iServer Data url");
		}
	}

	/**
	 * <p>下载服务器端数据集中所有的Feature到内存中,这是一个异步方法,在子线程中进行,不用担心UI线程阻塞.</p>
	 * <p>返回的数据将保存在Message m中,你可以从m.obj中拿到下载的数据:FeatureSet,
	 * featureSet中包含Feature信息(FeatureRow)和字段信息(FieldInfos)</p>
	 * <p>urlDataset应该是一个iserver的数据集url,如:
	 * <br/>http://localhost:8090/iserver/services/traffic/data/datasources/traffic/datasets/Train1</p>
	 * @param urlDataset 数据集的url.
	 */
	public void downloadAll(String urlDataset) {
		// fromIndex 0 and toIndex -1 are sent unchanged as query parameters for both fields.json
		// and features.json.
		download(urlDataset, 0, -1);
	}

	/**
	 * <p>下载服务器端数据集中所有的Feature到内存中,这是一个异步方法,在子线程中进行,不用担心UI线程阻塞.</p>
	 * <p>返回的数据将保存在Message m中,你可以从m.obj中拿到下载的数据:FeatureSet,
	 * FeatureSet中包含Feature信息(FeatureRow)和字段信息(FieldInfos)</p>
	 * @param serviceName name of service
	 * @param datasourceName name of datasource in service
	 * @param datasetName name of dataset in datasource
	 */
	public void downloadAll(String serviceName, String datasourceName, String datasetName) {
		download(serviceName, datasourceName, datasetName, 0, -1);
	}

	/**
	 * <p>下载服务器端数据集中指定范围的Feature到内存中, 实际上,方法download(String, int, int)最后也是用这个方法实现的</p>
	 * <p>返回的数据将保存在Message m中,你可以从m.obj中拿到下载的数据:FeatureSet,
	 * FeatureSet中包含Feature信息(FeatureRow)和字段信息(FieldInfos)</p>
	 * @param serviceName 要下载数据集所在的服务的名称
	 * @param datasourceName 要下载数据集所在的数据源的名称
	 * @param datasetName 要下载的数据集名称
	 * @param fromIndex 要获取的要素范围的起始位置
	 * @param toIndex 要获取的要素范围的结束位置
	 */
	public void download(final String serviceName, final String datasourceName,
			final String datasetName, final int fromIndex, final int toIndex) {
		// The whole fetch runs on a TaskThreadPool thread, so this method returns at once. IO and
		// parse failures reach the caller only as a handler message.
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// Read timeout is 60000 ms and connect timeout is 25000 ms; every HTTP client in
				// this class uses the same pair.
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
				httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 25000);
				HttpGet httpGet = new HttpGet();
				FieldInfos fieldInfos = new FieldInfos();
				FeatureSet result = new FeatureSet(fieldInfos);
				// Fields are added to the FieldInfos object that the FeatureSet returns. That same
				// object is later passed to toFeatureRow, so each row is typed by the field list
				// fetched in this run.
				fieldInfos = result.getFieldInfos();
				try {
					httpGet.setURI(new URI(mUrl +
							"/iserver/services/" +
							serviceName + "/data/datasources/" +
							datasourceName + "/datasets/" +
							datasetName + "/fields.json?" +
							"fromIndex=" + fromIndex + "&toIndex=" + toIndex));

					//下载fieldInfos
					HttpResponse response = httpClient.execute(httpGet);
					HttpEntity entity = response.getEntity();
					String fieldJson = EntityUtils.toString(entity, "UTF-8");
					try {
						JSONObject responseJsonObject = new JSONObject(fieldJson);
						// fields.json lists one child URI per field, and each is fetched
						// separately, so a dataset with N fields costs N+1 requests before any
						// feature is read.
						JSONArray jsonArray = responseJsonObject.getJSONArray("childUriList");
						for(int i = 0; i < jsonArray.length(); i++) {
							if(jsonArray.get(i) != null) {
								String fieldUrl = jsonArray.get(i).toString();
								FieldInfo fieldInfo = fetchFieldInfo(serviceName, datasourceName, datasetName, fieldUrl);
								// The order of this list is the column order that toFeatureRow
								// uses to pair field types with feature values by index.
								fieldInfos.add(fieldInfo);
							}
						}
					}catch (Exception e) {
						throw e;
					}

					//下载features
					httpGet.setURI(new URI(mUrl +
							"/iserver/services/" +
							serviceName + "/data/datasources/" +
							datasourceName + "/datasets/" +
							datasetName + "/features.json?" +
							"fromIndex=" + fromIndex + "&toIndex=" + toIndex));
					response = httpClient.execute(httpGet);
					entity = response.getEntity();
					fieldJson = EntityUtils.toString(entity, "UTF-8");
					try {
						JSONObject responseJsonObject = new JSONObject(fieldJson);
						// Each feature URI costs one more request. A failure on any single feature
						// aborts the whole download through the outer catch, and rows collected so
						// far are not delivered.
						JSONArray jsonArray = responseJsonObject.getJSONArray("childUriList");
						Feature feature = null;
						String featureUrl = null;
						for(int i = 0; i < jsonArray.length(); i++) {
							if(jsonArray.get(i) != null) {
								featureUrl = jsonArray.get(i).toString();
								feature = fetchFeature(serviceName, datasourceName, datasetName, featureUrl);
								FeatureSet.FeatureRow row = toFeatureRow(feature, fieldInfos);
								result.addRecord(row);
							}
						}
					}catch (Exception e) {
						throw e;
					}

					// Success sends two messages in order: what 164 with no payload, then what 162
					// with the FeatureSet as obj.
					mHandle.obtainMessage(164).sendToTarget();
					Message m = mHandle.obtainMessage(162);
					m.obj = result;
					mHandle.sendMessage(m);
					// The runnable removes itself from TaskThreadPool on both the success path and
					// the exception path.
					TaskThreadPool.getInstance().remove(this);
				} catch (Exception e) {
					// Failures from URI building, HTTP calls, JSON parsing or value conversion
					// land here and are sent as what 163 with the exception as obj.
					Message m = mHandle.obtainMessage(163);
					m.obj = e;
					mHandle.sendMessage(m);
					TaskThreadPool.getInstance().remove(this);
				}
			}
		};
		TaskThreadPool.getInstance().execute(run);
	}

	private Feature fetchFeature(String serviceName, String datasourceName,
			String datasetName, String featureUrl) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 25000);
		HttpPost httpPost = new HttpPost();
		Feature feature = null;
		String[] fieldNames = null;
		String[] fieldValues = null;
		Geometry geometry = null;

		// The request is a POST whose query asks for GET through _method. The feature URI from
		// childUriList is used as given, with .json appended.
		httpPost.setURI(new URI(featureUrl + ".json?_method=GET"));
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity entity = response.getEntity();
		String fieldJson = EntityUtils.toString(entity, "UTF-8");

		JSONObject responseJsonObject = new JSONObject(fieldJson);
		//下载fieldNames, 把返回的json对象解析成一个JSONObject
		JSONArray jsonArray = responseJsonObject.getJSONArray("fieldNames");
		// Both arrays are sized from the server's JSON arrays, so their lengths can differ from
		// the number of fields read from fields.json.
		fieldNames = new String[jsonArray.length()];
		for(int i = 0; i < jsonArray.length(); i++) {
			if(jsonArray.get(i) != null) {
				fieldNames[i] = jsonArray.get(i).toString();
			}
		}
		//下载fieldValues
		jsonArray = responseJsonObject.getJSONArray("fieldValues");
		fieldValues = new String[jsonArray.length()];
		for(int i = 0; i < jsonArray.length(); i++) {
			if(jsonArray.get(i) != null) {
				// A JSON null becomes an empty string, which toFeatureRow treats as no value and
				// stores without type conversion.
				fieldValues[i] = jsonArray.isNull(i) ? "" : jsonArray.get(i).toString();
			}
		}
		//下载geometry
		JSONObject geometryJsonObject = responseJsonObject.optJSONObject("geometry");
		// Only POINT, LINE, REGION and TEXT are mapped. Any other type leaves geometry null, and
		// the feature is kept without a geometry.
		if(geometryJsonObject != null && geometryJsonObject.has("type")) {
			String geotype = geometryJsonObject.getString("type");
			if(geotype.equals("POINT")) {
				geometry = new GeoPoint();
			}else if(geotype.equals("LINE")) {
				geometry = new GeoLine();
			}else if(geotype.equals("REGION")) {
				geometry = new GeoRegion();
			}else if(geotype.equals("TEXT")) {
				geometry = new GeoText();
			}
			if(geometry != null) {
				// fromJson receives the whole geometry object, including its type key.
				geometry.fromJson(geometryJsonObject.toString());
			}
		}
		feature = new Feature(fieldNames, fieldValues, geometry);
		return feature;
	}

	private FieldInfo fetchFieldInfo(String serviceName, String datasourceName,
			String datasetName, String fieldUrl) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 25000);
		HttpPost httpPost = new HttpPost();
		FieldInfo fieldInfo = new FieldInfo();

		httpPost.setURI(new URI(fieldUrl + ".json?_method=GET"));

		HttpResponse response = httpClient.execute(httpPost);

		HttpEntity entity = response.getEntity();
		String fieldJson = EntityUtils.toString(entity, "UTF-8");
		// Every key in fieldInfo is read with a throwing getter. A missing name, defaultValue,
		// caption, maxLength, isRequired, isZeroLengthAllowed or type raises JSONException and
		// fails the whole download.
		JSONObject responseJsonObject = new JSONObject(fieldJson);
		//下载fieldInfo, 把返回的json对象解析成一个JSONObject
		JSONObject fieldInfoJsonObject = responseJsonObject.getJSONObject("fieldInfo");

		//下载name
		fieldInfo.setName(fieldInfoJsonObject.getString("name"));
		//下载defaultValue
		fieldInfo.setDefaultValue(fieldInfoJsonObject.getString("defaultValue"));
		//下载caption
		fieldInfo.setCaption(fieldInfoJsonObject.getString("caption"));
		//下载maxLength
		fieldInfo.setMaxLength(fieldInfoJsonObject.getInt("maxLength"));
		//下载isRequired
		fieldInfo.setRequired(fieldInfoJsonObject.getBoolean("isRequired"));
		//下载isZeroLengthAllowed
		fieldInfo.setZeroLengthAllowed(fieldInfoJsonObject.getBoolean("isZeroLengthAllowed"));
		//下载type
		String type = fieldInfoJsonObject.getString("type");
		// FieldType.parse turns the server's type string into the FieldType that drives the
		// conversions in toFeatureRow.
		fieldInfo.setType((FieldType)FieldType.parse(FieldType.class, type));
		return fieldInfo;
	}

	private FeatureSet.FeatureRow toFeatureRow(Feature feature, FieldInfos fieldInfos) {
		// A null feature or field list yields a null row, and download passes that row on to
		// addRecord.
		if(feature == null || fieldInfos == null) {
			return null;
		}
		FeatureSet.FeatureRow row = null;
		// DATETIME values must match the slash-separated pattern year/month/day hour:minute:second
		// to be turned into a Date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		row = new FeatureSet.FeatureRow();
		String[] fieldValues = feature.getFieldValues();
		// Values are paired with fields by position, so value i belongs to field i in fields.json
		// order. fieldValues must therefore have at least getCount() entries, or indexing throws
		// ArrayIndexOutOfBoundsException.
		for(int i = 0; i < fieldInfos.getCount(); i++) {
			FieldInfo fieldInfo = fieldInfos.get(i);
			FieldType fieldType = fieldInfo.getType();
			Object value = fieldValues[i];
			// Empty strings, including former JSON nulls, skip conversion. A non-empty value is
			// parsed by its field type; for example, "42" on an INT32 field becomes Integer 42.
			// Text that does not parse as the numeric type throws NumberFormatException out of
			// this method.
			if(!value.toString().equals("")) {
				//TODO 没有 FieldType.UNKNOWN, DataTypeToDotNetType(FieldType.UNKNOWN), FieldType.WTEXT,
				//FieldType.BINARY, FieldType.CHAR, FieldType.OLEEXEMPTION, FieldType.GEOMETRY
				if(fieldType.equals(FieldType.INT16)) {
					value = Short.valueOf(value.toString());
				}else if(fieldType.equals(FieldType.INT32)) {
					value = Integer.valueOf(value.toString());
				}else if(fieldType.equals(FieldType.INT64)) {
					value = Long.valueOf(value.toString());
				}else if(fieldType.equals(FieldType.SINGLE)) {
					value = Float.valueOf(value.toString());
				}else if(fieldType.equals(FieldType.DOUBLE)) {
					value = Double.valueOf(value.toString());
				}else if(fieldType.equals(FieldType.DATETIME)) {
					// A date that does not match the pattern is printed via printStackTrace, and
					// the raw string is stored instead.
					try {
						value = dateFormat.parse(value.toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else if(fieldType.equals(FieldType.TEXT)) {
					value = value.toString();
				}else if(fieldType.equals(FieldType.BYTE)) {
					value = Byte.valueOf(value.toString());
				}else if(fieldType.equals(FieldType.BOOLEAN)) {
					//TODO 怎么会在fieldValues里有Boolean值呢
					value = Boolean.valueOf(value.toString());
				}
			}
			// Types without a branch, and all empty values, are stored as the original String.
			row.put(fieldInfo, value);
		}
		// The geometry is handed over as it is and is null for features without a mapped geometry.
		row.setGeometry(feature.getGeometry());
		return row;
	}

	/**
	 * 下载指定的数据集数据到本地数据源datasource
	 * @param urlDataset - 数据集服务url
	 * @param datasource - 本地数据源对象
	 */
	public void downloadDataset(final String urlDataset, final Datasource datasource) {
		// isDataServiceRunning is shared with updateDataset. While a local download or update
		// runs, a new request is not queued; it is answered with what 165 and a notice string.
		if(isDataServiceRunning) {
			Message m = new Message();
			m.what = 165;
			m.obj = "正在下载数据集，下载结束后可以更新数据集";
			mHandle.sendMessage(m);
		}else {
			// The flag is set on the calling thread before the task is queued. The task itself
			// clears it after sending its result message.
			isDataServiceRunning = true;
			Runnable run = new Runnable() {

				@Override
				public void run() {
					Message m = null;
					// downloadDatasetFromServer catches exceptions and reports the outcome,
					// failures included, through the returned Message, so the flag is cleared
					// after a failed download too.
					m = downloadDatasetFromServer(urlDataset, datasource);
					mHandle.sendMessage(m);
					TaskThreadPool.getInstance().remove(this);
					isDataServiceRunning = false;
				}
			};
			TaskThreadPool.getInstance().execute(run);
		}
	}

	/**
	 * 更新已载入本地的数据集locDataset,具体为: 1.在本地相同数据源里创建相同名称的_Table表,也是同样的字段;2.添加服务器上此数据集新多的字段到locDataset,之前添加的字段不变 3.下载SmUserID比locDataset.MAX(SmUserID)大的Feature到locDataset;4.下载服务器上SmInnerFeatureID比_Table.MAX(SmInnerFeatureID)大的属性数据到_Table.
	 * @param datasetUrl
	 * @param locDataset
	 */
	public void updateDataset(final String datasetUrl, final DatasetVector locDataset) {
		if(isDataServiceRunning) {
			Message m = new Message();
			m.what = 165;
			m.obj = "正在下载或更新数据集，请在结束后再次更新";
			mHandle.sendMessage(m);
		}else {
			isDataServiceRunning = true;
			Runnable run = new Runnable() {

				@Override
				public void run() {
					Message m = null;
					// The same pattern as downloadDataset applies: the returned Message carries
					// success or failure, and the flag is reset afterwards.
					m = updateDatasetFromServer(datasetUrl, locDataset);
					mHandle.sendMessage(m);
					TaskThreadPool.getInstance().remove(this);
					isDataServiceRunning = false;
				}
			};
			TaskThreadPool.getInstance().execute(run);
		}
	}

	/**
	 * Synchronous worker behind downloadDataset. It makes sure a companion <name>_Table exists on
	 * the server, creates the dataset and its _Table locally, then fills the local dataset. On
	 * failure it returns what 163 with a String or exception; on success it returns a fresh
	 * handler message with what 165.
	 */
	protected Message downloadDatasetFromServer(String urlDataset, Datasource datasource) {
		Message m = new Message();
		if(urlDataset == null || datasource == null) {
			m.what = 163;
			m.obj = new String("IllegalArguments : urlDataset or datasource are null, when downloading dataset");
			return m;
		}
		try {
			// When the URL check fails, m is returned as isUrlDatasetExisted left it.
			if(!isUrlDatasetExisted(urlDataset, m)) {
				return m;
			}
			NamesInUrl namesInUrl = new NamesInUrl(urlDataset);
			String serviceName = "";
			String datasetName = namesInUrl.getDatasetName();
			String datasourceName = "";
			serviceName = namesInUrl.getseviceName();
			datasourceName = namesInUrl.getDatasourceName();
			// If the server has no dataset named <dataset>_Table, one is created there as a
			// TABULAR dataset in the same datasource.
			if(!isUrlDatasetExisted(urlDataset + "_Table", m)) {
				String urlDatasource = mUrl +
						"/iserver/services/" +
						serviceName +
						"/data/datasources/" +
						datasourceName;
				String datasetShortName = datasetName + "_Table";
				addDatasetOnServer(urlDatasource, datasetShortName, DatasetType.TABULAR, m);
			}
			// createLocalDataset refuses to run when either name already exists locally. This
			// makes downloadDataset work only for a dataset not yet present in datasource;
			// updateDataset handles existing ones.
			if(!createLocalDataset(urlDataset, datasource, m)) {
				return m;
			}
			// Despite its name, locTable here is the main dataset named datasetName, not the
			// _Table companion. The features with geometry are written into it.
			DatasetVector locTable = (DatasetVector) datasource.getDatasets().get(datasetName);
			//通过SQL查询得到本地最大的SmUserID
			QueryParameter query = new QueryParameter();
			query.setResultFields(new String[]{"MAX(SmUserID)"});
			query.setCursorType(CursorType.STATIC);
			query.setHasGeometry(false);
			Recordset res = locTable.query(query);
			// Reading MAX(SmUserID) on a freshly created dataset gives the starting threshold for
			// insertNewFeatures. An empty result leaves it at -1, so every server feature is inserted.
			maxSmUserId = -1;
			if(!res.isEOF()) {
				maxSmUserId = res.getInt32("MAX(SmUserID)");
			}
			res.dispose();
			query.dispose();
			// With hasGeometry true, every feature is downloaded with its geometry into one
			// FeatureSet and synced in a single pass.
			if(downloadFeatureSet(urlDataset, locTable, m, true) == false) {
				return m;
			}
			// On success m is replaced by a new handler message, so anything earlier steps wrote
			// into the old m is dropped.
			m = mHandle.obtainMessage(165);
			m.obj = new String("Download Dataset successfully.");
		} catch (Exception e) {
			e.printStackTrace();
			m.what = 163;
			m.obj = e;
		}

		return m;
	}

	/**
	 * Synchronous worker behind updateDataset. It returns what 163 when the server dataset type
	 * differs from locDataset's type, and makes sure both the server and local <name>_Table
	 * companions exist. It then syncs locDataset with geometry, and finally syncs the local _Table
	 * from the server _Table without geometry.
	 */
	protected Message updateDatasetFromServer(String urlDataset, DatasetVector locDataset) {
		Message m = new Message();
		if(urlDataset == null || locDataset == null) {
			m.what = 163;
			m.obj = new String("IllegalArguments: urlDataset or locDataset are null, when updeating dataset");
			return m;
		}
		try {
			if(!isUrlDatasetExisted(urlDataset, m)) {
				return m;
			}
			JSONObject responseJsonObj = null;
			responseJsonObj = downloadJSONObject(urlDataset, "GET", m, null);
			//type
			JSONObject datasetInfoObject = responseJsonObj.getJSONObject("datasetInfo");
			String typeString = datasetInfoObject.getString("type");
			DatasetType serverType = getDatasetType(typeString);
			DatasetType locType = locDataset.getType();
			if(!locType.equals(serverType)) {
				m.what = 163;
				m.obj = new String("Local dataset's type doesn't match with that of which dataset is on server.");
				return m;
			}

			NamesInUrl namesInUrl = new NamesInUrl(urlDataset);
			String serviceName = "";
			String datasetName = namesInUrl.getDatasetName();
			String datasourceName = "";
			serviceName = namesInUrl.getseviceName();
			datasourceName = namesInUrl.getDatasourceName();
			if(!isUrlDatasetExisted(urlDataset + "_Table", m)) {
				String urlDatasource = mUrl +
						"/iserver/services/" +
						serviceName +
						"/data/datasources/" +
						datasourceName;
				String datasetShortName = datasetName + "_Table";
				addDatasetOnServer(urlDatasource, datasetShortName, DatasetType.TABULAR, m);
			}
			DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
			datasetVectorInfo.setName(locDataset.getName() + "_Table");
			datasetVectorInfo.setEncodeType(EncodeType.NONE);
			datasetVectorInfo.setType(DatasetType.TABULAR);
			DatasetVector locTable = null;
			// The local companion is looked up by locDataset's own name, which can differ from the
			// dataset name in the URL.
			locTable = (DatasetVector) locDataset.getDatasource().getDatasets().get(locDataset.getName() + "_Table");
			if(locTable == null) {
				// A _Table created here gets one extra INT32 field with default value 0, alongside
				// the default fields of a tabular dataset.
				locTable = locDataset.getDatasource().getDatasets().create(datasetVectorInfo);
				//locTable自有的字段里只有SmInnerFeatureID
				//SMID,SmUserID等默认的字段是和空间对象相关的
				FieldInfo fieldInfo = new FieldInfo("SMInnerFeatureID", FieldType.INT32);
				fieldInfo.setDefaultValue("0");
				locTable.getFieldInfos().add(fieldInfo);

			}
			datasetVectorInfo.dispose();
			//取locDataset与_Table中SmUserID的最大值
			QueryParameter query = new QueryParameter();
			query.setResultFields(new String[]{"MAX(SmUserID)"});
			query.setCursorType(CursorType.STATIC);
			query.setHasGeometry(false);
			Recordset res = locDataset.query(query);
			if(!res.isEOF()) {
				maxSmUserId = res.getInt32("MAX(SmUserID)");
			}
			res.dispose();

			Recordset recordset = locTable.query(query);
			if(!recordset.isEOF()) {
				int maxsmUserIdInLocTable = recordset.getInt32("MAX(SmUserID)");
				// The threshold becomes the larger of MAX(SmUserID) in locDataset and in its
				// _Table. For example, 10 and 12 give 12, so only server features with SMID 13 or
				// more are inserted into locDataset.
				maxSmUserId = maxSmUserId > maxsmUserIdInLocTable ?
						maxSmUserId : maxsmUserIdInLocTable;
			}
			
			if(downloadFeatureSet(urlDataset, locDataset, m, true) == false) {
				return m;
			}
			recordset.dispose();

			//维护_Table,只下载比_Table中SmInnerFeatureID的最大值更大的属性数据
			query.setResultFields(new String[] {"MAX(SmInnerFeatureID)"});
			query.setCursorType(CursorType.STATIC);
			query.setHasGeometry(false);

			res = locTable.query(query);
			// The threshold is reset to -1 and then set from MAX(SmInnerFeatureID) of the local
			// _Table. The _Table pass therefore adds only server rows whose SMID exceeds the
			// largest one already stored there.
			maxSmUserId = -1;
			if(!res.isEOF()) {
				maxSmUserId = res.getInt32("MAX(SmInnerFeatureID)");
			}
			res.dispose();
			query.dispose();
			// With hasGeometry false, downloadFeatureSet syncs the _Table one row at a time.
			if(downloadFeatureSet(urlDataset + "_Table", locTable, m, false) == false) {
				return m;
			}

			m = mHandle.obtainMessage(165);
			m.obj = new String("Update Dataset successfully.");
		} catch (Exception e) {
			e.printStackTrace();
			m.what = 163;
			m.obj = e;
		}
		return m;
	}

	/**
	 * Creates an empty local <name>_Table with one INT32 SmInnerFeatureID field, plus an empty
	 * dataset with the server's type, description and projection type. Both name checks run before
	 * anything is created, so a false return leaves datasource unchanged, with m holding what 163
	 * and a message string.
	 */
	protected boolean createLocalDataset(String urlDataset, Datasource datasource, Message m) throws Exception {
		if(datasource == null || urlDataset == null) {
			m.what = 163;
			m.obj = new String("IllegalArguemts: urlDataset or datasource are null, when creating dataset");
			return false;
		}
		NamesInUrl namesInUrl = new NamesInUrl(urlDataset);
		String datasetName = namesInUrl.getDatasetName();
		String namedown1 = datasetName + "_Table";
		DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
		datasetVectorInfo.setName(namedown1);
		datasetVectorInfo.setEncodeType(EncodeType.NONE);
		datasetVectorInfo.setType(DatasetType.TABULAR);
		//创建_Table之前先检查本地有没有同名数据集
		if(datasource.getDatasets().contains(namedown1)) {
			// TODO 本地已有同名数据集时，是否应该默认去修改原数据集然后返回true???
			m.what = 163;
			m.obj = new String("The dataset named "+namedown1 +" already exists in local Datasource");
			datasetVectorInfo.dispose();
			return false;
		}

		JSONObject responseJsonObj = null;

		//下载数据集的json对象
		responseJsonObj = downloadJSONObject(urlDataset, "GET", m, null);

		// The server's dataset JSON must contain datasetInfo with type and description, and a
		// prjCoordSys object with a type. Any missing key throws out of this method.
		JSONObject datasetInfoObject = null;
		JSONObject prjCoordSysObj= null;
		//type
		datasetInfoObject = responseJsonObj.getJSONObject("datasetInfo");
		String typeString = datasetInfoObject.getString("type");
		//description
		String description = datasetInfoObject.getString("description");
		DatasetType serverType = getDatasetType(typeString);
		//prjCoordSys
		prjCoordSysObj = datasetInfoObject.getJSONObject("prjCoordSys");
		String prjCoordSysString = prjCoordSysObj.getString("type");
		// Only the projection type is carried over; no other setting from prjCoordSys is read.
		final PrjCoordSysType type = (PrjCoordSysType) PrjCoordSysType.parse(PrjCoordSysType.class, prjCoordSysString);
		PrjCoordSys prjCoordSys = new PrjCoordSys(type);

		DatasetVectorInfo datasetVectorInfoDataset = new DatasetVectorInfo();
		datasetVectorInfoDataset.setName(datasetName);
		datasetVectorInfoDataset.setType(serverType);
		datasetVectorInfoDataset.setEncodeType(EncodeType.NONE);

		if(datasource.getDatasets().contains(datasetName)) {
			m.what = 163;
			m.obj = new String("The dataset named "+datasetName +" already exists in local Datasource");
			datasetVectorInfo.dispose();
			datasetVectorInfoDataset.dispose();
			return false;
		}

		DatasetVector dataTable = datasource.getDatasets().create(datasetVectorInfo);
		//locTable自有的字段里只有SmInnerFeatureID
		//SMID,SmUserID等默认的字段是和空间对象相关的
		FieldInfo fieldInfo = new FieldInfo("SmInnerFeatureID", FieldType.INT32);
		fieldInfo.setDefaultValue("0");
		dataTable.getFieldInfos().add(fieldInfo);

		DatasetVector dataSet = datasource.getDatasets().create(datasetVectorInfoDataset);
		dataSet.setDescription(description);
		dataSet.setPrjCoordSys(prjCoordSys);
		// The projection and both info objects are disposed only after the datasets have been
		// created from them.
		prjCoordSys.dispose();
		datasetVectorInfo.dispose();
		datasetVectorInfoDataset.dispose();
		return true;
	}

	protected boolean downloadFeatureSet(String urlDataset, DatasetVector locDataset,
			Message m, boolean hasGeometry) throws Exception {
		// Uses the range fromIndex 0 to toIndex -1, the same pair that downloadAll sends.
		return downloadFeatureSet(urlDataset, locDataset, m, 0, -1, hasGeometry);
	}

	/**
	 * Synchronous counterpart of the asynchronous download: it fetches the field list and every
	 * feature of the dataset named in urlDataset, then hands them to syncFeatureSet. It returns
	 * true once done. Any HTTP or JSON failure propagates as an exception to the caller's catch.
	 */
	protected boolean downloadFeatureSet(String urlDataset, DatasetVector locDataset,
			Message m, int fromIndex, int toIndex, boolean hasGeometry) throws Exception {
		NamesInUrl namesInUrl = new NamesInUrl(urlDataset);
		String datasetName = namesInUrl.getDatasetName();
		String serviceName = "";
		String datasourceName = "";

		serviceName = namesInUrl.getseviceName();
		datasourceName = namesInUrl.getDatasourceName();

		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 25000);
		HttpGet httpGet = new HttpGet();
		FieldInfos fieldInfos = new FieldInfos();
		FeatureSet result = new FeatureSet(fieldInfos);
		fieldInfos = result.getFieldInfos();
		httpGet.setURI(new URI(mUrl +
				"/iserver/services/" +
				serviceName + "/data/datasources/" +
				datasourceName + "/datasets/" +
				datasetName + "/fields.json?" +
				"fromIndex=" + fromIndex + "&toIndex=" + toIndex));

		//下载fieldInfos
		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity entity = response.getEntity();
		String fieldJson = EntityUtils.toString(entity, "UTF-8");
		try {
			JSONObject responseJsonObject = new JSONObject(fieldJson);

			JSONArray jsonArray = responseJsonObject.getJSONArray("childUriList");
			for(int i = 0; i < jsonArray.length(); i++) {
				if(jsonArray.get(i) != null) {
					String fieldUrl = jsonArray.get(i).toString();
					FieldInfo fieldInfo = fetchFieldInfo(serviceName, datasourceName, datasetName, fieldUrl);
					fieldInfos.add(fieldInfo);
				}
			}
		}catch (Exception e) {
			throw e;
		}

		//下载features
		httpGet.setURI(new URI(mUrl +
				"/iserver/services/" +
				serviceName + "/data/datasources/" +
				datasourceName + "/datasets/" +
				datasetName + "/features.json?" +
				"fromIndex=" + fromIndex + "&toIndex=" + toIndex));
		response = httpClient.execute(httpGet);
		entity = response.getEntity();
		fieldJson = EntityUtils.toString(entity, "UTF-8");
		try {
			JSONObject responseJsonObject = new JSONObject(fieldJson);
			JSONArray jsonArray = responseJsonObject.getJSONArray("childUriList");
			Feature feature = null;
			String featureUrl = null;

			for(int i = 0; i < jsonArray.length(); i++) {
				if(jsonArray.get(i) != null) {
					featureUrl = jsonArray.get(i).toString();
					// fetchFeatureByUrl reads geometry only when hasGeometry is true.
					feature = fetchFeatureByUrl(featureUrl, hasGeometry);
					if(hasGeometry) {
						if(feature != null) {
							FeatureSet.FeatureRow row = toFeatureRow(feature, fieldInfos);
							result.addRecord(row);
						}
					}else {
						// Without geometry, each row is wrapped in its own single-row FeatureSet
						// and synced at once, and syncFeatureSet disposes that set. syncFeatureSet
						// deletes missing records only for non-TABULAR datasets, so syncing row by
						// row into a TABULAR _Table removes nothing.
						FeatureSet.FeatureRow row = toFeatureRow(feature, fieldInfos);
						result = new FeatureSet(fieldInfos);
						result.addRecord(row);
						syncFeatureSet(result, locDataset);
					}
				}
			}
			// With geometry, the full set is synced once, so deleteMissingFeatures compares local
			// records against every downloaded feature.
			if(hasGeometry) {
				syncFeatureSet(result, locDataset);
			}
		}catch (Exception e) {
			throw e;
		}
		return true;
	}

	private Feature fetchFeatureByUrl(String featureUrl, boolean hasGeometry) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 25000);
		HttpPost httpPost = new HttpPost();
		Feature feature = null;
		String[] fieldNames = null;
		String[] fieldValues = null;
		Geometry geometry = null;

		httpPost.setURI(new URI(featureUrl + ".json?_method=GET"));
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity entity = response.getEntity();
		String fieldJson = EntityUtils.toString(entity, "UTF-8");

		JSONObject responseJsonObject = new JSONObject(fieldJson);
		//下载fieldNames, 把返回的json对象解析成一个JSONObject
		JSONArray jsonArray = responseJsonObject.getJSONArray("fieldNames");
		fieldNames = new String[jsonArray.length()];
		for(int i = 0; i < jsonArray.length(); i++) {
			if(jsonArray.get(i) != null) {
				fieldNames[i] = jsonArray.get(i).toString();
			}
		}
		//下载fieldValues
		jsonArray = responseJsonObject.getJSONArray("fieldValues");
		fieldValues = new String[jsonArray.length()];
		for(int i = 0; i < jsonArray.length(); i++) {
			if(jsonArray.get(i) != null) {
				fieldValues[i] = jsonArray.isNull(i) ? "" : jsonArray.get(i).toString();
			}
		}
		//下载geometry
		if(hasGeometry) {
			// getJSONObject throws when the response has no geometry object, so with hasGeometry
			// true every feature must carry one. Unmapped geometry types still leave geometry
			// null.
			JSONObject geometryJsonObject = responseJsonObject.getJSONObject("geometry");
			if(geometryJsonObject != null && geometryJsonObject.has("type")) {
				String geotype = geometryJsonObject.getString("type");
				if(geotype.equals("POINT")) {
					geometry = new GeoPoint();
				}else if(geotype.equals("LINE")) {
					geometry = new GeoLine();
				}else if(geotype.equals("REGION")) {
					geometry = new GeoRegion();
				}else if(geotype.equals("TEXT")) {
					geometry = new GeoText();
				}
				if(geometry != null) {
					geometry.fromJson(geometryJsonObject.toString());
				}
			}
		}
		// A Feature is returned in every case, with null geometry when hasGeometry is false.
		feature = new Feature(fieldNames, fieldValues, geometry);
		return feature;
	}

	/**
	 * 把FeatureSet同步到locDataset
	 * @param featureSet
	 * @param locDataset
	 */
	private boolean syncFeatureSet(FeatureSet featureSet, DatasetVector locDataset) {
		if(locDataset == null || featureSet == null) {
			return false;
		}
		// An empty featureSet is disposed and counts as success: no fields are added and nothing
		// is deleted.
		if(featureSet.isEOF()) {
			featureSet.dispose();
			return true;
		}
		Recordset recordset = null;
		// The local key column is SmUserID for spatial datasets and SmInnerFeatureID for TABULAR
		// ones. Server SMID values are matched against this column.
		String keyFiledNameServer = "SmUserID";
		if(locDataset.getType().equals(DatasetType.TABULAR)) {
			keyFiledNameServer = "SmInnerFeatureID";
		}
		//向locDataset添加属性字段
		FieldInfos fieldInfos = featureSet.getFieldInfos();
		// Server fields missing locally, matched by name, are appended to locDataset. Existing
		// fields are left as they are, and a failed add is only logged.
		for(int i = 0, count1 = fieldInfos.getCount(); i < count1; i++) {
			String fieldname = fieldInfos.get(i).getName();
			if(locDataset.getFieldInfos().indexOf(fieldname) != -1) {
				//locDataset已有该字段,不用添加进去
			}else {
				if(locDataset.getFieldInfos().add(fieldInfos.get(i)) == -1) {
					Log.w("DataDownloadService", "字段 “"+fieldname+"”添加失败");
				}
			}
		}
		QueryParameter query = new QueryParameter();
		// The filter key>0 limits deletion candidates to records that carry a server key.
		String exp = keyFiledNameServer+">"+0;
		query.setAttributeFilter(exp);
		query.setCursorType(CursorType.DYNAMIC);
		// This recordset is opened only to test for emptiness. For a non-empty spatial dataset it
		// is replaced by the filtered query result before deleteMissingFeatures runs.
		recordset = locDataset.getRecordset(false, CursorType.DYNAMIC);
		//非空且不是纯属性数据集时,删除locDataset中在线数据库已经删除了的Feature
		if(!recordset.isEmpty() && !locDataset.getType().equals(DatasetType.TABULAR)) {
			recordset.dispose();
			recordset = locDataset.query(query);
			if(!recordset.isEmpty()) {
				deleteMissingFeatures(recordset, featureSet);
			}
		}
		recordset.dispose();
		
		// Insertion runs after deletion, so rows added in this pass are never checked for deletion
		// in the same pass.
		recordset = locDataset.getRecordset(true, CursorType.DYNAMIC);
		
		insertNewFeatures(recordset, featureSet);
		recordset.dispose();
		// featureSet is disposed here, so callers must not use it after this method returns.
		featureSet.dispose();
		return true;
	}

	/**
	 * 把featureSet中的新要素添加到recordset
	 * @param recordset
	 * @param featureSet
	 */
	private void insertNewFeatures(Recordset recordset, FeatureSet featureSet) {
		// Copies each featureSet row whose SMID exceeds maxSmUserId into recordset within one
		// batch edit. The batch is committed by editor.update and recordset.update after the loop.
		int uidServer = 0;
		String keyFiledNameServer = "SmUserID";
		if(recordset == null || featureSet == null) {
			return;
		}
		featureSet.getFeatureCount();
		if(recordset.getDataset().getType().equals(DatasetType.TABULAR)){
			keyFiledNameServer = "SmInnerFeatureID";
		}
		FieldInfos fieldInfosClient = recordset.getFieldInfos();
		FieldInfos fieldInfosServer = featureSet.getFieldInfos();
		recordset.moveFirst();
		featureSet.moveFirst();
		Recordset.BatchEditor editor = recordset.getBatch();
		editor.begin();
		while(!featureSet.isEOF()) {
			//从FeatureSet添加到Recordset
			uidServer = featureSet.getInt32("SMID");
			//只添加SMID比本地已有最大值大的要素
			if(uidServer > maxSmUserId) {
				Geometry geometry = featureSet.getGeometry();
				// Fields are paired by position up to the shorter of the two counts. Local field i
				// is tested for being a system field, while the value is read by the server field
				// name at i, so both lists are assumed to line up.
				int fieldCount = recordset.getFieldCount() < featureSet.getFieldCount() ? recordset.getFieldCount() : featureSet.getFieldCount() ;
				recordset.addNew(geometry);
				for(int i = 0; i < fieldCount; i++) {
					FieldInfo fieldInfo1 = fieldInfosClient.get(i);
					String fieldnaed1 = fieldInfosServer.get(i).getName();
					Object object1 = featureSet.getFieldValue(fieldnaed1);
					// The server's SmID value goes into the local key column, and other local
					// system fields keep their defaults. For example, server SMID 57 with a
					// threshold of 50 is inserted with SmUserID 57 into a spatial dataset.
					if(fieldInfo1.isSystemField() && !fieldnaed1.equals("SmID")) {
						//不是SmID的系统字段
						//跳过,保持默认值
					}else {
						if(fieldnaed1.equals("SmID")) {
							recordset.setFieldValue(keyFiledNameServer, object1);
						}else {
							//不是关键字段且具有有效值时才写入
							if(!(fieldInfo1.getName().equals(keyFiledNameServer)) && !(object1.toString().equals(""))) {
								recordset.setFieldValue(fieldnaed1, object1);
							}
						}
					}
				}
				// The geometry read from featureSet is disposed once addNew has used it.
				if(geometry != null) {
					geometry.dispose();
				}
			}
			featureSet.moveNext();
		}
		editor.update();
		recordset.update();
	}

	/**
	 * 删除recordset中在featureSet里找不到对应SMID的记录
	 * @param recordset
	 * @param featureSet  featureSet
	 */
	private void deleteMissingFeatures(Recordset recordset, FeatureSet featureSet) {
		// For each local record with a nonzero key, scans the whole featureSet for an equal SMID
		// and deletes the record when none matches, which costs local times server comparisons.
		// For example, local keys 3, 5 and 8 against server SMIDs 3 and 8 delete only the record
		// with key 5.
		int uidClient = 0, uidServer = 0;
		if(recordset == null || featureSet == null) {
			return;
		}
		String keyFiledNameServer = "SmUserID";
		if(recordset.getDataset().getType().equals(DatasetType.TABULAR)) {
			keyFiledNameServer = "SmInnerFeatureID";
		}
		recordset.moveFirst();
		featureSet.moveFirst();
		while(!recordset.isEOF()) {
			uidClient = recordset.getInt32(keyFiledNameServer);
			//关键字段为0的数据不进行处理
			if(uidClient == 0) {
				recordset.moveNext();
				continue;
			}
			boolean isfound = false;
			featureSet.moveFirst();
			//通过SMID寻找
			while(!featureSet.isEOF()) {
				uidServer = featureSet.getInt32("SMID");
				if(uidServer == uidClient) {
					isfound = true;
					break;
				}
				featureSet.moveNext();
			}
			// After edit, delete and update, the loop does not call moveNext; only a record that
			// was found advances the cursor explicitly.
			if(!isfound) {
				recordset.edit();
				recordset.delete();
				recordset.update();
			}else {
				recordset.moveNext();
			}
		}
	}
	
}
