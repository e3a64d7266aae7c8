/*
 * Locks a user account. An update request carries the target user name as plain text. If the name
 * differs from the current subject's principal, the security manager locks that user until a fixed
 * expiry instant. An operation log line then records the action, together with the caller name,
 * client address and URL captured in the constructor.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.time.Instant;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 锁定用户的资源。
 */
public class UserLockedResource extends SecuritySubjectResourceBase {

    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(UserLockedResource.class, resourceManager);

    protected static final OperationResourceManager operationResource = new OperationResourceManager(
            "com.torrerio.services.rest.SecurityResource");
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(
            UserLockedResource.class, operationResource);
    private OperationLogBasicInfo operationLogInfo = new OperationLogBasicInfo();
    /**
     * The expiry passed to lockUser, in epoch milliseconds. It is parsed once, so every lock gets
     * the same instant.
     */
    private static final Long LOCKEXPIRETIME = Instant.parse("9999-01-01T00:00:00Z").toEpochMilli();


    public UserLockedResource(Context context, Request request,
                              Response response) {
        super(context, request, response);
        // The caller's identity, address and URL are captured when the resource is built, so the
        // log line written in update describes this request.
        operationLogInfo.userName = SecurityUtils.getSubject().getPrincipal()
                .toString();
        operationLogInfo.clientAddress = request.getClientInfo().getAddress();
        operationLogInfo.requestURL = request.getResourceRef().toString();
    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.USER;
    }

    @Override
    public Object getRequestEntityObject() {
        // The body is taken as raw text, with no parsing, and update treats the whole text as the
        // user name.
        return getRequest().getEntityAsText();
    }

    @Override
    public void checkRequestEntityObjectValid(Object o) {
        // No entity checks are made here beyond a debug trace.
        logger.debug("checkRequestEntityObjectValid");
    }

    @Override
    public void update(Object entityObj) {
        // The cast holds because getRequestEntityObject always returns the request body as a
        // String.
        String subjectName = (String) entityObj;
        isValidSubjectName(subjectName);
    }

    private void isValidSubjectName(String ssubjectName) {
        Manager securityManager = getSecurityManager();
        // 1 判断是不是当前用户
        String aloneName = SecurityUtils.getSubject().getPrincipal().toString();
        // The comparison is exact and case-sensitive, so a name that differs only in case from the
        // caller's principal does not count as the caller.
        boolean isLockOneSelf = StringUtils.equals(aloneName, ssubjectName);
        if (isLockOneSelf) {
            // Locking your own account is refused with 403 before the manager is called.
            throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, "You cannot lock yourself.");
        }
        securityManager.lockUser(ssubjectName, LOCKEXPIRETIME);
        //operation log
        operationLogger.info(operationResource.getMessage(SecurityResource.USERLOCKEDRESOURCE_USER_LOCKED, ssubjectName) + (operationLogInfo));
    }

    /**
     * Always reports the resource as existing.
     */
    @Override
    public final boolean isResourceExist() {
        // no pre-exist rsource to check
        return true;
    }
}
