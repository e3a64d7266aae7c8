/*
 * Reads application/fastjson request bodies and parses strings through FastJSONUtils, both for the
 * JAX-RS runtime as a MessageBodyReader and for direct callers through the Decoder methods. Each
 * method passes the text and a target class to FastJSONUtils.parse, and the only state kept is the
 * static media type.
 */
package com.torrerio.services.rest.decoders;

import com.torrerio.services.util.FastJSONUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;
import org.restlet.data.MediaType;

/**
 * FastJSON的报文解析处理类
 *
 */
@Provider
@Consumes("application/fastjson")
public class FastJsonDecoder extends Decoder implements MessageBodyReader<Object> {
    private static final MediaType FASTJSON_MEDIA_TYPE = new MediaType("application/fastjson");

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {
        // Claims every Java type; the @Consumes annotation is what restricts this reader to
        // application/fastjson bodies.
        return true;
    }

    @Override
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
        // Reads the whole stream as UTF-8, like JsonDecoder.
        return FastJSONUtils.parse(IOUtils.toString(entityStream, "UTF-8"), type);
    }

    @Override
    public <T> T toObject(String text, Class<T> targetClass) throws Exception {
        return (T) FastJSONUtils.parse(text, targetClass);
    }

    @Override
    public Map<String, Object> toMap(String text, Map<String, Class> nameClassMapping) {
        return (Map) FastJSONUtils.parse(text, Map.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> toList(String text, Class<T> elementClass) throws Exception {
        // An empty array of the element type supplies the matching array class, for example
        // elementClass String gives String[].class, so FastJSONUtils.parse is asked for a typed
        // array.
        T[] array = FastJSONUtils.parse(text, (Class<T[]>) Array.newInstance(elementClass, 0).getClass());
        // Arrays.asList is fixed-size, so the elements are copied into an ArrayList that callers
        // can add to; a null parse result stays null.
        return array == null ? null : new ArrayList<T>(Arrays.asList(array));
    }

    @Override
    public Set toSet(String text, Class elementClass) throws Exception {
        return (Set) FastJSONUtils.parse(text, Set.class);
    }

    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        // Single-element fixed-size list; getSupportedMediaTypes only ever hands out copies of it.
        return Arrays.asList(FASTJSON_MEDIA_TYPE);
    }
}
