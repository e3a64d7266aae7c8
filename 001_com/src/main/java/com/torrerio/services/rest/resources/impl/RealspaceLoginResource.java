/*
 * Runs a two-step login handshake over Restlet. A GET makes a random 128-bit session id and a
 * small random integer, and stores the pair in a map kept in the REST context and in the login
 * sharer. It returns the id together with the integer encrypted by RSAUtil. A POST must send back
 * the id with the plain integer: checkRequestEntityObjectValid checks it against either stored
 * copy, then createChild sets the session cookie and registers the id in UserIdContainer. Every
 * instance takes the map from the REST context, so all requests see the same pairs.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.api.RealspaceLoginSharer;
import com.torrerio.server.common.RealspaceLoginSharerImpl;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.UserIdContainer;
import com.torrerio.services.rest.commontypes.AuthenticationInfo;
import com.torrerio.services.rest.commontypes.LoginResult;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * <p>
 * 下载登录资源。<br>
 * GET 生成登录ID和加密后的随机数，POST 校验随机数后完成登录，并返回登录ID。<br>
 * </p>
 * 
 */
public class RealspaceLoginResource extends ResourceBaseAdapter {

	/**
	 * Localized logger built on the default locale; in this class it only reports encryption
	 * failures.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

	private static LocLogger logger = loggerFactory.getLocLogger(RealspaceLoginResource.class);

	/**
	 * 用于存储用户登录时获取随机数 因为 JSessionID 是在GET函数里面产生的， 所以必须有个地方存随机数与 JSessionID 的对应信息 初始化化在构造函数中，
	 * 每次请求从 getRestContext() 获取并放回容器里面
	 * 
	 */
	private Map<String, Integer> randomContainer;

	/**
	 * SecureRandom produces both the session ids and the challenge integers.
	 */
	private Random random = new SecureRandom();

	private ResourceManager resourceManager = new ResourceManager("resource/RealspaceResources");

	/**
	 * Second store of id-to-integer pairs, so a POST can still be checked when the local map lacks
	 * the id; it is never null after construction.
	 */
	private RealspaceLoginSharer sharer;

	/**
	 * The constructor.
	 * 
	 * @param context
	 *            The context.
	 * @param request
	 *            The request.
	 * @param response
	 *            The response.
	 */
	public RealspaceLoginResource(Context context, Request request, Response response) {
		super(context, request, response);
		List<String> allowedOperations = new ArrayList<String>();
		allowedOperations.add("GET");
		allowedOperations.add("HEAD");
		allowedOperations.add("POST");
		setSupportedOperations(allowedOperations);
		initRandomContainer();
		initSharer();
	}

	/**
	 * 目前将随机数存于 RestContext 中
	 * 
	 */
	private void initRandomContainer() {
		// The first instance to run creates the map and stores it under this key, and later
		// instances reuse it; a ConcurrentHashMap is used because instances serving concurrent
		// requests share it.
		Map<String, Integer> container = (Map<String, Integer>) getRestContext().get("randomContainerKey");
		if (container == null) {
			container = new ConcurrentHashMap<String, Integer>();
			getRestContext().put("randomContainerKey", container);
		}

		randomContainer = container;
	}

	private void initSharer() {
		sharer = RealspaceLoginSharerImpl.getInstance();
		// Falls back to a sharer that does nothing when no instance is registered, so later put
		// and get calls need no null checks.
		if (sharer == null) {
			sharer = RealspaceLoginSharerImpl.getDoNothingSharer();
		}
	}

	/**
	 * 规则:由随机数生成器产生的128位非负整数的十进制字符串
	 * 
	 * @param request
	 * @return
	 */
	private String generateJsessionId(Request request) {
		// A uniform value from 0 to 2^128 - 1, written in decimal.
		return new BigInteger(128, random).toString();
	}

	/**
	 * Turns the integer into a BigInteger through its decimal string and encrypts it with RSAUtil;
	 * if encrypt throws IOException, the message is logged as a warning and the string "0" is
	 * returned.
	 */
	private String encryptRandom(int random) {
		String randomResult = String.valueOf(random);
		BigInteger bigInteger = new BigInteger(randomResult);
		RSAUtil rsaUtil = new RSAUtil();
		BigInteger resultBigInterger = BigInteger.ZERO;
		try {
			resultBigInterger = rsaUtil.encrypt(bigInteger);
		} catch (IOException e) {
			logger.warn(e.getMessage());
		}

		return resultBigInterger.toString();
	}

