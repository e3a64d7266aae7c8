/*
 * Reads KML styles from a style configuration file that the constructor parses once. A null path
 * or an unparsable file raises IllegalArgumentException. listAll converts each top-level Style
 * element, with its nested line, polygon and icon styles, into a Style and attaches dataset names
 * taken from the relations section through getRelations.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 *
 * KML 服务制图配置文件读取类。
 *
 */
public class KMLStyleReader {

  private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
  private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
  private static LocLogger logger = loggerFactory.getLocLogger(KMLStyleReader.class);

  private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
  private Document document;

  public KMLStyleReader(String path) {
    if (path == null)throw new IllegalArgumentException("argument path null");
    document = XMLTool.parse(path);
    if (document == null) throw new IllegalArgumentException("kml style config does not valid");
  }

  /**
   * An exception during conversion ends the loop and is logged, but the styles already converted
   * are still returned, so the list may be partial.
   */
  public List<Style> listAll() {
    Map<String, List<String>> relations = getRelations();
    List<Style> result = new ArrayList<Style>();

    try {
      Node[] nodes = XMLTool.getChildNodes(document.getDocumentElement(), "Style");
      for(Node node:nodes){
        Style style = (Style)XMLTransformUtils.fromNode(node, new String[] { "Style", "LineStyle","PolyStyle","IconStyle" },
                new Class[] {Style.class, LineStyle.class, PolyStyle.class, IconStyle.class});

        // Styles are matched by id against the relation id text; a style with no relation keeps
        // relatedDatasets as Style set it.
        List<String> datasets = relations.get(style.getId());
        if (datasets != null) {
          style.relatedDatasets = datasets.toArray(new String[datasets.size()]);
        }

        result.add(style);
      }
    } catch (Exception e) {
      logger.warn(e.getMessage(), e.getCause());
    }
    return  result;
  }

  /**
   * Maps each relation's id text to its dataset texts in document order. For a relation with id
   * "s1" and datasets "roads" and "rivers", the entry is "s1" -> [roads, rivers]. A relation with
   * no dataset maps to an empty list, and a repeated id keeps the last relation.
   */
  public  Map<String, List<String>> getRelations(){
    Map<String, List<String>> relations = new HashMap<String, List<String>>();

    Node[] nodes = XMLTool.getChildNodes(XMLTool.getChildNode(document.getDocumentElement(), "relations"), "relation");
    for (Node node: nodes) {
      String styleId = XMLTool.getChildNode(node, "id").getTextContent();
      Node[] childDatasetNodes = XMLTool.getChildNodes(node, "dataset");
      List<String> datasets = new ArrayList<String>();

      if (childDatasetNodes != null && childDatasetNodes.length > 0) {
        for (Node item: childDatasetNodes) {
          datasets.add(item.getTextContent());
        }
      }

      relations.put(styleId, datasets);
    }

    return relations;
  }
}
