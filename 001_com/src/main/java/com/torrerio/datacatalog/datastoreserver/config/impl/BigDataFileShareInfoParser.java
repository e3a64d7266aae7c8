/*
 * Reads the datastores section of a config document into two lists. Each datastore node becomes a
 * BigDataFileShareInfo with its datasets attached, or a SpatialDataStoreInfo if the first
 * conversion yields null; nodes matching neither are dropped. When built from a File, datasets
 * come from a manifest XML beside the config file; when built from a stream, they come from the
 * supplied dataset parser. Call parse before the getters, which return the live lists; a second
 * parse appends again.
 */
package com.torrerio.datacatalog.datastoreserver.config.impl;

import com.google.common.collect.Lists;
import com.torrerio.datacatalog.datastoreserver.config.BigDataFileShareDatasetInfoParser;
import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BigDataFileShareInfoParser extends AbstractDataStoreConfigParser {
    private List<BigDataFileShareInfo> bigDataFileShareInfos = new ArrayList<>();
    /**
     * Set only by the File constructor; when non-null it makes loadDatasets read manifest files,
     * and it is the base for getManifestFile.
     */
    private File configFile;
    /**
     * Set only by the stream constructor, and consulted only when configFile is null.
     */
    private BigDataFileShareDatasetInfoParser datasetInfoParser;
    private boolean isNewConfigFile;
    private List<SpatialDataStoreInfo> spatialDataStoreInfos = Lists.newArrayList();

    public BigDataFileShareInfoParser(File configFile, boolean isNewConfigFile) {
        super(configFile);
        this.configFile = configFile;
        this.isNewConfigFile = isNewConfigFile;
    }

    public BigDataFileShareInfoParser(InputStream configIs, String configName, BigDataFileShareDatasetInfoParser datasetInfoParser) {
        super(configIs, configName);
        this.datasetInfoParser = datasetInfoParser;
    }

    public List<BigDataFileShareInfo> getBigDataFileShareInfos() {
        return this.bigDataFileShareInfos;
    }

    public List<SpatialDataStoreInfo> getSpatialDataStoreInfos() {
        return this.spatialDataStoreInfos;
    }

    public void parse() throws InvalidConfigException {
        Document document = loadDocument();
        parseDataStores(document);
    }

    private void parseDataStores(Document document) {
        Node[] datastores;
        NodeList datastoresNodeList = document.getElementsByTagName("datastores");
        if ((datastoresNodeList == null) || (datastoresNodeList.getLength() == 0)) {
            return;
        }

        // Only the first datastores element in the document is read.
        datastores = XMLTool.getChildNodes(datastoresNodeList.item(0), "datastore");

        for (int i = 0; i < datastores.length; i++) {
            Node node = datastores[i];
            // Share info is tried first, so a node that converts to both types is treated as a
            // file share; the spatial conversion runs only after a null here.
            BigDataFileShareInfo info = nodeToObject(node, "datastore", BigDataFileShareInfo.class);
            if (info != null) {
                loadDatasets(info);
                this.bigDataFileShareInfos.add(info);
            } else {
                SpatialDataStoreInfo infos = nodeToObject(node, "datastore", SpatialDataStoreInfo.class);
                if (infos != null) {
                    this.spatialDataStoreInfos.add(infos);
                }
            }
        }
    }

    /**
     * Fills datasets before the caller adds the share to its list. A missing manifest file, or no
     * source at all, leaves datasets untouched. An InvalidConfigException is printed and
     * swallowed, so the share is still added. An IllegalStateException from loadDataset is not
     * caught and aborts parse.
     */
    private void loadDatasets(BigDataFileShareInfo bigDataFileShareInfo) {
        try {
            String datastoreName = bigDataFileShareInfo.name;
            if (this.configFile != null) {
                File manifestFile = getManifestFile(datastoreName);
                if (!(manifestFile.exists()))
                    return;
                Document document = loadDocument(manifestFile);

                bigDataFileShareInfo.datasets = parseDatasets(document);
            } else if (this.datasetInfoParser != null) {
                List<BigDataFileShareDatasetInfo> datasetInfos = this.datasetInfoParser.parse(datastoreName);
                bigDataFileShareInfo.datasets = datasetInfos;

            }
        } catch (InvalidConfigException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null, not an empty list, when the manifest has no datastore root; the caller then
     * assigns that null to datasets. Dataset nodes that convert to null are skipped.
     */
    private List<BigDataFileShareDatasetInfo> parseDatasets(Document document) {
        List<BigDataFileShareDatasetInfo> datasetInfos = Lists.newArrayList();
        Node manifestNode = XMLTool.getChildNode(document, "datastore");
        if (manifestNode == null)
            return null;
        Node[] datasets = XMLTool.getChildNodes(manifestNode, "dataset");
        for (Node datasetNode : datasets) {
            BigDataFileShareDatasetInfo info = DataStoreConfigParserHelper.loadDataset(datasetNode);
            if (info != null) {
                datasetInfos.add(info);
            }
        }
        return datasetInfos;
    }

    /**
     * Example: for config file conf/iserver-datastores.xml and datastore ds1, a true
     * isNewConfigFile gives conf/iserver-datacatalog-manifests/ds1.xml; a false one gives
     * conf/iserver-datastores-manifests/ds1.xml.
     */
    private File getManifestFile(String datastoreName) {
        File manifestFile = null;
        if (this.isNewConfigFile) {
            manifestFile = new File(this.configFile.getParentFile() + File.separator + "iserver-datacatalog-manifests", datastoreName + ".xml");
        } else {
            manifestFile = new File(this.configFile.getParentFile() + File.separator + "iserver-datastores-manifests", datastoreName + ".xml");
        }
        return manifestFile;
    }
}
