/*
 * Edits the features of one remote layer by POSTing form-encoded bodies to the layer URL's
 * addFeatures, updateFeatures and deleteFeatures endpoints through ArcGISUtils.executeRequest, and
 * turns each JSON reply into an EditResult. Outgoing features are converted by
 * ArcGISCommontypesConversion, with attribute values typed from the layer's field list. Every
 * request uses the security parameter set by securityInfo for token and referer. The JAX-RS client
 * is created in the constructor, shared by all requests and closed by dispose.
 */
package com.torrerio.services.agsrest.util;

import com.torrerio.services.agsrest.commontypes.SecurityParameter;
import com.torrerio.services.agsrest.resources.AgsCommonResource;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.rest.util.FastJsonUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;

public class FeatureLayerEditClient implements Disposable {
    /**
     * Binds the AgsCommonResource message keys so the logger can emit localized messages.
     */
    private static ResourceManager resourceManager = new TypedResourceManager(AgsCommonResource.class);
    private final LocLogger logger = LogUtil.getLocLogger(FeatureLayerQueryClient.class, resourceManager);

    private final String layerUrl;

    /**
     * Field definitions of the layer, searched by exact name to convert outgoing attribute values
     * to the field's type.
     */
    private final List<FieldInfo> fields;

    /**
     * Name of the id attribute, matched case-insensitively in edit replies. A blank constructor
     * argument falls back to 'objectId'.
     */
    private final String objectIdField;
    private final FastJsonUtils jsonUtils = new FastJsonUtils();

    /**
     * Created in the constructor and shared by every request of this instance until dispose closes
     * it.
     */
    private Client client;
    private SecurityParameter securityParameter;

    public FeatureLayerEditClient(String layerUrl, List<FieldInfo> layerFields, String objectIdField) {
        this.layerUrl = layerUrl;
        this.fields = layerFields;
        if(StringUtils.isNoneBlank(objectIdField)){
            this.objectIdField=objectIdField;
        }
        else{
            this.objectIdField="objectId";
        }
        this.client = ClientBuilder.newClient();
    }

    /**
     * Stored for later requests. Its token and referer are applied by ArcGISUtils on each edit,
     * and null means neither is sent.
     */
    public void securityInfo(SecurityParameter securityLiteParameter) {
        this.securityParameter = securityLiteParameter;
    }

    public EditResult delete(int[] ids) {
        // Ids are comma-joined into the form body, so [3, 5, 8] becomes 'f=json&objectids=3,5,8'.
        String requestEntity = String.format("f=json&objectids=%s", StringUtils.join(ids, ','));
        return requestDeleteFeatures(requestEntity);
    }

    public EditResult deleteAll() {
        // The where clause 1=1 matches every feature. It is sent encoded as '1%3D1' so its '='
        // does not split the form field.
        String requestEntity = String.format("f=json&where=%s", ArcGISUtils.encodeURLWithUTF8("1=1"));
        return requestDeleteFeatures(requestEntity);
    }

    public EditResult addFeatures(List<Feature> features) {
        List<com.torrerio.services.agsrest.commontypes.Feature> esFeatures = toCommontypesFeatures(features);
        // The features are serialized to one JSON array and URL-encoded as a single form value. A
        // null list produces an empty array.
        String requestEntity = String.format("f=json&features=%s", ArcGISUtils.encodeURLWithUTF8(jsonUtils.toJson(esFeatures)));
        String content = ArcGISUtils.executeRequest(
                client, new ArcGISUtils.ArcGISRequestParamter(layerUrl + "/addFeatures", HttpMethod.POST, requestEntity, securityParameter));
        // Each endpoint replies under its own key, so the key passed here must match the endpoint
        // called.
        return parseEditResult(content, "addResults");
    }

    public EditResult updateFeatures(List<Feature> features) {
        List<com.torrerio.services.agsrest.commontypes.Feature> esFeatures = toCommontypesFeatures(features);
        String requestEntity = String.format("f=json&features=%s", ArcGISUtils.encodeURLWithUTF8(jsonUtils.toJson(esFeatures)));
        String content = ArcGISUtils.executeRequest(
                client,
                new ArcGISUtils.ArcGISRequestParamter(layerUrl + "/updateFeatures", HttpMethod.POST, requestEntity, securityParameter));
        return parseEditResult(content, "updateResults");
    }

