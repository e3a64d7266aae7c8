/*
 * Converts Java objects to org.json structures and JSON text, and converts JSON text back into
 * Java objects. Encoding runs through toFormatedObject, which first asks the registered encoder
 * resolvers and otherwise falls back to toJsonValue; that method walks maps, arrays, iterators and
 * iterables recursively, passes scalars through, and turns any other object into a JSONObject
 * built from its public fields and its read/write bean properties. Decoding runs through
 * toObject(String, Class, DecoderSetting), which dispatches on the target type to a decoder
 * resolver, an array, an enum, or the reflective commonObjectDecoder; that decoder instantiates
 * the class and fills public fields or setter properties from the JSON keys, recursing into nested
 * values. The resolver maps are static and shared by every instance, including the singleton
 * behind the static entry points, while typeRestricts belongs to each instance.
 */
package com.torrerio.services.rest.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;


/**
 * JAVABEAN对象与JSON字符串转换的工具类
 * 
 * <p>可调用{@link #addEncoderResolver(com.torrerio.services.rest.util.JsonEncoderResolver)}
 * 和{@link #addDecoderResolver(com.torrerio.services.rest.util.JsonDecoderResolver)}用于增加自定义对象的编码和解码工具。</p>
 *
 */
public final class JavaBeanJsonUtils {
    /**
     * 数组元素为对象时，表示元素的标识字段的名称。
     */
    public static final String ELEMENT_SIGN_FIELDNAME = "name";

    /**
     * Resource key of the message used whenever a required argument is null; the argument's name
     * is passed to getMessage along with it.
     */
    private static final String NULL_ARG_CHECK_KEY = "CommonUtil.checkArgument.null";

    /**
     * Literal text compared with the raw input in toObject and parseTypedMap, so that a JSON null
     * at the top level decodes to a Java null.
     */
    private static final String NULL_LITERAL = "null";

    // 编码用解析器<类名，对应解析器>
    private static Map<String, JsonEncoderResolver> encoderResolvers = new HashMap<>();

    // 解码用解析器<类名，对应解析器>
    private static Map<String, JsonDecoderResolver> decoderResolvers = new HashMap<>();

    /**
     * Message bundle for the warnings and exceptions this class raises; it also backs the
     * localized logger below.
     */
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");

    private static final LocLogger logger = LogUtil.getLocLogger(JavaBeanJsonUtils.class, resourceManager);

    /**
     * Instance behind toJson, parseJson and parseJsonToList. It is built with the no-argument
     * constructor, so it adds no resolvers and starts with an empty restriction table.
     */
    private static JavaBeanJsonUtils instance = new JavaBeanJsonUtils();

    /**
     * Per-instance table mapping a class to field names and their FieldInfo. It is filled by
     * addTypeRestrict and by the overloads that take tempTypeRestricts, and it is read by
     * getTypeRestrict. Entries are merged in and never removed here.
     */
    private Map<Class<?>, Map<String, JsonConverter.FieldInfo>> typeRestricts = new ConcurrentHashMap<>();

    public JavaBeanJsonUtils() { }

    /**
     * The given resolvers are copied into the static maps, not into this instance, so they take
     * effect for every instance, including the shared one. An entry with an existing key replaces
     * the earlier resolver.
     */
    public JavaBeanJsonUtils(Map<String, JsonEncoderResolver> tempEncoderResolvers,
            Map<String, JsonDecoderResolver> tempDecoderResolvers) {
        // Either map may be null; a null map is simply not merged.
        if (tempEncoderResolvers != null) {
            encoderResolvers.putAll(tempEncoderResolvers);
        }
        if (tempDecoderResolvers != null) {
            decoderResolvers.putAll(tempDecoderResolvers);
        }
    }

    /**
     * 将支持的任意对象转换为json对象的字符串形式。
     *
     *
     * @param value 待转换的对象。
     * @return 对象对应的json格式字符串。
     */
    public static String toJson(Object value) {
        // For a null value toFormatedObject returns JSONObject.NULL, so toJson(null) yields that
        // object's text rather than null. A null result here comes from toJsonValue returning null
        // after it has logged a JSONException.
        Object json = instance.toFormatedObject(value);
        return json != null ? json.toString() : null;
    }

    /**
     * 将字符串格式化为json格式的指定类的对象。
     *
     *
     * @param <T> 待转换对象的类型
     * @param json 待转换的json格式字符串。
     * @param clz 待转换对象的类。
     * @return clz的对象实例。
     * @throws JSONException
     */
    public static <T> T parseJson(String json, Class<T> clz) throws JSONException {
        // Runs on the shared instance, so it uses the static resolvers and the shared instance's
        // restriction table.
        return instance.to(json, clz);
    }

    /**
     * 将json格式大字符串转换为指定类型对象的List对象。json格式为一个[]包含的数组对象(List)的字符串。
     *
     *
     * @param <T> 待转换对象的类型
     * @param json 待转换的json格式字符串。
     * @param elementClz 数组对象的元素类型。
     * @return elementClz的对象数组形式。
     * @throws JSONException
     */
    public static <T> List<T> parseJsonToList(String json, Class<T> elementClz) throws JSONException {
        // Each array element is decoded separately by the shared instance; see toList for how null
        // elements are handled.
        return instance.toList(json, elementClz);
    }

    /**
     * 将支持的任意对象转换为json结构化的对象。
     *
     *
     * @param resourceObj
     * @return 对象对应的json结构化实例。
     */
    public Object toFormatedObject(Object resourceObj) {
        Object result;
        // A null input becomes JSONObject.NULL so that callers putting the result into a
        // JSONObject or JSONArray store an explicit null; a plain Java null passed to
        // JSONObject.put removes the key instead.
        if (resourceObj == null) {
            result = JSONObject.NULL;
        } else {
            // Custom encoders take priority. A null return, meaning no resolver accepted the type
            // or the resolver produced nothing, falls through to the generic conversion.
            result = encodeWithResolver(resourceObj);
            if (result == null) {
                result = toJsonValue(resourceObj);
            }
        }
        return result;
    }

