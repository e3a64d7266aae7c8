/*
 * Builds dynamic interface proxies through one factory method, proxy, which rejects non-interface
 * types and passes the created instance through ClassUtils.transform. The handlers give four
 * behaviours: forward to a target while swallowing exceptions, do nothing, return one fixed
 * result, or fan each call out to several targets. A handler that has no real result falls back to
 * defaultValue, which maps a primitive return type to its zero value and every other type to null.
 */
package com.torrerio.services.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

/**
 * 方法调用辅助类.
 * 
 * 
 */
public final class MethodInvokingHelper {

  private MethodInvokingHelper() {
  }

  private static class IgnoreExceptionHandler implements InvocationHandler {
    private Object target;

    IgnoreExceptionHandler(Object target) {
      this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
      try {
        return method.invoke(target, args);
      } catch (Exception e) {
        // Any failure yields the return type's default. This includes an exception thrown inside
        // the target, which reflection wraps in InvocationTargetException. For example, an int
        // method gives 0 and a boolean method gives false.
        return defaultValue(method.getReturnType());
      }
    }
  }

  public static <T> T ignoreException(T target, Class<T> type) {
    return proxy(type, new IgnoreExceptionHandler(target));
  }

  public static <T> T proxy(Class<T> type, InvocationHandler handler) {
    // Proxy.newProxyInstance accepts only interfaces, so this check fails early with an
    // IllegalArgumentException.
    Preconditions.checkArgument(type.isInterface());
    return ClassUtils.transform(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
  }

  public static <T> T multiInvoke(T[] targets, Class<T> type) {
    return multiInvoke(Arrays.asList(targets), type);
  }

  private static class DoNothingHandler implements InvocationHandler {
    static DoNothingHandler instance = new DoNothingHandler();

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
      return defaultValue(method.getReturnType());
    }
  }

  private static class FixResultHandler implements InvocationHandler {

    private Object result;

    FixResultHandler(Object result) {
      this.result = result;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
      return result;
    }
  }

  public static <T> T nullObject(Class<T> type) {
    return proxy(type, DoNothingHandler.instance);
  }

  public static <T> T nullObject(Class<T> type, Object result) {
    return proxy(type, new FixResultHandler(result));
  }

  public static <T> T multiInvoke(final Iterable<T> targets, Class<T> type) {
    return proxy(type, new InvocationHandler() {
      @Override
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        for (Object target : targets) {
          // The targets' results are discarded, and an exception from any target stops the loop
          // and propagates out of the proxy call.
          method.invoke(target, args);
        }
        return defaultValue(method.getReturnType());
      }
    });
  }

  private static Map<Class<?>, Object> defaultValues = Maps.newHashMap();

  private static Object defaultValue(Class<?> type) {
    // Only the eight primitives registered below have entries. void is primitive but unregistered,
    // so void methods get null.
    if (type.isPrimitive() && defaultValues.containsKey(type)) {
      return defaultValues.get(type);
    }
    return null;
  }

  static {
    defaultValues.put(byte.class, (byte) 0);
    defaultValues.put(boolean.class, Boolean.FALSE);
    defaultValues.put(int.class, 0);
    defaultValues.put(long.class, 0L);
    defaultValues.put(short.class, (short) 0);
    defaultValues.put(char.class, '\0');
    defaultValues.put(double.class, 0.0d);
    defaultValues.put(float.class, 0.0f);
  }
}
