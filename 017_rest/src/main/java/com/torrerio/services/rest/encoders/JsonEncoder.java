/*
 * Turns result objects into JSON for application/json responses, both as a JAX-RS
 * MessageBodyWriter and as a Restlet Encoder. Both paths first normalise the result with
 * toFormatedObject: JSONObject and JSONArray pass through, strings are parsed as an object and
 * then as an array, and anything else goes to the JsonConverter. writeTo then serialises the
 * result through toFormatedString, while toRepresentation wraps it in a JsonRepresentation or a
 * plain StringRepresentation.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.rest.util.JsonConverter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.CharacterSet;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * 使用 JSON 将对象编码为 JSON 格式报文
 *
 */
@Provider
@Produces("application/json")
public class JsonEncoder extends Encoder implements MessageBodyWriter {
    private JsonConverter converter = new JsonConverter();

    @Override
    public boolean isWriteable(Class type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {
        // JAX-RS MediaType equality also compares parameters, so application/json carrying a
        // charset parameter is not writeable here.
        if (javax.ws.rs.core.MediaType.APPLICATION_JSON_TYPE.equals(mediaType))
            return true;
        else return false;
    }

    @Override
    public long getSize(Object o, Class type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {
        // Returning -1 leaves the body length unknown to the runtime.
        return -1;
    }

    @Override
    public void writeTo(Object o, Class type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType, MultivaluedMap multivaluedMap, OutputStream entityStream) throws IOException, WebApplicationException {
        // A null or unconvertible result writes an empty body and leaves Content-Type unchanged.
        if (o == null) {
            return;
        }
        Object newObj = this.toFormatedObject(o);
        if (newObj == null) {
            return;
        }

        // The header is set before any body bytes are written, and its charset matches the UTF-8
        // writer below.
        multivaluedMap.putSingle("Content-Type", mediaType.toString() + ";charset=UTF-8");
        String messageJson = this.toFormatedString(newObj);
        BufferedWriter outBuffer = new BufferedWriter(new OutputStreamWriter(entityStream, "utf-8"));
        if (messageJson != null) {
            outBuffer.write(messageJson, 0, messageJson.length());
        }
        // Closing the writer flushes it and also closes entityStream.
        outBuffer.close();
    }

    @Override
    protected List<org.restlet.data.MediaType> createSupportedMediaTypes() {
        List<org.restlet.data.MediaType> supportedMediaTypes = new ArrayList<org.restlet.data.MediaType>();
        supportedMediaTypes.add(org.restlet.data.MediaType.APPLICATION_JSON);
        return supportedMediaTypes;
    }

    @Override
    public Representation toRepresentation(org.restlet.data.MediaType mediaType, Object msg) {

        // A null message, or a media type that isEncodeAllow rejects, gives null instead of a
        // representation.
        if (msg == null || !this.isEncodeAllow(mediaType)) {
            return null;
        }
        Object newObj = this.toFormatedObject(msg);
        if (newObj == null) {
            return null;
        }

        Representation repr = null;
        String messageJson = null;

        if ((newObj instanceof JSONArray)) {
            JSONArray ja = (JSONArray) newObj;
            repr = new JsonRepresentation(ja);
        } else if ((newObj instanceof JSONObject)) {
            JSONObject jo = (JSONObject) newObj;
            repr = new JsonRepresentation(jo);
        } else {
            if (newObj.getClass().isPrimitive() || (newObj instanceof String)) {
                messageJson = newObj.toString();
                repr = new StringRepresentation(messageJson);
                repr.setCharacterSet(CharacterSet.UTF_8);
            } else if (JsonConverter.isEncapsulation(msg.getClass())) {
                repr = new StringRepresentation(msg.toString());
                repr.setCharacterSet(CharacterSet.UTF_8);

            }
        }
        // Any object not matched by the branches above leaves repr null, so null is returned.
        if (repr != null) {
            repr.setMediaType(mediaType);
        }
        return repr;
    }

    /**
     * 将已有对象转换成JSONObject或JSONArray对象
     *
     * @param restResult
     * @return
     */
    protected Object toFormatedObject(Object restResult) {
        Object newObj = null;

        if ((restResult instanceof JSONArray) || (restResult instanceof JSONObject)) {
            newObj = restResult;
        } else {
            // For example {"a":1} becomes a JSONObject; [1,2] fails as an object and becomes a
            // JSONArray; hello fails both and is passed to the converter.
            if (restResult instanceof String) {
                try {
                    newObj = new JSONObject((String) restResult);
                } catch (JSONException jex) {
                    try {
                        newObj = new JSONArray((String) restResult);
                    } catch (JSONException jex2) {
                        newObj = null;
                    }
                }
            }
            if (newObj == null) {
                newObj = this.converter.toFormatedObject(restResult);
            }
        }
        return newObj;
    }

    protected String toFormatedString(Object newObj) {
        String messageJson = null;
        // isindent is false here, so output is compact; a subclass can override it to get
        // two-space indentation for JSONObject and JSONArray.
        if (this.isindent()) {
            try {
                if (newObj instanceof JSONObject) {
                    messageJson = ((JSONObject) newObj).toString(2);
                } else {
                    if (newObj instanceof JSONArray) {
                        messageJson = ((JSONArray) newObj).toString(2);
                    } else {
                        messageJson = newObj.toString();
                    }
                }
            } catch (JSONException e) {
                // A JSONException from indented printing is rethrown unchecked, wrapped in
                // WebApplicationException.
                throw new WebApplicationException(e);
            }
        } else {
            messageJson = newObj.toString();
        }
        return messageJson;
    }

    protected boolean isindent() {
        return false;
    }

}
