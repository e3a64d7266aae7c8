/*
 * IP access settings for mobile clients: a switch, an allow rule and a deny rule stored as
 * strings, plus a flag about the allow rule.
 */
package com.torrerio.server.config;

public class MobileAccessInfo {

    /**
     * 是否启动ip允许列表
     */
    private boolean enabled;

    /**
     * ip允许列表
     */
    private String allowRule;

    /**
     * ip拒绝列表
     */
    private String denyRule;

    /**
     * Starts true; only setAllowRuleAvailable changes it.
     */
    private boolean allowRuleAvailable = true;

    public String getAllowRule() {
        return allowRule;
    }

    public String getDenyRule() {
        return denyRule;
    }

    public void setDenyRule(String denyRule) {
        this.denyRule = denyRule;
    }

    public void setAllowRule(String allowRule) {
        this.allowRule = allowRule;
    }

    /**
     * isEnable and setEnable are the only way to read and write the enabled switch.
     */
    public boolean isEnable() {
        return enabled;
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    public boolean isAllowRuleAvailable() {
        return allowRuleAvailable;
    }

    public void setAllowRuleAvailable(boolean allowRuleAvailable) {
        this.allowRuleAvailable = allowRuleAvailable;
    }
}
