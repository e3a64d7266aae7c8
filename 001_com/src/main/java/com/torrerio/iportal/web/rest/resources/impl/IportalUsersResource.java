/*
 * Serves the portal's end-user REST endpoints: listing users, registering, looking a user up by
 * name, nickname or email, checking nickname availability, and the question-based password reset.
 * Each account lives in two stores, the inherited `manager` holding security `User` accounts and
 * `securityComponent` holding `IportalUser` profiles, and most lookups answer 404 unless both know
 * the name. Profiles go through `clearSensitiveInfo` before they are returned. The reset flow is
 * `hasquestion`, then `isanswer`, then PUT `password`, and the last step checks question and
 * answer again on its own, so it never depends on the earlier calls.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalPasswordQuestion;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.PasswordResetParameter;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

/**
 * 终端用户资源。
 * 
 * 提供用户列表查询、用户注册、用户信息获取、昵称检查，
 * 以及基于密码问题的密码找回与重置功能。
 */
public class IportalUsersResource extends IportalJaxrsResourceBase {
	
	/**
	 * Shared by all instances; turns `IPortalResource` keys into localized error messages for the
	 * `HttpException`s below.
	 */
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	
	/**
	 * This initializer runs on every construction, including through the package-private
	 * constructor, because Java runs field initializers before the constructor body.
	 */
	private IportalSecurityComponent securityComponent = (IportalSecurityComponent) beanFactory.getBean("iportalSecurityComponent");
	
	public IportalUsersResource() {
		
	}
	
	/**
	 * Replaces the component fetched by the field initializer with the one the caller passes in.
	 */
	IportalUsersResource(IportalSecurityComponent securityComp) {
		this.securityComponent = securityComp;
	}
	
	/**
	 * GET /users
	 * 获取终端用户列表，只返回具有普通用户或管理员角色的用户，并清除密码问题答案。
	 * 
	 * 状态码：
	 * 
	 * 401：未登录。
	 * 
	 * @param request	http 请求
	 * @return	用户列表
	 */
	@GET
	@Template(name = "iportalUsers.ftl")
	public List<IportalUser> listUsers(@Context HttpServletRequest request) {
		
		// Checked before any search, so anonymous callers get 401 and never reach the profile
		// store.
		if(!isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		
		// Search criteria come from the request's query parameters.
		UserSearchParameter searchParam = UrlTool.buildUserSearchParameter(request);
		List<IportalUser> allUser = this.securityComponent.getUserInfos(searchParam);
		
		List<IportalUser> retUsers = new ArrayList<IportalUser>();
		// A profile is kept only if the security manager has an account of the same name holding
		// `PORTAL_USER` or `ADMIN`. For example, a profile with no account in `manager`, or whose
		// account holds only other roles, is dropped from the list.
		for (IportalUser user : allUser) {
			User smUser = this.manager.getUser(user.name);
			// The answer is cleared on every profile before the role filter, so no profile in the
			// returned list carries it.
			if(user.passwordQuestion != null) {
				user.passwordQuestion.pwdAnswer = null;
			}
			
			if (null != smUser && (smUser.isRole("PORTAL_USER") || smUser.isRole("ADMIN"))) {
				retUsers.add(user);
			}
		}

		return retUsers;
	}
	
	/**
	 * POST /users
	 * 注册用户。
	 * 状态码：
	 * 400：注册失败。
	 * 
	 * @param user		用户
	 * @return	result	返回注册是否成功的信息
	 */
	@POST
	public MethodResult registerUser(IportalUser user) {
		// `succeed` never changes; every failure leaves through an exception instead.
		MethodResult result = new MethodResult();
		boolean succeed = true;
		
		// Checks run in this order: missing name, existing account, then nickname collision. Each
		// fails with 400 before anything is written.
		if (user == null || StringUtils.isBlank(user.name)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "user or user.name"));
		}
		
