package com.torrerio.services.rest.encoders;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.util.ThirdPartyXStreamFactory;
import com.torrerio.services.rest.util.XmlConverter;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.thoughtworks.xstream.XStream;

import java.util.Locale;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.ext.xml.DomRepresentation;
import org.restlet.representation.Representation;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;

public class ThirdPartyXmlEncoder extends XMLEncoder {

    private static IMessageConveyor conveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(conveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(XMLEncoder.class);
    /**
     * Supplies the localized text for the unsupported media type error, filled with the media type
     * name and this class's simple name.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/rest");

    private XmlConverter xmlConverter;

    public ThirdPartyXmlEncoder() {
        XStream xstream = ThirdPartyXStreamFactory.getXStreamInstance();
        xmlConverter = new XmlConverter(xstream);
    }

    /**
     * 根据指定的参数value，生成相应的表述对象。XML使用UTF-8编码。
     *
     * @param mediaType 编码的数据格式，应为XML相关的格式，如MEDIA_TYPE_XML等。
     * @param value     编码的原始对象。
     * @return 结果表述对象；如果value为null或编码过程中发生异常，则返回null。
     * @throws IllegalArgumentException 如果不支持该数据格式。
     */
    @Override
    public Representation toRepresentation(MediaType mediaType, Object value) {

        DomRepresentation result = null;
        // The media type check comes before the null check, so an unsupported type throws even
        // when value is null.
        if (!isEncodeAllow(mediaType)) {
            String[] args = new String[]{mediaType.getName(), this.getClass().getSimpleName()};
            throw new IllegalArgumentException(resourceManager.getMessage(
                "mediaTypeToEncode.notSupported", args));
        }
        if (value != null) {
            Document doc = toDocument(value);
            try {
                DomRepresentation representation = new DomRepresentation(mediaType, doc);
                representation.setCharacterSet(CharacterSet.UTF_8);
                result = representation;
            } catch (Exception e) {
                // A failure while building the representation is only logged, and the method then
                // returns null.
                logger.warn(e.getMessage(), e.getCause());
            }
        }

        return result;
    }

    private Document toDocument(Object value) {

        Document result = null;
        if (value instanceof Document) {
            result = (Document) value;
        } else {
            if (value instanceof String) {
                String strValue = (String) value;
                // Only strings that begin with '<' and end with '>' are tried as XML. A parse
                // failure leaves result null, so the string goes to the converter like any other
                // object.
                if (strValue.startsWith("<") && strValue.endsWith(">")) {
                    try {
                        result = XMLTool.parse(strValue, false);
                    } catch (Exception e) {
                        result = null;
                    }
                }
            }
            if (result == null) {
                result = xmlConverter.toFormatedObject(value);
            }
        }
        return result;
    }
}
