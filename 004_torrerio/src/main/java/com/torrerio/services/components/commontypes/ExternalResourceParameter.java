/*
 * Resource parameter for an externally linked resource that adds a relative path to the inherited
 * ResourceParameter3D fields. Equality and hashing fold in the superclass result before the path.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *
 * 外链资源参数
 *
 */
public class ExternalResourceParameter extends ResourceParameter3D {

	/**
	 * 版本号
	 */
	private static final long serialVersionUID = 5551220685342702973L;

	/**
	 * 外链资源路径
	 */
	public String relativePath = null;

	/**
	 * 默认构造函数
	 */
	public ExternalResourceParameter() {
		// Objects made with the default constructor start as external-file resources; the copy
		// constructor takes the type from its source instead.
		this.resourceType = ResourceType.EXTERNALFILE;
	}

	/**
	 * 复制构造函数
	 *
	 * @param externalResourceParameter
	 *            {@link ExternalResourceParameter}
	 */
	public ExternalResourceParameter(ExternalResourceParameter externalResourceParameter) {
		super(externalResourceParameter);
		this.relativePath = externalResourceParameter.relativePath;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Compares exact classes rather than using instanceof, so an instance of a subclass never
		// equals an ExternalResourceParameter, even when every field is the same.
		if (obj.getClass() != getClass()) {
			return false;
		}
		ExternalResourceParameter that = (ExternalResourceParameter) obj;
		EqualsBuilder builder = new EqualsBuilder().appendSuper(super.equals(obj));
		builder.append(this.relativePath, that.relativePath);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1011, 1013).append(super.hashCode());
		builder.append(this.relativePath);
		return builder.toHashCode();
	}

}
