/*
 * Lists the server's security tokens, each with its matching rule, on GET and creates a new token
 * on POST. The constructor reads the security setting and the service instance list once, and
 * every later method in the same request works on that snapshot. createChild replaces the held
 * setting with what util.addRule and util.addToken return, then writes the result through the
 * configuration writer. checkRequestEntityObjectValid rejects an entity without a token, and
 * createChild then reads the token's fields without a check of its own.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.SecurityRule;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.SecurityToken;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.management.InstanceAuthorizationInfo;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class InstanceAuthorizationResource extends ManagerResourceBase {
    private SecuritySetting securitySetting;
    private List<InstanceInfo> instanceInfos;

    public InstanceAuthorizationResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "POST"));

        // This may be null, and getResourceContent and getCustomVariableMap both handle that case.
        securitySetting = util.getServerConfiguration().getSecuritySetting();

        instanceInfos = util.getServerManager().listServiceInstanceInfos();
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, InstanceAuthorizationInfo.class);
    }

    protected Map<String, String> createExtraChildResourceTypeMapping() {
        return null;
    }

    @Override
    public Object getResourceContent() {
        List<InstanceAuthorizationInfo> instanceAuthorizationInfos = new ArrayList<>();

        if (securitySetting != null) {
            // Rules are indexed by trimmed id so each token's rule needs one lookup; a later rule
            // with the same id replaces an earlier one.
            Map<String, SecurityRule> rules = new HashMap<>();
            if (securitySetting.rules != null) {
                for (SecurityRule rule : securitySetting.rules) {
                    if (rule != null && rule.id != null) {
                        rules.put(rule.id.trim(), rule);
                    }
                }
            }

            if (securitySetting.tokens != null && securitySetting.tokens.length != 0) {
                for (SecurityToken token : securitySetting.tokens) {
                    // Tokens without an id are left out of the listing.
                    if (token == null || token.id == null) {
                        continue;
                    }

                    InstanceAuthorizationInfo info = new InstanceAuthorizationInfo();
                    info.token = token.copy();
                    if (token.ruleId != null) {
                        // This stays null when the token names no rule or when no rule has that
                        // id.
                        info.rule = rules.get(token.ruleId);
                    }

                    instanceAuthorizationInfos.add(info);
                }
            }
        }

        // The list is empty when there is no setting or no tokens.
        return instanceAuthorizationInfos;
    }

    @Override
    public Map getCustomVariableMap() {
        Map result = super.getCustomVariableMap();
        result.put("selectTokens", "true");
        // A missing security setting is treated as having no rules, as in getResourceContent.
        SecurityRule[] rules = securitySetting == null ? null : securitySetting.rules;
        if (rules == null) {
            rules = new SecurityRule[] {};
        }
        // Double quotes become single quotes, so the text holds no double quote characters; for
        // example {"id":"r1"} becomes {'id':'r1'}.
        result.put("jsonRules", new JsonConverter().toFormatedObject(rules).toString().replace('"', '\''));
        result.put("rules", rules);
        result.put("instances", instanceInfos);
        return result;
    }

    @Override
    public PostResult createChild(Object requestEntity) {
        PostResult result = new PostResult();
        InstanceAuthorizationInfo instanceAuthorizationInfo = (InstanceAuthorizationInfo) requestEntity;

        // 处理安全规则，即授权范围
        SecurityToken token = instanceAuthorizationInfo.token;
        // A token that names no rule, meaning a null or blank ruleId, gets a new rule named after
        // it and built from the request's instance names, client IPs and request hosts. For
        // example, token "app" gets rule "app-rule". The rule is added before the token, so the
        // token's ruleId is already set when the token is added.
        if (instanceAuthorizationInfo.token.ruleId == null || instanceAuthorizationInfo.token.ruleId.trim().length() == 0) {
            SecurityRule tokenRule = util.createSecurityRule(instanceAuthorizationInfo.token.name + "-rule", instanceAuthorizationInfo.instanceNames,
                    instanceAuthorizationInfo.clientIPs, instanceAuthorizationInfo.requestHosts);
            token.ruleId = tokenRule.id;
            securitySetting = util.addRule(securitySetting, tokenRule);
        }

        // 添加token
        token.id = UUID.randomUUID().toString();
        // expire arrives as a count of minutes from now and is turned into an absolute time in
        // epoch milliseconds, while -1 is left unchanged. For example, expire 30 at time T becomes
        // T plus 1,800,000 ms.
        if (token.expire != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, (int) token.expire);
            token.expire = calendar.getTimeInMillis();
        }
        securitySetting = util.addToken(securitySetting, token);
        // Through the configuration's own writer, which holds its lock while it writes and reloads:
        // a second writer of iserver-system.xml could interleave with the server's writes.
        util.getServerConfiguration().getWriter().updateSecuritySetting(securitySetting);
        // The response echoes the request entity, whose token is the same object, so it now
        // carries the generated id, the ruleId and the converted expire.
        result.childContent = instanceAuthorizationInfo;
        return result;
    }

    @Override
    public void checkRequestEntityObjectValid(Object requestObject) {
        InstanceAuthorizationInfo instanceAuthorizationInfo = (InstanceAuthorizationInfo) requestObject;
        // createChild reads token fields directly, so an entity without a token is rejected here
        // with a 400 status.
        if (instanceAuthorizationInfo == null || instanceAuthorizationInfo.token == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "InstanceAuthorizationInfo cannnot be null");
        }
    }
}
