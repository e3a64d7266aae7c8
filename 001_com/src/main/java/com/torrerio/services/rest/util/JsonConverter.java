/*
 * Converts between Java objects and JSON text through one shared instance, which the static block
 * creates along with the encoder and decoder resolvers it hands to both JavaBeanJsonUtils and
 * FastJsonUtils. Encoding goes to JavaBeanJsonUtils.toFormatedObject, and that result's text is
 * the JSON. Decoding enters toObject(String, Class, DecoderSetting). With no setting and no
 * registered type restrict, enums are resolved by name and other types go through decodeValue,
 * which parses simple values directly and tries FastJsonUtils before falling back to
 * JavaBeanJsonUtils. Otherwise the whole job goes to a new JavaBeanJsonUtils together with the
 * typeRestricts map. The list, set, map and array readers split the JSON container and decode each
 * element by that same path.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;

/**
 * Json序列化帮助类
 *
 */

public class JsonConverter {
  
  /**
   * Message key used for every null-argument error in this class; the argument's name is passed as
   * the message parameter.
   */
  private static final String nullArgumentKey = "CommonUtil.checkArgument.null";
  private static final String formatExceptionKey = "JsonConverter.formatObjectWithFastJson.exception";

  private static JavaBeanJsonUtils javaBeanJsonUtils;
  private static FastJsonUtils fastJsonUtils;
  /**
   * Names of classes whose encoding failure encodeValue has already logged, so each class is
   * logged at most once.
   */
  private static List<String> loggedClassNames = new ArrayList<>();
  private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
  private static LocLogger logger = LogUtil.getLocLogger(JsonConverter.class, resourceManager);
  private static JsonConverter instance;
  /**
   * Maps a class to the field-name-to-FieldInfo entries added by addTypeRestrict. Once it holds
   * any entry, toObject hands every decode to JavaBeanJsonUtils instead of its fast path.
   */
  private Map<Class<?>, Map<String, FieldInfo>> typeRestricts = new ConcurrentHashMap<>();

  static {
    Map<String, JsonEncoderResolver> encoderResolverMap = new HashMap<>();
    Map<String, JsonDecoderResolver> decoderResolverMap = new HashMap<>();
    // Resolvers are collected once. JavaBeanJsonUtils gets the maps and FastJsonUtils gets their
    // values, so both helpers start with the same set.
    new LoadResolversHelper().registerResolvers(encoderResolverMap, decoderResolverMap);

    javaBeanJsonUtils = new JavaBeanJsonUtils(encoderResolverMap, decoderResolverMap);
    fastJsonUtils = new FastJsonUtils(encoderResolverMap.values(), decoderResolverMap.values());
    // The shared instance used by the static toJson, parseJson and parseJsonToList methods is
    // created only after both helpers exist.
    instance = new JsonConverter();
  }

  /**
   * 对于基本类型，获取对应的封装类实例
   *
   * @param str
   *            待转换的可字符串
   * @param clazz
   *            目标类
   * @return 基本类型字符串对应的封装类
   */
  public static Object getEncapsulation(String str, Class clazz) {
    // Parses text into the wrapper, String or BigDecimal matching clazz, treating a primitive
    // class like its wrapper: ("42", int.class) and ("42", Integer.class) both yield Integer 42.
    // Null or the literal "null" gives null, and so does any class not listed. Parse errors from
    // valueOf or the BigDecimal constructor propagate to the caller.
    Object object = null;
    if (str == null || str.equals("null")) {
      object = null;
    } else if (clazz.equals(Integer.class) || clazz.equals(int.class)) {
      object = Integer.valueOf(str);
    } else if (clazz.equals(Boolean.class) || clazz.equals(boolean.class)) {
      object = Boolean.valueOf(str);
    } else if (clazz.equals(Short.class) || clazz.equals(short.class)) {
      object = Short.valueOf(str);
    } else if (clazz.equals(Byte.class) || clazz.equals(byte.class)) {
      object = Byte.valueOf(str);
    } else if (clazz.equals(Long.class) || clazz.equals(long.class)) {
      object = Long.valueOf(str);
    } else if (clazz.equals(Float.class) || clazz.equals(float.class)) {
      object = Float.valueOf(str);
    } else if (clazz.equals(Double.class) || clazz.equals(double.class)) {
      object = Double.valueOf(str);
    } else if (clazz.equals(Character.class) || clazz.equals(char.class)) {
      // For char only the first character after trimming is kept, so " xy" gives 'x', while blank
      // text leaves the result null.
      str = str.trim();
      if (!str.equals("")) {
        object = str.charAt(0);
      }
    } else if (clazz.equals(String.class)) {
      object = str;
    } else if (clazz.equals(BigDecimal.class)) {
      object = new BigDecimal(str);
    }
    return object;
  }

