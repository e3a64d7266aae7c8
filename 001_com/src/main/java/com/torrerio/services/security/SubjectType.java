/*
 * Kinds of security entity, from users and roles to URL rules.
 */
package com.torrerio.services.security;

/**
 * 实体类型。
 */
public enum SubjectType {
	USER, USERGROUP, ROLE, DESCRIPTION, USERPERMISSION, URLRULE, URLID,INSTANCES
}
