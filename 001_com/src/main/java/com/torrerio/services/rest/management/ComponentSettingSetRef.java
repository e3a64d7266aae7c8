/*
 * A named, aliased group of component setting references, plus an interface names string.
 */
package com.torrerio.services.rest.management;

/**
 * <p>Description: 组件集配置引用对象</p>
 */
public class ComponentSettingSetRef {
	public String name;
	public String alias;
	public String interfaceNames;
	public ComponentSettingRef[] settings;
}
