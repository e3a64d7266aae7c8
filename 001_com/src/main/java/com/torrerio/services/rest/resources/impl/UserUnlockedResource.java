/*
 * Unlocks a user through PUT. The request body is taken as plain text and used directly as the
 * user name, which is passed to the security manager's unlockUser, and an operation-log entry is
 * then written. The constructor records the caller's principal, client address and request URL so
 * that the entry can say who unlocked whom and from where.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import org.apache.shiro.SecurityUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

public class UserUnlockedResource extends SecuritySubjectResourceBase {

    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(UserUnlockedResource.class, resourceManager);
    protected static final OperationResourceManager operationResource = new OperationResourceManager(
            "com.torrerio.services.rest.SecurityResource");
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(UserUnlockedResource.class, operationResource);
    private OperationLogBasicInfo logInfo = new OperationLogBasicInfo();

    public UserUnlockedResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Needs an authenticated Shiro subject, because the principal is converted with toString
        // right here.
        logInfo.userName = SecurityUtils.getSubject().getPrincipal().toString();
        logInfo.clientAddress = request.getClientInfo().getAddress();
        logInfo.requestURL = request.getResourceRef().toString();
    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.USER;
    }

    @Override
    public Object getRequestEntityObject() {
        // No decoding happens: the whole body text, such as "user1", becomes the entity handed to
        // update.
        return this.getRequest().getEntityAsText();
    }

    @Override
    public void checkRequestEntityObjectValid(Object entityObj) {
        // Only logs; the name is not checked before unlocking.
        logger.debug("checkRequestEntityObjectValid");
    }

    @Override
    public void update(Object entityObj) {
        String subjectName = (String) entityObj;
        isValidSubjectName(subjectName);
    }

    private void isValidSubjectName(String subjectName) {
        // Unlocks first and only then logs, so if unlockUser throws, no operation-log entry is
        // written; logInfo's text is appended to the localized message.
        getSecurityManager().unlockUser(subjectName);
        String message = operationResource.getMessage(SecurityResource.USERUNLOCKEDRESOURCE_USER_UNLOCKED, subjectName);
        operationLogger.info(message + logInfo);
    }

    @Override
    public final boolean isResourceExist() {
        // Always true, since the target user is named in the body rather than the URL.
        return true;
    }
}
