package com.torrerio.services.util;

import com.torrerio.services.rest.util.FastJsonUtils;

import java.lang.reflect.Array;
import java.util.List;

/**
 * FastJSON 格式的编解码入口：经 FastJsonUtils（带已注册的 JSON 编解码扩展）把对象与 JSON 文本互相转换。
 */
public class FastJSONUtils {
    /**
     * This one instance serves every call, from every thread.
     */
    private static final FastJsonUtils fastJsonUtils = new FastJsonUtils();

    private FastJSONUtils() {
    }

    /** 把 JSON 文本解析为指定类型的对象 */
    public static <T> T parse(String text, Class<T> targetClass) {
        // Null text gives null without reaching the parser.
        if (text == null) {
            return null;
        }
        return fastJsonUtils.fromJson(text, targetClass);
    }

    /** 把对象编码为 JSON 文本 */
    public static String toFastJson(Object obj) {
        return fastJsonUtils.toJson(obj);
    }

    /**
     * 把解析得到的列表或对象数组转为指定元素类型的数组，如 ["a","b"] 转为 String[]；其他值返回 null。
     */
    public static Object listOrObjectArrayToArray(Object value, Class<?> elementClass) {
        Object[] items;
        if (value instanceof List) {
            // toArray gives a new array, so the source list is left unchanged.
            items = ((List<?>) value).toArray();
        } else if (value instanceof Object[]) {
            items = (Object[]) value;
        } else {
            return null;
        }
        Object array = Array.newInstance(elementClass, items.length);
        for (int i = 0; i < items.length; i++) {
            Object item = items[i];
            // Nulls and items already of the element type go in as they are; other items, e.g. a
            // parsed JSON object, are converted to the element type.
            if (item != null && !elementClass.isInstance(item)) {
                item = com.alibaba.fastjson.util.TypeUtils.castToJavaBean(item, elementClass);
            }
            Array.set(array, i, item);
        }
        return array;
    }
}
