/*
 * Builds an InterfaceSetting from an interface XML node: its name and class attributes plus an
 * optional typed config object. The config child names its own Java class in a class attribute.
 * That class is loaded by name, and the child is converted into an instance of it through
 * XMLTransformUtils. A missing config node or class attribute, or a class that cannot be loaded,
 * yields a null config instead of an error.
 */
package com.torrerio.server.config.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 服务接口配置的解析类。
 *
 */
public class InterfaceSettingParser {

  private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
  private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
  private static LocLogger logger = loggerFactory.getLocLogger(InterfaceSettingParser.class);

  /**
   * 解析服务接口配置节点。
   *
   * @param node 服务接口配置节点
   * @return 服务接口配置，节点为 null 时返回 null
   */
  public final InterfaceSetting parse(Node node) {
    return parseInterfaceSetting(node);
  }

  private InterfaceSetting parseInterfaceSetting(Node node) {
    InterfaceSetting interfaceSetting = null;
    if (node != null) {
      interfaceSetting = new InterfaceSetting();
      Node config = null;
      NodeList nodeList = node.getChildNodes();
      interfaceSetting.type = XMLTool.getAttribute(node, "class");
      interfaceSetting.name = XMLTool.getAttribute(node, "name");
      // When several config children exist the last one wins, because the loop keeps overwriting
      // config.
      for (int i = 0; i < nodeList.getLength(); i++) {
        Node item = nodeList.item(i);
        if ("config".equals(item.getNodeName())) {
          config = item;
        }
      }
      // The config is parsed only when the interface's class attribute is present; that value is
      // only null-checked here, not loaded.
      if (interfaceSetting.type != null) {
        interfaceSetting.config = parseConfig(config, interfaceSetting.type);
      }
    }
    return interfaceSetting;
  }

  private Object parseConfig(Node node, String service) {
    if (node == null || service == null) {
      return null;
    }
    String configClassName = XMLTool.getAttribute(node, "class");
    Class<?> configClass = loadClass(configClassName);
    Object config = null;
    if (configClass != null) {
      config = XMLTransformUtils.fromNode(node, new String[]{"config"}, new Class[]{configClass});
    }
    return config;
  }

  /**
   * A null or empty name returns null without logging. A class missing at lookup or at linkage is
   * logged as a warning and also gives null, so callers cannot tell these cases apart.
   */
  private Class loadClass(String classname) {
    Class<?> config = null;
    if (classname != null && classname.length() > 0) {
      try {
        config = Class.forName(classname);
      } catch (ClassNotFoundException e) {
        logger.warn(e.getMessage());
        return null;
      } catch (NoClassDefFoundError e) {
        logger.warn(e.getMessage());
        return null;
      }
    }
    return config;
  }
}
