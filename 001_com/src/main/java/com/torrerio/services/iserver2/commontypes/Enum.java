/*
 * Gives classes that extend this one enum-like behaviour: each public static final field whose
 * declared type is exactly the subclass counts as one item, holding an int value. Every lookup
 * rebuilds a HashMap by scanning those fields through reflection on each call, with no caching.
 * One map is built per direction: name to value, name to item, value to name, and value to item.
 * The instance methods getName, setName, equals and toString all resolve through those static
 * lookups. Only the int value is instance state.
 */
package com.torrerio.services.iserver2.commontypes;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 枚举基类，通过反射对子类中定义的公有静态常量枚举项提供解析支持
 */
abstract class Enum implements Serializable {
	private static final long		serialVersionUID	= 1L;
	// 静态的MessageConveyor
	private static IMessageConveyor			messageConveyor		= new MessageConveyor(
																		Locale.getDefault());
	// 静态的LocLoggerFactory
	private static LocLoggerFactory			loggerFactory		= new LocLoggerFactory(messageConveyor);
	// 静态locLogger用于logging
	private static LocLogger				locLogger			= loggerFactory.getLocLogger(Decoder.class);
	// 枚举成员的值
	private int								value;

	/**
	 * The value stays 0 until setName assigns one, so such an instance only has a name if some
	 * constant uses 0.
	 */
	public Enum() {
	}

	protected Enum(int value) {
		this.value = value;
	}

	// 反射调用方法获取枚举项的字符名
	public String getName() {
		// Resolves the name by rescanning the constants for the first one whose value matches this
		// instance's value.
		return getName(getClass(), this.value());
	}

	// 反射调用方法设置枚举现的值
	public void setName(String name) {
		// A null name or a name that matches no constant leaves the current value unchanged. For
		// example, new FillGradientMode() followed by setName("RADIAL") ends with value 2.
		if (name != null) {
			Enum e = parse(this.getClass(),name);
			if(e != null){
				this.value = e.value();
			}
		}
	}

	public int value() {
		return value;
	}

	@Override
	public String toString() {
		// When no constant carries this value, getName returns null and String.valueOf turns it
		// into the text "null".
		return String.valueOf(this.getName());
	}

	// 重写equals方法
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		
		if(obj != null && obj.getClass().equals(this.getClass())) {
			Enum e = (Enum) obj;
			
			// The name is derived from the value, so two instances of one class with equal values
			// always agree on the name too. For example, new FillGradientMode() has value 0,
			// resolves to "NONE", and equals FillGradientMode.NONE.
			if(this.value() == e.value()
					&& (this.getName() == null ? e.getName() == null : this.getName().equals(e.getName()))) {
				result = true;
			}
		}		
		
