/*
 * Keeps a KML style configuration file on disk in step with edits made through this class. The
 * constructor parses the file at the given path into one DOM document, and every change edits that
 * document and then rewrites the whole file from it. Customized styles are kept as Style elements
 * directly under the root element, matched by their id child. Links from a style to datasets are
 * kept as relation elements inside a relations element. Replacing a style or relation removes the
 * old node before adding the new one, so each id is meant to appear once.
 */
package com.torrerio.server.config.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.ogc.kml.IconStyle;
import com.torrerio.services.ogc.kml.LineStyle;
import com.torrerio.services.ogc.kml.PolyStyle;
import com.torrerio.services.ogc.kml.Style;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.output.FileWriterWithEncoding;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KMLStyleWriter {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(KMLStyleWriter.class);
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    
    private String path = null;
    /**
     * The only source of the file's content: save serializes all of it, so anything changed here
     * reaches disk on the next save.
     */
    private Document document = null;
    

    public KMLStyleWriter(String path) {
        if (path == null) {
            throw new IllegalArgumentException("argument path null");
        }
        this.path = path;
        this.document = XMLTool.parse(path);
        // A null parse result is rejected, so document is never null after construction.
        if (document == null) {
            throw new IllegalArgumentException("kml style config does not valid");
        }
    }

    public void addStyle(Style style) {
        if (style == null || style.getId() == null) {
            return;
        }
        // Styles that are not customized are never written and are silently ignored.
        if (style.isCustomize()) {
            // Removing any node with the same id first keeps at most one Style per id.
            // removeStyleNode saves on its own when it removes something, so the file may be
            // written twice.
            removeStyleNode(style);

            Node node = XMLTransformUtils.toNode(style, new String[] { "Style", "LineStyle", "PolyStyle", "IconStyle" },
                    new Class[] { Style.class, LineStyle.class, PolyStyle.class, IconStyle.class });
            XMLTransformUtils.toString(node);
            // The node comes from another document, and DOM only lets a node be appended to the
            // document that owns it, so it must be adopted first.
            node = document.adoptNode(node);
            document.getDocumentElement().appendChild(node);
            save();
        }
    }

    public void addRelation(String styleId, List<String> datasetNames) {
        // Empty or missing input adds nothing, but the file is still saved below.
        if (styleId == null || styleId.length() <= 0 || datasetNames == null || datasetNames.size() <= 0) {
            ;
        } else {
            Node documentNode = document.getDocumentElement();
            Node relationsNode = XMLTool.getChildNode(documentNode, "relations");
            if (relationsNode == null) {
                relationsNode = document.createElement("relations");
                documentNode.appendChild(relationsNode);
            }

            // For id s1 and datasets [a, b] this builds relation with dataset a, dataset b and
            // then id s1, in list order. Duplicate names are kept.
            Node relationNode = document.createElement("relation");
            for (String dataset : datasetNames) {
                Node dataNode = document.createElement("dataset");
                dataNode.setTextContent(dataset);
                relationNode.appendChild(dataNode);
            }
            Node node = document.createElement("id");
            node.setTextContent(styleId);
            relationNode.appendChild(node);

            relationsNode.appendChild(relationNode);
        }
        this.save();
    }

    public void updateRelation(String styleId, List<String> datasetNames) {
        // Removing first replaces the existing relation for the id instead of adding a second one.
        this.removeRelation(styleId);
        this.addRelation(styleId, datasetNames);
    }

    public void removeRelation(String styleId) {
        if (styleId == null || styleId.length() <= 0) {
            ;
        } else {

            Node relationsNode = XMLTool.getChildNode(document.getDocumentElement(), "relations");
            Node[] relationNodes = XMLTool.getChildNodes(relationsNode, "relation");
            for (Node relationNode : relationNodes) {
                Node aNode = XMLTool.getChildNode(relationNode, "id");

                // Each relation must have an id child. Because of the break, only the first
                // matching relation is removed.
                if (aNode.getTextContent().equals(styleId)) {
                    relationsNode.removeChild(relationNode);
                    break;
                }
            }
        }
        this.save();
    }

    public void remove(Style style) {
        if (style == null || style.getId() == null) {
            return;
        }
        // removeStyleNode acts only on customized styles, but the relation is removed for any
        // style with an id.
        removeStyleNode(style);
        this.removeRelation(style.getId());
    }

    private void removeStyleNode(Style style) {
        if (style.getId() != null && style.isCustomize()) {
            Node documentNode = document.getDocumentElement();
            NodeList childNodes = documentNode.getChildNodes();
            boolean removed = false;
            // childNodes is a live list, so the loop stops right after the removal instead of
            // going on with shifted indexes.
            for (int index = 0; index < childNodes.getLength(); index++) {
                Node node = childNodes.item(index);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                if (node.getNodeName().equals("Style")) {
                    Node idNode = XMLTool.getChildNode(node, "id");
                    String id = idNode.getTextContent();

                    if (style.getId().equals(id)) {
                        documentNode.removeChild(node);
                        removed = true;
                        break;
                    }
                }
            }
            if (removed) {
                save();
            }
        }
    }

    public void update(Style style) {
        if (!style.isCustomize()) {
            return;
        }
        // addStyle removes the node again, and that second call finds nothing.
        removeStyleNode(style);
        addStyle(style);
    }

    private void save() {
        FileWriterWithEncoding fw = null;

        try {
            // Opening the writer truncates the file before the document is serialized.
            fw = new FileWriterWithEncoding(path, "utf-8");
            String string = XMLTransformUtils.toString(document);
            string = this.normalizeLineBreaks(string);
            fw.write(string);
        } catch (IOException e) {
            // IO failures are only logged, so the caller cannot tell whether the file was written.
            // The in-memory document keeps the change either way.
            logger.warn(e.getMessage(), e.getCause());
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    logger.warn(resourceManager.getMessage("fail on closing config file stream ,and cause is "),
                            e.getCause());
                }
            }
        }

    }

    private String normalizeLineBreaks(String text) {
        // Collapses a line break followed by blank or whitespace-only lines into one CRLF. For
        // example, "a\n  \n\nb" becomes "a\r\nb". Single breaks with no blank lines after them are
        // left as they are.
        return text.replaceAll("(\r?\n(\\s*\r?\n)+)", "\r\n");
    }

}
