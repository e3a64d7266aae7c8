/*
 * Writes objects as application/fastjson text produced by FastJSONUtils.toFastJson, both as a
 * JAX-RS MessageBodyWriter and as a Restlet Encoder; both paths encode the text as UTF-8.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.util.FastJSONUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;
import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * 使用 FastJSON 将对象编码为 FastJSON 格式报文
 *
 */
@Provider
@Produces("application/fastjson")
public class FastJsonEncoder extends Encoder implements MessageBodyWriter {
    private static final MediaType FASTJSON_MEDIA_TYPE = new MediaType("application/fastjson");

    @Override
    public long getSize(Object o, Class type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {
        // Returning -1 tells the JAX-RS runtime that the body length is not known in advance.
        return -1;
    }

    @Override
    public boolean isWriteable(Class type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {
        // Writes any Java type; @Produces limits this writer to application/fastjson.
        return true;
    }

    @Override
    public void writeTo(Object o, Class type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType, MultivaluedMap multivaluedMap, OutputStream entityStream) throws IOException, WebApplicationException {
        // The UTF-8 bytes are written without adding a charset parameter to the response headers.
        IOUtils.write(FastJSONUtils.toFastJson(o).getBytes("utf-8"), entityStream);
    }

    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        return Arrays.asList(FASTJSON_MEDIA_TYPE);
    }

    @Override
    public Representation toRepresentation(MediaType mediaType, Object msg) {
        String messageJson = FastJSONUtils.toFastJson(msg);
        // The representation is always labelled application/fastjson, whatever mediaType was
        // passed in.
        StringRepresentation repr = new StringRepresentation(messageJson, FASTJSON_MEDIA_TYPE);
        // UTF-8 here matches the byte encoding that writeTo uses.
        repr.setCharacterSet(CharacterSet.UTF_8);
        return repr;
    }
}
