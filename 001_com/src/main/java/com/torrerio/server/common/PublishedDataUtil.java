/*
 * Reads and rewrites published-data paths held in String fields and methods marked with @DataPath,
 * and builds ids from file locations. get() returns the normalized value of the first readable
 * annotated public field, or failing that the first annotated String getter. set() writes to the
 * first annotated public field, or one-String-argument method, that accepts the value.
 * replaceDataPath() runs get-then-set on an object and on each of its non-primitive public field
 * values. getDataPathItems() wraps every annotated field and each paired getter and setter in a
 * DataPathItem for later reads and writes.
 */
package com.torrerio.server.common;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ReflectUtils;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 发布数据工具类，实现了发布数据的读取与替换、ID的提取等功能。<br>
 * 提供set(Object obj, String value)方法，使用value替换已有的数据。
 * <p>
 * 使用时，需为待替换数据添加@DataPath注解。
 *
 */
public class PublishedDataUtil {
	private static LocLogger logger = LogUtil.getLocLogger(PublishedDataUtil.class,
			ResourceManager.getCommontypesResource());

	/**
	 * 从给定的对象获取某个发布数据。
	 *
	 * @param obj
	 *            给定的对象。
	 * @return 发布数据的值。
	 */
	public static String get(Object obj) {
		if (obj == null) {
			return null;
		}
		Class clazz = obj.getClass();
		// Fields are tried before methods. Reflection arrays have no set order, so when several
		// members are annotated, the code does not fix which one is used.
		String fromField = getAnnotatedValue(obj, clazz.getFields());
		if (fromField != null) {
			return fromField;
		}
		return getAnnotatedValue(obj, clazz.getMethods());
	}

	/**
	 * 设置指定对象的指定发布数据的路径。
	 *
	 * @param obj
	 *            指定的对象。
	 * @param value
	 *            发布数据的值。
	 * @return 是否设置成功。
	 */
	public static boolean set(Object obj, String value) {
		boolean result = false;
		if (obj != null) {
			result = trySetValue(obj, value);
		}
		if (!result) {
			// A null object and an object with no writable annotated member both count as failure,
			// and both are only logged at debug level.
			logger.debug("set {} to {} failed.", value, obj);
		}
		return result;
	}

	/**
	 * 替换发布数据的路径。
	 *
	 * @param obj
	 *            指定的对象。
	 */
	public static void replaceDataPath(Object obj) {
		if (obj == null) {
			return;
		}
		refreshValue(obj);
		Field[] fields = obj.getClass().getFields();
		for (Field field : fields) {
			// Only reference-typed public fields are visited, and only one level deep: the values
			// of those fields are refreshed, but not their own fields.
			if (!field.getType().isPrimitive()) {
				field.setAccessible(true);
				Object fieldValue = null;
				try {
					fieldValue = field.get(obj);
				} catch (IllegalArgumentException | IllegalAccessException exception) {
					continue;
				}
				refreshValue(fieldValue);
			}
		}
	}

	private static void refreshValue(Object obj) {
		if (obj == null) {
			return;
		}
		String value = get(obj);
		if (value != null) {
			set(obj, value);
		}
	}

	private static boolean trySetValue(Object obj, String value) {
		Class clazz = obj.getClass();
		return setAnnotatedValue(obj, value, clazz.getFields())
				|| setAnnotatedValue(obj, value, clazz.getMethods());
	}

	private static boolean setAnnotatedValue(Object obj, String value, AnnotatedElement[] elements) {
		for (AnnotatedElement e : elements) {
			DataPath path = e.getAnnotation(DataPath.class);
			if (path == null) {
				continue;
			}
			try {
				if (e instanceof Field) {
					Field f = (Field) e;
					f.set(obj, value);
				} else if (e instanceof Method) {
					Method m = (Method) e;
					Class[] params = m.getParameterTypes();
					// Only methods taking exactly one String parameter are treated as setters;
					// other annotated methods are skipped.
					if (params.length != 1 || !params[0].equals(String.class)) {
						continue;
					}
					m.invoke(obj, value);
				} else {
					continue;
				}
				// The first member that takes the value ends the search; a member that throws is
				// passed over and the next one is tried.
				return true;
			} catch (IllegalArgumentException | IllegalAccessException
					| InvocationTargetException exception) {
			}
		}
		return false;
	}

	private static String getAnnotatedValue(Object obj, AnnotatedElement[] elements) {
		Object result;
		for (AnnotatedElement e : elements) {
			DataPath path = e.getAnnotation(DataPath.class);
			if (path == null) {
				continue;
			}
			try {
				if (e instanceof Field) {
					Field f = (Field) e;
					result = f.get(obj);
				} else if (e instanceof Method) {
					Method m = (Method) e;
					if (!m.getReturnType().equals(String.class)) {
						continue;
					}
					result = m.invoke(obj, ArrayUtils.EMPTY_OBJECT_ARRAY);
				} else {
					continue;
				}
				// A field value that is null or not a String is passed over like a failing member.
				if (result instanceof String) {
					return normalizePath((String) result);
				}
			} catch (IllegalArgumentException | IllegalAccessException
					| InvocationTargetException exception) {
			}
		}
		return null;
	}

	/**
	 * Database workspace strings are returned as they are; anything else is handled as a path by
	 * WorkspaceConnectionInfo.
	 */
	private static String normalizePath(String value) {
		if (WorkspaceConnectionInfo.isDatabaseWorkspace(value)) {
			return value;
		} else {
			return WorkspaceConnectionInfo.safelyHandleUnCanonicalPath(value);
		}
	}

