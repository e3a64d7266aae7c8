/*
 * Carries the single name that users are searched by.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 用户搜索参数类
 *
 */
public class UserSearchParameter {
	public String name;
}
