package com.torrerio.services.rest.encoders;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.protocols.kml.KMLObject;
import com.torrerio.services.protocols.kml.XMLSerializer;
import com.torrerio.services.protocols.kml.XMLSerializerRegistry;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.ext.xml.DomRepresentation;
import org.restlet.representation.Representation;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;

/**
 * <p>Title: iServer REST 的KML编码器</p>
 * <p>Description: 将任意Java对象编码为KML格式</p>
 */
public class KMLEncoder extends Encoder {
    //	  ---------------------------------------------Begin 变量  ---------------------------------------------
    private ResourceManager resourceManager = new ResourceManager(
            "resource/rest");
    //	  ---------------------------------------------Begin 资源信息  ---------------------------------------------
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(KMLEncoder.class);

    //	  ---------------------------------------------End 变量  ---------------------------------------------

    //	  ---------------------------------------------查询方法  ---------------------------------------------
    protected List<MediaType> createSupportedMediaTypes() {

        // application/kml is the only type this encoder accepts, and toRepresentation enforces it
        // before anything else.
        List<MediaType> supportedMediaTypes = new ArrayList<MediaType>();

        supportedMediaTypes.add(new MediaType("application/kml"));

        return supportedMediaTypes;
    }

    public Representation toRepresentation(MediaType mediaTypeToEncode,
                                           Object resourceObj) {
        logger.debug("enter KMLEncoder");
        // The media type is checked first, so an unsupported type throws even when resourceObj is
        // null.
        if (!isEncodeAllow(mediaTypeToEncode)) {
            throw new IllegalArgumentException(resourceManager.getMessage("mediaTypeToEncode.notSupported", mediaTypeToEncode.getName(),getClass().getSimpleName()));
        } else if (resourceObj == null) {
            logger.debug(resourceManager
                    .getMessage("KMLEncoder.toRepresentation.argument.resourceObj.null"));
            // A null object yields null after a debug message, not an exception.
            return null;
        }

        Document doc = null;
        // Anything other than a KMLObject, or a KMLObject with a null value, leaves doc null, and
        // a representation is still returned around that null document.
        if (resourceObj instanceof KMLObject) {
            KMLObject kmlObject = (KMLObject) resourceObj;
            if (kmlObject.value != null) {
                logger.debug(resourceManager
                        .getMessage("KMLEncoder.toRepresentation.kmlObject.type",
                                kmlObject.value.getClass().getName()));
                doc = toDocument(kmlObject);
            } else {
                logger.debug(resourceManager
                        .getMessage("KMLEncoder.toRepresentation.kmlObject.null"));
            }
        }
        org.restlet.ext.xml.DomRepresentation representation = new org.restlet.ext.xml.DomRepresentation(
                mediaTypeToEncode, doc);
        // The media type passed to the constructor is then replaced by text/xml, so the response
        // is labelled text/xml, not application/kml.
        representation.setCharacterSet(CharacterSet.UTF_8);
        representation.setMediaType(MediaType.TEXT_XML);
        return representation;
    }

    //	  ---------------------------------------------其他方法  ---------------------------------------------
    public Document toDocument(KMLObject kmlObject) {
        // Callers must pass a KMLObject whose value is non-null, because the value's class is read
        // first to pick the serializer.
        Document doc = null;

        XMLSerializer xmlSerializer = XMLSerializerRegistry.getInstance()
                .getXMLSerializer(kmlObject.value.getClass());

        if (xmlSerializer != null) {
            CharArrayWriter cw = new CharArrayWriter();

            // The serializer receives the whole KMLObject, not only its value, and fills the
            // buffer with KML text.
            xmlSerializer.serialize(kmlObject, cw);

            String kmlXML = cw.toString();
            cw.close();

            // The serialized string is parsed back into a DOM for DomRepresentation.
            doc = XMLTool.parse(kmlXML, false);
        } else {
            logger.debug(resourceManager
                    .getMessage(
                            "KMLEncoder.toDocument.serializer.forKMLObject.null",
                            kmlObject.value.getClass().getName()));
        }

        // Null when no serializer is registered for the value's class; that case is only logged at
        // debug level.
        return doc;
    }
}
