/*
 * Reads and updates the login password-protection settings kept in the server's security
 * configuration. GET returns the stored setting. PUT parses the body as PasswordProtectedSetting
 * and checks its type. It then merges the body into the stored setting, applies the counter and
 * history settings at once, saves the whole security setting and logs whether error protection is
 * on.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.PasswordProtectedSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.UserPasswordErrorCounterSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.security.DefaultSecurityInfoDAO;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.SecurityInfoDAO;
import com.torrerio.services.security.UserAuthenticateFailedCounter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 登录密码防护设置资源实现类
 */
public class PasswordProtectedSettingResource extends ManagerResourceBase {

    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    protected Manager securityManager = Manager.getInstance();

    private OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();

    private LocLogger logger = LogUtil.getOperationLocLogger(PasswordProtectedSettingResource.class,
            operationResourceManager);

    private OperationLogBasicInfo logBasicInfo;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param request  请求
     * @param response 响应
     */
    public PasswordProtectedSettingResource(Context context, Request request, Response response) {
        super(context, request, response);
        // PUT is allowed besides GET and HEAD, which routes request bodies through the entity,
        // check and update methods below.
        this.setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
        // Details of the calling request are captured once, here, and appended to every operation
        // log line.
        logBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
    }

    @Override
    public Object getResourceContent() {
        // Returns the live object from the configuration, which may be null if none was ever
        // stored.
        return util.getServerConfiguration().getSecuritySetting().passwordProtectedSetting;
    }
    @Override
    public final Object getRequestEntityObject() {
        return super.getRequestEntityObject(PasswordProtectedSetting.class);
    }

    /**
     * A null body or a body of another type is rejected with a 400 before update runs, and update
     * relies on this for its cast.
     */
    public final void checkRequestEntityObjectValid(Object requestEntityObject) {
        if (requestEntityObject == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("PassworkErrorProtectResource.checkRequestEntityObjectValid.argument.null"));
        } else {
            if (!(requestEntityObject instanceof PasswordProtectedSetting)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("PassworkErrorProtectResource.checkRequestEntityObjectValid.param.illegal"));
            }
        }
    }

    @Override
    public final void update(Object updateObject) {
        PasswordProtectedSetting setting = (PasswordProtectedSetting) updateObject;
        SecuritySetting securitySetting = util.getServerConfiguration().getSecuritySetting();
        PasswordProtectedSetting protectedSetting = securitySetting.passwordProtectedSetting;
        // A missing setting is replaced by the default and attached to the security setting first,
        // so the changes below reach the saved configuration.
        if (protectedSetting == null) {
            protectedSetting = PasswordProtectedSetting.createDefault();
            securitySetting.passwordProtectedSetting = protectedSetting;
        }

        //修改请求数据处理
        if (setting.getUserPasswordErrorCounterSetting() != null) {
            UserPasswordErrorCounterSetting requestedCounterSetting = setting.getUserPasswordErrorCounterSetting();
            UserPasswordErrorCounterSetting currentCounterSetting = protectedSetting.getUserPasswordErrorCounterSetting();
            // A default counter setting created here is given to UserAuthenticateFailedCounter but
            // is not stored back into protectedSetting.
            if (currentCounterSetting == null) {
                currentCounterSetting = UserPasswordErrorCounterSetting.createDefault();
            }
            // The enable flag is always copied. Each numeric field is copied only when it is
            // positive, so a lockedTime of 0 leaves the current locked time as it was.
            currentCounterSetting.setPasswordErrorProtectEnable(requestedCounterSetting.isPasswordErrorProtectEnable());
            if (requestedCounterSetting.getLockedTime() > 0){
                currentCounterSetting.setLockedTime(requestedCounterSetting.getLockedTime());
            }
            if (requestedCounterSetting.getPeriodLength() > 0){
                currentCounterSetting.setPeriodLength(requestedCounterSetting.getPeriodLength());
            }
            if (requestedCounterSetting.getAllowFailCountPerPeriod() > 0){
                currentCounterSetting.setAllowFailCountPerPeriod(requestedCounterSetting.getAllowFailCountPerPeriod());
            }
            // The merged counter setting takes effect for login-failure counting at once, before
            // the configuration is written.
            UserAuthenticateFailedCounter.setSetting(currentCounterSetting);
        }

        // A negative history count is stored as 0. For example, -3 becomes 0.
        if (setting.getPasswordDiffCount() < 0) {
            protectedSetting.setPasswordDiffCount(0);
        } else {
            protectedSetting.setPasswordDiffCount(setting.getPasswordDiffCount());
        }

        // set to securityInfoDAO immediately
        SecurityInfoDAO securityInfoDAO = securityManager.getSecurityInfoDAO();
        // Only the default DAO type gets the new count at runtime; other DAO types are not updated
        // here.
        if (securityInfoDAO instanceof DefaultSecurityInfoDAO) {
            ((DefaultSecurityInfoDAO) securityInfoDAO).setFormPasswordSavedCount(protectedSetting.getPasswordDiffCount());
        }

        // The whole security setting is written back, including the password setting that may just
        // have been created.
        util.getServerConfiguration().getWriter().updateSecuritySetting(securitySetting);

        //日志的输出
        if (setting.getUserPasswordErrorCounterSetting() != null) {
            if (!setting.userPasswordErrorCounterSetting.isPasswordErrorProtectEnable()) {
                logger.info(operationResourceManager.getMessage("PasswordProtectedSettingResource.disable") + logBasicInfo);
            } else {
                logger.info(operationResourceManager.getMessage("PasswordProtectedSettingResource.enable") + logBasicInfo);
            }
        }

    }
}
