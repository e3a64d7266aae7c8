/*
 * Answers a keyword query with two rounds of HTTP GET calls to the remote map service.
 * queryByKeywords first validates the setting and fills default endpoint URLs. It then asks the
 * suggestion endpoint for candidate places and calls the geocoding endpoint once per candidate.
 * Finally it packs the resulting features into a single Recordset. All requests go through one
 * JAX-RS Client created in the constructor and shared by every call; dispose closes that client,
 * after which requests through it fail.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.providers.resource.BaiduMapProviderResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.ServerErrorException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;

/**
 * ##百度地图搜索实现类
 *
 */
public class BaiduMapQueryOperation implements Disposable {

    /**
     * Defaults that ensureInitialized uses when the setting leaves the suggestion or geocoding URL
     * blank.
     */
    private static final String suggestionUrlDefault = "http://api.map.baidu.com/place/v2/suggestion";

    private static final String geocodingUrlDefault = "http://api.map.baidu.com/geocoder/v2/";

    /**
     * The suggestion response's message must equal this value for its results to be used.
     */
    private static final String okStatus = "ok";

    /**
     * Column names of the result recordset; each index lines up with recordsetFieldTypes and with
     * the value order built in geocodeSuggestion.
     */
    private static final String[] recordsetFieldNames = new String[] { "name", "city", "district", "business",
            "cityid", "precise", "confidence", "level" };

    /**
     * Seven TEXT columns and one INT32 column at index 6, matching confidence.
     */
    private static final FieldType[] recordsetFieldTypes = new FieldType[] { FieldType.TEXT, FieldType.TEXT,
            FieldType.TEXT, FieldType.TEXT, FieldType.TEXT, FieldType.TEXT, FieldType.INT32, FieldType.TEXT };

    private static ResourceManager resourceManager = new ResourceManager(BaiduMapProviderResource.class);

    private static LocLogger logger = LogUtil.getLocLogger(BaiduMapQueryOperation.class, resourceManager);

    /**
     * The same object as the caller's setting; ensureInitialized writes default URLs into it.
     */
    private BaiduMapQuerySetting querySetting;

    /**
     * Guards the default-URL fill in ensureInitialized.
     */
    private ReentrantLock lock = new ReentrantLock();

    private boolean initialized = false;

    private Client client;

    /**
     * The client is created eagerly, even if no query is ever made, and is released only by
     * dispose.
     */
    public BaiduMapQueryOperation(BaiduMapQuerySetting querySetting) {
        this.querySetting = querySetting;
        this.client = ClientBuilder.newClient();
    }

    /**
     * Failures in any request or parse step surface as a RuntimeException, while a geocoding reply
     * carrying msg only drops that one candidate. totalCount is the number of features kept, so it
     * can be smaller than the number of suggestions.
     */
    public QueryResult queryByKeywords(String keywords, QueryOption queryOption) {
        this.ensureInitialized();
        SuggestionResult suggestionResult = this.querySuggestions(keywords);
        List<Feature> features = new ArrayList<Feature>();
        this.geocodeSuggestions(suggestionResult.result, features, queryOption);
        QueryResult queryResult = new QueryResult();
        Recordset recordset = new Recordset();
        recordset.datasetName = "baiduqueryresult";
        recordset.features = features.toArray(new Feature[features.size()]);
        // The static arrays are cloned so that callers who change the recordset cannot alter them
        // for later queries.
        recordset.fields = recordsetFieldNames.clone();
        recordset.fieldTypes = recordsetFieldTypes.clone();
        queryResult.totalCount = features.size();
        queryResult.recordsets = new Recordset[] { recordset };
        return queryResult;
    }

