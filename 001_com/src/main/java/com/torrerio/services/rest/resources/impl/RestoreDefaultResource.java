/*
 * Restores the server's default configuration when it is read with GET. Two classpath streams are
 * loaded: a default configuration zip, chosen by operating system and JVM bit width, and a default
 * shiro.ini. Both go to the inherited restoreConfig and addUsernameAndPassword steps. The outcome
 * is returned as a RestoreInfo with a localized error message on failure, and every attempt is
 * written to the operation log.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.management.RestoreInfo;
import com.torrerio.services.security.storages.ConnectionException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

/**
 * 获取默认配置的资源
 */
public class RestoreDefaultResource extends RestoreResource {
    private static final ResourceManager resourceManager72 = ManagementResourceUtil.getResourceManager();
    private static final OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();

    private static final LocLogger logger = LogUtil.getOperationLocLogger(RestoreDefaultResource.class, operationResourceManager);
    private static final String defaultConfigZip = "config_default.zip";
    private static final String defaultGpConfigZip = "config_default_GP.zip";
    private static final String securityResourceDir = "resource/security/";

    public RestoreDefaultResource(Context context, Request request, Response response) {
        super(context, request, response);

        List<String> configs = new ArrayList<String>();
        configs.add("GET");

        // Only GET is listed as supported for this resource.
        this.setSupportedOperations(configs);
    }

    @Override
    public final Object getResourceContent() {
        RestoreInfo restoreInfo = new RestoreInfo();
        InputStream configIs = buildBaseVariableMap();
        InputStream shiroIs = getShiroIniStream();
        try {
            // Both packaged resources must be found; if either is missing nothing is restored and
            // the "default config does not exist" message is returned.
            if (configIs != null && shiroIs != null) {
                File shiroIni = new File(workConfigFilePath, "shiro.ini");
                // The && means shiro.ini is written only after the configuration restore succeeds.
                restoreInfo.restoreResult = restoreConfig(configIs) && addUsernameAndPassword(shiroIs, shiroIni);
            } else {
                restoreInfo.restoreResult = false;
                // 服务默认配置不存在
                restoreInfo.restoreErrorMsg = resourceManager72.getMessage("RestoreDefaultResource.getResourceContent.configDefault.notExist");
            }

        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
            restoreInfo.restoreResult = false;
            // 程序获取默认配置出错,文件操作发生异常
            restoreInfo.restoreErrorMsg = resourceManager72.getMessage("RestoreDefaultResource.getResourceContent.restoreConfig.ioexception");

        } catch (ConnectionException e) {
            // A connection failure is only logged; no error message is set, and restoreResult
            // keeps whatever value it had before the exception.
            LogUtil.logException(logger, e);
        }

        // 记录操作日志
        String infoKey = restoreInfo.restoreResult ? "RestoreDefaultResource.getResourceContent.restoreDefaultTrue"
                : "RestoreDefaultResource.getResourceContent.restoreDefaultFalse";

        // The inherited opLogInfo is appended, so each operation log line ends with the request's
        // details.
        logger.info(operationResourceManager.getMessage(infoKey) + opLogInfo);

        return restoreInfo;
    }

    /**
     * 获取默认配置项
     */
    private InputStream buildBaseVariableMap() {
        // On 32-bit Windows the GP zip is tried first, with the standard zip as a fallback; on
        // every other platform only the standard zip is looked up. The result is null when no zip
        // is found.
        String os = System.getProperty("os.name").toLowerCase();
        String osBit = System.getProperty("sun.arch.data.model");

        if (os.contains("windows") && osBit.contains("32")) {
            InputStream is = Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream(defaultGpConfigZip);
            if (is == null) {
                is = Thread.currentThread().getContextClassLoader()
                        .getResourceAsStream(defaultConfigZip);
            }
            return is;
        } else {
            return Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream(defaultConfigZip);
        }
    }

    /**
     * 获取默认配置文件shiro.ini的流
     */
    private InputStream getShiroIniStream() {
        // Loaded from the classpath as resource/security/shiro.ini; the result is null when that
        // entry is absent.
        return Thread
                .currentThread()
                .getContextClassLoader()
                .getResourceAsStream(
                        securityResourceDir + "shiro.ini");
    }
}
