package com.torrerio.services.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.dom4j.DocumentException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers: parsing, child lookup by element name, text and attributes, writing back.
 * Parsing methods return null when the input cannot be read or is not well formed.
 */
public class XMLTool {

    private XMLTool() {
    }

    /**
     * Only namespace awareness is set. Without it, getLocalName is null for parsed elements, and
     * hasName then matches on the node name alone.
     */
    public static DocumentBuilderFactory newDocumentBuilderFactory(boolean namespaceAware) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        return factory;
    }

    private static DocumentBuilder newDocumentBuilder(boolean namespaceAware) throws ParserConfigurationException {
        return newDocumentBuilderFactory(namespaceAware).newDocumentBuilder();
    }

    public static Document newDocument() {
        try {
            return newDocumentBuilder(false).newDocument();
        } catch (ParserConfigurationException e) {
            // A default builder that cannot be made is a setup error, not bad input, so it is
            // thrown rather than returned as null.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A document parsed from XML text.
     */
    public static Document newDocument(String content) {
        return parse(content, false);
    }

    /**
     * Unlike the other parse methods, failures are thrown here. The resolver is asked for the
     * external entities and DTDs the document names.
     */
    public static Document newDocumentForDocType(EntityResolver entityResolver, InputStream inputStream)
            throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilder builder = newDocumentBuilder(false);
        builder.setEntityResolver(entityResolver);
        return builder.parse(inputStream);
    }

    public static Document parse(File file) {
        // Directories and missing files give null without calling the parser.
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return newDocumentBuilder(false).parse(file);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            return null;
        }
    }

    /**
     * Parses the file at the given path.
     */
    public static Document parse(String filePath) {
        return filePath == null ? null : parse(new File(filePath));
    }

    public static Document parseFile(String filePath) {
        return parse(filePath);
    }

    public static Document parse(InputStream inputStream) {
        return parse(inputStream, false);
    }

    public static Document parse(InputStream inputStream, boolean namespaceAware) {
        if (inputStream == null) {
            return null;
        }
        try {
            return newDocumentBuilder(namespaceAware).parse(inputStream);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            return null;
        }
    }

    /**
     * Parses XML text.
     */
    public static Document parse(String content, boolean namespaceAware) {
        if (content == null) {
            return null;
        }
        try {
            // The text is read as characters, so an encoding named in its XML declaration does not
            // change how it is decoded.
            return newDocumentBuilder(namespaceAware).parse(new InputSource(new java.io.StringReader(content)));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            return null;
        }
    }

    /** Element names are matched ignoring case (WMS capabilities' BoundingBox is read as boundingBox). */
    private static boolean hasName(Node node, String name) {
        // With namespace awareness, "wms:Layer" also matches "layer" through its local name;
        // without it, the prefix is part of the name.
        return node.getNodeType() == Node.ELEMENT_NODE
                && (name.equalsIgnoreCase(node.getNodeName()) || name.equalsIgnoreCase(node.getLocalName()));
    }

    /**
     * The first child element of the given name, or null.
     */
    public static Node getChildNode(Node parent, String name) {
        if (parent == null || name == null) {
            return null;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Only direct children are searched, not deeper descendants.
            if (hasName(children.item(i), name)) {
                return children.item(i);
            }
        }
        return null;
    }

    /**
     * The first child element of the given name whose attribute has the given value, or null.
     */
    public static Node getChildNode(Node parent, String name, String attributeName, String attributeValue) {
        for (Node child : getChildNodes(parent, name)) {
            // A null attributeValue matches nothing, not even an element that lacks the attribute.
            if (attributeValue != null && attributeValue.equals(getAttribute(child, attributeName))) {
                return child;
            }
        }
        return null;
    }

    /**
     * All child elements of the given name, in document order; empty when there are none.
     */
    public static Node[] getChildNodes(Node parent, String name) {
        List<Node> nodes = new ArrayList<Node>();
        if (parent != null && name != null) {
            NodeList children = parent.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (hasName(children.item(i), name)) {
                    nodes.add(children.item(i));
                }
            }
        }
        return nodes.toArray(new Node[nodes.size()]);
    }

    /**
     * The node reached by following child elements of the given names, or null.
     */
    public static Node getNode(Node root, String... path) {
        Node node = root;
        // Stops at the first missing step and returns null; a null or empty path returns root
        // itself.
        for (int i = 0; path != null && i < path.length && node != null; i++) {
            node = getChildNode(node, path[i]);
        }
        return node;
    }

    /**
     * Like {@link #getNode(Node, String...)}, creating the elements that are missing; returns the
     * last one.
     */
    public static Node createNodes(Node root, String... path) {
        // root must not be null. For a Document root, the first path name must be its root
        // element, or the document must be empty, since the DOM allows only one document element.
        Document document = root instanceof Document ? (Document) root : root.getOwnerDocument();
        Node node = root;
        for (int i = 0; path != null && i < path.length; i++) {
            // Lookup ignores case, so an existing "Layer" is reused for "layer" instead of being
            // duplicated.
            Node child = getChildNode(node, path[i]);
            if (child == null) {
                child = node.appendChild(document.createElement(path[i]));
            }
            node = child;
        }
        return node;
    }

    /**
     * The text between the first {@code <name>} of an XML text and the {@code </name>} after it, or
     * null when either is missing (the older client API's handlers get their parameters as such
     * texts).
     */
    public static String getNodeText(String xml, String name) {
        if (xml == null || name == null) {
            return null;
        }
        String open = "<" + name + ">";
        int start = xml.indexOf(open);
        if (start < 0) {
            return null;
        }
        start += open.length();
        // The search is plain text with no nesting: for "<a><b>1</b></a>" and "a" the result is
        // "<b>1</b>". An opening tag with attributes, such as "<a x=\"1\">", is not found.
        int end = xml.indexOf("</" + name + ">", start);
        if (end < 0) {
            return null;
        }
        return xml.substring(start, end);
    }

    /**
     * The trimmed text of the node, or null for a null node.
     */
    public static String getNodeText(Node node) {
        if (node == null) {
            return null;
        }
        String text = node.getTextContent();
        // getTextContent joins the text of all descendants, so an element with child elements
        // gives their texts run together.
        return text == null ? null : text.trim();
    }

    /**
     * The attribute's value, or null when the node is not an element or has no such attribute.
     */
    public static String getAttribute(Node node, String name) {
        // hasAttribute is checked because Element.getAttribute returns an empty string, not null,
        // for a missing attribute.
        if (!(node instanceof Element) || !((Element) node).hasAttribute(name)) {
            return null;
        }
        return ((Element) node).getAttribute(name);
    }

    /**
     * The attribute's value, or the default when there is none.
     */
    public static String getAttribute(Node node, String name, String defaultValue) {
        String value = getAttribute(node, name);
        return value == null ? defaultValue : value;
    }

    public static String toXML(Node node) {
        if (node == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // A lone element is written without an XML declaration so that it can be embedded in
            // other text; a whole document keeps the declaration.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, node instanceof Document ? "no" : "yes");
            transformer.transform(new DOMSource(node), new StreamResult(writer));
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
        return writer.toString();
    }

    /**
     * Writes the document to the file; false when it cannot be written.
     */
    public static boolean save(Document document, String filePath) {
        return write(document, new File(filePath), false);
    }

    public static boolean save(Document document, File file) {
        return write(document, file, false);
    }

    /**
     * Writes the document to the file, indented; false when it cannot be written. The callers are
     * written for the failures of a save (IOException, DocumentException) and catch them.
     */
    public static boolean saveWithPrettyPrint(Document document, File file) throws IOException, DocumentException {
        return write(document, file, true);
    }

    private static boolean write(Document document, File file, boolean indent) {
        // Missing parent directories are created first; a bare file name has no parent.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The declaration written to the file names UTF-8 as well.
            transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
            if (indent) {
                removeBlankTextBetweenNodes(document);
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // This key belongs to the Apache transformer that ships with the JDK; another
                // transformer may ignore it.
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            }
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return true;
        } catch (IOException | TransformerException e) {
            return false;
        } finally {
            // Closed on every path, including failure, which can leave a partly written file.
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Drops the blank text between nodes that the document was read with: indenting lays the
     * nodes out anew, and kept blanks would be written again beside the new indentation.
     */
    private static void removeBlankTextBetweenNodes(Node node) {
        NodeList children = node.getChildNodes();
        // Goes backwards because the child list is live, and a removal shifts the indexes after
        // it.
        for (int i = children.getLength() - 1; i >= 0; i--) {
            Node child = children.item(i);
            // Blank text that is an element's only child is kept, so "<a> </a>" keeps its content.
            if (child.getNodeType() == Node.TEXT_NODE && children.getLength() > 1 && child.getNodeValue().trim().isEmpty()) {
                node.removeChild(child);
            } else {
                removeBlankTextBetweenNodes(child);
            }
        }
    }

}
