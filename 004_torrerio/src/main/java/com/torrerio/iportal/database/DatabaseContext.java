/*
 * Builds a separate Spring application context for each database, so several databases can be
 * served side by side. Callers set the pool info (required), the MyBatis mapper pattern and
 * optional Spring config locations, then call initContext. It registers the JDBC driver, turns the
 * pool info into placeholder properties, refreshes the context, takes the sqlSessionFactory and
 * dataSource beans, and then notifies listeners. destroy closes the pool and the context and
 * notifies listeners; refresh closes both and initializes again without that notification.
 * Settings and listeners belong to each instance, while the logger, message bundle and utility
 * object are shared statically.
 */
package com.torrerio.iportal.database;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.torrerio.iportal.database.event.DatabaseContextDestroyEvent;
import com.torrerio.iportal.database.event.DatabaseContextInitEvent;
import com.torrerio.iportal.database.listener.DatabaseContextListener;
import com.torrerio.iportal.database.util.DatabaseContextUtils;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.DriverManagerUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.type.JdbcType;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 解决动态创建多个数据库连接的问题
 * 
 */
public class DatabaseContext {
	/**
	 * Bundle keyed by DatabaseContextResource; it supplies the localized message when the Oracle
	 * driver is missing.
	 */
	private static ResourceManager resourceManager = new ResourceManager(DatabaseContextResource.class.getName());
	private static LocLogger logger = LogUtil.getLocLogger(DatabaseContext.class, resourceManager);
	/**
	 * Classpath Spring XML used when no custom locations are set; see getSpringConfigLocations.
	 */
	private static final String defaultSpringConfigLocation = "com/torrerio/iportal/database/DatabaseContext.xml";
	private static DatabaseContextUtils utils = new DatabaseContextUtils();
	/**
	 * Spring BeanFactory
	 */
	private ClassPathXmlApplicationContext beanFactory;
	/**
	 * DatabaseContext's BeanFactory Spring Config, its String[] should be
	 * actual File URL Path, because each DatabaseContext is different
	 * 
	 */
	private String[] customSpringConfigLocations;

	/**
	 * Mybatis Config Locations, default to find *Mapper.xml under
	 * com.torrerio.**
	 */
	private String mybatisMapperLocations = "com/torrerio/**/*Mapper.xml";

	/**
	 * {@link DataSourceConnectionPoolInfo}
	 */
	private DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo;
	/**
	 * Filled in by initContext from the context's dataSource bean and null until then, so destroy
	 * needs a prior initContext.
	 */
	private ComboPooledDataSource dataSource;

	/**
	 * Listeners are notified in the order they were added, once after init and once after destroy.
	 */
	private List<DatabaseContextListener> contextListeners = new ArrayList<DatabaseContextListener>();

	/**
	 * 调用前需先配置dataSourceConnectionPoolInfo、mybatisMapperLocations、customSpringConfigLocations
	 * ，然后初始化该DatabaseContext
	 */
	public void initContext() {
		// Fails fast, before any driver or Spring work, if a required field is null.
		checkRequiredAttributes();
		loadDatabaseDrivers(dataSourceConnectionPoolInfo);
		// DataSourceConnectionPoolInfo are all String type properties,
		// @Value("${...}") can extracts,currently not get connectionProps
		Properties properties = utils.convertDataSourceConnectionPoolInfoToProperties(dataSourceConnectionPoolInfo);
		// The utility adjusts the mapper pattern for the database type, and the result is exposed
		// as a placeholder value for the Spring XML.
		properties.put("mybatisMapperLocations", utils.getmybatisMapperLocationsByDatabaseType(mybatisMapperLocations,
				dataSourceConnectionPoolInfo.dbType));

		// Runs after the mapper entry is added and before the properties reach Spring, so any
		// change it makes to them applies to the new context.
		utils.revisePoolWithFileDB(properties, dataSourceConnectionPoolInfo);
		logger.info("Init DatabaseContext: " + dataSourceConnectionPoolInfo.toString());

		// init beanFactory
		beanFactory = new ClassPathXmlApplicationContext();
		beanFactory.setConfigLocations(getSpringConfigLocations());
		PropertyPlaceholderConfigurer propertyPlaceholderConfigurer = new PropertyPlaceholderConfigurer();
		propertyPlaceholderConfigurer.setProperties(properties);
		// The configurer is registered before refresh so that ${...} placeholders in the XML
		// resolve from these properties while the beans are being created.
		beanFactory.addBeanFactoryPostProcessor(propertyPlaceholderConfigurer);
		// Creates the beans. The Spring config must define beans named sqlSessionFactory and
		// dataSource, which are fetched below.
		beanFactory.refresh();

		SqlSessionFactory sqlSessionFactory = (SqlSessionFactory) beanFactory.getBean("sqlSessionFactory");
		// A failure here is only logged as a warning, and initialization continues.
		try {
			// setting JDBCTypeForNull as NULL, when parameter is NULL, will
			// throw Exception: invalid column type
			sqlSessionFactory.getConfiguration().setJdbcTypeForNull(JdbcType.NULL);
		} catch (Exception e) {
			logger.warn("Fail to set JdbcTypeForNull in OracleStorage.initStorage.");
		}

		// The cast requires the dataSource bean to be a c3p0 ComboPooledDataSource.
		dataSource = (ComboPooledDataSource) beanFactory.getBean("dataSource");

		// Listeners run only after the context is fully built, and each one gets a new event.
		for (DatabaseContextListener listener : contextListeners) {
			listener.onInitDatabaseContext(new DatabaseContextInitEvent(this));
		}
		logger.info("Init DatabaseContext ok!");
	}

