/*
 * Pulls datasets from a REST map service and either hands them back as in-memory feature sets or
 * merges them into a local datasource. The download methods read the `/fields.json` and
 * `/features.json` listings for an index range, then fetch each child URI one by one. Each field
 * URI becomes a FieldInfo and each feature URI becomes a FeatureSet record, and the result or the
 * exception is posted to mHandle from a runnable given to ThreadManager. downloadDataset and
 * updateDataset check isDataServiceRunning, prepare the local dataset and its companion "_Table"
 * tabular dataset, and record the highest id already stored in maxServerId. downloadFeatureSet and
 * mergeFeatureSet then add missing fields, delete local features absent on the server, and append
 * only records whose SMID exceeds maxServerId. Every HTTP request builds a fresh client through
 * createHttpClient.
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
import com.torrerio.data.Geometry;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/** 对地图服务下载要素集为数据集信息 */
public class DataDownloadService extends ServiceBase {
	/**
	 * Highest server id already stored locally. downloadDatasetFromServer and
	 * updateDatasetFromServer set it before each downloadFeatureSet call, and appendFeatures
	 * appends only remote records whose SMID is greater. It is instance state shared by the worker
	 * runnables, and only the dataset jobs consult isDataServiceRunning before starting.
	 */
	private int maxServerId = -1;

	public DataDownloadService(String mapUrl) {
		super(mapUrl);
	}

	/**
	 * The null check throws on the calling thread; all network work runs later inside the
	 * runnable. posStart and posEnd go to the server unchanged as fromIndex and toIndex, and
	 * downloadAll uses 0 and -1.
	 */
	public void download(final String urlDataset, final int posStart, final int posEnd) {
		if (urlDataset == null) {
			throw new NullPointerException(" The fullUrl is null.");
		}
		Runnable runnable = new Runnable() {

			public void run() {
				// Connect timeout is 25 s and read timeout is 60 s; fetchFeature, fetchFieldInfo
				// and downloadFeatureSet repeat the same values.
				BasicHttpParams parpams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(parpams, 25000);
				HttpConnectionParams.setSoTimeout(parpams, 60 * 1000);
				HttpClient httpClient = createHttpClient(parpams);
				HttpGet httpRequest = new HttpGet();
				HttpResponse response = null;
				FieldInfos fieldInfos = new FieldInfos();
				FeatureSet featureSet = new FeatureSet(fieldInfos);
				Message msg = null;
				// Re-reads the collection from the feature set, so the fields added below go into
				// the collection the set itself reports, not necessarily the local object passed
				// to its constructor.
				fieldInfos = featureSet.getFieldInfos();
				FeatureSet.FeatureRecord record;
				Feature feature;
				String responseFields, responseFeature;
				JSONObject resultFields, resultFeature;
				try {
					// 获取fieldInfo集合
					httpRequest.setURI(new URI(urlDataset + "/fields.json?fromIndex=" + posStart + "&toIndex="
							+ posEnd));
					response = httpClient.execute(httpRequest);
					responseFields = EntityUtils.toString(response.getEntity(), "UTF-8");
					resultFields = new JSONObject(responseFields);
					JSONArray childUriListFields = resultFields.getJSONArray("childUriList");
					// The listing holds only URIs, so each field costs one more request. The order
					// of adds matters because toFeatureRecord pairs the i-th field with the i-th
					// feature value.
					for (int i = 0; i < childUriListFields.length(); i++) {
						if (childUriListFields.get(i) != null) {
							String uriFields = childUriListFields.get(i).toString();
							FieldInfo fieldInfo = fetchFieldInfo(uriFields);
							fieldInfos.add(fieldInfo);
						}
					}

					// 获取要素类集和
					httpRequest.setURI(new URI(urlDataset + "/features.json?fromIndex=" + posStart + "&toIndex=" + posEnd));
					response = httpClient.execute(httpRequest);
					responseFeature = EntityUtils.toString(response.getEntity(), "UTF-8");
					resultFeature = new JSONObject(responseFeature);
					JSONArray childUriListFeature = resultFeature.getJSONArray("childUriList");
					// Each feature URI is fetched separately through fetchFeature. Any failed
					// request or parse throws and abandons the whole download through the catch
					// below.
					for (int i = 0; i < childUriListFeature.length(); i++) {
						if (childUriListFeature.get(i) != null) {
							String uriFeature = childUriListFeature.get(i).toString();
							feature = fetchFeature(uriFeature);
							// 将每个要素转换成FeatureSet的一个记录，并将记录添加到FeaturSet集合中
							record = toFeatureRecord(feature, fieldInfos);
							featureSet.addFeatureRecord(record);
						}
					}
					// Success sends message 164 with no payload and then 162 carrying the
					// FeatureSet. Both paths remove this runnable from ThreadManager once they
					// finish.
					mHandle.obtainMessage(164).sendToTarget();
					msg = mHandle.obtainMessage(162);
					msg.obj = featureSet;
					mHandle.sendMessage(msg);
					ThreadManager.getInstance().removeThread(this);// 服务结束后移除线程
				} catch (Exception e) {
					// Any exception, including JSON or number-format errors from the helpers, is
					// delivered as message 163 with the exception as obj.
					msg = mHandle.obtainMessage(163);
					msg.obj = e;
					mHandle.sendMessage(msg);
					ThreadManager.getInstance().removeThread(this);// 服务结束后移除线程
				}
			}
		};
		ThreadManager.getInstance().addThread(runnable);
	}

