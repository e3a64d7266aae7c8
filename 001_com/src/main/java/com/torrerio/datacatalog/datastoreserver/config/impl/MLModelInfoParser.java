/*
 * Reads the mlmodels section of a config document into MLModelFileShareInfo objects. An mlmodel
 * node is converted only when its datastoreType child text is MLMODEL. The conversion uses
 * XMLTransformUtils with element names mlmodel and info paired with the share and detail classes,
 * and only results that are MLModelFileShareInfo are kept. Call parse before
 * getMlModelFileShareInfos, which returns the live list.
 */
package com.torrerio.datacatalog.datastoreserver.config.impl;

import com.google.common.collect.Lists;
import com.torrerio.datacatalog.datastoreserver.config.BigDataFileShareDatasetInfoParser;
import com.torrerio.services.components.commontypes.MLModelDetailInfo;
import com.torrerio.services.components.commontypes.MLModelFileShareInfo;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MLModelInfoParser extends AbstractDataStoreConfigParser {
    private static final LocLogger logger = LogUtil.getLocLogger(MLModelInfoParser.class);
    private File configFile;
    private boolean isNewConfigFile;
    private BigDataFileShareDatasetInfoParser datasetInfoParser;
    private List<MLModelFileShareInfo> mlModelFileShareInfos = Lists.newArrayList();

    public MLModelInfoParser(File configFile, boolean isNewConfigFile) {
        super(configFile);
        this.configFile = configFile;
        this.isNewConfigFile = isNewConfigFile;
    }

    public MLModelInfoParser(InputStream configIs, String configName, BigDataFileShareDatasetInfoParser datasetInfoParser) {
        super(configIs, configName);
        this.datasetInfoParser = datasetInfoParser;
    }

    public void parse() throws InvalidConfigException {
        Document document = loadDocument();
        parseMLModels(document);
    }

    public List<MLModelFileShareInfo> getMlModelFileShareInfos() {
        return this.mlModelFileShareInfos;
    }

    private void parseMLModels(Document document) {
        Node[] mlModels;
        NodeList nodeList = document.getElementsByTagName("mlmodels");
        if ((nodeList == null) || (nodeList.getLength() == 0)) {
            // A missing section is logged with the config file path, or with an empty string for
            // the stream constructor where configFile is null. The list then stays empty.
            logger.info("config file in {} has no {} node.", this.configFile == null ? "" : this.configFile.getPath(), "mlmodels");
            return;
        }
        mlModels = XMLTool.getChildNodes(nodeList.item(0), "mlmodel");

        for (int i = 0; i < mlModels.length; i++) {
            Node mlModel = mlModels[i];
            Node dataStoreTypeNode = XMLTool.getChildNode(mlModel, "datastoreType");
            // String.equals makes the match exact and case-sensitive, so a value such as mlmodel,
            // or one with surrounding whitespace, is skipped.
            if (dataStoreTypeNode.getTextContent().equals("MLMODEL")) {
                Class[] objectTypes = {
                        MLModelFileShareInfo.class,
                        MLModelDetailInfo.class
                };
                // Unlike DataStoreConfigParserHelper.nodeToObject, this call has no try block. A
                // RuntimeException here ends parse partway, keeping the models already added.
                Object obj = XMLTransformUtils.fromNode(mlModel, new String[]{"mlmodel", "info"}, objectTypes);
                if ((obj != null) && ((obj instanceof MLModelFileShareInfo))) {
                    MLModelFileShareInfo info = (MLModelFileShareInfo) obj;
                    this.mlModelFileShareInfos.add(info);
                }
            }
        }
    }
}
