package com.torrerio.services.security.deprecated700;

/**
 * 7.0.0 版 shiro.ini 中各节所保存的对象类型：用户、角色、URL 规则、描述、URL 标识和服务实例授权。
 */
public enum SubjectType {
    /**
     * Declaration order fixes ordinal() and the order of values().
     */
    USER, ROLE, URLRULE, DESCRIPTION, URLID, INSTANCES
}
