/*
 * Creates a local account for a user who has just signed in through a third-party OAuth provider,
 * then logs that account in. The request's openID must equal the one already held in the HTTP
 * session under "oauth_attribute_open_id", so that value has to be stored in the same session
 * before this POST arrives. A unique random user name and password are generated. When the server
 * runs as iPortal, roles come from its register settings. The account is saved with its openID and
 * login type, and then the Shiro login records the session.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.BuiltInToken;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class OAuth2Resource {

	@POST
	public MethodResult createUser(@Context HttpServletRequest request, @Context HttpServletResponse response,
			CreateParameter param) throws IOException {

		if (StringUtils.isBlank(param.openID)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ResourceManager.getCommontypesResource()
					.getMessage("CommonUtil.checkArgument.null", "openID"));
		}
		if (param.loginType == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ResourceManager.getCommontypesResource()
					.getMessage("CommonUtil.checkArgument.null", "loginType"));
		}
		Object sessionOpenID = request.getSession().getAttribute("oauth_attribute_open_id");
		// String.valueOf lets a session attribute of any type be compared with the request string.
		// A missing attribute is rejected with 401, not 400.
		if (sessionOpenID == null || !param.openID.equals(String.valueOf(sessionOpenID))) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "argument openID does not match!");
		}
		MethodResult result = new MethodResult();

		User newUser = param.user;
		if (newUser == null) {
			newUser = new User();
		}

		// The name is loginType followed by two lowercase letters and eight digits, e.g. "x" +
		// "ab12345678" gives "xab12345678". The loop draws again until Manager finds no user with
		// that name.
		String userName = param.loginType + generateRandomId();
		while (Manager.getInstance().getUser(userName) != null) {
			userName = param.loginType + generateRandomId();
		}
		newUser.name = userName;
		// The password is 32 letters and digits drawn from SecureRandom behind a fixed prefix. It
		// is not returned in the result.
		newUser.password = "PWD_" + RandomStringUtils.random(32, 0, 0, true, true, null, new SecureRandom());

		if (ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())) {

			IportalSetting iportalSetting = Manager.getInstance().getIportalSetting();
			// Only the PORTAL_USER default combined with allowDataCenterRole yields two roles. Any
			// other default, null included, becomes the single role.
			if ("PORTAL_USER".equals(iportalSetting.registerSetting.defaultRole)
					&& iportalSetting.registerSetting.allowDataCenterRole) {
				newUser.roles = new String[] { "PORTAL_USER", "DATA_CENTER" };
			} else {
				newUser.roles = new String[] { iportalSetting.registerSetting.defaultRole };
			}
		} else {
			newUser.roles = null;
		}
		newUser.userGroups = new String[] { "THIRD_PART_AUTHORIZED" };
		// The login token is built from the new name with role and permission lookup turned on, so
		// the account is saved first.
		Manager.getInstance().addUser(newUser, param.openID, param.loginType);
		result.setSucceed(true);

		// 保存登录信息
		ShiroUtil.login(request, response,
				new BuiltInToken(newUser.name).lookupRole(true).lookupPermission(true).save(true));

		return result;
	}

	private static String generateRandomId() {
		String state = RandomStringUtils.random(2, "abcdefghijklmnopqrstuvwxyz")
				+ RandomStringUtils.random(8, "0123456789");
		return state;
	}

	public static class CreateParameter {
		/**
		 * 第三方用户唯一标示
		 */
		public String openID;
		/**
		 * 账号类型
		 */
		public String loginType;
		/**
		 * 用户对象信息
		 */
		public User user;
	}

}
