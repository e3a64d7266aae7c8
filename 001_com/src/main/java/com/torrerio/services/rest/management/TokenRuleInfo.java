/*
 * Public-field holder for one token rule: its id, name, allowed instances, client IPs and request
 * hosts.
 */
package com.torrerio.services.rest.management;

public class TokenRuleInfo {
    public String id;
    public String ruleName; // rule名称
    public String[] ruleInstances; // 允许访问的服务实例
    public String[] clientIps; // 浏览器端IP
    public String[] clientHosts; // 请求HOST
}