	/**
	 * 获取发布数据的ID。
	 *
	 * ID由文件各级父目录的名称（以'_'连接）与其父目录绝对路径的哈希值组成。<br>
	 *
	 * @param value
	 *            输入的值
	 * @return ID
	 */
	public static String getId(File value) {
		File temp = value.getParentFile();
		StringBuilder idBuilder = new StringBuilder();
		// The hash is taken only from the absolute path of the direct parent. For
		// /data/ws/map.xml, the loop appends "ws_", then "data_", then "_" for the root, whose
		// name is empty. The result is "ws_data__" followed by the hash of "/data/ws", which may
		// be negative.
		int hashCodeInc = temp.getAbsolutePath().hashCode();
		while (temp != null) {
			idBuilder.append(temp.getName()).append('_');
			temp = temp.getParentFile();
		}
		idBuilder.append(hashCodeInc);
		return idBuilder.toString();
	}

	/**
	 * 获取指定对象中所有的发布数据对象。
	 *
	 * @param obj
	 *            指定的对象。
	 * @return 发布数据对象集合。
	 */
	public static DataPathItem[] getDataPathItems(Object obj) {
		if (obj == null) {
			return new DataPathItem[0];
		}

		// Field items come first in the result, then method pairs, in the order they are added.
		List<DataPathItem> result = Lists.newLinkedList();

		Class<? extends Object> clz = obj.getClass();
		Iterable<Field> fields = ReflectUtils.getFileds(clz, new Predicate<Field>() {
			@Override
			public boolean apply(Field input) {
				if (input == null) {
					return false;
				}
				return input.getAnnotation(DataPath.class) != null;
			}
		});
		for (Field f : fields) {
			result.add(new DataPathItem(f, obj));
		}

		Collection<Method> mts = ReflectUtils.getMethods(clz, new Predicate<Method>() {
			@Override
			public boolean apply(Method input) {
				if (input == null) {
					return false;
				}
				return input.getAnnotation(DataPath.class) != null;
			}
		});

		// 获取标注DataPath注解的Getter和Setter方法
		List<Method> getMethods = Lists.newArrayList(Iterables.filter(mts, new Predicate<Method>() {
			@Override
			public boolean apply(Method input) {
				if (input == null) {
					return false;
				}
				return input.getReturnType().equals(String.class);
			}
		}));
		// A setter here is any annotated method with exactly one String parameter, whatever it
		// returns.
		List<Method> setMethods = Lists.newArrayList(Iterables.filter(mts, new Predicate<Method>() {
			@Override
			public boolean apply(Method input) {
				if (input == null) {
					return false;
				}

				Class<?>[] params = input.getParameterTypes();
				return params.length == 1 && params[0].equals(String.class);
			}
		}));

		// 按DataPath注解的index排序
		Comparator<Method> comparator = new Comparator<Method>() {
			@Override
			public int compare(Method o1, Method o2) {
				return o1.getAnnotation(DataPath.class).index()
						- o2.getAnnotation(DataPath.class).index();
			}
		};

		// Getter和Setter数量和索引必需一一对应
		if (getMethods.size() != setMethods.size()) {
			// Getters and setters are paired by position after both lists are sorted by
			// DataPath.index, so each path needs one getter and one setter with the same index.
			// For example, getA and setA at index 0 and getB and setB at index 1 give the pairs
			// (getA, setA) and (getB, setB).
			throw new IllegalArgumentException("unabled to sync data.");
		}
		Collections.sort(getMethods, comparator);
		Collections.sort(setMethods, comparator);
		for (int i = 0; i < getMethods.size(); i++) {
			result.add(new DataPathItem(getMethods.get(i), setMethods.get(i), obj));
		}
		return result.toArray(new DataPathItem[result.size()]);
	}

	/**
	 * Reads and writes one published-data path of a fixed parent object, through either a field or
	 * a getter and setter pair.
	 */
	public static class DataPathItem {
		private Getter getter;
		private Setter setter;

		public DataPathItem(Field f, Object parent) {
			initFromField(f, parent);
		}

		public DataPathItem(Method getter, Method setter, Object parent) {
			initFromMethods(getter, setter, parent);
		}

		public String get() {
			return getter.read();
		}

		public void set(String v) {
			setter.write(v);
		}

		private void initFromField(final Field f, final Object parent) {
			// Access checks are turned off once here, so non-public fields can be read and written
			// too.
			f.setAccessible(true);
			this.getter = new Getter() {
				@Override
				String read() {
					try {
						Object v = f.get(parent);
						return (String) v;
					} catch (Exception e) {
						// Any failure, including a value that is not a String, reads as an empty
						// string.
						return "";
					}
				}
			};
			this.setter = new Setter() {
				@Override
				void write(String v) {
					try {
						// Write failures are ignored, leaving the field as it was.
						f.set(parent, v);
					} catch (Exception e) {

					}
				}
			};
		}

		private void initFromMethods(final Method getterMethod, final Method setterMethod,
				final Object parent) {
			getterMethod.setAccessible(true);
			setterMethod.setAccessible(true);
			this.getter = new Getter() {
				@Override
				String read() {
					try {
						Object v = getterMethod.invoke(parent);
						return (String) v;
					} catch (Exception e) {
						return "";
					}
				}
			};
			this.setter = new Setter() {
				@Override
				void write(String v) {
					try {
						setterMethod.invoke(parent, v);
					} catch (Exception e) {
						// Unlike the field form, a failed setter call surfaces as an
						// IllegalStateException wrapping the cause.
						throw new IllegalStateException(e);
					}
				}
			};
		}

		private static abstract class Getter {
			abstract String read();
		}

		private static abstract class Setter {
			abstract void write(String path);
		}
	}
}