	// getResourceContent()方法中只用来生成SessionId和随机数，并将其共享到RealspaceLoginSharer中。

	@Override
	public Object getResourceContent() {
		AuthenticationInfo authenticationInfo = new AuthenticationInfo();
		String jsessionID = generateJsessionId(getRequest());
		authenticationInfo.jsessionID = jsessionID;
		// 生成随机数
		int random = this.random.nextInt(0xFFDC);
		random = Math.abs(random);
		randomContainer.put(jsessionID, random);
		// 共享随机数
		sharer.put(jsessionID, random);
		String encryptRandom = encryptRandom(random);
		authenticationInfo.random = encryptRandom;
		// 如果是集群请求，伪造一个cookie
		if (isClusterRequest()) {
			// The cookie value is the decimal hashCode of the _clustertoken parameter with "!!"
			// appended, so the same token always gives the same cookie.
			String clusterCookie = ((String) getURLParameter().get("_clustertoken") + "!!").hashCode() + "";
			HttpUtil.addResponseCookie("_clusterStickyMember", clusterCookie, getResponse());
		}
		return authenticationInfo;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getRequestEntityObject() {
		return getRequestEntityObject(AuthenticationInfo.class);
	}

	public void checkRequestEntityObjectValid(Object requestEntityObject) {
		AuthenticationInfo authenticationInfo = (AuthenticationInfo) requestEntityObject;
		String userRandom = authenticationInfo.random;
		// A missing random is rejected in the outer else branch; a missing session id is rejected
		// here, before any lookup.
		if (userRandom != null) {
			if (authenticationInfo.jsessionID == null) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("param.null",
						"jsessionID"));
			}
			// 验证客户端提供的随机数是否合法
			int userRandomInt = 0;
			try {
				userRandomInt = Integer.parseInt(userRandom);
			} catch (NumberFormatException e) {
				throw new HttpException(
						Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager
								.getMessage("RealspaceLoginResource.checkRequestEntityObjectValid.param.random.error"),
						e);
			}
			// remove makes the local challenge single-use, so a second POST with the same id no
			// longer matches the local map; a missing entry is compared as -1.
			Integer serverRandom = randomContainer.remove(authenticationInfo.jsessionID);
			int iServerRandom = serverRandom == null ? -1 : serverRandom;
			Integer sharedRandom = sharer.get(authenticationInfo.jsessionID);
			int iSharedRandom = sharedRandom == null ? -1 : sharedRandom;

			// The check passes if either the local or the shared value equals the client's
			// integer, e.g. GET stored 4711 and the client posts "4711".
			if (userRandomInt == iServerRandom || userRandomInt == iSharedRandom) {
				// ok
			} else {
				throw new HttpException(
						Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager
								.getMessage("RealspaceLoginResource.checkRequestEntityObjectValid.param.random.error"));
			}
		} else {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("param.null", "random"));
		}
	}

	/**
	 * 将用户ID(==登录ID)写入httpResponse 将用户ID(==登录ID)放入UserIdContainer。
	 */
	public PostResult createChild(Object requestEntityObject) {
		PostResult result = new PostResult();
		LoginResult loginResult = null;
		AuthenticationInfo authenticationInfo = (AuthenticationInfo) requestEntityObject;
		String jsessionID = null;
		loginResult = new LoginResult();
		// This method does no checking of its own; a request without an id gets a newly generated
		// one instead of the one from GET.
		if (authenticationInfo.jsessionID == null) {
			// 若客户端验证请求传来的JsessionId为空
			jsessionID = generateJsessionId(getRequest());
		} else {
			// 客户端已通过getResourceContent()获取过JsessionId
			jsessionID = authenticationInfo.jsessionID;
		}
		// The id goes back to the client as a cookie under this fixed name and is also recorded in
		// UserIdContainer.
		String cookieName = "jsessionIDjava6r";
		HttpUtil.addResponseCookie(cookieName, jsessionID, getResponse());
		UserIdContainer.addId(jsessionID);
		loginResult.jsessionID = jsessionID;
		loginResult.succeed = true;
		result.childContent = loginResult;

		return result;
	}

	/**
	 * A request counts as a cluster request whenever the _clustertoken URL parameter is present,
	 * whatever its value.
	 */
	private boolean isClusterRequest() {
		Map<?, ?> urlParameters = getURLParameter();
		return urlParameters.containsKey("_clustertoken");
	}

}
