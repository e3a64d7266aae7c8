/*
 * Persists data-store configuration changes as XML: big-data file shares, spatial data stores, ML
 * models and data-store machines go into one config file, and the datasets of each file share go
 * into a separate manifest file per share. Every public mutator takes the instance lock, then
 * re-reads the current document from disk through getOrCreateChildNode or parseDocument. It edits
 * the DOM in memory and saves it back with saveDocument, so changes from earlier calls are always
 * built on. The boolean results report whether the save succeeded. The isNewConfigFile flag only
 * decides which manifest directory is used.
 */
package com.torrerio.datacatalog.datastoreserver.config.impl;

import com.torrerio.datacatalog.datastoreserver.config.DataStoreConfigWriter;
import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.CSVDatasetInfo;
import com.torrerio.services.components.commontypes.DataStoreMachine;
import com.torrerio.services.components.commontypes.IndexedHdfsDatasetInfo;
import com.torrerio.services.components.commontypes.MLModelDetailInfo;
import com.torrerio.services.components.commontypes.MLModelFileShareInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;
import com.torrerio.services.components.commontypes.TifFileDatasetInfo;
import com.torrerio.services.components.commontypes.UDBDatasetInfo;
import com.torrerio.services.components.commontypes.UDBXDatasetInfo;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.dom4j.DocumentException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Holds no parsed document between calls. Each operation starts from the file on disk, so edits
 * made to the file outside this class are picked up by the next call.
 */
public class XMLDataStoreConfigWriter implements DataStoreConfigWriter {
    private final String applicationTag = "application";
    private final String datastoresTag = "datastores";
    private final String mlmodelsTag = "mlmodels";
    private final String mlmodelTag = "mlmodel";
    private final String datastoreMachinesTag = "datastoreMachines";
    private final String datastoreMachineTag = "datastoreMachine";

    /**
     * Serializes read-modify-save cycles within this instance. Without it, two writers could each
     * parse the same file and the later save would drop the other's change.
     * deleteMLModelFileShareInfo takes it too.
     */
    private ReentrantLock lock = new ReentrantLock();
    private File configFile;
    /**
     * Chooses the manifest directory name in getManifestFile.
     */
    private boolean isNewConfigFile;

    public XMLDataStoreConfigWriter(File datastoresConfigFile,boolean isNewConfigFile) {
        this.configFile = datastoresConfigFile;
        this.isNewConfigFile = isNewConfigFile;
    }


