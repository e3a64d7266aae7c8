/*
 * Serves one token security rule, addressed by the tokenRuleName path segment, as a REST resource
 * for GET, HEAD, PUT and DELETE. The constructor derives the rule id once, and every later lookup,
 * update and delete matches that id against SecurityRule.id in the server's SecuritySetting. Reads
 * flatten a rule's matchers into a TokenRuleInfo holding three string arrays. PUT reverses this:
 * it rebuilds the matcher array from the submitted TokenRuleInfo and swaps the rule into place.
 * Updates and deletes both pass the whole SecuritySetting to the configuration writer.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.AccessMatcher;
import com.torrerio.server.config.ClientIPMatcher;
import com.torrerio.server.config.InstanceNameMatcher;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.RequestHostMatcher;
import com.torrerio.server.config.SecurityRule;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.TokenRuleInfo;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;

/**
 * 负责Token规则设置的获取、更新与删除
 */

public class TokenRuleSettingResource extends ManagerResourceBase {
    /**
     * Shared by all instances; it supplies the localized text for the IllegalArgumentException
     * messages thrown below.
     */
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager(); //用于获取国际化符合的字符串

    /**
     * Holds the id parsed from the URL, not the display name. findRule, update and removeRule all
     * compare it with SecurityRule.id.
     */
    private String ruleId;

