/*
 * Returns a scene's XML packed in memory as a single scene.xml entry of a zip archive, under the
 * application/scenezip media type. toRepresentation gets the text from the inherited getSceneXML,
 * so the same null and SceneInfo checks apply. zipScene compresses that text before it is
 * streamed. Unlike the parent, this class never parses the XML into a DOM.
 */
package com.torrerio.services.rest.encoders;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.restlet.data.MediaType;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;

/**
 * 压缩三维场景。
 * 
 *
 */
public class SceneZipEncoder extends SceneEncoder {
    private static final String charsetName = "utf-8";

    private static final MediaType zipMediaType = new MediaType( "application/scenezip" );

    public SceneZipEncoder() {
        super();
    }

    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        List<MediaType> li = new ArrayList<MediaType>();
        li.add( zipMediaType );
        return li;
    }

    @Override
    public Representation toRepresentation(MediaType mediaTypeName, Object obj) {
        String sceneXML = getSceneXML( obj );
        byte[] result = zipScene( sceneXML );
        ByteArrayInputStream bis = new ByteArrayInputStream( result );
        // The fixed zipMediaType is used whatever mediaTypeName is passed in.
        return new InputRepresentation( bis, zipMediaType );
    }

    /**
     * 压缩场景XML
     * 
     * @param sceneXMLStr 场景XML字符串。
     * @return 压缩后的数据，压缩失败时为异常信息的字节。
     */
    private byte[] zipScene(String sceneXMLStr) {

        ByteArrayOutputStream byteOS = null;
        byte[] result;
        try {
            try {
                // UTF-8 is a charset every Java platform must support, so the fallback to the
                // platform default charset is not expected to run.
                result = sceneXMLStr.getBytes( charsetName );
            } catch (UnsupportedEncodingException e1) {
                result = sceneXMLStr.getBytes();
            }

            byteOS = new ByteArrayOutputStream( 1024 );

            try (CheckedOutputStream csum = new CheckedOutputStream( byteOS, new CRC32() );
                    ZipOutputStream os = new ZipOutputStream( csum );) {
                ZipEntry ze = new ZipEntry( "scene.xml" );
                os.putNextEntry( ze );
                os.write( result );
                // finish writes the entry and the archive's central directory before toByteArray
                // copies the buffer. The copied array is therefore a complete archive even though
                // try-with-resources closes the streams only afterwards.
                os.finish();
                byteOS.flush();
                result = byteOS.toByteArray();
            }
        } catch (IOException e) {
            return new String( e.getMessage() ).getBytes();
        } finally {
            // Closing a ByteArrayOutputStream has no effect on the array already taken, and
            // closeQuietly suppresses any close error.
            IOUtils.closeQuietly( byteOS );
        }
        return result;
    }
}