    /**
     * 增加自定义类型的编码解析器。
     *
     * <p> <b>注意：</b>
     * 如果之前已存在指定类型的编码解析器，则认为resolver为新增或对原编码解析器的替换。
     *
     *
     * @param resolver 自定义类型的编码解析器。
     */
    public static void addEncoderResolver(JsonEncoderResolver resolver) {
        // Rejects a null resolver with a localized IllegalArgumentException before anything is
        // stored.
        if (resolver == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARG_CHECK_KEY, "resolver"));
        }
        // The key is the resolver's own class name, not the type it handles. A second instance of
        // the same resolver class therefore replaces the first, while two different resolver
        // classes that accept the same type are both kept, and findEncoderResolver returns
        // whichever the HashMap yields first.
        encoderResolvers.put(resolver.getClass().getName(), resolver);
    }

    /**
     * 增加自定义类型的解码解析器。
     *
     * <p> <b>注意：</b>
     * 如果之前已存在指定类型的解码解析器，则认为resolver为新增或对原解码解析器的替换。
     *
     *
     * @param resolver 自定义类型的解码解析器。
     */
    public static void addDecoderResolver(JsonDecoderResolver resolver) {
        if (resolver == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARG_CHECK_KEY, "resolver"));
        }
        // Keyed by the resolver's class name in the same way as encoders, so re-adding a resolver
        // class replaces the earlier instance.
        decoderResolvers.put(resolver.getClass().getName(), resolver);
    }

    /**
     * 将json格式的字符串解析为指定类型的对象。 <p/>
     * 提供对任意json格式的支持，包括数组和单一对象。<br>
     *
     * @param <T> 对象类型。
     * @param jsonStr Json格式的字符串。
     * @param targetClass 要反序列化对象的类型。
     * @return targetClass的对象实例。
     */
    public <T> T to(String jsonStr, Class<T> targetClass) throws JSONException {
        // Thin alias kept for callers; all the work happens in toObject.
        return toObject(jsonStr, targetClass);
    }

    /**
     * 将json格式的字符串解析为指定类型的对象。该对象必须存在默认空构造函数。
     *
     *
     * @param <T> 目标类型。
     * @param jsonStr 要解析的json格式字符串。
     * @param targetClass 要反序列化对象的类型。
     * @return targetClass对应的对象。
     * @see JSONObject
     * @throws JSONException
     */
    public <T> T toObject(String jsonStr, Class<T> targetClass) throws JSONException {
        // Decodes with no DecoderSetting; the three-argument overload returns Object, so the
        // result still has to be narrowed to T.
        @SuppressWarnings("rawtypes")
        Object result = toObject(jsonStr, targetClass, null);
        // Class.cast cannot be used for primitive classes: int.class.isInstance is false for every
        // object, so casting a boxed Integer through int.class would throw ClassCastException. The
        // unchecked cast hands back the converter's result unchanged.
        if (targetClass.isPrimitive()) {
            @SuppressWarnings("unchecked")
            T boxedValue = (T) result;
            return boxedValue;
        } else {
            return targetClass.cast(result);
        }
    }

    /**
     * 将json数组格式的字符串对象解析为指定类型的List对象。该元素对象必须存在默认空构造函数。
     *
     *
     * @param <T> 目标类型。
     * @param jsonStr 要解析的json格式字符串。
     * @param elementClass 要转换的数组元素类型。
     * @return elementClass元素的List对象（有序，ArrayList）。
     * @throws JSONException
     */
    public <T> List<T> toList(String jsonStr, Class<T> elementClass) throws JSONException {
        // Validate.notBlank throws NullPointerException for a null string and
        // IllegalArgumentException for an empty or whitespace-only one; Validate.notNull throws
        // NullPointerException.
        Validate.notBlank(jsonStr, ResourceManager.getCommontypesResource().getMessage(NULL_ARG_CHECK_KEY, "jsonStr"));
        Validate.notNull(elementClass, ResourceManager.getCommontypesResource().getMessage(NULL_ARG_CHECK_KEY, "elementClass"));
        List<T> list = new ArrayList<>();
        // Throws JSONException when the text is not a JSON array, for example when it is a single
        // object.
        JSONArray array = new JSONArray(jsonStr);
        for (int i = 0; i < array.length(); i++) {
            // A JSON null element becomes a null entry, so positions line up with the input:
            // "[x,null]" gives a list of size 2 with null at index 1. Other elements are
            // serialized back to text and decoded one by one with toObject.
            if (JSONObject.NULL.equals(array.get(i))) {
                list.add(null);
            } else {
                list.add(toObject(array.get(i).toString(), elementClass));
            }
        }
        return list;
    }

    /**
     * 将json格式字符串解析为指定类型的Set对象。该元素对象必须存在默认空构造函数。
     *
     *
     * @param jsonStr 要解析的json格式字符串。
     * @param elementClass 要转换的数组元素类型。
     * @return elementClass元素的Set对象（TreeSet）。
     * @throws IllegalArgumentException
     * @throws JSONException
     */
    public Set toSet(String jsonStr, Class elementClass) throws IllegalArgumentException, JSONException {
        // TreeSet orders elements by their natural ordering, so the element class must be
        // Comparable. Elements that compare equal collapse into one entry.
        Set set = new TreeSet();
        // Unlike toList, a blank string is not rejected here; it reaches the JSONArray
        // constructor, which throws JSONException.
        if (jsonStr == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARG_CHECK_KEY, "jsonStr"));
        }
        if (elementClass == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARG_CHECK_KEY, "elementClass"));
        }

        JSONArray array = new JSONArray(jsonStr);
        for (int i = 0; i < array.length(); i++) {
            // JSON nulls are dropped instead of added, because a naturally ordered TreeSet cannot
            // hold null.
            if (!JSONObject.NULL.equals(array.get(i))) {
                set.add(toObject(array.get(i).toString(), elementClass));
            }
        }
        return set;
    }

    /**
     * 将json格式的字符代表map类型，将其转换为指定JAVA类型的Map类型。
     *
     *
     * @param jsonStr 待转换的json格式字符代表map类型。
     * @param nameClassMapping 要转换的Map元素的名称-类型对应表。
     * @return Map对象。
     */
    public Map<String, Object> toMap(String jsonStr, Map<String, Class> nameClassMapping) {
        // Every exception is caught and logged at the end, so malformed input yields an empty or
        // partly filled map instead of an exception.
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(jsonStr);
            // Only names listed in the mapping are read; JSON keys missing from the mapping are
            // ignored. For example, {"a":null,"c":1} with a mapping for "a" and "b" gives
            // {a=null}: a present null is kept, while the absent "b" produces no entry.
            if (nameClassMapping != null && nameClassMapping.size() > 0) {
                Iterator iterator = nameClassMapping.entrySet().iterator();
                if (iterator.hasNext()) {
                    while (iterator.hasNext()) {
                        Entry entry = (Entry) iterator.next();
                        String key = (String) entry.getKey();
                        Class value = (Class) entry.getValue();
                        // A mapping entry with a null class is skipped in the same way as a key
                        // the JSON lacks.
                        if (value == null || !object.has(key)) {
                            continue;
                        }
                        Object jsonValue = object.get(key);
                        if (JSONObject.NULL.equals(jsonValue)) {
                            map.put(key, null);
                        } else {
                            // The value is serialized back to text and decoded into its mapped
                            // class; a failure here discards the remaining entries, because the
                            // single catch below ends the loop.
                            map.put(key, toObject(jsonValue.toString(), value));
                        }

                    }
                } else {
                    return map;
                }
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        return map;
    }

    /**
     * 将json数组转换为java数组。
     *
     *
     * @param jsonArray json数组。
     * @param arrayElementType 要转换的数组元素类型。
     * @return 转换后的数组对象。
     * @throws JSONException
     */
    public Object toArray(JSONArray jsonArray, Class arrayElementType) throws JSONException {
        // Returns null when either argument is null, but returns a zero-length array of the
        // element type when the JSON array is empty.
        Object result = null;
        try {
            if (jsonArray != null && arrayElementType != null) {
                if (jsonArray.length() > 0) {
                    // Array.newInstance accepts primitive component types, so for int.class this
                    // builds an int[] rather than an Integer[].
                    Object array = Array.newInstance(arrayElementType, jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A null element is skipped and keeps the default value of a freshly
                        // created array: 0, false, the zero char, or null.
                        if (JSONObject.NULL.equals(jsonArray.get(i))) {
                            // 由于java数组的默认初始化，number值为0,对象元素为null。因此不需要再处理.
                            continue;
                        }
                        if (arrayElementType.equals(int.class)) {
                            Array.setInt(array, i, jsonArray.getInt(i));
                        } else if (arrayElementType.equals(short.class)) {
                            // The value is read as an int and narrowed, keeping only the low bits;
                            // the same applies to byte, where 300 becomes 44.
                            Array.setShort(array, i, (short) jsonArray.getInt(i));
                        } else if (arrayElementType.equals(byte.class)) {
                            Array.setByte(array, i, (byte) jsonArray.getInt(i));
                        } else if (arrayElementType.equals(char.class)) {
                            String s = jsonArray.get(i).toString();
                            if (StringUtils.isNotEmpty(s)) {
                                // The char is the first character of the element's trimmed text,
                                // so "ab" gives 'a' and " x" gives 'x'.
                                Array.setChar(array, i, s.trim().charAt(0));
                            }
                        } else if (arrayElementType.equals(boolean.class)) {
                            Array.setBoolean(array, i, jsonArray.getBoolean(i));
                        } else if (arrayElementType.equals(long.class)) {
                            Array.setLong(array, i, jsonArray.getLong(i));
                        } else if (arrayElementType.equals(float.class)) {
                            // Float elements are read as double and then narrowed to float.
                            Array.setFloat(array, i, (float) jsonArray.getDouble(i));
                        } else if (arrayElementType.equals(double.class)) {
                            Array.setDouble(array, i, jsonArray.getDouble(i));
                        } else if (arrayElementType.equals(String.class)) {
                            String s = "";
                            if (jsonArray.isNull(i)) {
                                s = null;
                            } else {
                                // Elements that are not strings are stored as their JSON text, so
                                // the number 5 becomes "5".
                                s = jsonArray.get(i).toString();
                            }
                            Array.set(array, i, s);
                        } else if (arrayElementType.isEnum()) {
                            // The element text must match a constant name exactly; otherwise
                            // Enum.valueOf throws IllegalArgumentException, which this method does
                            // not catch.
                            Array.set(array, i, Enum.valueOf(arrayElementType, jsonArray.get(i).toString()));
                        } else {
                            // Any other element type, including nested arrays and beans, is
                            // serialized back to text and decoded recursively through toObject
                            // with no DecoderSetting.
                            Array.set(array, i, toObject(jsonArray.get(i).toString(), arrayElementType));
                        }
                    }
                    result = array;
                } else {
                    result = Array.newInstance(arrayElementType, 0);
                }
            }
        } catch (JSONException e) {
            // The JSONException is logged here and then rethrown, so the caller still sees the
            // failure.
            logger.warn(e.getMessage(), e);
            throw e;
        }
        return result;
    }

    /**
     * 通用实体对象的JSON解码实现。
     *
     * <p> <b>注意：</b> <br>
     * 1.该方法的实现不适合所有的自定义的对象，如果出现解析错误，可以实现方法 {@link #addDecoderResolver}添加自定义类型的解析器。 </br>
     * 2.目前仅支持可解码的属性和字段的解码处理。 </br>
     * 3.目前可解码的属性限定为属性名称含对应的set方法。 </br>
     *
     * <p> 示例： jsonStr为 <Code>{"layer":
     * "World_Fishnet@World","record":8}</Code> ，转为的java对象为:
     * <p>layer:String - "World_Fishnet@World"
     * <p>record:Integer - 8<br>
     *
     * @param <T> 对象类型。
     * @param jsonStr Json格式的字符串。
     * @param targetClass 要反序列化对象的类型。
     * @param decoderSetting 解码设置（可空）。
     * @return 运行时targetClass的泛型实例。
     * @throws JSONException 解析错误时，则抛出JSONException异常。
     */
    public <T> T commonObjectDecoder(String jsonStr, Class<T> targetClass, DecoderSetting decoderSetting)
            throws JSONException {
        // Delegates with no excluded-field set.
        return commonObjectDecoder(jsonStr, targetClass, null, decoderSetting);
    }

    /**
     * 通用实体对象的JSON解码实现，解码前可增加自定义的字段类型规则。
     *
     * @param <T> 对象类型。
     * @param jsonStr Json格式的字符串。
     * @param targetClass 要反序列化对象的类型。
     * @param notDecoderedFieldSet 不参与解码的属性，可空。
     * @param decoderSetting 解码设置（可空）。
     * @param tempTypeRestricts 增加自定义的字段类型规则 (可空)。
     * @return 运行时targetClass的泛型实例。
     * @throws JSONException 解析错误时，则抛出JSONException异常。
     */
    public <T> T commonObjectDecoder(String jsonStr, Class<T> targetClass, Set<String> notDecoderedFieldSet,
                                            DecoderSetting decoderSetting,
                                            Map<Class<?>, Map<String, JsonConverter.FieldInfo>> tempTypeRestricts)
            throws JSONException {
        // The restrictions are merged into this instance's table for good, not just for the
        // current call.
        if (tempTypeRestricts != null) {
            typeRestricts.putAll(tempTypeRestricts);
        }
        return commonObjectDecoder(jsonStr, targetClass, notDecoderedFieldSet, decoderSetting);
    }

    /**
     * 通用实体对象的JSON解码实现。
     *
     * <p> <b>注意：</b> <br>
     * 1.该方法的实现不适合所有的自定义的对象，如果出现解析错误，可以实现方法 {@link #addDecoderResolver}添加自定义类型的解析器。 </br>
     * 2.目前仅支持可解码的属性和字段的解码处理。 </br>
     * 3.目前可解码的属性限定为属性名称含对应的set方法。 </br>
     *
     * <p> 示例： jsonStr为 <Code>{"layer":
     * "World_Fishnet@World","record":8}</Code> ，转为的java对象为:
     * <p>layer:String - "World_Fishnet@World"
     * <p>record:Integer - 8<br>
     *
     * @param <T> 对象类型。
     * @param jsonStr Json格式的字符串。
     * @param targetClass 要反序列化对象的类型。
     * @param notDecoderedFieldSet 不参与解码的属性，可空。
     * @param decoderSetting 解码设置。
     * @return 运行时targetClass的泛型实例。
     * @throws JSONException 解析错误时，则抛出JSONException异常。
     */
    public <T> T commonObjectDecoder(String jsonStr, Class<T> targetClass, Set<String> notDecoderedFieldSet,
                                            DecoderSetting decoderSetting)
            throws JSONException {
        // Null or empty text yields null before any parsing takes place.
        if (jsonStr == null || jsonStr.isEmpty()) {
            return null;
        }
        if (targetClass == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARG_CHECK_KEY, "targetClass"));
        } else if (Modifier.isAbstract(targetClass.getModifiers())) {
            return null;
        }
        T result = null;
        // After trimming, the text must be a JSON object; a JSON array or a scalar makes the
        // JSONObject constructor throw JSONException.
        String s = jsonStr.trim();
        Field field = null;
        JsonField jsonField = null;
        try {
            JSONObject object = new JSONObject(s);
            // When a DecoderSetting carries a reference object, the new instance is built with a
            // constructor that takes the target type itself, and the reference is passed to it.
            Object reference = decoderSetting == null ? null : decoderSetting.reference;
            if (reference != null) {
                // 存在引用对象时，优先通过以自身类型为参数的构造函数创建实例。
                try {
                    // If that constructor throws, the resulting InvocationTargetException is
                    // caught below and the method returns null.
                    result = targetClass.getConstructor(targetClass).newInstance(reference);
                } catch (SecurityException | NoSuchMethodException e) {
                    logger.warn(resourceManager.getMessage("JsonConverter.commonObjectDecoder.targetClass.unsopported",
                            targetClass.getName()));
                    // Without a constructor that takes the target type, the instance is built from
                    // the no-argument constructor and the reference is not used for it.
                    // InstantiationException and IllegalAccessException are logged below, and the
                    // method then returns null.
                    result = targetClass.newInstance();
                }
            } else {
                result = targetClass.newInstance();
            }
            // Keys are processed in the JSONObject's iteration order. Each key is matched first to
            // a public field, including an inherited one, and otherwise to a bean property that
            // has a setter.
            Iterator iterator = object.keys();
            String fieldKey = null;
            while (iterator.hasNext()) {
                fieldKey = (String) iterator.next();
                // Reset for every key, so a field found for an earlier key is never applied to
                // this one.
                jsonField = null;
                try {
                    // 先检查公共字段
                    field = targetClass.getField(fieldKey);
                    // 非可编码字段过滤
                    if (Modifier.isFinal(field.getModifiers())) {
                        // Public fields declared final are not written.
                        continue;
                    }
                    // 不参与解码的字段跳过
                    if (notDecoderedFieldSet != null && notDecoderedFieldSet.contains(field.getName())) {
                        // The exclusion set is checked on this public-field branch only; keys
                        // matched to setter properties below are not filtered by it.
                        continue;
                    }
                    jsonField = new JsonField(field, result);
                } catch (NoSuchFieldException e) {
                    // 不存在对应的公共字段时，
                    // 寻找对应setter的字段,可以是封装对应字段为私有后，利用set处理。
                    jsonField = findSetterField(targetClass, fieldKey, result);
                    if (jsonField == null) {
                        continue;
                    }
                }
                Class fieldType = jsonField.getType();
                // A JSON null sets object-typed and String fields to null. Primitive fields keep
                // their current value, which is the type's default or whatever the reference
                // constructor set.
                if (JSONObject.NULL.equals(object.get(fieldKey))) {
                    if (fieldType.equals(String.class) || !fieldType.isPrimitive()) {
                        jsonField.set(result, (Object) null);
                    }
                    continue;
                }
                if (fieldType.equals(int.class)) {
                    // org.json's getInt accepts numbers and numeric strings and throws
                    // JSONException otherwise; that exception propagates out of this method.
                    jsonField.setInt(result, object.getInt(fieldKey));
                } else if (fieldType.equals(short.class)) {
                    // Like toArray, short and byte values are read as int and narrowed, keeping
                    // only the low bits.
                    jsonField.setShort(result, (short) object.getInt(fieldKey));
                } else if (fieldType.equals(byte.class)) {
                    jsonField.setByte(result, (byte) object.getInt(fieldKey));
                } else if (fieldType.equals(char.class)) {
                    Object charObj = object.get(fieldKey);
                    if (!JSONObject.NULL.equals(charObj)) {
                        // The char is the first character of the trimmed text of the value.
                        jsonField.setChar(result, charObj.toString().trim().charAt(0));
                    }
                } else if (fieldType.equals(boolean.class)) {
                    jsonField.setBoolean(result, object.getBoolean(fieldKey));
                } else if (fieldType.equals(long.class)) {
                    jsonField.setLong(result, object.getLong(fieldKey));
                } else if (fieldType.equals(float.class)) {
                    jsonField.setFloat(result, (float) object.getDouble(fieldKey));
                } else if (fieldType.equals(double.class)) {
                    jsonField.setDouble(result, object.getDouble(fieldKey));
                } else if (fieldType.equals(String.class)) {
                    jsonField.set(result, Tool.safeGetString(object, fieldKey));
                } else if (Enum.class.isAssignableFrom(fieldType)) {
                    Object fieldObject = object.get(fieldKey);
                    if (JSONObject.NULL.equals(fieldObject)) {
                        jsonField.set(result, (Enum) null);
                    } else {
                        jsonField.set(result, Enum.valueOf(fieldType, fieldObject.toString()));
                    }
                } else if (fieldType.isArray()) {
                    // An array field requires a JSON array value; anything else throws a localized
                    // JSONException, which ends decoding of the whole object.
                    Class<?> componentType = fieldType.getComponentType();
                    Object fieldObject = object.get(fieldKey);
                    if (!(fieldObject instanceof JSONArray)) {
                        throw new JSONException(
                                resourceManager.getMessage("JsonConverter.commonObjectDecoder.field.notArray", fieldKey));
                    } else {
                        jsonField.set(result, toArray((JSONArray) fieldObject, componentType));
                    }
                } else if (List.class.isAssignableFrom(fieldType)) {
                    // The element type comes from the field's declared generic type, so List<Foo>
                    // decodes into Foo and List<? extends Foo> uses the bound Foo. A raw List, or
                    // one with no single type argument, is skipped with an info log and the field
                    // keeps its current value.
                    Class[] elementTypes = getGenericArgClasses(jsonField);
                    if (elementTypes == null || elementTypes.length != 1) {
                        logger.info(resourceManager.getMessage(
                                "JsonConverter.commonObjectDecoder.decodeList.notgeneric",
                                targetClass.getClass().toString()));
                        continue;
                    }
                    // The list is built by toList, which produces an ArrayList.
                    jsonField.set(result, toList(object.get(fieldKey).toString(), elementTypes[0]));
                } else if (Set.class.isAssignableFrom(fieldType)) {
                    Class[] elementTypes = getGenericArgClasses(jsonField);
                    if (elementTypes == null || elementTypes.length != 1) {
                        logger.info(resourceManager.getMessage(
                                "JsonConverter.commonObjectDecoder.decodeSet.notgeneric",
                                targetClass.getClass().toString()));
                        continue;
                    }
                    // The set is built by toSet, which produces a TreeSet.
                    jsonField.set(result, toSet(object.get(fieldKey).toString(), elementTypes[0]));
                } else if (Map.class.isAssignableFrom(fieldType)) {
                    Class[] elementTypes = getGenericArgClasses(jsonField);
                    // A Map field needs exactly two type arguments, used for the key and value
                    // types; otherwise it is skipped like a raw List.
                    if (elementTypes == null || elementTypes.length != 2) {
                        logger.info(resourceManager.getMessage(
                                "JsonConverter.commonObjectDecoder.decodeMap.notgeneric",
                                targetClass.getClass().toString()));
                        continue;
                    }
                    Object fieldObject = object.get(fieldKey);
                    Class keyType = elementTypes[0];
                    Class valueType = elementTypes[1];
                    // parseTypedMap returns null for an empty JSON object, so {} sets the field to
                    // null rather than to an empty map.
                    jsonField.set(result, parseTypedMap(fieldObject.toString(), keyType, valueType));
                } else {
                    Object fieldObject = object.get(fieldKey);
                    // When JsonConverter.isEncapsulation accepts the runtime class of the parsed
                    // JSON value, the text is converted to the field's type by getEncapsulation.
                    // If that yields null, the raw org.json value is stored instead.
                    if (JsonConverter.isEncapsulation(fieldObject.getClass())) {
                        Object temp = JsonConverter.getEncapsulation(fieldObject.toString(), jsonField.getType());
                        if (temp == null) {
                            temp = fieldObject;
                        }
                        jsonField.set(result, temp);
                    } else {
                        DecoderSetting tempFieldSetting = null;
                        // Only in reference mode: the field's current value on the newly built
                        // copy becomes the reference for decoding the nested object, so nested
                        // objects are built from the existing ones instead of from scratch.
                        if (reference != null) { // 继承可重用对象
                            Object refObj = jsonField.getValue();
                            if (refObj != null) {
                                tempFieldSetting = new DecoderSetting();
                                tempFieldSetting.reference = refObj;
                                // decoderSetting is non-null here, because reference could only
                                // come from it. The elementRemain flag is looked up by the target
                                // class and this key.
                                tempFieldSetting.elementRemain = isElementRemain(targetClass, fieldKey,
                                        decoderSetting.fieldSettingMap);
                            }
                        }
                        // The nested value is decoded recursively against the field's declared
                        // type, not the runtime type of any existing value.
                        jsonField.set(result, toObject(fieldObject.toString(), fieldType, tempFieldSetting));
                    }
                }
            }
        } catch (JSONException e) {
            // JSONException propagates to the caller. The reflection failures below are only
            // logged, so result is returned as it stands: null if instantiation failed, otherwise
            // partly filled.
            throw e;
        } catch (IllegalAccessException e) {
            logger.warn(e.getMessage(), e);
        } catch (InstantiationException e) {
            logger.warn(resourceManager.getMessage("JsonConverter.commonObjectDecoder.InstantiationException",
                    targetClass.getName()), e);
        } catch (InvocationTargetException e) {
            logger.warn(resourceManager.getMessage("JsonConverter.commonObjectDecoder.InvocationTargetException",
                    e.getMessage()), e);
        }
        return result;
    }

    /**
     * 根据字段的info信息，获取字段的泛型类列表 注意：目前泛型子类仅限于普通的类型，暂不支持再次嵌套的泛型类。
     */
    private Class[] getGenericArgClasses(JsonField jsonField) {
        // Returns null when the field's generic type is not parameterized, for example a raw List.
        Class[] elementTypes = null;
        if (jsonField == null) {
            throw new IllegalArgumentException();
        }
        Type genericType = jsonField.getGenericType();
        if (genericType instanceof ParameterizedType) {
            Type[] genericTypes = ((ParameterizedType) genericType).getActualTypeArguments();
            // 判断泛型参数是否存在
            if (genericTypes == null || genericTypes.length <= 0) {
                // 范型不存在，直接return
                return elementTypes;
            }
            // 针对可能存在的通配符处理 ? extends TileInfo<? extends BaseMapInfo>, <?, String>
            elementTypes = new Class[genericTypes.length];
            for (int i = 0; i < genericTypes.length; i++) {
                // A wildcard resolves to its bound: "? super Foo" gives Foo from the lower bound,
                // while "? extends Foo" gives Foo and a bare "?" gives Object from the upper
                // bound. Each argument or bound has to be a plain class for the cast to Class to
                // hold.
                if (genericTypes[i] instanceof WildcardType) {
                    WildcardType wildcardType = (WildcardType) genericTypes[i];
                    // 是否包含lower限定
                    Type[] lowerTypes = wildcardType.getLowerBounds();
                    if (lowerTypes != null && lowerTypes.length > 0) {
                        // 获取lower类型
                        elementTypes[i] = (Class) lowerTypes[0];
                    } else {
                        // 获取upper类型
                        Type[] upperTypes = wildcardType.getUpperBounds();
                        elementTypes[i] = (Class) upperTypes[0];
                    }
                } else {
                    elementTypes[i] = (Class) genericTypes[i];
                }
            }
        }
        return elementTypes;
    }

    /**
     * 增加自定义字段类型的限制。
     *
     *
     * @param type 当前的类或超类的型号。
     * @param fieldName 自定义的字段名称。
     * @param restrict 认为type的fieldName来自自定义字段类型的限制信息。
     */
    public void addTypeRestrict(Class type, String fieldName, JsonConverter.FieldInfo restrict) {
        // All three arguments are required; each null one is reported with a localized
        // IllegalArgumentException naming it.
        if (type == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARG_CHECK_KEY, "type"));
        } else if (fieldName == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARG_CHECK_KEY, "fieldName"));
        } else if (restrict == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARG_CHECK_KEY, "restrict"));
        }
        Map<String, JsonConverter.FieldInfo> fieldRestricts = null;
        // The first restriction for a type creates that type's inner map; later calls add to it,
        // and a repeated field name replaces the earlier FieldInfo.
        if (typeRestricts.containsKey(type)) {
            fieldRestricts = typeRestricts.get(type);
        } else {
            fieldRestricts = new ConcurrentHashMap<String, JsonConverter.FieldInfo>();
            typeRestricts.put(type, fieldRestricts);
        }
        fieldRestricts.put(fieldName, restrict);
    }

    /**
     * 将json格式的字符串解析为指定类型的对象。
     *
     *
     * @param jsonStr 要解析的json格式字符串。
     * @param targetClass 要反序列化对象的类型。
     * @param decoderSetting 一些解码设置。
     * @return targetClass对应的对象，可空 。
     * @see JSONObject
     * @throws JSONException 可能的json解析异常。
     */
    public Object toObject(String jsonStr, Class targetClass, DecoderSetting decoderSetting) throws JSONException {

        // Null text yields null. Unlike commonObjectDecoder, an empty string does not stop here
        // and continues through the type dispatch.
        if (jsonStr == null) {
            return null;
        }
        if (targetClass == null) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage(NULL_ARG_CHECK_KEY, "targetClass"));
        }

        // The escape sequences are replaced in a single pass in a fixed order, with the two %26
        // forms decoded before %25. So "%26gt;" becomes ">", while "%2526gt;" becomes "%26gt;" and
        // is not decoded a second time. The replacement applies to the whole text, including the
        // contents of string values.
        String s = specialCharConverter(jsonStr);

        // The isEncapsulation check on the target class comes before the "null" test, so for those
        // types the literal null text is also handed to getEncapsulation. The "null" test compares
        // the original, untrimmed text, so " null " does not match and continues.
        if (JsonConverter.isEncapsulation(targetClass)) {
            return JsonConverter.getEncapsulation(s, targetClass);
        } else if (jsonStr.equals(NULL_LITERAL)) {
            return null;
        } else {
            s = s.trim();
        }
        // Asking to keep elements without supplying a reference object is rejected with
        // IllegalArgumentException.
        if (decoderSetting != null && decoderSetting.elementRemain && decoderSetting.reference == null) {
            throw new IllegalArgumentException();
        }
        // True when the setting carries a reference object; this decides which resolver overload
        // receives the call.
        boolean existsReferenceObj = (decoderSetting == null ? null : decoderSetting.reference) != null;// 是否存在可继承的对象

        // 自定义类型优先，数组、List、Set和Map等jsonResolver无
        JsonDecoderResolver jsonResolver = findDecoderResolver(targetClass);
        if (jsonResolver != null) {
            if (existsReferenceObj) {
                return jsonResolver.toObject(s, targetClass, decoderSetting);
            } else {
                return jsonResolver.toObject(s, targetClass);
            }
        } else if (targetClass.isArray()) {
            Class elementType = targetClass.getComponentType();
            // The text is parsed as a JSON array and converted element by element by toArray.
            return toArray(new JSONArray(s), elementType);
        } else if (Enum.class.isAssignableFrom(targetClass)) {
            // The trimmed text is used directly as the constant name, so callers pass the unquoted
            // value. toList does this, because JSONArray.get(i).toString() of "RED" is RED without
            // quotes.
            return Enum.valueOf(targetClass, s);
        } else if (List.class.isAssignableFrom(targetClass)) {
            // Bare List, Set and Map targets are rejected, because a Class carries no element
            // types; collection fields are decoded inside commonObjectDecoder using the field's
            // generic signature.
            throw new JSONException(resourceManager.getMessage("JsonConverter.commonObjectDecoder.decodeList.notgeneric",
                    targetClass.getClass().toString()));
        } else if (Set.class.isAssignableFrom(targetClass)) {
            throw new JSONException(resourceManager.getMessage("JsonConverter.commonObjectDecoder.decodeSet.notgeneric",
                    targetClass.getClass().toString()));
        } else if (Map.class.isAssignableFrom(targetClass)) {
            throw new JSONException(resourceManager.getMessage("JsonConverter.commonObjectDecoder.decodeMap.notgeneric",
                    targetClass.getClass().toString()));
        } else {
            // If no resolver produces a value, the class is decoded reflectively by
            // commonObjectDecoder with the same setting.
            Object obj = decodeWithResolver(s, targetClass);
            if (obj == null) {
                obj = commonObjectDecoder(s, targetClass, decoderSetting);
            }
            return obj;
        }
    }

    /**
     * Reverses a fixed set of escape sequences, some percent-encoded and some HTML entities,
     * before parsing; see the call in toObject for the order in which they are applied.
     */
    protected String specialCharConverter(String oriStr) {
        String copyJsonStr = oriStr;
        //解码 >
        copyJsonStr = copyJsonStr.replace("%26gt;", ">");
        //解码 <
        copyJsonStr = copyJsonStr.replace("%26lt;", "<");
        //解码 %
        copyJsonStr = copyJsonStr.replace("%25", "%");
        //解码 &gt;
        copyJsonStr = copyJsonStr.replace("&gt;", ">");
        //解码 &lt;
        copyJsonStr = copyJsonStr.replace("&lt;", "<");
        return copyJsonStr;
    }

    /**
     * 寻找类型的解析器，并进行解码。
     */
    private Object decodeWithResolver(String jsonStr, Class objectClass) throws JSONException {
        // Returns null when no resolver accepts the class, which callers treat as "not handled".
        JsonDecoderResolver jsonResolver = findDecoderResolver(objectClass);
        if (jsonResolver == null) {
            return null;
        }
        return jsonResolver.toObject(jsonStr, objectClass);
    }

    /**
     * JAVABEAN对象转换为JSONObject
     */
    private JSONObject beanToJsonObject(Object bean) {
        // Two passes fill the object: first the public fields, then the bean properties that have
        // both a getter and a setter. A name present in both passes is written twice, and
        // JSONObject.put lets the property value replace the field value.
        JSONObject jsonObj = new JSONObject();
        // 设置类字段的值(public修饰的字段)
        Field[] fields = bean.getClass().getFields();
        for (Field field : fields) {
            // 获得字段名称
            String fieldName = field.getName(); // 字段名称
            try {
                Object value = field.get(bean);
                // For the MethodResult class a null field is omitted; other beans get an explicit
                // JSON null.
                if (value == null && isMethodResult(bean)) {
                    // MethodResult中值为null的字段不输出。
                } else {
                    putJsonField(jsonObj, fieldName, value);
                }
            } catch (IllegalAccessException e) {
                logger.warn(resourceManager.getMessage("JsonConverter.bean.IllegalAccessException", e.getMessage()), e);
            }
        }
        // 设置类字段的值(private修饰的get方法)
        try {
            // Introspection also reports properties inherited from superclasses, including the
            // "class" property from getClass, which is skipped below.
            PropertyDescriptor[] objPds = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
            for (PropertyDescriptor descriptor : objPds) {
                String fieldName = descriptor.getName();// 字段名称

                // The property named bounds is left out for the class whose canonical name matches
                // the Geometry class named here.
                if (bean.getClass().getCanonicalName().equals("com.torrerio.services.components.commontypes.Geometry") &&
                        fieldName.equals("bounds")) {
                    continue; // Geometry的bounds属性不输出
                }

                // 获取get与set方法
                Method getMeth = descriptor.getReadMethod();
                Method setMeth = descriptor.getWriteMethod();
                // Properties without a setter are not output, so a read-only getter never reaches
                // the JSON.
                if ("class".equals(fieldName) || getMeth == null || setMeth == null) {
                    continue;
                }
                // 获取其Get方法调用
                Object value = getMeth.invoke(bean, (Object[])null);
                // Null property values follow the same rule as null fields: omitted for
                // MethodResult, explicit null for other beans.
                if (value == null) {
                    if (isMethodResult(bean)) {
                        // MethodResult中值为null的属性不输出。
                    } else {
                        putJsonField(jsonObj, fieldName, null);
                    }
                } else {
                    // 防止属性值为对象自身时的无限循环。
                    if (bean.getClass().isPrimitive()
                            || JsonConverter.isEncapsulation(bean.getClass())
                            || !value.equals(bean)) {
                        putJsonField(jsonObj, fieldName, value);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here, including one thrown by a getter, ends the property pass; the
            // properties already put are kept and returned.
            logger.warn(resourceManager.getMessage("JsonConverter.bean.SerializeException", e.getMessage()), e);
        }
        return jsonObj;
    }

    /**
     * <p>
     * 将javabean 对象转换为json文本，包含Map、List、Set、数组等集合。
     *
     */
    private Object toJsonValue(Object resourceObj) {

        // Callers reach this method only with a non-null value; toFormatedObject handles null
        // before calling it.
        if (resourceObj == null) {
            return null;
        }
        Object formatedObj = null;
        try {
            // Maps become JSONObjects. Arrays are read reflectively, so primitive arrays work too,
            // and they become JSONArrays like iterators and iterables. A passed Iterator is
            // consumed by the walk.
            if (resourceObj instanceof Map<?, ?>) {
                Map<?, ?> map = (Map<?, ?>) resourceObj;
                JSONObject jsonObj = new JSONObject();
                Iterator<?> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Entry<Object, Object> entry = (Entry<Object, Object>) iterator.next();
                    Object key = entry.getKey();
                    Object iteratorObj = entry.getValue();
                    iteratorObj = toFormatedObject(iteratorObj);
                    // Keys are converted with toString, so two keys with the same text collapse
                    // into one, the later value winning. Values are formatted recursively, and
                    // encoder resolvers apply to them.
                    jsonObj.put(key.toString(), iteratorObj);
                }
                formatedObj = jsonObj;
            } else if (resourceObj.getClass().isArray()) { // 数组
                int len = Array.getLength(resourceObj);
                JSONArray array = new JSONArray();
                for (int i = 0; i < len; ++i) {
                    Object iteratorObj = Array.get(resourceObj, i);
                    iteratorObj = toFormatedObject(iteratorObj);
                    array.put(iteratorObj);
                }
                formatedObj = array;
            } else if (resourceObj instanceof Iterator<?>) { // 迭代器
                Iterator<?> iterator = (Iterator<?>) resourceObj;
                JSONArray array = new JSONArray();
                while (iterator.hasNext()) {
                    Object iteratorObj = iterator.next();
                    iteratorObj = toFormatedObject(iteratorObj);
                    array.put(iteratorObj);
                }
                formatedObj = array;
            } else if (resourceObj instanceof Iterable<?>) { // 可迭代对象
                Iterator<?> iterator = ((Iterable<?>) resourceObj).iterator();
                JSONArray array = new JSONArray();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        Object iteratorObj = iterator.next();
                        iteratorObj = toFormatedObject(iteratorObj);
                        array.put(iteratorObj);
                    }
                }
                formatedObj = array;
            } else if (resourceObj instanceof Boolean || resourceObj instanceof Byte || resourceObj instanceof Short
                    || resourceObj instanceof Integer || resourceObj instanceof Long || resourceObj instanceof Float
                    || resourceObj instanceof Double || resourceObj instanceof BigDecimal
                    || resourceObj instanceof String) { // 基本类型
                // Boxed numbers, Boolean, BigDecimal and String are passed through unchanged for
                // org.json to serialize.
                formatedObj = resourceObj;
            } else if (JsonConverter.isCustomEnum(resourceObj)) {  // 扩展枚举
                formatedObj = resourceObj.toString();
            } else if (resourceObj instanceof Enum) {
                formatedObj = ((Enum<?>) resourceObj).name();
            } else if (resourceObj instanceof Method) {
                formatedObj = ((Method) resourceObj).getName();
            } else {
                JSONObject jsonObj = beanToJsonObject(resourceObj);
                formatedObj = jsonObj;
            }
        } catch (JSONException e) {
            logger.warn(e.getMessage(), e);
        }
        return formatedObj;
    }

    /**
     * Returns null when no encoder resolver accepts the runtime class; toFormatedObject then uses
     * the generic conversion.
     */
    private Object encodeWithResolver(Object resourceObj) {

        JsonEncoderResolver resolver = findEncoderResolver(resourceObj);
        if (resolver == null) {
            return null;
        }
        return resolver.toFormatedObject(resourceObj);
    }

    /**
     * Writes one property value into the JSONObject, converting it in the same way as toJsonValue.
     * Float and double NaN are written as the string "NaN", because org.json rejects non-finite
     * numbers when they are put.
     */
    private void putJsonField(JSONObject jsonObj, String fieldName, Object value) {
        try {
            if (value == null) {
                jsonObj.put(fieldName, JSONObject.NULL);
            } else if (value.getClass().isPrimitive()) {
                jsonObj.put(fieldName, value);
            } else if (value instanceof Boolean || value instanceof Integer || value instanceof Byte
                    || value instanceof Short || value instanceof Long
                    || (value instanceof Float && !((Float) value).isNaN())
                    || (value instanceof Double && !((Double) value).isNaN())
                    || value instanceof Character || value instanceof String) {
                jsonObj.put(fieldName, value);
            } else if ((value instanceof Double && ((Double) value).isNaN())
                    || (value instanceof Float && ((Float) value).isNaN())) {
                jsonObj.put(fieldName, "NaN");
            } else if (value.getClass().isArray()) {
                int len = Array.getLength(value);
                JSONArray array = new JSONArray();
                for (int i = 0; i < len; ++i) {
                    Object iteratorObj = Array.get(value, i);
                    iteratorObj = toFormatedObject(iteratorObj);
                    array.put(iteratorObj);
                }
                jsonObj.put(fieldName, array);
            } else if (value instanceof Iterator<?>) {
                Iterator<?> iterator = (Iterator<?>) value;
                JSONArray array = new JSONArray();
                while (iterator.hasNext()) {
                    Object iteratorObj = iterator.next();
                    iteratorObj = toFormatedObject(iteratorObj);
                    array.put(iteratorObj);
                }
                jsonObj.put(fieldName, array);
            } else if (value instanceof Iterable<?>) {
                Iterator<?> iterator = ((Iterable<?>) value).iterator();
                JSONArray array = new JSONArray();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        Object iteratorObj = iterator.next();
                        iteratorObj = toFormatedObject(iteratorObj);
                        array.put(iteratorObj);
                    }
                }
                jsonObj.put(fieldName, array);
            } else if (value instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) value;
                JSONObject jsonObj2 = new JSONObject();
                Iterator<?> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Entry<Object, Object> entry = (Entry<Object, Object>) iterator.next();
                    Object key = entry.getKey();
                    Object iteratorObj = entry.getValue();
                    iteratorObj = toFormatedObject(iteratorObj);
                    jsonObj2.put(key.toString(), iteratorObj);
                }
                jsonObj.put(fieldName, jsonObj2);
            } else if (value instanceof Enum) {
                jsonObj.put(fieldName, ((Enum<?>) value).name());
            } else {
                // Only values not matched by the branches above go through toFormatedObject, so
                // encoder resolvers are consulted for them but not for Maps, collections, arrays
                // or enums found at this level.
                jsonObj.put(fieldName, toFormatedObject(value));
            }
        } catch (JSONException e) {
            // A failing put is logged and the property is simply missing from the result.
            logger.warn(e.getMessage(), e);
        }
    }

    /**
     * Matches only the exact canonical name of the MethodResult class; subclasses are not treated
     * as MethodResult.
     */
    private boolean isMethodResult(Object bean) {
        boolean isOrNot = false;
        if (bean.getClass().getCanonicalName().equals("com.torrerio.services.rest.MethodResult")) {
            isOrNot = true;
        }
        return isOrNot;
    }

    /**
     * Returns the elementRemain flag of the first setting whose fieldName equals the key; without
     * a setting map, a list for the class, or a match, it returns false.
     */
    private boolean isElementRemain(Class classInfo, String fieldName,
            Map<Class, List<CollectionFieldDecoderSetting>> fieldSettingMap) {
        boolean result = false;
        if (fieldSettingMap == null) {
            return result;
        }
        List<CollectionFieldDecoderSetting> fieldSetting = fieldSettingMap.get(classInfo);
        if (fieldSetting == null) {
            return result;
        }
        for (CollectionFieldDecoderSetting tempSetting : fieldSetting) {
            if (tempSetting != null && fieldName.equals(tempSetting.fieldName)) {
                return tempSetting.elementRemain;
            }
        }
        return result;
    }

    /**
     * 查找具有对应Setter方法的属性。
     *
     *
     * @param objectInfo 类的信息。
     * @param fieldName 字段名称。
     * @param instance 类实例。
     */
    private JsonField findSetterField(Class<?> objectInfo, String fieldName, Object instance) {

        // If introspection fails, the failure is logged and the method returns null, so the JSON
        // key is ignored.
        BeanInfo beanInfo = null;
        try {
            beanInfo = Introspector.getBeanInfo(objectInfo);
        } catch (IntrospectionException e) {
            logger.warn(e.getMessage(), e);
        }
        if (beanInfo != null) {
            for (PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
                String name = descriptor.getName();// 字段名称
                Method setMeth = descriptor.getWriteMethod();
                if (name == null || name.isEmpty() || "class".equals(name) || setMeth == null) {
                    continue;
                }
                // The property name must equal the JSON key exactly, including case: "layer"
                // matches a setLayer method.
                if (name.equals(fieldName)) {
                    return new JsonField(setMeth, instance);
                }
            }
        }
        return null;
    }

    /**
     * 依据类型, 找到对应的编码解析器
     *
     */
    private JsonEncoderResolver findEncoderResolver(Object resourceObj) {

        // The resolvers are tried in HashMap iteration order, and the first one whose canEncoder
        // accepts the runtime class wins. An exception from canEncoder is logged and the next
        // resolver is tried.
        Class type = resourceObj.getClass();
        for (JsonEncoderResolver resolver : encoderResolvers.values()) {
            try {
                if (resolver.canEncoder(type)) {
                    return resolver;
                }
            } catch (Exception e) {
                LogUtil.logException(logger, e);
            }
        }
        return null;
    }

    /**
     * 依据类型, 找到对应的解码解析器
     */
    private JsonDecoderResolver findDecoderResolver(Class targetClass) {
        // Without registered decoders the lookup ends at once; otherwise it proceeds like the
        // encoder lookup, skipping null entries and logging exceptions from canDecoder.
        if (decoderResolvers == null || decoderResolvers.size() == 0) {
            return null;
        }
        for (JsonDecoderResolver tempResolver : decoderResolvers.values()) {
            try {
                if (tempResolver != null && tempResolver.canDecoder(targetClass)) {
                    return tempResolver;
                }
            } catch (Exception e) {
                LogUtil.logException(logger, e);
            }
        }

        return null;
    }

    /**
     * 根据类和字段名称，从typeRestricts中获取对应字段的限制信息
     */
    private JsonConverter.FieldInfo getTypeRestrict(Class type, String fieldName) {
        // Looks up the FieldInfo for the exact class given, with no search of superclasses; it
        // returns null when the class or the field name is missing.
        if (!typeRestricts.containsKey(type)) {
            return null;
        }
        Map<String, JsonConverter.FieldInfo> fieldRestricts = typeRestricts.get(type);
        return fieldRestricts.get(fieldName);
    }

    /**
     * 解析Map对象。
     */
    private Map parseTypedMap(String jsonString, Class keyType, Class valueType) throws JSONException {
        // Null text or the literal "null" gives null. An empty JSON object also gives null,
        // because the map is created only when there is at least one key.
        if (jsonString == null || jsonString.equals(NULL_LITERAL)) {
            return null;
        }
        Map mapObj = null;
        JSONObject object = new JSONObject(jsonString);
        if (object.length() > 0) {
            // A separate JsonConverter instance converts non-String keys and values, so it does
            // not share this instance's type restrictions.
            JsonConverter jsonConverter = new JsonConverter(); // 增加新的独立对象
            mapObj = new HashMap();

            Iterator mapKeys = object.keys();
            while (mapKeys.hasNext()) {
                String keyObj = (String) mapKeys.next();

                Object mapkey = null;
                if (keyType.equals(String.class)) {
                    mapkey = keyObj;
                } else {
                    // JSON keys are always strings; for other key types the key's text is
                    // converted, so the key "7" with an Integer key type is converted from that
                    // text.
                    mapkey = jsonConverter.toObject(keyObj, keyType);
                }

                Object valueObj = object.get(keyObj);

                Object mapValue = null;
                if (JSONObject.NULL.equals(valueObj)) {
                    mapValue = null;
                } else {
                    // Each non-null value is serialized back to text; String values are stored as
                    // that text, and other types are converted by the JsonConverter.
                    String valueStr = object.get(keyObj).toString();
                    if (valueType.equals(String.class)) {
                        mapValue = valueStr;
                    } else {
                        mapValue = jsonConverter.toObject(valueStr, valueType);
                    }
                }
                // The result is a HashMap, so converted keys that compare equal overwrite each
                // other.
                mapObj.put(mapkey, mapValue);
            }
        }
        return mapObj;
    }

    /**
     * json参数到Java对象的转换。
     *
     * @param jsonStr 要解析的json格式字符串。
     * @param targetClass 要反序列化对象的类型。
     * @param decoderSetting 一些解码设置。
     * @param tempTypeRestricts 简单类型字段的限制信息
     * @return targetClass对应的对象，可空。
     * @see JSONObject
     * @throws JSONException 解析错误时，则抛出JSONException异常。
     */
    public Object toObject(String jsonStr, Class targetClass, DecoderSetting decoderSetting,
            Map<Class<?>, Map<String, JsonConverter.FieldInfo>> tempTypeRestricts) throws JSONException {
        // The restrictions are merged into this instance's table for good before decoding, as in
        // the commonObjectDecoder overload.
        if (tempTypeRestricts != null) {
            typeRestricts.putAll(tempTypeRestricts);
        }
        return toObject(jsonStr, targetClass, decoderSetting);
    }

    /**
     * 判断指定类型参数是否存在固定类型的编码解析器。
     */
    public boolean hasFixedEncoderResolver(Object resourceObj) {
        // True when a registered encoder resolver accepts the runtime class of the object; the
        // object must be non-null, because its class is looked up.
        return findEncoderResolver(resourceObj) != null;
    }
}
