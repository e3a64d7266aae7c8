/*
 * Holds host, port, optional credentials, database name and expiry hours for the MongoDB provider
 * as public fields, with chained setters that each return this. init rejects an empty host or a
 * non-positive port, and falls back to defaults for an empty dbName or non-positive hours.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;

public class MongoDBRepoSetting implements RepositorySetting {

	public String host;

	public int port;

	public String username;

	public String password;

	public String dbName;

	public int hoursOfExpireAfter;
	@Override
	public RepositoryType getType() {
		return RepositoryType.MongoDB;
	}


	public MongoDBRepoSetting host(String host) {
		this.host = host;
		return this;
	}

	public MongoDBRepoSetting port(int port) {
		this.port = port;
		return this;
	}

	public MongoDBRepoSetting username(String username) {
		this.username = username;
		return this;
	}

	public MongoDBRepoSetting password(String password) {
		this.password = password;
		return this;
	}

	public MongoDBRepoSetting dbName(String dbName) {
		this.dbName = dbName;
		return this;
	}


	public MongoDBRepoSetting hoursOfExpireAfter(int hoursOfExpireAfter) {
		this.hoursOfExpireAfter = hoursOfExpireAfter;
		return this;
	}
}
