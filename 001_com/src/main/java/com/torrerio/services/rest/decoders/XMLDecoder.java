package com.torrerio.services.rest.decoders;

import com.torrerio.services.rest.util.XStreamFactory;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.restlet.data.MediaType;

/**
 * XML 解码器：把 XMLEncoder 以 XStream 写出的 XML 读回对象、列表、集合或映射。
 */
public class XMLDecoder extends Decoder {

    /**
     * The permission is set again on every call, before any XML is read.
     */
    private XStream createXStream() {
        XStream xStream = XStreamFactory.getXStreamInstance();
        // XMLEncoder writes the server's own types; they are the ones read back.
        xStream.allowTypesByWildcard(new String[] { "com.torrerio.**" });
        return xStream;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T toObject(String text, Class<T> targetClass) {
        // The object's type comes from the XML's element names, not from targetClass; the erased
        // cast checks nothing, so a mismatch surfaces where the caller uses the result.
        return (T) createXStream().fromXML(text);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> toMap(String text, Map<String, Class> nameClassMapping) {
        // nameClassMapping does not steer the result; the XML alone decides its type.
        return (Map<String, Object>) createXStream().fromXML(text);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> toList(String text, Class<T> elementClass) {
        return (List<T>) createXStream().fromXML(text);
    }

    @Override
    public Set toSet(String text, Class elementClass) {
        return (Set) createXStream().fromXML(text);
    }

    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        // Both XML media types are listed, so either Content-Type selects this decoder.
        List<MediaType> ret = new ArrayList<MediaType>();
        ret.add(MediaType.APPLICATION_XML);
        ret.add(MediaType.TEXT_XML);
        return ret;
    }
}
