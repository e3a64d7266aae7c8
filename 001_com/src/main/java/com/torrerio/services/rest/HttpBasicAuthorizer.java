package com.torrerio.services.rest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.security.Verifier;

/**
 * HTTP Basic 认证校验器：已登录的用户通过；否则以请求中的 Basic 用户名与密码在服务器的安全模块登录。
 */
public class HttpBasicAuthorizer implements Verifier {

    @Override
    public int verify(Request request, Response response) {
        Subject subject;
        try {
            // Shiro throws when no security manager is set up. Then the result is unknown and the
            // decision is left to Restlet.
            subject = SecurityUtils.getSubject();
        } catch (RuntimeException e) {
            return RESULT_UNKNOWN;
        }
        // An already authenticated subject passes without the header being looked at.
        if (subject.isAuthenticated()) {
            return RESULT_VALID;
        }
        ChallengeResponse challenge = request.getChallengeResponse();
        // A challenge of any other scheme is treated the same as none.
        if (challenge == null || !ChallengeScheme.HTTP_BASIC.equals(challenge.getScheme())) {
            return RESULT_MISSING;
        }
        try {
            subject.login(new UsernamePasswordToken(challenge.getIdentifier(), challenge.getSecret()));
            return RESULT_VALID;
        } catch (AuthenticationException e) {
            return RESULT_INVALID;
        }
    }
}
