/*
 * Handles changing the administrator password over GET, HEAD and PUT. GET and HEAD return a fixed
 * placeholder string, so no password data is exposed. The request body is deserialized into a
 * PasswordSetting. checkRequestEntityObjectValid confirms that the encrypted old password equals
 * the stored encrypted password. update encrypts the new password, writes it through the server
 * configuration writer and records an operation log entry. update does not recheck the old
 * password itself.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.security.PasswordSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 密码修改资源
 *
 */
public class PasswordSettingResource extends ManagerResourceBase {

    /**
     * Supplies the localized messages carried by each HttpException thrown below.
     */
    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    private OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();

    private LocLogger logger = LogUtil.getLocLogger(PasswordSettingResource.class, resourceManager);

    /**
     * Separate operation log that receives the password change event.
     */
    private LocLogger operationLogger = LogUtil.getOperationLocLogger(PasswordSettingResource.class, operationResourceManager);

    public PasswordSettingResource(Context context, Request request, Response response) throws IOException {
        super(context, request, response);
        // 设置可以允许的操作
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
    }

    /*
     * (non-Javadoc)
     * @see com.torrerio.services.rest.resources.ResourceBase#getResourceContent()
     */
    @Override
    public final Object getResourceContent() {
        return "PasswordSetting"; // 密码修改没有属性只能修改
    }

    /*
     * (non-Javadoc)
     * @see com.torrerio.services.rest.resources.ResourceBase#getRequestEntityObject()
     */
    @Override
    public final Object getRequestEntityObject() {
        // 此方法将知道的对象反序列化为指定类型对象
        return this.util.getRequestEntityObject(this, PasswordSetting.class);
    }

    /*
     * (non-Javadoc)
     * @see com.torrerio.services.rest.resources.impl.ManagerResourceBase#checkRequestEntityObjectValid(java.lang.Object)
     */
    @Override
    public final void checkRequestEntityObjectValid(Object entityObject) {

        // 验证请求参数是否为空
        if (entityObject == null) {
            // A missing body is rejected as 400. Past this check, the body's oldPassword is used
            // without a null check, so it must be present. The passwords are compared in encrypted
            // form, so encrypt must produce the stored bytes for the correct old text.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("PasswordSettingResource.checkRequestEntityObjectValid.argument.null"));
        }
        // 将前台传递的对象转换为PasswordSetting类型的对象
        PasswordSetting passwordSetting = (PasswordSetting) entityObject;

        // 用户所填的旧密码经过加密处理
        byte[] oldPassword = this.util.encrypt(passwordSetting.oldPassword.getBytes());
        // 管理员文件中的密码
        byte[] originPassword = null;
        // 验证旧密码是否正确
        try {
            // 获取管理员文件中的密码
            originPassword = this.util.getAdminPasswordBytes();
        }
        // 捕获异常
        catch (Exception e) {
            // A failure to read the stored password becomes a 500 whose message includes the
            // cause's message, with the cause attached. A wrong old password, checked next, gives
            // a 400 instead.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage("PasswordSettingResource.checkRequestEntityObjectValid.password.notfound",
                            e.getMessage()), e);
        }

        // 使用逐字节比较的方式判断是否为同一密码，用户所填的旧密码与文件中管理员密码进行比较
        if (!util.isEqual(originPassword, oldPassword)) {
            // 旧密码不正确
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("PasswordSettingResource.checkRequestEntityObjectValid.password.incorrect"));
        }
    }

    /*
     * (non-Javadoc)
     * @see com.torrerio.services.rest.resources.impl.ManagerResourceBase#update(Object)
     */
    @Override
    public final void update(Object entityObject) {

        // 验证请求参数正确性
        // 验证请求参数是否为空
        if (entityObject == null) {
            // Same null guard as in the check above. newPassword must then be present, because it
            // is encrypted, turned into a string with byteArrayToString and handed to the
            // configuration writer.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("PasswordSettingResource.update.argument.null"));
        }

        // 将前台传递的对象转换为PasswordSetting类型的对象
        PasswordSetting passwordSetting = (PasswordSetting) entityObject;

        // 新密码进行加密处理
        byte[] newPassword = this.util.encrypt(passwordSetting.newPassword.getBytes());
        // 将经过加密的新密码转换为String类型，将密码写入文件
        String newPasswordString = this.util.byteArrayToString(newPassword);
        // 修改密码：将加密后的密码经服务的配置写入器写入到配置文件中
        this.util.getServerConfiguration().getWriter().updatePassword(newPasswordString);

        // Only the localized message is logged, with no password values.
        operationLogger.info(operationResourceManager.getMessage("PasswordSettingResource.update.pwdChange"));
        return;
    }
}
