package com.torrerio.data;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native engine's Java API: base of the engine's enumerations. Each value carries
 * its Java value and the value the native engine uses (its UGC value); the constants are the
 * subclass's public static final fields of its own type, found by reflection.
 */
public abstract class Enum implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The constants of each custom enumeration, which registers them under its class. */
	protected static java.util.HashMap m_hashMap = new java.util.HashMap();

	private int m_value;
	private int m_ugcValue;
	private boolean m_isCustom;

	protected Enum(int value, int ugcValue) {
		m_value = value;
		m_ugcValue = ugcValue;
	}

	public final int value() {
		return m_value;
	}

	protected int getUGCValue() {
		return m_ugcValue;
	}

	protected final void setCustom(boolean isCustom) {
		m_isCustom = isCustom;
	}

	protected final boolean isCustom() {
		return m_isCustom;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return ((Enum) obj).m_value == m_value;
	}

	@Override
	public int hashCode() {
		return m_value;
	}

	/** The name of the constant that holds this value. */
	public String name() {
		return toString();
	}

	@Override
	public String toString() {
		String name = getNameByValue(getClass(), m_value);
		return name == null ? String.valueOf(m_value) : name;
	}

	protected static int getUGCValue(Enum e) {
		return e.m_ugcValue;
	}

	protected static int internalGetUGCValue(Enum e) {
		return e.m_ugcValue;
	}

	private static List<Field> constants(Class cls) {
		List<Field> result = new ArrayList<Field>();
		if (cls == null || !Enum.class.isAssignableFrom(cls)) {
			return result;
		}
		for (Field field : cls.getFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)
					&& cls.isAssignableFrom(field.getType())) {
				result.add(field);
			}
		}
		return result;
	}

	private static Enum constant(Field field) {
		try {
			return (Enum) field.get(null);
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	public static Enum[] getEnums(Class cls) {
		List<Enum> result = new ArrayList<Enum>();
		for (Field field : constants(cls)) {
			Enum e = constant(field);
			if (e != null && !result.contains(e)) {
				result.add(e);
			}
		}
		return result.toArray(new Enum[result.size()]);
	}

	public static String[] getNames(Class cls) {
		List<String> result = new ArrayList<String>();
		for (Field field : constants(cls)) {
			result.add(field.getName());
		}
		return result.toArray(new String[result.size()]);
	}

	public static int[] getValues(Class cls) {
		Enum[] enums = getEnums(cls);
		int[] values = new int[enums.length];
		for (int i = 0; i < enums.length; i++) {
			values[i] = enums[i].value();
		}
		return values;
	}

	public static String getNameByValue(Class cls, int value) {
		for (Field field : constants(cls)) {
			Enum e = constant(field);
			if (e != null && e.value() == value) {
				return field.getName();
			}
		}
		return null;
	}

	public static Enum parse(Class cls, int value) {
		for (Enum e : getEnums(cls)) {
			if (e.value() == value) {
				return e;
			}
		}
		String message = InternalResource.loadString("value:" + value, "Global_EnumValueIsError", "data_resources");
		throw new RuntimeException(message);
	}

	public static Enum parse(Class cls, String name) {
		for (Field field : constants(cls)) {
			if (field.getName().equalsIgnoreCase(name)) {
				return constant(field);
			}
		}
		String message = InternalResource.loadString("name:" + name, "Global_EnumValueIsError", "data_resources");
		throw new RuntimeException(message);
	}

	public static Enum parseUGCValue(Class cls, int ugcValue) {
		for (Enum e : getEnums(cls)) {
			if (e.m_ugcValue == ugcValue) {
				return e;
			}
		}
		String message = InternalResource.loadString("ugcValue:" + ugcValue, "Global_EnumValueIsError", "data_resources");
		throw new RuntimeException(message);
	}

	public static boolean isDefined(Class cls, int value) {
		for (Enum e : getEnums(cls)) {
			if (e.value() == value) {
				return true;
			}
		}
		return false;
	}

	public static boolean isDefined(Class cls, String name) {
		for (String n : getNames(cls)) {
			if (n.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills the given lists (any may be null) with the names, UGC values and constants of cls, in
	 * the same order.
	 */
	protected static void getEnumNameValueAndEntry(Class cls, ArrayList names, ArrayList ugcValues, ArrayList entries) {
		for (Field field : constants(cls)) {
			Enum e = constant(field);
			if (e == null) {
				continue;
			}
			if (names != null) {
				names.add(field.getName());
			}
			if (ugcValues != null) {
				ugcValues.add(Integer.valueOf(e.m_ugcValue));
			}
			if (entries != null) {
				entries.add(e);
			}
		}
	}
}
