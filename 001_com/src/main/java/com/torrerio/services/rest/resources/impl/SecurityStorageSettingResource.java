/*
 * Exposes the security information storage setting: GET returns the setting held in the server
 * configuration, and PUT replaces it. getRequestEntityObject parses the body and fills blank
 * connection-pool fields for MySQL, Oracle and PostgreSQL storages. checkRequestEntityObjectValid
 * rejects null or wrongly typed bodies with 400. update first switches the live storage through
 * the security Manager, rolling back to the previous setting when the switch fails. Only after
 * that does it write the setting to the configuration file and log the outcome together with the
 * request's operation-log info.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.SQLSecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageType;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.storages.ConnectionException;
import com.torrerio.services.security.storages.StorageSettingValidException;
import com.torrerio.services.security.storages.SwitchException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 安全管理--存储设置资源类。
 * 
 */
public class SecurityStorageSettingResource extends ManagerResourceBase {

    // 通用资源管理
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    // 安全管理器。
    protected Manager securityManager = Manager.getInstance();
    /**
     * Message source for the operation log entries written by the logger below.
     */
    private OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
    private LocLogger logger = LogUtil.getOperationLocLogger(SecurityStorageSettingResource.class,
            operationResourceManager);

    /**
     * Captured once in the constructor from the request and appended to every update log line.
     */
    private OperationLogBasicInfo opLogBasicInfo;

    /**
     * 构造函数
     * 
     * @param context
     * @param request
     * @param response
     */
    public SecurityStorageSettingResource(Context context, Request request, Response response) {
        super(context, request, response);
        // PUT is allowed so update can replace the setting; GET and HEAD read it.
        this.setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
        opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
    }

    /**
     * 获取当前的安全信息存储设置。
     * 
     * @return
     */
    @Override
    public Object getResourceContent() {
        // Returns the configured field as is; it can be null, a case that update handles by
        // replacing it.
        return this.util.getServerConfiguration().getSecuritySetting().storageSetting;
    }

    @Override
    public final Object getRequestEntityObject() {
        SecurityInfoStorageSetting result = super
                .getRequestEntityObject(SecurityInfoStorageSetting.class);
        // Defaults are applied only to SQL settings of type MySQL, Oracle or PostgreSQL; other
        // settings pass through unchanged. The fields are strings, and a blank initialPoolSize
        // copies minPoolSize after that has been defaulted, so an empty connection info ends with
        // max 30, min 5, initial 5, max idle 3000 and max wait 300000 ms.
        if (result instanceof SQLSecurityInfoStorageSetting) {
        	if (result.type.equals(SecurityInfoStorageType.MYSQL) || result.type.equals(SecurityInfoStorageType.ORACLE) || result.type.equals(SecurityInfoStorageType.POSTGRESQL)) {
        		DataSourceConnectionPoolInfo connInfo = ((SQLSecurityInfoStorageSetting) result).getConnInfo();
        		if (StringUtils.isBlank(connInfo.maxPoolSize)) {
        			connInfo.maxPoolSize = "30";
        		}
        		if (StringUtils.isBlank(connInfo.minPoolSize)) {
        			connInfo.minPoolSize = "5";
        		}
        		if (StringUtils.isBlank(connInfo.initialPoolSize)) {
        			connInfo.initialPoolSize = connInfo.minPoolSize;
        		}
        		if (StringUtils.isBlank(connInfo.maxIdleTime)) {
        			connInfo.maxIdleTime = "3000";
        		}
        		if (StringUtils.isBlank(connInfo.maxWait)) {
        			// 5分钟
        			connInfo.maxWait = "300000";
        		}
        	}
        }
        return result;
    }

    /**
     * 检查传入的实体对象是否合法
     * 
     * @param obj
     */
    public final void checkRequestEntityObjectValid(Object obj) {
        // A null body and a body of any other type both become 400 Bad Request with a localized
        // message.
        if (obj == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage("SecuritySettingStorageResource.checkRequestEntityObjectValid.argument.null"));
        }
        if (!(obj instanceof SecurityInfoStorageSetting)) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage("SQLSecurityInfoStorageSetting.checkRequestEntityObjectValid.param.illegal"));
        }
    }

    @Override
    public final void update(Object content) {
        SecurityInfoStorageSetting infoStorageSetting = (SecurityInfoStorageSetting) content;
        // Read before the switch so that a failed switch can restore the previous storageSetting.
        SecuritySetting securitySetting = util.getServerConfiguration().getSecuritySetting();
        // Every failure is logged as a failed operation and rethrown as HTTP 400; only a
        // SwitchException also rolls the manager back to the previously configured storage.
        try {
            // 这里会创建/更改存储，此处要考虑回滚。
            securityManager.resetStorageSetting(infoStorageSetting);
        } catch (StorageSettingValidException ex) {
            logger.info(operationResourceManager.getMessage("SecurityStorageSettingResource.update.fail")
                    + opLogBasicInfo);
            throw new HttpException(400, "storage setting not valid", ex);
        } catch (ConnectionException ex) {
            logger.info(operationResourceManager.getMessage("SecurityStorageSettingResource.update.fail")
                    + opLogBasicInfo);
            throw new HttpException(400, ex.getMessage(), ex);
        } catch (SwitchException ex) {
            logger.info(operationResourceManager.getMessage("SecurityStorageSettingResource.update.fail")
                    + opLogBasicInfo);
            securityManager.rollBackStorage(securitySetting.storageSetting);
            throw new HttpException(400, ex.getMessage(), ex);
        }

        // The configuration is written only after resetStorageSetting succeeded, so a rejected
        // setting never reaches the file.
        ConfigWriter cw = this.util.getServerConfiguration().getWriter();
        // The setting is replaced when none was set (the storage of shiro.ini) or the hash codes
        // differ. Equal hashes keep the old object, yet the setting is still written out.
        if (securitySetting.storageSetting == null || securitySetting.storageSetting.hashCode() != infoStorageSetting.hashCode()) {
            securitySetting.storageSetting = infoStorageSetting;
        }
        // The whole security setting is written, not just the storage part, and success is then
        // logged.
        cw.updateSecuritySetting(securitySetting);
        logger.info(operationResourceManager.getMessage("SecurityStorageSettingResource.update.success")
                + opLogBasicInfo);
    }
}