    /**
     * 构造方法
     */
    public TokenRuleSettingResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Must run in the constructor, because findRule, update and removeRule call ruleId.equals
        // and would fail if ruleId were still unset.
        initializeRule();
    }

    /**
     * 初始化资源类
     */
    private void initializeRule() {
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT", "DELETE")); //设置支持的http方法
        ruleId = getRuleNameFromRequest(getRequest());
    }

    /**
     * 检测要获取的对象是否存在，若不存在将返回404
     */
    @Override
    public final boolean isResourceExist() {
        // True only when a rule whose id equals ruleId is present in the current security setting.
        // A missing setting or a null rules array counts as absent.
        return findRule() != null;
    }

    /**
     * 从请求中获取tokenRuleName
     */
    private String getRuleNameFromRequest(Request request) {
        if (request == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("ManagementRestUtil.argument.request.null"));
        }

        //获取UrlPattern中定义的变量tokenRuleName的值，并去掉扩展名.
        String ruleName = Reference.decode((String) request.getAttributes().get("tokenRuleName"));
        // Only the part after the last dot is removed. For example, "r1.json" becomes "r1" and
        // "a.b.xml" becomes "a.b", so an id that itself contains a dot needs an extension appended
        // to survive.
        if (ruleName.indexOf('.') != -1) {
            ruleName = ruleName.substring(0, ruleName.lastIndexOf('.'));
        }
        return ruleName;
    }

    /**
     * 返回需要序列化并输出的对象
     */
    @Override
    public final Object getResourceContent() {
        SecurityRule securityRule = findRule();
        if (securityRule == null) {
            return null;
        }

        TokenRuleInfo ruleInfo = new TokenRuleInfo();
        // Built afresh from the live configuration on each call, so it reflects the latest writes.
        ruleInfo.id = securityRule.id;
        ruleInfo.ruleName = securityRule.name;

        List<String> instanceNames = new ArrayList<String>();
        List<String> clientIps = new ArrayList<String>();
        List<String> clientHosts = new ArrayList<String>();
        // Matchers are sorted by concrete type, and any other AccessMatcher subtype is skipped.
        // Each list keeps the order it had in the rule.
        if (securityRule.matchers != null)
            for (AccessMatcher matcher : securityRule.matchers) {
                if (matcher instanceof InstanceNameMatcher)
                    instanceNames.add(((InstanceNameMatcher) matcher).instanceName);
                else if (matcher instanceof ClientIPMatcher)
                    clientIps.add(((ClientIPMatcher) matcher).clientIP);
                else if (matcher instanceof RequestHostMatcher)
                    clientHosts.add(((RequestHostMatcher) matcher).requestHost);
            }

        // When a rule has no matchers of a kind, the matching array is empty rather than null.
        ruleInfo.ruleInstances = instanceNames.toArray(new String[instanceNames.size()]);
        ruleInfo.clientIps = clientIps.toArray(new String[clientIps.size()]);
        ruleInfo.clientHosts = clientHosts.toArray(new String[clientHosts.size()]);

        return ruleInfo;
    }

    private SecurityRule findRule() {
        SecuritySetting securitySetting = util.getServerConfiguration().getSecuritySetting();
        if (securitySetting == null) {
            return null;
        }

        if (securitySetting.rules == null) {
            return null;
        }

        List<SecurityRule> servicePathMappingList;
        // The scan returns the first rule whose id matches. It returns null when there are no
        // rules or no match, which getResourceContent and isResourceExist both treat as a missing
        // resource.
        servicePathMappingList = new ArrayList<SecurityRule>(Arrays.asList(securitySetting.rules));
        for (int i = 0; i < servicePathMappingList.size(); i++) {
            SecurityRule securityRule = servicePathMappingList.get(i);
            if (ruleId.equals(securityRule.id)) {
                return securityRule;
            }
        }

        return null;
    }

    /**
     * 指定PUT请求的提交表单的信息(只针对PUT请求), 所提交的表单字段的基本信息及其类型
     * @param method
     * @return RequestEntityParamInfo
     */
    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        if (method == null) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage("ProviderSettingResource.getRequestEntityParamInfo..argument.null"));
        }

        RequestEntityParamInfo result = null;
        // Only PUT gets a field description, built from TokenRuleInfo's fields. Any other method
        // gets null.
        if (method.equals(Method.PUT)) {
            result = new RequestEntityParamInfo();
            // The field mapping is built from TokenRuleInfo.
            Map<String, Class> fieldMapping = getFieldMappingForClass(TokenRuleInfo.class);
            result.fieldMapping = fieldMapping;
            result.indiscerptible = false;
        }

        return result;
    }

    /**
     * 更新资源，将所给对象的属性更新到资源用的配置中。
     * @param obj
     */
    @Override
    public final void update(Object obj) {
        // Returns without writing when the setting, its rules array or a rule with this id is
        // missing, so an update of an unknown id changes nothing.
        TokenRuleInfo ruleInfo = (TokenRuleInfo) obj;
        SecuritySetting securitySetting = util.getServerConfiguration().getSecuritySetting();
        if (securitySetting == null) {
            return;
        }

        if (securitySetting.rules == null) {
            return;
        }

        int index = -1;
        List<SecurityRule> ruleList;
        ruleList = new ArrayList<SecurityRule>(Arrays.asList(securitySetting.rules));
        // The loop has no break, so if ids repeat, the last matching rule is the one replaced.
        for (int i = 0; i < ruleList.size(); i++) {
            SecurityRule securityRule = ruleList.get(i);
            if (ruleId.equals(securityRule.id)) {
                index = i;
            }
        }

        if (index != -1) {
            // The whole rule is replaced, not merged. Matchers absent from the submitted
            // TokenRuleInfo are dropped, and the id comes from the URL rather than from the body.
            SecurityRule securityRule = new SecurityRule();
            securityRule.id = ruleId;
            securityRule.name = ruleInfo.ruleName;

            // Matchers are rebuilt as instance names, then client IPs, then hosts. For example,
            // ruleInstances ["i1"] with clientHosts ["h1"] gives [InstanceNameMatcher i1,
            // RequestHostMatcher h1], and a null array adds nothing.
            List<AccessMatcher> matchers = new ArrayList<AccessMatcher>();
            if (ruleInfo.ruleInstances != null) {
                for (String instanceName : ruleInfo.ruleInstances) {
                    InstanceNameMatcher instanceNameMatcher = new InstanceNameMatcher();
                    instanceNameMatcher.instanceName = instanceName;
                    matchers.add(instanceNameMatcher);
                }
            }

            if (ruleInfo.clientIps != null) {
                for (String clientIp : ruleInfo.clientIps) {
                    ClientIPMatcher clientIPMatcher = new ClientIPMatcher();
                    clientIPMatcher.clientIP = clientIp;
                    matchers.add(clientIPMatcher);
                }
            }

            if (ruleInfo.clientHosts != null) {
                for (String clientHost : ruleInfo.clientHosts) {
                    RequestHostMatcher clientIPMatcher = new RequestHostMatcher();
                    clientIPMatcher.requestHost = clientHost;
                    matchers.add(clientIPMatcher);
                }
            }

            securityRule.matchers = matchers.toArray(new AccessMatcher[matchers.size()]);

            // The new rule is written into the shared configuration array in place before the
            // setting is persisted.
            securitySetting.rules[index] = securityRule;

            ConfigWriter configWriter = util.getServerConfiguration().getWriter();
            configWriter.updateSecuritySetting(securitySetting);
        }
    }

    /**
     * 根据URL删除资源，如果删除不成功退抛HttpException
     */
    @Override
    public final void doDelete() {
        // Any false result from removeRule is turned into a 400 response.
        if (!removeRule()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "TokenSettingResource.delete.fail");
        }
    }

    private boolean removeRule() {
        SecuritySetting securitySetting = util.getServerConfiguration().getSecuritySetting();
        if (securitySetting == null) {
            // A missing setting or a null rules array counts as success, so the delete completes
            // without writing anything.
            return true;
        }


        if (securitySetting.rules == null) {
            return true;
        }

        List<SecurityRule> servicePathMappingList;
        servicePathMappingList = new ArrayList<SecurityRule>(Arrays.asList(securitySetting.rules));
        for (int i = 0; i < servicePathMappingList.size(); i++) {
            SecurityRule securityRule = servicePathMappingList.get(i);
            if (ruleId.equals(securityRule.id)) {
                // Only the first match is removed, and the method returns straight after saving,
                // so any later rule with the same id stays.
                servicePathMappingList.remove(i);
                // The server's writer saves the setting and reloads the running configuration.
                securitySetting.rules = servicePathMappingList.toArray(new SecurityRule[servicePathMappingList.size()]);
                ConfigWriter writer = util.getServerConfiguration().getWriter();

                writer.updateSecuritySetting(securitySetting);
                return true;
            }
        }
        // Reached only when rules exist but none has this id. doDelete answers that case with 400.
        return false;
    }

    /**
     * 用户通过客户端向服务器添加或更改资源时，序列化客户端提交的输入流，转换为对象
     * @return 转换得到的对象
     */
    @Override
    public final Object getRequestEntityObject() {
        // The request body is deserialized into a TokenRuleInfo. update and
        // checkRequestEntityObjectValid then cast the result back to that type.
        return util.getRequestEntityObject(this, TokenRuleInfo.class);
    }

    /**
     * 检测用户提交的TokenRuleInfo对象的值是否合法(如有无必选字段，数组长度为0等等)
     */
    @Override
    public void checkRequestEntityObjectValid(Object obj) {
        TokenRuleInfo ruleInfo = (TokenRuleInfo) obj;
        if (ruleInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "TokenRuleInfo cannot be null");
        }

        // At least one instance name is required. clientIps and clientHosts may be null or empty.
        if (ruleInfo.ruleInstances == null || ruleInfo.ruleInstances.length == 0) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "ruleInstances cannot be null");
        }

        if (ruleInfo.ruleName == null || ruleInfo.ruleName.isEmpty()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "require ruleName");
        }
    }

    /**
     * 指示是否识别为更新动作
     * @return true为更新动作，否则添加。
     */
    @Override
    public final boolean isUpdate() {
        // Decides between the update and add paths using the same id lookup as the existence
        // check.
        return isResourceExist();
    }

    @Override
    public final Map<String, Object> getCustomVariableMap() {
        // Adds a selectRules flag to the variables taken from the base class's content map.
        Map<String, Object> customVariableMap = super.getCustomVariableMapWithContent();
        customVariableMap.put("selectRules", "true");
        return customVariableMap;
    }
}