  /**
   * 判断是否是类封装的基本类
   *
   * @param clazz 待判断的类
   * @return true：是类封装的基本类，false：不是类封装的基本类
   */
  public static boolean isEncapsulation(Class clazz) {
    // Accepts exactly the classes getEncapsulation can parse, which is how decodeValue and
    // encodeValue decide that a value needs no object conversion.
    boolean isEncapsulation = false;
    if (clazz.equals(Integer.class) || clazz.equals(int.class)) {
      isEncapsulation = true;
    } else if (clazz.equals(Boolean.class) || clazz.equals(boolean.class)) {
      isEncapsulation = true;
    } else if (clazz.equals(Short.class) || clazz.equals(short.class)) {
      isEncapsulation = true;
    } else if (clazz.equals(Byte.class) || clazz.equals(byte.class)) {
      isEncapsulation = true;
    } else if (clazz.equals(Long.class) || clazz.equals(long.class)) {
      isEncapsulation = true;
    } else if (clazz.equals(Float.class) || clazz.equals(float.class)) {
      isEncapsulation = true;
    } else if (clazz.equals(Double.class) || clazz.equals(double.class)) {
      isEncapsulation = true;
    } else if (clazz.equals(Character.class) || clazz.equals(char.class)) {
      isEncapsulation = true;
    } else if (clazz.equals(String.class)) {
      isEncapsulation = true;
    } else if (clazz.equals(BigDecimal.class)) {
      isEncapsulation = true;
    }
    return isEncapsulation;
  }

  /**
   * 把对象转化为json字符串
   *
   * @param obj obj对象
   * @return 返回json字符串
   */
  public static String toJson(Object obj) {
    // Goes through the shared instance; the formatted object's own toString produces the JSON
    // text.
    return JsonConverter.instance.toFormatedObject(obj).toString();
  }

  /**
   * 把json字符串转换成对应对象
   *
   * @param jsonStr json字符串
   */
  public static <T> T parseJson(String jsonStr, Class<T> targetClass) throws JSONException {
    return JsonConverter.instance.to(jsonStr, targetClass);
  }

  /**
   * 把json字符串转换成对应对象数组
   *
   * @param jsonStr      json字符串
   * @param elementClass 对象数组的类型
   */
  public static <T> List<T> parseJsonToList(String jsonStr, Class<T> elementClass) throws JSONException {
    return JsonConverter.instance.toList(jsonStr, elementClass);
  }

