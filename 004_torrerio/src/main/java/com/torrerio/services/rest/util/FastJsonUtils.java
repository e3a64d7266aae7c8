/*
 * Converts objects to and from JSON with fastjson, adding pluggable encode and decode hooks.
 * Encoder resolvers are wrapped as value filters and decoder resolvers as custom deserializers,
 * both kept in static lists shared by every instance. toJson runs the encoder filters and property
 * filters over the object graph; fromJson(String, Class) parses with the custom configuration,
 * which asks each decoder resolver in order before falling back to fastjson's own bean
 * deserializer.
 */
package com.torrerio.services.rest.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.awt.image.BufferedImage;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

import sun.reflect.generics.reflectiveObjects.ParameterizedTypeImpl;

public class FastJsonUtils {

    private static final String NULL_ARGUMENT_MESSAGE_KEY = "CommonUtil.checkArgument.null";
    private static final ResourceManager RESOURCE_MANAGER = new ResourceManager("com.torrerio.services.commons");
    private static final LocLogger LOGGER = LogUtil.getLocLogger(FastJsonUtils.class, RESOURCE_MANAGER);
    /**
     * Shared parser configuration holding every decoder resolver; fromJson(String, Class) is the
     * only method here that parses with it.
     */
    private static FastJSONParserConfig PARSER_CONFIG = new FastJSONParserConfig();
    private static List<JsonEncoderFilter> ENCODER_FILTERS = new ArrayList<JsonEncoderFilter>();

    static {
        // Runs once at class load, so the BufferedImage resolver is first in the list and is
        // consulted before any resolver added later.
        PARSER_CONFIG.setAsmEnable(false);
        PARSER_CONFIG.addIserverDeserializer(new BufferedImageDecorderResolver());
    }

    public FastJsonUtils() {

    }

    /**
     * Adds to the static lists rather than to per-instance state, so two instances built with the
     * same resolvers register each one twice; a null collection throws NullPointerException in the
     * loops.
     */
    public FastJsonUtils(Collection<JsonEncoderResolver> jsonEncoderResolvers, Collection<JsonDecoderResolver> jsonDecoderResolvers) {
        addEncoderResolvers(jsonEncoderResolvers);
        addDecoderResolvers(jsonDecoderResolvers);
    }

