/*
 * Carries one authorization entry: a token and its rule, the rule details used to build a new
 * rule, or the name of an existing authorization with its chosen token rule names.
 */
package com.torrerio.services.rest.management;

import com.torrerio.server.config.SecurityRule;
import com.torrerio.server.config.SecurityToken;

public class InstanceAuthorizationInfo {

    public SecurityToken token;
    public SecurityRule rule;

    // rule的详细信息
    public String ruleId;
    public String[] instanceNames;
    public String[] clientIPs;
    public String[] requestHosts;

    // 在已有的tokenRule中选择，若选择了则不需要重新指定rule的详细信息
    public String authorizationName;
    public String[] tokenRuleNames;
}