	private void loadDatabaseDrivers(DataSourceConnectionPoolInfo poolInfo) {
		// The MariaDB driver is registered explicitly only when the MySQL type names that driver
		// class; a failure is logged and initialization goes on.
		if (DataSourceConnectionPoolInfo.DataBaseType.MYSQL.equals(poolInfo.dbType)
				&& "org.mariadb.jdbc.Driver".equals(poolInfo.driverClass)) {
			try {
				DriverManagerUtil.registerMariadbDriver();
			} catch (ClassNotFoundException | SQLException e) {
				logger.warn("register org.mariadb.jdbc.Driver failed." + e.getMessage());
				logger.info("", e);
			}

		}
		// For Oracle, a missing driver class stops initialization with an IllegalStateException
		// that carries the localized message.
		if (DataSourceConnectionPoolInfo.DataBaseType.ORACLE.equals(poolInfo.dbType)) {
			try {
				// 如果webapp-${spring版本}\WEB-INF\lib下没有ojdbc包，下一句会抛出ClassNotFoundException
				Class.forName("oracle.jdbc.driver.OracleDriver");
			} catch (ClassNotFoundException e) {
				logger.error(resourceManager.getMessage(DatabaseContextResource.LACK_ORACLE_DRIVER));
				throw new IllegalStateException(resourceManager.getMessage(DatabaseContextResource.LACK_ORACLE_DRIVER));
			}
		}
	}

	private String[] getSpringConfigLocations() {
		// Null or empty custom locations fall back to the single default classpath file.
		if (customSpringConfigLocations != null && customSpringConfigLocations.length > 0) {
			return customSpringConfigLocations;
		} else {
			return new String[] { defaultSpringConfigLocation };
		}
	}

	/**
	 * 获取数据库上下文的ApplicationContext
	 */
	public ClassPathXmlApplicationContext getBeanFactory() {
		// Null until initContext has created the context.
		if (beanFactory == null) {
			throw new IllegalStateException("DatabaseContext is uninitialized!");

		}
		return beanFactory;
	}

	/**
	 * 获取数据库上下文的连接池信息
	 */
	public DataSourceConnectionPoolInfo getDataSourceConnectionPoolInfo() {
		return dataSourceConnectionPoolInfo;
	}

	public void setDataSourceConnectionPoolInfo(DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo) {
		this.dataSourceConnectionPoolInfo = dataSourceConnectionPoolInfo;
	}

	public String[] getCustomSpringConfigLocations() {
		return customSpringConfigLocations;
	}

	public void setCustomSpringConfigLocations(String[] customSpringConfigLocations) {
		// The array is copied, so later changes by the caller do not affect this context; null or
		// empty input is ignored and the previous value is kept.
		if (customSpringConfigLocations != null && customSpringConfigLocations.length > 0) {
			String[] attrCopy = new String[customSpringConfigLocations.length];
			System.arraycopy(customSpringConfigLocations, 0, attrCopy, 0, attrCopy.length);
			this.customSpringConfigLocations = attrCopy;
		}
	}

	public String getMybatisMapperLocations() {
		return mybatisMapperLocations;
	}

	public void setMybatisMapperLocations(String mybatisMapperLocations) {
		this.mybatisMapperLocations = mybatisMapperLocations;
	}

	/**
	 * Only these two fields are checked; customSpringConfigLocations may stay unset.
	 */
	private void checkRequiredAttributes() {
		if (mybatisMapperLocations == null) {
			throw new IllegalStateException("mybatisMapperLocations attribute must not be null!");
		}
		if (dataSourceConnectionPoolInfo == null) {
			throw new IllegalStateException("dataSourceConnectionPoolInfo attribute must not be null!");
		}
	}

	public void addContextListener(DatabaseContextListener databaseContextListener) {
		// Null listeners are ignored. Duplicates are not filtered, so a listener added twice is
		// notified twice.
		if (databaseContextListener != null) {
			contextListeners.add(databaseContextListener);
		}
	}

	public void removeContextListener(DatabaseContextListener databaseContextListener) {
		if (databaseContextListener != null) {
			contextListeners.remove(databaseContextListener);
		}
	}

	public void clearListeners() {
		contextListeners.clear();
	}

	public void destroy() {
		// Settings are cleared first, so initContext or refresh after destroy fails in
		// checkRequiredAttributes until the settings are set again.
		mybatisMapperLocations = null;
		customSpringConfigLocations = null;
		dataSourceConnectionPoolInfo = null;
		dataSource.close();
		beanFactory.close();

		// Listeners are notified after both the pool and the context are closed.
		for (DatabaseContextListener listener : contextListeners) {
			listener.onDestroyDatabaseContext(new DatabaseContextDestroyEvent(this));
		}
		logger.info("Destroy DatabaseContext ok!");
	}

	public ComboPooledDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Closes the current pool and context, then runs a full initContext again. Settings and
	 * listeners are kept and no destroy event is sent.
	 */
	public void refresh() {
		// The null checks let refresh run on a context that was never initialized; it then behaves
		// like initContext.
		if (dataSource != null) {
			dataSource.close();
		}
		if (beanFactory != null) {
			beanFactory.close();
		}
		initContext();
	}
}
