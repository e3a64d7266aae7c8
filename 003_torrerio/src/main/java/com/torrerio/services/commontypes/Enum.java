/*
 * Base class for integer-valued constant types. Each subclass declares public static final fields
 * of its own type, and the static helpers find those fields by reflection to map between names,
 * integer values and instances. Four private builders produce name-to-value, name-to-instance,
 * value-to-name and value-to-instance maps, with values keyed as decimal strings. getName,
 * getValue, parse and isDefined build one fresh map per call, and nothing is cached. Only classes
 * whose direct superclass is Enum are searched. Instances compare and hash by their integer value.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 枚举基类。 <br>
 * 为一个服务中所有的枚举提供一些共有的操作。 <br>
 * 本类同时提供了静态方法来检索和转换具体枚举子类的值，这些方法包括：判断是否包含某个值；按值检索、按名称检索特定值；解析 <br>
 * 产生某个值所对应的枚举类型； 获取指定枚举的名称及其常量值列表；将指定枚举转换并存储为辞典等。<br>
 */
public abstract class Enum implements Serializable {

    /**
     * 该枚举的值
     */
    private int value;

    /**
     * 此枚举基类构造函数。
     */
    public Enum() {
    }

    /**
     * 此枚举的构造函数。
     *
     * @param value 该枚举的值
     */
    protected Enum(int value) {
        // Subclasses pass their fixed code here from their private constructors; the public no-arg
        // constructor leaves value at 0.
        this.value = value;
    }

    /**
     * 获取此枚举的名称
     *
     * @return 此枚举的名称
     */
    public String getName() {
        // Looks the name up by value on every call. The result is the name of the constant field
        // whose value matches, or null when none matches, as for a no-arg instance of a class with
        // no constant 0.
        return getName(this.getClass() , this.value());
    }

    /**
     * 设置此枚举的名称
     *
     * @param name 此枚举的名称
     */
    public void setName(String name) {
        if (null != name) {
            // Only a name that matches a constant of this exact class changes the value; null or
            // unknown names leave the instance as it was. Only the value is stored, so the name is
            // always derived back from it.
            Enum enumType = parse(this.getClass() , name);
            if (null != enumType) {
                this.value = enumType.value();
            }
        }
    }

    /**
     * 获取枚举值
     * 
     * @return 该枚举实例的枚举值
     */
    public int value() {
        return value;
    }

    /**
     * 返回枚举的字符串表示形式。
     */
    public String toString() {
        // String.valueOf turns a missing name into the text "null" instead of throwing.
        return String.valueOf(this.getName());
    }

    /**
     * 判断两枚举是否相等。
     *
     * @return 如果两枚举相等，则为 <c>true</c>；否则为 <c>false</c>。
     */
    public boolean equals(Object obj) {
        boolean result = false;
        // Classes are matched by name. Equal values with the same derived name make two instances
        // equal, so a no-arg BufferSideType equals BufferSideType.FULL.
        if (null != obj && obj.getClass().getName().equals(this.getClass().getName())) {
            Enum enumObj = (Enum) obj;
            // Two no-arg instances of a class with no constant for their value have a null name,
            // and compare equal.
            if (this.value() == enumObj.value() && (this.getName() == null ? enumObj.getName() == null
                    : this.getName().equals(enumObj.getName()))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 获取哈希码
     * 
     * @return 用于此对象的哈希值
     */
    public int hashCode() {
        // Consistent with equals, since equal instances always share a value.
        return value;
    }

    /**
     * 获取某一指定Java枚举的名称集合。
     *
     * @param cls 指定的cls类
     *
     * @return 以数组形式返回指定枚举的名称集合，如果指定枚举没有枚举项，则为空
     */
    public final static String[] getNames(Class cls) {
        // Returns null when cls is not a direct subclass or has no public fields. Otherwise it
        // returns an array, possibly empty, of the names of public static final fields whose
        // declared type is exactly cls, in the order Class.getFields gives, which the JDK does not
        // guarantee.
        String[] items = null;
        if (Enum.isSubClass(cls)) {
            Object value = null;
            ArrayList list = new ArrayList();
            Field[] fields = cls.getFields();
            if (null != fields && fields.length != 0) {
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    String name = null;
                    if (field.getType().equals(cls)) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
                            name = field.getName();
                            if (name != null) {
                                list.add(name);
                            }
                        }
                    }
                }
                items = new String[list.size()];
                list.toArray(items);
            }
        }
        return items;
    }

