package com.torrerio.services.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.SunUnsafeReflectionProvider;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.DomReader;
import com.thoughtworks.xstream.io.xml.DomWriter;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.io.File;
import java.lang.reflect.Constructor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Converts objects to and from DOM nodes by their public fields (XStream), with element names
 * given for the classes.
 */
public class XMLTransformUtils {

    private XMLTransformUtils() {
    }

    /**
     * Makes an object through its constructor without arguments where the class has one, so that
     * the defaults the class gives stay where the element leaves a field out; else without one.
     */
    private static final SunUnsafeReflectionProvider REFLECTION_PROVIDER = new SunUnsafeReflectionProvider() {
        @Override
        public Object newInstance(Class type) {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                // Allows private no-argument constructors as well.
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                // Used when there is no usable no-argument constructor or it throws: the object is
                // made without running any constructor, so field initializers and constructor
                // defaults do not apply.
                return super.newInstance(type);
            }
        }
    };

    private static XStream newXStream(String[] names, Class<?>[] classes) {
        XStream xstream = new XStream(REFLECTION_PROVIDER, new DomDriver());
        xstream.addPermission(AnyTypePermission.ANY);
        // Elements that match no field are skipped instead of failing the whole read.
        xstream.ignoreUnknownElements();
        // Pairs by index up to the shorter array; extra names or classes are ignored.
        for (int i = 0; names != null && classes != null && i < names.length && i < classes.length; i++) {
            xstream.alias(names[i], classes[i]);
        }
        return xstream;
    }

    public static <T> T fromNode(Node node) {
        return fromNode(node, new String[0], new Class<?>[0]);
    }

    /**
     * The object the element (or a document's root element) describes; names[i] is the element
     * name of classes[i].
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromNode(Node node, String[] names, Class<?>[] classes) {
        // A node that is neither a Document nor an Element fails the cast; a document without a
        // root element gives null.
        Element element = node instanceof Document ? ((Document) node).getDocumentElement() : (Element) node;
        if (element == null) {
            return null;
        }
        return (T) newXStream(names, classes).unmarshal(new DomReader(element));
    }

    public static Node toNode(Object object) {
        return toNode(object, new String[0], new Class<?>[0]);
    }

    /**
     * The object as the root element of a new document.
     */
    public static Node toNode(Object object, String[] names, Class<?>[] classes) {
        Document document = XMLTool.newDocument();
        newXStream(names, classes).marshal(object, new DomWriter(document));
        // The element, not the document, is returned. It stays owned by the new document, so
        // another document must import or adopt it before appending.
        return document.getDocumentElement();
    }

    /**
     * The object as the root element of a new document, named name.
     */
    public static Node toNode(Object object, String name, Class<?> clazz) {
        return toNode(object, new String[]{name}, new Class<?>[]{clazz});
    }

    /**
     * The document of the file, or null when it cannot be read.
     */
    public static Document getDocument(File file) {
        return XMLTool.parse(file);
    }

    /**
     * A document parsed from XML text.
     */
    public static Document newDoc(String content) {
        return XMLTool.newDocument(content);
    }

    public static String toString(Node node) {
        return XMLTool.toXML(node);
    }
}
