package com.torrerio.services.rest.decoders;

import com.torrerio.services.rest.util.JavaStreamConverter;

import java.io.ObjectInputFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.restlet.data.MediaType;

public class ObjectStreamDecoder extends Decoder {
    // a request body holds the resources' parameter types: the project's classes and the JDK's
    // values and collections, no other class
    private JavaStreamConverter javaStreamConverter = new JavaStreamConverter(
            ObjectInputFilter.Config.createFilter("com.torrerio.**;java.lang.*;java.util.*;java.math.*;!*"));

    public ObjectStreamDecoder () {

    }

    /**
     * Decompose a serialized string to an object of the specified class.
     *
     * @see Decoder#toObject(String, Class)
     */
    @Override
    public Object toObject(String text, Class targetType) {
        byte[] byteData = text.getBytes();
        return javaStreamConverter.toObject(byteData, targetType);
    }


    /**
     * Decompose a serialized string to a map.
     *
     * @see Decoder#toMap(String, Map)
     */
    @Override
    public Map<String, Object> toMap(String text, Map<String, Class> typeMapping) {
        byte[] byteData = text.getBytes();
        return javaStreamConverter.toObject(byteData, HashMap.class);
    }

    /**
     * Decompose a serialized string to a list.
     *
     * @see Decoder#toList(String, Class)
     */
    @Override
    public List toList(String text, Class elementType) throws Exception {
        byte[] byteData = text.getBytes();
        return javaStreamConverter.toObject(byteData, List.class);
    }

    /**
     * Decompose a serialized string to a set.
     *
     * @see Decoder#toSet(String, Class)
     */
    @Override
    public Set toSet(String text, Class elementType) throws Exception {
        byte[] byteData = text.getBytes();
        return javaStreamConverter.toObject(byteData, Set.class);
    }

    /**
     * The media types supported by this decoder.
     */
    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        List<MediaType> ret = new ArrayList<MediaType>();
        ret.add(MediaType.APPLICATION_JAVA_OBJECT);
        return ret;
    }
}
