/*
 * Handles a POST that binds the OAuth openID from the current session to an existing built-in
 * user, then logs the caller in as that user. It first checks the request and session, then picks
 * a mode. IAM mode needs the request flag and a session state whose config resolves to
 * OAuthConfigForAIM; it only checks that the username exists. Other requests must pass a Shiro
 * username/password check. Both modes then store the binding, log in with a token carrying roles
 * and permissions, and IAM mode also sets the global IAM flag.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.OAuthConfigForAIM;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.security.BuiltInToken;
import com.torrerio.services.security.SecurityInfoDAO;
import com.torrerio.services.security.SecurityUtility;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.util.Tool;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.restlet.data.Status;

/**
 * 绑定OAuth2认证用户到UGCS内置用户
 */
public class BindOAuth2UserResource extends JaxrsResourceBase {

    /**
     * 绑定用户
     *
     * @param param 绑定参数
     * @return 是否绑定成功
     * @throws IOException
     */
    @POST
    public BindResult bind(@Context HttpServletRequest request, @Context HttpServletResponse response,
                           @Context ServletContext context, BindParameter param) throws IOException {
        if (param == null || StringUtils.isBlank(param.loginType) || StringUtils.isBlank(param.openID)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "request is invalid!");
        }
        // 只绑定本会话 OAuth 回调取得的 openID；IAM 方式以本会话登录所用的配置为准
        if (!param.openID.equals(request.getSession().getAttribute("oauth_attribute_open_id"))) {
            throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, "openID is not of this login!");
        }
        String state = String.valueOf(request.getSession().getAttribute("oauth_attribute_state"));
        // The config key is the part of the session state before the first 's': state "12sabc"
        // looks up "12". If the state attribute is missing, String.valueOf gives "null", which has
        // no 's', so the request is treated as non-IAM.
        boolean iamUser = param.huaweiIAM != null && param.huaweiIAM.equals("IAM") && state.indexOf('s') > -1
                && OAuthFirstTimeLoginResource.findOAuthConfig(state.substring(0, state.indexOf('s'))) instanceof OAuthConfigForAIM;
        if (!iamUser) {
            if (StringUtils.isBlank(param.username) || StringUtils.isBlank(param.password)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "username or password is null!");
            }
            if (ShiroUtil.authenticateToken(new UsernamePasswordToken(param.username, param.password)) == null) {
                // Wrong credentials come back as a normal result value rather than an HTTP error,
                // so the client can tell them apart from a malformed request.
                return BindResult.INCORRECT_USERNAME_PASSWORD;
            }
        } else {
            if (StringUtils.isBlank(param.username)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "username is null!");
            }
        }
        SecurityInfoDAO dao = SecurityUtility.getOAuth2UserDAO(context);
        // IAM mode skips the password check, so this existence check is the only guard on the
        // username before it is bound.
        if (iamUser && dao.getUser(param.username) == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "username not exist!");
        }
        // 绑定openID和用户名
        dao.bindOAuthUser(param.openID, param.loginType.toUpperCase(), param.username);

        BuiltInToken token = new BuiltInToken(param.username).lookupRole(true).lookupPermission(true).save(true);
        ShiroUtil.login(request, response, token);

        if (iamUser) {
            // This is set only after the login call above has returned without throwing.
            Tool.setIAM(true);
        }
        return BindResult.OK;
    }

    /**
     * 绑定参数
     */
    public static class BindParameter {
        public String openID;
        public String loginType;
        public String username;
        public String password;
        /**
         * Only the exact value "IAM" counts; any other value, or null, means the password path is
         * used.
         */
        public String huaweiIAM;
    }

    /**
     * 绑定结果
     */
    public enum BindResult {
        /**
         * 绑定成功
         */
        OK,
        /**
         * 用户名或密码不正确
         */
        INCORRECT_USERNAME_PASSWORD
    }
}