    private EditResult requestDeleteFeatures(String requestEntity) {
        String content = ArcGISUtils.executeRequest(
                client, new ArcGISUtils.ArcGISRequestParamter(layerUrl + "/deleteFeatures", HttpMethod.POST, requestEntity, securityParameter));
        return parseEditResult(content, "deleteResults");
    }

    private EditResult parseEditResult(String content, String resultsJsonName) {
        try {
            JSONObject resData = new JSONObject(content);
            EditResult result = new EditResult();
            // An error object makes the whole edit fail with the server's message and no ids.
            if (resData.has("error")) {
                JSONObject errorObj = resData.getJSONObject("error");
                result.succeed = false;
                result.message = errorObj.getString("message");
                return result;
            } else if (resData.has(resultsJsonName)) {
                boolean succeed = true;
                List<Integer> ids = new ArrayList<>();
                JSONArray resultsObj = resData.getJSONArray(resultsJsonName);
                for (int i = 0; i < resultsObj.length(); i++) {
                    JSONObject oneResultObj = resultsObj.getJSONObject(i);
                    boolean oneSuccess = oneResultObj.getBoolean("success");
                    // Once any entry fails, succeed stays false and ids of later entries are no
                    // longer collected. Example: entries (true, 4), (false), (true, 7) give
                    // succeed false and ids [4].
                    if (succeed && !oneSuccess) {
                        succeed = false;
                    }
                    if (succeed) {
                        int objectID = getObjectIdValue(oneResultObj);
                        // Entries without a recognised id field report -1 and are left out of the
                        // ids.
                        if (objectID >= 0) {
                            ids.add(objectID);
                        }
                    }
                }

                result.succeed = succeed;
                result.ids = ArrayUtils.toPrimitive(ids.toArray(new Integer[ids.size()]));
                return result;
            }
            // A reply with neither key returns a result whose fields this method never set.
            return result;
        } catch (JSONException e) {
            logger.warn(e.getMessage());
            logger.debug(e.getMessage(), e);
            return null;
        }
    }

    private int getObjectIdValue(JSONObject objectNode) throws JSONException {
        JSONArray fieldNames = objectNode.names();
        for (int i=0; i<fieldNames.length(); i++) {
            String name = fieldNames.getString(i);
            // The first key equal, ignoring case, to the configured id field or to 'objectid'
            // wins. getInt throws JSONException for a non-numeric value, which parseEditResult
            // turns into a null result.
            if (StringUtils.equalsIgnoreCase(name, objectIdField) || StringUtils.equalsIgnoreCase(name, "objectid")) {
                return objectNode.getInt(name);
            }
        }

        return -1;
    }

    private List<com.torrerio.services.agsrest.commontypes.Feature> toCommontypesFeatures(List<Feature> features) {
        List<com.torrerio.services.agsrest.commontypes.Feature> esFeatures = new ArrayList<>();

        // A null list is treated as empty instead of being rejected.
        for (int i = 0; features != null && i < features.size(); i++) {
            Feature feature = features.get(i);
            com.torrerio.services.agsrest.commontypes.Feature esFeature =
                    ArcGISCommontypesConversion.toFeature(feature, new FieldValueTranslatorImpl());
            esFeatures.add(esFeature);
        }
        return esFeatures;
    }

    private class FieldValueTranslatorImpl implements ArcGISCommontypesConversion.FieldValueTranslator {

        @Override
        public Object get(String value, String name) {
            FieldInfo fieldInfo = findFieldInfo(name);

            // Attributes with no matching field definition are passed through as the original
            // string.
            if (fieldInfo == null) {
                return value;
            }

            // The value is converted by ArcGISCommontypesConversion according to the field's
            // declared type.
            Object finalValue = ArcGISCommontypesConversion.toFieldValue(value, fieldInfo.type);

            return finalValue;
        }

    }

    private FieldInfo findFieldInfo(String fieldName) {
        for (FieldInfo c : fields) {
            // The match is exact and case-sensitive, and the first field with that name is
            // returned.
            if (c.name.equals(fieldName)) {
                return c;
            }
        }
        return null;
    }

    @Override
    public void dispose() {
        // The client is not recreated afterwards, so after dispose this instance can no longer be
        // used for requests.
        if (client != null) {
            client.close();
        }
    }
}
