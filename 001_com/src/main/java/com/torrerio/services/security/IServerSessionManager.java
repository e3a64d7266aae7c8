/*
 * Extends Shiro's web session manager to track, for each logged-in user, which IP each of their
 * sessions came from, so logins from another place can be detected and ended. onStart stores each
 * new session id on the current request. addLoginInfo reads it back and records it both in
 * loginSessions (user to session id to IP) and in the reverse map sessionUsers (session id to
 * user). removeLoginInfo keeps both maps in step and is called by a listener when a session stops
 * or expires. Session ids are read from the cookie first, then from a JSESSIONID path parameter in
 * the URI.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionListener;
import org.apache.shiro.session.mgt.SessionContext;
import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.apache.shiro.web.servlet.ShiroHttpSession;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.cal10n.LocLogger;

public class IServerSessionManager extends DefaultWebSessionManager implements
		AnotherPlaceLoginChecker {

	/**
	 * Request attribute key. In this class it is written only by onStart and read only by
	 * getResponseSessionId, so login info is recorded only for a session started during the same
	 * request.
	 */
	private static final String responseSessionIdKey = "RESPONSE_SSESSIONID";

	private static ResourceManager resourceManager = new ResourceManager(
			"resource.securityManageResources");

	private static LocLogger logger = LogUtil.getLocLogger(
			IServerSessionManager.class, resourceManager);

	/**
	 * 登录的账号和所有会话的IP
	 * */
	private volatile ConcurrentMap<String, ConcurrentMap<String, String>> loginSessions = new ConcurrentHashMap<>();

	/**
	 * 登录的sessionId和用户
	 * */
	private volatile ConcurrentHashMap<String, String> sessionUsers = new ConcurrentHashMap<>();

	public IServerSessionManager() {

		// Sessions whose id is not a String are ignored by this listener, so no login info is
		// removed for them.
		this.getSessionListeners().add(new SessionListener() {

			@Override
			public void onStop(Session session) {
				logger.debug("session " + session.getId() + " is stoping");
				Optional<String> spSessionId = this.sessionIdOf(session);
				if (!spSessionId.isPresent()) {
					return;
				}

				removeLoginInfo(spSessionId.get());
			}

			@Override
			public void onStart(Session session) {
				logger.debug("session " + session.getId() + " is starting");
			}

			@Override
			public void onExpiration(Session session) {
				logger.debug("session " + session.getId() + " is expiration");
				Optional<String> spSessionId = this.sessionIdOf(session);
				if (!spSessionId.isPresent()) {
					return;
				}

				removeLoginInfo(spSessionId.get());
			}

			private Optional<String> sessionIdOf(Session session) {
				Serializable sessionId = session.getId();
				if (!(sessionId instanceof String)) {
					return Optional.empty();
				}

				return Optional.of((String) sessionId);
			}

		});
	}

	@Override
	protected Serializable getSessionId(ServletRequest request,
			ServletResponse response) {
		// The cookie wins over the URL. Each branch records on the request where the id came from.
		String id = getSessionIdCookieValue(request, response);
		if (id != null) {
			request.setAttribute(
					ShiroHttpServletRequest.REFERENCED_SESSION_ID_SOURCE,
					ShiroHttpServletRequest.COOKIE_SESSION_ID_SOURCE);
		} else {
			// not in a cookie, or cookie is disabled - try the request URI as
			// a fallback (i.e. due to URL rewriting):

			// try the URI path segment parameters first:
			id = getUriPathSegmentParamValue(request,
					ShiroHttpSession.DEFAULT_SESSION_ID_NAME);

			if (id != null) {
				request.setAttribute(
						ShiroHttpServletRequest.REFERENCED_SESSION_ID_SOURCE,
						ShiroHttpServletRequest.URL_SESSION_ID_SOURCE);
			}

		}
		// Publishes the id on the request so ShiroHttpServletRequest can report the requested
		// session id and its source.
		if (id != null) {
			request.setAttribute(
					ShiroHttpServletRequest.REFERENCED_SESSION_ID, id);
			request.setAttribute(
					ShiroHttpServletRequest.REFERENCED_SESSION_ID_IS_VALID,
					Boolean.TRUE);
		}

		return id;
	}

	protected String getSessionIdCookieValue(ServletRequest request,
			ServletResponse response) {
		// Returns null when session cookies are disabled or the request is not HTTP, which sends
		// the caller to the URL fallback.
		if (!isSessionIdCookieEnabled()) {
			return null;
		}
		if (!(request instanceof HttpServletRequest)) {
			return null;
		}
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		return getSessionIdCookie().readValue(httpServletRequest,
				WebUtils.toHttp(response));
	}

	protected String getUriPathSegmentParamValue(ServletRequest servletRequest,
			String paramName) {
		if (!(servletRequest instanceof HttpServletRequest)) {
			return null;
		}
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		String uri = request.getRequestURI();
		if (uri == null) {
			return null;
		}

		// strip off any query string that might exist:
		int queryStartIndex = uri.indexOf('?');
		// E.g. /app/page;JSESSIONID=abc?x=1 becomes /app/page;JSESSIONID=abc.
		if (queryStartIndex >= 0) { // query string exists, strip it off:
			uri = uri.substring(0, queryStartIndex);
		}

		// now check to see if the uri contains path parameters:

		int openIndex = -1;
		if ((openIndex = uri.indexOf(';')) < 0) {
			return null;
		}
		String paramEqualsText = paramName + '=';

		// get everything after the first ';'
		String lastSegment = uri.substring(openIndex + 1);
		// The last match after the first ';' is used, so in ;JSESSIONID=a;JSESSIONID=b the value
		// is b.
		int equalsIndex = lastSegment.lastIndexOf(paramEqualsText);
		if (equalsIndex < 0) {
			return null;
		}

		// we found the jsessionid param - chop off any trailing params:
		String value = lastSegment.substring(equalsIndex
				+ paramEqualsText.length());

		// Trailing path parameters are cut off, e.g. abc;foo=1 yields abc.
		int semicolonIndex = value.indexOf(';');
		if (semicolonIndex >= 0) {
			value = value.substring(0, semicolonIndex);
		}

		return value;
	}

	@Override
	public void addLoginInfo(String userName,
			HttpServletRequest servletRequest,
			HttpServletResponse servletResponse) {

		// Does nothing when no session was started in this request.
		this.getResponseSessionId(servletRequest).ifPresent(sessionId -> {

			String ip = servletRequest.getRemoteAddr();

			ConcurrentMap<String, String> sessions = this.loginSessions
					.get(userName);
			// putIfAbsent handles two logins by the same user racing: the loser adopts the map
			// that won, so neither session is lost.
			if (sessions == null) {
				sessions = new ConcurrentHashMap<>();
				ConcurrentMap<String, String> preSessions = this.loginSessions
						.putIfAbsent(userName, sessions);
				if (preSessions != null) {
					sessions = preSessions;
				}
			}
			// A repeat login on the same session overwrites its IP. The reverse map is updated
			// last.
			sessions.put(sessionId, ip);

			this.sessionUsers.put(sessionId, userName);
		});
	}

	private Optional<String> getResponseSessionId(
			HttpServletRequest servletRequest) {
		Object spSessionId = servletRequest
				.getAttribute(IServerSessionManager.responseSessionIdKey);
		if (!(spSessionId instanceof String)) {
			return Optional.empty();
		}

		return Optional.of((String) spSessionId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torrerio.services.security.AnotherPlaceLoginChecker#removeLoginInfo(
	 * java.lang.String)
	 */
	@Override
	public void removeLoginInfo(String sessionId) {

		// The reverse entry is removed first, so it is cleared even when the user's map is already
		// gone.
		String userName = this.sessionUsers.get(sessionId);
		this.sessionUsers.remove(sessionId);

		if (StringUtils.isEmpty(userName)) {
			return;
		}

		if (!this.loginSessions.containsKey(userName)) {
			return;
		}

		ConcurrentMap<String, String> userSessions = this.loginSessions
				.get(userName);
		// The containsKey check and this get are separate steps, so the map can vanish in between;
		// hence the null check.
		if (userSessions == null) {
			return;
		}
		userSessions.remove(sessionId);

		// An empty map is dropped, so a user with no sessions has no entry and anotherPlaceLogin
		// returns false for them.
		if (userSessions.size() == 0) {
			this.loginSessions.remove(userName);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torrerio.services.security.AnotherPlaceLoginChecker#anotherPlaceLogin(
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public boolean anotherPlaceLogin(String userName, String loginIp) {

		if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(loginIp)) {
			return false;
		}

		ConcurrentMap<String, String> allSession = this.loginSessions
				.get(userName);
		if (allSession == null) {
			return false;
		}

		if (allSession.size() == 0) {
			return false;
		}

		Collection<String> ips = allSession.values();

		// Copies the live values view into a list before streaming over them.
		List<String> ips0 = new ArrayList<String>();
		ips0.addAll(ips);

		return ips0.stream().filter(i -> !loginIp.equals(i)).findAny()
				.isPresent();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrerio.services.security.AnotherPlaceLoginChecker#
	 * logoutAnotherPlaceLogin(java.lang.String, java.lang.String)
	 */
	@Override
	public void logoutAnotherPlaceLogin(String userName, String loginIp) {

		if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(loginIp)) {
			return;
		}

		ConcurrentMap<String, String> allSession = this.loginSessions
				.get(userName);
		if (allSession == null) {
			return;
		}

		if (allSession.size() == 0) {
			return;
		}

		List<String> anotherPlaceLoginSessionsId = new ArrayList<String>();
		// Only sessions whose IP differs from loginIp are chosen. Sessions from the same IP stay
		// logged in.
		allSession.forEach((id, ip) -> {
			if (!StringUtils.equals(loginIp, ip)) {
				anotherPlaceLoginSessionsId.add(id);
			}
		});

		// 删除其他地方登录的
		if (CollectionUtils.isNotEmpty(anotherPlaceLoginSessionsId)) {

			SessionDAO sessionDao = this.getSessionDAO();

			// Scans every active session and matches ids as strings. Each match is deleted from
			// the DAO and its login info is cleared here directly, rather than through the stop
			// listener.
			Collection<Session> sessions = sessionDao.getActiveSessions();
			for (Session session : sessions) {
				String id = String.valueOf(session.getId());
				if (anotherPlaceLoginSessionsId.contains(id)) {
					sessionDao.delete(session);
					this.removeLoginInfo(id);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.shiro.session.mgt.AbstractSessionManager#onStart(org.
	 * apache.shiro.session.Session,
	 * org.apache.shiro.session.mgt.SessionContext)
	 */
	@Override
	protected void onStart(Session session, SessionContext context) {
		// The parent's start handling runs first. The id is then put on the request for
		// addLoginInfo to read.
		super.onStart(session, context);

		// 记录为每一次请求ReponseSessionId（会话Id），方便为每一个请求区分其请求会话Id（登录的时候）
		HttpServletRequest request = WebUtils.getHttpRequest(context);
		// Sessions started outside an HTTP request get no attribute and so can never be recorded
		// as logins.
		if (request == null) {
			return;
		}

		Serializable sessionId = session.getId();
		if (!(sessionId instanceof String)) {
			return;
		}

		request.setAttribute(IServerSessionManager.responseSessionIdKey,
				(String) sessionId);
	}
}