	public void downloadAll(String url) {
		download(url, 0, -1);
	}

	/**
	 * @param mapServiceName
	 *            地图服务的名字
	 * @param datasourceName
	 *            服务中数据源的名字
	 * @param datasetName
	 *            当前要获取HTTPResponse的数据集的名字
	 */
	public void downloadAll(String mapServiceName, String datasourceName, String datasetName) {
		download(mapServiceName, datasourceName, datasetName, 0, -1);
	}

	/**
	 * @param mapServiceName
	 *            地图服务的名字
	 * @param datasourceName
	 *            服务中数据源的名字
	 * @param datasetName
	 *            当前要获取HTTPResponse的数据集的名字
	 */
	public void download(String mapServiceName, String datasourceName, String datasetName, final int posStart,
			final int posEnd) {
		if (mapServiceName == null || datasourceName == null || datasetName == null) {
			throw new NullPointerException(" One or more params are null.");
		}
		// Builds the dataset URL from the service base. For example, names "map", "ds" and "roads"
		// give mUrl + "/services/map/data/datasources/ds/datasets/roads".
		StringBuilder url = new StringBuilder();
		url.append(mUrl);
		url.append("/services/");
		url.append(mapServiceName);
		url.append("/data/datasources/");
		url.append(datasourceName);
		url.append("/datasets/");
		url.append(datasetName);
		download(url.toString(), posStart, posEnd);
	}

	/** 由Url访问直接生成要素对象 */
	private Feature fetchFeature(String urlFeature) throws Exception {
		Geometry geometry = null;
		Feature feature = null;
		BasicHttpParams parpams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(parpams, 25000);
		HttpConnectionParams.setSoTimeout(parpams, 60 * 1000);

		HttpClient httpClient = createHttpClient(parpams);
		HttpPost httpRequest = new HttpPost();
		HttpResponse response = null;

		// 生成HttpResquest
		String url = urlFeature + ".json?_method=GET";
		httpRequest.setURI(new java.net.URI(url));
		response = httpClient.execute(httpRequest);
		String responseFeature = EntityUtils.toString(response.getEntity(), "UTF-8");

		// 解析生成Feature对象
		JSONObject featureInfo = new JSONObject(responseFeature);
		JSONArray fileName = featureInfo.getJSONArray("fieldNames");
		String[] fieldNames = new String[fileName.length()];
		for (int i = 0; i < fileName.length(); i++) {
			if (fileName.get(i) != null) {
				fieldNames[i] = fileName.get(i).toString();
			}
		}

		JSONArray fieldName_Value = featureInfo.getJSONArray("fieldValues");
		String[] fieldName_Values = new String[fieldName_Value.length()];
		for (int i = 0; i < fieldName_Value.length(); i++) {
			if (fieldName_Value.get(i) != null) {
				fieldName_Values[i] = fieldName_Value.get(i).toString();
			}
		}
		JSONObject geometryInfo = featureInfo.getJSONObject("geometry");
		if (geometryInfo != null && geometryInfo.has("type")) {
			String str = geometryInfo.getString("type");
			// createGeoByType picks the Geometry subclass from the type string, and fromJson then
			// fills it from the same JSON object.
			geometry = this.createGeoByType(str);
			geometry.fromJson(geometryInfo.toString());
		}
		feature = new Feature(fieldNames, fieldName_Values, geometry);
		return feature;
	}

	/** 由urlFieldInfo生成字段信息 */
	private FieldInfo fetchFieldInfo(String urlFieldInfo) throws Exception {
		BasicHttpParams parpams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(parpams, 25000);
		HttpConnectionParams.setSoTimeout(parpams, 60 * 1000);
		HttpClient httpClient = createHttpClient(parpams);
		HttpPost httpRequest = new HttpPost();
		HttpResponse response = null;
		FieldInfo fieldInfo = new FieldInfo();

		// 生成HttpResquest
		String url = urlFieldInfo + ".json?_method=GET";
		httpRequest.setURI(new java.net.URI(url));
		response = httpClient.execute(httpRequest);
		String responseFieldInfo = EntityUtils.toString(response.getEntity(), "UTF-8");

		// 解析字段属性信息
		JSONObject feildinfoObject = new JSONObject(responseFieldInfo);
		JSONObject fieldInfoObject = feildinfoObject.getJSONObject("fieldInfo");
		fieldInfo.setName(fieldInfoObject.getString("name"));
		fieldInfo.setRequired(fieldInfoObject.getBoolean("isRequired"));
		fieldInfo.setCaption(fieldInfoObject.getString("caption"));
		fieldInfo.setZeroLengthAllowed(fieldInfoObject.getBoolean("isZeroLengthAllowed"));
		String type = fieldInfoObject.getString("type");
		fieldInfo.setType((FieldType) FieldType.parse(FieldType.class, type));
		// An empty default on a required field is replaced by a typed one: "0" for INT16, INT32
		// and INT64, and the text "null" for TEXT. Other types get no default. A non-empty
		// default, or any default of a non-required field, is copied as the server sent it.
		if (fieldInfoObject.getString("defaultValue").isEmpty() && fieldInfo.isRequired()) {
			if (fieldInfo.getType() == FieldType.INT16 || fieldInfo.getType() == FieldType.INT32
					|| fieldInfo.getType() == FieldType.INT64) {
				fieldInfo.setDefaultValue("0");
			} else if (fieldInfo.getType() == FieldType.TEXT) {
				fieldInfo.setDefaultValue("null");
			}
		} else {
			fieldInfo.setDefaultValue(fieldInfoObject.getString("defaultValue"));
		}
		// TEXT fields always get a maximum length of 255 whatever the server reports; every other
		// type takes the server's maxLength.
		if (fieldInfo.getType() == FieldType.TEXT) {
			fieldInfo.setMaxLength(255);
		} else {
			fieldInfo.setMaxLength(fieldInfoObject.getInt("maxLength"));
		}
		return fieldInfo;
	}

