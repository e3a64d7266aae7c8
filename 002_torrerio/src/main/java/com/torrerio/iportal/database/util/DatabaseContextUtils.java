/*
 * Turns a DataSourceConnectionPoolInfo into the Properties that DatabaseContext feeds to its
 * placeholder configurer, under the key constants declared here.
 * convertDataSourceConnectionPoolInfoToProperties first validates the caller's object and fills in
 * defaults, then copies each field. getmybatisMapperLocationsByDatabaseType inserts a
 * database-type folder into a mapper path. revisePoolWithFileDB then overrides pool sizes and the
 * JDBC URL for SQLite. Validation and the SQLite revision write back into the info object they
 * receive. The only fields are static.
 */
package com.torrerio.iportal.database.util;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 数据库上下文工具类
 * 
 */
public class DatabaseContextUtils {

  private static ResourceManager resourceManager = new ResourceManager("com.torrerio.iportal.database.DatabaseContextResource");
  private static LocLogger logger = LogUtil.getLocLogger(DatabaseContextUtils.class, resourceManager);

  // SQLite jdbc url prefix
  public static final String SQLITE_JDBC_PREFIX = "jdbc:sqlite:";
  // 用户名
  public static final String USER_NAME = "username";
  // 密码
  public static final String PASSWORD = "password";
  // 驱动类名
  public static final String DRIVER_CLASS = "driverClass";
  // 数据库连接字符串
  public static final String JDBC_URL = "jdbcUrl";
  // 数据库连接池最大连接数
  public static final String MAX_POOL_SIZE = "maxPoolSize";
  // 数据库连接池初始连接数, 值必须大于等于minPoolSize,小于等于maxPoolSize
  public static final String INITIAL_POOL_SIZE = "initialPoolSize";
  // 数据库连接池最小连接数
  public static final String MIN_POOL_SIZE = "minPoolSize";
  // 最大空闲时间
  public static final String MAX_IDLE_TIME = "maxIdleTime";
  // 连接池连接数不足时,用户请求连接的等待时间
  public static final String MAX_WAIT = "maxWait";
  // 默认最大连接数
  public static final String DEFAULT_MAX_POOL_SIZE = "30";
  // 默认最小连接数
  public static final String DEFAULT_MIN_POOL_SIZE = "5";
  // 默认空闲时间
  public static final String DEFAULT_MAX_IDLE_TIME = "0";
  // 默认请求时间
  public static final String DEFAULT_MAX_WAIT = "3000";

  /**
   * 转化连接池属性到Properties<br>
   * 
   * 其中如果无法初始化pool连接池，直接抛出异常
   * 
   * @param dataSourceConnectionPoolInfo
   * @return PlaceholderConfigurationSupport需要的Properties
   */
  public Properties convertDataSourceConnectionPoolInfoToProperties(
      DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
    // The null check comes first because validatePoolInfo reads and changes the fields of this
    // same object.
    if (dataSourceConnectionPoolInfo == null) {
      throw new IllegalArgumentException();
    }

    // After validation no value copied below is null. That matters because Properties, being a
    // Hashtable, throws NullPointerException on a null value.
    validatePoolInfo(dataSourceConnectionPoolInfo);

    Properties poolProperties = new Properties();

    poolProperties.put(USER_NAME, dataSourceConnectionPoolInfo.username);
    poolProperties.put(PASSWORD, dataSourceConnectionPoolInfo.password);
    poolProperties.put(DRIVER_CLASS, dataSourceConnectionPoolInfo.driverClass);
    poolProperties.put(JDBC_URL, dataSourceConnectionPoolInfo.jdbcUrl);

    // Pool sizes and times stay strings. With nothing set they are maxPoolSize 30, minPoolSize 5,
    // initialPoolSize 5, maxIdleTime 0 and maxWait 3000.
    poolProperties.put(MAX_POOL_SIZE, dataSourceConnectionPoolInfo.maxPoolSize);
    poolProperties.put(INITIAL_POOL_SIZE, dataSourceConnectionPoolInfo.initialPoolSize);
    poolProperties.put(MIN_POOL_SIZE, dataSourceConnectionPoolInfo.minPoolSize);
    poolProperties.put(MAX_IDLE_TIME, dataSourceConnectionPoolInfo.maxIdleTime);
    poolProperties.put(MAX_WAIT, dataSourceConnectionPoolInfo.maxWait);

    return poolProperties;
  }

