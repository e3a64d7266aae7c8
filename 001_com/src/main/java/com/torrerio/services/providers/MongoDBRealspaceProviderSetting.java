/*
 * Serializable connection and tileset-selection settings for the MongoDB realspace provider, with
 * value-based equality so that equal settings also hash alike.
 */
package com.torrerio.services.providers;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MongoDBRealspaceProviderSetting implements Serializable {
	private static final long serialVersionUID = 6245734860058213176L;
	public String[] serverAdresses;
	/**
	 * Used as the database name unless configuration sets another.
	 */
	public String database = "smtiles";
	public String username;
	public String password;
	public String[] tilesetNames;


	@Override
	public int hashCode() {
		// HashCodeBuilder needs odd seed numbers, and it hashes array fields element by element,
		// matching how equals compares them.
		return new HashCodeBuilder(77,79).append(this.serverAdresses)
			.append(this.database).append(this.username)
			.append(this.password).append(this.tilesetNames).hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The exact class check means a subclass instance never equals an instance of this class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		MongoDBRealspaceProviderSetting other = (MongoDBRealspaceProviderSetting) obj;
		// Array fields compare by their elements, not by reference.
		return  new EqualsBuilder().append(this.serverAdresses, other.serverAdresses)
				.append(this.username, other.username).append(this.password, other.password)
				.append(this.database, other.database).append(this.tilesetNames, other.tilesetNames)
				.isEquals();
	}

}
