/*
 * Holds the settings for a database connection pool as public fields: credentials, a database
 * type, a JDBC URL and pool limits kept as strings. Callers fill it through the setters or
 * directly, and duplicate it with the copy constructor. equals and hashCode cover the same ten
 * fields in the same order. The nested DataBaseType enum maps each database kind to a JDBC driver
 * class name and a lowercase mapper folder name. It refuses to return either value for kinds built
 * without a driver.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Locale;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 数据源连接池信息类
 */
public class DataSourceConnectionPoolInfo implements Serializable {

	/**
	 * Kept fixed so that streams written with this value can still be read back; changing it makes
	 * existing serialized instances unreadable.
	 */
	private static final long serialVersionUID = -796233665674163186L;

	// ~ Static fields/initializers
	// ---------------------------------------------
	private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

	// ~ Instance fields
	// --------------------------------------------------------
	/**
	 * <p/>
	 * 数据库连接用户名
	 */
	public String username;
	/**
	 * <p/>
	 * 数据库连接密码
	 */
	public String password;
	/**
	 * <p/>
	 * 数据库类型
	 */
	public DataBaseType dbType;
	/**
	 * <p/>
	 * 数据库jdbc驱动名称
	 * 该属性已废弃，请使用 {@link #dbType } 指定连接类型
	 */
	@Deprecated
	public String driverClass;
	/**
	 * <p/>
	 * 数据库连接串jdbcurl
	 */
	public String jdbcUrl;
	/**
	 * <p/>
	 * 数据库连接池最大连接数
	 */
	public String maxPoolSize;
	/**
	 * <p/>
	 * 数据库连接池初始连接数
	 */
	public String initialPoolSize;
	/**
	 * <p/>
	 * 数据库连接池最小连接数
	 */
	public String minPoolSize;
	/**
	 * <p/>
	 * 数据库连接池连接最大空闲时间
	 */
	public String maxIdleTime;
	/**
	 * <p/>
	 * 数据库连接池连接数满获取连接等待时间
	 */
	public String maxWait;

	/**
	 * 默认构造函数，一般用于序列化，初始不分配内存空间。
	 */
	public DataSourceConnectionPoolInfo() {
	}

