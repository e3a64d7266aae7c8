/*
 * Turns JSON text for the iserver2 common types into Java objects. decode(json, classType) undoes
 * a few escapes and routes by class name: array names go to decodeArray, types with enum codes,
 * nested styles, themes or object lists go to a dedicated decoder, and the rest go to
 * decodeWrapped. decodeWrapped encloses the text as {"class.name":...} for decode(json), where
 * XStream with the Jettison driver builds the object. Dedicated decoders cut their special fields
 * out with splitAtField, decode each separately (often by calling back into decode), pass the
 * remainder through decodeWrapped and assign the cut-out values afterwards. Only the static logger
 * is shared.
 */
package com.torrerio.services.iserver2.commontypes;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Static-only helper. Every method works on raw JSON strings by searching for key text and
 * counting braces, not on a parsed tree. Key searches match the first occurrence anywhere in the
 * text, so the order in which fields are cut out matters.
 */
final class Decoder {

    /**
     * Localised logging chain: the message conveyor uses the JVM default locale, and the logger
     * built from it is used only to warn with an exception's message when decoding, reflection or
     * number parsing fails.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(Decoder.class);

    /**
     * Extracted boolean text is compared with this ignoring case, so "TRUE" gives true and every
     * other value, including null, gives false.
     */
    private static final String trueLiteral = "true";
    /**
     * Marks an array type name such as "int-array" or a class name followed by it; decode sends
     * any classType containing this text to decodeArray.
     */
    private static final String arraySuffix = "-array";
    /**
     * Search keys keep their surrounding quotes, so splitAtField matches this exact key rather
     * than the same letters inside a longer key such as leaderLineStyle.
     */
    private static final String styleKey = "\"style\"";
    private static final String itemsKey = "\"items\"";
    private static final String networkAnalystParamKey = "\"networkAnalystParam\"";
    /**
     * The JSON null literal; several decoders treat a value equal to it as absent.
     */
    private static final String nullLiteral = "null";
    /**
     * Together with keyValueSeparator this builds the prefix {"name": that turns a bare object
     * into the single-key form the XStream step reads, e.g.
     * {"com.torrerio.services.iserver2.commontypes.Style":{...}}.
     */
    private static final String objectOpen = "{\"";
    private static final String keyValueSeparator = "\":";

    private Decoder() {
        // 工具类不需要实例化
    }

    /**
     * 将 JSON 格式的 Object 串解码为 Java 对象。
     *
     * @param json 表示 Java 对象的 JSON 串。
     * @return 解码后的 Java 对象。
     */
    public static Object decode(String json) {
        // Starts as a plain Object, so an IOException (including the UnsupportedEncodingException
        // that getBytes can raise) returns this placeholder instead of null. Null input returns
        // null, and exceptions XStream throws while converting are not caught and reach the
        // caller.
        Object obj = new Object();
        if (json != null) {
            try {
                // A new XStream is built on every call. The Jettison driver reads JSON as if it
                // were XML, so the single top-level key names the class to create.
                XStream xstream = new XStream(new JettisonMappedXmlDriver());

                // 设置安全限制：默认禁用所有类型，再允许 com.torrerio 包名下的类
                XStream.setupDefaultSecurity(xstream);
                // Beyond what setupDefaultSecurity admits, only classes under com.torrerio may be
                // created; JSON naming any other class is rejected inside fromXML.
                xstream.allowTypesByWildcard(new String[]{"com.torrerio.**"});

                InputStream in = new ByteArrayInputStream(json.getBytes("utf-8"));

                // fromXML returns an instance of whatever class the top-level key names; callers
                // cast it to the type they asked for.
                obj = xstream.fromXML(in);

                // Closing a ByteArrayInputStream has no effect, so the close being skipped when
                // fromXML throws holds no resource open.
                in.close();
            } catch (IOException e) {
                logger.warn(e.getMessage());
            }

            return obj;
        } else {
            return null;
        }
    }