	/** 将单个要素转化为FeatureSet的一个记录 */
	private FeatureSet.FeatureRecord toFeatureRecord(Feature feature, FieldInfos fieldInfos) {
		FeatureSet.FeatureRecord mRecord = null;
		if (feature != null && fieldInfos != null) {
			// The date format is fixed, so a DATETIME value looks like "2000/01/31 13:05:00". A
			// new formatter is created on each call.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			mRecord = new FeatureSet.FeatureRecord();
			Object fieldValueO = null;
			String[] fieldValueS = feature.getFieldValues();
			for (int i = 0; i < fieldInfos.getCount(); i++) {
				FieldInfo fieldInfo = fieldInfos.get(i);
				FieldType type = fieldInfo.getType();
				// Requires at least as many values as fields. A shorter array throws
				// ArrayIndexOutOfBoundsException, and a null value throws on toString.
				fieldValueO = fieldValueS[i];
				// Empty strings stay as "" for every type. A non-numeric text in a numeric field
				// throws NumberFormatException out of the whole download.
				if (!fieldValueO.toString().equals("")) {
					if (type.equals(FieldType.INT16)) {
						fieldValueO = Short.valueOf(fieldValueO.toString());
					} else if (type.equals(FieldType.INT32)) {
						// For INT32 only, the texts "null" and "NULL" are kept as strings instead
						// of being parsed.
						if (!fieldValueO.toString().equals("null") && !fieldValueO.toString().equals("NULL")) {
							fieldValueO = Integer.valueOf(fieldValueO.toString());
						}
					} else if (type.equals(FieldType.INT64)) {
						fieldValueO = Long.valueOf(fieldValueO.toString());
					} else if (type.equals(FieldType.SINGLE)) {
						fieldValueO = Float.valueOf(fieldValueO.toString());
					} else if (type.equals(FieldType.DOUBLE)) {
						fieldValueO = Double.valueOf(fieldValueO.toString());
					} else if (type.equals(FieldType.DATETIME)) {
						try {
							// A date that fails to parse is logged and stays as the original
							// string. Types not listed below also keep the string.
							fieldValueO = sdf.parse(fieldValueO.toString());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else if (type.equals(FieldType.TEXT)) {
						fieldValueO = fieldValueO.toString();
					} else if (type.equals(FieldType.BYTE)) {
						fieldValueO = Byte.valueOf(fieldValueO.toString());
					} else if (type.equals(FieldType.BOOLEAN)) {
						fieldValueO = Boolean.valueOf(fieldValueO.toString());
					}
				}
				mRecord.put(fieldInfo, fieldValueO);
			}
			mRecord.setGeometry(feature.getGeometry());
		} else {
			return null;
		}
		return mRecord;
	}

	/**
	 * While the flag is set, only sends message 165 with a busy text and starts nothing. Otherwise
	 * it sets the flag and a worker runs downloadDatasetFromServer and posts its message. The
	 * success message also uses 165, so the two can only be told apart by obj.
	 */
	public void downloadDataset(final String urlDataset, final Datasource datasource) {
		if(isDataServiceRunning){
			Message msg = new Message();
			msg.what = 165;
			msg.obj = "正在下载数据集，下载结束后可以更新数据集";
			mHandle.sendMessage(msg);
		}else {
			isDataServiceRunning = true;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Message msg = null;
					msg = downloadDatasetFromServer(urlDataset, datasource);
					mHandle.sendMessage(msg);
					ThreadManager.getInstance().removeThread(this);
					// The flag is cleared after the result is sent. downloadDatasetFromServer
					// turns its exceptions into messages, so this line runs even when the download
					// fails.
					isDataServiceRunning = false;
				}
			};
			ThreadManager.getInstance().addThread(runnable);
		}
	}

