package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 表示 components.xml 文件中 component 元素。
 * <p>
 * iServer Java 如果需要实现相应的功能，需要实现如下重要的 Component ，不同的 Component 有不同的功能，在服务发布的时候，
 * 针对不同的接口的请求，iServer Java 将调用对应的 Component 的相应接口来完成地图服务请求和数据服务请求。
 * Component 中的核心元素如下表所示：
 * <p>“name”：表示 Component 的名称，其内容和 Component 所 实现的接口有关。
 * <p>“providers”：表示该Component所需要使用的 provider 的名称列表，多个 provider 用逗号隔开。其中，provider 的名称指的是 providers.xml 文件中相应 provider 元素中的“name”的值。
 * <p>“enabled”：表示该 Component 是否可用，其值为 true 表示可用，否则为 false。
 * <p>“interfaceNames”：表示该 Component 所实现的接口名称列表，多个接口名称用逗号隔开，注意，有些Component仅仅是提供一些基础功能支持，它并不实现任何接口，该值可以为空字符。
 * <p>“disabledInterfaceNames”：表示该 Component 中不可用的接口名称列表，多个接口名称用逗号隔开，注意，有些 Component 仅仅是提供一些基础功能支持，它并不实现任何接口，该值可以为空字符。
 * <p>“class”：表示该 Component 的实现类。
 * <p>“<config>：的内容表示该 Component 的配置参数列表，由于不同的 Component 的作用不同，因此参数也不同，需要根据每个Component的作用自行查询相关文档或参看示例工程。
 * <p>示例：
 * <blockquote><pre>
 * {@code
 * <components>
 * <component>
 *   <name>ImageClient</name>
 *   <providers>ManagerProvider</providers>
 *   <enabled>true</enabled>
 *   <class>...</class>
 *    <config>
 *    </config>
 * </component>
 * </components>}</pre></blockquote>
 * @see AbstractServiceSetting
 */
public class ComponentSetting extends AbstractServiceSetting implements Serializable {

	/**
	 * Changing this id stops previously serialized ComponentSetting objects from deserializing.
	 */
	private static final long serialVersionUID = -4380629756958339490L;

	/**
	 * 该 Component 需要使用的 provider,多个 provider 之间用逗号分开，各个 provider 之间没有顺序之分。
	 */
	public String providers;

	/**
	 * 当前的 Component 是已注册到引擎中，可以直接使用（true）,还是尚未注册到引擎，暂时不可用(false)。
	 */
	public boolean enabled = true;

	/**
	 * 此 Component 所支持的接口。
	 */
	public String interfaceNames;

	/**
	 * 此 Component 所不支持的接口。
	 */
	public String disabledInterfaceNames;

	/**
	 * 发布时请求的服务实例个数（发布工作空间、数据存储数据时设置）。
	 */
	public int instanceCount;

	/**
	 * 默认构造函数
	 */
	public ComponentSetting() {
	}

    /**
     * 拷贝构造函数
     */
    public ComponentSetting(ComponentSetting other) {
        // The copy is shallow: config is shared with the source, so changing config through either
        // object changes both.
        super();
        this.name = other.name;
        this.alias = other.alias;
        this.type = other.type;
        this.providers = other.providers;
        this.enabled = other.enabled;
        this.config = other.config;
        this.interfaceNames = other.interfaceNames;
        this.disabledInterfaceNames = other.disabledInterfaceNames;
    }

    /**
     * 对当前对象的复制
     */
    public final ComponentSetting copy() {
        return new ComponentSetting(this);
    }

	@Override
	public final boolean equals(Object obj) {
		// The superclass check runs first, so this equals relies on AbstractServiceSetting
		// accepting the same object first.
		if (!super.equals(obj)) {
			return false;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ComponentSetting))
			return false;
		ComponentSetting other = (ComponentSetting) obj;
		return new EqualsBuilder().append(name, other.name)
				.append(alias, other.alias).append(providers, other.providers)
                .append(interfaceNames, other.interfaceNames)
                .append(type, other.type)
				.append(enabled, other.enabled)
                .append(disabledInterfaceNames, other.disabledInterfaceNames)
                .append(config, other.config)
				.isEquals();
	}

	@Override
	public final int hashCode() {
		// The fields from the parent class enter the hash only through super.hashCode(); the
		// fields of this class are added after it.
		return new HashCodeBuilder(11, 19)
				.append(super.hashCode())
                .append(disabledInterfaceNames)
				.append(enabled)
				.append(interfaceNames)
				.append(providers)
				.toHashCode();
	}
}
