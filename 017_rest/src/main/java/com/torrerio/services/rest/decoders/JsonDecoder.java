/*
 * Parses JSON request bodies into objects, maps, lists, sets and arrays by delegating to one
 * JsonConverter held by each decoder. As a JAX-RS MessageBodyReader it reads the whole entity
 * stream and converts it, turning malformed JSON into a 400 HttpException; as a Decoder it serves
 * application/json and application/jsonp. addTypeRestrict shapes this decoder's converter, while
 * addResolvers registers resolvers through a static JsonConverter method. Bad arguments raise
 * IllegalArgumentException with messages looked up by key.
 */
package com.torrerio.services.rest.decoders;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;
import com.torrerio.services.util.ResourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.restlet.data.Status;

/**
 * JSON 的报文解析处理类
 *
 */
@Provider
@Consumes("application/json")
public class JsonDecoder extends Decoder implements MessageBodyReader<Object> {
    /**
     * The shared converter receives type restrictions from addTypeRestrict; readFrom uses it too,
     * so those restrictions apply there.
     */
    private JsonConverter converter = null;
    /**
     * Looks up error texts by key from resource/CommonsUtilsRest for argument checks and invalid
     * request bodies.
     */
    private ResourceManager resourceManager;

    public JsonDecoder() {
        this.resourceManager = new ResourceManager("resource/CommonsUtilsRest");
        this.converter = new JsonConverter();
    }

    @Override
    public <T> T toObject(String text, Class<T> targetClass) throws JSONException {
        // A null text yields null instead of an error, unlike toList and toSet, which reject it.
        if (text == null) {
            return null;
        }
        if (targetClass == null) {
            throw new IllegalArgumentException(this.resourceManager.getMessage("JsonDecoder.toObject.argument.targetClass.null"));
        }
        return (T) this.converter.toObject(text, targetClass);
    }

    @Override
    public Map<String, Object> toMap(String text, Map<String, Class> nameClassMapping) {
        if (text == null) {
            return null;
        }
        // A null text has already returned null above, so the mapping is only required when there
        // is text to parse.
        if (nameClassMapping == null) {
            throw new IllegalArgumentException(this.resourceManager.getMessage("JsonDecoder.argument.nameClassMapping.null"));
        }
        return this.converter.toMap(text, nameClassMapping);
    }

    @Override
    public <T> List<T> toList(String text, Class<T> elementClass) throws JSONException {
        if (text == null) {
            throw new IllegalArgumentException(this.resourceManager.getMessage("JsonDecoder.argument.text.null"));
        }
        if (elementClass == null) {
            throw new IllegalArgumentException(this.resourceManager.getMessage("JsonDecoder.argument.elementClass.null"));
        }
        return this.converter.toList(text, elementClass);
    }

    @Override
    public Set toSet(String text, Class elementClass) throws JSONException {
        if (text == null) {
            throw new IllegalArgumentException(this.resourceManager.getMessage("JsonDecoder.argument.text.null"));
        }
        if (elementClass == null) {
            throw new IllegalArgumentException(this.resourceManager.getMessage("JsonDecoder.argument.elementClass.null"));
        }
        return this.converter.toSet(text, elementClass);
    }

    @Override
    protected List<org.restlet.data.MediaType> createSupportedMediaTypes() {
        // A new mutable list is built on each call, so the list stored by the base class is not
        // shared between instances.
        List<org.restlet.data.MediaType> supportedMediaTypes = new ArrayList<org.restlet.data.MediaType>();
        supportedMediaTypes.add(org.restlet.data.MediaType.APPLICATION_JSON);
        // jsonp不作为默认类型,需要在supportedMediaTypes里添加
        supportedMediaTypes.add(new org.restlet.data.MediaType("application/jsonp"));
        return supportedMediaTypes;
    }

    /**
     * 此方法只适用于javaBean，不能用于java数组
     *
     * @param jsonText
     * @param arrayElementType
     * @return
     * @throws JSONException
     */
    public Object toArray(JSONArray jsonText, Class arrayElementType) throws JSONException {
        // The element type is checked first, so a null type throws even when the array is null,
        // whereas the String overload returns null for null text before this check is reached.
        if (arrayElementType == null) {
            throw new IllegalArgumentException(this.resourceManager.getMessage("JsonDecoder.argument.arrayElementType.null"));
        }
        if (jsonText == null) {
            return null;
        }
        return this.converter.toArray(jsonText, arrayElementType);
    }

    public Object toArray(String text, Class arrayElementType) throws JSONException {
        if (text == null) {
            return null;
        }
        // Text that is not a JSON array makes the JSONArray constructor throw JSONException to the
        // caller.
        JSONArray json = new JSONArray(text);
        return this.toArray(json, arrayElementType);
    }

    public void addResolvers(List<JsonDecoderResolver> resolvers) {
        if (resolvers == null) {
            return;
        }
        // Each resolver goes to a static JsonConverter method rather than to this decoder's
        // converter instance.
        for (JsonDecoderResolver resolver : resolvers) {
            JsonConverter.addDecoderResolver(resolver);
        }
    }

    public void addTypeRestrict(Class componentType, String propertyName, JsonConverter.FieldInfo target) {
        this.converter.addTypeRestrict(componentType, propertyName, target);
    }

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {
        // Accepts every Java type; @Consumes limits this reader to application/json bodies.
        return true;
    }

    @Override
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
        //设参数字符集为utf-8
        BufferedReader inBuffer = new BufferedReader(new InputStreamReader(entityStream, "utf-8"));
        String line;
        StringBuilder builder = new StringBuilder();
        // Line terminators are dropped as the lines are joined into one string.
        while ((line = inBuffer.readLine()) != null) {
            builder.append(line);
        }
        JsonConverter converter = this.converter;
        String value = builder.toString();
        try {
            // Only JSONException is translated, into 400 Bad Request with the
            // requestEntity.notValid message and the original exception as cause; any other
            // exception from the converter passes through unchanged.
            return converter.to(value, type);
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, this.resourceManager.getMessage("requestEntity.notValid"), e);
        }
    }
}
