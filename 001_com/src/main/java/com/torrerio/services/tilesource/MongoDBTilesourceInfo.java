/*
 * Connection settings for a MongoDB tile source: a database name that defaults to smtiles,
 * credentials and a list of server addresses, set through chained setters that return this. copy
 * rebuilds an instance through those setters. equals and hashCode cover the type and all four
 * settings, and toString prints only the addresses.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;

/**
 * MongoDB tile source connection information
 */
public class MongoDBTilesourceInfo extends TileSourceInfo {

	private static final long serialVersionUID = 4337511300178284696L;
	/**
	 * 数据库名称
	 */
    public String database="smtiles";
    /** 
     * 用户名
     */
    public String username;
    /**
     * 连接密码
     */
    public String password;
    /**
     * IP地址和端口号列表
     */
    public String[] serverAdresses;
    
    public MongoDBTilesourceInfo() {
        this(TileSourceType.MongoDB);
    }
    
    public MongoDBTilesourceInfo(TileSourceType type) {
        super(type);
    }
    
    /**
     * Rejects null and stores a clone, so later changes to the caller's array do not reach this
     * object.
     */
    public MongoDBTilesourceInfo serverAdresses(String[] serverAdresses) {
        if (serverAdresses == null) {
            throw new IllegalArgumentException("argument serverAdresses null");
        }
        this.serverAdresses = serverAdresses.clone();
        return this;
    }
    
    public MongoDBTilesourceInfo username(String username) {
        this.username = username;
        return this;
    }
    
    public MongoDBTilesourceInfo password(String password) {
        this.password = password;
        return this;
    }

    public MongoDBTilesourceInfo databse(String database) {
        this.database = database;
        return this;
    }
    
    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. The type is appended only when present,
        // matching equals, which treats two null types as equal.
        HashCodeBuilder builder = new HashCodeBuilder(120000025, 120000027)
                        .append(serverAdresses)
                        .append(username)
                        .append(password)
                        .append(database);
                      
        if(null != getType()){
            builder.append(getType());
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
        if (!(obj instanceof MongoDBTilesourceInfo)) {
            return false;
        }
        MongoDBTilesourceInfo that = (MongoDBTilesourceInfo) obj;

        return new EqualsBuilder()
                .append(getType(), that.getType())
                .append(serverAdresses, that.serverAdresses)
                .append(username, that.username)
                .append(password, that.password)
                .append(database, that.database)
                .isEquals();
    }

    @Override
    public TileSourceInfo copy() {
        // The copy always has the MongoDB source type from the no-argument constructor. Addresses
        // go through the setter only when present, because that setter throws on null.
        MongoDBTilesourceInfo result = new MongoDBTilesourceInfo()
                .databse(database).username(username).password(password);
        if (serverAdresses != null) {
            result.serverAdresses(serverAdresses);
        }
        return result;
    }

    @Override
    public TileType[] getSupportedTileTypes() {
        // Each call builds a new one-element array that holds Image.
        return new TileType[] { TileType.Image };
    }
    
    @Override
    public String toString() {
        // Username, password and database stay out of the text, and ArrayUtils.toString prints a
        // null address array as {}.
        StringBuffer buffer = new StringBuffer();
        buffer.append( "(" );
        buffer.append("serverAdresses=");
        buffer.append( ArrayUtils.toString(serverAdresses));
        buffer.append( ")");
        return buffer.toString();
    }
}
