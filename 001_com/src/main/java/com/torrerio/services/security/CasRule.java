/*
 * A serializable rule that pairs one attribute value with the roles it grants. The copy
 * constructor rejects null with a localized IllegalArgumentException and copies the roles into a
 * new list. Equality compares the roles regardless of their order.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.NullSupportStringComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CasRule implements Serializable {
	private static final long serialVersionUID = -7714480525992377114L;

	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	public CasRule() {
		roles = new ArrayList<String>();
	}

	public CasRule(CasRule casRule) {
		if (null == casRule) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", CasRule.class.getName()));
		}

		this.attributeValue = casRule.attributeValue;

		this.roles = new ArrayList<String>();
		this.roles.addAll(casRule.roles);
	}

	/**
	 * 属性值
	 */
	public String attributeValue;

	/**
	 * 角色
	 */
	public List<String> roles = null;

	@Override
	public boolean equals(Object obj) {
		// 先判断obj是不是CasRule
		if (!(obj instanceof CasRule)) {
			return false;
		}

		CasRule otherCasRule = (CasRule) obj;
		String[] thisRoles = null;
		String[] otherRoles = null;
		// Sorted copies with a null-tolerant comparator make ["b","a"] equal to ["a","b"]; if
		// either list is null, both arrays stay null and the roles are not compared.
		if (null != roles && null != otherCasRule.roles) {
			thisRoles = roles.toArray(new String[roles.size()]);
			otherRoles = otherCasRule.roles.toArray(new String[roles.size()]);
			Arrays.sort(thisRoles, NullSupportStringComparator.getInstance());
			Arrays.sort(otherRoles, NullSupportStringComparator.getInstance());
		}
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.attributeValue, otherCasRule.attributeValue).append(thisRoles, otherRoles);
		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1407, 1409);
		// hashCode uses only attributeValue, since equals ignores roles when either list is
		// null and does not depend on role order.
		hashCodeBuilder.append(this.attributeValue);
		return hashCodeBuilder.toHashCode();
	}
}
