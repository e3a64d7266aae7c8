/*
 * Decodes JSON text for internal services, both as the JAX-RS reader for application/json request
 * bodies and through the Decoder conversions, handing all conversion to the JsonConverter that
 * each instance builds in its constructor. Argument checks run first and throw
 * IllegalArgumentException with messages looked up in the CommonsUtilsRest resource bundle.
 * readFrom reads the body as UTF-8 lines, converts it, and turns a JSONException into a
 * bad-request HttpException. Resolvers from addResolvers go through a static JsonConverter method
 * rather than this decoder's converter, while addTypeRestrict changes only this instance's
 * converter.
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
import org.restlet.data.MediaType;
import org.restlet.data.Status;

/**
 * 所有服务内部，json 处理类
 * Class JsonDecoder
 *
 */

@Provider
@Consumes("application/json")
public class JsonDecoder extends Decoder implements MessageBodyReader<Object>{
    private JsonConverter jsonConverter;
    /**
     * Supplies the localized texts for the IllegalArgumentException and HttpException messages
     * below.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/CommonsUtilsRest");
    public JsonDecoder() {
        jsonConverter = new JsonConverter();
    }

    /**
     * Decompose a JSON string to an object of the specified class.
     *
     * @see Decoder#toObject(String, Class)
     */
    @Override
    public <T> T toObject(String text, Class<T> targetType) throws JSONException {
        // Null text returns null here and in toMap, while toList and toSet reject null text;
        // because text is checked first, a null text with a null targetType still returns null
        // instead of throwing.
        if (text == null) {
            return null;
        }
        if (targetType == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.toObject.argument.targetClass.null"));
        }
        return jsonConverter.toObject(text, targetType);
    }

    /**
     * Decompose a JSON string to a map.
     *
     * @see Decoder#toMap(String, Map)
     */
    @Override
    public Map<String, Object> toMap(String text, Map<String, Class> typeMapping) {
        if (text == null) {
            return null;
        }

        if (typeMapping == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.nameClassMapping.null"));
        }
        return jsonConverter.toMap(text, typeMapping);
    }

    /**
     * Decompose a JSON string to a list.
     *
     * @see Decoder#toList(String, Class)
     */
    @Override
    public <T> List<T> toList(String text, Class<T> elementType) throws JSONException {
        if (text == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.text.null"));
        }

        if (elementType == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.elementClass.null"));
        }

        return jsonConverter.toList(text, elementType);
    }

    /**
     * Decompose a JSON string to a set of the specified class.
     *
     * @see Decoder#toSet(String, Class)
     */
    @Override
    public Set toSet(String text, Class elementType) throws JSONException {
        if (text == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.text.null"));
        }

        if (elementType == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.elementClass.null"));
        }

        return jsonConverter.toSet(text, elementType);
    }

    /**
     * The media types supported by this decoder.
     */
    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        // Both plain JSON and application/jsonp are reported as supported media types.
        List<MediaType> ret = new ArrayList<MediaType>();
        ret.add(MediaType.APPLICATION_JSON);
        ret.add(new MediaType("application/jsonp"));
        return ret;
    }

    /**
     * Decode JSONArray to an Object.
     */
    public Object toArray(JSONArray jsonArray, Class arrayElementType)
            throws JSONException {
        // Unlike the other methods, the element type is checked before the input, so a null
        // arrayElementType throws even when jsonArray is null.
        if (arrayElementType == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.arrayElementType.null"));
        }

        if (jsonArray == null) {
            return null;
        }
        return jsonConverter.toArray(jsonArray, arrayElementType);
    }

    /**
     * Decompose a JSON string to a array.
     *
     * @param text             the JSON string.
     * @param arrayElementType the type of array element.
     * @return the decomposed array object.
     */
    public Object toArray(String text, Class arrayElementType)
            throws JSONException {
        if (text == null) {
            return null;
        }
        // The string is parsed into a JSONArray first, so text that is not a JSON array throws
        // JSONException before the element type is ever checked.
        return toArray(new JSONArray(text), arrayElementType);
    }

    /**
     * Register and add a decoder resolver.
     *
     * @param resolvers the registered resolvers.
     */
    public void addResolvers(List<JsonDecoderResolver> resolvers) {
        // A null list is ignored rather than treated as an error.
        if (resolvers == null) {
            return;
        }
        for (JsonDecoderResolver resolver : resolvers) {
            JsonConverter.addDecoderResolver(resolver);
        }
    }

    /**
     * Only this instance's converter receives the restriction, since every JsonDecoder creates its
     * own JsonConverter.
     */
    public void addTypeRestrict(Class objectClass, String fieldName, JsonConverter.FieldInfo fieldInfo){
        jsonConverter.addTypeRestrict(objectClass, fieldName, fieldInfo);
    }



    @Override
    public boolean isReadable(Class<?> aClass, Type type, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {
        // Accepts every class and media type, leaving the @Consumes annotation to restrict this
        // reader to application/json.
        return true;
    }

    @Override
    public Object readFrom(Class<Object> aClass, Type type, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType, MultivaluedMap<String, String> multivaluedMap, InputStream inputStream) throws IOException, WebApplicationException {
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream,"utf-8"));
        StringBuilder stringBuffer = new StringBuilder();
        String line = "";
        // readLine drops line breaks, so lines are joined directly; whitespace between JSON tokens
        // carries no meaning, so the joined text parses the same.
        while ((line = in.readLine()) != null) {
            stringBuffer.append(line);
        }
        String requestContent = stringBuffer.toString();
        Object object = null;
        try {
            // Only JSONException becomes a 400 response with the requestEntity.notValid message;
            // any other exception from the converter propagates unchanged.
            object = jsonConverter.to(requestContent, aClass);
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("requestEntity.notValid"), e);
        }
        return object;
    }

}
