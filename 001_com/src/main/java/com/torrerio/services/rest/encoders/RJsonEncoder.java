/*
 * Produces indented, human-readable JSON by reusing JsonEncoder, on both the Restlet and the
 * JAX-RS paths. toRepresentation turns on four-space indenting of the parent's JsonRepresentation,
 * and isindent answers true to the parent's indent query. The JAX-RS writer accepts text/plain and
 * application/rjson.
 */
package com.torrerio.services.rest.encoders;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.restlet.data.MediaType;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;

/**
 * <p>Title: iServer REST 的RJson编码器</p>
 * <p>Description: 将任意Java对象编码为可读性更好的RJson格式</p>
 */
@Provider
@Produces({"text/plain", "application/rjson"})
public class RJsonEncoder extends JsonEncoder implements MessageBodyWriter {

    public RJsonEncoder() {

    }

    // ---------------------------------------------Begin 查询方法 ---------------------------------------------

    /**
     * <p>Title: 创建支持的Media类型</p>
     * <p>Description: 创建自实现RJson类型</p>
     */
    protected List<MediaType> createSupportedMediaTypes() {

        List<MediaType> supportedMediaTypes = new ArrayList<MediaType>();

        // The Restlet path uses application/rjson; the JAX-RS writer path also writes text/plain.
        supportedMediaTypes.add(new MediaType("application/rjson"));

        return supportedMediaTypes;
    }

    public Representation toRepresentation(MediaType mediaType, Object resourceObj) {

        // The parent does the encoding; only a JsonRepresentation result is adjusted, and any
        // other result or null passes through untouched.
        Representation representation = super.toRepresentation(mediaType, resourceObj);

        if (representation instanceof JsonRepresentation) {
            JsonRepresentation jsonRepresentation = (JsonRepresentation) representation;
            // Four-space indenting, so {"a":1} renders across lines with "a" indented by four
            // spaces.
            jsonRepresentation.setIndenting(true);
            jsonRepresentation.setIndentingSize(4);
            // Resets the media type to the requested one, for example application/rjson.
            jsonRepresentation.setMediaType(mediaType);
        }
        return representation;
    }

    // Answers true to JsonEncoder's indent hook, so output built through the parent's own code is
    // indented too.
    @Override
    protected boolean isindent() {

        return true;
    }
    // ---------------------------------------------End 查询方法 ---------------------------------------------

    // ---------------------------------------------Begin 操作方法 ---------------------------------------------
    @Override
    public boolean isWriteable(Class aClass, Type type, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {

        // Exact text/plain, and application/rjson, which the URL postfix .rjson asks for
        // (config/rest/UrlpostfixMapping.properties), matching the @Produces values.
        if (javax.ws.rs.core.MediaType.TEXT_PLAIN_TYPE.equals(mediaType)
                || new javax.ws.rs.core.MediaType("application", "rjson").equals(mediaType)) {

            return true;
        } else {

            return false;
        }
    }

}
