/*
 * Configuration for MongoDB tile providers: server addresses, credentials and database, plus an
 * optional map name and tileset name that narrow which tilesets are served. Equality and hashing
 * go by value.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MongoDBTileProviderSetting extends MapProviderSetting {
	private static final long serialVersionUID = -180048045626324454L;
	public String[] serverAdresses;
	public String mapName;
	public String tilesetName;
	/**
	 * Used as the database name unless configuration sets another.
	 */
	public String database = "smtiles";
	public String username;
	public String password;

	@Override
	public int hashCode() {
		// HashCodeBuilder needs odd seed numbers, and it hashes array fields element by element.
		return new HashCodeBuilder(120000001,120000003)
				.append(this.serverAdresses)
				.append(this.serverAdresses)
				.append(this.mapName)
				.append(this.tilesetName)
				.append(this.database)
				.append(this.username)
				.append(this.password)
				.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// This is an instanceof check, so an instance of a subclass can equal an instance of this
		// class.
		if (!(obj instanceof MongoDBTileProviderSetting)) {
			return false;
		}
		MongoDBTileProviderSetting other = (MongoDBTileProviderSetting) obj;
		// Server addresses compare by their elements, not by array reference.
		return new EqualsBuilder().append(this.serverAdresses, other.serverAdresses)
				.append(this.mapName, other.mapName).append(this.tilesetName, other.tilesetName)
				.append(this.username, other.username).append(this.password, other.password)
				.append(this.database, other.database)
				.isEquals();
	}
}
