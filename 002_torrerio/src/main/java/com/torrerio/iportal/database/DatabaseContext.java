/*
 * Owns one database's Spring bean factory and its c3p0 connection pool, built from a
 * DataSourceConnectionPoolInfo plus a MyBatis mapper pattern. initContext checks the two required
 * fields. It then has DatabaseContextUtils turn the pool info into placeholder properties, adding
 * a mapper path for the database type and SQLite pool limits. Under a class-wide lock it hands
 * those properties to the static DatabaseContextPlaceholderConfigurer, builds the application
 * context and takes its dataSource bean. destroy and refresh close the pool and the bean factory,
 * and init and destroy both notify the registered listeners. Setters only take effect on the next
 * initContext or refresh.
 */
package com.torrerio.iportal.database;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.torrerio.iportal.database.event.DatabaseContextDestroyEvent;
import com.torrerio.iportal.database.event.DatabaseContextInitEvent;
import com.torrerio.iportal.database.listener.DatabaseContextListener;
import com.torrerio.iportal.database.util.DatabaseContextUtils;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.cal10n.LocLogger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 数据库上下文
 *
 * @see DatabaseContextUtils#revisePoolWithFileDB(Properties, DataSourceConnectionPoolInfo)
 */
public class DatabaseContext {
  /**
   * The resource bundle backs the localized logger below; DatabaseContextUtils builds its logger
   * from the same bundle name.
   */
  private static ResourceManager resourceManager = new ResourceManager("com.torrerio.iportal.database.DatabaseContextResource");
  private static LocLogger logger = LogUtil.getLocLogger(DatabaseContext.class, resourceManager);

  // 静态常量
  /**
   * 默认SpringBean配置文件路径
   */
  private static final String defaultSpringConfigLocation = "com/torrerio/iportal/database/DatabaseContext.xml";
  /**
   * 静态工具类
   */
  private static DatabaseContextUtils utils = new DatabaseContextUtils();

  // 成员属性
  /**
   * 当前数据库的SpringBean工厂
   */
  private ClassPathXmlApplicationContext beanFactory;
  /**
   * DatabaseContext自定义SpringBean配置文件路径
   * 
   * <p>
   * 默认为<code>defaultSpringConfigLocation</code>
   * </p>
   */
  private String[] customSpringConfigLocations;
  /**
   * 当前数据库的ORM映射文件路径
   */
  private String mybatisMapperLocations = "com/torrerio/**/*Mapper.xml";
  /**
   * 数据库连接池信息
   */
  private DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo;
  /**
   * 数据库连接源
   * 
   * @see #getDataSource
   */
  private ComboPooledDataSource dataSource;
  /**
   * 数据库事件监听器
   */
  private List<DatabaseContextListener> contextListeners = new ArrayList<>();

  // init/destroy/refresh
  /**
   * 初始化当前数据库上下文<br>
   * 
   * 步骤如下:
   * <ol>
   * <li>校验DatabaseContext的成员属性是否完整</li>
   * <li>将DatabaseContext的连接池相关属性转化成id=value的properties</li>
   * <li>加入数据库名对应的ORM映射文件路径到properties</li>
   * <li><code>revisePoolWithFileDB(Properties, DataSourceConnectionPoolInfo)</code></li>
   * <li><code>DatabaseContextPlaceholderConfigurer.setLocalProperties(properties)</code></li>
   * <li>依据properties和配置文件构造SpringBeanFactory</li>
   * <li><code>DatabaseContextPlaceholderConfigurer.dispose()</code></li>
   * <li>获取DataSource类型的bean，以后所有的dao组件获取此唯一的Connection源</li>
   * </ol>
   */
  public void initContext() {
    // Fails with IllegalStateException before any properties are built, so a missing field never
    // reaches the pool-info conversion.
    validateAttributes();

    // 配置dataSource
    Properties properties = utils.convertDataSourceConnectionPoolInfoToProperties(dataSourceConnectionPoolInfo);
    properties.put("mybatisMapperLocations", utils.getmybatisMapperLocationsByDatabaseType(mybatisMapperLocations,
        dataSourceConnectionPoolInfo.dbType));

    // 配置文件数据库
    utils.revisePoolWithFileDB(properties, dataSourceConnectionPoolInfo);

    // The configurer keeps its properties in one static field, and setLocalProperties throws if
    // that field is not empty. Locking on the configurer class makes the set, build and dispose
    // steps atomic, so two contexts initializing at once cannot see each other's properties. This
    // relies on the SQLite revision above having already run, so its limits are in the properties
    // that get handed over.
    synchronized (DatabaseContextPlaceholderConfigurer.class) {
      logger.info("Init DatabaseContext: " + dataSourceConnectionPoolInfo.toString()); //$NON-NLS-1$

      // This stores this very Properties object in the static field. The configurer merges into it
      // and later clears it, so the local properties variable is empty afterwards and is not read
      // again here.
      DatabaseContextPlaceholderConfigurer.setLocalProperties(properties);
      try {
        beanFactory = new ClassPathXmlApplicationContext(resolveSpringConfigLocations());
      } finally {
        // Running in finally means a failed context build still empties the static properties.
        // Without it, every later initContext in the process would throw IllegalStateException
        // from setLocalProperties.
        DatabaseContextPlaceholderConfigurer.dispose();// initialDataSource后的dispose
      }

      // The bean named dataSource must be a ComboPooledDataSource, or this cast throws
      // ClassCastException. The lock is still held here, and it is released before any listener
      // runs.
      dataSource = (ComboPooledDataSource) beanFactory.getBean("dataSource");
    }

    // 通知监听器
    for (DatabaseContextListener listener : contextListeners) {
      // Each listener gets a fresh event whose source is this context. An exception from a
      // listener stops the remaining listeners and skips the success log.
      listener.onInitDatabaseContext(new DatabaseContextInitEvent(this));
    }
    logger.info("Init DatabaseContext ok!");
  }

