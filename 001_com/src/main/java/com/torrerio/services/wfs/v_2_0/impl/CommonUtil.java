/*
 * Static helpers shared by the WFS 2.0 operations: resolving a feature type name to a dataset
 * across the configured data sources, turning a DOM feature element into a Feature with geometry
 * and text fields, describing one feature type through DescribeFeatureType, building a feature
 * type's QName, and wrapping a string as a UTF-8 stream. Failures surface as OGCException with
 * messages from the WFS resource bundle, while the dataset lookup instead returns null when
 * nothing matches.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import ch.qos.cal10n.MessageConveyorException;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.wfs.NamespaceConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * WFS200组件通用的工具类
 *
 */
public class CommonUtil {
    /**
     * Shared message lookup for the WFS resource keys used in the exceptions thrown here.
     */
    private static ResourceManager resourceManager = new ResourceManager(WFSResource.class);

    /**
     * Splits the QName so its prefix is read as the data source name, its local part as the
     * dataset name and its URI as a namespace hint.
     */
    public static DatasetInfo getDatasetInfo(ComponentsWrapper components, QName featureName) throws DataException {
        String datasourceName = featureName.getPrefix();
        String datasetName = featureName.getLocalPart();
        String namespace = featureName.getNamespaceURI();
        return getDatasetInfo(components, datasourceName, datasetName, namespace);
    }

    public static DatasetInfo getDatasetInfo(ComponentsWrapper components, String datasourceName, String datasetName,
            String namespace) throws DataException {
        // Tries three ways in order: the prefix naming a data source, the last namespace segment
        // naming one, then a scan by dataset name. When a data source name matches, the
        // component's result is returned as is, without falling through to the scan.
        List<DatasourceInfo> datasourceInfos = components.getDatasourceInfos();
        if (containsDatasourceNamed(datasourceInfos, datasourceName)) {
            return components.getDatasetInfo(datasourceName, datasetName);
        } else if (StringUtils.isNoneBlank(namespace)) {
            // Splits on slashes or backslashes and takes the last segment, so a namespace ending
            // in /world tries data source world.
            String[] urlSegment = namespace.split("[/\\\\]");
            String datasourceEqualToendUrl = urlSegment[urlSegment.length - 1];
            if (containsDatasourceNamed(datasourceInfos, datasourceEqualToendUrl)) {
                return components.getDatasetInfo(datasourceEqualToendUrl, datasetName);
            }
        }
        // Last resort: the first dataset in any data source whose name equals datasetName ignoring
        // case wins, searched in data source order; null is returned if none does.
        for (DatasourceInfo datasourceInfo : datasourceInfos) {
            List<DatasetInfo> datasetInfos = components.getDatasetInfos(datasourceInfo.name);
            for (DatasetInfo datasetInfo : datasetInfos) {
                if (datasetInfo.name.equalsIgnoreCase(datasetName)) {
                    return datasetInfo;
                }
            }
        }
        return null;
    }

    /**
     * Builds a FeatureInfo from a feature element: its prefix, local name and namespace URI
     * identify the data source and dataset, and its child elements become the geometry or the
     * fields.
     */
    public static FeatureInfo parseFeature(Node featureNode) throws OGCException {

        FeatureInfo featureInfo = new FeatureInfo();
        featureInfo.datasourceName = featureNode.getPrefix();
        featureInfo.datasetName = featureNode.getLocalName();
        featureInfo.namepace = featureNode.getNamespaceURI();
        // feature设置
        NodeList featureChildNodes = featureNode.getChildNodes();
        Feature feature = new Feature();
        List<String> tmpFieldNames = new ArrayList<String>();
        List<String> tmpFieldValues = new ArrayList<String>();
        for (int i = 0; i < featureChildNodes.getLength(); i++) {
            Node node = featureChildNodes.item(i);
            // Only the child named Constants.GEOMETRY_ELEMENT_NAME is read as GML geometry, from
            // its first child element.
            if (Constants.GEOMETRY_ELEMENT_NAME.equals(node.getLocalName())) {
                // Whitespace text between tags comes first in the DOM, so siblings are walked
                // until an element is found; gmlNode stays null if there is none.
                Node gmlNode = node.getFirstChild();
                while (gmlNode != null && gmlNode.getNodeType() != Node.ELEMENT_NODE) {
                    gmlNode = gmlNode.getNextSibling();
                }
                feature.geometry = new GML321Converter().getGeometry(gmlNode);
            } else if (!StringUtils.isBlank(node.getLocalName())) {
                tmpFieldNames.add(node.getLocalName());
                tmpFieldValues.add(node.getTextContent());
            }
        }
        feature.fieldNames = tmpFieldNames.toArray(new String[tmpFieldNames.size()]);
        feature.fieldValues = tmpFieldValues.toArray(new String[tmpFieldValues.size()]);
        featureInfo.feature = feature;
        return featureInfo;
    }

