/*
 * Sends map queries to an iServer REST endpoint and turns the JSON reply into a FeatureSet. The
 * URL overload checks that a full map URL splits into this object's root URL and the service and
 * map names in param, then delegates. The two-argument query posts the request on a TaskThreadPool
 * worker and reports through the inherited handler mHandle: 164 then 162 with the result on
 * success, 163 with an error string or exception on failure. parseFeatureSet converts the first
 * recordset into typed rows and geometries.
 */
package com.torrerio.services;

import android.os.Message;
import android.util.Log;

import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoPoint3D;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometry;
import com.torrerio.imb.jsonlib.SiJsonArray;
import com.torrerio.imb.jsonlib.SiJsonObject;

import java.net.URI;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class QueryService extends ServiceBase {

	/**
	 * 使用URL为地图服务地址来构造一个查询服务对象
	 * 
	 * @param url
	 *            地图服务的地址
	 */
	public QueryService(String url) {
		super(url);
	}

	/**
	 * 根据服务信息进行查询，根据是否包含几何数据和属性数据，相应选择通过SELECT语句和SPATIAL 过滤器。
	 * 
	 * @param inputUrl
	 *            要查询服务的入口url，比如：
	 *            http://server/iserver/services/example/maps/world@2k
	 *            将本服务的URL设为：http://server，则queryInputUrl 设为
	 *            http://server/iserver/services/example/maps/world@2k 
	 * @param param
	 *            ： 构建要查询的业务需要的信息
	 * @param queryMode
	 *            ： 包括属性SQL查询、空间查询、最近查询、距离查询、范围查询。
	 *            
	 *            在几何信息不为空的情况下：
	 *            
	 *            当查询模式为SQL查询或空间查询时，会把几何信息作为空间过滤器；
	 *            
	 *            当查询模式为最近查询或距离查询时，会把几何信息的中心点作为查询点，对要素进行查询；
	 *            
	 *            当查询模式为范围查询时，会把几何信息的范围，作为范围查询的结果列表。
	 */
	public void query(String inputUrl, ServiceQueryParameter param,
			QueryMode queryMode) {
		int index1 = -1;
		int index2 = -1;
		// index3 is the start offset for each substring and moves forward past each matched
		// marker.
		int index3 = 0;
		index1 = inputUrl.indexOf("/iserver/services/");
		if (index1 < 0) {
			throw new IllegalArgumentException(inputUrl
					+ " is not a correct iServer Map url");
		}
		String url = inputUrl.substring(index3, index1);
		if (!url.equals(mUrl)) {
			throw new IllegalArgumentException("This url:" + url
					+ " does not contain is service");
		}
		index3 = index1 + "/iserver/services/".length();
		index2 = inputUrl.indexOf("/maps/");
		if (index2 < 0) {
			throw new IllegalArgumentException(inputUrl
					+ " is not a correct iServer Map url");
		} else {
			// In the same example index3 points past "/iserver/services/" and index2 at "/maps/",
			// giving "example".
			String serviceName = inputUrl.substring(index3, index2);
			if (!serviceName.equals(param.getQueryServiceName())) {
				throw new IllegalArgumentException(
						"Url and param is mismatching");
			} else {
				index3 = index2 + "/maps/".length();
				// The map name runs to the end of the string, so a trailing slash or query string
				// makes it differ from param's map name.
				String mapName = inputUrl.substring(index3);
				if (mapName.equals(param.getQueryMapName())) {
					// The current URL is saved and restored around the delegated call.
					String tempUrl = getUrl();
					this.setUrl(url);
					this.query(param, queryMode);
					this.setUrl(tempUrl);
				} else {
					throw new IllegalArgumentException(
							"Url and param is mismatching");
				}

			}
		}
	}

	/**
	 * 要求服务setUrl唯一标示符的地址为地图服务的根地址 根据服务信息进行查询
	 * 
	 * @param param
	 *            ： 构建要查询的业务需要的信息
	 * @param queryMode
	 *            ： 包括属性SQL查询、空间查询、最近查询、距离查询、范围查询。
	 *            
	 *            在几何信息不为空的情况下：
	 *            
	 *            当查询模式为SQL查询或空间查询时，会把几何信息作为空间过滤器；
	 *            
	 *            当查询模式为最近查询或距离查询时，会把几何信息的中心点作为查询点，对要素进行查询；
	 *            
	 *            当查询模式为范围查询时，会把几何信息的范围，作为范围查询的结果列表。
	 */
	public void query(final ServiceQueryParameter param,
			final QueryMode queryMode) {
		// A null param returns at once without sending any handler message.
		if (param == null) {
			return;
		}
		// The geometry is cloned before the task is scheduled. The worker serializes and then
		// disposes the clone, never the caller's geometry.
		final Geometry geom = param.getQueryGeomety() == null?null:param.getQueryGeomety().clone();
		Runnable r = new Runnable() {
			public void run() {
				try {
					
					// Java http 连接参数设置
					HttpClient h = new DefaultHttpClient();
					// Timeouts are in milliseconds: 60 s to wait for data, 25 s to connect.
					h.getParams().setIntParameter("http.socket.timeout", 60000);
					h.getParams().setIntParameter(
							"http.connection.timeout", 25000);

					HttpPost post = new HttpPost();
					post.setURI(new URI(mUrl + "/iserver/services/"
							+ param.getQueryServiceName() + "/maps/"
							+ param.getQueryMapName()
							+ "/queryResults.json?returnPostAction=true&getMethodForm=true&returnContent=true"));
					SiJsonObject postParam = new SiJsonObject(param.toJson());
					if (geom != null) {
						postParam.put("geometry", geom.toJson());
						geom.dispose();
					}
					// An unmatched or null queryMode leaves this empty, and the empty string is
					// still sent.
					String queryModeParam = "";
					if (queryMode == QueryMode.BoundsQuery) {
						queryModeParam = "BoundsQuery";
					} else if (queryMode == QueryMode.DistanceQuery) {
						queryModeParam = "DistanceQuery";
					} else if (queryMode == QueryMode.FindNearest) {
						queryModeParam = "FindNearest";
					} else if (queryMode == QueryMode.SpatialQuery) {
						queryModeParam = "SpatialQuery";
					} else if (queryMode == QueryMode.SqlQuery) {
						queryModeParam = "SqlQuery";
					}
					postParam.put("queryMode", queryModeParam);

					// The body is encoded as UTF-8. postParam can be disposed once its text is
					// copied into the entity.
					StringEntity postEntity = new StringEntity(
							postParam.toString(), "UTF-8");
					postParam.dispose();
					post.setEntity(postEntity);

					// 执行请求
					HttpResponse response = h.execute(post);

					// 检查response的status是否为ok
					StatusLine status = response.getStatusLine();
					// 得到服务器响应的内容
					HttpEntity entity = response.getEntity();
					// The body is read before the status check because error replies carry their
					// message in the JSON under error.errorMsg.
					String content = EntityUtils.toString(entity, "utf-8");
					// Only 200 and 201 count as success. If an error body is not the expected
					// JSON, the exception goes to the catch block, which still sends 163, but with
					// the exception as obj.
					if (status.getStatusCode() != 200&&status.getStatusCode()!=201) {
						SiJsonObject jsonError = new SiJsonObject(content);
						SiJsonObject error = jsonError.getJsonObject("error");
						String error_msg = error.getString("errorMsg");
						// 163：请求失败
						Message msg = QueryService.this.mHandle
								.obtainMessage(163);
						msg.obj = error_msg;
						QueryService.this.mHandle.sendMessage(msg);
						jsonError.dispose();
						// Every exit path removes this runnable from the pool.
						TaskThreadPool.getInstance().remove(this);
						return;
					}

					// Any other option leaves both flags false, so rows are added with neither
					// attributes nor geometry.
					boolean getAttribute = false;
					boolean getGeometry = false;
					if (param.getQueryOption() == QueryOption.ATTRIBUTE) {
						getAttribute = true;
						getGeometry = false;
					} else if (param.getQueryOption() == QueryOption.GEOMETRY) {
						getAttribute = false;
						getGeometry = true;
					}
					if (param.getQueryOption() == QueryOption.ATTRIBUTEANDGEOMETRY) {
						getAttribute = true;
						getGeometry = true;
					}

					// result is null when currentCount is 0, and it is still delivered as the obj
					// of 162.
					FeatureSet result = parseFeatureSet(content,
							getAttribute, getGeometry);
					// 164：请求成功；162：返回查询结果
					Message startMsg = QueryService.this.mHandle
							.obtainMessage(164);
					// 164 is queued before 162 on the same handler, so the success signal arrives
					// ahead of the result.
					startMsg.sendToTarget();
					Message okMsg = QueryService.this.mHandle
							.obtainMessage(162);
					okMsg.obj = result;
					QueryService.this.mHandle.sendMessage(okMsg);
					TaskThreadPool.getInstance().remove(this);
				} catch (Exception e) {
					// Any failure, including parse errors, ends here. Handlers of 163 must
					// therefore accept either a String or an exception in obj.
					Message error_message = QueryService.this.mHandle
							.obtainMessage(163);
					error_message.obj = e;
					QueryService.this.mHandle.sendMessage(error_message);
					TaskThreadPool.getInstance().remove(this);
				}
			}
		};
		TaskThreadPool.getInstance().execute(r);
	}

	/**
	 * Reads only the first recordset and takes the row count from currentCount, capped at the
	 * number of features in that recordset.
	 */
	private FeatureSet parseFeatureSet(String content, boolean getAttribute,
			boolean getGeometry) {
		FeatureSet featureSet = null;
		
		SiJsonObject jsonObject = new SiJsonObject(content);
		// A count of 0 returns null rather than an empty FeatureSet, and recordsets is never read.
		int count = jsonObject.getInt("currentCount");// 查询返回的要素个数
		if (count == 0) {
			Log.i("QueryService", "nothing to be queryed");
			jsonObject.dispose();
			return null;
		}
		SiJsonArray recordsets = jsonObject.getJsonArray("recordsets");

		SiJsonObject record = recordsets.getJsonObject(0);
		SiJsonArray features = record.getJsonArray("features");
		SiJsonArray fields = null;
		SiJsonArray fieldTypes = null;
		SiJsonArray fieldCaptions = null;
		// The FieldInfos object is always created, even if empty, because the FeatureSet
		// constructor rejects null.
		FieldInfos featureInfos = new FieldInfos();
		if (getAttribute) {
			fields = record.getJsonArray("fields");
			fieldTypes = record.getJsonArray("fieldTypes");
			fieldCaptions = record.getJsonArray("fieldCaptions");

			// fields, fieldTypes and fieldCaptions are read as parallel arrays indexed by the same
			// i.
			for (int i = 0; i < fields.getArraySize(); i++) {
				FieldInfo info = new FieldInfo();
				String fieldName = fields.getString(i);
				String fieldType = fieldTypes.getString(i);
				String fieldCaption = fieldCaptions.getString(i);
				info.setName(fieldName);
				info.setType((FieldType) FieldType.parse(FieldType.class, fieldType));
				info.setCaption(fieldCaption);
				featureInfos.add(info);
			}
		}

		featureSet = new FeatureSet(featureInfos);
		// For example, currentCount 10 with 7 features yields 7 rows, and currentCount 3 with 7
		// features yields 3.
		int featureCount = Math.min(count, features.getArraySize());
		for (int m = 0; m < featureCount; m++) {
			FeatureSet.FeatureRow row = new FeatureSet.FeatureRow();
			SiJsonObject feature = features.getJsonObject(m);
			if (getAttribute) {
				SiJsonArray fieldNames = feature.getJsonArray("fieldNames");
				SiJsonArray fieldValues = feature.getJsonArray("fieldValues");
				for (int j = 0; j < fieldNames.getArraySize(); j++) {
					String fieldName = fieldNames.getString(j);
					String fieldValue = fieldValues.getString(j);
					// An empty value stays "", which the FeatureSet getters detect through
					// toString().equals("") and turn into 0, false or the current date.
					Object valueObject = "";
					if (!fieldValue.equals("")) {
						// The type is taken by position j from the recordset's fieldTypes, so each
						// feature's fieldNames must follow the same order as fields.
						String curFieldType = fieldTypes.getString(j);
						// 判断当前字段类型，并进行转换
						if (curFieldType.equals("INT16")) {
							valueObject =Short.valueOf(fieldValue.toString());
						} else if (curFieldType.equals("INT32")) {
							valueObject =Integer.valueOf(fieldValue.toString());
						} else if (curFieldType.equals("INT64")) {
							valueObject =Long.valueOf(fieldValue.toString());
						} else if (curFieldType.equals("SINGLE")) {
							valueObject =Float.valueOf(fieldValue.toString());
						} else if (curFieldType.equals("DOUBLE")) {
							valueObject =Double.valueOf(fieldValue.toString());
						} else if (curFieldType.equals("DATETIME")) {
							// Date.parse returns milliseconds since the epoch and throws
							// IllegalArgumentException on text it cannot parse, which ends the
							// task with 163.
							Date date = new Date(Date.parse(fieldValue.toString()));
							valueObject =date;
						} else if (curFieldType.equals("TEXT")) {
							valueObject =fieldValue.toString();
						} else if (curFieldType.equals("BYTE")) {
							valueObject = Byte.valueOf(fieldValue.toString()) ;
						} else if (curFieldType.equals("BOOLEAN")) {
							valueObject = Boolean.valueOf(fieldValue.toString());
						} else if(curFieldType.equals("WTEXT")){
							// A non-empty value whose type matches none of these strings stays "".
							valueObject = fieldValue;
						}
					}
					row.put(featureInfos.get(fieldName), valueObject);
				}
				fieldNames.dispose();
				fieldValues.dispose();
			}

			// 几何数据转换
			if (getGeometry) {
				Geometry geometry = null;
				SiJsonObject geometryJson = feature.getJsonObject("geometry");
				String type = geometryJson.getString("type");
				// If the type string matches none of the known types, geometry stays null and the
				// row gets no geometry. The 3D checks are separate ifs, but the strings are
				// distinct, so at most one assignment happens.
				if (type.equals("POINT")) {
					geometry = new GeoPoint();
				} else if (type.equals("LINE")) {
					geometry = new GeoLine();
				} else if (type.equals("REGION")) {
					geometry = new GeoRegion();
				} else if (type.equals("TEXT")) {
					geometry = new GeoText();
				}
				
				if (type.equals("POINT3D")) {
					geometry = new GeoPoint3D();
				} 
				
				if (type.equals("LINE3D")) {
					geometry = new GeoLine3D();
				}
				
				if (type.equals("REGION3D")) {
					geometry = new GeoRegion3D();
				} 
				
				// The geometry is attached only when the type is known and fromJson reports success.
				if (geometry != null && geometry.fromJson(geometryJson.toString())) {
					row.setGeometry(geometry);
				}
				geometryJson.dispose();
			}
			
			// addRecord drops a row equal to one already added (same field map and geometry), so
			// the set can hold fewer than featureCount rows.
			featureSet.addRecord(row);
			feature.dispose();
		}
		
		// The field arrays were fetched only when attributes were requested, so each one is
		// disposed only if it is non-null.
		if (fieldCaptions != null) {
			fieldCaptions.dispose();
		}
		if (fields != null) {
			fields.dispose();
		}
		if (fieldTypes != null) {
			fieldTypes.dispose();
		}
		
		// The JSON wrappers are disposed only after all rows are built, because rows hold
		// converted values rather than JSON nodes.
		record.dispose();
		features.dispose();
		recordsets.dispose();
		jsonObject.dispose();
		return featureSet;
	}

}
