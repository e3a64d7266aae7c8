/*
 * Decodes request bodies sent with the application/flex media type, where the JSON sits
 * URL-encoded as the value of a single form field named requestEntity. Every decoding entry point
 * first passes the text through getJsonString, which checks the field name and URL-decodes the
 * value. The resulting JSON then goes to the JSON decoding inherited from JsonDecoder or to
 * JsonConverter. readFrom is the JAX-RS entry point that reads the raw stream. The toList, toMap,
 * toObject and toSet overrides serve callers that already hold the body as a string and return
 * null for null text.
 */
package com.torrerio.services.rest.decoders;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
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
import javax.ws.rs.ext.Provider;

import org.json.JSONException;
import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Status;

@Provider
@Consumes("application/flex")
public class FlexRequestEntityDecoder extends JsonDecoder {
    /**
     * Supplies the error message texts used below, looked up by key.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/rest");

    /**
     * The media types supported by this decoder.
     */
    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        List<MediaType> ret = new ArrayList<MediaType>();
        ret.add(new MediaType("application/flex"));
        return ret;
    }

    /**
     * Decompose a JSON string to a list. 此处传送的列表对象  ，指的是存放相同类型的对象列表
     *
     * @see Decoder#toList(java.lang.String, java.lang.Class)
     */
    @Override
    public List toList(String text, Class elementType) throws JSONException {
        if (text == null) {
            return null;
        }
        text = getJsonString(text);
        return super.toList(text, elementType);
    }

    /**
     * Decompose a JSON string to a map.
     * Map 指的是由 对象组成 对象，其键值对中，键是String类型的 值是随意类型
     *
     * @see Decoder#toMap(String, Map)
     */
    @Override
    public Map<String, Object> toMap(String text, Map<String, Class> typeMapping) {
        if (text == null) {
            return null;
        }
        text = getJsonString(text);
        return super.toMap(text, typeMapping);
    }

    /**
     * Decompose a JSON string to an object of the specified class.
     *
     * @see Decoder#toObject(String, Class)
     */
    @Override
    public Object toObject(String text, Class targetType) throws JSONException {
        if (text == null) {
            return null;
        }
        text = getJsonString(text);
        return super.toObject(text, targetType);
    }

    /**
     * Decompose a JSON string to a set of the specified class.
     * Set 指的是存放相同类型的对象集合
     *
     * @see Decoder#toSet(String, Class)
     */
    @Override
    public Set toSet(String text, Class elementType) throws JSONException {
        if (text == null) {
            return null;
        }
        text = getJsonString(text);
        return super.toSet(text, elementType);
    }

    /**
     * Splitting on "=" means the encoded JSON must not contain a raw "="; for example
     * "requestEntity=%7B%7D" splits into two parts and decodes to "{}", "requestEntity=" leaves
     * one part and fails as a missing key, and "a=b=c" fails as more than one entity.
     */
    public String getJsonString(String text) {
        String trimStr = text.trim();
        String[] data = trimStr.split("=");
        if (data.length == 2) {
            if (!data[0].trim().equals("requestEntity")) {
                throw new IllegalArgumentException(resourceManager.getMessage("FlexRequestEntityDecoder.getJsonString.flexRequestKeyName.error"));
            }
            return Reference.decode(data[1], CharacterSet.UTF_8);
        } else if (data.length == 1) {
            // 请求参数的key未找到
            throw new IllegalArgumentException(resourceManager.getMessage("FlexRequestEntityDecoder.getJsonString.flexRequestKeyName.notFound"));
        } else if (data.length > 2) {
            // 有且只能有一个特定名称(requestEntity)的请求entity参数
            throw new IllegalArgumentException(resourceManager.getMessage("FlexRequestEntityDecoder.getJsonString.flexRequestKeyName.notOnlyOne"));
        }
        // Reached only when the split yields no parts, as for a body made only of "=" characters,
        // in which case callers receive null.
        return null;
    }


    @Override
    public Object readFrom(Class<Object> aClass, Type type, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType, MultivaluedMap<String, String> multivaluedMap, InputStream inputStream) throws IOException, WebApplicationException {
        // readLine drops line breaks, so a body spread over several lines is joined into one
        // string before the "=" split.
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
        StringBuffer stringBuffer = new StringBuffer();
        String line = "";
        while ((line = in.readLine()) != null) {
            stringBuffer.append(line);
        }
        // An IllegalArgumentException from a malformed or wrongly named field passes out
        // unchanged; only JSON parse failures below become a 400 Bad Request.
        String requestContent = getJsonString(stringBuffer.toString());
        JsonConverter jsonConverter = new JsonConverter();
        Object object = null;
        try {
            object = jsonConverter.to(requestContent, aClass);
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("requestEntity.notValid"), e);
        }
        return object;
    }

}
