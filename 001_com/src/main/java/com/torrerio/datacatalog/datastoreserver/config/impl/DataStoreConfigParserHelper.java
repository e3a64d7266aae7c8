/*
 * Static conversion helpers for data store config XML. loadDataset reads a dataset node's type
 * child and picks the matching dataset info class. nodeToObject performs the conversion through
 * XMLTransformUtils and turns any runtime failure, or a result of the wrong type, into null, so
 * callers test for null instead of catching.
 */
package com.torrerio.datacatalog.datastoreserver.config.impl;

import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.CSVDatasetInfo;
import com.torrerio.services.components.commontypes.IndexedHdfsDatasetInfo;
import com.torrerio.services.components.commontypes.TifFileDatasetInfo;
import com.torrerio.services.components.commontypes.UDBDatasetInfo;
import com.torrerio.services.components.commontypes.UDBXDatasetInfo;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

public class DataStoreConfigParserHelper {
    /**
     * Type matching ignores case, so csv and Csv both give CSVDatasetInfo. A missing type node or
     * empty type text returns null. An unrecognised type throws IllegalStateException instead, so
     * callers that only skip nulls still stop on unknown types.
     */
    public static BigDataFileShareDatasetInfo loadDataset(Node datasetNode) {
        Node typeNode = XMLTool.getChildNode(datasetNode, "type");
        if (typeNode == null) {
            return null;
        }
        String type = XMLTool.getNodeText(typeNode);
        if (StringUtils.isEmpty(type)) {
            return null;
        }
        BigDataFileShareDatasetInfo info = null;
        if ("CSV".equalsIgnoreCase(type)) {
            info = nodeToObject(datasetNode, "dataset", CSVDatasetInfo.class);
        } else if ("UDB".equalsIgnoreCase(type)) {
            info = nodeToObject(datasetNode, "dataset", UDBDatasetInfo.class);
        } else if ("UDBX".equalsIgnoreCase(type)) {
            info = nodeToObject(datasetNode, "dataset", UDBXDatasetInfo.class);
        } else if ("INDEXEDHDFS".equalsIgnoreCase(type)) {
            info = nodeToObject(datasetNode, "dataset", IndexedHdfsDatasetInfo.class);
        } else if ("TIFFILE".equalsIgnoreCase(type)) {
            info = nodeToObject(datasetNode, "dataset", TifFileDatasetInfo.class);
        } else {
            throw new IllegalStateException("datasetType " + type + "is not supported");
        }
        return info;
    }

    public static <T> T nodeToObject(Node node, String path, Class<T> cls) {
        Object obj;
        try {
            obj = XMLTransformUtils.fromNode(node, new String[]{path}, new Class[]{cls});
        } catch (RuntimeException e) {
            obj = null;
        }
        // The assignability check returns null for a converted object of an unrelated class,
        // rather than letting the unchecked cast hand back a mismatched object.
        return ((obj != null) && (cls.isAssignableFrom(obj.getClass())) ?
                (T) obj : null);
    }
}
