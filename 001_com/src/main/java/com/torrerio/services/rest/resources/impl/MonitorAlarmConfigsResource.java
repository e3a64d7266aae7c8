/*
 * Handles the collection of alarm configurations: GET lists them all, POST adds one and PUT
 * removes several at once. getRequestEntityObject decodes the body by method: a list of config id
 * strings for PUT and one AlarmConfig otherwise. checkRequestEntityObjectValid checks that shape,
 * and for POST it also fills in a missing id and rejects a duplicate one. createChild clears
 * configs for the new config's nodes, adds the config and builds its URL, while update passes the
 * id list to removeAlarmConfigs. Each change is logged together with request info taken in the
 * constructor.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.impl.monitor.MonitorAlarmManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

// 获取所有的监控报警设置，删除监控报警设置，创建监控报警设置
public class MonitorAlarmConfigsResource extends ManagerResourceBase {
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    private static OperationResourceManager operationResourceManager = ManagementResourceUtil
            .getOperationResourceManager();
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(MonitorAlarmConfigsResource.class,
            operationResourceManager);

    private OperationLogBasicInfo opLogBasicInfo;
    private MonitorAlarmManager monitorAlarmManager;

    public MonitorAlarmConfigsResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Arrays.asList("GET", "HEAD", "POST", "PUT"));
        opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
        monitorAlarmManager = util.getMonitorManager().getMonitorAlarmManager();
    }

    @Override
    public final Object getResourceContent() {
        return monitorAlarmManager.getAlarmConfigs();
    }

    @Override
    public final Object getRequestEntityObject() {
        // If the media-type decoder cannot read a PUT body as a list of strings, the result is a
        // 400 error with the decoder's exception as the cause. Other methods use the shared
        // AlarmConfig parsing.
        Object alarmConfigs = null;
        Decoder decoder = getAdaptedDecoder(this.getRequestEntityVariant().getMediaType());
        if (this.getRequest().getMethod().equals(Method.PUT)) {
            try {
                alarmConfigs = decoder.toList(this.getRequest().getEntityAsText(), String.class);
            } catch (Exception e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                        .getMessage("MonitorAlarmConfigsResource.getRequestEntityObject.alarmConfigIds.invalid"), e);
            }
        } else {
            alarmConfigs = util.getRequestEntityObject(this, AlarmConfig.class);
        }
        return alarmConfigs;
    }

    @Override
    public final void update(Object object) {
        // The list holds config ids, not configs. An empty list is still passed to
        // removeAlarmConfigs but writes no log entry.
        List<String> alarmIds = (List<String>) object;
        monitorAlarmManager.removeAlarmConfigs(alarmIds);
        String ids = alarmIds.toString();
        if (alarmIds.size() > 0) {
            operationLogger.info(operationResourceManager.getMessage(
                    "MonitorAlarmConfigsResource.update.success", ids.substring(0, ids.length() - 1))
                    + opLogBasicInfo);
        }

    }

    @Override
    public final PostResult createChild(Object postEntity) {
        AlarmConfig alarmConfig = (AlarmConfig) postEntity;

        // Configs are cleared for every node id the new config names, and only then does
        // addAlarmConfig run.
        monitorAlarmManager.clearAlarmConfigsForNodeIds(MonitorResourceUtil.getNodeIdsFromString(alarmConfig.applyNodeIds));
        monitorAlarmManager.addAlarmConfig(alarmConfig);

        operationLogger.info(operationResourceManager.getMessage(
                "MonitorAlarmConfigsResource.createChild.add", alarmConfig.id)
                + opLogBasicInfo);
        PostResult postResult = new PostResult();
        String remainingURL = getRemainingURL();
        postResult.childContent = alarmConfig;
        postResult.childID = alarmConfig.id;
        // The child URL is the remaining URL, a "/" and the id, so an id "k3" gives remainingURL +
        // "/k3".
        postResult.childUrl = remainingURL + "/" + alarmConfig.id;
        return postResult;
    }


    @Override
    public final void checkRequestEntityObjectValid(Object object) {

        // The null check applies to every method; the checks below depend on the method.
        if (object == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                    .getMessage("ManagerResource.checkRequestEntityObjectValid.param.null"));
        }
        Method requestMethod = this.getRequest().getMethod();
        if (Method.POST.equals(requestMethod)) {
            if (!(object instanceof AlarmConfig)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                        .getMessage("ManagerResource.checkRequestEntityObjectValid.param.invalidType"));
            }
            AlarmConfig alarmConfig = (AlarmConfig) object;
            // A blank id is replaced, on the entity itself, by 8 random characters from lowercase
            // letters and digits. A given id that already exists is rejected with 400 instead of
            // overwriting that config.
            if (StringUtils.isBlank(alarmConfig.id)) {
                alarmConfig.id = RandomStringUtils.random(8, "abcdefghijklmnopqrstuvwxyz0123456789");
            } else if (monitorAlarmManager.getAlarmConfigById(alarmConfig.id) != null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                        .getMessage("MonitorAlarmConfigsResource.checkRequestEntityObjectValid.param.alarmConfig.exits",
                                alarmConfig.id));
            }
            // Unlike the single-config resource, there is no "SYSTEM" exemption here: a new config
            // must always name nodes.
            if (StringUtils.isBlank(alarmConfig.applyNodeIds)) {
                throw new HttpException(
                        Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager
                                .getMessage("MonitorAlarmConfigsResource.checkRequestEntityObjectValid.applyNodeIds.blank"));
            }
            MonitorResourceUtil.validateAlarmConfigEntity(alarmConfig);
        } else if (Method.PUT.equals(requestMethod)) {
            // For PUT only the list type is checked; the elements are not matched against existing
            // configs.
            if (!(object instanceof List<?>)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                        .getMessage("ManagerResource.checkRequestEntityObjectValid.param.invalidType"));
            }
        }
    }

    @Override
    public final boolean isResourceExist() {
        // The collection counts as existing whenever the alarm manager was obtained, however many
        // configs it holds.
        if (monitorAlarmManager != null) {
            return true;
        }
        return false;
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        return super.getCustomVariableMapWithContent();

    }
}
