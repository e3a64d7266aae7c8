/*
 * A serializable holder for several attribute values and the roles to assign to them. Both
 * constructors start with fresh lists, and the copy constructor rejects null, then copies the
 * elements, so adding to one object's lists does not change the other's.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CasRuleUpdateParameter implements Serializable {
	private static final long serialVersionUID = -4274384983975092767L;

	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	public CasRuleUpdateParameter() {
		this.attributeValues = new ArrayList<String>();
		this.roles = new ArrayList<String>();
	}

	public CasRuleUpdateParameter(CasRuleUpdateParameter casRuleUpdateParameter) {
		if (null == casRuleUpdateParameter) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					CasRuleUpdateParameter.class.getName()));
		}

		this.attributeValues = new ArrayList<String>();
		this.roles = new ArrayList<String>();
		this.attributeValues.addAll(casRuleUpdateParameter.attributeValues);
		this.roles.addAll(casRuleUpdateParameter.roles);
	}

	/**
	 * 属性值
	 */
	public List<String> attributeValues;

	/**
	 * 角色
	 */
	public List<String> roles;
}
