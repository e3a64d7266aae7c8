/*
 * Exposes a dataset's queued feature edits as a REST collection, backed by the shared message bus.
 * The constructor resolves the datasource, dataset and service instance name from the request and
 * registers a data proxy service under that instance name. A POST runs getRequestEntityObject to
 * parse the JSON body, then createChild, which validates it with checkRequestEntityObjectValid and
 * enqueues one MQMessage. A GET scans every bus message and lists those for this instance,
 * datasource and dataset. The commit time given on POST is checked against the current clock, then
 * turned into a display string, "offline" or "default".
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.MQFeaturesEntity;
import com.torrerio.services.components.commontypes.MQFeaturesEntity.DefaultMQFeaturesEntity;
import com.torrerio.services.components.commontypes.MQFeaturesEntity.MQFeaturesEntityInt;
import com.torrerio.services.components.commontypes.MQMessage;
import com.torrerio.services.components.commontypes.MQMessage.MQMessageStatus;
import com.torrerio.services.messagebus.DataProxyService;
import com.torrerio.services.messagebus.DataServiceImpl;
import com.torrerio.services.messagebus.MessageBus;
import com.torrerio.services.messagebus.MessageBus.MQSupportOperate;
import com.torrerio.services.messagebus.ServicesProxyUtil;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.MQFeaturesContent;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

public class MQFeaturesResource extends ResourceBaseAdapter {

    private Data data;
    private String datasourceName;
    private String datasetName;
    private String instanceName;
    private MessageBus messageBus;
    /**
     * Message bundle shared by every instance; its keys come from DataRestResource constants and
     * supply the text of each HttpException thrown here.
     */
    private static final ResourceManager resourceManager = new ResourceManager("resource.DataRestResourceResource");

    /**
     * Top-level keys of the POST JSON body: the operation name, the entity payload, and the
     * optional commit time.
     */
    private static final String operateKey = "operate";
    private static final String entityKey = "entity";
    private static final String commitTimeKey = "commitTime";
    
    public MQFeaturesResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
        List<String> supportedOperations = new ArrayList<String>();
        supportedOperations.add("GET");
        supportedOperations.add("POST");
        supportedOperations.add("HEAD");
        addSupportedOperations(supportedOperations);
        this.messageBus = MessageBus.getInstance();
        DataUtil dataUtil = new DataUtil(this);
        datasourceName = dataUtil.getDatasourceName(request);
        data = dataUtil.getDataComponent(datasourceName);
        datasetName = dataUtil.getDatasetName(data, request);
        DataServiceImpl dsp = new DataServiceImpl();
        // The instance name is the URL text between "/services/" and "/rest". For example,
        // ".../services/map-world/rest/data/..." gives "map-world", because the +10 skips the ten
        // characters of "/services/".
        int beginIndex = request.getResourceRef().toString().indexOf("/services/");
        int endIndex = request.getResourceRef().toString().indexOf("/rest");
        try{
            instanceName = request.getResourceRef().toString().substring(beginIndex + 10, endIndex);
        }catch (Exception e){
            instanceName = "";
        }
        dsp.setName(instanceName);
        dsp.setComponent(data);
        // Registers the data component under the instance name, so other bus users can reach it
        // through DataProxyService.
        ServicesProxyUtil.registerService(instanceName, DataProxyService.class, dsp);
    }

    @Override
    public boolean isResourceExist() {
        try {
            // Any exception from the lookup is reported as "not found" rather than passed on.
            return data.containsDataset(datasourceName, datasetName);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Object getRequestEntityObject() throws HttpException {
        JSONObject jsonObj = null;
        // Only POST bodies are parsed; for every other method the result stays null.
        if (this.getRequest().getMethod().equals(Method.POST)) {
            String entity = getRequest().getEntityAsText();
            try {
                jsonObj = new JSONObject(entity);
            } catch (JSONException e) {
                // Malformed JSON becomes a 400 whose message is the bundle text, a semicolon, then
                // the parser's message.
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(DataRestResource.MQFEATURESRESOURCE_GETENTITY_ENTITYTOOBJ_FAIL)
                                .concat(";").concat(e.getMessage()), e);
            }
        }
        return jsonObj;
    }

    @Override
    public Object getResourceContent() {
        List<String> childUriList = new ArrayList<String>();
        int mqFeatureCount = 0;
        // Reads every message on the bus, not just this resource's, so the loop below does the
        // filtering.
        List<MQMessage> mqCollection = messageBus.getMessages();
        for (MQMessage message : mqCollection) {
            MQFeaturesEntity mqEntity = new MQFeaturesEntity();
            try {
                // Each message's request parameters are parsed back into datasource and dataset
                // names. A parse failure only prints the stack trace, and the default entity is
                // kept.
                mqEntity = JsonConverter.parseJson(message.getRequestParam(), MQFeaturesEntity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A message counts only if four things hold: its instance name equals this instance
            // plus "/rest" (the same form createChild writes), its operation name contains
            // "feature" in any case, and both datasource and dataset match ignoring case.
            if (message.getInstanceName().equals(instanceName + "/rest")
                    && message.getOperate().name().toLowerCase().contains("feature")
                    && mqEntity.datasourceName.equalsIgnoreCase(datasourceName)
                    && mqEntity.datasetName.equalsIgnoreCase(datasetName)) {
                childUriList.add(buildChildUrl(message.getID()));
                mqFeatureCount++;
            }
        }
        MQFeaturesContent mqResource = new MQFeaturesContent();
        mqResource.mqFeatureCount = mqFeatureCount;
        mqResource.childUriList = childUriList;
        return mqResource;
    }

    public PostResult createChild(Object requestEntityObject) throws HttpException {
        checkRequestEntityObjectValid(requestEntityObject);
        PostResult result = new PostResult();
        // Validation runs first, so a bad body gives a 400 even when the bus is down; an
        // unavailable bus then gives a 503.
        if (!messageBus.isMessageBusAvailable()) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, resourceManager.getMessage(DataRestResource.MQFEATURESRESOURCE_MESSAGEQUEUE_UNAVAILABLE));
        }
        JSONObject jsonObj = (JSONObject) requestEntityObject;
        try {
            MQMessage mqMessage = new MQMessage();
            // A random UUID is both the message ID and the last segment of the child URL returned
            // to the caller.
            String messageID = UUID.randomUUID().toString();
            mqMessage.setInstanceName(instanceName + "/rest");
            mqMessage.setID(messageID); // 设置子资源的ID
            mqMessage.setMessageStatus(new MQMessageStatus());
            // The operation string is upper-cased before the enum lookup. The same lookup already
            // succeeded during validation, so the operation here is a valid constant.
            mqMessage.setOperate(EnumUtils.getEnum(MQSupportOperate.class, jsonObj.getString(operateKey).toUpperCase()));

            // A delete carries an int array of feature IDs. Every other operation carries a list
            // of Feature objects, matching the split that validation applied.
            if (mqMessage.getOperate().equals(MQSupportOperate.DELETEFEATURE)) {
                MQFeaturesEntityInt messageEntity = new MQFeaturesEntityInt();
                messageEntity.datasetName = datasetName;
                messageEntity.datasourceName = datasourceName;
                messageEntity.features = JsonConverter.parseJson(jsonObj.getString(entityKey), int[].class);
                mqMessage.setRequestParam(JsonConverter.toJson(messageEntity));
            } else {
                DefaultMQFeaturesEntity messageEntity = new DefaultMQFeaturesEntity();
                messageEntity.datasetName = datasetName;
                messageEntity.datasourceName = datasourceName;
                messageEntity.features = JsonConverter.parseJsonToList(jsonObj.getString(entityKey), Feature.class);
                mqMessage.setRequestParam(JsonConverter.toJson(messageEntity));
            }
            // A missing commitTime is treated as blank, which parseCommitTime maps to "default".
            String commitTime = "";
            if (jsonObj.has(commitTimeKey)) {
                commitTime = jsonObj.getString(commitTimeKey);
            }
            mqMessage.setCommitTime(parseCommitTime(commitTime));
            messageBus.putMessage(mqMessage);
            result.childUrl = buildChildUrl(messageID);// 子资源的url地址
            result.childID = messageID;// 子资源的ID
        } catch (JSONException jSONException) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(DataRestResource.MQFEATURESRESOURCE_GETENTITY_ENTITYTOOBJ_FAIL)
                            .concat(";").concat(String.valueOf(jSONException.getMessage())), jSONException);
        } catch (ParseException parseException) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(DataRestResource.MQFEATURESRESOURCE_CHECKENTITY_COMMITTIME_VALID), parseException);
        } catch (Exception exception) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                    resourceManager.getMessage(DataRestResource.MQFEATURESRESOURCE_CREATECHILD_ADDMQFEATURES_FAIL)
                            .concat(";").concat(exception.getMessage()), exception);
        }
        return result;
    }

    public final void checkRequestEntityObjectValid(Object requestEntityObject) {
        JSONObject jsonObj = (JSONObject) requestEntityObject;
        // The body must contain both "operate" and "entity", or the request is rejected with 400
        // before any decoding.
        if (!jsonObj.has(operateKey)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(DataRestResource.MQFEATURESRESOURCE_CHECKENTITY_OPERATE_NULL));
        }
        if (!jsonObj.has(entityKey)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(DataRestResource.MQFEATURESRESOURCE_CHECKENTITY_ENTITY_NULL));
        }
        // Any exception inside this block is caught below and rethrown as a 400. This includes the
        // HttpExceptions thrown inside it, whose messages get appended after the generic
        // entity-conversion text.
        try {
            if (!EnumUtils.isValidEnum(MQSupportOperate.class, jsonObj.getString(operateKey).toUpperCase())) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(DataRestResource.MQFEATURESRESOURCE_CREATECHILD_MQSUPPORTOPERATOR_ERROR));
            }
            // Each entity is decoded with the decoder for the request's media type only to prove
            // that it parses; the decoded value is thrown away, and createChild parses again with
            // JsonConverter.
            Decoder decoder = getAdaptedDecoder(getRequestEntityVariant().getMediaType());
            String entityText = jsonObj.getString(entityKey);
            MQSupportOperate operate = EnumUtils.getEnum(MQSupportOperate.class, jsonObj.getString(operateKey).toUpperCase());
            // Add, batch add and update expect a Feature list. Every other valid operation,
            // including a delete, must decode as an int array of IDs.
            if (operate.equals(MQSupportOperate.ADDFEATURE) || operate.equals(MQSupportOperate.BATCHADDFEATURES) || operate.equals(MQSupportOperate.UPDATEFEATURE)) {
                decoder.toList(entityText, Feature.class);
            } else {
                try {
                    decoder.toObject(entityText, int[].class);
                } catch (Exception exception1) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage(DataRestResource.MQFEATURESRESOURCE_GETENTITY_DELETENTITYTOOBJ_FAIL));
                }
            }
        } catch (Exception exception) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(DataRestResource.MQFEATURESRESOURCE_GETENTITY_ENTITYTOOBJ_FAIL)
                            .concat(";").concat(exception.getMessage()), exception);
        }

        // The commit time is checked only when present. A JSONException while reading it is
        // ignored, leaving createChild to handle the value.
        if (jsonObj.has(commitTimeKey)) {
            try {
                checkCommitTime(jsonObj.getString(commitTimeKey));
            } catch (JSONException e) {

            }
        }
    }

    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        if (method == null) {
            throw new IllegalArgumentException();
        }
        // For POST, the body is described as divisible, with a single null-keyed mapping to
        // String. Any other method yields null, and a null method yields IllegalArgumentException.
        if (method.equals(Method.POST)) {
            RequestEntityParamInfo requestEntityParamInfo = new RequestEntityParamInfo();
            requestEntityParamInfo.indiscerptible = false;
            Map<String, Class> fieldMappings = new HashMap<String, Class>();
            fieldMappings.put(null, String.class);
            requestEntityParamInfo.fieldMapping = fieldMappings;
            return requestEntityParamInfo;
        }
        return null;
    }
    
    private String buildChildUrl(String childID) {
        String rootUrl = getRequest().getResourceRef().getPath();
        
        // Everything from the first '.' in the path is cut off, which drops a format suffix. For
        // example, "/x/mqfeatures.json" becomes "/x/mqfeatures" before "/" and the ID are
        // appended.
        if(StringUtils.indexOf(rootUrl, ".")!=-1){
            rootUrl = StringUtils.split(rootUrl, ".")[0];
        }
        
        return getRequest().getHostRef() + rootUrl + "/" + childID;
    }
    
    private void checkCommitTime(String commitTime){
        // Blank, "offLine" and "default" in any case skip validation; any other value must be a
        // timestamp in yyyyMMddHHmmss form.
        if (!StringUtils.isBlank(commitTime) && !commitTime.equalsIgnoreCase("offLine") && !commitTime.equalsIgnoreCase("default")) {
            // Short values are right-padded with '0' up to 14 characters. For example, a 10-digit
            // yyyyMMddHH value gains "0000", so its minutes and seconds become zero.
            if (commitTime.length() < 14) {
                StringBuffer sb = new StringBuffer(commitTime);
                while (sb.length() < 14) {
                    sb.append(0);
                }
                commitTime = sb.toString();
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date parseDate=null;
            try {
                parseDate = simpleDateFormat.parse(commitTime);
            } catch (ParseException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(DataRestResource.MQFEATURESRESOURCE_CHECKENTITY_COMMITTIME_VALID));
            }
            Date curDate = new Date();
            // A time earlier than now is rejected with 400, so only present or future commit times
            // are accepted.
            if (parseDate.before(curDate)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(DataRestResource.MQFEATURESRESOURCE_CHECKENTITY_COMMITTIME_BEFOR));
            }
        }
    }
    
    private String parseCommitTime(String commitTime) throws ParseException {
        // The "offline" result is lowercase regardless of input case, while blank and "default"
        // both map to "default".
        if (commitTime.equalsIgnoreCase("offLine")) {
            return "offline";
        }
        if (StringUtils.isBlank(commitTime) || commitTime.equalsIgnoreCase("default")) {
            return "default";
        }
        return formatTimestamp(commitTime);
    }
    
    /**
     * Pads to 14 characters exactly as checkCommitTime does, then reformats to "yyyy-MM-dd
     * HH:mm:ss". A ParseException propagates to createChild, which turns it into a 400.
     */
    private String formatTimestamp(String timestamp) throws ParseException {
        if (timestamp.length() < 14) {
            StringBuffer sb = new StringBuffer(timestamp);
            while (sb.length() < 14) {
                sb.append(0);
            }
            timestamp = sb.toString();
        }
        String dateStr = "";
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date dt = inputFormat.parse(timestamp);
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateStr = outputFormat.format(dt);
        return dateStr;
    }
}
