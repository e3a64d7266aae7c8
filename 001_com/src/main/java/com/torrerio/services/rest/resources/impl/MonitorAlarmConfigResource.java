/*
 * Serves one alarm configuration, chosen by the "id" path attribute, for reading and replacing.
 * The constructor resolves the id and loads the stored config once. getResourceContent,
 * isResourceExist and update all work on that same loaded config. A PUT body is parsed into an
 * AlarmConfig and checked by checkRequestEntityObjectValid. It then goes to update, which keeps
 * the stored id, collects the node ids the new config adds, passes them to
 * clearAlarmConfigsForNodeIds, stores the new config and writes an operation log entry.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.impl.monitor.MonitorAlarmManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

// 获取单个预警的设置，更新预警的设置
public class MonitorAlarmConfigResource extends ManagerResourceBase {

    private static OperationResourceManager operationResourceManager = ManagementResourceUtil
            .getOperationResourceManager();
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(MonitorAlarmConfigResource.class,
            operationResourceManager);

    private OperationLogBasicInfo opLogBasicInfo;
    private MonitorAlarmManager monitorAlarmManager;
    private AlarmConfig alarmConfig;

    /**
     * Only GET, HEAD and PUT are declared. The config is looked up here, so an unknown id leaves
     * alarmConfig null and isResourceExist reports false.
     */
    public MonitorAlarmConfigResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Arrays.asList("GET", "HEAD", "PUT"));
        opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
        monitorAlarmManager = util.getMonitorManager().getMonitorAlarmManager();
        String id = (String) getRequest().getAttributes().get("id");
        // Everything from the first dot on is cut off, so "abc.json" is looked up as "abc", and
        // "a.b.json" as "a".
        if (id.indexOf('.') != -1) {
            id = id.substring(0, id.indexOf('.'));
        }
        alarmConfig = monitorAlarmManager.getAlarmConfigById(id);
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        List<MediaType> mediaTypes = super.getSupportedMediaTypes();
        mediaTypes.remove(MediaType.TEXT_HTML);
        return mediaTypes;
    }

    /**
     * Returns the config loaded in the constructor, which is null when no config has the requested
     * id.
     */
    @Override
    public final Object getResourceContent() {
        return alarmConfig;
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, AlarmConfig.class);
    }

    @Override
    public final void update(Object object) {
        AlarmConfig newAlarmConfig = (AlarmConfig) object;
        // Any id in the request body is discarded: the replacement always takes the id of the
        // config addressed by the URL.
        newAlarmConfig.id = alarmConfig.id;
        List<String> addedNodeIds = findAddedNodeIds(alarmConfig, newAlarmConfig);

        // The clear call runs before updateAlarmConfig, so the new config is stored after the
        // clearing. Only newly added node ids are passed; ids the old config already had are left
        // alone.
        monitorAlarmManager.clearAlarmConfigsForNodeIds(addedNodeIds);
        monitorAlarmManager.updateAlarmConfig(newAlarmConfig);

        operationLogger.info(operationResourceManager.getMessage("MonitorAlarmRuleResource.update.success",
                alarmConfig.id) + opLogBasicInfo);

    }

    /**
     * Returns the ids that are in the new node list but not in the old one, in the new list's
     * order. For old [n1, n2] and new [n2, n3] the result is [n3]. Removed ids are not reported,
     * and an added id listed twice in the new list appears twice.
     */
    private List<String> findAddedNodeIds(AlarmConfig oldConfig, AlarmConfig newConfig) {
        List<String> addedNodeIds = new ArrayList<>();
        List<String> oldNodeIds = MonitorResourceUtil.getNodeIdsFromString(oldConfig.applyNodeIds);
        List<String> newNodeIds = MonitorResourceUtil.getNodeIdsFromString(newConfig.applyNodeIds);
        for (String nodeId : newNodeIds) {
            if (!oldNodeIds.contains(nodeId)) {
                addedNodeIds.add(nodeId);
            }
        }
        return addedNodeIds;
    }

    @Override
    public final void checkRequestEntityObjectValid(Object object) {
        if (object == null) {
            HttpException httpException = new HttpException(
                    ManagementResourceUtil.getResourceManager().getMessage(
                            "ManagerResource.checkRequestEntityObjectValid.param.null"));
            httpException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw httpException;
        }
        if (!(object instanceof AlarmConfig)) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    ManagementResourceUtil.getResourceManager().getMessage(
                            "ManagerResource.checkRequestEntityObjectValid.param.invalidType"));
        }
        AlarmConfig newAlarmConfig = (AlarmConfig) object;
        MonitorResourceUtil.validateAlarmConfigEntity(newAlarmConfig);
        // The "SYSTEM" test ignores case and uses the id from the request body, not the stored id
        // that update assigns. Every other config must name at least one node.
        if (!"SYSTEM".equalsIgnoreCase(newAlarmConfig.id)
                && StringUtils.isBlank(newAlarmConfig.applyNodeIds)) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    ManagementResourceUtil.getResourceManager().getMessage(
                            "MonitorAlarmConfigsResource.checkRequestEntityObjectValid.applyNodeIds.blank"));
        }
    }

    /**
     * True exactly when the constructor found a config for the id.
     */
    @Override
    public final boolean isResourceExist() {
        if (alarmConfig != null) {
            return true;
        }
        return false;

    }

}
