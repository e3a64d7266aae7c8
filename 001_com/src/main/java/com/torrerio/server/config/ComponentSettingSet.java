/*
 * Describes a componentSet element: a named group of ComponentSetting entries with lists of
 * enabled and disabled interface names. The copy constructor, which copy uses, deep-copies the
 * settings list by calling copy on each entry, so changing the copy leaves the source untouched.
 * equals first consults NamedSetting.equals and then compares name, alias, both interface lists
 * and settings. hashCode hashes the same five fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 描述配置文件 components.xml 中 <componentSet /> 元素
 */
public class ComponentSettingSet extends NamedSetting implements
		Serializable {

	private static final long serialVersionUID = -9019224024020374602L;

	public String interfaceNames;

	public String disabledInterfaceNames;

	public List<ComponentSetting> settings;

    /**
     * 对当前对象的复制
     */
    public final ComponentSettingSet copy() {
        return new ComponentSettingSet(this);
    }

	/**
	 * 默认构造函数
	 */
	public ComponentSettingSet() {
	}

    public ComponentSettingSet(ComponentSettingSet other) {
        super();
        this.name = other.name;
        this.alias = other.alias;
        this.interfaceNames = other.interfaceNames;
        this.disabledInterfaceNames = other.disabledInterfaceNames;
        // A null settings list stays null rather than becoming an empty list, so equals can still
        // tell the two apart.
        if (other.settings != null) {
            this.settings = new ArrayList<ComponentSetting>();
            for (ComponentSetting otherComp : other.settings) {
                ComponentSetting cp = otherComp.copy();
                this.settings.add(cp);
            }
        }
    }
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		return preEqual(obj) && equalTo(obj);
	}

	/**
	 * Because the superclass is NamedSetting and not Object, the first test is false, and the
	 * result rests on super.equals(obj).
	 */
	private boolean preEqual(Object obj) {
		return ComponentSettingSet.class.getSuperclass().equals(Object.class)
				|| super.equals(obj);
	}

	private boolean equalTo(Object obj) {
		if (!(obj instanceof ComponentSettingSet)) {
			return false;
		}
		ComponentSettingSet another = (ComponentSettingSet) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.name, another.name);
		builder.append(this.alias, another.alias);
		builder.append(this.interfaceNames, another.interfaceNames);
		builder.append(this.disabledInterfaceNames,
				another.disabledInterfaceNames);
		// The lists compare with List.equals, so the same ComponentSettings in a different order
		// are not equal.
		builder.append(this.settings, another.settings);
		return builder.isEquals();
	}

	@Override
	public final int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(this.name);
		builder.append(this.alias);
		builder.append(this.interfaceNames);
		builder.append(this.disabledInterfaceNames);
		builder.append(this.settings);
		return builder.toHashCode();
	}
}