	/**
	 * Same guard and worker pattern as downloadDataset, running updateDatasetFromServer instead.
	 */
	public void updateDataset(final String urlDataset, final DatasetVector locDataset) {
		if(isDataServiceRunning){
			Message msg = new Message();
			msg.what = 165;
			msg.obj = "正在下载或更新数据集，请在结束后再次更新"; 
			mHandle.sendMessage(msg);
		}else{
			isDataServiceRunning = true;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Message msg = null;
					msg = updateDatasetFromServer(urlDataset, locDataset);
					mHandle.sendMessage(msg);
					ThreadManager.getInstance().removeThread(this);
					isDataServiceRunning = false;
				}
			};
			ThreadManager.getInstance().addThread(runnable);
		}
	}

	/**
	 * Returns errors as a Message instead of throwing: 163 with a text or an exception, or
	 * whatever an inherited check wrote into msg. The success result is a fresh 165 message.
	 */
	protected Message downloadDatasetFromServer(String urlDataset, Datasource datasource) {
		Message msg = new Message();
		if (urlDataset == null || datasource == null) {
			msg.what = 163;
			msg.obj = new String("IllegalArguments : urlDataset or datasource are null, when downloading dataset");
			return msg;
		}
		try {
			// isUrlDatasetExisted receives msg, and on false the method returns msg as that call
			// left it.
			if (!isUrlDatasetExisted(urlDataset, msg)) {
				return msg;
			}
			NamesInUrl nameInUrl = new NamesInUrl(urlDataset);
			String server_CAD_name = nameInUrl.getDatasetName();
			// Ensures the server also has the companion tabular dataset, named after the dataset
			// plus "_Table", creating it under the datasource URL when the check fails.
			String url_ProprtyTable = urlDataset + "_Table";
			if (!isUrlDatasetExisted(url_ProprtyTable, msg)) {
				String datasourceUrl = nameInUrl.getDatasourceUrl();
				addDatasetOnServer(datasourceUrl, server_CAD_name + "_Table", DatasetType.TABULAR, msg);
			}
			// 1. 创建空的数据集
			if (!createLocalDataset(urlDataset, datasource, msg)) {
				return msg;
			}
			// 2. 查询本地数据集中已有的最大SmUserID，作为maxServerId
			DatasetVector localDataset = (DatasetVector) (datasource.getDatasets().get(server_CAD_name));
			QueryParameter queryParameter = new QueryParameter();
			queryParameter.setResultFields(new String[] { "MAX(SmUserID)" });
			queryParameter.setCursorType(CursorType.STATIC);
			queryParameter.setHasGeometry(false);
			Recordset rs = localDataset.query(queryParameter);
			// An empty dataset leaves maxServerId at -1, so every remote SMID is inserted.
			maxServerId = -1;
			// If existing rows hold SmUserID 3 and 8, maxServerId becomes 8, and appendFeatures
			// later inserts only remote SMIDs 9 and up.
			if (!rs.isEOF()) {
				maxServerId = rs.getInt32("MAX(SmUserID)");
			}
			// 释放资源
			rs.dispose();
			queryParameter.dispose();
			// 3. 下载数据
			if (!downloadFeatureSet(urlDataset, localDataset, msg, true)) {
				return msg;
			}
			msg = mHandle.obtainMessage(165);
			msg.obj = new String("Download Dataset successfully.");
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 163;
			msg.obj = e;
		}
		return msg;
	}

	/**
	 * Refreshes an existing local dataset and its "_Table" companion from the server, following
	 * the numbered steps below, and reports through the returned Message in the same way as
	 * downloadDatasetFromServer.
	 */
	protected Message updateDatasetFromServer(String urlDataset, DatasetVector locDataset) {
		Message msg = new Message();
		if (urlDataset == null || locDataset == null) {
			msg.what = 163;
			msg.obj = new String("IllegalArguments: urlDataset or locDataset are null, when updeating dataset");
			return msg;
		}
		try {
			// 1.根据urlDataset访问服务器上的数据集是否存在，并且类型与localDataset是否匹配
			// 2.检查服务器上SM属性备份表是否存在，不存着创建之
			// 3.检查本地属性备份表是否存在，不存在创建之
			// 4.查询本地数据集和本地属性备份表最大ID
			// 5.服务器->本地空间数据集
			// 6.服务器SM属性备份表->本地属性备份表
			if (!isUrlDatasetExisted(urlDataset, msg)) {
				return msg;
			}
			JSONObject json = downloadJSONObject(urlDataset, "GET", msg, null);
			JSONObject datasetInfo;
			datasetInfo = json.getJSONObject("datasetInfo");
			DatasetType mDatasetType = getDatasetType(datasetInfo.getString("type"));
			// The server's type string is mapped with getDatasetType and must equal the local
			// dataset's type, or the update stops with 163 before anything is written.
			if (!locDataset.getType().equals(mDatasetType)) {
				msg.what = 163;
				msg.obj = new String("Local dataset's type doesn't match with that of which dataset is on server.");
				return msg;
			}

			NamesInUrl nameInUrl = new NamesInUrl(urlDataset);
			String server_CAD_name = nameInUrl.getDatasetName();
			String url_ProprtyTable = urlDataset + "_Table";
			if (!isUrlDatasetExisted(url_ProprtyTable, msg)) {
				String datasourceUrl = nameInUrl.getDatasourceUrl();
				addDatasetOnServer(datasourceUrl, server_CAD_name + "_Table", DatasetType.TABULAR, msg);
			}
			// 3.检查本地属性备份表是否存在，不存在创建之
			DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
			datasetVectorInfo.setName(locDataset.getName() + "_Table");
			datasetVectorInfo.setEncodeType(EncodeType.NONE);
			datasetVectorInfo.setType(DatasetType.TABULAR);
			DatasetVector propertyLocDt_tmp = null;
			propertyLocDt_tmp = (DatasetVector) locDataset.getDatasource().getDatasets()
					.get(locDataset.getName() + "_Table");
			// The local companion table is created only when missing, with an INT32 inner id field
			// defaulting to 0.
			if (propertyLocDt_tmp == null) {
				propertyLocDt_tmp = locDataset.getDatasource().getDatasets().create(datasetVectorInfo);
				FieldInfo SmInnerFeatureID = new FieldInfo("SMInnerFeatureID", FieldType.INT32);
				SmInnerFeatureID.setDefaultValue("0");
				propertyLocDt_tmp.getFieldInfos().add(SmInnerFeatureID);
			}
			datasetVectorInfo.dispose();
			// 4.查询本地数据集和本地属性备份表最大ID
			QueryParameter queryParameter = new QueryParameter();
			queryParameter.setResultFields(new String[] { "MAX(SmUserID)" });
			queryParameter.setCursorType(CursorType.STATIC);
			queryParameter.setHasGeometry(false);
			Recordset rs = locDataset.query(queryParameter);
			if (!rs.isEOF()) {
				maxServerId = rs.getInt32("MAX(SmUserID)");
			}
			rs.dispose();
			// maxServerId becomes the larger of the two maxima. A dataset maximum of 12 and a
			// table maximum of 15 give 15. maxServerId is not reset to -1 before the first query.
			rs = propertyLocDt_tmp.query(queryParameter);
			if (!rs.isEOF()) {
				int temp_tmp = rs.getInt32("MAX(SmUserID)");
				maxServerId = maxServerId > temp_tmp ? maxServerId : temp_tmp;
			}
			// 5.服务器->本地空间数据集
			if (!downloadFeatureSet(urlDataset, locDataset, msg, true)) {
				return msg;
			}
			// 6.服务器->本地属性备份表数据集
			rs.dispose();
			// Before the table download, the threshold is reset to -1 and then replaced by the
			// table's own MAX(SmInnerFeatureID), so table records are compared only against ids
			// already in the table.
			queryParameter.setResultFields(new String[] { "MAX(SmInnerFeatureID)" });
			queryParameter.setCursorType(CursorType.STATIC);
			queryParameter.setHasGeometry(false);
			rs = propertyLocDt_tmp.query(queryParameter);
			maxServerId = -1;
			if (!rs.isEOF()) {
				maxServerId = rs.getInt32("MAX(SmInnerFeatureID)");
			}
			rs.dispose();
			queryParameter.dispose();
			// genGeometry false makes downloadFeatureSet merge each record separately into the
			// table without geometry.
			if (!downloadFeatureSet(urlDataset + "_Table", propertyLocDt_tmp, msg, false)) {
				return msg;
			}
			msg = mHandle.obtainMessage(165);
			msg.obj = new String("Update Dataset successfully.");
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 163;
			msg.obj = e;
		}
		return msg;
	}

	/** 根据服务上的数据集信息创建本地数据集及其属性表 */
	protected boolean createLocalDataset(String urlDataset, Datasource datasource, Message msg) throws Exception {
		if (datasource == null || urlDataset == null) {
			msg.what = 163;
			msg.obj = new String("IllegalArguemts: urlDataset or datasource are null, when creating dataset");
			return false;
		}
		NamesInUrl nameInUrl = new NamesInUrl(urlDataset);
		String server_CAD_name = nameInUrl.getDatasetName();
		String local_CAD_name = server_CAD_name;
		String local_attrTable_name = local_CAD_name + "_Table";
		// 创建Table型dataset
		DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
		datasetVectorInfo.setName(local_attrTable_name);
		datasetVectorInfo.setEncodeType(EncodeType.NONE);
		datasetVectorInfo.setType(DatasetType.TABULAR);
		if (datasource.getDatasets().contains(local_attrTable_name)) {
			// 数据集已经存在
			msg.what = 163;
			msg.obj = new String("The dataset named " + local_attrTable_name + " already exists in local Datasource");
			datasetVectorInfo.dispose();
			return false;
		}
		// 从服务上下载数据集信息
		JSONObject json = downloadJSONObject(urlDataset, "GET", msg, null);
		JSONObject datasetInfo;
		datasetInfo = json.getJSONObject("datasetInfo");
		String server_CAD_type = datasetInfo.getString("type");
		String server_CAD_description = datasetInfo.getString("description");
		// 获取坐标系
		DatasetType server_CAD_datasetType = getDatasetType(server_CAD_type);
		JSONObject prjCoordSysInfo = datasetInfo.getJSONObject("prjCoordSys");
		String server_CAD_prjCoordSysType = prjCoordSysInfo.getString("type");
		// The server's projection type string is parsed into PrjCoordSysType, and a PrjCoordSys
		// built from it is applied to the new dataset.
		PrjCoordSysType prjCoordSysType = (PrjCoordSysType) PrjCoordSysType.parse(PrjCoordSysType.class,
				server_CAD_prjCoordSysType);
		PrjCoordSys mPrjCoordSys = new PrjCoordSys(prjCoordSysType);
		DatasetVectorInfo subDatasetVectorInfo = new DatasetVectorInfo();
		subDatasetVectorInfo.setName(local_CAD_name);
		subDatasetVectorInfo.setType(server_CAD_datasetType);
		subDatasetVectorInfo.setEncodeType(EncodeType.NONE);
		if (datasource.getDatasets().contains(local_CAD_name)) {
			// 数据集已经存在
			msg.what = 163;
			msg.obj = new String("The dataset named " + local_CAD_name + " already exists in local Datasource");
			datasetVectorInfo.dispose();
			subDatasetVectorInfo.dispose();
			return false;
		}
		// The table is created, and given SmInnerFeatureID INT32 with default 0, before the
		// spatial dataset. The field is the id key that mergeFeatureSet uses for tabular datasets.
		DatasetVector mDatasetVector = (DatasetVector) (datasource.getDatasets().create(datasetVectorInfo));
		FieldInfo SmInnerFeatureID = new FieldInfo("SmInnerFeatureID", FieldType.INT32);
		SmInnerFeatureID.setDefaultValue("0");
		mDatasetVector.getFieldInfos().add(SmInnerFeatureID);
		// 创建datasetVector型的dataset
		mDatasetVector = (DatasetVector) (datasource.getDatasets().create(subDatasetVectorInfo));
		// 更新本地数据集信息
		mDatasetVector.setDescription(server_CAD_description);
		mDatasetVector.setPrjCoordSys(mPrjCoordSys);
		// The PrjCoordSys and both info objects are disposed only after setPrjCoordSys and the
		// create calls have used them.
		mPrjCoordSys.dispose();
		datasetVectorInfo.dispose();
		subDatasetVectorInfo.dispose();
		return true;
	}

	protected boolean downloadFeatureSet(String urlDataset, DatasetVector locDataset, Message msg, boolean genGeometry)
			throws Exception {
		// Passes the full range, fromIndex 0 and toIndex -1, to the ranged overload.
		return downloadFeatureSet(urlDataset, locDataset, msg, 0, -1, genGeometry);
	}

	/**
	 * Downloads fields and features like download, but writes them into locDataset. Returns true
	 * whenever it finishes, so every failure arrives as an exception.
	 */
	protected boolean downloadFeatureSet(String urlDataset, DatasetVector locDataset, Message msg, final int posStart,
			final int posEnd, boolean genGeometry) throws Exception {
		BasicHttpParams parpams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(parpams, 25000);
		HttpConnectionParams.setSoTimeout(parpams, 60 * 1000);
		HttpClient httpClient = createHttpClient(parpams);
		HttpGet httpRequest = new HttpGet();
		HttpResponse response = null;
		FieldInfos fieldInfos = new FieldInfos();
		FeatureSet featureSet = new FeatureSet(fieldInfos);
		fieldInfos = featureSet.getFieldInfos();

		// 获取FieldInfo集合
		String fieldsUrl = urlDataset + "/fields.json?fromIndex=" + posStart + "&toIndex=" + posEnd;
		httpRequest.setURI(new URI(fieldsUrl));
		response = httpClient.execute(httpRequest);
		String responseFields = EntityUtils.toString(response.getEntity(), "UTF-8");
		JSONObject resultFields = new JSONObject(responseFields);
		JSONArray json_fieldInfo = resultFields.getJSONArray("childUriList");
		for (int i = 0; i < json_fieldInfo.length(); i++) {
			if (json_fieldInfo.get(i) != null) {
				String fieldInfoUrl = json_fieldInfo.get(i).toString();
				FieldInfo fieldInfo_eche = fetchFieldInfo(fieldInfoUrl);
				fieldInfos.add(fieldInfo_eche);
			}
		}
		// 获取要素集合
		String resultFeatureUrl = urlDataset + "/features.json?fromIndex=" + posStart + "&toIndex=" + posEnd;
		httpRequest.setURI(new URI(resultFeatureUrl));
		response = httpClient.execute(httpRequest);
		String resulteFeatureSet = EntityUtils.toString(response.getEntity(), "UTF-8");
		JSONObject featureJson = new JSONObject(resulteFeatureSet);
		JSONArray json_featureId = featureJson.getJSONArray("childUriList");
		for (int i = 0; i < json_featureId.length(); i++) {
			if (json_featureId.get(i) != null) {
				String featureIdUrl = json_featureId.get(i).toString();
				Feature feature = fetchFeatureOptGeometry(featureIdUrl, genGeometry);
				// With geometry, records gather in one FeatureSet that is merged once after the
				// loop. Without geometry, each record goes into its own new single-record
				// FeatureSet and is merged immediately.
				if (genGeometry) {
					if (feature != null) {
						FeatureSet.FeatureRecord featureRecord = toFeatureRecord(feature, fieldInfos);
						featureSet.addFeatureRecord(featureRecord);
					}
				} else {
					FeatureSet.FeatureRecord expFeatureSetTmp = toFeatureRecord(feature, fieldInfos);
					// 将记录添加到FeaturSet集合中
					featureSet = new FeatureSet(fieldInfos);
					featureSet.addFeatureRecord(expFeatureSetTmp);
					mergeFeatureSet(featureSet, locDataset);
				}
			}
		}
		if (genGeometry) {
			// 从FeatureSet集合添加到locDataset
			mergeFeatureSet(featureSet, locDataset);
		}
		return true;
	}

	/**
	 * Same request and parsing as fetchFeature, except geometry is read only when genGeometry is
	 * true. A geometry object without a "type" member then leaves the feature with a null geometry
	 * instead of failing.
	 */
	private Feature fetchFeatureOptGeometry(String urlFeature, boolean genGeometry) throws Exception {
		Geometry geometry = null;
		Feature feature = null;
		BasicHttpParams parpams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(parpams, 25000);
		HttpConnectionParams.setSoTimeout(parpams, 60 * 1000);
		HttpClient httpClient = createHttpClient(parpams);
		HttpPost httpRequest = new HttpPost();
		HttpResponse response = null;

		// 生成HttpResquest
		String url = urlFeature + ".json?_method=GET";
		httpRequest.setURI(new java.net.URI(url));
		response = httpClient.execute(httpRequest);
		String responseFeature = EntityUtils.toString(response.getEntity(), "UTF-8");

		// 解析生成Feature对象
		JSONObject featureInfo = new JSONObject(responseFeature);
		JSONArray fileName = featureInfo.getJSONArray("fieldNames");
		String[] fieldNames = new String[fileName.length()];
		for (int i = 0; i < fileName.length(); i++) {
			if (fileName.get(i) != null) {
				fieldNames[i] = fileName.get(i).toString();
			}
		}

		JSONArray fieldName_Value = featureInfo.getJSONArray("fieldValues");
		String[] fieldName_Values = new String[fieldName_Value.length()];
		for (int i = 0; i < fieldName_Value.length(); i++) {
			if (fieldName_Value.get(i) != null) {
				fieldName_Values[i] = fieldName_Value.get(i).toString();
			}
		}
		if (genGeometry) {
			JSONObject geometryInfo = featureInfo.getJSONObject("geometry");
			if (geometryInfo != null && geometryInfo.has("type")) {
				String str = geometryInfo.getString("type");
				geometry = this.createGeoByType(str);
			}
			if (geometry != null) {
				geometry.fromJson(geometryInfo.toString());
			}
		}
		feature = new Feature(fieldNames, fieldName_Values, geometry);
		return feature;
	}

	/**
	 * Merges a downloaded FeatureSet into a local dataset and always disposes the FeatureSet
	 * before returning true. Returns false only for null arguments.
	 */
	private boolean mergeFeatureSet(FeatureSet featureSet, DatasetVector localDataset) {
		if (localDataset == null || featureSet == null) {
			return false;
		}
		String internalFieldName = "SmUserID";
		// Tabular datasets key server ids in SmInnerFeatureID and spatial ones in SmUserID.
		// appendFeatures and removeMissingFeatures make the same choice.
		if (localDataset.getType().equals(DatasetType.TABULAR)) {
			internalFieldName = "SmInnerFeatureID";
		}
		FieldInfos fieldInfos_remote = featureSet.getFieldInfos();
		int fieldCount = fieldInfos_remote.getCount();
		String fieldName_tmp = null;
		// 1. 将fieldInfos_remote中本地缺少的字段添加到localDataset
		for (int k = 0; k < fieldCount; k++) {
			fieldName_tmp = fieldInfos_remote.get(k).getName();
			if (localDataset.getFieldInfos().indexOf(fieldName_tmp) == -1) {
				if (localDataset.getFieldInfos().add(fieldInfos_remote.get(k)) == -1) {
					// 字段添加失败
					Log.w("DataDownloadService", "字段 “" + fieldName_tmp + "”添加失败");
				}
			}
		}

		// 2. featureSet为空时无需合并记录
		if (featureSet.isEOF()) {
			featureSet.dispose();
			return true;
		}

		// 删除localDataset中被服务器删除的地物
		QueryParameter queryParameter = new QueryParameter();
		queryParameter.setAttributeFilter(internalFieldName + ">0");
		queryParameter.setCursorType(CursorType.DYNAMIC);
		// Deletion runs only for non-tabular datasets that already have rows, and only over rows
		// whose server id is above 0.
		Recordset rs_loc = localDataset.getRecordset(false, CursorType.DYNAMIC);
		if (!rs_loc.isEmpty() && !localDataset.getType().equals(DatasetType.TABULAR)) {
			rs_loc.dispose();
			rs_loc = localDataset.query(queryParameter);
			if (!rs_loc.isEmpty()) {
				removeMissingFeatures(rs_loc, featureSet);
			}
		}
		rs_loc.dispose();

		// 插入服务器新建的地物
		rs_loc = localDataset.getRecordset(true, CursorType.DYNAMIC);
		appendFeatures(rs_loc, featureSet);

		rs_loc.dispose();
		featureSet.dispose();
		return true;
	}

	// feature都不为Null的情况下, 向本地数据集附录远程数据集
	private void appendFeatures(Recordset localRS, FeatureSet remoteFS) {
		if (null == localRS || null == remoteFS) {
			return;
		}
		long remoteRSRecordCount = 0;
		String internalFieldName = "SmUserID";
		remoteRSRecordCount = remoteFS.getFeatureCount();
		if (localRS.getDataset().getType().equals(DatasetType.TABULAR)) {
			internalFieldName = "SmInnerFeatureID";
		}

		FieldInfos localRSFieldInfos = localRS.getFieldInfos();
		FieldInfos remoteRSFieldInfos = remoteFS.getFieldInfos();

		String fieldName_t = null;
		String valueT = null;
		Object fieldValueO = null;
		localRS.moveFirst();
		remoteFS.moveFirst();

		FieldInfo localTmpInfo = null;
		// 对insert操作赋值
		Recordset.BatchEditor localRSBatch = localRS.getBatch();
		// The records are added inside the loop and committed by the batch update at the end.
		localRSBatch.begin();
		int SMID = 0;
		Geometry geometry_tmp = null;
		while (!remoteFS.isEOF()) {
			// 取出FeatureSetById根据Id插入地物
			SMID = remoteFS.getInt32("SMID");
			if (SMID > maxServerId) {
				// 有新的地物，要添加到本地
				geometry_tmp = remoteFS.getGeometry();
				// Fields are paired by position up to the smaller count. A local recordset with 5
				// fields and a remote set with 7 copies only positions 0 to 4.
				int realFieldCount = localRS.getFieldCount() < remoteFS.getFieldCount() ? localRS.getFieldCount()
						: remoteFS.getFieldCount();
				localRS.addNew(geometry_tmp);
				for (int j = 0; j < realFieldCount; j++) {
					fieldValueO = null;
					localTmpInfo = localRSFieldInfos.get(j);
					FieldInfo remoteFSFieldInfo = remoteRSFieldInfos.get(j);
					fieldName_t = remoteFSFieldInfo.getName();
					fieldValueO = remoteFS.getFieldValue(fieldName_t);
					// 跳过系统字段（SmID除外）、空值，以及非必填字段的"null"值
					if (!remoteFSFieldInfo.isSystemField() || fieldName_t.equals("SmID")) {
						if (fieldName_t.equals("SmID")) {
							localRS.setFieldValue(internalFieldName, fieldValueO);
							continue;
						}
						// The remote internal id field itself is not copied, so it cannot
						// overwrite the id just set from SmID.
						if(fieldName_t.equals(internalFieldName))
							continue;
						valueT = fieldValueO.toString();
						if (valueT.equals("")) {
							continue;
						}

						// This compares the value with the literal "null" by content. A
						// non-required field is therefore skipped when the value is that text.
						if (remoteFSFieldInfo.isRequired() || !"null".equals(fieldValueO)) {
							localRS.setFieldValue(fieldName_t, fieldValueO);
						}
					}
				}
				// The remote geometry is disposed once addNew has used it.
				if(geometry_tmp != null){
					geometry_tmp.dispose();
				}
			}
			remoteFS.moveNext();
		}
		// The batch update commits the records added since begin, and localRS.update follows.
		localRSBatch.update();
		localRS.update();
		geometry_tmp = null;
		fieldValueO = null;
	}

	// 删除本地被服务器删除的地物
	private void removeMissingFeatures(Recordset localRS, FeatureSet remoteFS) {
		if (null == localRS || null == remoteFS) {
			return;
		}
		int baseSrcId = 0;
		int localSMID = 0;
		boolean isHadId = false;
		String internalFieldName = "SmUserID";
		if (localRS.getDataset().getType().equals(DatasetType.TABULAR)) {
			internalFieldName = "SmInnerFeatureID";
		}
		localRS.moveFirst();
		remoteFS.moveFirst();
		while (!localRS.isEOF()) {
			baseSrcId = localRS.getInt32(internalFieldName);
			if (baseSrcId == 0) {
				continue;
			}
			remoteFS.moveFirst();
			isHadId = false;
			while (!remoteFS.isEOF()) {
				localSMID = remoteFS.getInt32("SMID");
				if (localSMID == baseSrcId) {
					// 数据集已经存在此条记录
					isHadId = true;
					break;
				}
				remoteFS.moveNext();
			}
			// Only rows that are kept advance the cursor with moveNext. A missing row is deleted
			// and updated in place.
			if (isHadId) {
				// 存在此条件记录不用删除
				localRS.moveNext();
			} else {
				// 服务器上不存在此条记录
				localRS.delete();
				localRS.update();
			}
		}
	}

	/** 创建支持http和https的HttpClient */
	private synchronized HttpClient createHttpClient(HttpParams parpams) {
		HttpClient client;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			// 设定支持http和https
			HttpProtocolParams.setVersion(parpams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(parpams, "UTF-8");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(parpams, registry);
			client = new DefaultHttpClient(ccm, parpams);
		} catch (Exception e) {
			client = new DefaultHttpClient(parpams);
		}
		return client;
	}
}