    @Override
    public boolean addBigDataFileShareInfo(BigDataFileShareInfo bigDataFileShareInfo) {
        // The lock is held across the read, the edit and the save, so another call's save cannot
        // land between them.
        lock.lock();
        try {
            Node datastoresNode = getDatastoresNode();
            Document doc = datastoresNode.getOwnerDocument();
            // Appends without checking for an existing datastore with the same name, so calling
            // this twice yields two entries.
            datastoresNode.appendChild(createBigDataFileShareNode(doc, bigDataFileShareInfo));
            return saveDocument(doc, configFile);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean addMLModelFileShareInfo(MLModelFileShareInfo mlModelFileShareInfo) {
        lock.lock();
        try {
            Node mlmodelsNode = getMLModelsNode();
            Document doc = mlmodelsNode.getOwnerDocument();
            mlmodelsNode.appendChild(createMLModelNode(doc, mlModelFileShareInfo));
            return saveDocument(doc, configFile);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean deleteMLModelFileShareInfo(String name) {
        lock.lock();
        try {
            Node mlmodelsNode = getMLModelsNode();
            Document doc = mlmodelsNode.getOwnerDocument();
            // The array is taken before any removal, so removing nodes inside the loop does not
            // skip siblings. Every model with a matching name is removed, not just the first.
            Node[] mlmodelNodes = XMLTool.getChildNodes(mlmodelsNode, "mlmodel");
            for (Node node : mlmodelNodes) {
                Node textNode = XMLTool.getChildNode(node, "name");
                String modelName = XMLTool.getNodeText(textNode);
                // modelName is compared as the receiver. A model element without a readable name
                // would fail here rather than be skipped.
                if(modelName.equals(name)){
                    mlmodelsNode.removeChild(node);
                }
            }
            // Saves even when nothing matched, so deleting an unknown name still rewrites the file
            // and returns the save result.
            return saveDocument(doc, configFile);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean updateBigDataFileShare(BigDataFileShareInfo bigDataFileShareInfo) {
        lock.lock();
        try {
            // Works on a copy so that clearing datasets below leaves the caller's object
            // untouched. Dataset entries are written to the per-share manifest by
            // updateDataSetInfo, not into this node.
            BigDataFileShareInfo dataStoreInfoToUpdate = bigDataFileShareInfo.copy();
            List<BigDataFileShareDatasetInfo> noDataSet = null;
            dataStoreInfoToUpdate.datasets = noDataSet;
            Node datastoresNode = getDatastoresNode();
            Document doc = datastoresNode.getOwnerDocument();
            Node oldDataStoreNode = null;
            // A missing datastore is signalled by the thrown exception and turned into a false
            // return without saving. An IllegalArgumentException raised inside findDatastoreNode
            // is caught the same way.
            try {
                oldDataStoreNode = findDatastoreNode(datastoresNode, dataStoreInfoToUpdate.name);
                if (oldDataStoreNode==null) {
                    throw new IllegalArgumentException("the BigDataFileShareInfo config of " + dataStoreInfoToUpdate.name + " does not exists");
                }
            } catch (IllegalArgumentException ex) {
                return false;
            }
            // Replaces the element in place, so the datastore keeps its position among its
            // siblings.
            datastoresNode.replaceChild(createBigDataFileShareNode(doc,dataStoreInfoToUpdate),oldDataStoreNode);
            return saveDocument(datastoresNode.getOwnerDocument(), configFile);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeDatastoreInfo(String dataStoreName) {
        lock.lock();
        try {
            Node datastoresNode = getDatastoresNode();
            Node bigFileShareNode = findDatastoreNode(datastoresNode, dataStoreName);
            if (bigFileShareNode != null) {
                // Only the first datastore with this name is removed. Its manifest file is deleted
                // before the config is saved, and deleteQuietly does not throw if the file is
                // absent.
                datastoresNode.removeChild(bigFileShareNode);
                FileUtils.deleteQuietly(getManifestFile(dataStoreName));
            } else {
                // An absent name counts as success. Nothing is written, and the manifest file is
                // left alone.
                return true;
            }
            return saveDocument(datastoresNode.getOwnerDocument(), configFile);
        } finally {
            lock.unlock();
        }
    }

    /**
     * For share "fs1" with isNewConfigFile true, this resolves to <config
     * dir>/iserver-datacatalog-manifests/fs1.xml. With the flag false, it resolves to <config
     * dir>/iserver-datastores-manifests/fs1.xml.
     */
    private File getManifestFile(String fileshareName) {
        File manifestFile = null;
        if (isNewConfigFile) {
            manifestFile = buildManifestFile("iserver-datacatalog-manifests", fileshareName);
        } else {
            manifestFile = buildManifestFile("iserver-datastores-manifests", fileshareName);
        }
        return manifestFile;
    }

    private File buildManifestFile(String directoryName, String fileshareName) {
        return FileUtils.getFile(configFile.getParentFile() + File.separator + directoryName, fileshareName + ".xml");
    }

    @Override
    public boolean updataOrAddDataSetInfo(String fileshareName,BigDataFileShareDatasetInfo bigDataFileShareDatasetInfo) {
        // An existing dataset with the same name is removed before the new one is appended, so
        // this both updates and adds.
        return updateDataSetInfo(fileshareName, bigDataFileShareDatasetInfo.name, bigDataFileShareDatasetInfo);
    }

    @Override
    public boolean deleteDataSetInfo(String fileshareName, String name) {
        // A null dataset makes updateDataSetInfo remove the named entries without appending
        // anything.
        return updateDataSetInfo(fileshareName, name, null);
    }

    @Override
    public boolean updateDataStoreMachine(DataStoreMachine dataStoreMachine) {
        return writeDataStoreMachine(dataStoreMachine, true);
    }

    @Override
    public boolean deleteDataStoreMachine(DataStoreMachine dataStoreMachine) {
        return writeDataStoreMachine(dataStoreMachine, false);
    }

    @Override
    public boolean addDataStoreMachine(DataStoreMachine dataStoreMachine) {
        lock.lock();
        try {
            Node datastoreMachinesNode = getDatastoreMachinesNode();
            Document doc = datastoreMachinesNode.getOwnerDocument();
            Node newNode = XMLTransformUtils.toNode(dataStoreMachine, datastoreMachineTag, DataStoreMachine.class);
            // adoptNode makes doc the owner of the new node, which DOM requires before the node
            // can be appended to doc.
            doc.adoptNode(newNode);
            // Appends without looking for a machine of the same name. updateDataStoreMachine does
            // the replacement.
            datastoreMachinesNode.appendChild(newNode);
            return saveDocument(doc, configFile);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Drops every machine whose name equals dataStoreMachine.name. When mergeIn is true, it then
     * appends the given machine at the end, so an update moves the entry to the last position.
     * When mergeIn is false, it only deletes.
     */
    private boolean writeDataStoreMachine(DataStoreMachine dataStoreMachine,boolean mergeIn) {
        lock.lock();
        try {
            Node datastoreMachinesNode = getDatastoreMachinesNode();
            Document doc = datastoreMachinesNode.getOwnerDocument();
            Node[] childNodes = XMLTool.getChildNodes(datastoreMachinesNode, datastoreMachineTag);
            for (Node machineNode : childNodes) {
                Node machineTextNode = XMLTool.getChildNode(machineNode, "name");
                String machineName = XMLTool.getNodeText(machineTextNode);
                if(machineName.equals(dataStoreMachine.name)){
                    datastoreMachinesNode.removeChild(machineNode);
                }
            }

            if(mergeIn){
                Node newNode = XMLTransformUtils.toNode(dataStoreMachine, datastoreMachineTag, DataStoreMachine.class);
                doc.adoptNode(newNode);
                datastoreMachinesNode.appendChild(newNode);
            }
            return saveDocument(doc, configFile);
        } finally {
            lock.unlock();
        }
    }

    private Document parseDocument(File configFile) {
        return XMLTool.parse(configFile);
    }

    /**
     * Returns false rather than throwing when an IOException or DocumentException occurs. Callers
     * therefore only see failure through the boolean.
     */
    private boolean saveDocument(Document configFileDocument, File file) {
        try {
            return XMLTool.saveWithPrettyPrint(configFileDocument, file);
        } catch (IOException e) {

        } catch (DocumentException e) {

        }
        return false;
    }

    private Node createBigDataFileShareNode(Document doc, BigDataFileShareInfo bigDataFileShareInfo) {
        Node newNode = XMLTransformUtils.toNode(bigDataFileShareInfo, "datastore", BigDataFileShareInfo.class);
        doc.adoptNode(newNode);
        return newNode;
    }

    private Node createMLModelNode(Document doc, MLModelFileShareInfo mlModelFileShareInfo) {
        // The tag and class arrays are paired by index: the model object becomes an "mlmodel"
        // element, and its detail objects become "info" elements.
        Class[] clazzes = {MLModelFileShareInfo.class, MLModelDetailInfo.class};
        String[] tags = {"mlmodel", "info"};
        Node newNode = XMLTransformUtils.toNode(mlModelFileShareInfo, tags, clazzes);
        doc.adoptNode(newNode);
        return newNode;
    }

    private Node createSpatialDataStoreNode(Document doc, SpatialDataStoreInfo spatialDataStoreInfo) {
        Node newNode = XMLTransformUtils.toNode(spatialDataStoreInfo, "datastore", SpatialDataStoreInfo.class);
        doc.adoptNode(newNode);
        return newNode;
    }

    /**
     * Picks the serialization class from the runtime type. The checks run in order, and the first
     * matching instanceof wins. A dataset of any other type gives null.
     */
    private Node createDatasetNode(Document doc, BigDataFileShareDatasetInfo bigDataFileShareDatasetInfo) {
        if (bigDataFileShareDatasetInfo instanceof CSVDatasetInfo) {
            Node newNode = XMLTransformUtils.toNode(bigDataFileShareDatasetInfo, "dataset", CSVDatasetInfo.class);
            doc.adoptNode(newNode);
            return newNode;
        }else if (bigDataFileShareDatasetInfo instanceof UDBDatasetInfo) {
            Node newNode = XMLTransformUtils.toNode(bigDataFileShareDatasetInfo, "dataset", UDBDatasetInfo.class);
            doc.adoptNode(newNode);
            return newNode;
        }else if (bigDataFileShareDatasetInfo instanceof UDBXDatasetInfo) {
            Node newNode = XMLTransformUtils.toNode(bigDataFileShareDatasetInfo, "dataset", UDBXDatasetInfo.class);
            doc.adoptNode(newNode);
            return newNode;
        }else if (bigDataFileShareDatasetInfo instanceof IndexedHdfsDatasetInfo) {
            Node newNode = XMLTransformUtils.toNode(bigDataFileShareDatasetInfo, "dataset", IndexedHdfsDatasetInfo.class);
            doc.adoptNode(newNode);
            return newNode;
        }else if (bigDataFileShareDatasetInfo instanceof TifFileDatasetInfo) {
            Node newNode = XMLTransformUtils.toNode(bigDataFileShareDatasetInfo, "dataset", TifFileDatasetInfo.class);
            doc.adoptNode(newNode);
            return newNode;
        }
        return null;
    }

    private void ensureConfigFile(File manifestFile, String rootTag) {
        BigDataConfigUtils.ensureConfigFileExists(manifestFile, rootTag);
    }

    private Node getDatastoresNode() {
        return getOrCreateChildNode(datastoresTag);
    }

    private Node getDatastoreMachinesNode() {
        return getOrCreateChildNode(datastoreMachinesTag);
    }

    private Node getMLModelsNode() {
        return getOrCreateChildNode(mlmodelsTag);
    }
    
    /**
     * Makes sure the file exists with an "application" root, parses it, and then adds the
     * application element and the requested child when either is missing. These additions live
     * only in the returned node's owner document until that document is saved.
     */
    private Node getOrCreateChildNode(String nodeName){
        ensureConfigFile(configFile, applicationTag);
        Document configFileDocument = parseDocument(configFile);
        Node applicationNode = XMLTool.getChildNode(configFileDocument, applicationTag);
        if (applicationNode == null) {
            applicationNode = configFileDocument.createElement(applicationTag);
            configFileDocument.appendChild(applicationNode);
        }
        Node childNode = XMLTool.getChildNode(applicationNode, nodeName);
        if (childNode == null) {
            childNode = configFileDocument.createElement(nodeName);
            applicationNode.appendChild(childNode);
        }
        return childNode;
    }

    /**
     * Returns the first "datastore" child whose "name" text equals dataStoreName. It returns null
     * when there are no datastore children or none match.
     */
    private Node findDatastoreNode(Node datastoresNode, String dataStoreName) {
        Node[] datstoreNodes = XMLTool.getChildNodes(datastoresNode, "datastore");
        if (ArrayUtils.isEmpty(datstoreNodes)) {
            return null;
        }
        for (Node datastoreNode : datstoreNodes) {
            Node datastoreName = XMLTool.getChildNode(datastoreNode, "name");
            String nameText = XMLTool.getNodeText(datastoreName);
            if (nameText.equals(dataStoreName)) {
                return datastoreNode;
            }
        }
        return null;
    }

    private boolean updateDataSetInfo(String fileshareName,String dataSetName,BigDataFileShareDatasetInfo newDatastInfo) {
        lock.lock();
        try {
            // create fileshare manifest file
            File manifestFile = getManifestFile(fileshareName);
            String rootTag = "datastore";
            ensureConfigFile(manifestFile, rootTag);
            Document manifestFileDocument = parseDocument(manifestFile);
            Node datastoreNode = XMLTool.getChildNode(manifestFileDocument, rootTag);
            if (datastoreNode == null) {
                datastoreNode = manifestFileDocument.createElement(rootTag);
                manifestFileDocument.appendChild(datastoreNode);
            }
            Node[] datasetNodes = XMLTool.getChildNodes(datastoreNode, "dataset");
            // Removes every dataset with a matching name from the array snapshot before the
            // optional append. This keeps at most one entry per name when the file started with
            // unique names.
            for (Node datasetNode : datasetNodes) {
                Node textNode = XMLTool.getChildNode(datasetNode, "name");
                String dataSetNodeName = XMLTool.getNodeText(textNode);
                if(dataSetNodeName.equals(dataSetName)){
                    datastoreNode.removeChild(datasetNode);
                }
            }
            if (newDatastInfo != null) {
                datastoreNode.appendChild(createDatasetNode(manifestFileDocument, newDatastInfo));
            }
            // Writes the manifest file only. The main config file is not touched by dataset
            // changes.
            return saveDocument(manifestFileDocument, manifestFile);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean addSpatialDataStoreInfo(SpatialDataStoreInfo spatialDataStoreInfo) {
        lock.lock();
        try {
            Node datastoresNode = getDatastoresNode();
            Document doc = datastoresNode.getOwnerDocument();
            // Spatial data stores share the "datastores" element with file shares, under the same
            // "datastore" tag.
            datastoresNode.appendChild(createSpatialDataStoreNode(doc, spatialDataStoreInfo));
            return saveDocument(doc, configFile);
        } finally {
            lock.unlock();
        }
    }
}
