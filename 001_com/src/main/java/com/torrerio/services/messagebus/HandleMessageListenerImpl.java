/*
 * Applies a queued feature edit to its data service and records the outcome. A message is handled
 * only if its ID is among those MessageQueueUtil knows. Its instance name picks a
 * DataProxyService, and its operation selects the edit. Its JSON request parameter is parsed into
 * the entity that supplies datasource, dataset and features. The result or any exception becomes a
 * succeed or failed status, written back with the current local time as commit time.
 */
package com.torrerio.services.messagebus;

import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.MQFeaturesEntity;
import com.torrerio.services.components.commontypes.MQMessage;
import com.torrerio.services.rest.util.FastJsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class HandleMessageListenerImpl implements HandleMessageListener {

    private FastJsonUtils jsonUtils = new FastJsonUtils();
    private MessageQueueUtil messageQueueUtil = MessageQueueUtil.getInstance();

    @Override
    public void handleMessage(MQMessage message) {
        // Messages whose ID is not in this list are ignored entirely, with no status update.
        List messgaeIds = messageQueueUtil.getMessageIDs();
        if (messgaeIds.contains(message.getID())) {
            MQMessage.MQMessageStatus messageStatus = new MQMessage.MQMessageStatus();
            // Only the part of the instance name before the first '/' selects the delegate; a name
            // without '/' is used whole. With no delegate the method returns and the message keeps
            // its previous status.
            DataProxyService highPriorityServiceProxy = ServicesProxyUtil.getDelegate(message.getInstanceName().split("/")[0], DataProxyService.class);
            if (highPriorityServiceProxy == null) {
                return;
            }
            try {
                EditResult editResult = new EditResult();
                switch (message.getOperate()) {
                    case ADDFEATURE:
                        MQFeaturesEntity.DefaultMQFeaturesEntity defaultMQFeaturesEntity = jsonUtils.fromJson(message.getRequestParam(), MQFeaturesEntity.DefaultMQFeaturesEntity.class);
                        editResult = highPriorityServiceProxy.addFeatures(defaultMQFeaturesEntity.datasourceName, defaultMQFeaturesEntity.datasetName, defaultMQFeaturesEntity.features);
                        break;
                    case BATCHADDFEATURES:
                        defaultMQFeaturesEntity = jsonUtils.fromJson(message.getRequestParam(), MQFeaturesEntity.DefaultMQFeaturesEntity.class);
                        // Batch add returns nothing, so editResult keeps its initial value and the
                        // status comes from that.
                        highPriorityServiceProxy.batchAddFeatures(defaultMQFeaturesEntity.datasourceName, defaultMQFeaturesEntity.datasetName, defaultMQFeaturesEntity.features);
                        break;
                    case UPDATEFEATURE:
                        defaultMQFeaturesEntity = jsonUtils.fromJson(message.getRequestParam(), MQFeaturesEntity.DefaultMQFeaturesEntity.class);
                        editResult = highPriorityServiceProxy.updateFeatures(defaultMQFeaturesEntity.datasourceName, defaultMQFeaturesEntity.datasetName, defaultMQFeaturesEntity.features);
                        break;
                    case DELETEFEATURE:
                        MQFeaturesEntity.MQFeaturesEntityInt mqFeaturesEntityInt = jsonUtils.fromJson(message.getRequestParam(), MQFeaturesEntity.MQFeaturesEntityInt.class);
                        // ArrayUtils.isEmpty is true for a null or zero-length ID array, so a
                        // delete with no IDs clears the whole dataset instead.
                        if (ArrayUtils.isEmpty(mqFeaturesEntityInt.features)) {
                            Boolean succeed = highPriorityServiceProxy.clearFeatures(mqFeaturesEntityInt.datasourceName, mqFeaturesEntityInt.datasetName);
                            editResult.succeed = succeed;
                            break;
                        }
                        editResult = highPriorityServiceProxy.deleteFeatures(mqFeaturesEntityInt.datasourceName, mqFeaturesEntityInt.datasetName, mqFeaturesEntityInt.features);
                        break;
                    // An operation not listed here performs no edit, and the status again comes
                    // from the initial EditResult.
                    default:
                        break;
                }
                messageStatus.setStatus(editResult.succeed ? "succeed" : "failed");
                messageStatus.setErrorMessage(editResult.message);
            } catch (Exception e) {
                messageStatus.setStatus("failed");
                messageStatus.setErrorMessage(e.getMessage());
            }

            // Formatted in the JVM's default time zone, with second precision.
            String commitTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

            messageQueueUtil.updateMessageStatusAndCommitTime(message.getID(), messageStatus, commitTime);
        }

    }
}