    /**
     * 获取某一指定Java枚举的值集合。
     *
     * @param cls 指定的枚举
     *
     * @return 以数组形式返回指定枚举的值集合，如果指定枚举没有枚举项，则为空
     */
    public final static int[] getValues(Class cls) {
        // Filters fields the same way as getNames, but reads each field's instance and collects
        // its value. Duplicate values are kept, and a field whose read throws or returns null is
        // skipped. Returns null in the same cases as getNames.
        int[] items = null;
        if (Enum.isSubClass(cls)) {
            Object value = null;
            ArrayList list = new ArrayList();
            Field[] fields = cls.getFields();
            if (null != fields && fields.length != 0) {
                String name = null;
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    if (field.getType().equals(cls)) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
                            try {
                                // A null receiver is allowed because the field is static.
                                Enum enumType = (Enum) field.get(null);
                                if (null != enumType) {
                                    name = Integer.toString(enumType.value());
                                    list.add(name);
                                }
                            } catch (Exception ex) {
                                name = null;
                            }
                        }
                    }
                }
                // Values were collected as strings and are parsed back here, so the array follows
                // the field order. Example: for BufferSideType the array holds 1, 2 and 0 in the
                // order getFields returned LEFT, RIGHT and FULL.
                items = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    items[i] = Integer.parseInt(list.get(i).toString());
                }
            }
        }
        return items;
    }

    /**
     * 获取某一指定Java枚举的枚举实例集合。
     *
     * @param cls 指定的枚举
     *
     * @return 以数组形式返回指定枚举的枚举实例集合，如果指定枚举没有枚举项，则为空
     */
    public static Enum[] getEnums(Class cls) {
        // Built from the value-keyed map, so a value shared by several constants appears once, and
        // the array follows HashMap iteration order, not declaration order. Unlike getNames, a
        // class that doesn't qualify gives an empty array, not null.
        HashMap entries = Enum.getValueAndEntry(cls);
        Enum[] items = new Enum[entries.values().size()];
        entries.values().toArray(items);
        return items;
    }

    /**
     * 获取指定枚举类型和指定常量值对应的常量值名称。
     *
     * @param cls 枚举类型对应的cls
     * @param value 指定的常量值
     * @return 如果指定 cls 中存在值为 value 的枚举项，则为枚举项名称，否则为空。
     */
    public final static String getName(Class cls, int value) {
        String name = null;
        // Example: getName(DirectionType.class, 255) finds key "255" and returns "NONE"; an
        // undefined value such as 4 returns null.
        HashMap temp = Enum.getValueAndKey(cls);
        String key = Integer.toString(value);
        if (temp.containsKey(key)) {
            name = temp.get(key).toString();
        }
        return name;
    }

    /**
     * 获取指定枚举类型和指定的名称对应的常量值。
     *
     * @param cls 枚举类型对应的cls。
     * @param name 指定的枚举名称。
     * @return 如果指定 cls 中存在名称为 name 的枚举项，则为该枚举项的值，否则为-1。
     */
    public final static int getValue(Class cls, String name) {
        // Returns -1 when the name is absent. That is also the value of DatasetType.UNDEFINED and
        // FeatureType.UNKNOWN, so for those classes isDefined is needed to tell the two apart. The
        // value is stored as a string, hence the parse.
        int value = -1;
        HashMap temp = Enum.getKeyAndValue(cls);
        if (temp.containsKey(name)) {
            try {
                String tempValue = temp.get(name).toString();
                value = Integer.parseInt(tempValue);
            } catch (Exception ex) {
                value = -1;
            }
        }
        return value;
    }

    /**
     * 把特定的数字或字符串转换为它的常量值相等的指定枚举的成员。
     *
     * @param cls 枚举类型对应的cls。
     * @param value 指定的枚举值。
     *
     * @return 如果指定枚举包含值为 value 的枚举项，则为该枚举项，否则为空。
     */
    public final static Enum parse(Class cls, int value) {
        // Returns the shared constant instance itself or null for an undefined value. With
        // duplicate values, it returns whichever constant getValueAndEntry kept first.
        Enum entry = null;
        HashMap enums = Enum.getValueAndEntry(cls);
        String key = Integer.toString(value);
        if (enums.containsKey(key)) {
            entry = (Enum) enums.get(key);
        }
        return entry;
    }

    /**
     * 把特定的数字或字符串转换为它的常量值相等的指定枚举的成员。
     *
     * @param cls 枚举类型。
     * @param name 指定的枚举名称
     *
     * @return 如果指定枚举包含名称为 name 的枚举项，则为该枚举项，否则为空。
     */
    public final static Enum parse(Class cls, String name) {
        // Name lookup is exact and case-sensitive, because HashMap matches String keys with
        // equals; "round" does not find BufferEndType.ROUND.
        Enum entry = null;
        HashMap enums = Enum.getKeyAndEntry(cls);
        if (enums.containsKey(name)) {
            entry = (Enum) enums.get(name);
        }
        return entry;
    }

    /**
     * 判断指定枚举中是否定义了特定值的枚举项。
     *
     * @param cls 指定的枚举。
     * @param value 指定的枚举值。
     *
     * @return 如果指定的枚举中包含值为 value 的枚举项，则为 <c>true</c>；否则为 <c>false</c>。
     */
    public static boolean isDefined(Class cls, int value) {
        // Example: isDefined(FillGradientMode.class, 4) is true because key "4" maps to SQUARE; 5
        // is false.
        HashMap temp = Enum.getValueAndKey(cls);
        return temp.containsKey(Integer.toString(value));
    }

    /**
     * 判断指定枚举中是否定义了特定名称的枚举项。
     *
     * @param cls 指定的枚举。
     * @param name 指定的枚举名称。
     *
     * @return 如果指定的枚举中包含名称为 name 的枚举项，则为 <c>true</c>；否则为 <c>false</c>。
     */
    public static boolean isDefined(Class cls, String name) {
        // Checks the name-to-value map, so only field names of qualifying constants count.
        HashMap temp = Enum.getKeyAndValue(cls);
        return temp.containsKey(name);
    }

    /**
     * 内部方法，枚举所有项并初始化名称和值
     *
     * @param cls enum指定的枚举，它是继承自Enum接口的类的class对象
     * @return 返回该枚举的所有项的辞典：名称-值 
     */
    private final static HashMap getKeyAndValue(Class cls) {
        // Returns an empty map, never null, when cls does not qualify. Otherwise it maps each
        // qualifying field name to its value as a decimal string.
        boolean isSubClass = isSubClass(cls);
        HashMap enums = new HashMap();
        if (isSubClass) {
            Object value = null;
            Field[] fields = cls.getFields();
            if (null != fields && fields.length != 0) {
                enums = new HashMap();
                String name = null;
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    name = null;
                    // The declared type must equal cls exactly, so fields typed as Enum or as
                    // another subclass are ignored, as are non-final or non-static ones.
                    if (field.getType().equals(cls)) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
                            try {
                                Object temp = field.get(null);
                                if (null != temp) {
                                    Enum enumTemp = (Enum) temp;
                                    if (null != enumTemp) {
                                        name = field.getName();
                                        // A failed field read is swallowed and that field left
                                        // out.
                                        if (!enums.containsKey(name)) {
                                            String valueStr = Integer.toString(enumTemp.value());
                                            enums.put(name, valueStr);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                value = null;
                                name = null;
                            }
                        }
                    }
                }
            }
        }
        return enums;
    }

    /**
     * 内部方法，枚举所有项并初始化名称和值
     *
     * @param cls指定的枚举
     * @return 返回该枚举的所有项的辞典：名称-枚举实例 
     */
    private static HashMap getKeyAndEntry(Class cls) {
        // Uses the same scan as getKeyAndValue, but stores the constant instance itself under its
        // field name; parse(Class, String) reads this map.
        boolean isSubClass = Enum.isSubClass(cls);
        HashMap enums = new HashMap();
        if (isSubClass) {
            Field[] fields = cls.getFields();
            if (null != fields && fields.length != 0) {
                String name = null;
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    name = null;
                    if (field.getType().equals(cls)) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
                            Object obj = null;
                            try {
                                obj = field.get(null);
                                if (null != obj) {
                                    Enum v = (Enum) obj;
                                    if (null != v) {
                                        name = field.getName();
                                        if (!enums.containsKey(name)) {
                                            enums.put(name, v);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                obj = null;
                                name = null;
                            }
                        }
                    }
                }
            }
        }
        return enums;
    }

    /**
     * 内部方法，枚举所有项并初始化名称和值
     *
     * @param cls指定的枚举
     * @return 返回该枚举的所有项的辞典：值-名称 
     */
    private static HashMap getValueAndKey(Class cls) {
        // Keys by value, so when two constants share a value only the first field met in getFields
        // order is kept; getName and isDefined(Class, int) read this map.
        boolean isSubClass = Enum.isSubClass(cls);
        HashMap enums = new HashMap();
        if (isSubClass) {
            Field[] fields = cls.getFields();
            if (null != fields && fields.length != 0) {
                String value = null;
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    value = null;
                    if (field.getType().equals(cls)) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
                            Object obj = null;
                            try {
                                obj = field.get(null);
                                if (null != obj) {
                                    Enum v = (Enum) obj;
                                    if (null != v) {
                                        value = Integer.toString(v.value());
                                        if (!enums.containsKey(value)) {
                                            enums.put(value, field.getName());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                obj = null;
                                value = null;
                            }
                        }
                    }
                }
            }
        }
        return enums;
    }

    /**
     * 内部方法，获取指定枚举的所有枚举实例辞典，并以枚举值和它对应的枚举实例形式存储
     *
     * @param cls指定的枚举
     * @return 返回该枚举的所有项的辞典：值-枚举实例
     */
    private static HashMap getValueAndEntry(Class cls) {
        // Maps each value string to its constant instance, keeping the first on duplicates;
        // parse(Class, int) and getEnums depend on it.
        boolean isSubClass = Enum.isSubClass(cls);
        HashMap enums = new HashMap();
        if (isSubClass) {
            Field[] fields = cls.getFields();
            if (null != fields && fields.length != 0) {
                String value = null;
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    value = null;
                    if (field.getType().equals(cls)) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
                            Object obj = null;
                            try {
                                obj = field.get(null);
                                if (null != obj) {
                                    Enum enumObj = (Enum) obj;
                                    if (null != enumObj) {
                                        value = Integer.toString(enumObj.value());
                                        if (!enums.containsKey(value)) {
                                            enums.put(value, enumObj);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                obj = null;
                                value = null;
                            }
                        }
                    }
                }
            }
        }
        return enums;
    }

    /**
     * 检查指定cls是否直接派生自Enum
     * 
     * @param cls 指定的cls类
     * @return 指定的cls类是否直接派生自Enum
     */
    private static boolean isSubClass(Class cls) {
        // Only the immediate superclass is checked. A class extending an Enum subclass, or Enum
        // itself, returns false, and every helper then treats it as having no constants.
        boolean result = false;
        if (null != cls) {
            Class currentClass = cls.getSuperclass(); // 基类
            if (currentClass == Enum.class) {
                result = true;
            }
        }
        return result;
    }

}
