/*
 * Sends a map query to a REST map service and turns the JSON reply into a FeatureSet that is
 * delivered through the inherited Handler. query(parameter, mode) builds a queryResults.json URI
 * from mUrl and the parameter's service and map names, adds a queryMode field to the parameter's
 * JSON, and posts it on a worker thread started by ServiceBase.TaskQueue. The reply is checked for
 * status and size, then parseFeatures builds the field definitions and one record per feature.
 * Results reach the caller's ResponseCallback only as Handler messages: Request_Faild on error, or
 * Request_Success followed by Rosponse_Success on success.
 */
package com.torrerio.services;

import android.os.Message;
import android.util.Log;

import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometry;

import java.net.URI;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
 * 查询服务。
 * <p>
 * 查询结果通过{@link ResponseCallback#receiveResponse(FeatureSet)}返回。
 */
public class QueryService extends ServiceBase {

    /**
     * 构造函数
     *
     * @param url 服务端地址
     */
    public QueryService(String url) {
        super(url);
    }

    /**
     * 通过服务进行空间查询
     *
     * @param dataSrcAddress 服务地址(iServer Map query摘要服务地址)
     * @param parameter      查询参数类
     * @param mode           查询模式
     */
    public void query(String dataSrcAddress, ServiceQueryParameter parameter, QueryMode mode) {
        int i; // 指针
        String dst; // 根结点地址

        // 参数合法性检查
        // 检查服务url地址规范性
        i = -1;
        int index = 0;
        dst = "/iserver/services/";
        if ((i = dataSrcAddress.indexOf(dst)) < 0) {
            throw new IllegalArgumentException(dataSrcAddress + " is not a correct iServer Map url");
        }
        String url = dataSrcAddress.substring(index, i);
        if (!url.equals(mUrl)) {
            throw new IllegalArgumentException("This url:" + url + " does not contain is service");
        }
        // 检查参数与url一致性
        index = i + dst.length();
        dst = "/maps/";
        if ((i = dataSrcAddress.indexOf(dst)) < 0) {
            throw new IllegalArgumentException(dataSrcAddress + " is not a correct iServer Map url");
        }
        if (!dataSrcAddress.substring(index, i).equals(parameter.getQueryServiceName())) {
            throw new IllegalArgumentException("Url and param is mismatching");
        }
        // The map name is everything after the first /maps/, so a trailing slash or query string
        // makes it mismatch.
        if (!dataSrcAddress.substring(i + dst.length()).equals(parameter.getQueryMapName())) {
            throw new IllegalArgumentException("Url and param is mismatching");
        }

        // 临时切换到服务根地址进行查询
        String tmp = getUrl();
        // query(parameter, mode) only queues a task, and that task reads mUrl when it runs on its
        // worker thread, not at this point.
        setUrl(url);
        query(parameter, mode);
        setUrl(tmp);
    }

    /**
     * 空间查询
     *
     * @param parameter 查询参数类
     * @param mode      查询模式
     */
    public void query(final ServiceQueryParameter parameter, final QueryMode mode) {
        // Each exit path of run() calls TaskQueue.finish(this), where this is the Runnable itself,
        // so the slot taken in submit is released.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                String strQueryMode;
                Message msg;

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // 设置超时
                    httpClient.getParams().setIntParameter("http.socket.timeout", 60000);
                    // 60000 ms socket read timeout and 5000 ms connect timeout; exceeding either
                    // throws into the catch and yields Request_Faild.
                    httpClient.getParams().setIntParameter("http.connection.timeout", 5000);
                    // 发送查询Post请求
                    HttpPost postMethod = new HttpPost();
                    URI uri = new URI(mUrl + "/iserver/services/" + parameter.getQueryServiceName() + "/maps/" + parameter.getQueryMapName()
                            + "/queryResults.json?returnPostAction=true&getMethodForm=true&returnContent=true");
                    postMethod.setURI(uri);
                    // The parameter JSON is reparsed so that queryMode can be added as a field; a
                    // mode other than the five listed is sent as an empty string.
                    JSONObject pJSon = new JSONObject(parameter.toJson());
                    if (mode == QueryMode.BoundsQuery) {
                        strQueryMode = "BoundsQuery";
                    } else if (mode == QueryMode.DistanceQuery) {
                        strQueryMode = "DistanceQuery";
                    } else if (mode == QueryMode.FindNearest) {
                        strQueryMode = "FindNearest";
                    } else if (mode == QueryMode.SpatialQuery) {
                        strQueryMode = "SpatialQuery";
                    } else if (mode == QueryMode.SqlQuery) {
                        strQueryMode = "SqlQuery";
                    } else {
                        strQueryMode = "";
                    }
                    pJSon.put("queryMode", strQueryMode);

                    StringEntity stringEntity = new StringEntity(pJSon.toString(), "UTF-8");
                    postMethod.setEntity(stringEntity);
                    HttpResponse response = httpClient.execute(postMethod);
                    StatusLine statusLine = response.getStatusLine();
                    HttpEntity entity = response.getEntity();
                    // The body is read before the status check because error replies also carry
                    // JSON.
                    String result = EntityUtils.toString(entity, "utf-8");

                    // Only 200 and 201 count as success. Other replies must carry error.errorMsg,
                    // which becomes the Request_Faild payload; if it is missing, the JSONException
                    // goes to the catch and the exception is sent instead.
                    if(statusLine.getStatusCode()!=HttpStatus.SC_OK&&statusLine.getStatusCode()!=HttpStatus.SC_CREATED){
                        String errMsg = new JSONObject(result).getJSONObject("error").getString("errorMsg");
                        msg = mHandle.obtainMessage(Request_Faild);
                        msg.obj = errMsg;
                        mHandle.sendMessage(msg);
                        TaskQueue.getInstance().finish(this);
                        return ;
                    }

                    // 生成要素集
                    boolean aOption = false, gOption = false;
                    // ATTRIBUTE gives attributes only, GEOMETRY gives geometry only, and
                    // ATTRIBUTEANDGEOMETRY gives both; any other option leaves both flags false,
                    // so the records come back empty.
                    if (parameter.getQueryOption() == QueryOption.ATTRIBUTE) {
                        aOption = true;
                        gOption = false;
                    } else if (parameter.getQueryOption() == QueryOption.GEOMETRY) {
                        aOption = false;
                        gOption = true;
                    }

                    if (parameter.getQueryOption() == QueryOption.ATTRIBUTEANDGEOMETRY) {
                        aOption = true;
                        gOption = true;
                    }

                    // Replies longer than 524288 characters are rejected before parsing and are
                    // reported as Request_Faild.
                    if (result.length() > 524288) {
                        throw new IllegalStateException("几何对象太复杂，解析失败，建议使用对点数据进行查询。");
                    }

                    FeatureSet featureSet = parseFeatures(result, aOption, gOption);
                    // 通信完成
                    msg = mHandle.obtainMessage(Request_Success);
                    msg.sendToTarget();
                    msg = mHandle.obtainMessage(Rosponse_Success);
                    msg.obj = featureSet;
                    mHandle.sendMessage(msg);
                    TaskQueue.getInstance().finish(this);
                } catch (Exception e) {
                    // 显示错误信息
                    msg = mHandle.obtainMessage(Request_Faild);
                    msg.obj = e;
                    mHandle.sendMessage(msg);
                    TaskQueue.getInstance().finish(this);
                }
            }
        };

        TaskQueue.getInstance().submit(task);
    }

    // 生成要素集
    private FeatureSet parseFeatures(String result, boolean aOption, boolean gOption) {
        // Reads only the first recordset. It returns null when currentCount is 0 and otherwise
        // reads currentCount entries from features. Any JSONException is rethrown as
        // IllegalStateException, which the caller reports as a failed request.
        int currentCount;
        try {
            JSONObject retNode = new JSONObject(result);
            currentCount = retNode.getInt("currentCount");
            if (currentCount == 0) {
                Log.i("QueryService", "nothing to be queryed");
                return null;
            }

            JSONArray recordsets = retNode.getJSONArray("recordsets");
            JSONArray features = recordsets.getJSONObject(0).getJSONArray("features");
            JSONArray fields = null, fieldCaptions = null, fieldTypes = null;

            FieldInfos fieldInfos = new FieldInfos();
            FieldInfo info;
            // fields, fieldTypes and fieldCaptions are parallel arrays, so index i describes one
            // column; with attributes off, fieldInfos stays empty.
            if (aOption) {
                fields = recordsets.getJSONObject(0).getJSONArray("fields");
                fieldTypes = recordsets.getJSONObject(0).getJSONArray("fieldTypes");
                fieldCaptions = recordsets.getJSONObject(0).getJSONArray("fieldCaptions");

                String dFieldName, dFieldType, dFieldCaption;
                for (int i = 0; i < fields.length(); i++) {
                    info = new FieldInfo();
                    dFieldName = fields.getString(i);
                    dFieldType = fieldTypes.getString(i);
                    dFieldCaption = fieldCaptions.getString(i);
                    info.setName(dFieldName);
                    info.setType((FieldType) FieldType.parse(FieldType.class,dFieldType));
                    info.setCaption(dFieldCaption);
                    fieldInfos.add(info);
                }
            }

            FeatureSet featureSet = new FeatureSet(fieldInfos);

            JSONObject feature;
            Object dObject;
            String dFName, dFType;
            for (int i = 0; i < currentCount; i++) {
                FeatureSet.FeatureRecord record = new FeatureSet.FeatureRecord();
                feature = features.getJSONObject(i);

                // 属性构造
                if (aOption) {
                    JSONArray fieldNames = feature.getJSONArray("fieldNames");
                    JSONArray fieldValues = feature.getJSONArray("fieldValues");
                    for (int j = 0; j < fieldNames.length(); j++) {
                        dFName = fieldNames.getString(j);
                        dObject = fieldValues.get(j);
                        // Empty values are kept as they are. Other values are converted by the
                        // type at the same index j in the recordset's fieldTypes, so each
                        // feature's fieldNames are read in column order; an unlisted type keeps
                        // the raw JSON value.
                        if(!dObject.toString().equals("")){
                            dFType = fieldTypes.getString(j);
                            if (dFType.equals("INT16")) {
                                dObject = Short.valueOf(dObject.toString());
                            } else if (dFType.equals("INT32")) {
                                dObject = Integer.valueOf(dObject.toString());
                            } else if (dFType.equals("INT64")) {
                                dObject = Long.valueOf(dObject.toString());
                            } else if (dFType.equals("SINGLE")) {
                                dObject = Float.valueOf(dObject.toString());
                            } else if (dFType.equals("DOUBLE")) {
                                dObject = Double.valueOf(dObject.toString());
                            } else if (dFType.equals("DATETIME")) {
                                // Date.parse returns milliseconds as a long, so DATETIME values
                                // are stored as a Long.
                                dObject = Date.parse(dObject.toString());
                            } else if (dFType.equals("TEXT")) {
                                dObject = dObject.toString();
                            } else if (dFType.equals("BYTE")) {
                                dObject = Byte.valueOf(dObject.toString());
                            } else if (dFType.equals("BOOLEAN")) {
                                dObject = Boolean.valueOf(dObject.toString());
                            }
                        }
                        record.put(fieldInfos.get(dFName), dObject);
                    }
                }

                // 几何对象构造
                if (gOption) {
                    Geometry geom = null;
                    JSONObject geom_json = feature.getJSONObject("geometry");
                    dFType = geom_json.getString("type");
                    // Only POINT, LINE, REGION and TEXT are built; any other type, or a fromJson
                    // that returns false, leaves the record without geometry.
                    if (dFType.equals("POINT")) {
                        geom = new GeoPoint();
                    } else if (dFType.equals("LINE")) {
                        geom = new GeoLine();
                    } else if (dFType.equals("REGION")) {
                        geom = new GeoRegion();
                    } else if (dFType.equals("TEXT")) {
                        geom = new GeoText();
                    }
                    if (geom != null) {
                        //点数太多会抛异常
                        if(geom_json.getJSONArray("points").length()>2048){
                            throw new IllegalStateException("几何对象太复杂，解析失败，建议使用对点数据进行查询。");
                        }
                        boolean mark = geom.fromJson(geom_json.toString());
                        if (mark) {
                            record.setGeometry(geom);
                        }
                    }
                }
                featureSet.add(record);
            }

            return featureSet;
        } catch (JSONException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