    /**
     * 将 JSON 格式的 String 串解码为 Java 对象。
     *
     * @param json      表示 Java 对象的 JSON 串。
     * @param classType 返回类型的名称。
     * @return 解码后的 Java 对象。
     */
    public static Object decode(String json, String classType) {
        // Returns null for null, empty or "null" text and for a null class name. Otherwise four
        // escapes are undone in a fixed order: %25 first, then %26, &lt; and &gt;. So "%2526"
        // first becomes "%26" and then "&". Every nested call back into this method repeats the
        // unescaping on the part it is given.
        if (json == null || json.length() == 0 || json.trim().equals(nullLiteral) || classType == null) {
            return null;
        } else {
            json = json.replaceAll("%25", "%").replaceAll("%26", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
        }
        Object result = null;

        // The "-array" check comes before the exact-name matches, so
        // "com.torrerio.services.iserver2.commontypes.Layer-array" goes to decodeArray and never
        // straight to decodeLayer.
        if (classType.indexOf(arraySuffix) != -1) {
            result = decodeArray(json, classType);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.LayerCollection")) {
            result = decodeLayerCollection(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.Layer")) {
            result = decodeLayer(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.LayerSetting")) {
            result = decodeLayerSetting(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.SuperMapLayerSetting")) {
            result = decodeSuperMapLayerSetting(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.Style")) {
            result = decodeStyle(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.TextStyle")) {
            result = decodeTextStyle(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.ThemeUnique")) {
            result = decodeThemeUnique(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.ThemeDotDensity")) {
            result = decodeThemeDotDensity(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.ThemeGraph")) {
            result = decodeThemeGraph(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.ThemeGraduatedSymbol")) {
            result = decodeThemeGraduatedSymbol(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.ThemeRange")) {
            result = decodeThemeRange(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.ThemeLabel")) {
            result = decodeThemeLabel(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.ThemeUniqueItem")) {
            result = decodeThemeUniqueItem(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.ThemeGraphItem")) {
            result = decodeThemeGraphItem(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.ThemeRangeItem")) {
            result = decodeThemeRangeItem(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.ThemeLabelItem")) {
            result = decodeThemeLabelItem(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.PathParam")) {
            result = decodePathParam(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.TSPPathParam")) {
            result = decodeTSPPathParam(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.ProximityParam")) {
            result = decodeProximityParam(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.ServiceAreaParam")) {
            result = decodeServiceAreaParam(json);

        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.ThemeGridRange")) {
            result = decodeThemeGridRange(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.ThemeGridRangeItem")) {
            result = decodeThemeGridRangeItem(json);
        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.SurfaceExtractParameter")) {
            result = decodeSurfaceExtractParameter(json);
        } else {
            // Every other class name, including Geometry, Entity, QueryParam and OverlayParam,
            // goes through decodeWrapped, which has its own routing for those four.
            result = decodeWrapped(json, classType);
        }
        return result;
    }

    /**
     * 按最外层大括号分解字符串，例如 [{"name":"A"},{"name":"B"}]
     *
     * @param str
     * @return 依次为第一个"{"之前的部分、每个最外层对象、最后一个对象之后的部分
     */
    private static String[] splitObjects(String str) {
        // Returns an empty array for null, empty or "{}" text. It also does so when the first '{'
        // is at index 0 or absent, because index is one before that brace and the prefix part
        // needs index > -1, so the input must have something before the first object, such as "[".
        // Example: [{"name":"A"},{"name":"B"}] splits into "[", {"name":"A"}, ,{"name":"B"} and
        // "]". Callers therefore read indexes 1 to length-2 and strip the leading comma
        // themselves.
        if (str == null || str.length() == 0 || str.equals("{}")) {
            return new String[0];
        }
        ArrayList<String> parts = new ArrayList<>();
        int i = 0;
        int num = 0;
        int closed = 0;
        char c[] = str.toCharArray();
        int index = str.indexOf('{') - 1;
        if (index > -1) {
            parts.add(str.substring(0, index + 1));
        } else {
            return new String[0];
        }
        // num counts every '{' seen and closed every '}'. Because neither resets, a '}' closes a
        // top-level object exactly when the totals meet: in {a{b}} the inner '}' gives closed 1
        // against num 2 and is passed over, and the outer gives 2 against 2.
        for (; i < c.length; i++) {
            if (c[i] == '{') {
                num++;
            }
            if (c[i] == '}' && num == ++closed) {
                // Each part runs from just after the previous cut, so it carries any separator,
                // such as a comma, that stands before the object.
                parts.add(str.substring(index + 1, i + 1));
                index = i;
            }
        }
        // The tail after the last top-level '}' is appended every time, e.g. "]" for a JSON array,
        // which is why callers stop at length-2.
        parts.add(str.substring(index + 1, i));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * 与 splitObjects 相同地按最外层大括号分解字符串，另去掉各部分开头的","。
     *
     * @param str Object 类型的 JSON 字符串。
     * @return 分解后的各部分。
     */
    private static String[] splitCommaSeparatedObjects(String str) {
        // Splits exactly as splitObjects does, with the same empty-array cases and the same prefix
        // and tail parts.
        if (str == null || str.length() == 0 || str.equals("{}")) {
            return new String[0];
        }
        ArrayList<String> parts = new ArrayList<>();
        int i = 0;
        int num = 0;
        int closed = 0;
        char c[] = str.toCharArray();
        int index = str.indexOf('{') - 1;
        if (index > -1) {
            parts.add(str.substring(0, index + 1));
        } else {
            return new String[0];
        }
        for (; i < c.length; i++) {
            if (c[i] == '{') {
                num++;
            }
            if (c[i] == '}' && num == ++closed) {
                parts.add(str.substring(index + 1, i + 1));
                index = i;
            }
        }
        parts.add(str.substring(index + 1, i));
        // Removes one leading comma from every part longer than one character, so a lone "," stays
        // as it is. Parts are not trimmed first, so a part that starts with a space keeps its
        // comma.
        for (int j = 0, length = parts.size(); j < length; j++) {
            String item = parts.get(j);
            if (item != null && item.startsWith(",") && item.length() > 1) {
                parts.set(j, item.substring(1));
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Builds the single-key form the XStream step needs. The text first passes through
     * wrapArrayFields, except for QueryParam, which rewraps its own lists with wrapFieldValues,
     * and is then enclosed as {"classType":...}. QueryParam, Geometry, Entity and OverlayParam go
     * to decoders that receive this already wrapped text; every other type goes straight to
     * decode(String). Empty text returns null.
     */
    private static Object decodeWrapped(String json, String classType) {
        String str = json;
        if (!classType.equals("com.torrerio.services.iserver2.commontypes.QueryParam")) {
            str = wrapArrayFields(str, classType);
        }
        if (str != null && str.length() > 0) {
            String key = objectOpen + classType;
            // Example: for Style and the text {"a":1} this gives
            // {"com.torrerio.services.iserver2.commontypes.Style":{"a":1}}.
            str = key + keyValueSeparator + str + "}";

            if (classType.equals("com.torrerio.services.iserver2.commontypes.QueryParam")) {
                return decodeQueryParam(str);
            } else if (classType.equals("com.torrerio.services.iserver2.commontypes.Geometry")) {
                return decodeGeometry(str);
            } else if (classType.equals("com.torrerio.services.iserver2.commontypes.Entity")) {
                return decodeEntity(str);
            } else if (classType.equals("com.torrerio.services.iserver2.commontypes.OverlayParam")) {
                return decodeOverlayParam(str);
            } else {
                return decode(str);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns null for null text or text of two characters or fewer, so an empty JSON array "[]"
     * decodes to null rather than to a zero-length array. Entity and Layer arrays are split object
     * by object, and each element is decoded along its own path. Every other array type is wrapped
     * for XStream in one piece.
     */
    private static Object decodeArray(String json, String classType) {
        if (json == null || json.length() <= 2) {
            return null;
        }

        if (classType.equals("com.torrerio.services.iserver2.commontypes.Entity-array")) {

            // For [{...},{...}] splitObjects gives four parts (prefix, two objects, tail), so two
            // entities result; only parts 1 to length-2 are objects.
            String[] items = splitObjects(json);

            if (items != null) {
                // 去掉每一项首尾的空白以及开头的","
                for (int i = 1; i < items.length - 1; i++) {
                    items[i] = items[i].trim();
                    if (items[i].startsWith(",")) {
                        items[i] = items[i].substring(1);
                    }
                }
                Entity[] result = new Entity[items.length - 2];
                for (int i = 1; i < items.length - 1; i++) {
                    // Each element goes back through decode with the Entity class name, which
                    // reaches decodeEntity through decodeWrapped so that its shape geometry is
                    // handled.
                    result[i - 1] = (Entity) decode(items[i], Entity.class.getName());
                }
                return result;
            } else {
                return null;
            }

        } else if (classType.equals("com.torrerio.services.iserver2.commontypes.Layer-array")) {
            String[] items = splitObjects(json);

            if (items != null) {
                // 去掉每一项首尾的空白以及开头的","
                for (int i = 1; i < items.length - 1; i++) {
                    items[i] = items[i].trim();
                    if (items[i].startsWith(",")) {
                        items[i] = items[i].substring(1);
                    }
                }
                Layer[] result = new Layer[items.length - 2];
                for (int i = 1; i < items.length - 1; i++) {
                    Layer item = null;
                    if (items[i] != null && items[i].length() > 0) {
                        // The element's layerSetting is decoded here only to read its type;
                        // decodeLayerCollection or decodeLayer then decodes the whole element text
                        // again.
                        String[] temp = splitAtField(items[i], "\"layerSetting\"", true);
                        LayerSetting layerSetting = null;
                        if (temp != null) {
                            layerSetting = decodeLayerSetting(temp[1]);
                        }
                        // A SUPERMAPCOLLECTION setting marks an element built by
                        // decodeLayerCollection, which also reads its subLayers. An empty element,
                        // or one without a layerSetting, leaves a null slot, because decodeLayer
                        // returns null in that case.
                        if (layerSetting != null
                                && layerSetting.layerSettingType.equals(LayerSettingType.SUPERMAPCOLLECTION)) {
                            item = (Layer) decodeLayerCollection(items[i]);
                        } else {
                            item = decodeLayer(items[i]);
                        }
                    }

                    result[i - 1] = item;
                }
                return result;
            } else {
                return null;
            }
        } else {
            String str = json;
            // The element type is the text before the first '-', since class names contain no
            // hyphen; e.g. "int-array" gives "int".
            String type = classType.substring(0, classType.indexOf('-'));

            String key1 = objectOpen + classType;
            String key2 = objectOpen + type;
            // Nests the value under the array name and then under the element name: "int-array"
            // with [1,2] becomes {"int-array":{"int":[1,2]}}, which decode(String) hands to
            // XStream.
            str = key1 + "\":" + key2 + "\":" + str + "}}";
            return decode(str);
        }
    }

    /**
     * Rewrites each array-typed field declared on classType so its JSON list sits under the
     * element class name: "point2Ds":[{...}] becomes
     * "point2Ds":{"com.torrerio.services.iserver2.commontypes.Point2D":[{...}]}. Object elements
     * are rewritten recursively using their own class. Only fields declared on classType itself
     * are examined, not inherited ones. If the class cannot be loaded, a warning is logged and the
     * text is returned unchanged.
     */
    private static String wrapArrayFields(String json, String classType) {
        Class<?> myClass = null;
        String str = json;
        try {
            myClass = Class.forName(classType);
        } catch (Exception e) {
            logger.warn(e.getMessage());
        }
        if (myClass != null) {
            Field[] myFields = myClass.getDeclaredFields();
            if (myFields != null) {
                for (int i = 0; i < myFields.length; i++) {
                    String type = null;
                    int firstC = -1;
                    int lastC = -1;
                    Class<?> fieldType = myFields[i].getType();
                    String fieldName = myFields[i].getName();
                    String[] temp = null;
                    if (fieldType.isArray()) {
                        // The key is the bare field name without quotes, and the flag is false, so
                        // temp[0] ends at the opening quote and temp[1] begins with the name, e.g.
                        // point2Ds":[...]. The lines below move everything up to '[' into temp[0]
                        // and everything after the last ']' into temp[2], leaving only the
                        // bracketed list in temp[1].
                        temp = splitAtField(str, fieldName, false);
                        if (temp != null && temp[1] != null) {
                            firstC = temp[1].indexOf('[');
                            lastC = temp[1].lastIndexOf(']');
                            if (firstC != -1) {
                                temp[0] += temp[1].substring(0, firstC);
                                temp[2] = temp[1].substring(lastC + 1) + temp[2];
                                temp[1] = temp[1].substring(firstC, lastC + 1);
                            }
                        }
                        // Derives the element type from the JVM array name:
                        // "[Lcom.torrerio.services.iserver2.commontypes.Point2D;" loses the ';'
                        // and the leading "[L". "[D" maps to double, and any other name without
                        // ';' maps to int.
                        String name = fieldType.getName();
                        int indexOf = name.indexOf(';');
                        if (indexOf != -1) {
                            type = name.substring(0, indexOf).substring(2);
                        } else {
                            if ("[D".equals(name)) {
                                type = "double";
                            } else {
                                type = "int";
                            }
                        }

                        // A list whose text ends in null is left untouched, as is a field whose
                        // name the key search did not find.
                        if (temp != null && !temp[1].endsWith(nullLiteral)) {
                            try {
                                String[] objs = splitObjects(temp[1]);
                                if (objs != null && objs.length > 0) {
                                    temp[1] = objs[0];
                                    // Only parts whose '{' is at index 0 or 1, that is "{..." or
                                    // ",{...", are objects to recurse into. The first and last
                                    // parts are the bracket prefix and tail and are copied back
                                    // unchanged.
                                    for (int j = 1; j < objs.length - 1; j++) {
                                        if (objs[j].indexOf('{') != -1 && objs[j].indexOf('{') < 2) {
                                            objs[j] = wrapArrayFields(objs[j], type);
                                        }
                                        temp[1] += objs[j];
                                    }
                                    temp[1] += objs[objs.length - 1];
                                }
                            } catch (Exception e) {
                                logger.warn(e.getMessage());
                            }
                            // An empty list "[]" stays bare; anything else is wrapped as
                            // {"elementType":[...]}.
                            if (!"[]".equals(temp[1])) {
                                String key = objectOpen + type;
                                temp[1] = key + "\":" + temp[1] + "}";
                            }
                            // str is reassembled before the next field is searched, so each later
                            // field sees the text already rewritten for the earlier ones.
                            str = temp[0] + temp[1] + temp[2];
                        }
                    }
                }
            }
        }
        return str;
    }

    /**
     * Receives text already wrapped by decodeWrapped. The returnFields and ids lists are wrapped
     * as string and int arrays, and queryLayerParams is decoded as a QueryLayerParam array. The
     * integer codes networkType and returnResultSetInfo become enums. Each field decoded by hand
     * is removed before the rest goes to XStream. When a code is absent, the result gets
     * FeatureType.LINE or ReturnResultSetInfo.RETURNATTRIBUTE.
     */
    private static Object decodeQueryParam(String json) {
        Object queryObj = null;
        if (json != null && json.length() > 0) {
            String[] temp = null;
            String str = json;
            QueryLayerParam[] queryLayerParams = null;
            ReturnResultSetInfo returnResultSetInfo = null;
            FeatureType featureType = null;
            str = wrapFieldValues(str, "returnFields", "string");
            str = wrapFieldValues(str, "ids", "int");
            temp = splitAtField(str, "\"queryLayerParams\"", true);
            if (temp != null) {
                temp[1] = temp[1];
                // The list goes back through decode with the "-array" suffix, so decodeArray wraps
                // it in one piece for XStream.
                queryLayerParams = (QueryLayerParam[]) decode(temp[1], QueryLayerParam.class.getName() + arraySuffix);
                str = temp[0] + temp[2];
            }
            temp = splitAtField(str, "\"networkType\"", true);
            if (temp != null) {
                String value = temp[1];
                if (value != null && value.length() > 0) {
                    int result = Integer.parseInt(value.trim());
                    featureType = FeatureType.parse(FeatureType.class, result);
                }
                str = temp[0] + temp[2];
            }
            temp = splitAtField(str, "\"returnResultSetInfo\"", true);
            if (temp != null) {
                String value = temp[1];
                if (value != null && value.length() > 0) {
                    int result = Integer.parseInt(value.trim());
                    returnResultSetInfo = ReturnResultSetInfo.parse(ReturnResultSetInfo.class, result);
                }
                str = temp[0] + temp[2];
            }
            // The enum and array fields were cut out above, so XStream sees only the remaining
            // fields. The values decoded by hand are assigned afterwards, replacing whatever the
            // generic step left in those fields.
            queryObj = decode(str);
            if (queryObj != null) {
                ((QueryParam) queryObj).queryLayerParams = queryLayerParams;
                if (featureType == null) {
                    featureType = FeatureType.LINE;
                }
                ((QueryParam) queryObj).networkType = featureType;
                if (returnResultSetInfo == null) {
                    returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTE;
                }
                ((QueryParam) queryObj).returnResultSetInfo = returnResultSetInfo;
            }
        }
        return queryObj;
    }

    /**
     * Cuts the shape out, decodes the rest as the wrapped Entity and then sets shape; a missing
     * shape leaves the field null.
     */
    private static Object decodeEntity(String json) {
        Object entityObj = null;
        String str = json;
        Geometry shapeObj = null;
        if (str != null && str.length() > 0) {

            String[] temp = splitAtField(str, "\"shape\"", true);
            if (temp != null) {
                str = temp[0] + temp[2];
                // The shape text goes through decode with the Geometry name, which reaches
                // decodeGeometry through decodeWrapped.
                shapeObj = (Geometry) decode(temp[1], Geometry.class.getName());
            }
            entityObj = decode(str);
            ((Entity) entityObj).shape = shapeObj;
        }
        return entityObj;
    }

    /**
     * Pulls parts, feature, point2Ds and id out of the wrapped text by hand, decodes what remains,
     * then assigns them. The point list is decoded in chunks of at most 3000 characters, which are
     * joined into one array. A missing or empty list leaves point2Ds null, a parts value of "[]"
     * or null leaves parts null, and an absent id becomes 0.
     */
    private static Object decodeGeometry(String json) {
        Object geometryObj = null;
        String str = json;
        if (str != null && str.length() > 0) {
            String[] temp = null;

            int[] parts = null;
            FeatureType featureType = null;

            Point2D[] pts = null;
            // 分别存储中间数组
            ArrayList<Point2D[]> pointsList = new ArrayList<Point2D[]>();

            int ID = 0;

            temp = splitAtField(str, "\"parts\"", true);
            if (temp != null) {
                // parts is a flat int list, so the first ']' closes it. For example, [0,4] is
                // decoded as an int array, while "[]", at two characters, leaves parts null.
                int firstC = temp[1].indexOf('[');
                int lastC = temp[1].indexOf(']');
                if (temp[1] != null && temp[1].length() > 0 && !temp[1].equals(nullLiteral)) {
                    temp[1] = temp[1].substring(firstC, lastC + 1);
                    if (temp[1].length() > 2) {
                        parts = (int[]) decode(temp[1], "int" + arraySuffix);
                    }
                }
                str = temp[0] + temp[2];
            }
            temp = splitAtField(str, "\"feature\"", true);
            if (temp != null) {
                String value = temp[1];
                if (value != null && value.length() > 0) {
                    if (!value.equals(nullLiteral)) {
                        int result = Integer.parseInt(value.trim());
                        featureType = FeatureType.parse(FeatureType.class, result);
                    }
                }
                str = temp[0] + temp[2];
            }
            temp = splitAtField(str, "\"point2Ds\"", true);
            if (temp != null) {
                str = temp[0] + temp[2];
                int firstC = temp[1].indexOf('[');
                int lastC = temp[1].indexOf(']');
                // Keeps only the text between the first '[' and the first ']', since point objects
                // hold no brackets. If either bracket is missing, the list becomes empty and no
                // points are decoded.
                temp[1] = (firstC == -1 || lastC == -1) ? "" : temp[1].substring(firstC + 1, lastC);
                // 点串按每段不超过 3000 个字符分别解析为 Point2D[] 存储
                int num = 0;
                if (temp[1].length() > 2) {
                    // 只要剩余字符长度大于 3000 就截取一段解析为 Point2D[] 并存储
                    while (temp[1].length() > 3000) {
                        // Each chunk ends at the last '}' within the first 3000 characters, so no
                        // point object is cut in half. The remainder restarts two characters
                        // later, skipping that '}' and the comma after it. For example, with a '}'
                        // at index 2990 the chunk covers 0..2990 and the rest begins at 2992.
                        int latLast = temp[1].substring(0, 3000).lastIndexOf('}');
                        String subStr = temp[1].substring(0, latLast + 1);
                        temp[1] = temp[1].substring(latLast + 2);
                        subStr = "[" + subStr + "]";
                        pts = (Point2D[]) decode(subStr, Point2D.class.getName() + arraySuffix);
                        // num totals the points over all chunks so that the joined array can be
                        // sized exactly before copying.
                        num += pts.length;
                        pointsList.add(pts);
                    }
                    // 解析剩余的点串
                    String strTemp = "[" + temp[1] + "]";
                    pts = (Point2D[]) decode(strTemp, Point2D.class.getName() + arraySuffix);
                    num += pts.length;
                    pointsList.add(pts);

                    // Copies the chunks in their original order into one array; num is reused as
                    // the write offset.
                    pts = new Point2D[num];
                    num = 0;
                    for (int j = 0; j < pointsList.size(); j++) {
                        Point2D[] pointsTempArr = pointsList.get(j);
                        System.arraycopy(pointsTempArr, 0, pts, num, pointsTempArr.length);
                        num += pointsTempArr.length;
                    }
                }
            }
            // The id search runs after parts, feature and point2Ds have been cut out, so only text
            // outside those fields is searched.
            temp = splitAtField(str, "\"id\"", true);
            if (temp != null) {
                String idStr = temp[1];
                if (idStr != null && idStr.length() > 0) {
                    if (!idStr.equals(nullLiteral)) {
                        // 解析后某些id值带引号
                        idStr = idStr.trim();
                        if (idStr.startsWith("\"")) {
                            idStr = idStr.substring(1);
                        }
                        if (idStr.endsWith("\"")) {
                            idStr = idStr.substring(0, idStr.length() - 1);
                        }
                        int result = Integer.parseInt(idStr);
                        // An id of -1 is stored as 0, the same value used when the id is absent or
                        // null.
                        ID = (result == -1 ? 0 : result);
                    }
                }
                str = temp[0] + temp[2];
            }
            geometryObj = decode(str);
            ((Geometry) geometryObj).feature = featureType;
            ((Geometry) geometryObj).point2Ds = pts;
            ((Geometry) geometryObj).parts = parts;
            ((Geometry) geometryObj).id = ID;
        }
        return geometryObj;
    }

    /**
     * Cuts out operateRegion, decoded as a Geometry, and the integer code operation, converted to
     * OverlayAnalystType. It then decodes the rest and assigns both; an absent field leaves its
     * value null.
     */
    private static Object decodeOverlayParam(String json) {
        OverlayParam overlayObj = null;
        String str = json;
        OverlayAnalystType type = null;
        Geometry geo = null;
        if (str != null && str.length() > 0) {
            String[] temp = null;
            temp = splitAtField(str, "\"operateRegion\"", true);
            if (temp != null) {
                str = temp[0] + temp[2];
                geo = (Geometry) decode(temp[1], Geometry.class.getName());
            }
            temp = splitAtField(str, "\"operation\"", true);
            if (temp != null) {
                String value = temp[1];
                if (value != null && value.length() > 0) {
                    int result = Integer.parseInt(value.trim());
                    type = OverlayAnalystType.parse(OverlayAnalystType.class, result);
                }
                str = temp[0] + temp[2];
            }
            overlayObj = (OverlayParam) decode(str);
            overlayObj.operation = type;
            overlayObj.operateRegion = geo;
        }
        return overlayObj;
    }

    /**
     * Removes the subLayers list and decodes the remaining text as a plain Layer through
     * decodeLayer. It copies that layer's properties into a new LayerCollection built on the same
     * layer setting, then adds each decodable sub-layer in order. Returns null for empty text, or
     * when decodeLayer returns null because the text has no usable layerSetting.
     */
    private static Object decodeLayerCollection(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        String str = json;
        String[] temp = null;
        LayerCollection layerCollection = null;

        Layer layer = null;
        String[] subLayers = null;
        // 解析子图层
        temp = splitAtField(str, "\"subLayers\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            // splitObjects yields a prefix, one part per sub-layer and a tail; decodeLayer strips
            // each part's leading comma itself.
            subLayers = splitObjects(temp[1]);
        }
        layer = decodeLayer(str);
        if (layer != null) {
            layerCollection = new LayerCollection(layer.getLayerSetting());
            layerCollection.caption = layer.caption;
            layerCollection.description = layer.description;
            layerCollection.displayFilter = layer.displayFilter;
            layerCollection.isSymbolScalable = layer.isSymbolScalable;
            layerCollection.maxScale = layer.maxScale;
            layerCollection.minScale = layer.minScale;
            layerCollection.minVisibleGeometrySize = layer.minVisibleGeometrySize;
            layerCollection.name = layer.name;
            layerCollection.opaqueRate = layer.opaqueRate;
            layerCollection.queryable = layer.queryable;
            layerCollection.visible = layer.visible;

            if (subLayers != null) {
                for (int i = 1; i < subLayers.length - 1; i++) {
                    Layer subLayer = decodeLayer(subLayers[i]);
                    if (subLayer != null) {
                        layerCollection.addLayer(subLayer);
                    }
                }
            }
        }
        return layerCollection;

    }

    /**
     * Reads the integer layerSettingType, removes it, and decodes the rest as the setting class
     * that code selects, then sets the enum explicitly. Returns null for empty text, for a missing
     * or empty type, or for a code that matches none of the five LayerSettingType values checked.
     */
    private static LayerSetting decodeLayerSetting(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        LayerSetting layerSetting = null;
        int type = 0;

        // 检索图层类型字段layerSettingType
        String[] temp = splitAtField(json, "\"layerSettingType\"", true);
        if (temp != null && temp.length > 0) {
            if (temp[1] != null && temp[1].length() > 0) {
                // The code text has already been trimmed by splitAtField; a value that is not an
                // integer, such as null, throws NumberFormatException here.
                type = Integer.parseInt(temp[1]);
                // 标准的map图层
                if (type == LayerSettingType.SUPERMAP.value()) {
                    // SUPERMAP settings go straight to decodeSuperMapLayerSetting; the other kinds
                    // go back through decode with their class name and are routed from there.
                    layerSetting = decodeSuperMapLayerSetting(temp[0] + temp[2]);
                    layerSetting.layerSettingType = LayerSettingType.SUPERMAP;
                } else if (type == LayerSettingType.WFS.value()) {
                    layerSetting = (LayerSetting) decode(temp[0] + temp[2], WfsLayerSetting.class.getName());
                    layerSetting.layerSettingType = LayerSettingType.WFS;
                } else if (type == LayerSettingType.WMS.value()) {
                    layerSetting = (LayerSetting) decode(temp[0] + temp[2], WmsLayerSetting.class.getName());
                    layerSetting.layerSettingType = LayerSettingType.WMS;
                } else if (type == LayerSettingType.SUPERMAPCOLLECTION.value()) {
                    layerSetting = (LayerSetting) decode(temp[0] + temp[2], SuperMapCollectionLayerSetting.class
                            .getName());
                    layerSetting.layerSettingType = LayerSettingType.SUPERMAPCOLLECTION;
                } else if (type == LayerSettingType.COLLECTION.value()) {
                    layerSetting = (LayerSetting) decode(temp[0] + temp[2], LayerSetting.class.getName());
                    layerSetting.layerSettingType = LayerSettingType.COLLECTION;
                }
            }
        }
        return layerSetting;
    }

    /**
     * Extracts theme, datasetInfo, style and joinItems, reads the superMapLayerType and
     * layerSettingType codes, decodes the remainder as a SuperMapLayerSetting and assigns the
     * extracted values. When a theme was decoded, the result is replaced by new
     * SuperMapLayerSetting(theme, layerSetting), built from both.
     */
    private static SuperMapLayerSetting decodeSuperMapLayerSetting(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        String str = json;
        String[] temp = null;
        Theme theme = null;
        DatasetInfo datasetInfo = null;
        Style style = null;
        JoinItem[] items = null;
        SuperMapLayerType superLayerType = null;
        LayerSettingType layerSettingType = null;
        SuperMapLayerSetting layerSetting = null;
        // 截取theme字段数据
        temp = splitAtField(str, "\"theme\"", true);
        if (temp != null) {
            // The theme's kind is chosen by its integer themeType; the code is removed and the
            // rest of the theme text goes to the matching theme decoder. A missing code, or one
            // outside the seven checked, leaves theme null.
            String[] themeTypeParts = splitAtField(temp[1], "\"themeType\"", true);
            if (themeTypeParts != null) {
                if (themeTypeParts[1] != null && themeTypeParts[1].length() > 0) {
                    int themeType = Integer.parseInt(themeTypeParts[1]);
                    if (themeType == ThemeType.DOTDENSITY.value()) {
                        theme = decodeThemeDotDensity(themeTypeParts[0] + themeTypeParts[2]);
                    } else if (themeType == ThemeType.GRADUATEDSYMBOL.value()) {
                        theme = decodeThemeGraduatedSymbol(themeTypeParts[0] + themeTypeParts[2]);
                    } else if (themeType == ThemeType.GRAPH.value()) {
                        theme = decodeThemeGraph(themeTypeParts[0] + themeTypeParts[2]);
                    } else if (themeType == ThemeType.LABEL.value()) {
                        theme = decodeThemeLabel(themeTypeParts[0] + themeTypeParts[2]);
                    } else if (themeType == ThemeType.RANGE.value()) {
                        theme = decodeThemeRange(themeTypeParts[0] + themeTypeParts[2]);
                    } else if (themeType == ThemeType.UNIQUE.value()) {
                        theme = decodeThemeUnique(themeTypeParts[0] + themeTypeParts[2]);
                    } else if (themeType == ThemeType.GRIDRANGE.value()) {
                        theme = decodeThemeGridRange(themeTypeParts[0] + themeTypeParts[2]);
                    }
                }
            }
            // The theme is cut out before datasetInfo and style are searched, so a "style" key
            // inside the theme cannot be taken for the setting's own style.
            str = temp[0] + temp[2];
        }
        // 截取字段datasetInfo
        temp = splitAtField(str, "\"datasetInfo\"", true);
        if (temp != null && temp.length > 0) {
            // decodeDatasetInfo receives only the nested object text, with the key and colon
            // already removed.
            datasetInfo = decodeDatasetInfo(temp[1]);
            str = temp[0] + temp[2];
        }
        // 截取字段style
        temp = splitAtField(str, styleKey, true);
        if (temp != null) {
            str = temp[0] + temp[2];
            style = decodeStyle(temp[1]);
        }
        // 截取字段joinItems
        temp = splitAtField(str, "\"joinItems\"", true);
        if (temp != null) {
            // splitAtField returns three parts, so the loop decodes only temp[1], the joinItems
            // list, while the rebuilt text keeps temp[0] and temp[2].
            str = temp[0] + temp[temp.length - 1];
            for (int i = 1; i < temp.length - 1; i++) {
                items = decodeJoinItems(temp[i]);
            }
        }
        // 截取字段superMapLayerType
        temp = splitAtField(str, "\"superMapLayerType\"", true);
        // This code and layerSettingType below are read but not removed from str, so their number
        // text stays in what decodeWrapped receives; the enum values assigned afterwards replace
        // what that step leaves in these fields.
        if (temp != null) {
            int type = Integer.parseInt(temp[1]);
            superLayerType = SuperMapLayerType.parse(SuperMapLayerType.class, type);
        }

        // 截取字段layerSettingType
        temp = splitAtField(str, "\"layerSettingType\"", true);
        if (temp != null) {
            int type = Integer.parseInt(temp[1]);
            layerSettingType = LayerSettingType.parse(LayerSettingType.class, type);
        }
        layerSetting = (SuperMapLayerSetting) decodeWrapped(str, SuperMapLayerSetting.class.getName());
        layerSetting.datasetInfo = datasetInfo;
        layerSetting.style = style;
        layerSetting.superMapLayerType = superLayerType;
        layerSetting.layerSettingType = layerSettingType;
        // 不给joinItems设置空值
        if (items != null && items.length > 0) {
            layerSetting.joinItems = items;
        }
        if (theme != null) {
            layerSetting = new SuperMapLayerSetting(theme, layerSetting);
        }
        return layerSetting;
    }

    /**
     * 将 JSON 串解码为 JoinItem 数组。
     */
    public static JoinItem[] decodeJoinItems(String json) {
        // Public entry for a JSON list of join items. Null or empty text gives a zero-length
        // array. Otherwise one leading comma is dropped, the list is split with splitObjects, and
        // each object is decoded by decodeJoinItem. Math.max guards the size: text with no object
        // splits into an empty array and yields zero items, while [{...},{...}] gives four parts
        // and two items.
        if (json == null || json.length() == 0) {
            return new JoinItem[0];
        }
        String str = json;
        JoinItem[] joinItems = null;
        String[] temp = null;

        if (json.startsWith(",")) {
            str = json.substring(1);
        }
        temp = splitObjects(str);
        if (temp != null) {
            for (int i = 1; i < temp.length - 1; i++) {
                temp[i] = temp[i].trim();
                if (temp[i].startsWith(",")) {
                    temp[i] = temp[i].substring(1);
                }
            }
            joinItems = new JoinItem[Math.max(temp.length - 2, 0)];
            for (int j = 1; j < temp.length - 1; j++) {
                joinItems[j - 1] = decodeJoinItem(temp[j]);
            }
        }
        return joinItems;
    }

    /**
     * Strips one leading comma, cuts the integer joinType out and converts it to a JoinType enum,
     * then decodes the rest as a JoinItem through decodeWrapped and assigns the enum. Null or
     * empty text returns null.
     */
    public static JoinItem decodeJoinItem(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        String str = json;

        if (json.startsWith(",")) {
            str = json.substring(1);
        }
        String[] tempStr = null;
        JoinType item = null;
        tempStr = splitAtField(str, "\"joinType\"", true);
        if (tempStr != null) {
            str = tempStr[0] + tempStr[2];
            int result = Integer.parseInt(tempStr[1]);
            item = JoinType.parse(JoinType.class, result);
        }
        JoinItem itemObj = (JoinItem) decodeWrapped(str, JoinItem.class.getName());
        itemObj.joinType = item;
        return itemObj;
    }

    /**
     * Extracts defaultStyle, makeDefaultParam and the items list, decodes the remainder as a
     * ThemeUnique and assigns them, always setting themeType to UNIQUE. Items are assigned only
     * when at least one was found, so an absent or empty list leaves the field as the generic
     * decode made it.
     */
    private static ThemeUnique decodeThemeUnique(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        ThemeUnique themeUnique = null;
        String str = null;
        String[] temp = null;
        Style defaultStyle = null;
        ThemeUnique.ThemeUniqueParam makeDefaultParam = null;
        ThemeUniqueItem[] themeItems = null;

        str = json;
        temp = splitAtField(json, "\"defaultStyle\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            defaultStyle = decodeStyle(temp[1]);
        }

        temp = splitAtField(str, "\"makeDefaultParam\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            makeDefaultParam = decodeThemeUniqueParam(temp[1]);
        }
        ArrayList<ThemeUniqueItem> itemsList = new ArrayList<ThemeUniqueItem>();
        temp = splitAtField(str, itemsKey, true);
        if (temp != null) {
            str = temp[0] + temp[2];
            // splitCommaSeparatedObjects has already stripped each object's leading comma; indexes
            // 1 to length-2 skip its prefix and tail parts.
            String[] itemsStr = splitCommaSeparatedObjects(temp[1]);

            if (itemsStr != null) {
                for (int i = 1; i < itemsStr.length - 1; i++) {
                    itemsList.add(decodeThemeUniqueItem(itemsStr[i]));
                }
            }
        }
        themeUnique = (ThemeUnique) decodeWrapped(str, ThemeUnique.class.getName());
        themeUnique.defaultStyle = defaultStyle;
        themeUnique.makeDefaultParam = makeDefaultParam;
        themeUnique.themeType = ThemeType.UNIQUE;

        if (itemsList.size() > 0) {
            themeItems = itemsList.toArray(new ThemeUniqueItem[itemsList.size()]);
            themeUnique.items = themeItems;
        }
        return themeUnique;
    }

    /**
     * Follows the same steps as decodeThemeUnique but without a default style. makeDefaultParam
     * and items are cut out, the rest is decoded as ThemeGridRange, themeType is fixed to
     * GRIDRANGE, and items is assigned only when the list is non-empty.
     */
    private static ThemeGridRange decodeThemeGridRange(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        ThemeGridRange themeRange = null;
        String str = json;
        String[] temp = null;
        ThemeGridRange.ThemeGridRangeParam makeDefaultParam = null;
        ThemeGridRangeItem[] themeItems = null;

        temp = splitAtField(str, "\"makeDefaultParam\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            makeDefaultParam = decodeThemeGridRangeParam(temp[1]);
        }

        ArrayList<ThemeGridRangeItem> itemsList = new ArrayList<ThemeGridRangeItem>();
        temp = splitAtField(str, itemsKey, true);
        if (temp != null) {
            str = temp[0] + temp[2];
            String[] itemsStr = splitCommaSeparatedObjects(temp[1]);

            if (itemsStr != null && itemsStr.length > 0) {
                for (int i = 1; i < itemsStr.length - 1; i++) {
                    itemsList.add(decodeThemeGridRangeItem(itemsStr[i]));
                }
            }
        }
        themeRange = (ThemeGridRange) decodeWrapped(str, ThemeGridRange.class.getName());
        themeRange.themeType = ThemeType.GRIDRANGE;
        themeRange.makeDefaultParam = makeDefaultParam;

        if (itemsList.size() > 0) {
            themeItems = itemsList.toArray(new ThemeGridRangeItem[itemsList.size()]);
            themeRange.items = themeItems;
        }
        return themeRange;
    }

    /**
     * Only a leading comma needs removing; this item has no fields decoded by hand.
     */
    private static ThemeGridRangeItem decodeThemeGridRangeItem(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        String str = json;

        if (str.startsWith(",")) {
            str = str.substring(1);
        }
        return (ThemeGridRangeItem) decodeWrapped(str, ThemeGridRangeItem.class.getName());
    }

    /**
     * Returns null for null, empty or "null" text. Otherwise it converts colorGradientType to its
     * enum, decodes the rest as the nested ThemeUniqueParam class and assigns the enum, which
     * stays null when the key is absent.
     */
    private static ThemeUnique.ThemeUniqueParam decodeThemeUniqueParam(String json) {
        ThemeUnique.ThemeUniqueParam themeUniqueParam = null;
        if (json != null && json.length() > 0 && !json.equals(nullLiteral)) {
            String str = json;
            String[] temp = null;
            ColorGradientType type = null;
            temp = splitAtField(json, "\"colorGradientType\"", true);
            if (temp != null) {
                str = temp[0] + temp[2];
                int result = Integer.parseInt(temp[1]);
                type = ColorGradientType.parse(ColorGradientType.class, result);
            }
            themeUniqueParam = (ThemeUnique.ThemeUniqueParam) decodeWrapped(str,
                    ThemeUnique.ThemeUniqueParam.class.getName());
            themeUniqueParam.colorGradientType = type;
        }
        return themeUniqueParam;
    }

    /**
     * Strips a leading comma, decodes the item's style separately through decodeStyle and the rest
     * through decodeWrapped.
     */
    private static ThemeUniqueItem decodeThemeUniqueItem(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        String str = json;
        if (str.startsWith(",")) {
            str = str.substring(1);
        }

        String[] temp = null;
        Style style = null;
        // "Style"字段
        temp = splitAtField(str, styleKey, true);
        if (temp != null) {
            str = temp[0] + temp[2];
            style = decodeStyle(temp[1]);
        }
        ThemeUniqueItem themeUniqueItem = (ThemeUniqueItem) decodeWrapped(str, ThemeUniqueItem.class.getName());
        themeUniqueItem.style = style;
        return themeUniqueItem;
    }

    /**
     * Unlike most theme decoders, this one also returns null for the literal "null", so
     * decodeThemeGraphItem can pass a null rangeSetting straight in. Otherwise it follows the same
     * steps as decodeThemeGridRange, with RANGE as the theme type.
     */
    private static ThemeRange decodeThemeRange(String json) {
        if (json == null || json.length() == 0 || nullLiteral.equals(json)) {
            return null;
        }

        String str = json;
        String[] temp = null;
        ThemeRange themeRange = null;
        ThemeRange.ThemeRangeParam makeDefaultParam = null;
        ThemeRangeItem[] themeItems = null;

        temp = splitAtField(str, "\"makeDefaultParam\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            makeDefaultParam = decodeThemeRangeParam(temp[1]);
        }
        ArrayList<ThemeRangeItem> itemsList = new ArrayList<ThemeRangeItem>();
        temp = splitAtField(str, itemsKey, true);
        if (temp != null) {
            str = temp[0] + temp[2];
            String[] itemsStr = splitCommaSeparatedObjects(temp[1]);

            if (itemsStr != null && itemsStr.length > 0) {
                for (int i = 1; i < itemsStr.length - 1; i++) {
                    itemsList.add(decodeThemeRangeItem(itemsStr[i]));
                }
            }
        }
        themeRange = (ThemeRange) decodeWrapped(str, ThemeRange.class.getName());
        themeRange.themeType = ThemeType.RANGE;
        themeRange.makeDefaultParam = makeDefaultParam;

        if (itemsList.size() > 0) {
            themeItems = itemsList.toArray(new ThemeRangeItem[itemsList.size()]);
            themeRange.items = themeItems;
        }
        return themeRange;
    }

    /**
     * Converts the colorGradientType and rangeMode codes to enums, each cut out before the next
     * search, then decodes the rest. Null, empty or "null" text gives null.
     */
    private static ThemeGridRange.ThemeGridRangeParam decodeThemeGridRangeParam(String json) {
        ThemeGridRange.ThemeGridRangeParam themeRangeParam = null;
        if (json != null && json.length() > 0 && !json.equals(nullLiteral)) {
            String str = json;
            String[] temp = null;
            ColorGradientType type = null;
            temp = splitAtField(json, "\"colorGradientType\"", true);
            if (temp != null) {
                str = temp[0] + temp[2];
                int result = Integer.parseInt(temp[1]);
                type = ColorGradientType.parse(ColorGradientType.class, result);
            }
            RangeMode rangeMode = null;
            temp = splitAtField(str, "\"rangeMode\"", true);
            if (temp != null) {
                str = temp[0] + temp[2];
                int result = Integer.parseInt(temp[1]);
                rangeMode = RangeMode.parse(RangeMode.class, result);
            }
            themeRangeParam = (ThemeGridRange.ThemeGridRangeParam) decodeWrapped(str,
                    ThemeGridRange.ThemeGridRangeParam.class.getName());
            themeRangeParam.rangeMode = rangeMode;
            themeRangeParam.colorGradientType = type;
        }
        return themeRangeParam;
    }

    /**
     * Follows the same steps as decodeThemeGridRangeParam, applied to the range theme's nested
     * parameter class.
     */
    private static ThemeRange.ThemeRangeParam decodeThemeRangeParam(String json) {
        ThemeRange.ThemeRangeParam themeRangeParam = null;
        if (json != null && json.length() > 0 && !json.equals(nullLiteral)) {
            String str = json;
            String[] temp = null;
            ColorGradientType type = null;
            temp = splitAtField(json, "\"colorGradientType\"", true);
            if (temp != null) {
                str = temp[0] + temp[2];
                int result = Integer.parseInt(temp[1]);
                type = ColorGradientType.parse(ColorGradientType.class, result);
            }
            RangeMode rangeMode = null;
            temp = splitAtField(str, "\"rangeMode\"", true);
            if (temp != null) {
                str = temp[0] + temp[2];
                int result = Integer.parseInt(temp[1]);
                rangeMode = RangeMode.parse(RangeMode.class, result);
            }
            themeRangeParam = (ThemeRange.ThemeRangeParam) decodeWrapped(str, ThemeRange.ThemeRangeParam.class.getName());
            themeRangeParam.rangeMode = rangeMode;
            themeRangeParam.colorGradientType = type;
        }
        return themeRangeParam;
    }

    /**
     * Follows the same steps as decodeThemeUniqueItem for range items: a leading comma is dropped
     * and the style is decoded separately.
     */
    private static ThemeRangeItem decodeThemeRangeItem(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        String str = json;
        if (str.startsWith(",")) {
            str = str.substring(1);
        }
        String[] temp = null;
        Style style = null;
        // 解析"Style"字段
        temp = splitAtField(str, styleKey, true);
        if (temp != null) {
            str = temp[0] + temp[2];
            style = decodeStyle(temp[1]);
        }
        ThemeRangeItem themeRangeItem = (ThemeRangeItem) decodeWrapped(str, ThemeRangeItem.class.getName());
        themeRangeItem.style = style;
        return themeRangeItem;
    }

    /**
     * Extracts items, backStyle, labelBackShape, leaderLineStyle, uniformStyle and
     * overLengthLabelMode, decodes the rest as a ThemeLabel and assigns them, with themeType fixed
     * to LABEL. Items are cut first, so the later key searches see only the theme's own fields.
     */
    private static ThemeLabel decodeThemeLabel(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        String str = json;
        String[] temp = null;
        ThemeLabel themeLabelParam = null;
        Style backStyle = null;
        LabelBackShape labelBackShape = null;
        Style leaderLineStyle = null;
        OverLengthLabelMode mode = null;
        TextStyle TextStyle = null;
        // 检索"items"字段
        ArrayList<ThemeLabelItem> itemsList = new ArrayList<ThemeLabelItem>();
        ThemeLabelItem[] themeItems = null;
        temp = splitAtField(str, itemsKey, true);
        if (temp != null) {
            // Plain splitObjects is enough here, because decodeThemeLabelItem drops each part's
            // leading comma itself.
            String[] itemsStr = splitObjects(temp[1]);

            if (itemsStr != null && itemsStr.length > 0) {
                for (int i = 1; i < itemsStr.length - 1; i++) {
                    itemsList.add(decodeThemeLabelItem(itemsStr[i]));
                }
            }
            // splitAtField always returns three parts when it finds the key, so temp[temp.length -
            // 1] is temp[2].
            str = temp[0] + temp[temp.length - 1];
        }

        // 检索"backStyle"字段
        temp = splitAtField(str, "\"backStyle\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            backStyle = decodeStyle(temp[1]);
        }

        // 检索"labelBackShape"字段

        temp = splitAtField(str, "\"labelBackShape\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            String value = temp[1];
            int result = 0;
            // A code that is not an integer, such as null, falls back to LabelBackShape.NONE
            // instead of throwing.
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
                result = LabelBackShape.NONE.value();
            }
            labelBackShape = LabelBackShape.parse(LabelBackShape.class, result);
        }

        // 检索"leaderLineStyle"字段
        temp = splitAtField(str, "\"leaderLineStyle\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            leaderLineStyle = decodeStyle(temp[1]);
        }
        // 检索"uniformStyle"字段
        temp = splitAtField(str, "\"uniformStyle\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            TextStyle = decodeTextStyle(temp[1]);
        }
        // 检索"overLengthLabelMode"字段

        temp = splitAtField(str, "\"overLengthLabelMode\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            int result = Integer.parseInt(temp[1]);
            mode = OverLengthLabelMode.parse(OverLengthLabelMode.class, result);
        }

        if (str.startsWith("{{")) {
            str = str.substring(1);
        }
        themeLabelParam = (ThemeLabel) decodeWrapped(str, ThemeLabel.class.getName());
        // 纠正rangeExpression解析为null的字符串问题。
        if ("null".equals(themeLabelParam.rangeExpression)) {
            themeLabelParam.rangeExpression = null;
        }
        themeLabelParam.backStyle = backStyle;
        themeLabelParam.labelBackShape = labelBackShape;
        themeLabelParam.leaderLineStyle = leaderLineStyle;
        themeLabelParam.overLengthLabelMode = mode;
        themeLabelParam.uniformStyle = TextStyle;
        themeLabelParam.themeType = ThemeType.LABEL;

        if (itemsList.size() > 0) {
            themeItems = itemsList.toArray(new ThemeLabelItem[itemsList.size()]);
            themeLabelParam.items = themeItems;
        }
        return themeLabelParam;
    }

    /**
     * Works like the other item decoders, except that its style is a TextStyle, decoded through
     * decodeTextStyle.
     */
    private static ThemeLabelItem decodeThemeLabelItem(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        String str = json;
        if (str.startsWith(",")) {
            str = str.substring(1);
        }

        String[] temp = null;
        TextStyle textStyle = null;
        ThemeLabelItem themeLabelItem = null;
        // "style"字段
        temp = splitAtField(str, styleKey, true);
        if (temp != null) {
            str = temp[0] + temp[2];
            textStyle = decodeTextStyle(temp[1]);
        }
        themeLabelItem = (ThemeLabelItem) decodeWrapped(str, ThemeLabelItem.class.getName());
        themeLabelItem.style = textStyle;
        return themeLabelItem;
    }

    /**
     * Builds the PathParam directly rather than through XStream. networkAnalystParam is decoded
     * through decode with its class name, and hasLeastEdgeCount is true only when its text equals
     * "true" ignoring case. Both searches run on the same unmodified text, and an absent key
     * leaves that field at its initial value.
     */
    private static PathParam decodePathParam(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        String str = json;
        String[] tempStr = null;
        PathParam pathObj = null;

        if (str.startsWith(",")) {
            str = str.substring(1);
        }
        pathObj = new PathParam();
        tempStr = splitAtField(str, networkAnalystParamKey, true);
        if (tempStr != null && tempStr.length > 0) {
            pathObj.networkAnalystParam = (NetworkAnalystParam) decode(tempStr[1],
                    NetworkAnalystParam.class.getName());
        }
        tempStr = splitAtField(str, "\"hasLeastEdgeCount\"", true);
        if (tempStr != null && tempStr.length > 0) {
            pathObj.hasLeastEdgeCount = tempStr[1].equalsIgnoreCase(trueLiteral);
        }
        return pathObj;
    }

    /**
     * Uses the same approach as decodePathParam, reading isEndNodeAssigned as the boolean.
     */
    private static TSPPathParam decodeTSPPathParam(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        String str = json;
        String[] tempStr = null;
        TSPPathParam TSPPathParam = null;

        if (str.startsWith(",")) {
            str = str.substring(1);
        }
        TSPPathParam = new TSPPathParam();
        tempStr = splitAtField(str, networkAnalystParamKey, true);
        if (tempStr != null && tempStr.length > 0) {
            TSPPathParam.networkAnalystParam = (NetworkAnalystParam) decode(tempStr[1],
                    NetworkAnalystParam.class.getName());
        }
        tempStr = splitAtField(str, "\"isEndNodeAssigned\"", true);
        if (tempStr != null && tempStr.length > 0) {
            TSPPathParam.isEndNodeAssigned = tempStr[1].equalsIgnoreCase(trueLiteral);
        }
        return TSPPathParam;
    }

    /**
     * Uses the same approach as decodePathParam, plus maxImpedance parsed as a double and
     * facilityCount as an int; a non-numeric value for either throws NumberFormatException.
     */
    private static ProximityParam decodeProximityParam(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        String str = json;
        String[] tempStr = null;
        ProximityParam proObj = null;

        if (str.startsWith(",")) {
            str = str.substring(1);
        }
        proObj = new ProximityParam();
        tempStr = splitAtField(str, networkAnalystParamKey, true);
        if (tempStr != null && tempStr.length > 0) {
            proObj.networkAnalystParam = (NetworkAnalystParam) decode(tempStr[1],
                    NetworkAnalystParam.class.getName());
        }
        tempStr = splitAtField(str, "\"isFromEvent\"", true);
        if (tempStr != null && tempStr.length > 0) {
            proObj.isFromEvent = tempStr[1].equalsIgnoreCase(trueLiteral);
        }
        tempStr = splitAtField(str, "\"maxImpedance\"", true);
        if (tempStr != null && tempStr.length > 0) {
            proObj.maxImpedance = Double.parseDouble(tempStr[1]);
        }
        tempStr = splitAtField(str, "\"facilityCount\"", true);
        if (tempStr != null && tempStr.length > 0) {
            proObj.facilityCount = Integer.parseInt(tempStr[1]);
        }
        return proObj;
    }

    /**
     * Uses the same approach as decodePathParam for service areas, with a list of weights and two
     * booleans.
     */
    private static ServiceAreaParam decodeServiceAreaParam(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        String str = json;
        String[] tempStr = null;
        ServiceAreaParam serviceObj = null;

        if (str.startsWith(",")) {
            str = str.substring(1);
        }
        serviceObj = new ServiceAreaParam();
        tempStr = splitAtField(str, networkAnalystParamKey, true);
        if (tempStr != null && tempStr.length > 0) {
            serviceObj.networkAnalystParam = (NetworkAnalystParam) decode(tempStr[1],
                    NetworkAnalystParam.class.getName());
        }
        tempStr = splitAtField(str, "\"weights\"", true);
        if (tempStr != null && tempStr.length > 2) {
            // The list is flattened by deleting every bracket and splitting on commas; for
            // example, [1.5,3] becomes "1.5,3" and then the weights 1.5 and 3.0.
            String tempString = tempStr[1].replaceAll("[\\[\\]]", "");
            String[] items = tempString.split(",");
            // 服务区数组
            if (items.length > 0) {
                serviceObj.weights = new double[items.length];
                for (int i = 0; i < items.length; i++) {
                    serviceObj.weights[i] = Double.parseDouble(items[i]);
                }
            }
        }
        tempStr = splitAtField(str, "\"isFromCenter\"", true);
        // 开始节点
        if (tempStr != null && tempStr.length > 2) {
            serviceObj.isFromCenter = tempStr[1].equalsIgnoreCase(trueLiteral);
        }
        tempStr = splitAtField(str, "\"isCenterMutuallyExclusive\"", true);
        // 服务区是否互斥
        if (tempStr != null && tempStr.length > 2) {
            serviceObj.isCenterMutuallyExclusive = tempStr[1].equalsIgnoreCase(trueLiteral);
        }
        return serviceObj;
    }

    /**
     * Decodes the style separately and the rest through decodeWrapped, then fixes themeType to
     * DOTDENSITY.
     */
    private static ThemeDotDensity decodeThemeDotDensity(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        String str = json;
        String[] temp = null;
        Style style = null;
        ThemeDotDensity du = null;

        // 解析"Style"字段
        temp = splitAtField(str, styleKey, true);
        if (temp != null) {
            str = temp[0] + temp[2];
            style = decodeStyle(temp[1]);
        }
        du = (ThemeDotDensity) decodeWrapped(str, ThemeDotDensity.class.getName());
        du.style = style;
        du.themeType = ThemeType.DOTDENSITY;
        return du;
    }

    /**
     * Cuts four styles and the graduatedMode code out in turn, decodes the rest as
     * ThemeGraduatedSymbol, and assigns them with themeType GRADUATEDSYMBOL. The style keys are
     * searched with their quotes, so "zeroStyle" cannot match inside another key.
     */
    private static ThemeGraduatedSymbol decodeThemeGraduatedSymbol(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        String str = json;
        String[] temp = null;
        Style leaderLineStyle = null;
        Style negativeStyle = null;
        Style zeroStyle = null;
        Style positiveStyle = null;
        GraduatedMode graduatedMode = null;
        temp = splitAtField(str, "\"leaderLineStyle\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            leaderLineStyle = decodeStyle(temp[1]);
        }
        temp = splitAtField(str, "\"negativeStyle\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            negativeStyle = decodeStyle(temp[1]);
        }
        temp = splitAtField(str, "\"zeroStyle\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            zeroStyle = decodeStyle(temp[1]);
        }
        temp = splitAtField(str, "\"positiveStyle\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            positiveStyle = decodeStyle(temp[1]);
        }
        temp = splitAtField(str, "\"graduatedMode\"", true);
        if (temp != null) {
            int result = Integer.parseInt(temp[1]);
            graduatedMode = GraduatedMode.parse(GraduatedMode.class, result);
            str = temp[0] + temp[2];
        }
        ThemeGraduatedSymbol tabSymTheme = (ThemeGraduatedSymbol) decodeWrapped(str,
                ThemeGraduatedSymbol.class.getName());
        tabSymTheme.leaderLineStyle = leaderLineStyle;
        tabSymTheme.negativeStyle = negativeStyle;
        tabSymTheme.positiveStyle = positiveStyle;
        tabSymTheme.zeroStyle = zeroStyle;
        tabSymTheme.graduatedMode = graduatedMode;
        tabSymTheme.themeType = ThemeType.GRADUATEDSYMBOL;
        return tabSymTheme;
    }

    /**
     * Cuts out items, the graphType, graduatedMode and graphTextFormat codes and three styles,
     * decodes the rest as ThemeGraph, and assigns everything with themeType GRAPH. Unlike the
     * other themes, items is assigned even when no items were found, as a zero-length array.
     */
    private static ThemeGraph decodeThemeGraph(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        String str = json;
        String[] temp = null;
        TextStyle axesTextStyle = null;
        TextStyle graphTextStyle = null;
        Style leaderLineStyle = null;
        GraduatedMode graduatedMode = null;
        GraphTextFormat graphTextFormat = null;
        GraphType graphType = null;
        ArrayList<ThemeGraphItem> itemsList = new ArrayList<ThemeGraphItem>();
        ThemeGraphItem[] themeItems = null;
        // Items are cut first, so the theme-level key searches below see only the theme's own
        // fields.
        temp = splitAtField(str, itemsKey, true);
        if (temp != null) {
            String[] itemsStr = splitCommaSeparatedObjects(temp[1]);
            if (itemsStr != null && itemsStr.length > 0) {
                for (int i = 1; i < itemsStr.length - 1; i++) {
                    itemsList.add(decodeThemeGraphItem(itemsStr[i]));
                }
            }
            str = temp[0] + temp[temp.length - 1];
        }
        temp = splitAtField(str, "\"graphType\"", true);
        if (temp != null) {
            int result = Integer.parseInt(temp[1]);
            graphType = GraphType.parse(GraphType.class, result);
            str = temp[0] + temp[2];
        }

        temp = splitAtField(str, "\"graduatedMode\"", true);
        if (temp != null) {
            int result = Integer.parseInt(temp[1]);
            graduatedMode = GraduatedMode.parse(GraduatedMode.class, result);
            str = temp[0] + temp[2];
        }
        temp = splitAtField(str, "\"graphTextFormat\"", true);
        if (temp != null) {
            int result = Integer.parseInt(temp[1]);
            graphTextFormat = GraphTextFormat.parse(GraphTextFormat.class, result);
            str = temp[0] + temp[2];
        }
        temp = splitAtField(str, "\"axesTextStyle\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            axesTextStyle = decodeTextStyle(temp[1]);
        }

        temp = splitAtField(str, "\"graphTextStyle\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            graphTextStyle = decodeTextStyle(temp[1]);
        }

        temp = splitAtField(str, "\"leaderLineStyle\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            leaderLineStyle = decodeStyle(temp[1]);
        }

        ThemeGraph themeGraph = (ThemeGraph) decodeWrapped(str, ThemeGraph.class.getName());
        themeGraph.axesTextStyle = axesTextStyle;
        themeGraph.graduatedMode = graduatedMode;
        themeGraph.graphTextFormat = graphTextFormat;
        themeGraph.graphTextStyle = graphTextStyle;
        themeGraph.graphType = graphType;
        themeGraph.leaderLineStyle = leaderLineStyle;
        themeItems = itemsList.toArray(new ThemeGraphItem[itemsList.size()]);
        themeGraph.items = themeItems;
        themeGraph.themeType = ThemeType.GRAPH;
        return themeGraph;
    }

    /**
     * Returns null for null, empty or "null" text. Otherwise it cuts out uniformStyle, decoded as
     * a Style, and rangeSetting, decoded as a ThemeRange, and decodes the rest through
     * decodeWrapped. No leading comma is stripped here, because decodeThemeGraph passes in parts
     * from splitCommaSeparatedObjects.
     */
    private static ThemeGraphItem decodeThemeGraphItem(String json) {
        if (json == null || json.length() == 0 || json.equals(nullLiteral)) {
            return null;
        }
        String str = json;
        String[] temp = null;
        ThemeRange rangeSetting = null;
        Style uniformStyle = null;
        temp = splitAtField(str, "\"uniformStyle\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            uniformStyle = decodeStyle(temp[1]);
        }
        temp = splitAtField(str, "\"rangeSetting\"", true);
        if (temp != null) {
            str = temp[0] + temp[2];
            rangeSetting = decodeThemeRange(temp[1]);
        }
        ThemeGraphItem graphItem = (ThemeGraphItem) decodeWrapped(str, ThemeGraphItem.class.getName());
        graphItem.uniformStyle = uniformStyle;
        graphItem.rangeSetting = rangeSetting;
        return graphItem;
    }

    /**
     * Converts the align code to TextAlignment, with "null" or empty text giving null, cuts it out
     * and decodes the rest as TextStyle. Both branches then set align, so an absent key also
     * leaves it null. Text equal to null in any letter case returns null at once.
     */
    private static TextStyle decodeTextStyle(String json) {
        if (json == null || json.length() == 0 || json.equalsIgnoreCase(nullLiteral)) {
            return null;
        }
        String str = json;
        String[] temp = null;
        TextStyle textStyle = null;
        TextAlignment align = null;
        temp = splitAtField(str, "\"align\"", true);
        if (temp != null) {
            String value = temp[1];
            if (value.equals(nullLiteral) || value.equals("")) {
                align = null;
            } else {
                int result = Integer.parseInt(value);
                align = TextAlignment.parse(TextAlignment.class, result);
            }
            str = temp[0] + temp[2];
            textStyle = (TextStyle) decodeWrapped(str, TextStyle.class.getName());
        } else {
            textStyle = (TextStyle) decodeWrapped(str, TextStyle.class.getName());
        }
        textStyle.align = align;
        return textStyle;
    }

    /**
     * Converts datasetType to its enum, decodes the rest as DatasetInfo and assigns the enum; when
     * the key is absent, datasetType is set to null.
     */
    private static DatasetInfo decodeDatasetInfo(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        // json串字符拷贝
        String str = json;
        String[] temp = null;
        DatasetType type = null;
        DatasetInfo info = null;
        FieldType[] fieldTypes = null;

        temp = splitAtField(str, "\"datasetType\"", true);
        if (temp != null) {
            int result = Integer.parseInt(temp[1]);
            type = DatasetType.parse(DatasetType.class, result);
            str = temp[0] + temp[2];
            info = (DatasetInfo) decodeWrapped(str, DatasetInfo.class.getName());
        } else {
            info = (DatasetInfo) decodeWrapped(str, DatasetInfo.class.getName());
        }
        info.datasetType = type;

        // This search runs on the original json, not on str; that makes no difference to the
        // fieldTypes entry, which only the datasetType cut above could have touched.
        temp = splitAtField(json, "\"fieldTypes\"", true);
        if (temp != null) {
            String value = temp[1];
            // Assumes the value is a bracketed list of integers, e.g. [1,2] gives codes 1 and 2;
            // an empty list or a non-numeric code stops the parse and is logged.
            String[] fields = value.substring(1, value.length() - 1).split(",");
            fieldTypes = new FieldType[fields.length];
            try {
                for (int i = 0; i < fields.length; i++) {
                    int result = Integer.parseInt(fields[i]);
                    fieldTypes[i] = FieldType.parse(FieldType.class, result);
                }
            } catch (NumberFormatException e) {
                logger.warn(e.getMessage());
            }
        }
        return info;
    }

    /**
     * Cuts out fillGradientMode, converts it to FillGradientMode, decodes the rest as Style and
     * assigns the enum; when the key is absent, the field is set to null.
     */
    private static Style decodeStyle(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }

        String str = json;
        String[] temp = null;
        Style style = null;
        FillGradientMode fillGradMode = null;
        temp = splitAtField(str, "\"fillGradientMode\"", true);
        if (temp != null) {
            int result = Integer.parseInt(temp[1]);
            fillGradMode = FillGradientMode.parse(FillGradientMode.class, result);
            style = (Style) decodeWrapped(temp[0] + temp[2], Style.class.getName());
        } else {
            style = (Style) decodeWrapped(str, Style.class.getName());
        }
        style.fillGradientMode = fillGradMode;

        return style;
    }

    /**
     * Strips a leading comma and requires a layerSetting: if it is missing or decodes to null, the
     * method returns null. Otherwise the rest is decoded as a wrapped Layer, and its plain
     * properties are copied into a new Layer constructed with the decoded setting.
     */
    private static Layer decodeLayer(String json) {
        Layer layer = null;
        String str = json;
        if (str != null && str.length() > 0) {
            if (str.startsWith(",")) {
                str = str.substring(1);
            }
            String[] temp = splitAtField(str, "\"layerSetting\"", true);
            LayerSetting layerSetting = null;
            if (temp != null) {
                str = temp[0] + temp[2];
                layerSetting = decodeLayerSetting(temp[1]);
                if (layerSetting != null) {
                    // The Layer that XStream builds only carries the plain properties; the
                    // returned object is a new instance, and properties not copied below are not
                    // taken over from it.
                    Layer wrappedLayer = (Layer) decodeWrapped(str, Layer.class.getName());
                    if (wrappedLayer != null) {
                        layer = new Layer(layerSetting);
                        layer.caption = wrappedLayer.caption;
                        layer.description = wrappedLayer.description;
                        layer.displayFilter = wrappedLayer.displayFilter;
                        layer.isSymbolScalable = wrappedLayer.isSymbolScalable;
                        layer.maxScale = wrappedLayer.maxScale;
                        layer.minScale = wrappedLayer.minScale;
                        layer.minVisibleGeometrySize = wrappedLayer.minVisibleGeometrySize;
                        layer.name = wrappedLayer.name;
                        layer.opaqueRate = wrappedLayer.opaqueRate;
                        layer.queryable = wrappedLayer.queryable;
                        layer.visible = wrappedLayer.visible;
                        layer.symbolScale = wrappedLayer.symbolScale;
                    }
                }
            }
        }
        return layer;
    }

    /**
     * 抽出 surfaceExtractParameter 的 JSON 转成 surfaceExtractParameter
     *
     * @param jsonString surfaceExtractParameter 的 JSON 字符串。
     * @return 解析完毕的对象。
     */
    private static SurfaceExtractParameter decodeSurfaceExtractParameter(String jsonString) {
        // Reads interval, datumValue, smoothness, smoothMethod, resampleTolerance and
        // expectedZValue in that order, cutting each out before the next search, and sets them on
        // a fresh SurfaceExtractParameter. None of the steps checks for a missing key, so the text
        // is expected to hold all six. Null or empty text returns the fresh object with no fields
        // assigned.
        SurfaceExtractParameter surfaceExtractParam = new SurfaceExtractParameter();
        double interval = 0;
        double datumValue = 0;
        int smoothNess = 0;
        SmoothMethod smoothmethod = null;
        double resampleTolerance = 0;
        double[] expectedZValue = null;
        String str = jsonString;
        String[] temp = null;
        if (null != str && str.length() > 0) {
            // 检索interval字段
            temp = splitAtField(str, "\"interval\"", true);
            str = temp[0] + temp[2];
            interval = Double.parseDouble(temp[1]);
            // 检索datumValue字段
            temp = splitAtField(str, "\"datumValue\"", true);
            str = temp[0] + temp[2];
            datumValue = Double.parseDouble(temp[1]);
            // 检索smoothness字段
            temp = splitAtField(str, "\"smoothness\"", true);
            str = temp[0] + temp[2];
            smoothNess = Integer.parseInt(temp[1]);
            // 检索smoothMethod字段
            temp = splitAtField(str, "\"smoothMethod\"", true);
            str = temp[0] + temp[2];
            int smoothmethodTemp = Integer.parseInt(temp[1]);
            // smoothMethod 0 maps to BSPLINE and 1 to POLISH; any other code leaves the method
            // null.
            if (0 == smoothmethodTemp) {
                smoothmethod = SmoothMethod.BSPLINE;
            }
            if (1 == smoothmethodTemp) {
                smoothmethod = SmoothMethod.POLISH;
            }
            // 检索resampleTolerance字段
            temp = splitAtField(str, "\"resampleTolerance\"", true);
            str = temp[0] + temp[2];
            resampleTolerance = Double.parseDouble(temp[1]);
            // 检索expectedZValue字段
            temp = splitAtField(str, "\"expectedZValue\"", true);
            str = temp[0] + temp[2];
            // A list of "[null]" leaves expectedZValues null. Otherwise the list is decoded as a
            // java.lang.Double-array and unboxed element by element.
            if (!temp[1].equals("[null]")) {
                Double[] zValue = (Double[]) decode(temp[1], Double.class.getName() + arraySuffix);
                if (zValue != null) {
                    expectedZValue = new double[zValue.length];
                    for (int i = 0; i < zValue.length; i++) {
                        expectedZValue[i] = zValue[i];
                    }
                }
            }
            surfaceExtractParam.interval = interval;
            surfaceExtractParam.datumValue = datumValue;
            surfaceExtractParam.smoothness = smoothNess;
            surfaceExtractParam.smoothMethod = smoothmethod;
            surfaceExtractParam.resampleTolerance = resampleTolerance;
            surfaceExtractParam.expectedZValues = expectedZValue;
        }
        return surfaceExtractParam;
    }

    /**
     * Wraps each list value of fieldName as {"classType":[...]} so XStream reads it as an array;
     * for example, "ids":[1,2] with "int" becomes "ids":{"int":[1,2]}. Values that are not lists
     * are copied back as they were. Null or "null" text returns null.
     */
    private static String wrapFieldValues(String json, String fieldName, String classType) {
        String str = null;
        if (json != null && !json.trim().equals(nullLiteral)) {
            // split takes a regular expression, but the field names passed here hold no special
            // characters, so it splits on the literal name, quote and colon. The first segment,
            // before any match, is copied as it is.
            String[] temp = json.split(fieldName + "\":");
            StringBuffer tempBuffer = new StringBuffer();
            if (temp != null && temp.length > 0) {
                tempBuffer.append(temp[0]);
                for (int i = 1; i < temp.length; i++) {
                    tempBuffer.append(fieldName);
                    tempBuffer.append("\":");
                    temp[i] = temp[i].trim();
                    if (temp[i].startsWith("[")) {
                        // Example: the segment [1,2],"x":3 becomes {"int":[1,2]} followed by
                        // ,"x":3. Only the first ']' is used, so the list must not contain nested
                        // brackets. Trimming the segment also drops any space after the colon.
                        temp[i] = "{\"" + classType + "\":" + temp[i];
                        int firtS = temp[i].indexOf(']');
                        String first = temp[i].substring(0, firtS + 1);
                        String second = first + "}";
                        temp[i] = second + temp[i].substring(firtS + 1);
                        tempBuffer.append(temp[i]);
                    } else {
                        tempBuffer.append(temp[i]);
                    }
                }
            }
            str = tempBuffer.toString();
        }
        return str;
    }

    /**
     * Finds the first occurrence of key anywhere in str and splits around the value after the
     * first ':' that follows it. It returns [text before the key, key and value, text after], each
     * trimmed, or null when the key is absent or no end is found. For example, key "b" in
     * {"a":1,"b":{"c":2},"d":3}, stripped, gives {"a":1 then {"c":2} then ,"d":3}.
     */
    private static String[] splitAtField(String str, String key, boolean stripKeyAndComma) {
        String[] result = null;
        String s = str;
        int index = s.indexOf(key);
        if (index != -1) {
            String tempStr = s.substring(0, index);
            String tempStr2 = s.substring(index);
            // The value is scanned from the character just after the first colon that follows the
            // key.
            int colInt = tempStr2.indexOf(':');
            char ch[] = tempStr2.toCharArray();
            int quo = 0;
            int braceO = 0; // {
            int bracketO = 0; // [
            int braceC = 0; // }
            int bracketC = 0; // ]
            int i;
            int subIndex = -1;
            for (i = colInt + 1; i < ch.length; i++) {
                if (ch[i] == '"') {
                    quo++;
                }
                if (ch[i] == '{') {
                    braceO++;
                }
                if (ch[i] == '[') {
                    bracketO++;
                }
                if (ch[i] == '}') {
                    braceC++;
                }
                if (ch[i] == ']') {
                    bracketC++;
                }
                // An odd quote count means the scan is inside a string, so commas and braces there
                // are ignored and a value such as "A,B" stays whole.
                if (quo % 2 == 0) {
                    // 匹配,字段
                    if (braceO == 0 && braceC == 0 && bracketO == 0 && bracketC == 0) {
                        // A scalar such as 3 or "x" ends when the next character is '}' or ',';
                        // subIndex is set just past its last character.
                        if ((ch[i + 1] == '}') || (ch[i + 1] == ',')) {
                            subIndex = i + 1;
                            break;
                        }
                        // 匹配{}字段或字段{}个数相等
                    } else if (braceO == braceC && bracketO == bracketC) {
                        // A braced or bracketed value ends at the character that balances the
                        // counts, e.g. the closing '}' of {"c":2}.
                        subIndex = i + 1;
                        break;
                    }
                }
            }
            if (subIndex != -1) {
                result = new String[3];
                result[0] = tempStr;
                // At this point result[1] still includes the key and colon; the flag below decides
                // whether they are removed.
                result[1] = tempStr2.substring(0, subIndex);
                result[2] = tempStr2.substring(subIndex);

                result[0] = result[0].trim();
                result[1] = result[1].trim();
                result[2] = result[2].trim();
                // 适用对象字段，去掉一侧多余的","
                if (stripKeyAndComma) {
                    if (result[0].endsWith(",")) {
                        result[0] = result[0].substring(0, result[0].length() - 1);
                    } else if (result[2].startsWith(",")) {
                        result[2] = result[2].substring(1);
                    }
                    // 检索到": "时去掉字段
                    result[1] = result[1].substring(result[1].indexOf(':') + 1);
                }
            }
        }
        return result;
    }

}
