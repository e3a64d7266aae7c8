/*
 * Serves the security token key over REST, choosing its mode by the resource's config id. GET
 * returns either a freshly generated random key or the key stored in the server's security
 * settings. PUT replaces the stored key after the body passes a format check. Reads and writes are
 * both recorded in the operation log, together with the caller's request details captured in the
 * constructor.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.UUID;
import java.util.regex.Pattern;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class TokenKeyResource extends ManagerResourceBase {

    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    static LocLogger logger = LogUtil.getLocLogger(TokenKeyResource.class, resourceManager);

    /**
     * Accepts only ASCII letters and digits, at least 16 of them. For example, abc123 is rejected,
     * while a 32-character hex string such as a UUID without hyphens is accepted.
     */
    private static Pattern tokenKeyPattern = Pattern.compile("^[a-zA-Z0-9]{16,}?$");

    private OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();

    private LocLogger operationLogger = LogUtil.getOperationLocLogger(TokenKeyResource.class, operationResourceManager);

    /**
     * Request details captured once per resource instance and appended to each operation log
     * entry.
     */
    private OperationLogBasicInfo operationLogInfo;

    public TokenKeyResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
        operationLogInfo = ManagementUtil.getOpLogBasicInfo(request);
    }

    @Override
    public final Object getResourceContent() {
        String key;
        // A config id containing securityRandomTokenKey yields a new key on every GET, and that
        // key is not stored. Any other id returns the configured key.
        if (getResourceConfig().getConfigID().contains("securityRandomTokenKey")) {
            //随机生成同tokenKey一样格式的随机密钥
            key = UUID.randomUUID().toString().replace("-", "");
        } else {
            //读取tokenKey密钥
            key = util.getServerConfiguration().getSecuritySetting().tokenKey;
        }
        // The same success message is logged in both branches.
        operationLogger.info(operationResourceManager.getMessage("TokenKeyResource.generatekey.success") + operationLogInfo);
        return key;
    }

    @Override
    public final Object getRequestEntityObject() {
        return super.getRequestEntityObject(String.class);
    }

    public final void checkRequestEntityObjectValid(Object obj) {
        // A null body is rejected with 400 before the pattern is tried.
        if (obj == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("TokenKeyResource.checkRequestEntityObjectValid.argument.null"));
        }
        // Because of the anchors, find must match the whole string. A key with any
        // non-alphanumeric character, or with fewer than 16 characters, gets a 400.
        if (!tokenKeyPattern.matcher((String) obj).find()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("TokenKeyResource.checkRequestEntityObjectValid.argument.invalid"));
        }

    }

    @Override
    public final void update(Object content) {
        String key = (String) content;
        ConfigWriter configWriter = util.getServerConfiguration().getWriter();
        SecuritySetting securitySetting = util.getServerConfiguration().getSecuritySetting();
        // The SecuritySetting object obtained from the server configuration is changed in place
        // and then handed to the config writer to persist.
        securitySetting.tokenKey = key;
        configWriter.updateSecuritySetting(securitySetting);
        operationLogger.info(operationResourceManager.getMessage("TokenKeyResource.modifykey.success") + operationLogInfo);
    }
}
