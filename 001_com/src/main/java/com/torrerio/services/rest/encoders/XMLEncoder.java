package com.torrerio.services.rest.encoders;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.util.XStreamFactory;
import com.torrerio.services.rest.util.XmlConverter;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.restlet.data.CharacterSet;
import org.restlet.ext.xml.DomRepresentation;
import org.restlet.representation.Representation;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;

@Produces("application/xml")
@Provider
public class XMLEncoder extends Encoder implements MessageBodyWriter {
    /**
     * Bundle key whose message goes in front of every IOException raised by writeTo and
     * createTransformer.
     */
    private static final String writeXmlErrorKey = "XMLEncoder.writeXML.error";

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(XMLEncoder.class);

    private ResourceManager resourceManager = new ResourceManager("resource/rest");
    private XmlConverter xmlConverter;

    public XMLEncoder() {
        XStream xStreamInstance = XStreamFactory.getXStreamInstance();
        xmlConverter = new XmlConverter(xStreamInstance);
    }

    @Override
    public boolean isWriteable(Class aClass, Type type, Annotation[] annotations, MediaType mediaType) {
        return true;
    }

    @Override
    public long getSize(Object o, Class aClass, Type type, Annotation[] annotations, MediaType mediaType) {
        // -1 tells the JAX-RS runtime that the length is not known before writing.
        return -1;
    }

    @Override
    @Consumes("*/*")
    public void writeTo(Object o, Class aClass, Type type, Annotation[] annotations, MediaType mediaType, MultivaluedMap multivaluedMap, OutputStream outputStream) throws IOException, WebApplicationException {
        // Conversion runs before any output is produced; when it yields null, the body is left
        // empty.
        Document document = toDocument(o);

        // The stream is encoded as UTF-8 to match the ENCODING property set in createTransformer,
        // so the XML declaration agrees with the bytes written.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "utf-8"));
        try {
            if(document != null) {
                Transformer transformer = createTransformer();
                transformer.transform(new DOMSource(document), new StreamResult(writer));
            }
        } catch (TransformerConfigurationException e) {
            // TransformerFactoryConfigurationError is an Error rather than an Exception, so it
            // needs its own catch; all three cases become IOException.
            throw new IOException(resourceManager.getMessage(writeXmlErrorKey) + e.getMessage(), e);
        } catch (TransformerException e) {
            throw new IOException(resourceManager.getMessage(writeXmlErrorKey) + e.getMessage(), e);
        } catch (TransformerFactoryConfigurationError e) {
            throw new IOException(resourceManager.getMessage(writeXmlErrorKey) + e.getMessage(), e);
        }
    }

    @Override
    protected List<org.restlet.data.MediaType> createSupportedMediaTypes() {
        List<org.restlet.data.MediaType> list = new ArrayList<org.restlet.data.MediaType>();
        // application/xml and text/xml are the two Restlet media types this encoder declares.
        list.add(org.restlet.data.MediaType.APPLICATION_XML);
        list.add(org.restlet.data.MediaType.TEXT_XML);

        return list;
    }

    @Override
    public Representation toRepresentation(org.restlet.data.MediaType mediaToEncode, Object object) {
        // The media-type check runs before the null check, so an unsupported type throws even when
        // the object is null.
        if (!isEncodeAllow(mediaToEncode)) {
            throw new IllegalArgumentException(resourceManager.getMessage("mediaTypeToEncode.notSupported", mediaToEncode.getName(), this.getClass().getSimpleName()));
        }

        if (object == null) {
            return null;
        }

        Representation result = null;
        Document document = toDocument(object);
        // If the DomRepresentation cannot be built, the failure is only logged as a warning and
        // null is returned.
        try {
            DomRepresentation domRepresentation = new DomRepresentation(mediaToEncode, document);
            domRepresentation.setCharacterSet(CharacterSet.UTF_8);

            result = domRepresentation;
        } catch (Exception e) {
            logger.warn(e.getMessage(), e.getCause());
        }

        return result;
    }

    /**
     * A new Transformer is made on each call; JAXP Transformers are not thread-safe, so one
     * instance should not serve concurrent writes.
     */
    protected Transformer createTransformer() throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            return transformer;
        } catch (TransformerConfigurationException e) {
            throw new IOException(resourceManager.getMessage(writeXmlErrorKey) + e.getMessage(), e);
        }
    }

    /**
     * Examples: a Document is returned as is; "<a/>" is parsed; "hello" or " <a/>" (leading space)
     * fail the start and end check and go to the converter; "<a>" fails to parse, leaves document
     * null, and also falls back to the converter.
     */
    private Document toDocument(Object object) {
        if (object instanceof Document) {
            return (Document) object;
        }

        Document document = null;
        if (object instanceof String) {
            String xmlStr = (String) object;
            if (xmlStr.startsWith("<") && xmlStr.endsWith(">")) {
                try {
                    document = XMLTool.parse(xmlStr, false);
                } catch (Exception e) {
                    document = null;
                }
            }
        }
        if (document == null) {
            document = xmlConverter.toFormatedObject(object);
        }

        return document;
    }
}