	/**
	 * 通过传进该参数为已存在的 DataSourceConnectionPoolInfo 实例来初始化新创建的
	 * DataSourceConnectionPoolInfo 实例，新创建的实例称为对原来的实例的副本。
	 * 
	 * @param poolInfo
	 *            已存在的 DataSourceConnectionPoolInfo 实例
	 */
	public DataSourceConnectionPoolInfo(DataSourceConnectionPoolInfo poolInfo) {
		// A null source is rejected with a localized message from the commontypes resource, not
		// with a NullPointerException on the first field read.
		if (poolInfo == null) {
			throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
					DataSourceConnectionPoolInfo.class.getName()));
		}
		// Every field is copied by reference, which is enough here because all of them are
		// immutable strings or an enum constant.
		this.dbType = poolInfo.dbType;
		this.driverClass = poolInfo.driverClass;
		this.maxPoolSize = poolInfo.maxPoolSize;
		this.maxIdleTime = poolInfo.maxIdleTime;
		this.initialPoolSize = poolInfo.initialPoolSize;
		this.maxWait = poolInfo.maxWait;
		this.minPoolSize = poolInfo.minPoolSize;
		this.password = poolInfo.password;
		this.jdbcUrl = poolInfo.jdbcUrl;
		this.username = poolInfo.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Enum.valueOf needs the exact constant name, so "MYSQL" works while "mysql" throws
	 * IllegalArgumentException and null throws NullPointerException; in both failing cases the
	 * previous dbType is kept.
	 */
	public void setDbTypeStr(String dbType) {
		this.dbType = DataBaseType.valueOf(dbType);
	}

	@Deprecated
	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public void setMaxPoolSize(String maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public void setInitialPoolSize(String initialPoolSize) {
		this.initialPoolSize = initialPoolSize;
	}

	public void setMinPoolSize(String minPoolSize) {
		this.minPoolSize = minPoolSize;
	}

	public void setMaxIdleTime(String maxIdleTime) {
		this.maxIdleTime = maxIdleTime;
	}

	public void setMaxWait(String maxWait) {
		this.maxWait = maxWait;
	}

	public enum DataBaseType {
		/**
		 * SQLSERVER and DB2 use the no-argument constructor, so both getters throw for them; the
		 * other constants get a driver class name and a mapper folder.
		 */
		SQLITE("org.sqlite.JDBC"), MYSQL("org.mariadb.jdbc.Driver"), ORACLE("oracle.jdbc.driver.OracleDriver"), SQLSERVER, DB2, POSTGRESQL("org.postgresql.Driver");

		private final String driverClassName;
		private String mybatisMapperFolder;

		public String getDriverClassName() {
			return throwExceptionIfNull(this.driverClassName);
		}

		public String getMybatisMapperFolder() {
			return throwExceptionIfNull(this.mybatisMapperFolder);
		}

		/**
		 * Both getters pass through this check, so asking SQLSERVER or DB2 for a driver or mapper
		 * folder throws IllegalArgumentException instead of returning null.
		 */
		private String throwExceptionIfNull(String result) {
			if (result == null) {
				throw new IllegalArgumentException("unknown type");
			}
			return result;
		}

		DataBaseType() {
			this.driverClassName = null;
			this.mybatisMapperFolder = null;
		}

		DataBaseType(String driverClassName) {
			this.driverClassName = driverClassName;
			this.mybatisMapperFolder = this.name().toLowerCase(Locale.ENGLISH);
		}
	}

	/**
	 * 比较两个 DataSourceConnectionPoolInfo 对象是否相同.
	 */
	@Override
	public boolean equals(Object objToEqual) {
		// The exact class check means a subclass instance never equals a plain instance of this
		// class, and null is rejected before the cast.
		if (objToEqual == null || objToEqual.getClass() != this.getClass()) {
			return false;
		}
		if (objToEqual == this) {
			return true;
		}

		DataSourceConnectionPoolInfo poolInfo = (DataSourceConnectionPoolInfo) objToEqual;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		// All ten fields are compared with equals semantics, and null matches null; the same
		// fields feed hashCode, so equal objects hash alike.
		equalsBuilder.append(this.dbType, poolInfo.dbType).append(this.driverClass, poolInfo.driverClass)
				.append(this.jdbcUrl, poolInfo.jdbcUrl).append(this.maxPoolSize, poolInfo.maxPoolSize)
				.append(this.initialPoolSize, poolInfo.initialPoolSize).append(this.minPoolSize, poolInfo.minPoolSize)
				.append(this.maxIdleTime, poolInfo.maxIdleTime).append(this.maxWait, poolInfo.maxWait)
				.append(this.username, poolInfo.username).append(this.password, poolInfo.password);

		return equalsBuilder.isEquals();
	}

	/**
	 * 计算 DataSourceConnectionPoolInfo 的 Hash 值。
	 */
	@Override
	public int hashCode() {
		// HashCodeBuilder requires both seeds to be odd and throws IllegalArgumentException
		// otherwise.
		HashCodeBuilder builder = new HashCodeBuilder(1400000003, 1400000005);
		builder.append(this.dbType).append(this.driverClass).append(this.jdbcUrl).append(this.maxPoolSize)
				.append(this.initialPoolSize).append(this.minPoolSize).append(this.maxIdleTime).append(this.maxWait)
				.append(this.username).append(this.password);
		return builder.toHashCode();
	}

	@Override
	public String toString() {
		// username and password are left out of this text, although both count in equals and
		// hashCode.
		return "DataSourceConnectionPoolInfo [dbType=" + this.dbType + ", driverClass=" + this.driverClass + ", jdbcUrl="
				+ this.jdbcUrl + ", maxPoolSize=" + this.maxPoolSize + ", initialPoolSize=" + this.initialPoolSize
				+ ", minPoolSize=" + this.minPoolSize + ", maxIdleTime=" + this.maxIdleTime + ", maxWait=" + this.maxWait
				+ "]";
	}

}
