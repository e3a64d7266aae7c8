/*
 * Refers to one component setting by name and carries its enabled flag.
 */
package com.torrerio.services.rest.management;

/**
 * <p>Description: 组件配置引用对象</p>
 */
public class ComponentSettingRef {
	public String name;
	public boolean enabled;
}