  /**
   * Falls back to the single default XML only when no custom locations are set or they are empty.
   */
  private String[] resolveSpringConfigLocations() {
    if (customSpringConfigLocations != null && customSpringConfigLocations.length > 0) {
      return customSpringConfigLocations;
    }

    return new String[] {defaultSpringConfigLocation};
  }

  /**
   * 释放数据库上下文所有的相关资源
   */
  public void destroy() {
    // 资源清理
    mybatisMapperLocations = null;

    // Because these are nulled, a later initContext or refresh throws IllegalStateException from
    // validateAttributes until setMybatisMapperLocations and setDataSourceConnectionPoolInfo are
    // called again. The pool and the bean factory are closed before listeners hear of the destroy.
    customSpringConfigLocations = null;

    dataSourceConnectionPoolInfo = null;

    // 关闭所有连接
    dataSource.close();
    // 释放ClassPathXmlApplicationContext的使用的线程
    beanFactory.close();
    
    // 通知监听器
    for (DatabaseContextListener listener : contextListeners) {
      listener.onDestroyDatabaseContext(new DatabaseContextDestroyEvent(this));
    }

    logger.info("Destroy DatabaseContext ok!");
  }

  /**
   * 重新初始化当前数据库上下文,多用于服务在运行中，数据库配置信息修改后重建当前数据库上下文
   */
  public void refresh() {
    // This closes the previous pool and bean factory, then calls initContext again, which replaces
    // their references.
    if (dataSource != null) {
      // The null checks let refresh run on a context that was never initialized, where it then
      // behaves like initContext.
      dataSource.close();
    }
    if (beanFactory != null) {
      beanFactory.close();
    }
    // Listeners receive only an init event here, never a destroy event for the pool and factory
    // that were just closed.
    initContext();
  }

  // getters setters
  /**
   * 获取SpringBeanFactory
   * 
   * @see #initContext()
   */
  public ClassPathXmlApplicationContext getBeanFactory() {
    // Unlike getDataSource, which returns null before the first initContext, this getter throws.
    // After destroy it still returns the closed factory.
    if (beanFactory == null) {
      throw new IllegalStateException("DatabaseContext is uninitialized!");
    }

    return beanFactory;
  }

  /**
   * 获取唯一数据库连接源
   */
  public ComboPooledDataSource getDataSource() {
    return dataSource;
  }

  public DataSourceConnectionPoolInfo getDataSourceConnectionPoolInfo() {
    return dataSourceConnectionPoolInfo;
  }

  /**
   * 重新设置数据库连接池信息,如果不想使用原始配置文件，使用自定义的配置文件DatabaseContext.xml
   * 
   * @see #setCustomSpringConfigLocations(String[])
   */
  public void setDataSourceConnectionPoolInfo(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
    // The object is not copied, and initContext writes defaults and SQLite limits back into it, so
    // the caller sees those changes.
    this.dataSourceConnectionPoolInfo = dataSourceConnectionPoolInfo;
  }

  public String[] getCustomSpringConfigLocations() {
    return customSpringConfigLocations;
  }

  /**
   * 设置当前DatabaseContext自定义的SpringBean配置文件路径
   * 
   * <p>
   * 
   * 配置方法参照{@link org.springframework.context.support.ClassPathXmlApplicationContext}
   * 
   * </p>
   * 
   */
  public void setCustomSpringConfigLocations(String[] customSpringConfigLocations) {
    // A null or empty array is ignored and keeps any earlier setting. A non-empty one is copied,
    // so later changes to the caller's array have no effect.
    if (customSpringConfigLocations != null && customSpringConfigLocations.length > 0) {
      String[] attrCopy = new String[customSpringConfigLocations.length];
      System.arraycopy(customSpringConfigLocations, 0, attrCopy, 0, attrCopy.length);
      this.customSpringConfigLocations = attrCopy;
    }
  }

  public String getMybatisMapperLocations() {
    return mybatisMapperLocations;
  }

  /**
   * Null is accepted here but rejected by validateAttributes at the next initContext.
   */
  public void setMybatisMapperLocations(String mybatisMapperLocations) {
    this.mybatisMapperLocations = mybatisMapperLocations;
  }

  /**
   * 校验成员属性
   */
  private void validateAttributes() {
    if (mybatisMapperLocations == null) {
      throw new IllegalStateException("mybatisMapperLocations attribute must not be null!");
    }

    if (dataSourceConnectionPoolInfo == null) {
      throw new IllegalStateException("dataSourceConnectionPoolInfo attribute must not be null!");
    }
  }

  /**
   * 加入数据库事件监听器
   */
  public void addContextListener(DatabaseContextListener listener) {
    // Null is ignored. The same listener added twice is notified twice, and removeContextListener
    // takes out only one occurrence.
    if (listener != null) {
      contextListeners.add(listener);
    }
  }

  /**
   * 移除数据库事件监听器
   */
  public void removeContextListener(DatabaseContextListener listener) {
    if (listener != null) {
      contextListeners.remove(listener);
    }
  }

  /**
   * 清空数据库事件监听器
   */
  public void clearListeners() {
    // Clears only the listener list; the pool and the bean factory are left as they are.
    contextListeners.clear();
  }
}
