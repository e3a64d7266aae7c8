/*
 * Serves the log configuration over GET and PUT for system and operation logs, plus distributed
 * logs when a distributed log manager is available. A read builds a LogConfigParam for each log
 * type, naming the log4j property keys, and asks the matching LogManager for its LogConfig. A
 * write takes an array of LogConfig and hands each entry to the system or distributed manager. It
 * then reloads log4j from the config file and writes an operation log entry. Both managers and the
 * caller's operation-log info are set up in the constructor, so each resource instance reads the
 * config file as it stands when created.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.Log4jConfigurator;
import com.torrerio.services.util.log.LogConfig;
import com.torrerio.services.util.log.LogConfigParam;
import com.torrerio.services.util.log.LogManager;
import com.torrerio.services.util.log.LogType;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 日志配置资源 <br>
 *
 */
public class LogConfigResource extends ManagerResourceBase {

    /**
     * Reads and writes the SYSTEM and OPERATION settings; built from logConfigPath in the
     * constructor.
     */
    private LogManager systemLogManager = null;
    /**
     * Null when util supplies no distributed manager, in which case getResourceContent leaves out
     * the DISTRIBUTED entry.
     */
    private LogManager distributedLogManager = null;
    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private String logConfigPath;
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil
            .getOperationResourceManager();
    /**
     * Operation logger shared by all instances; update() records each successful change through
     * it.
     */
    static LocLogger logger = LogUtil.getOperationLocLogger(LogConfigResource.class, operationResourceManager);
    /**
     * Caller details taken from the request and appended to the operation log message written by
     * update().
     */
    private OperationLogBasicInfo opLogBasicInfo;

    public LogConfigResource(Context context, Request request, Response response) {
        super(context, request, response);

        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
        this.logConfigPath = util.getLogConfigPath();
        this.systemLogManager = LogManager.createInstance(logConfigPath);
        this.distributedLogManager = util.getDistributeLogManager();
        this.opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
    }

    @Override
    public final boolean isResourceExist() {
        // 日志资源始终存在
        return true;
    }

    /**
     * Returns two or three configs in a fixed order: SYSTEM, OPERATION, then DISTRIBUTED only when
     * distributedLogManager is non-null.
     */
    @Override
    public final Object getResourceContent() {
        List<LogConfig> logConfigs = new ArrayList<LogConfig>();
        LogConfigParam params = createLogConfigParam("SYSTEM");
        LogConfig config = systemLogManager.getLogConfig(params);
        logConfigs.add(config);

        params = createLogConfigParam("OPERATION");
        config = systemLogManager.getLogConfig(params);
        logConfigs.add(config);

        if (null != distributedLogManager) {
            params = createLogConfigParam("DISTRIBUTED");
            config = distributedLogManager.getLogConfig(params);
            logConfigs.add(config);
        }

        return logConfigs;
    }

    /**
     * Maps a log type name to the log4j property keys that LogManager reads. Enum.valueOf throws
     * IllegalArgumentException for a name outside LogType. Only SYSTEM sets the console threshold
     * key. DISTRIBUTED uses the same FFilter keys as SYSTEM, but they are resolved by the
     * distributed manager against its own configuration.
     */
    private LogConfigParam createLogConfigParam(String level) {
        LogConfigParam logParams = new LogConfigParam();
        if (LogType.valueOf(LogType.class, level).equals(LogType.SYSTEM)) {
            logParams.logType = "SYSTEM";
            logParams.consoleThreadshold = "log4j.appender.CONSOLE.Threshold";
            logParams.logThreadshold = "log4j.appender.FFilter.Threshold";
            logParams.logFilePath = "log4j.appender.FFilter.File";
            logParams.logMaxFileSize = "log4j.appender.FFilter.MaxFileSize";
        } else if (LogType.valueOf(LogType.class, level).equals(LogType.OPERATION)) {
            logParams.logType = "OPERATION";
            logParams.logThreadshold = "log4j.appender.OPFilter.Threshold";
            logParams.logFilePath = "log4j.appender.OPFilter.File";
            logParams.logMaxFileSize = "log4j.appender.OPFilter.MaxFileSize";
        } else if (LogType.valueOf(LogType.class, level).equals(LogType.DISTRIBUTED)) {
            logParams.logType = "DISTRIBUTED";
            logParams.logThreadshold = "log4j.appender.FFilter.Threshold";
            logParams.logFilePath = "log4j.appender.FFilter.File";
            logParams.logMaxFileSize = "log4j.appender.FFilter.MaxFileSize";
        }
        return logParams;
    }
    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, LogConfig[].class);
    }

    /**
     * Rejects a null entity, or anything other than a LogConfig array, with 400 Bad Request and a
     * localized message.
     */
    public final void checkRequestEntityObjectValid(Object object) {
        if (null == object) {
            HttpException exception = new HttpException(resourceManager.getMessage(
                    "LogConfigResource.checkRequestEntityObjectValid.argument.null"));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        } else if (!(object instanceof LogConfig[])) {
            HttpException exception = new HttpException(resourceManager.getMessage(
                    "LogConfigResource.checkRequestEntityObjectValid.argument.notLogConfig"));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
    }

    @Override
    public final void update(Object entityObject) {
        // The cast relies on checkRequestEntityObjectValid having already accepted the entity as a
        // LogConfig array.
        LogConfig[] logConfigs = (LogConfig[]) entityObject;
        for (LogConfig logConfig : logConfigs) {
            // Entries whose logType equals LogType.DISTRIBUTED go to the distributed manager;
            // every other entry, including one with a null logType, is written through the system
            // manager.
            if (LogType.DISTRIBUTED.equals(logConfig.logType)) {
                distributedLogManager.updateConfig(logConfig);
            } else {
                systemLogManager.updateConfig(logConfig);
            }
        }
        // 配置文件存在时重新加载 log4j 配置
        File file = new File(logConfigPath);
        // The reload runs once, after all entries are written, so log4j sees every new threshold,
        // file and size together; if the file is missing, the updates stay but log4j is not
        // reloaded.
        if (file.exists()) {
            Log4jConfigurator.configure(file);
        }
        //修改日志配置记录操作日志
        logger.info(operationResourceManager.getMessage("LogsConfigResource.update.succeed")+opLogBasicInfo);
    }

    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        // A null method raises IllegalArgumentException; PUT gets the LogConfig field mapping, and
        // any other method gets null.
        if (null == method) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "LogConfigResource.getRequestEntityParamInfo.argument.null"));
        } else if (method.equals(Method.PUT)) {
            RequestEntityParamInfo requestEntityParamInfo = new RequestEntityParamInfo();
            requestEntityParamInfo.indiscerptible = false;
            requestEntityParamInfo.fieldMapping = getFieldMappingForClass(LogConfig.class);
            return requestEntityParamInfo;
        }
        return null;
    }

    @Override
    protected final Map<String, Class> getFieldMappingForClass(Class clz) {
        Map<String, Class> fieldMapping = new HashMap<String, Class>();
        fieldMapping.put("consoleLevel", String.class);
        fieldMapping.put("fileLevel", String.class);
        fieldMapping.put("maxFileSize", String.class);
        fieldMapping.put("logFile", String.class);
        return fieldMapping;
    }
}