  public static void addEncoderResolver(JsonEncoderResolver resolver) {
    // Null is rejected before either helper changes, and the resolver is added to both helpers so
    // they keep the same set.
    if (resolver == null) {
      throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(nullArgumentKey,
              "resolver"));
    }
    javaBeanJsonUtils.addEncoderResolver(resolver);
    fastJsonUtils.addEncoderResolver(resolver);
  }

  public static void addDecoderResolver(JsonDecoderResolver resolver) {
    if (resolver == null) {
      throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(nullArgumentKey,
              "resolver"));
    }
    javaBeanJsonUtils.addDecoderResolver(resolver);
    fastJsonUtils.addDecoderResolver(resolver);
  }

  /**
   * <p>
   * 判断枚举类型是不是自定义的
   * </P>
   *
   * @param object 目标枚举类型对象
   * @return true 自定义枚举 false非自定义枚举
   */
  public static boolean isCustomEnum(Object object) {
    // True when the object's runtime class has a public static final field of its own type. A
    // plain enum constant qualifies, since each constant is such a field of its enum, and so does
    // any class exposing a public static final instance of itself. Null gives false.
    boolean result = false;
    if (object != null) {
      Field[] fields = object.getClass().getFields();
      if (fields != null && fields.length > 0) {
        for (Field field : fields) {
          Class<?> fieldType = field.getType();
          int mod = field.getModifiers();
          if (object.getClass().equals(fieldType) && Modifier.isStatic(mod) && Modifier.isFinal(mod)) {
            result = true;
          }
        }
      }
    }
    return result;
  }

  public Object toFormatedObject(Object obj) {
    return javaBeanJsonUtils.toFormatedObject(obj);
  }

  public <T> T to(String jsonStr, Class<T> targetClass) throws JSONException {
    return toObject(jsonStr, targetClass);
  }

  public <T> T toObject(String jsonStr, Class<T> targetClass) throws JSONException {
    // Decodes with no DecoderSetting. A primitive target is returned without Class.cast because
    // cast on a class such as int.class rejects any non-null value, including the boxed Integer
    // the decode produces.
    T t = (T) toObject(jsonStr, targetClass, null);
    if (targetClass.isPrimitive()) {
      return t;
    }
    return targetClass.cast(t);
  }

  public <T> List<T> toList(String jsonStr, Class<T> elementClass) throws JSONException {
    // Validate.notBlank throws NullPointerException for null and IllegalArgumentException for
    // empty or blank text, so unlike toSet an empty string never reaches the JSON parser.
    Validate.notBlank(jsonStr, ResourceManager.getCommontypesResource().getMessage(nullArgumentKey, "jsonStr"));
    Validate.notNull(elementClass, ResourceManager.getCommontypesResource().getMessage(nullArgumentKey, "elementClass"));
    List<T> list = new ArrayList();
    JSONArray array = new JSONArray(jsonStr);

    for (int i = 0; i < array.length(); ++i) {
      // JSON null elements become null entries rather than being decoded.
      if (JSONObject.NULL.equals(array.get(i))) {
        list.add(null);
      } else {
        // Each element is read back as text and decoded again, so objects and numbers go through
        // the same path as a top-level value (org.json's getString takes strings only).
        list.add(this.toObject(array.get(i).toString(), elementClass));
      }
    }

    return list;
  }

  public <T> Set<T> toSet(String jsonStr, Class<T> elementClass) throws IllegalArgumentException, JSONException {
    // JSON null elements stay as null entries, and the set keeps the array's order.
    Set<T> set = new LinkedHashSet();
    // Only null is rejected here; empty text reaches the JSONArray constructor and fails there
    // with JSONException.
    if (jsonStr == null) {
      throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(nullArgumentKey, "jsonStr"));
    } else if (elementClass == null) {
      throw new IllegalArgumentException(ResourceManager.getCommontypesResource()
              .getMessage(nullArgumentKey, "elementClass"));
    } else {
      JSONArray array = new JSONArray(jsonStr);

      for (int i = 0; i < array.length(); ++i) {
        if (JSONObject.NULL.equals(array.get(i))) {
          set.add(null);
        } else {
          set.add(this.toObject(array.get(i).toString(), elementClass));
        }
      }

      return set;
    }
  }

  /**
   * Decodes only the keys named in types, each to its mapped class. For example, json
   * {"age":5,"x":1} with types {"age": Integer.class} yields {"age": 5}: "5" passes through
   * toObject and getEncapsulation, and "x" is ignored. Keys with a null class or absent from the
   * JSON are left out, and JSON null is stored as a null value.
   */
  public Map<String, Object> toMap(String json, Map<String, Class> types) {
    Map<String, Object> result = new HashMap();

    try {
      JSONObject jsonObj = new JSONObject(json);
      if (types == null || types.size() <= 0) {
        return result;
      }

      Iterator<Map.Entry<String, Class>> entries = types.entrySet().iterator();
      if (entries == null || !entries.hasNext()) {
        return result;
      }

      while (entries.hasNext()) {
        Map.Entry<String, Class> entry = entries.next();
        String propertyName = entry.getKey();
        Class fieldType = entry.getValue();
        if (fieldType != null && jsonObj.has(propertyName)) {
          Object entityAsEnum = jsonObj.get(propertyName);
          if (JSONObject.NULL.equals(entityAsEnum)) {
            result.put(propertyName, null);
          } else {
            result.put(propertyName, this.toObject(entityAsEnum.toString(), fieldType));
          }
        }
      }
    } catch (Exception exp) {
      // Any failure, including malformed JSON or a bad value, is only logged, so the caller gets
      // whatever entries were decoded before it, possibly none.
      logger.warn(exp.getMessage(), exp.getCause());
    }

    return result;
  }

  /**
   * Builds a typed Java array, primitive or not, of the JSON array's length; a null argument gives
   * null and an empty JSON array gives a zero-length array. JSON null elements are skipped, so
   * they keep the array default: zero, false or the zero char for primitives, null otherwise.
   */
  public Object toArray(JSONArray jsonArray, Class elementClass) throws JSONException {
    Object array = null;

    try {
      if (jsonArray != null && elementClass != null) {
        if (jsonArray.length() > 0) {
          array = Array.newInstance(elementClass, jsonArray.length());

          for (int index = 0; index < jsonArray.length(); ++index) {
            if (!JSONObject.NULL.equals(jsonArray.get(index))) {
              if (elementClass.equals(Integer.TYPE)) {
                Array.setInt(array, index, jsonArray.getInt(index));
              } else if (elementClass.equals(Short.TYPE)) {
                // Short and byte are narrowed from an int, so out-of-range values wrap; for
                // example, 300 stored as a byte becomes 44.
                Array.setShort(array, index, (short) jsonArray.getInt(index));
              } else if (elementClass.equals(Byte.TYPE)) {
                Array.setByte(array, index, (byte) jsonArray.getInt(index));
              } else if (elementClass.equals(Character.TYPE)) {
                // A char element keeps its first character after trimming; blank text leaves the
                // default.
                String tempStr = jsonArray.getString(index);
                if (tempStr != null && !tempStr.trim().equals("")) {
                  Array.setChar(array, index, tempStr.trim().charAt(0));
                }
              } else if (elementClass.equals(Boolean.TYPE)) {
                Array.setBoolean(array, index, jsonArray.getBoolean(index));
              } else if (elementClass.equals(Long.TYPE)) {
                Array.setLong(array, index, jsonArray.getLong(index));
              } else if (elementClass.equals(Float.TYPE)) {
                // Float is read as a double and narrowed.
                Array.setFloat(array, index, (float) jsonArray.getDouble(index));
              } else if (elementClass.equals(Double.TYPE)) {
                Array.setDouble(array, index, jsonArray.getDouble(index));
              } else if (elementClass.equals(String.class)) {
                String stringValue = "";
                if (jsonArray.isNull(index)) {
                  stringValue = null;
                } else {
                  stringValue = jsonArray.getString(index);
                }

                Array.set(array, index, stringValue);
              } else if (elementClass.isEnum()) {
                Object temp = jsonArray.get(index);
                // Enum elements are matched by constant name through Enum.valueOf, which throws
                // IllegalArgumentException for an unknown name; only JSONException is caught
                // below.
                Array.set(array, index, Enum.valueOf(elementClass, jsonArray.getString(index)));
              } else {
                // Any other class is decoded from the element's JSON text through toObject.
                Array.set(array, index, this.toObject(jsonArray.get(index).toString(), elementClass));
              }
            }
          }
        } else {
          array = Array.newInstance(elementClass, 0);
        }
      }
    } catch (JSONException exp) {
      // JSONException is logged and then rethrown to the caller.
      logger.warn(exp.getMessage(), exp.getCause());
      throw exp;
    }

    return array;
  }

  public <T> T commonObjectDecoder(String jsonStr, Class<T> targetClass, DecoderSetting decoderSetting) throws JSONException {
    return this.commonObjectDecoder(jsonStr, targetClass, (Set<String>) null, decoderSetting);
  }

  public <T> T commonObjectDecoder(String jsonStr, Class<T> targetClass, Set<String> properies,
                                   DecoderSetting decoderSetting) throws JSONException {
    // Null text gives null. Otherwise a new JavaBeanJsonUtils decodes, using the property set, the
    // setting and this instance's typeRestricts.
    if (jsonStr == null) {
      return null;
    } else if (targetClass == null) {
      throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(nullArgumentKey,
              "targetClass"));
    } else {
      JavaBeanJsonUtils javaBeanJsonUtils = new JavaBeanJsonUtils();
      return javaBeanJsonUtils.commonObjectDecoder(jsonStr, targetClass, properies, decoderSetting, typeRestricts);
    }
  }

  public void addTypeRestrict(Class<?> type, String fieldName, FieldInfo info) {
    if (type == null) {
      throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(nullArgumentKey,
              "type"));
    } else if (fieldName == null) {
      throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(nullArgumentKey,
              "fieldName"));
    } else if (info == null) {
      throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(nullArgumentKey,
              "restrict"));
    } else {
      Map<String, FieldInfo> fields = null;
      // Gets or creates the per-class map; a second call for the same field replaces the earlier
      // FieldInfo.
      if (this.typeRestricts.containsKey(type)) {
        fields = (Map) this.typeRestricts.get(type);
      } else {
        fields = new ConcurrentHashMap();
        this.typeRestricts.put(type, fields);
      }

      ((Map) fields).put(fieldName, info);
    }
  }

  public Object toObject(String jsonStr, Class targetClass, DecoderSetting decoderSetting) throws JSONException {
    if (jsonStr == null) {
      return null;
    } else if (targetClass == null) {
      throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(nullArgumentKey,
              "targetClass"));
    } else if (decoderSetting == null && this.typeRestricts.size() <= 0) {
      // Empty text and the literal "null" decode to null.
      if (!jsonStr.equals("null") && !StringUtils.isEmpty(jsonStr)) {
        // Enum targets are resolved by constant name after specialCharConverter; anything else
        // goes through decodeValue.
        return Enum.class.isAssignableFrom(targetClass)
                ? Enum.valueOf(targetClass, this.specialCharConverter(jsonStr))
                : this.decodeValue(jsonStr, targetClass);
      } else {
        return null;
      }
    } else {
      // Otherwise the setting and typeRestricts go to a new JavaBeanJsonUtils.
      return new JavaBeanJsonUtils().toObject(jsonStr, targetClass, decoderSetting, typeRestricts);
    }
  }

  protected String specialCharConverter(String data) {
    // Replaces the percent-encoded and entity forms of >, < and % in one pass each. The %26 forms
    // are handled before %25, so "%2526lt;" ends as "%26lt;", not "<". For example, "a%26lt;b &gt;
    // 5%25" becomes "a<b > 5%".
    String jsonStrConvert = data.replace("%26gt;", ">");
    jsonStrConvert = jsonStrConvert.replace("%26lt;", "<");
    jsonStrConvert = jsonStrConvert.replace("%25", "%");
    jsonStrConvert = jsonStrConvert.replace("&gt;", ">");
    jsonStrConvert = jsonStrConvert.replace("&lt;", "<");
    return jsonStrConvert;
  }

  private Object parseContainer(String jsonStr, Class<?> classType) {
    try {
      // Iterable, Iterator and array types are parsed as a JSONArray and every other type as a
      // JSONObject; text that does not parse as that container gives null.
      if (!Iterable.class.isAssignableFrom(classType) && !Iterator.class.isAssignableFrom(classType)
              && !classType.isArray()) {
        return new JSONObject(jsonStr);
      } else {
        return new JSONArray(jsonStr);
      }
    } catch (JSONException exp) {
      return null;
    }
  }

  private <T> T decodeValue(String value, Class<T> targetClass) throws JSONException {
    // Escape forms are converted first. Simple types are parsed directly and other types go to
    // FastJsonUtils; if that throws JSONException, the original unconverted text is decoded by a
    // new JavaBeanJsonUtils.
    String convertedValue = this.specialCharConverter(value);
    if (isEncapsulation(targetClass)) {
      return (T) getEncapsulation(convertedValue, targetClass);
    } else {
      try {
        return fastJsonUtils.fromJson(convertedValue, targetClass);
      } catch (JSONException exp) {
        logger.debug("FastJson cause an Exception when parse String : " + value + " , the exception is " + exp
                .getMessage() + " .", exp);
        return new JavaBeanJsonUtils().toObject(value, targetClass);
      }
    }
  }

  /**
   * Turns a value into something org.json can hold. Null becomes JSONObject.NULL, simple types are
   * returned as they are, and a custom enum with no fixed encoder resolver becomes its toString.
   * Anything else is serialized by FastJsonUtils and reparsed by parseContainer.
   */
  private Object encodeValue(Object value) {
    Object retVal = null;

    try {
      if (value == null) {
        return JSONObject.NULL;
      } else if (isEncapsulation(value.getClass())) {
        return value;
      } else if (isCustomEnum(value) && !javaBeanJsonUtils.hasFixedEncoderResolver(value)) {
        return value.toString();
      } else {
        String valueStr = fastJsonUtils.toJson(value);
        if (valueStr != null) {
          retVal = this.parseContainer(valueStr, value.getClass());
        }

        return retVal;
      }
    } catch (Exception exp) {
      // Any failure returns null and is logged only the first time for each class name.
      if (!loggedClassNames.contains(value.getClass().getName())) {
        loggedClassNames.add(value.getClass().getName());
        logger.debug(resourceManager.getMessage(formatExceptionKey, value.getClass().getName(), exp.getMessage()));
      }

      return retVal;
    }
  }

  /**
   * Per-field entry stored through addTypeRestrict: a class and an array of element classes, both
   * public and left unset by the constructor.
   */
  public static class FieldInfo {
    public Class<?> type;
    public Class<?>[] elementTypes;

    public FieldInfo() {
    }
  }
}