    /**
     * Exact, case-sensitive comparison, unlike the case-insensitive dataset name scan.
     */
    private static boolean containsDatasourceNamed(List<DatasourceInfo> datasourceInfos, String datasourceName) {
        for (DatasourceInfo datasourceInfo : datasourceInfos) {
            if (datasourceInfo.name.equals(datasourceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs a DescribeFeatureType for just this one name and insists on exactly one result.
     */
    public static FeatureType getDescribeFeatureType(ComponentsWrapper components, QName featureName)
            throws OGCException {
        DescribeFeatureTypeType describeFeatureTypeType = new DescribeFeatureTypeType();
        List<QName> typeNames = new ArrayList<QName>();
        typeNames.add(featureName);
        describeFeatureTypeType.setTypeName(typeNames);

        DescribeFeatureType describeFeatureType = new DescribeFeatureType(describeFeatureTypeType, components);
        FeatureType[] featureTypes = describeFeatureType.execute();
        // No match and more than one match are both reported as an invalid TypeName, quoted as
        // prefix:localPart.
        if (ArrayUtils.isEmpty(featureTypes) || featureTypes.length > 1) {
            String errorMessage = resourceManager.getMessage(WFSResource.WFSREQUEST_TYPENAME_INVALID,
                    featureName.getPrefix() + ":" + featureName.getLocalPart());
            throw new OGCException(false, errorMessage, ExceptionCode.InvalidParameterValue.name(),
                    Constants.TYPENAME_PARAMETER);
        }
        return featureTypes[0];
    }

    /**
     * A QName configured in NamespaceConfig for this data source and dataset wins; otherwise one
     * is derived.
     */
    public static QName getNamespace(String datasourceName, String datasetName, NamespaceConfig namespaceConfig) {
        if (namespaceConfig != null) {
            QName qName = namespaceConfig.getFeatureTypeName(datasourceName, datasetName);
            if (qName != null) {
                return qName;
            }
        }
        // Fallback: the URI is the URL-encoded NAMESPACE_URL_DEFAULT plus /datasourceName, the
        // local part is the dataset and the prefix is the data source. For example, data source
        // world with dataset countries gives prefix world, local part countries, and a URI built
        // from the default plus /world.
        return new QName(Tool.encodeURLWithUTF8(Constants.NAMESPACE_URL_DEFAULT + "/" + datasourceName), datasetName,
                datasourceName);
    }

    /**
     * Any failure while encoding as UTF-8 is reported as an InvalidParameterValue with locator
     * Encoding, and the cause is kept.
     */
    public static InputStream getStream(String entity) throws MessageConveyorException, OGCException {
        InputStream postEntiryStream = null;
        try {
            postEntiryStream = IOUtils.toInputStream(entity, Constants.CHARSET_UTF_8);
        } catch (Exception e) {
            throw new OGCException(
                    false,
                    resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERPARSER_FAILED, new Object[] { e
                            .getMessage() }), ExceptionCode.InvalidParameterValue.name(), "Encoding", e);
        }
        return postEntiryStream;
    }

    /**
     * Result of parseFeature: the namespace, data source and dataset names read from the element,
     * plus the Feature built from its children.
     */
    public static class FeatureInfo {
        public String namepace;

        public String datasourceName;

        public String datasetName;

        public Feature feature;
    }
}
