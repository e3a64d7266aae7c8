/*
 * Copies the non-null values of one object onto another object of exactly the same class and
 * returns the updated target. Strings, boxed primitives, maps, lists and enums are not copied into
 * at all; the source itself is returned. Other objects are updated in two passes, first through
 * public fields and then through JavaBean getter and setter pairs. Each copy is shallow, so the
 * target ends up sharing references with the source.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 对象更新工具类
 *
 */
public class ObjectUpdateUtil {
  private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
  private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
  private static LocLogger logger = loggerFactory.getLocLogger(ObjectUpdateUtil.class);

  /**
   * <p>
   * 更新对象
   * </p> 该算法适合将对象B更新到对象A中，具体细节请参考算法实现细节。
   *
   * @param sourceObject 源对象
   * @param dstObject    待更新的对象
   * @return 更新后对象
   * @throws IllegalArgumentException sourceObject dstObject任一参数为null，或源对象类型与目标对象类型类型不同时抛出异常
   */
  public static Object updateObject(Object sourceObject, Object dstObject) {
    Object result = null;
    // Both objects must be non-null and of the identical runtime class; a subclass instance on
    // either side throws IllegalArgumentException with no message.
    if (sourceObject == null || dstObject == null || (!sourceObject.getClass().equals(dstObject.getClass()))) {
      throw new IllegalArgumentException();
    }
    Class objClass = sourceObject.getClass();
    if (objClass.isPrimitive()) {
      result = sourceObject;
    } else if (sourceObject instanceof String) {
      result = sourceObject;
    } else if (isBoxedPrimitive(sourceObject)) {
      result = sourceObject;
    } else if (sourceObject instanceof Map) {
      result = sourceObject;
    } else if (sourceObject instanceof List) {
      result = sourceObject;
    } else if (sourceObject instanceof String) {
      result = sourceObject;
    } else if (sourceObject instanceof Enum) {
      result = sourceObject;
    } else {
      // getFields returns public fields, inherited ones included. Null source values are skipped
      // so the target keeps its own; a null name in the source leaves the target's name unchanged.
      // An IllegalAccessException, such as for a final field, is logged and the loop goes on.
      Field[] fields = sourceObject.getClass().getFields();
      for (int j = 0; j < fields.length; j++) {
        Field field = fields[j];
        try {
          Object object = field.get(sourceObject);
          if (object != null) {
            field.set(dstObject, object);
          }
        } catch (IllegalAccessException e) {
          logger.warn(e.getMessage(), e.getCause());
        }
      }
      try {
        // Introspector also reports the read-only "class" property from getClass, which is
        // skipped. A property is copied only when it has both a getter and a setter. A single try
        // surrounds the loop, so one failing getter or setter stops all remaining properties.
        BeanInfo beanInfo = Introspector.getBeanInfo(sourceObject.getClass());
        PropertyDescriptor[] pds = beanInfo.getPropertyDescriptors();
        for (int i = 0; i < pds.length; i++) {
          PropertyDescriptor pd = pds[i];
          String propertyName = pd.getName();
          Method getter = pd.getReadMethod();
          Method setter = pd.getWriteMethod();
          if ("class".equals(propertyName)) {
            continue;
          }
          if (getter != null) {
            Object value = getter.invoke(sourceObject, (Object[]) null);
            if (setter != null) {
              if (value != null) {
                setter.invoke(dstObject, value);
              }
            }
          }
        }
      } catch (Exception e) {
        logger.warn(e.getMessage(), e.getCause());
      }
      // The target is changed in place and then returned.
      result = dstObject;
    }
    return result;
  }

  /**
   * 判断是否是装箱类型
   */
  private static boolean isBoxedPrimitive(Object object) {
    // True only for the eight primitive wrapper classes.
    boolean isBoxedPrimitive = false;
    if (object instanceof Byte) {
      isBoxedPrimitive = true;
    } else if (object instanceof Integer) {
      isBoxedPrimitive = true;
    } else if (object instanceof Short) {
      isBoxedPrimitive = true;
    } else if (object instanceof Long) {
      isBoxedPrimitive = true;
    } else if (object instanceof Float) {
      isBoxedPrimitive = true;
    } else if (object instanceof Double) {
      isBoxedPrimitive = true;
    } else if (object instanceof Character) {
      isBoxedPrimitive = true;
    } else if (object instanceof Boolean) {
      isBoxedPrimitive = true;
    }
    return isBoxedPrimitive;
  }

}
