/*
 * Loads an XML document through ConfigParser and maps its first child into an IportalSetting with
 * XMLTransformUtils. parse must run before getIportalSetting. That getter stays null if conversion
 * throws a RuntimeException, which is logged instead of rethrown, or if conversion yields another
 * type.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class IportalSettingParser extends ConfigParser {

  private IportalSetting iportalSetting;

  public IportalSettingParser(File file) {
    super(file);
  }

  public IportalSettingParser(InputStream inputStream) {
    super(inputStream);
  }
  @Override
  public void parse() throws InvalidConfigException {
    Document document = loadDocument();
    parseDocument(document);
  }

  public IportalSetting getIportalSetting() {
    return iportalSetting;
  }

  private void parseDocument(Document document) {
    Node root = document.getChildNodes().item(0);
    Object iportalConfig = null;
    try {
      iportalConfig = XMLTransformUtils.fromNode(root, new String[]{"IportalConfig"}, new Class[]{ IportalSetting.class });
    } catch (RuntimeException e) {
      logger.warn(resourceManager.getMessage(ServerConfigResource.IPORTALSETTINGPARSER_PARSE_ERROR), e);
    }

    // instanceof also rejects a null result, leaving iportalSetting unchanged.
    if (iportalConfig instanceof IportalSetting) {
      iportalSetting = (IportalSetting) iportalConfig;
    }
  }
}
