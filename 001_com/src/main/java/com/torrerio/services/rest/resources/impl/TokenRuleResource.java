/*
 * Manages the security rules stored in the server's security setting. GET turns each SecurityRule
 * into a TokenRuleInfo holding its name, its id and the instance names taken from its
 * InstanceNameMatcher entries. checkRequestEntityObjectValid rejects a null body or an empty rule
 * name. createChild builds a new SecurityRule with a random id and one matcher per instance name,
 * client IP and client host. It appends that rule to the existing rules and writes the whole
 * setting back through the ConfigWriter.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.AccessMatcher;
import com.torrerio.server.config.ClientIPMatcher;
import com.torrerio.server.config.InstanceNameMatcher;
import com.torrerio.server.config.RequestHostMatcher;
import com.torrerio.server.config.SecurityRule;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.management.TokenRuleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 服务安全策略
 */
public class TokenRuleResource extends ManagerResourceBase {

	public TokenRuleResource(Context context, Request request, Response response) {
		super(context, request, response);
		// 设置该资源可以进行的访问操作
		setSupportedOperations(util.supportedOperations("GET", "PUT", "POST"));
	}

	/**
	 * 过滤类型为 clazz以及子类 的对象 只是在运行时有效
	 * 
	 * @param matchers
	 *            AccessMatcher数组
	 * @param <T>
	 *            泛型
	 * @param clazz
	 *            List中要添加的元素类型
	 * @return T类型的List
	 */
	@SuppressWarnings("SameParameterValue")
	private static <T> List<T> filterMatchers(AccessMatcher[] matchers, Class<T> clazz) {
		// Keeps non-null matchers whose runtime class is clazz or a subclass, in array order; for
		// [InstanceNameMatcher a, ClientIPMatcher b, null] and InstanceNameMatcher.class the
		// result is [a]. The array itself must not be null.
		List<T> list = new ArrayList<T>();
		for (AccessMatcher matcher : matchers) {
			if (matcher != null && clazz.isAssignableFrom(matcher.getClass())) {
				list.add(clazz.cast(matcher));
			}
		}
		return list;
	}

	/**
	 * 返回对象列表
	 * 
	 * @return TokenRuleInfo 对象列表
	 */
	@Override
	public final Object getResourceContent() {

		SecuritySetting securitySetting = util.getServerConfiguration().getSecuritySetting();
		// A missing setting or a null rules array both give an empty list instead of failing.
		SecurityRule[] rules = securitySetting == null ? new SecurityRule[0]
				: securitySetting.rules == null ? new SecurityRule[0] : securitySetting.rules;
		List<TokenRuleInfo> result = new ArrayList<TokenRuleInfo>();
		for (SecurityRule rule : rules) {
			TokenRuleInfo ruleInfo = new TokenRuleInfo();
			ruleInfo.ruleName = rule.name;
			ruleInfo.id = rule.id;
			// 获取InstanceNameMatcher
			List<String> ruleInstanceList = new ArrayList<String>();
			for (InstanceNameMatcher matcher : filterMatchers(rule.matchers,
					InstanceNameMatcher.class)) {
				ruleInstanceList.add(matcher.instanceName);
			}
			// Client IP and host matchers are not carried into the listing; only instance names
			// are.
			ruleInfo.ruleInstances = ruleInstanceList
					.toArray(new String[ruleInstanceList.size()]);
			result.add(ruleInfo);
		}
		return result;
	}

	@Override
	public PostResult createChild(Object entityObject) {
		// 安全管理配置
		SecuritySetting securitySetting = util.getServerConfiguration().getSecuritySetting();
		// With no setting yet, a fresh one is created so the first rule can still be stored.
		if (securitySetting == null) {
			securitySetting = new SecuritySetting();
		}
		PostResult result = new PostResult();

		TokenRuleInfo ruleInfo = (TokenRuleInfo) entityObject;

		String ruleName = ruleInfo.ruleName;
		// A null instance array counts as no instances.
		List<String> instanceNames = ruleInfo.ruleInstances == null ? new ArrayList<String>() : Arrays.asList(ruleInfo.ruleInstances);

		SecurityRule rule = new SecurityRule();
		// The id always comes from a random UUID and ignores any id in the request. Rules with
		// duplicate names are accepted as separate entries.
		rule.id = UUID.randomUUID().toString();
		rule.name = ruleName;

		// matchers
		List<AccessMatcher> matcherList = new ArrayList<AccessMatcher>();
		// Matchers are added in a fixed order: all instance names, then client IPs, then client
		// hosts. Instances ["a","b"] with one client IP give three matchers.
		InstanceNameMatcher instanceNameMatcher;
		// 注入instanceName
		for (String s : instanceNames) {
			instanceNameMatcher = new InstanceNameMatcher();
			instanceNameMatcher.instanceName = s;
			matcherList.add(instanceNameMatcher);
		}

		// 注入ClientIPMatcher
		if (ruleInfo.clientIps != null && ruleInfo.clientIps.length > 0) {
			ClientIPMatcher clientIPMatcher;
			for (String s : ruleInfo.clientIps) {
				clientIPMatcher = new ClientIPMatcher();
				clientIPMatcher.clientIP = s;
				matcherList.add(clientIPMatcher);
			}
		}
		// 注入RequestHostMatcher
		if (ruleInfo.clientHosts != null && ruleInfo.clientHosts.length > 0) {
			RequestHostMatcher requestHostMatcher;
			for (String s : ruleInfo.clientHosts) {
				requestHostMatcher = new RequestHostMatcher();
				requestHostMatcher.requestHost = s;
				matcherList.add(requestHostMatcher);
			}
		}

		rule.matchers = matcherList.toArray(new AccessMatcher[0]);
		// The response echoes the submitted ruleInfo, which does not receive the generated id.
		result.childContent = ruleInfo;

		List<SecurityRule> ruleList = new ArrayList<SecurityRule>();
		// Existing rules are copied and the new rule is appended last, so earlier rules keep their
		// order.
		if (securitySetting.rules != null) {
			ruleList.addAll(Arrays.asList(securitySetting.rules));
		}
		ruleList.add(rule);
		securitySetting.rules = ruleList.toArray(new SecurityRule[0]);

		ConfigWriter configWriter = util.getServerConfiguration().getWriter();
		// The complete security setting, not just the new rule, is passed to the writer.
		configWriter.updateSecuritySetting(securitySetting);
		return result;
	}

	@Override
	public Map getCustomVariableMap() {
		Map varMap = super.getCustomVariableMap();
		// Adds a selectRules flag set to "true" on top of the base class variables.
		varMap.put("selectRules", "true");
		return varMap;
	}

	@Override
	public final Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, TokenRuleInfo.class);
	}

	@Override
	public final void checkRequestEntityObjectValid(Object entityObject) {
		if (entityObject == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					"TokenRuleInfo cannot be null");
		}
		// 判断新添的规则名是否为空
		TokenRuleInfo ruleInfo = (TokenRuleInfo) entityObject;
		// Only the rule name is required; a missing instance, IP or host list is allowed.
		if (ruleInfo.ruleName == null || ruleInfo.ruleName.equals("")) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					"TokenRuleInfo ruleName cannot be null");
		}
	}

}
