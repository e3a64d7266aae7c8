/*
 * Static helpers for XML parsing: building XPath evaluators, and failing with a localized
 * ParseException when a node is missing or an attribute value is empty.
 */
package com.torrerio.services.providers;

import com.torrerio.services.ogc.filter.encode.ParseException;
import com.torrerio.services.providers.resource.WFSDataProviderResource;
import com.torrerio.services.util.ResourceManager;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 * Document文档解析工具类.
 *
 *
 */
public final class DocumentParserTool {

    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.spi.ogc.wfs.WFSDataProvider");

    private DocumentParserTool() {

    }

    /**
     * A new factory and XPath are made on each call; a null context leaves the XPath's default
     * namespace handling in place, as ExceptionParser10000 uses it.
     */
    public static XPath createXPath(NamespaceContext nc) {
        XPathFactory fact = XPathFactory.newInstance();
        XPath xpath = fact.newXPath();
        if(nc != null) {
            xpath.setNamespaceContext(nc);
        }
        return xpath;
    }

    public static void checkNode(Node node, String nodeName) throws ParseException {
        if(node == null) {
            throw new ParseException(
                    resourceManager.getMessage(WFSDataProviderResource.NODE_NULL, new Object[]{nodeName}));
        }
    }

    public static void checkAttributeValue(String value, String attributeName)
            throws ParseException {
        // Whitespace-only values count as missing, so "  " fails just like null, and the message
        // names the attribute.
        if(value == null || value.trim().length() == 0) {
            throw new ParseException(resourceManager.getMessage(
                    WFSDataProviderResource.ATTRIBUTE_INVALIDVALUE, new Object[]{attributeName}));
        }
    }
}
