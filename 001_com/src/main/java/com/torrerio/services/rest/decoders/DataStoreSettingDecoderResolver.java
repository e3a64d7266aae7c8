/*
 * Turns a JSON string into a DataStoreSetting, choosing the concrete store-info class from fields
 * in that JSON. toObject creates a JsonConverter and passes it with the text to
 * parseDataStoreSetting. That method picks the "dataStoreInfo" or "tileSourceInfo" sub-object,
 * requires an "id", then converts the sub-object with the class that matches its type. For HBase,
 * applyHBaseKerberosSetting may then replace the decoded connection info with an HBase-specific
 * one. The overload that takes a DecoderSetting always throws.
 */
package com.torrerio.services.rest.decoders;

import com.torrerio.server.config.DataStoreSetting;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareType;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.HBaseDatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.MLModelFileShareInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;
import com.torrerio.services.tilesource.FastDFSTileSourceInfo;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataStoreSetting JsonDecoder解析类
 */
@SuppressWarnings("rawtypes")
public class DataStoreSettingDecoderResolver implements JsonDecoderResolver {
    /**
     * Key inside the chosen sub-object that names the store type; it is compared to enum names
     * ignoring case.
     */
    private static final String TYPE_KEY = "type";

    @Override
    @SuppressWarnings("unchecked")
    public boolean canDecoder(Class clz) {
        // Only the exact DataStoreSetting class is accepted, because equals is used; a subclass
        // returns false.
        if (clz == null) {
            return false;
        } else if (DataStoreSetting.class.equals(clz)) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object toObject(String jsonStr, Class clz) throws JSONException {
        // A null input yields null. An empty string still reaches the JSONObject constructor,
        // which throws JSONException.
        if (jsonStr == null) {
            return null;
        }
        // One converter is made per call and passed down, so the helper methods reuse it.
        JsonConverter converter = new JsonConverter();
        return parseDataStoreSetting(jsonStr,clz,converter);
    }

    private Object parseDataStoreSetting(String jsonStr,Class clz,JsonConverter converter) throws JSONException{
        JSONObject dataStoreObj = new JSONObject(jsonStr);
        JSONObject subObj = null;
        String dataStoreType = null;
        if (dataStoreObj.has("dataStoreInfo")) {
            subObj = dataStoreObj.getJSONObject("dataStoreInfo");
            dataStoreType = Tool.safeGetString(subObj, "datastoreType");
        }
        // When both keys are present, tileSourceInfo becomes the sub-object, but dataStoreType
        // still holds the value read from dataStoreInfo.
        if (dataStoreObj.has("tileSourceInfo")) {
            subObj = dataStoreObj.getJSONObject("tileSourceInfo");
        }
        // A type is required unless datastoreType is MLMODEL. With only tileSourceInfo present,
        // dataStoreType stays null, so a missing type is not caught here; type is then null, no
        // branch matches, and the final else throws "repository type of null".
        if (!subObj.has(TYPE_KEY) && dataStoreType != null && !dataStoreType.equals("MLMODEL")) {
            throw new IllegalArgumentException("type field is neccessary");
        }
        String type = Tool.safeGetString(subObj, TYPE_KEY);
        if (!dataStoreObj.has("id")) {
            throw new IllegalArgumentException("id field is neccessary");
        }
        String id = Tool.safeGetString(dataStoreObj, "id");
        DataStoreSetting dataStoreSetting = new DataStoreSetting();
        dataStoreSetting.id = id;

        // MLMODEL is checked first, so its sub-object is decoded whatever its type field says.
        if (dataStoreType != null && dataStoreType.equals("MLMODEL")) {
            dataStoreSetting.dataStoreInfo = converter.to(
                    subObj.toString(),
                    MLModelFileShareInfo.class);
            return dataStoreSetting;
        } else if (TileSourceType.MongoDB.name().equalsIgnoreCase(type) && dataStoreObj.has("tileSourceInfo")) {
            dataStoreSetting.dataStoreInfo = converter.to(
                    subObj.toString(),
                    MongoDBTilesourceInfo.class);
            return dataStoreSetting;
        } else if (TileSourceType.FastDFS.name().equalsIgnoreCase(type) && dataStoreObj.has("tileSourceInfo")) {
            dataStoreSetting.dataStoreInfo = converter.to(
                    subObj.toString(),
                    FastDFSTileSourceInfo.class);
            return dataStoreSetting;
        } else if (BigDataFileShareType.HDFS.name().equalsIgnoreCase(type)
                || BigDataFileShareType.FOLDER.name().equalsIgnoreCase(type)) {
            dataStoreSetting.dataStoreInfo = converter.to(
                    subObj.toString(),
                    BigDataFileShareInfo.class);
            return dataStoreSetting;
        } else if (EngineType.ORACLEPLUS.name().equalsIgnoreCase(type)
                || EngineType.POSTGRESQL.name().equalsIgnoreCase(type)
                || EngineType.MONGODB.name().equalsIgnoreCase(type)
                || EngineType.POSTGIS.name().equalsIgnoreCase(type)
                || EngineType.GEOTRELLISHDFS.name().equalsIgnoreCase(type)) {
            dataStoreSetting.dataStoreInfo = converter.to(
                    subObj.toString(),
                    SpatialDataStoreInfo.class);
            return dataStoreSetting;
        } else if (EngineType.HBASE.name().equalsIgnoreCase(type)) {
            // HBase is first decoded like the other engines; its connectionInfo may then be
            // overwritten by the helper.
            SpatialDataStoreInfo spatialDataStoreInfo = converter.to(
                    subObj.toString(),
                    SpatialDataStoreInfo.class);
            applyHBaseKerberosSetting(subObj,spatialDataStoreInfo,converter);
            dataStoreSetting.dataStoreInfo = spatialDataStoreInfo;
            return dataStoreSetting;
        } else {
            throw new IllegalArgumentException("repository type of " + type + " is not be supported yet");
        }
    }

    /**
     *  HBase类型数据源连接信息，解码该对象需要特别处理(设置KerbersSetting)
     */
    private void applyHBaseKerberosSetting(JSONObject jsonObj,SpatialDataStoreInfo spatialDataStoreInfo,JsonConverter converter){
        // Every early return below leaves the generically decoded connectionInfo in place.
        if(!jsonObj.has("connectionInfo")){
            return;
        }
        //1.需要定位到Kerbers字段，该下面的信息都在connectionInfo中
        JSONObject connObj=(JSONObject)jsonObj.get("connectionInfo");
        //2.判断是否使用Kerbers配置
        if(!connObj.has("authentication")){
            return;
        }
        // getBoolean accepts a boolean or the strings "true"/"false"; any other value throws
        // JSONException.
        if(!connObj.getBoolean("authentication")){
            return;
        }
        //3.获取hbaseKerbersSetting对象
        if(!connObj.has("hbaseKerberosSetting")){
            return;
        }
        JSONObject hbaseKerberosObj=connObj.getJSONObject("hbaseKerberosSetting");
        if(hbaseKerberosObj==null){
            return;
        }
        // The whole connectionInfo object, not just the Kerberos part, is decoded again as
        // HBaseDatasourceConnectionInfo and replaces the earlier value.
        spatialDataStoreInfo.connectionInfo=(DatasourceConnectionInfo)converter.to(connObj.toString(),HBaseDatasourceConnectionInfo.class);
    }

    @Override
    public Object toObject(String input, Class clz, DecoderSetting decoderSetting) throws JSONException {
        // This overload always throws UnsupportedOperationException, so callers must use the
        // two-argument toObject.
        throw new UnsupportedOperationException();
    }
}
