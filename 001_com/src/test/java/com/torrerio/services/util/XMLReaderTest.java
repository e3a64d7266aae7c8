package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XMLReaderTest {

    /** A title a capabilities document holds in a CDATA section is read as its text. */
    @Test
    public void readsTheTextOfACdataSection() throws Exception {
        Element title = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<Title><![CDATA[World & Sea]]></Title>"))).getDocumentElement();
        assertEquals("World & Sea", XMLReader.getNodeValue(title));
    }
}