  /**
   * 连接池参数校验
   * 
   * @param dataSourceConnectionPoolInfo
   */
  private void validatePoolInfo(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
    // username
    if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.username)) {
      // An empty or null username or password only logs a warning and becomes "", so an
      // unauthenticated connection is still configured.
      logger.warn("DataSourceConnectionPoolInfo.username is null!");
      dataSourceConnectionPoolInfo.username = "";
    }
    // password
    if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.password)) {
      logger.warn("DataSourceConnectionPoolInfo.password is null!");
      dataSourceConnectionPoolInfo.password = "";
    }
    // driverClass
    if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.driverClass)) {
      logger.warn("DataSourceConnectionPoolInfo.driverClass is null!");
      // driverClass and jdbcUrl have no default, so the warning is followed by
      // IllegalArgumentException.
      throw new IllegalArgumentException("DataSourceConnectionPoolInfo.driverClass must not be null!");
    }
    // jdbcUrl
    if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.jdbcUrl)) {
      logger.warn("DataSourceConnectionPoolInfo.jdbcUrl is null!");
      throw new IllegalArgumentException("DataSourceConnectionPoolInfo.jdbcUrl must not be null!");
    }

    // maxPoolSize
    if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.maxPoolSize)) {
      // The maximum and minimum are defaulted before the initialPoolSize check, so the
      // Integer.valueOf calls below never parse an empty string. A non-numeric size still throws
      // NumberFormatException.
      logger.warn("DataSourceConnectionPoolInfo.maxPoolSize is null! set default " + DEFAULT_MAX_POOL_SIZE); //$NON-NLS-1$
      dataSourceConnectionPoolInfo.maxPoolSize = DEFAULT_MAX_POOL_SIZE;
    }
    // minPoolSize
    if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.minPoolSize)) {
      logger.warn("DataSourceConnectionPoolInfo.minPoolSize is null! set default " + DEFAULT_MIN_POOL_SIZE); //$NON-NLS-1$
      dataSourceConnectionPoolInfo.minPoolSize = DEFAULT_MIN_POOL_SIZE;
    }
    // initialPoolSize
    if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.initialPoolSize)
        || Integer.valueOf(dataSourceConnectionPoolInfo.initialPoolSize) < Integer
            .valueOf(dataSourceConnectionPoolInfo.minPoolSize)
        || Integer.valueOf(dataSourceConnectionPoolInfo.initialPoolSize) > Integer
            .valueOf(dataSourceConnectionPoolInfo.maxPoolSize)) {
      // For example, with minPoolSize 5 and maxPoolSize 30, an initialPoolSize of 40, 3 or ""
      // becomes 5, while 10 is kept.
      logger.warn("DataSourceConnectionPoolInfo.initialPoolSize is illegal! set default " + //$NON-NLS-1$
          dataSourceConnectionPoolInfo.minPoolSize);
      dataSourceConnectionPoolInfo.initialPoolSize = dataSourceConnectionPoolInfo.minPoolSize;
    }
    // maxIdleTime
    if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.maxIdleTime)) {
      logger.warn("DataSourceConnectionPoolInfo.maxIdleTime is null! set default " + DEFAULT_MAX_IDLE_TIME); //$NON-NLS-1$
      dataSourceConnectionPoolInfo.maxIdleTime = DEFAULT_MAX_IDLE_TIME;
    }
    // maxWait
    if (StringUtils.isEmpty(dataSourceConnectionPoolInfo.maxWait)) {
      logger.warn("DataSourceConnectionPoolInfo.maxWait is null! set default " + DEFAULT_MAX_WAIT); //$NON-NLS-1$
      dataSourceConnectionPoolInfo.maxWait = DEFAULT_MAX_WAIT;
    }
  }

  /**
   * 获取指定数据库类型的mybatisMapperLocations,生成规则为
   * 
   * <p>
   * 当前mybatisMapperLocations不变，加入一层匹配关系:父目录+子目录+文件名，
   * 子目录根据DataSourceConnectionPoolInfo的数据库类型匹配：<br>
   * <ol>
   * <li>Sqlite: sqlite</li>
   * <li>MySql: mysql</li>
   * <li>Oracle: oracle</li>
   * <li>SQLServer: sqlserver</li>
   * <li>DB2: db2</li>
   * <li>PostgreSQL: postgresql</li>
   * </ol>
   * 例如: mybatisMapperLocations为com/supermap/abc/AbcMapper.xml,
   * dbType为PostgreSQL，那么最后返回的mybatisMapperLocations为:com/torrerio
   * /abc/postgresql/AbcMapper.xml
   * </p>
   * 
   * @param mybatisMapperLocations
   * @param dbType
   * @return 某种数据库类型对应的mybatisMapperLocations
   */
  public String getmybatisMapperLocationsByDatabaseType(String mybatisMapperLocations, DataSourceConnectionPoolInfo.DataBaseType dbType) {
    // Both arguments are required, and the path is then split by splitMapperLocations, which adds
    // its own format checks.
    if (StringUtils.isEmpty(mybatisMapperLocations) || dbType == null) {
      throw new IllegalArgumentException();
    }

    String[] parents = splitMapperLocations(mybatisMapperLocations);

    StringBuffer sb = new StringBuffer(parents[0]);
    sb.append("/");
    switch (dbType) {
      case SQLITE:
        sb.append("sqlite");
        break;
      case MYSQL:
        sb.append("mysql");
        break;
      case ORACLE:
        sb.append("oracle");
        break;
      case SQLSERVER:
        sb.append("sqlserver");
        break;
      case DB2:
        sb.append("db2");
        break;
      case POSTGRESQL:
        sb.append("postgresql");
        break;
      default:
        break;
    }
    sb.append("/");
    sb.append(parents[1]);

    return sb.toString();
  }

  /**
   * 分割MapperLocations的映射路径，前半段为父路径，后半段为文件名称:<br>
   * <ol>
   * <li>com/iportal/AbcMapper.xml--------->com/iportal, AbcMapper.xml</li>
   * <li>AbcMapper.xml---------------------> IllegalArgumentException</li>
   * </ol>
   * 
   * @param mybatisMapperLocations
   * @return String[2]
   * @throws IllegalArgumentException
   *           MapperLocation must not be null
   * @throws IllegalArgumentException
   *           MapperLocation must be a xml file
   */
  private String[] splitMapperLocations(String mybatisMapperLocations) {
    if (StringUtils.isEmpty(mybatisMapperLocations)) {
      throw new IllegalArgumentException("mybatisMapperLocations must not be null!");
    }

    // endsWith is case-sensitive, so a name ending in .XML is rejected.
    if (!StringUtils.endsWith(mybatisMapperLocations, ".xml")) {
      throw new IllegalArgumentException(mybatisMapperLocations + " must be a xml file!");
    }

    String[] result = new String[2];

    // With no slash, substringBeforeLast returns the whole input, so AbcMapper.xml passes this
    // check and fails the next one. A leading slash, as in /AbcMapper.xml, leaves an empty parent
    // and fails here.
    result[0] = StringUtils.substringBeforeLast(mybatisMapperLocations, "/");
    if (StringUtils.isEmpty(result[0])) {
      throw new IllegalArgumentException(mybatisMapperLocations + " is illegal!");
    }

    result[1] = StringUtils.substringAfterLast(mybatisMapperLocations, "/");
    if (StringUtils.isEmpty(result[1])) {
      throw new IllegalArgumentException(mybatisMapperLocations + " is illegal!");
    }

    return result;
  }

  /**
   * 改写文件型数据库的数据库连接池信息
   * 
   * <p>
   * 服务组件中，文件型数据库连接池不适合多连接：<br>
   * <ol>
   * <li>Sqlite:maxPoolSize设置为1、minPoolSize设置为0</li>
   * </ol>
   * 同时校正文件型数据库的连接字符串
   * </p>
   * 
   * @param poolProperties 数据库连接池信息
   * @param dataSourceConnectionPoolInfo 包含数据库类型
   */
  public void revisePoolWithFileDB(Properties poolProperties, DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
    // The type must be set because the switch on a null enum would throw NullPointerException.
    if (poolProperties == null || dataSourceConnectionPoolInfo == null || dataSourceConnectionPoolInfo.dbType == null) {
      throw new IllegalArgumentException();
    }

    // Only SQLite is rewritten, and it gets a single connection with a minimum of 0. Both the
    // properties and the caller's info object are changed, and initialPoolSize is set to the minimum.
    switch (dataSourceConnectionPoolInfo.dbType) {
      case SQLITE:
        dataSourceConnectionPoolInfo.maxPoolSize = "1";
        poolProperties.put(MAX_POOL_SIZE, dataSourceConnectionPoolInfo.maxPoolSize);
        dataSourceConnectionPoolInfo.minPoolSize = "0";
        poolProperties.put(MIN_POOL_SIZE, dataSourceConnectionPoolInfo.minPoolSize);
        dataSourceConnectionPoolInfo.initialPoolSize = dataSourceConnectionPoolInfo.minPoolSize;
        poolProperties.put(INITIAL_POOL_SIZE, dataSourceConnectionPoolInfo.initialPoolSize);
        // 校验sqlite数据库的jdbc url
        poolProperties.put(JDBC_URL, convertRelativePath(dataSourceConnectionPoolInfo.jdbcUrl));
        break;
      // Other database types leave both the properties and the info object unchanged.
      default:
        break;
    }
  }

  /**
   * 将一个url（jdbc:sqlite:<i>fileName</i>）中的文件路径经<code>Tool.getApplicationPath()</code>解析，
   * 并在父文件夹不存在时创建父文件夹；不含sqlite前缀的url原样返回
   * 
   * @param jdbcUrl 数据源连接
   * @return 转化后的url
   * @see Tool#getApplicationPath(String)
   */
  public String convertRelativePath(String jdbcUrl) {
    // A null URL would throw NullPointerException at indexOf; in the revisePoolWithFileDB path,
    // validation has already made it non-empty.
    String newUrl = jdbcUrl;

    // 仅处理含sqlite前缀的url
    int prefixIndex = newUrl.indexOf(SQLITE_JDBC_PREFIX);
    // The prefix is found anywhere in the URL, not only at its start. Any text before it is
    // dropped, because the result is rebuilt from the prefix.
    if (prefixIndex != -1) {

      // 1. 解析前缀之后的文件路径
      String fileName = newUrl.substring(prefixIndex + SQLITE_JDBC_PREFIX.length());
      // With jdbc:sqlite:data/a.db, the name passed on is data/a.db, and the path it resolves to
      // decides the folder created below.
      String normalizedFilePath = Tool.getApplicationPath(fileName);

      // 2. 确保父文件夹存在
      File parentFolder = new File(normalizedFilePath).getParentFile();
      // forceMkdir also creates missing intermediate folders; its IOException is rethrown
      // unchecked so that initContext fails.
      if (!parentFolder.exists()) {
        try {
          FileUtils.forceMkdir(parentFolder);
        } catch (IOException e) {
          throw new IllegalStateException(e);
        }
      }

      // A resolved path P becomes jdbc:sqlite:/P; the extra slash is added whatever P starts with.
      newUrl = SQLITE_JDBC_PREFIX + '/' + normalizedFilePath;
    }

    // URLs without the SQLite prefix come back unchanged.
    return newUrl;
  }
}