    public static void addEncoderResolver(JsonEncoderResolver resolver) {
        // A null resolver is rejected here, though JsonEncoderFilter itself would treat one as a
        // no-op.
        if (resolver == null)
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_MESSAGE_KEY, "resolver"));
        ENCODER_FILTERS.add(new JsonEncoderFilter(resolver));
    }

    public static void addDecoderResolver(JsonDecoderResolver resolver) {
        if (resolver == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    NULL_ARGUMENT_MESSAGE_KEY, "resolver"));
        }
        PARSER_CONFIG.addIserverDeserializer(resolver);
    }

    private void addEncoderResolvers(Collection<JsonEncoderResolver> resolvers) {
        JsonEncoderFilter filter;
        for (JsonEncoderResolver resolver : resolvers) {
            filter = new JsonEncoderFilter(resolver);
            ENCODER_FILTERS.add(filter);
        }
    }

    private void addDecoderResolvers(Collection<JsonDecoderResolver> resolvers) {
        for (JsonDecoderResolver resolver : resolvers) {
            PARSER_CONFIG.addIserverDeserializer(resolver);
        }
    }

    public String toJson(Object resourceObj, PropertyFilter ... propertyFilters) {

        SerializeWriter out = new SerializeWriter();
        JSONSerializer serializer = new JSONSerializer(out);
        serializer.getValueFilters().addAll(ENCODER_FILTERS);
        serializer.getPropertyFilters().add(new PropertyFilter() {
            @Override
            public boolean apply(Object source, String name, Object value) {
                // Drops the bounds property from Geometry objects, matched by exact canonical
                // class name; a subclass has a different name and keeps bounds.
                if (source.getClass().getCanonicalName().equals("com.torrerio.services.components.commontypes.Geometry") && name.equals("bounds")) {
                    return false;
                }
                return true;
            }
        });
        for (PropertyFilter filter : propertyFilters) {
            serializer.getPropertyFilters().add(filter);
        }
        serializer.write(resourceObj);
        SerializeConfig config = new SerializeConfig();
        return out.toString();
    }

    public <T> T fromJson(String jsonStr, Class<T> targetClass) throws JSONException {
        DefaultJSONParser parser = new DefaultJSONParser(jsonStr, PARSER_CONFIG, JSON.DEFAULT_PARSER_FEATURE);
        try {
            return parser.parseObject(targetClass);
        } catch (com.alibaba.fastjson.JSONException e) {
            // Rewraps fastjson's exception as org.json's JSONException, which the signature
            // declares; other runtime exceptions pass through unchanged.
            throw new JSONException(e);
        } finally {
            closeParser(parser);
        }
    }

    private static void closeParser(DefaultJSONParser parser) {
        try {
            // A close failure is swallowed so it cannot replace the result or the exception
            // already leaving fromJson.
            parser.close();
        } catch (com.alibaba.fastjson.JSONException ignore) {

        }
    }

    /**
     * fastjson 只获取到json 原始格式字符串，没有捕获到泛型信息，
     * 泛型被擦除，无法准确还原Map<T, V>中的 T，V以及List<V>中的 V
     *
     * @param tClass Map 的 key
     * @param vClass Map 的 value 或  List 的 item
     */
    public <T, V> Map<T, V> fromJson(String json, Class<T> tClass, Class<V> vClass) {
        // Parses with fastjson's global configuration, so the resolvers registered in this class
        // are not consulted here.
        return JSON.parseObject(json, new TypeReference<Map<T, V>>() {
        }, new Feature[0]);
    }

    public <T> T parseJsonToGenericsObject(String json,TypeReference<T> typeReference){
        // The caller's TypeReference subclass carries the full generic type, so new
        // TypeReference<List<Foo>>(){} yields a List whose items are Foo objects; the global
        // configuration is used, not PARSER_CONFIG.
        return JSON.parseObject(json, typeReference, new Feature[0]);
    }

    private static class JsonEncoderFilter implements ValueFilter {

        private JsonEncoderResolver resolver;

        public JsonEncoderFilter(JsonEncoderResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public Object process(Object object, String propertyName, Object propertyValue) {
            // Replaces a value only when it is non-null, the resolver accepts its runtime class
            // and the formatted result is non-null; in every other case the original value is
            // written.
            if (propertyValue != null && resolver != null && resolver.canEncoder(propertyValue.getClass())) {
                Object formatedValue = resolver.toFormatedObject(propertyValue);
                if (formatedValue != null) {
                    propertyValue = formatedValue;
                }
            }
            return propertyValue;
        }

    }

    private static class FastJSONParserConfig extends ParserConfig {

        private List<JsonDeserializer> deserializers = new ArrayList<JsonDeserializer>();

        public void addIserverDeserializer(JsonDecoderResolver jsonDecoderResolver) {
            this.deserializers.add(new JsonDeserializer(jsonDecoderResolver));
        }

        @Override
        public ObjectDeserializer createJavaBeanDeserializer(Class<?> clazz, Type type) {
            // The first resolver, in registration order, whose canDecoder accepts the class
            // supplies the deserializer; a RuntimeException from canDecoder is logged at debug
            // level and that resolver is skipped.
            for (JsonDeserializer deserializer : deserializers) {
                try {
                    if (!deserializer.canDecoder(clazz)) {
                        continue;
                    }
                    return deserializer;
                } catch (RuntimeException e) {
                    LOGGER.debug(deserializer.resolver.getClass() + " get an error when parse class :  " + clazz + " ; error message is : " + e.getMessage(), e);
                }
            }
            return super.createJavaBeanDeserializer(clazz, type);
        }

        private class JsonDeserializer implements ObjectDeserializer {

            private JsonDecoderResolver resolver;

            public JsonDeserializer(JsonDecoderResolver jsonDecoderResolver) {
                this.resolver = jsonDecoderResolver;
            }

            public boolean canDecoder(Class<?> clazz) {
                return this.resolver.canDecoder(clazz);
            }

            @SuppressWarnings("unchecked")
            public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldname) {
                try {
                    // Parses the next value into a generic JSON structure and turns it back into
                    // text, since resolvers take a JSON string and a target class.
                    String str = parser.parse().toString();
                    if (type instanceof Class) {
                        Class aClass = (Class) type;
                        Object o = this.resolver.toObject(str, aClass);
                        return (T) o;
                    } else if (type instanceof TypeVariable && ((TypeVariable) type).getBounds().length > 0) {
                        Class aClass = (Class) ((TypeVariable) type).getBounds()[0];
                        Object o = this.resolver.toObject(str, aClass);
                        return (T) o;
                    } else if (type instanceof ParameterizedTypeImpl) {
                        // 泛型类型按其原始类型解析
                        ParameterizedTypeImpl parameterizedType = (ParameterizedTypeImpl) type;
                        // Parameterized types are decoded as their raw type, so List<Foo> is
                        // handed to the resolver as List and the element type is not passed on.
                        Class aClass = parameterizedType.getRawType();
                        return (T) this.resolver.toObject(str, aClass);
                    } else {
                        return null;
                    }
                } catch (JSONException ex) {
                    return null;
                } catch (NullPointerException ex) {
                    return null;
                }

            }

            public int getFastMatchToken() {
                return 1;
            }
        }

    }

    private static class BufferedImageDecorderResolver implements JsonDecoderResolver {


        @Override
        public boolean canDecoder(Class clz) {
            // Claims BufferedImage and any subclass, so image fields are decoded through
            // JavaBeanJsonUtils instead of fastjson's bean deserializer.
            return BufferedImage.class.isAssignableFrom(clz);
        }

        @Override
        public Object toObject(String jsonStr, Class cl) throws JSONException {
            return JavaBeanJsonUtils.parseJson(jsonStr, cl);
        }

        @Override
        public Object toObject(String jsonStr, Class cl, DecoderSetting decoderSetting) throws JSONException {
            return this.toObject(jsonStr, cl);
        }
    }
}
