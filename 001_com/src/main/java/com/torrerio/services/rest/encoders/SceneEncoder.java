/*
 * Encodes a scene as an XML DOM representation for application/xml and text/xml. toRepresentation
 * asks getSceneXML for the XML text, and subclasses override that method to take the text from
 * other inputs. The text is then parsed into a Document, and the sml namespace is declared on its
 * root before the Document is wrapped. The message manager created in the constructor supplies the
 * localized texts of the exceptions thrown for bad input.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.restlet.data.MediaType;
import org.restlet.ext.xml.DomRepresentation;
import org.restlet.representation.Representation;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * 三维场景转换成xml文件
 * 
 *
 */
public class SceneEncoder extends Encoder {

    /** 资源管理器 */
    protected ResourceManager message;

    public SceneEncoder() {
        message = new ResourceManager( "resource/RealspaceResources" );
    }

    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        List<MediaType> li = new ArrayList<MediaType>();
        li.add( MediaType.APPLICATION_XML );
        li.add( MediaType.TEXT_XML );
        return li;
    }

    @Override
    public Representation toRepresentation(MediaType mediaType, Object obj) {
        // getSceneXML runs before the try block, so its IllegalArgumentException for null or wrong
        // input propagates unwrapped.
        String sceneXml = getSceneXML( obj );
        Object result = null;
        try {
            DocumentBuilderFactory factory = XMLTool.newDocumentBuilderFactory( false );
            StringReader sr = new StringReader( sceneXml );
            InputSource is = new InputSource( sr );
            // Any failure while building the parser or parsing, such as malformed XML or a null
            // string, is rethrown as IllegalArgumentException with the original as its cause.
            result = factory.newDocumentBuilder().parse( is );
        } catch (Exception e) {
            throw new IllegalArgumentException( message.getMessage( "SceneEncoder.toRepresentation.parseXMLToDocument.fail" ),
                    e );
        }
        Document sceneDoc = ( Document )result;
        sceneDoc.setXmlStandalone( true );
        // The namespace is set as a plain attribute on the root element, replacing any xmlns:sml
        // value already there.
        sceneDoc.getDocumentElement().setAttribute( "xmlns:sml", "http://www.torrerio.com/sml" );
        return new DomRepresentation( mediaType, sceneDoc );
    }

    /**
     * 获得场景的XML字符串
     * 
     * @param obj 场景信息对象。
     * @return 场景的XML字符串。
     */
    protected String getSceneXML(Object obj) {
        if( obj==null )
            throw new IllegalArgumentException ( this.message.getMessage ( "param.null", "obj" ) );
        if( !( obj instanceof SceneInfo ) )
            throw new IllegalArgumentException ( this.message.getMessage ( "SceneEncoder.toRepresentation.param.obj.notString" ) );
        SceneInfo info = ( SceneInfo )obj;
        // Only SceneInfo is accepted, and its xml field is returned as is, so a null xml surfaces
        // later as a parse failure.
        return info.xml;
    }
}
