package com.torrerio.services.dataflow.config;

import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;

import org.w3c.dom.Document;

/**
 * Reads the data flow settings file. A missing file holds no services and the default server
 * setting.
 */
public class DataFlowSettingParser {
    static final String ROOT_NAME = "dataflow";
    private File configFile;
    private DataFlowSetting setting;

    public DataFlowSettingParser(File configFile) {
        this.configFile = configFile;
    }

    public void parse() {
        if (!configFile.exists()) {
            setting = new DataFlowSetting();
            return;
        }
        Document document = XMLTransformUtils.getDocument(configFile);
        if (document == null) {
            throw new InvalidConfigException("cannot read " + configFile);
        }
        try {
            setting = XMLTransformUtils.fromNode(document, new String[] { ROOT_NAME }, new Class<?>[] { DataFlowSetting.class });
        } catch (RuntimeException e) {
            throw new InvalidConfigException("invalid " + configFile + ": " + e.getMessage(), e);
        }
    }

    public DataFlowSetting getDataFlowSetting() {
        return setting;
    }
}
