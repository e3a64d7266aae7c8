/*
 * Non-instantiable static helper whose single method returns null for any node.
 */
package com.torrerio.server.config.impl;

import org.w3c.dom.Node;

final class ConfigReadTool {
  
  private ConfigReadTool(){}
  
  public static Object readObjectFromNodeWithClassAttribute(Node node) {
    return null;
  }
}