		if (null != this.manager.getUser(user.name)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALUSERSRESOURCE_USER_ALREADY_EXIST));
		}
		
		// A blank nickname defaults to the user name, and the uniqueness check below applies to
		// that default. For example, user "alice" with no nickname is rejected if another profile
		// already has nickname "alice".
		if (StringUtils.isBlank(user.nickname)) {
			user.nickname = user.name;
		} 
		
		if (securityComponent.isNicknameRegistered(user.nickname)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALUSERSRESOURCE_NICKNAME_ALREADY_EXIST));
		}
		
		// Whatever roles and groups the request body carries are replaced, so registration only
		// ever grants `PORTAL_USER`.
		String[] roles = new String[1];
		roles[0] = "PORTAL_USER";
		
		user.roles = roles;
		user.userGroups = null;
		
		// The account is created first and the profile saved second. An exception from either call
		// becomes a 400 carrying the exception's own message.
		try {
			this.manager.addUser(user);
			securityComponent.updateUserInfo(user);
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}		
		
		result.setSucceed(succeed);
		return result;
	}
	
	/**
	 * GET /users/{username}
	 * 获取该用户的信息，角色、用户组、密码及密码问题答案会被清除。
	 * 
	 * 状态码：
	 * 404：该用户不存在。
	 * 
	 * @param username		用户名
	 * @return user		用户信息
	 */
	@GET
	@Path("/{username}")
	public IportalUser getUserInfo(@PathParam("username") String username) {
		// Both the account and the profile must exist; if either is missing the answer is 404.
		User smUser = this.manager.getUser(username);
		IportalUser user = this.securityComponent.getUserInfo(username);
		
		if (null == smUser || null == user) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		} 
		
		clearSensitiveInfo(user);
		return user;
	}
	
	/**
	 * An empty nickname returns null, not 404. Otherwise the caller must have a session, the
	 * search runs with `name` set to the nickname, and a profile is accepted only if exactly one
	 * comes back and its `nickname` equals the input exactly. Zero or several matches give 404.
	 */
	@GET
	@Path("/nickname/{nickname}")
	public IportalUser getUserInfoByNickname(@PathParam("nickname") String nickname) {
		if(StringUtils.isEmpty(nickname)) {
			return null;
		}
		User sessionUser = getCurrentUser();
		IportalUser user = null;
		UserSearchParameter param = new UserSearchParameter();
		param.name = nickname;
		List<IportalUser> existUsers =  securityComponent.getUserInfos(param);
		
		if (existUsers.size() == 1) { 
			user = existUsers.get(0);
		}

		
		if (sessionUser == null || user == null || !nickname.equals(user.nickname)) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		} 
		
		clearSensitiveInfo(user);
		return user;
	}
	
	/**
	 * GET /users/online
	 * 按昵称或邮箱（查询参数 nickname、email）查找用户，角色、用户组、密码及密码问题答案会被清除。
	 * 门户不保存手机号，按手机号（phoneNumber）找不到用户。
	 * 
	 * 状态码：
	 * 404：没有这样的用户。
	 */
	@GET
	@Path("/online")
	public IportalUser getOnlineUser(@Context HttpServletRequest request) {
		// Scans every profile returned by an empty search parameter. For each profile the nickname
		// is tested before the email, and the first profile matching either one is returned. If
		// neither parameter is given, or nothing matches, the answer is 404.
		String nickname = request.getParameter("nickname");
		String email = request.getParameter("email");
		for (IportalUser user : securityComponent.getUserInfos(new UserSearchParameter())) {
			if ((nickname != null && nickname.equals(user.nickname)) || (email != null && email.equals(user.email))) {
				clearSensitiveInfo(user);
				return user;
			}
		}
		throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
	}

	/**
	 * Changes the given object in place; callers return that same object.
	 */
	private void clearSensitiveInfo(IportalUser user) {
		user.roles = null;
		user.userGroups = null;
		user.password = null;
		if(null != user.passwordQuestion) {
			user.passwordQuestion.pwdAnswer = null;
		}
	}
	
	@GET
	@Path("/nickname/isregistered")
	public boolean isNicknameRegistered(@Context HttpServletRequest request) {
		// The nickname is read through `UrlTool`'s parameter map; a blank value gives 400 instead
		// of false.
		String nickname = UrlTool.buildUrlParameter(request).get("nickname");
		if (StringUtils.isBlank(nickname)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "nickname"));
		}
		
		return securityComponent.isNicknameRegistered(nickname);
	}
	
	/**
	 * GET /users/resetpwd
	 * 密码重置页
	 * 
	 * @return	返回密码重置页的信息获取
	 */
	@GET
	@Path("/resetpwd")
	@Template(name = "iportalResetPwd.ftl")
	public Map<String,Object> retrievepwd() {
		// Returns an empty model; the page comes entirely from the template.
		return new HashMap<String,Object>();
	}	
	
	/**
	 * POST /users/{username}/hasquestion
	 * 检查该用户是否已经设置密码问题。
	 * 
	 * 状态码：
	 * 
	 * 404：该用户或密码问题不存在。
	 * 
	 * @param username		用户名
	 * @return	判断是否存在密码问题
	 */
	@POST
	@Path("/{username}/hasquestion")
	public MethodResult isQuestion(@PathParam("username") String username) {
		
		// Succeeds when a `passwordQuestion` object exists at all. Unlike `isAnswer` and
		// `updatePassword`, it does not check `pwdQuestion` inside it.
		User smUser = this.manager.getUser(username);
		IportalUser user = this.securityComponent.getUserInfo(username);
		
		MethodResult result = null;
		if (null == smUser || null == user) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		} else if (null == user.passwordQuestion) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.IPORTALUSERRESOURCE_PASSWORDQUESTION_IS_NOTEXIST));
		} else {
			result = new MethodResult();
			result.setSucceed(true);
		}
		
		return result;
	}
	
	/**
	 * POST /users/{username}/isanswer
	 * 判断密码问题及答案是否正确。
	 * 
	 * 状态码：
	 * 400：未提供密码问题。
	 * 404：该用户或密码问题不存在。
	 * 问题或答案不正确时返回结果的 succeed 为 false。
	 * 
	 * @param username		用户名
	 * @param question	判断是否回答正确
	 * @return	结果
	 */
	@POST
	@Path("/{username}/isanswer")
	public MethodResult isAnswer(@PathParam("username") String username, IportalPasswordQuestion question) {
		
		// The request is validated before any lookup, so a missing question gives 400 even for an
		// unknown user.
		if (null == question || null == question.pwdQuestion) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "passwordQuestion or passwordQuestion.pwdQuestion"));
		}
		
		User smUser = this.manager.getUser(username);
		IportalUser user = this.securityComponent.getUserInfo(username);
		
		if (null == smUser || null == user) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		} else if (null == user.passwordQuestion || null == user.passwordQuestion.pwdQuestion) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.IPORTALUSERRESOURCE_PASSWORDQUESTION_IS_NOTEXIST));
		} else if (!user.passwordQuestion.pwdQuestion.equals(question.pwdQuestion) || !user.passwordQuestion.pwdAnswer.equals(question.pwdAnswer)) {
			MethodResult result = new MethodResult(); // 密码答案不正确
			result.setSucceed(false);
			return result;
		} else {
			MethodResult result = new MethodResult();
			result.setSucceed(true);
			return result;
		}
	}
	
	/**
	 * PUT /users/{username}/password
	 * 校验密码问题及答案后重置用户的密码。
	 * 
	 * passwordQuestion：密码问题及答案。
	 * newPassword：新的密码。
	 */
	@PUT
	@Path("/{username}/password")
	public MethodResult updatePassword(@PathParam("username") String username, PasswordResetParameter param) {
		// This repeats `isAnswer`'s checks, because the PUT can be called without a prior
		// `isanswer`. Here a wrong question or answer is a 400 rather than succeed=false.
		MethodResult result = null;
		if (null == param 
				|| null == param.passwordQuestion 
				|| null == param.newPassword) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH,
					 "param or param.passwordQuestion or param.newPassword"));
		}
		
		User smUser = this.manager.getUser(username);
		IportalUser user = this.securityComponent.getUserInfo(username);
		
		if (null == smUser || null == user) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		} else if (null == user.passwordQuestion || null == user.passwordQuestion.pwdQuestion) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.IPORTALUSERRESOURCE_PASSWORDQUESTION_IS_NOTEXIST));
		} else if (!user.passwordQuestion.pwdQuestion.equals(param.passwordQuestion.pwdQuestion) || !user.passwordQuestion.pwdAnswer.equals(param.passwordQuestion.pwdAnswer)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALUSERRESOURCE_PWDQUESTION_MISMATCH));
		} else {
			// Only the copy's password is set, and the copy is handed to `alterUser`; the fetched
			// `smUser` is left untouched.
			User newUser = smUser.copy();
			newUser.password = param.newPassword;

			manager.alterUser(username, newUser);
			result = new MethodResult(); 
			result.setSucceed(true);
		}
		return result;
	}
}