		return result;
	}
	
	// 重写hashCode方法
	@Override
	public int hashCode() {
		// Returning the value keeps hashCode consistent with equals, which already requires equal
		// values.
		return value;
	}

	// 获取枚举项名称的数组
	public final static String[] getNames(Class classType) {
		String[] names = null;
		// The result is null when the class is not a direct subclass or has no public fields. If
		// the class has public fields but none of them qualify, the result is an empty array
		// instead.
		if (isSubClass(classType)) {
			ArrayList list = new ArrayList();
			Field[] fields = classType.getFields();
			if (fields != null && fields.length != 0) {
				// 遍历数组，获取所有的公有静态常量
				// 将其名称存储至ArrayList中
				int i;
				for (i = 0; i < fields.length; i++) {
					Field field = fields[i];
					// The field's declared type must equal the class exactly, so a constant typed
					// as a supertype is not counted.
					if (field.getType().equals(classType)) {
						int modifiers = field.getModifiers();
						if (Modifier.isPublic(modifiers)
							&& Modifier.isStatic(modifiers)
							&& Modifier.isFinal(modifiers)) {
							list.add(field.getName());
						}
					}
				}
				// 根据ArrayList中的数量创建字符串数组，将枚举项的名字存储到新建的数组中返回
				names = new String[list.size()];
				list.toArray(names);
			}
		}
		return names;
	}

	// 获取枚举项值的数组
	public final static int[] getValues(Class classType) {
		int[] values = null;
		if (isSubClass(classType)) {
			Enum e = null;
			ArrayList list = new ArrayList();
			Field[] fields = classType.getFields();
			if (fields != null && fields.length != 0) {
				// 遍历数组，获取所有的公有静态常量
				// 将枚举项的值存储至ArrayList中
				int i;
				for (i = 0; i < fields.length; i++) {
					Field field = fields[i];
					if (field.getType().equals(classType)) {
						int modifiers = field.getModifiers();
						if (Modifier.isPublic(modifiers)
							&& Modifier.isStatic(modifiers)
							&& Modifier.isFinal(modifiers)) {
								
							try {
								// The fields are static, so the receiver passed is null. A field
								// that fails to read is logged and left out, which makes the array
								// shorter.
								e = (Enum) field.get(null);
								// Values are stored as decimal strings and parsed back to int
								// further down.
								list.add(Integer.toString(e.value));
							} catch (Exception exp) {
								locLogger.warn(exp.getMessage());
							}
						}
					}
				}
				// 根据ArrayList中的数量创建整型数组，将枚举项的值存储到新建的数组中返回
				values = new int[list.size()];
				for (i = 0; i < list.size(); i++) {
					values[i] = Integer.parseInt(list.get(i).toString());
				}
			}
		}
		return values;
	}

	// 获取枚举项对象的数组
	public static Enum[] getEnums(Class classType) {
		// There is one item per distinct value, in HashMap order rather than declaration order. A
		// class that is not a direct subclass gives an empty array.
		Map map = getValueAndEntry(classType);
		Enum[] values = new Enum[map.values().size()];
		map.values().toArray(values);
		return values;
	}
	
	// 解析枚举，返回对应的枚举项字符名
	public final static String getName(Class classType,int value) {
		String name = null;
		
		Map valueAndKey = getValueAndKey(classType);
		String key = Integer.toString(value);
		
		// The result is null when no constant has this value.
		if(valueAndKey.containsKey(key)){
			name = valueAndKey.get(key).toString();
		}
		
		return name;
	}


	// 解析枚举，返回对应的枚举项值
	public final static int getValue(Class classType, String name) {
		// The result is -1 when the name is absent. FeatureType.UNKNOWN also has the value -1, so
		// isDefined is what separates the two cases.
		int value = -1;
		
		Map keyAndValue = getKeyAndValue(classType);
		if(keyAndValue.containsKey(name)){
			value = Integer.parseInt(keyAndValue.get(name).toString());
		}
		
		return value;
	}

	// 解析枚举，返回对应的枚举项对象
	@SuppressWarnings("unchecked")
	public final static <T extends Enum> T parse(Class<T> classType, int value) {
		T item = null;
		
		Map map = getValueAndEntry(classType);
		String key = Integer.toString(value);
		
		// Returns the constant instance itself. For example, parse(FeatureType.class, 3) yields
		// FeatureType.LINE.
		if(map.containsKey(key)){
			item = (T)map.get(key);
		}
		
		return item;
	}

	// 解析枚举，返回对应的枚举项对象
	public final static Enum parse(Class classType, String name) {
		Enum item = null;
		Map map = getKeyAndEntry(classType);
		// A null or unmatched name gives a false result from containsKey, so the method returns
		// null.
		if(map.containsKey(name)){
			item = (Enum)map.get(name);
		}
		
		return item;

	}
	
	/**
	 * <p>判断指定的值是否在枚举对象中定义</p>
	 * 
	 * @param classType 枚举类型。
	 * @param value 指定需要判断的值。
	 * @return 如果指定的值在枚举中定义则返回true，否则返回false。
	 */
	public static boolean isDefined(java.lang.Class classType, int value) {
		return getValueAndKey(classType).containsKey(Integer.toString(value));
	}
	
	/**
	 * <p>判断指定的名称是否在枚举对象中定义</p>
	 * 
	 * @param classType 枚举类型。
	 * @param name 指定需要判断的名称。
	 * @return 如果指定的名称在枚举中定义则返回true，否则返回false。
	 */
	public static boolean isDefined(java.lang.Class classType, String name) {
		return getKeyAndValue(classType).containsKey(name);
	}
	
	// 获取名称和枚举项值的Map
	private final static Map getKeyAndValue(Class classType) {
		// Keys are field names and values are decimal strings. getValue parses those strings back
		// into int.
		boolean subClass = isSubClass(classType);
		Map map = new HashMap();
		if (subClass) {
			Field field = null;
			Field[] fields = classType.getFields();
			if (fields != null && fields.length != 0) {
				map = new HashMap();
				Enum e = null;
				for (int i = 0; i < fields.length; i++) {
					field = fields[i];
					if (field.getType().equals(classType)) {
						int modifiers = field.getModifiers();
						if (Modifier.isPublic(modifiers)
							&& Modifier.isStatic(modifiers)
							&& Modifier.isFinal(modifiers)) {
							e = null;
							try {
								e = (Enum) field.get(null);
							} catch (Exception exp) {
								locLogger.warn(exp.getMessage());
							}
							// A constant whose read failed is skipped instead of being stored as
							// null.
							if (e != null && !map.containsKey(field.getName())) {
								map.put(field.getName(),
								Integer.toString(e.value()));
							}
						}
					}
				}
			}
		}
		return map;
	}

	// 获取名称和枚举项对象的Map
	private static Map getKeyAndEntry(Class classType) {
		boolean subClass = isSubClass(classType);
		Map map = new HashMap();
		if (subClass) {
			Field field = null;
			Field[] fields = classType.getFields();
			if (fields != null && fields.length != 0) {
				Enum e = null;
				for (int i = 0; i < fields.length; i++) {
					field = fields[i];
					if (field.getType().equals(classType)) {
						int modifiers = field.getModifiers();
						if (Modifier.isPublic(modifiers)
							&& Modifier.isStatic(modifiers)
							&& Modifier.isFinal(modifiers)) {
							e = null;
							try {
								e = (Enum) field.get(null);
							} catch (Exception exp) {
								locLogger.warn(exp.getMessage());
							}
							if (e != null && !map.containsKey(field.getName())) {
								map.put(field.getName(),e);
							}
						}
					}
				}
			}
		}
		return map;
	}

	// 获取枚举项值和名称的Map
	private static Map getValueAndKey(Class classType) {
		boolean subClass = isSubClass(classType);
		Map map = new HashMap();
		if (subClass) {
			Field field = null;
			Field[] fields = classType.getFields();
			if (fields != null && fields.length != 0) {
				Enum e = null;
				String key = null;
				for (int i = 0; i < fields.length; i++) {
					field = fields[i];
					if (field.getType().equals(classType)) {
						int modifiers = field.getModifiers();
						if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
							e = null;
							try {
								e = (Enum) field.get(null);
							} catch (Exception exp) {
								locLogger.warn(exp.getMessage());
							}
							if (e != null) {
								key = Integer.toString(e.value());
								// When two constants share a value, the one reflection lists first
								// keeps that key. getFields does not promise any particular order.
								if (!map.containsKey(key)) {
									map.put(key, field.getName());
								}
							}
						}
					}
				}
			}
		}
		return map;
	}

	// 获取枚举项值和对象的Map
	private static Map getValueAndEntry(Class classType) {
		boolean subClass = isSubClass(classType);
		Map map = new HashMap();
		if (subClass) {
			Field field = null;
			Field[] fields = classType.getFields();
			if (fields != null && fields.length != 0) {
				// 遍历数组，获取所有的公有静态常量
				// 将枚举项的值和对象存储至Map中
				Enum e = null;
				String key = null;
				for (int i = 0; i < fields.length; i++) {
					field = fields[i];
					if (field.getType().equals(classType)) {
						int modifiers = field.getModifiers();
						if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
							e = null;
							try {
								e = (Enum) field.get(null);
							} catch (Exception exp) {
								locLogger.warn(exp.getMessage());
							}
							if (e != null) {
								key = Integer.toString(e.value());
								if (!map.containsKey(key)) {
									map.put(key, e);
								}
							}
						}
					}
				}
			}
		}
		return map;
	}

	// 判断类型是否为Enum的直接子类
	private static boolean isSubClass(Class type) {
		boolean result = false;
		
		// Only direct subclasses qualify. For a subclass of FeatureType, the maps come back empty
		// and getNames and getValues return null.
		if(type != null && type.getSuperclass() == Enum.class){
			result = true;
		}
		
		return result;
	}
}
