/*
 * Registry mapping names to DatabaseContext instances so that several independent databases can
 * coexist. A static default instance is reached through getInstance and can be swapped with
 * setInstance. Lookups and removals go through a ConcurrentHashMap keyed by name. put rejects
 * empty names and duplicate names or contexts, and get fails loudly instead of returning null.
 * destroyAndRemove is the only path here that also releases a context's resources.
 */
package com.torrerio.iportal.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据库上下文容器
 * 
 * <p>
 * 可以存放多个Context，或者说多个独立数据库
 * </p>
 * <p>
 * 单实例，静态方法
 * </p>
 */
public class DatabaseContextContainer {

  /**
   * Created eagerly. The constructor is public, so other instances can exist besides the one
   * returned by getInstance.
   */
  private static DatabaseContextContainer instance = new DatabaseContextContainer();

  private ConcurrentHashMap<String, DatabaseContext> contexts;

  public DatabaseContextContainer() {
    contexts = new ConcurrentHashMap<>();
  }

  public static DatabaseContextContainer getInstance() {
    return instance;
  }

  /**
   * 配置自定义DatabaseContextContainer
   */
  public static void setInstance(DatabaseContextContainer instance) {
    // Any context registered in the previous instance stays there and is not carried over.
    DatabaseContextContainer.instance = instance;
  }

  /**
   * 加入一个数据库上下文
   * @param databaseContextName,不能与原有存在的id相同
   * @param context,不能与原有存在的context相同或为null
   */
  public void put(String databaseContextName, DatabaseContext context) {
    // StringUtils.isEmpty rejects null and "", but a name made only of spaces is accepted.
    if (StringUtils.isEmpty(databaseContextName) || context == null) {
      throw new IllegalArgumentException("DatabaseContextName and DatabaseContext must not be null!"); //$NON-NLS-1$
    }
    if (contexts.containsKey(databaseContextName)) {
      throw new IllegalArgumentException("databaseContextName already exist!"); //$NON-NLS-1$
    }
    // On ConcurrentHashMap, contains(Object) tests values, not keys, so one context cannot be
    // registered under two names. DatabaseContext does not override equals, so this compares
    // identity.
    if (contexts.contains(context)) {
      throw new IllegalArgumentException("DatabaseContext already exist!"); //$NON-NLS-1$
    }

    contexts.put(databaseContextName, context);
  }

  /**
   * 根据databaseContextName获取一个DatabaseContext
   */
  public DatabaseContext get(String databaseContextName) {
    // Both an empty name and an unknown name throw IllegalArgumentException; call contains first
    // to test for a name without an exception.
    if (StringUtils.isEmpty(databaseContextName)) {
      throw new IllegalArgumentException("DatabaseContextName must not be null!"); //$NON-NLS-1$
    }

    DatabaseContext context = contexts.get(databaseContextName);
    if (context == null) {
      throw new IllegalArgumentException("DatabaseContext is not exist!"); //$NON-NLS-1$
    }

    return context;
  }

  /**
   * 移除一个DatabaseContext
   */
  public void remove(String databaseContextName) {
    // Only unregisters the context. Its pool and bean factory stay open unless destroy is called
    // on it.
    if (StringUtils.isNotEmpty(databaseContextName)) {
      contexts.remove(databaseContextName);
    }
  }

  /**
   * 移除并销毁一个DatabaseContext
   */
  public void destroyAndRemove(String databaseContextName) {
    // Destroy runs before removal. If destroy throws, the entry stays in the map.
    if (StringUtils.isNotEmpty(databaseContextName)) {
      DatabaseContext context = contexts.get(databaseContextName);
      if (context != null) {
        context.destroy();
      }
      contexts.remove(databaseContextName);
    }
  }

  /**
   * 获得所有的DatabaseContext
   */
  public Map<String, DatabaseContext> getAll() {
    // Returns the live map, so changes made through it skip the checks in put.
    return contexts;
  }

  /**
   * 当前容器中是否存在指定databaseContextName的DatabaseContext
   */
  public boolean contains(String databaseContextName) {
    // Unlike get, a null name is not checked here, and ConcurrentHashMap throws
    // NullPointerException for null lookups.
    return this.contexts.keySet().contains(databaseContextName);
  }
}
