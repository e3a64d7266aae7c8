/*
 * JAX-RS resource at the root path that serves the login page, handles login posts, and exposes
 * the current user's profile for viewing and password changes. Every handler goes through the
 * shared Manager for user lookup and password checking. A login checks the posted password against
 * the stored user before the Shiro login runs, and the post handlers report their outcome in
 * LoginResult or MethodResult objects for the templates.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.resources.impl.TokenServiceResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.LoginPostParameter;
import com.torrerio.services.security.LoginResult;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.User;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.PasswordService;

@Path("/")
public class SecurityResource extends JaxrsResourceBase {
	/**
	 * Singleton shared by all handlers for user lookup, password matching and user updates.
	 */
	Manager manager = Manager.getInstance();

	public SecurityResource() {

	}

	@GET
	@Path("login")
	@Template(name = "login_security.ftl")
	public Map<String, String> getLoginPage(@Context HttpServletRequest request) {
		return new HashMap<String, String>();
	}

	@POST
	@Path("login")
	@Template(name = "login_security.ftl")
	public Object getLoginFailPage(@Context HttpServletRequest request,
			@Context HttpServletResponse response,
			LoginPostParameter parameter) {

		// On an unknown user or a wrong password, this fresh result goes back with none of its
		// fields set by this method.
		LoginResult result = new LoginResult();
		String username = parameter.username;

		User user = manager.getUser(username);
		if (user == null) {
			return result;
		} else {
			boolean matched = manager.getPasswordService().passwordsMatch(
					parameter.password, user.password);
			if (!matched)
				return result;
		}
		// The Shiro token carries the stored password, not the posted one, which was already
		// matched against it above.
		String password = user.password;
		boolean rememberme = parameter.rememberme;
		result.succeed = login(request, response, new UsernamePasswordToken(
				username, password, rememberme));
		result.referer = ShiroUtil.getReferer(request);
		// A default redirect is set only after a successful login with no referer, e.g. context
		// path "/app" gives "/app/services".
		if (result.succeed && StringUtils.isEmpty(result.referer)) {
			result.referer = request.getContextPath() + "/services";
		}

		return result;
	}

	boolean login(HttpServletRequest request, HttpServletResponse response,
			UsernamePasswordToken token) {
		// Only AuthenticationException becomes false; other exceptions from ShiroUtil.login reach
		// the caller.
		try {
			ShiroUtil.login(request, response, token);
		} catch (AuthenticationException ae) {
			return false;
		}
		return true;
	}

	/**
	 * Sub-resource locator: each request under "tokens" gets a new TokenServiceResource.
	 */
	@Path("tokens")
	public TokenServiceResource getTokenService() {
		return new TokenServiceResource();
	}

	@Path("profile")
	@GET
	@Template(name = "profile.ftl")
	public User getCurrentProfile(@Context HttpServletRequest request) {
		String userName = HttpUtil.getCurrentUserName(request);

		// With no logged-in user name, an anonymous user is returned instead of a lookup.
		if (userName == null) {
			return User.newAnonymousUser();
		} else {
			return manager.getUser(userName);
		}
	}

	@PUT
	@Path("profile")
	@Template(name = "profile.ftl")
	public MethodResult updateCurrentProfile(
			@Context HttpServletRequest request,
			@QueryParam(value = "oldPassword") String oldPassword, User user) {
		HttpError error;
		MethodResult result = new MethodResult();
		PasswordService passwordService = manager.getPasswordService();
		// An unknown name gives 400; a wrong old password gives 401.
		if (manager.getUser(user.name) == null) {
			error = new HttpError(400, "用户" + user.name + "不存在");
			result.setSucceed(false);
			result.setError(error);
		} else {
			boolean matched = passwordService.passwordsMatch(oldPassword,
					manager.getUser(user.name).password);
			if (matched) {
				// The stored user is copied and only its password is replaced, so other fields in
				// the request body are not saved.
				User newUser = manager.getUser(user.name).copy();
				newUser.password = user.password;
				manager.alterUser(newUser.name, newUser);
				result.setSucceed(true);
			} else {
				error = new HttpError(401, "初始密码不正确");
				result.setSucceed(false);
				result.setError(error);
			}

		}
		return result;
	}
}
