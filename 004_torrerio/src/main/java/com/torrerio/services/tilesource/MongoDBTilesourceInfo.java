/*
 * Holds the connection settings of a MongoDB tile source: server addresses, username, password and
 * a database name that defaults to "smtiles". Each setter returns this, so calls can be chained,
 * and the address setter rejects null and keeps its own copy of the array. equals and hashCode
 * compare the source type, the addresses element by element, the username, the password and the
 * database. copy() rebuilds an instance through the same setters, and the source reports image
 * tiles as its only supported type.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;

/**
 * MongoDB瓦片源信息
 */
public class MongoDBTilesourceInfo extends TileSourceInfo {

	private static final long serialVersionUID = 4337511300178284696L;

	public MongoDBTilesourceInfo() {
		super(TileSourceType.MongoDB);
	}

	/**
	 * Passes the given type to the parent unchanged; nothing here checks that it is MongoDB.
	 */
	public MongoDBTilesourceInfo(TileSourceType mongoDB) {
		super(mongoDB);
	}

	/**
	 * MongoDB 数据库地址，如：["127.0.0.1:27017"]
	 */
	public String[] serverAdresses;

	/**
	 * 用户名
	 */
	public String username;

	/**
	 * 用户密码
	 */
	public String password;

	/**
	 * 数据库名称，默认："smtiles"
	 */
	public String database = "smtiles";

	/**
	 * 设置 MongoDB 数据库地址。
	 */
	public MongoDBTilesourceInfo serverAdresses(String[] serverAdresses) {
		if (serverAdresses == null) {
            throw new IllegalArgumentException("argument serverAdresses null");
        }
		// Keeps a copy of the array, so replacing an element in the caller's array later does not
		// change these addresses.
		this.serverAdresses = serverAdresses.clone();
		return this;
	}

    /**
     * 设置 MongoDB 数据库用户名。
     */
	public MongoDBTilesourceInfo username(String username) {
		this.username = username;
		return this;
	}

    /**
     * 设置 MongoDB 数据库用户密码。
     */
	public MongoDBTilesourceInfo password(String password) {
		this.password = password;
		return this;
	}

    /**
     * 设置 MongoDB 数据库。
     */
	public MongoDBTilesourceInfo databse(String database) {
		this.database = database;
		return this;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(120000025, 120000027).append(serverAdresses)
				.append(username).append(password).append(database);
		// The type is folded into the hash only when it is set, while equals compares it in every
		// case; two objects whose types are both null still hash alike.
		if (this.getType() != null) {
			builder.append(this.getType());
		}
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
            return false;
        }
		if (obj == this) {
            return true;
        }
		// The instanceof test lets an instance of a subclass compare equal when the type and all
		// four fields match.
		if (!(obj instanceof MongoDBTilesourceInfo)) {
            return false;
        }
		MongoDBTilesourceInfo rhs = (MongoDBTilesourceInfo) obj;

		return new EqualsBuilder().append(this.getType(), rhs.getType())
				.append(this.serverAdresses, rhs.serverAdresses).append(this.username, rhs.username)
				.append(this.password, rhs.password).append(this.database, rhs.database).isEquals();
	}

	@Override
	public TileSourceInfo copy() {
		// The copy always gets the MongoDB type from the no-argument constructor, even when this
		// object was built with another type; a null serverAdresses stays null.
		MongoDBTilesourceInfo copied = new MongoDBTilesourceInfo().databse(this.database)
				.username(this.username).password(this.password);
		if (this.serverAdresses != null) {
			copied.serverAdresses(this.serverAdresses);
		}
		return copied;
	}

	@Override
	public TileType[] getSupportedTileTypes() {
		return new TileType[] { TileType.Image };
	}

	@Override
	public String toString() {
		// Prints only the addresses, e.g. {"h1:27017"} gives (serverAdresses={h1:27017}); the
		// credentials and the database name are left out.
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append("serverAdresses=");
		sb.append(ArrayUtils.toString(this.serverAdresses));
		sb.append(")");
		return sb.toString();
	}
}