    /**
     * Builds the request as the base URL plus a query string, inserting keywords and ak as given
     * and appending sn only when it is non-blank. Each result item must carry name, city,
     * district, business and cityid strings; otherwise the JSONException is reported as a parse
     * error for this URL.
     */
    private SuggestionResult querySuggestions(String keywords) {
        StringBuilder sbUrl = new StringBuilder(this.querySetting.suggestionUrl);
        sbUrl.append(String.format("?query=%s&output=json&ak=%s&region=131", keywords, this.querySetting.ak));
        if (StringUtils.isNotBlank(this.querySetting.sn)) {
            sbUrl.append("&sn=" + this.querySetting.sn);
        }
        SuggestionResult suggestionResult = new SuggestionResult();
        String result = sendGetRequest(sbUrl.toString());
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            suggestionResult.status = json.getString("status");
            suggestionResult.message = json.getString("message");

            // A reply whose message is not ok becomes an exception carrying the URL, status and
            // message.
            if (!okStatus.equals(suggestionResult.message)) {
                throw new RuntimeException(resourceManager.getMessage(BaiduMapProviderResource.SUGGESTION_RETURN_ERROR,
                        sbUrl, suggestionResult.status, suggestionResult.message));
            }

            JSONArray arrSuggestions = json.getJSONArray("result");
            List<SuggestionItem> suggestionItems = new ArrayList<SuggestionItem>(arrSuggestions.length());
            for (int i = 0; i < arrSuggestions.length(); i++) {
                SuggestionItem suggestionItem = new SuggestionItem();
                JSONObject itemJson = arrSuggestions.getJSONObject(i);
                suggestionItem.name = itemJson.getString("name");
                suggestionItem.city = itemJson.getString("city");
                suggestionItem.district = itemJson.getString("district");
                suggestionItem.business = itemJson.getString("business");
                suggestionItem.cityid = itemJson.getString("cityid");
                suggestionItems.add(suggestionItem);
            }
            suggestionResult.result = suggestionItems;
            return suggestionResult;
        } catch (JSONException e) {
            throw new RuntimeException(resourceManager.getMessage(BaiduMapProviderResource.URL_RETURN_JSON_PARSE_ERROR,
                    sbUrl.toString()));
        }
    }

    /**
     * Geocodes candidates one after another, so a query with ten suggestions makes eleven requests
     * in all.
     */
    private void geocodeSuggestions(List<SuggestionItem> suggestionItems, List<Feature> features, QueryOption queryOption) {
        for (SuggestionItem suggestionItem : suggestionItems) {
            geocodeSuggestion(suggestionItem, features, queryOption);
        }
    }

    /**
     * Looks up the candidate's name within its cityid and appends at most one feature. A reply
     * containing a msg key is logged as a warning and skipped. Otherwise attributes are filled for
     * ATTRIBUTE or ATTRIBUTEANDGEOMETRY, and a point for GEOMETRY or ATTRIBUTEANDGEOMETRY.
     */
    private void geocodeSuggestion(SuggestionItem suggestionItem, List<Feature> features, QueryOption queryOption) {
        StringBuilder sbUrl = new StringBuilder(this.querySetting.gecodingUrl);
        sbUrl.append(String.format("?address=%s&output=json&ak=%s&city=%s", suggestionItem.name, this.querySetting.ak,
                suggestionItem.cityid));
        if (StringUtils.isNotBlank(this.querySetting.sn)) {
            sbUrl.append("&sn=" + this.querySetting.sn);
        }
        String result = sendGetRequest(sbUrl.toString());
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            if (json.has("msg")) {
                logger.warn(resourceManager.getMessage(BaiduMapProviderResource.GEOCODING_RETURN_ERROR,
                        sbUrl.toString(), json.getString("status"), json.getString("msg")));
                return;
            } else {
                JSONObject resultJson = json.getJSONObject("result");

                // 设置属性
                Feature feature = new Feature();
                if (QueryOption.ATTRIBUTE.equals(queryOption) || QueryOption.ATTRIBUTEANDGEOMETRY.equals(queryOption)) {
                    feature.fieldNames = recordsetFieldNames.clone();
                    // Values follow the order of recordsetFieldNames; optString gives an empty
                    // string when precise, confidence or level is missing.
                    feature.fieldValues = new String[] { suggestionItem.name, suggestionItem.city,
                            suggestionItem.district, suggestionItem.business, suggestionItem.cityid,
                            resultJson.optString("precise"), resultJson.optString("confidence"),
                            resultJson.optString("level") };
                }

                // 设置几何对象
                if (QueryOption.GEOMETRY.equals(queryOption) || QueryOption.ATTRIBUTEANDGEOMETRY.equals(queryOption)) {
                    JSONObject locJson = resultJson.getJSONObject("location");
                    Geometry geom = new Geometry();
                    geom.type = GeometryType.POINT;
                    // The point takes longitude as x and latitude as y.
                    Point2D pt = new Point2D(locJson.getDouble("lng"), locJson.getDouble("lat"));
                    geom.points = new Point2D[] { pt };
                    feature.geometry = geom;
                }

                // Any other query option still adds a feature, with neither attributes nor
                // geometry set.
                features.add(feature);
                return;
            }
        } catch (JSONException e) {
            throw new RuntimeException(resourceManager.getMessage(BaiduMapProviderResource.URL_RETURN_JSON_PARSE_ERROR,
                    sbUrl.toString()), e);
        }
    }

    /**
     * Parsed suggestion reply; result holds the candidates in response order.
     */
    private static class SuggestionResult {

        public String status;

        public String message;

        public List<SuggestionItem> result;
    }

    /**
     * One suggestion candidate; cityid is reused as the city parameter of the geocoding request.
     */
    private static class SuggestionItem {

        public String name;

        public String city;

        public String district;

        public String business;

        public String cityid;

    }

    /**
     * Turns off redirect following on the shared client before each request. Client and server
     * error exceptions are caught so that their responses reach the same status check, where any
     * status other than 200 becomes a RuntimeException with the URL and status. The response is
     * closed in every case, after its body has been read as a string.
     */
    private String sendGetRequest(String url) {
        this.client.property("jersey.config.client.followRedirects", false);
        Response response = null;
        try {
            response = this.client.target(Tool.encodeURLWithUTF8(url)).request()
                    .header("Content-Type", "application/json; charset=UTF-8").get();
        } catch (ClientErrorException e) {
            response = e.getResponse();
        } catch (ServerErrorException e) {
            response = e.getResponse();
        }
        try {
            if (response.getStatus() != 200) {
                throw new RuntimeException(resourceManager.getMessage(BaiduMapProviderResource.REQUEST_URL_ERROR, url,
                        response.getStatus()));
            }

            return response.readEntity(String.class);
        } finally {
            response.close();
        }
    }

    /**
     * Rejects a missing setting or a blank ak with IllegalArgumentException on every call, before
     * the initialized check. The lock lets only one thread at a time fill the blank suggestion and
     * geocoding URLs.
     */
    private void ensureInitialized() {
        if (querySetting == null) {
            throw new IllegalArgumentException();
        }
        if (StringUtils.isBlank(querySetting.ak)) {
            throw new IllegalArgumentException();
        }
        if (initialized) {
            return;
        }
        try {
            this.lock.lock();
            if (initialized) {
                return;
            }
            if (StringUtils.isBlank(querySetting.suggestionUrl)) {
                querySetting.suggestionUrl = suggestionUrlDefault;
            }
            if (StringUtils.isBlank(querySetting.gecodingUrl)) {
                querySetting.gecodingUrl = geocodingUrlDefault;
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Closes the shared client; a null client is skipped.
     */
    @Override
    public void dispose() {
        if (this.client != null) {
            this.client.close();
        }
    }
}
