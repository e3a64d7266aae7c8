/*
 * Turns an XML stream into a list of Style objects. If the parsed root is a single Style element,
 * it yields one style. If the root is a Styles element, each direct Style child yields one style.
 * Any other root, or a null document, gives an empty list. XMLTransformUtils converts each Style
 * element using a mapping from the tag names Style, LineStyle, PolyStyle and IconStyle to their
 * classes.
 */
package com.torrerio.services.protocols.kml;

import com.torrerio.services.components.spi.Resolver;
import com.torrerio.services.ogc.kml.IconStyle;
import com.torrerio.services.ogc.kml.LineStyle;
import com.torrerio.services.ogc.kml.PolyStyle;
import com.torrerio.services.ogc.kml.Style;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KMLStyleResovler implements Resolver<List<Style>> {
    private static final String STYLE_TAG = "Style";

    @Override
    public List<Style> resolve(InputStream inputStream) {
        List<Style> styles = new ArrayList<Style>();
        Document document = XMLTool.parse(inputStream);

        if (document != null) {
            Node root = document.getDocumentElement();
            if (root != null) {
                if (STYLE_TAG.equals(root.getNodeName())) {
                    // The tag array and the class array are paired by position, so each tag and
                    // its class must stay at the same index in both arrays.
                    styles.add((Style) XMLTransformUtils.fromNode(root,
                            new String[]{STYLE_TAG, "LineStyle", "PolyStyle",
                                         "IconStyle"},
                            new Class[]{Style.class, LineStyle.class,
                                        PolyStyle.class, IconStyle.class}));
                } else if ("Styles".equals(root.getNodeName())) {
                    // Only direct children are scanned, so Style elements nested deeper are not
                    // found.
                    NodeList nList = root.getChildNodes();
                    for (int i = 0; i < nList.getLength(); i++) {
                        Node node = nList.item(i);
                        // Only element nodes named Style count, so whitespace text, comments and
                        // other elements are skipped.
                        if (Node.ELEMENT_NODE == node.getNodeType() &&
                            STYLE_TAG.equals(node.getNodeName())) {
                            styles.add((Style) XMLTransformUtils.fromNode(node,
                                    new String[]{STYLE_TAG, "LineStyle",
                                                 "PolyStyle", "IconStyle"},
                                    new Class[]{Style.class, LineStyle.class,
                                                PolyStyle.class, IconStyle.class}));
                        }
                    }
                }
            }
        }
        // The result is never null, so callers such as KMLStyleRegistry can loop over it without a
        // check.
        return styles;
    }
}
