/*
 * Issues access tokens. GET renders the tokens.ftl template with an empty model. POST first
 * validates the posted parameters. It then checks that the interface context, its TokenUtil and
 * the security manager are available, authenticates the user name and password through Shiro, and
 * returns the token built by TokenUtil. Validation works on a copy of the posted parameter and
 * fixes how the client is bound: to a given IPv4 address, to a referer without its query, to
 * nothing, or by default to the request's remote address. Each failure raises an exception
 * carrying a localized message.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.ClientIdentifyType;
import com.torrerio.services.security.GenerateTokenPostParameter;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.SecurityUtility;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.TokenUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * 生成令牌
 */
public class TokenServiceResource extends JaxrsResourceBase {

    /**
     * Source of the localized messages for every validation and environment error below.
     */
    private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");

    @GET
    @Template(name = "tokens.ftl")
    public Map<String, Object> getTokenServicePage(@Context HttpServletRequest httpRequest) {

        // The template receives no model values.
        Map<String, Object> rootMap = new HashMap<String, Object>();

        return rootMap;
    }

    @POST
    @Template(name = "tokens.ftl")
    public String generateToken(@Context HttpServletRequest httpRequest, GenerateTokenPostParameter parameter) {

        // From here on the validated copy is used, so its client type, ip and referer are the
        // normalized ones.
        parameter = validateParameter(httpRequest, parameter);

        InterfaceContext interfaceContext = getInterfaceContext();
        // The three environment checks throw IllegalStateException. Bad input throws
        // IllegalArgumentException, which keeps setup problems apart from caller errors.
        if (interfaceContext == null) {
            throw new IllegalStateException(resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_INTERFACECONTEXT_NULL));
        }

        TokenUtil tokenUtil = interfaceContext.getConfig(TokenUtil.class);
        if (tokenUtil == null) {
            throw new IllegalStateException(resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_CONFIG_TOKENUTIL_NULL));
        }

        if (Manager.getInstance() == null) {
            throw new IllegalStateException(resourceManager.getMessage(SecurityManageResource.TOKENUTIL_GENERATETOKEN_SECURITY_ENVIRONMENT_NOTINITIALIZATION));
        }
        UsernamePasswordToken userNamePasswordToken = new UsernamePasswordToken(
                parameter.userName, parameter.password);
        // A null AuthenticationInfo means the credentials were not accepted. It is reported as an
        // argument error.
        AuthenticationInfo authenticationInfo = ShiroUtil.authenticateToken(userNamePasswordToken);
        if (authenticationInfo == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(SecurityManageResource.TOKENUTIL_GENERATETOKEN_USERNAME_OR_PASSWORD_ERROR));
        }
        //存在扩展存储ID时，在用户名前加上该ID
        String extendedStorageId = SecurityUtility.getExtendedStorageId(authenticationInfo);
        // The prefixed name is written into the parameter passed to generateToken. TokenUtil
        // therefore receives the storage id, a fixed separator and then the user name. Without an
        // id, the plain name is used.
        if (extendedStorageId != null) {
            String userName = extendedStorageId + "*&^~" + parameter.userName;
            parameter.userName = userName;
        }

        return tokenUtil.generateToken(parameter);
    }

    private GenerateTokenPostParameter validateParameter(
            HttpServletRequest httpRequest, GenerateTokenPostParameter parameter) {
        // The parameter must be present. User name and password are then checked for null only, so
        // an empty string passes here.
        if (parameter == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_NULL));
        }
        checkNotNull(parameter.userName, resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_USENAME_NULL_OR_ZERO_LENGTH));
        checkNotNull(parameter.password, resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_PASSWORD_NULL_OR_ZERO_LENGTH));

        // An expiration of zero is allowed; only negative values are rejected.
        if (parameter.expiration < 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_EXPIRATION_INVALID));
        }

        // The caller's object stays unchanged; only this copy is normalized below.
        GenerateTokenPostParameter validatedParameter = new GenerateTokenPostParameter(parameter);
        ClientIdentifyType clientType = parameter.clientType;
        // A missing client type is treated as RequestIP, which the switch handles in its default
        // branch.
        if (clientType == null) {
            clientType = ClientIdentifyType.RequestIP;
        }
        switch (clientType) {
            case IP:
                checkNotNull(parameter.ip, resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_IP_NULL_OR_ZERO_LENGTH));
                String trimmedIp = parameter.ip.trim();
                if (!isIpv4Address(trimmedIp)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_IP_INVALID));
                }
                validatedParameter.ip = trimmedIp;
                break;
            case Referer:
                checkNotNull(parameter.referer, resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_REFERURL_NULL_OR_ZERO_LENGTH));
                String trimmedReferer = parameter.referer.trim();
                // The scheme check ignores case, but the stored referer keeps the caller's
                // original case.
                if (!trimmedReferer.toLowerCase().startsWith("http://")
                        && !trimmedReferer.toLowerCase().startsWith("https://")) {
                    throw new IllegalArgumentException(resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_REFERURL_INVALID));
                }
                // Everything from the first question mark onward is dropped, e.g. a referer ending
                // in page?x=1 is stored ending in page.
                int questionMarkIndex = trimmedReferer.indexOf('?');
                if (questionMarkIndex > -1) {
                    trimmedReferer = trimmedReferer.substring(0, questionMarkIndex);
                }
                validatedParameter.referer = trimmedReferer;
                break;
            case NONE:
                // Clears both binding values to empty strings, so the token carries no client
                // restriction.
                validatedParameter.clientType = ClientIdentifyType.NONE;
                validatedParameter.ip = "";
                validatedParameter.referer = "";
                break;
            default:
                // RequestIP, and any type not named above, becomes an IP binding to the address
                // the request came from.
                validatedParameter.clientType = ClientIdentifyType.IP;
                checkNotNull(httpRequest.getRemoteAddr(),
                        resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_REQUESTIP_UNKNOWN)
                );
                validatedParameter.ip = httpRequest.getRemoteAddr();
                break;
        }
        return validatedParameter;
    }

    private static boolean isIpv4Address(String address) {
        String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        return address.matches(regex);
    }

    /**
     * Rejects null only; the caller supplies the message text.
     */
    private static void checkNotNull(String argument, String message) {
        if (argument == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
