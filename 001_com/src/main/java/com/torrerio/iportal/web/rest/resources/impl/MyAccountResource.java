/*
 * Exposes the logged-in user's account over REST: a GET returns the profile with its secrets
 * blanked, and PUT endpoints change the password, email, nickname and password question. Each PUT
 * first checks login and answers 401 before looking at its body. It then checks the input and
 * answers 400 through a thrown HttpException, and only after that calls the security component or
 * the inherited manager. The public constructor takes the component from the bean factory, while
 * the package-private one lets a caller supply it.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.AlterPasswordContent;
import com.torrerio.iportal.web.commontypes.IportalPasswordQuestion;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.TypedResourceManager;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class MyAccountResource extends IportalJaxrsResourceBase {

    /**
     * Shared by all instances to look up localized error text by IPortalResource key, with
     * optional arguments filling the message.
     */
    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(
            IPortalResource.class);
    /**
     * This initializer runs for both constructors, so the bean lookup happens even when the
     * package-private constructor then replaces the component.
     */
    IportalSecurityComponent securityComponent = (IportalSecurityComponent) beanFactory
            .getBean("iportalSecurityComponent");

    public MyAccountResource() {
    }

    MyAccountResource(IportalSecurityComponent iportalSecurityComponent) {
        this.securityComponent = iportalSecurityComponent;
    }

    @GET
    @Template(name = "iportalMyAccount.ftl")
    public IportalUser getUserInfo() {
        // This GET has no login check, and a null lookup becomes an empty IportalUser so the
        // template gets an object rather than null.
        IportalUser iportalUser = this.securityComponent.getUserInfo(getCurrentUserName());
        if (iportalUser == null) {
            iportalUser = new IportalUser();
        }
        // Blanking the password and the answer to the password question keeps both out of the
        // rendered or serialized response, while the question itself stays.
        iportalUser.password = null;
        if (iportalUser.passwordQuestion != null) {
            iportalUser.passwordQuestion.pwdAnswer = null;
        }
        return iportalUser;
    }

    @PUT
    @Path("/password")
    public MethodResult updatePassword(AlterPasswordContent content) {
        if (!isLogin()) {
            HttpException exp = new HttpException(
                    Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager
                            .getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
            throw exp;
        }
        MethodResult result = new MethodResult();
        if (null == content) {
            HttpException exp = new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage(
                                    IPortalResource.ALLRESOURCE_PARAM_IS_NULL,
                                    "AlterPasswordContent"));
            throw exp;
        }
        User currentUser = getCurrentUser();
        // The new password is passed before the original one, and any check of the original is
        // left to the manager. Success is set only if this call returns without throwing.
        this.manager.alterUserPassword(currentUser.name, content.newPassword,
                content.originPassword);
        result.setSucceed(true);
        return result;
    }

    @PUT
    @Path("/mailbox")
    public MethodResult updateEmail(String email) {
        if (!isLogin()) {
            HttpException exp = new HttpException(
                    Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager
                            .getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
            throw exp;
        }
        MethodResult result = new MethodResult();
        if (!StringUtils.isEmpty(email) && email.matches("^\\w+@((\\w+)\\.)+\\w+$")) {
            // The result mirrors the component's return value, so a false from it yields succeed
            // false rather than an exception.
            result.setSucceed(this.securityComponent.updateEmail(getCurrentUserName(), email));
        } else {
            HttpException exp = new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage(
                                    IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "email"));
            throw exp;
        }
        return result;
    }

    @PUT
    @Path("/nickname")
    public MethodResult updateNickname(String nickname) {
        if (!isLogin()) {
            HttpException exp = new HttpException(
                    Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager
                            .getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
            throw exp;
        }
        if (StringUtils.isEmpty(nickname)) {
            HttpException exp = new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage(
                                    IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH,
                                    "nickname"));
            throw exp;
        }
        // The stored profile is read only to compare nicknames, so resubmitting the current
        // nickname returns success and skips the registered-name check below.
        IportalUser user = this.securityComponent.getUserInfo(getCurrentUserName());
        MethodResult result = new MethodResult();

        if (StringUtils.equals(user.nickname, nickname)) {
            // 要更改的昵称和原有的昵称相同，则返回成功
            result.setSucceed(true);
            return result;
        }

        // Since an unchanged nickname has already returned, a registered match here means the name
        // is held by another account, and the 400 comes before any update.
        if (this.securityComponent.isNicknameRegistered(nickname)) {
            HttpException exp = new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage(IPortalResource.IPORTALUSERSRESOURCE_NICKNAME_ALREADY_EXIST));
            throw exp;
        }
        result.setSucceed(this.securityComponent.updateNickname(getCurrentUserName(), nickname));
        return result;
    }

    @PUT
    @Path("/pwdquestion")
    public MethodResult updatePasswordQuestion(IportalPasswordQuestion question) {
        if (!isLogin()) {
            HttpException exp = new HttpException(
                    Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager
                            .getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
            throw exp;
        }
        // Only a null body is rejected; the question's fields are not checked here.
        if (null == question) {
            HttpException exp = new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage(
                                    IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH,
                                    "question"));
            throw exp;
        }
        MethodResult result = new MethodResult();
        // The component receives the question as its JSON text, not as the object.
        result.setSucceed(this.securityComponent.updatePasswordQuestion(getCurrentUserName(),
                JsonConverter.toJson(question)));
        return result;
    }
}
