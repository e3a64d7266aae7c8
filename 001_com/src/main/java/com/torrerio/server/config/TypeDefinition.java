/*
 * Holds an alias, a type and a config type as three public strings, with a copy constructor that
 * requires a source and equals and hashCode over all three fields.
 */
package com.torrerio.server.config;

import com.torrerio.services.util.CommonResource;
import com.torrerio.services.util.Preconditions;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TypeDefinition {

	public String alias;
	public String type;
	public String configType;

	public TypeDefinition(){

	}

    public TypeDefinition(TypeDefinition other) {
		// Rejects a null source through Preconditions before any field is read, so no partial copy
		// is made.
		Preconditions.ensureNotNull(other, CommonResource.nullArg("TypeDefinition"));
		this.alias = other.alias;
		this.type = other.type;
		this.configType = other.configType;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields equals compares, keeping equal objects' hash codes equal.
		return new HashCodeBuilder()
            .append(this.alias)
            .append(this.type)
            .append(this.configType)
            .toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, unlike instanceof: a subclass instance never equals a plain
		// TypeDefinition even with identical fields.
		if (getClass() != obj.getClass()) {
			return false;
		}
		TypeDefinition comparable = (TypeDefinition) obj;
		return new EqualsBuilder()
            .append(this.alias, comparable.alias)
            .append(this.type, comparable.type)
			.append(this.configType, comparable.configType)
            .build();
	}


}
