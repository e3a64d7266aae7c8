/*
 * Handles administrator login and logout for the management REST service. On POST,
 * getRequestEntityObject turns the body into a LoginInfo, and checkRequestEntityObjectValid
 * rejects it with a 400 unless the user name and encrypted password match the stored admin
 * settings. addResourceContent then issues a random session id as a cookie and records it in the
 * static UserIdContainer, which holds the state shared across requests. On GET, a logout=true
 * parameter removes the cookie's id from that container, and a map holding the formerUrl value is
 * returned.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.UserIdContainer;
import com.torrerio.services.rest.management.security.LoginInfo;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.ResourceManager;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CookieSetting;
import org.restlet.data.Status;

/**
 * 登录资源
 *
 */
public class LoginResource extends ManagerResourceBase {

    /**
     * Static, so every instance of this resource draws session ids from one generator.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Looks up localized error message texts by key for the HttpException responses below.
     */
    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    /**
     * Only GET, HEAD and POST are accepted; the base class is handed the request and response it
     * will work on.
     */
    public LoginResource(Context context, Request request, Response response) {
        super(context, request, response);
        // 设置可以允许的操作
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "POST"));
    }

    /*
     * (non-Javadoc)
     * @see com.torrerio.services.rest.resources.impl.ManagerResourceBase#isAddContent()
     */
    @Override
    public final boolean isAddContent() {
        // POST请求客户端才会传递实体对象
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.torrerio.services.rest.resources.impl.ManagerResourceBase#addResourceContent(java.lang.Object)
     */
    @Override
    public final void addResourceContent(Object entityObject) {

        // The cast has no null check, so this method depends on checkRequestEntityObjectValid
        // having already rejected a missing entity.
        LoginInfo loginInfo = (LoginInfo) entityObject;
        // 登录成功，生成不可猜测的随机会话标识
        byte[] randomBytes = new byte[16];
        // 16 random bytes give a 128-bit session id.
        SECURE_RANDOM.nextBytes(randomBytes);
        // Signum 1 makes the bytes a non-negative number, and toString(16) drops leading zeros. So
        // the id is at most 32 hex digits, and shorter when the first bytes are zero; for example,
        // a leading 0x00 0x0a yields an id starting with "a".
        String sessionValue = new BigInteger(1, randomBytes).toString(16);
        // 保存cookie
        setSessionCookie(sessionValue, getResponse(), loginInfo.remember);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.torrerio.services.rest.resources.impl.ManagerResourceBase#checkRequestEntityObjectValid(java.lang.Object)
     */
    @Override
    public final void checkRequestEntityObjectValid(Object entityObject) {

        if (entityObject == null) {
            // A body that could not be turned into an object is rejected before any field is read.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("LoginResource.checkRequestEntityObjectValid.argument.null"));
        }

        LoginInfo loginInfo = (LoginInfo) entityObject;

        // 验证 username 是否传了
        if (loginInfo.userName == null) {
            // The user name and password are each checked for null here, so the comparisons
            // further down can rely on both being present.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("LoginResource.checkRequestEntityObjectValid.loginInfo.userName.null"));
        }
        // 验证 password 是否传了
        if (loginInfo.password == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("LoginResource.checkRequestEntityObjectValid.loginInfo.password.null"));
        }
        // 验证用户名密码是否正确（用户名要不为空并且与文件中用户名相同）
        String adminName = null;
        // Any failure while reading the admin setting becomes a 400 that carries the underlying
        // exception's message.
        try {
            // 获取文件中的管理员用户名
            adminName = util.getAdminSetting().userName; // 服务管理系统(manager,jsp)
        } catch (Exception e) {
            // 无法获取用户名
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }

        // The match is exact and case-sensitive. A wrong name and a wrong password use the same
        // message key, so the two replies are identical.
        if (adminName == null || !adminName.equals(loginInfo.userName)) {
            // 用户名不正确
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("LoginResource.checkRequestEntityObjectValid.usernameorpassward.notcorrect"));
        }
        // 验证用户密码
        byte[] pwdArray = null;
        // The stored bytes are compared with the encrypted form of the submitted password, never
        // with its plain text.
        try {
            // 获取文件中的管理员密码
            pwdArray = util.getAdminPasswordBytes();
        } catch (Exception e) {
            // 无法获取密码
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        // 将前台获取的用户密码进行加密
        byte[] userPwd = util.encrypt(loginInfo.password.getBytes());
        // 判断用户密码与文件中的密码是否一致
        if (pwdArray == null || !util.isEqual(pwdArray, userPwd)) {
            // 密码不正确
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("LoginResource.checkRequestEntityObjectValid.usernameorpassward.notcorrect"));
        }
    }

    /**
     * 设置会话信息
     *
     * @param sessionValue
     * @param response
     * @param remember
     */
    private void setSessionCookie(String sessionValue, Response response, boolean remember) {
        // 获取cookie名
        String cookieName = HttpUtil.ISERVER_JSESSION_ID;
        // 创建Cookie
        CookieSetting cookieSetting = new CookieSetting(0, cookieName, sessionValue);
        // 86400 seconds is 24 × 60 × 60, one day. Without remember, no max age is set here, and
        // the CookieSetting default applies.
        if (remember) {
            // 设置过期时间为一天
            cookieSetting.setMaxAge(86400);
        }
        // 设置Cookie的路径
        cookieSetting.setPath("/");
        // 保存到response中
        response.getCookieSettings().add(cookieSetting);
        // 保存到记录机制Handler中
        UserIdContainer.addId(sessionValue);
    }

    /*
     * (non-Javadoc)
     * @see com.torrerio.services.rest.resources.impl.ManagerResourceBase#getResourceContent()
     */
    @Override
    public final Object getResourceContent() {

        // 如果url 包含 logout=true 参数，则清除cookie中的值
        Map<String, String> parameters = this.getURLParameter();
        // Logout happens only when the value is exactly "true". The containsKey check keeps get
        // from returning null.
        if (parameters.containsKey("logout") && parameters.get("logout").equals("true")) {
            String sessionIdVal = this.getRequest().getCookies().getValues(HttpUtil.ISERVER_JSESSION_ID);
            // Only the server-side registration is dropped; no cookie setting is sent back to the
            // client.
            if (sessionIdVal != null && UserIdContainer.contains(sessionIdVal)) {
                UserIdContainer.removeId(sessionIdVal);
            }
        }

        // 服务管理系统，POST和GET请求，格式化提供服务时需要提供formerUrl值，用来构造登录失败时的跳转到登录页面的地址
        // formerUrl 表示用户刚开始请求的地址
        // 如果是直接请求，求情中没有formerUrl，否则超时再次请求时会有formUrl，这个参数是构造jsp文件中frame页面地址的
        // formerUrl value始终以/结尾

        String value = this.getURLParameter().get("formerUrl");

        if (value == null) {

            // 若formerUrl没有值，取请求地址中截止到rootPath的部分作为formerUrl值

            String machineAddress;
            String url;
            String pathUrl;

            String rootPath = this.getRestContext().getRestConfig().getRootPath();
            // 剩余部分
            url = this.getRemainingURL();
            // 截止到rootPath结尾的地址
            machineAddress = url.substring(0, url.indexOf(rootPath) + rootPath.length());
            pathUrl = machineAddress;
            if (!pathUrl.endsWith("/")) {
                pathUrl = pathUrl + "/";
            }
            value = pathUrl;
        }

        // The view model has a single key, formerUrl, taken either from the request or from the
        // derivation above.
        java.util.Map<String, String> viewValue = new HashMap<String, String>();
        viewValue.put("formerUrl", value);

        return viewValue;
    }

    /**
     * Deserialization is left to util, with LoginInfo as the target type.
     */
    @Override
    public final Object getRequestEntityObject() {

        // 此方法将知道的对象反序列化为指定类型对象
        return util.getRequestEntityObject(this, LoginInfo.class);
    }
}
