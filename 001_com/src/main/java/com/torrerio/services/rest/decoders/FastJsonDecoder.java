/*
 * Reads request bodies sent as application/fastjson and turns text into objects, maps, lists and
 * sets, passing every parse to FastJSONUtils. As a JAX-RS MessageBodyReader, readFrom reads the
 * whole stream as UTF-8 text and parses it into the requested class. The Decoder overrides use the
 * same parser for callers that already hold a string.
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

@Provider
@Consumes("application/fastjson")
public class FastJsonDecoder extends Decoder implements MessageBodyReader<Object> {
    private static final MediaType  fastJsonMediaType = new MediaType("application/fastjson");

    @Override
    public boolean isReadable(Class<?> aClass,Type type, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {
        // Accepts every class and media type, so the @Consumes annotation is what limits this
        // reader to application/fastjson bodies.
        return true;
    }

    @Override
    public Object readFrom(Class<Object> aClass, Type type, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType, MultivaluedMap<String, String> multivaluedMap, InputStream inputStream) throws IOException, WebApplicationException {
        // The whole body is buffered as one string before parsing.
        String requestContent = IOUtils.toString(inputStream, "UTF-8");
        return FastJSONUtils.parse(requestContent, aClass);
    }

    @Override
    public <T> T toObject(String text, Class<T> targetType) throws Exception {
        return FastJSONUtils.parse(text, targetType);
    }

    @Override
    public Map<String, Object> toMap(String text, Map<String, Class> typeMapping) {

        return FastJSONUtils.parse(text, Map.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> toList(String text, Class<T> elementType) throws Exception {
        // An empty array of elementType is created only to get its array class, for example
        // String[] for String, so the parser returns typed elements.
        T[] array = FastJSONUtils.parse(text, (Class<T[]>) Array.newInstance(elementType, 0).getClass());
        // A null parse result stays null; otherwise the fixed-size Arrays.asList view is copied
        // into an ArrayList that callers can grow or shrink.
        return array == null ? null : new ArrayList<T>(Arrays.asList(array));
    }

    @Override
    public Set toSet(String text, Class elementType) throws Exception {

        return FastJSONUtils.parse(text, Set.class);
    }
    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        return Arrays.asList(fastJsonMediaType);
    }


}
