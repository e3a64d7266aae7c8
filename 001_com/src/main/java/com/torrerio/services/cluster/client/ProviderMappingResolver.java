/*
 * Builds provider objects for cluster nodes from a table of type/protocol mappings. The
 * constructor reads every mapping element of an XML classpath resource into an in-memory list,
 * once. Each resovler call then scans that list for an entry whose type and protocol match the
 * ServiceInfo. For that entry it creates the provider class and the convertor class by reflection,
 * lets the convertor turn the ServiceInfo into a ProviderContext, and hands the context to the
 * provider. Failures are only logged as warnings and lead to a null result, never an exception,
 * except for a null argument.
 */
package com.torrerio.services.cluster.client;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.cluster.resource.ClusterClientResource;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 类说明：根据 type/protocol 将 ServiceInfo 转换为服务资源对象(ProviderMapping)或 Provider
 */
class ProviderMappingResolver {

    /**
     * Holds one entry per mapping element, in document order. It is filled only by loadMappings
     * and read by resovler, so an earlier matching entry is tried before a later one.
     */
    private List<MappingInfo> mappings = new ArrayList<MappingInfo>();
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    LocLogger logger = locLoggerFactory.getLocLogger(getClass());
    /**
     * Static message source shared by all instances; it turns ClusterClientResource keys into
     * localized warning and exception text.
     */
    private static ResourceManager clientResources = new ResourceManager("resource/client");

    public ProviderMappingResolver(String mappingConfig) {
        this.loadMappings(mappingConfig);
    }

    /**
     * Matching ignores case on both fields, so a ServiceInfo with type "map" and protocol "REST"
     * matches an entry with type "Map" and protocol "Rest". An entry counts only if both its
     * provider and its context can be built; otherwise the scan goes on to the next matching
     * entry.
     */
    public Object resovler(ServiceInfo info) {
        if (info == null) {
            throw new IllegalArgumentException(
                    clientResources.getMessage(ClusterClientResource.clusterClientArgumentNull.name(), "info"));
        }
        // WMS 服务不在此解析，直接返回 null
        if (info.protocol != null && info.protocol.equalsIgnoreCase("wms")) {
            return null;
        }

        for (MappingInfo mappingInfo : mappings) {
            if (info.type.equalsIgnoreCase(mappingInfo.type) &&
                    info.protocol.equalsIgnoreCase(mappingInfo.protocol)) {
                String providerClassName = mappingInfo.providerClass;
                String providerContextConvertorClassName = mappingInfo.convertorClass;
                ProviderContextAware provider = null;
                ProviderContext context = null;
                // 加载 provider
                try {
                    // Needs a public no-argument constructor. Any reflection failure is logged and
                    // leaves provider null, so this entry cannot be returned.
                    Object providerObject = Class.forName(providerClassName).newInstance();
                    if (providerObject instanceof ProviderContextAware) {
                        provider = (ProviderContextAware) providerObject;
                    } else {
                        logger.warn(clientResources
                                        .getMessage(ClusterClientResource.ProviderMappingResolverResovlerProviderClzNameNoProviderContextAware.name(),
                                                providerClassName));
                    }
                } catch (Exception e) {
                    String logMsg = clientResources
                            .getMessage(ClusterClientResource.ProviderMappingResolverResovlerProviderClzNameNewFailed
                                    .name(), providerClassName);
                    logger.warn(logMsg + e.getMessage(), e.getCause());
                }

                // 加载 context
                try {
                    // The catch below also covers exceptions thrown inside convert itself, leaving
                    // context null for this entry.
                    Object context2Object = Class.forName(providerContextConvertorClassName).newInstance();
                    if (context2Object instanceof ProviderContextConvertor) {
                        context = ((ProviderContextConvertor) context2Object).convert(info);
                    } else {
                        String[] msgParam = {
                                providerContextConvertorClassName,
                                ProviderContextConvertor.class.getName()};
                        String logMsg = clientResources
                                .getMessage(ClusterClientResource.ProviderMappingResolverResovlerConvertorClzNameNoProviderContextConvertor
                                        .name(), msgParam);
                        logger.warn(logMsg);
                    }
                } catch (Exception e) {
                    String logMsg = clientResources
                            .getMessage(
                                    ClusterClientResource.ProviderMappingResolverResovlerConvertorClzNameNewFailed
                                            .name(), providerContextConvertorClassName);
                    logger.warn(logMsg + ":" + e.getMessage());
                }

                // Both objects are required; a half-built pair is dropped rather than returned,
                // and the loop continues with later entries.
                if (provider != null && context != null) {
                    provider.setProviderContext(context);
                    return provider;
                }
            }

        }
        // Reached when no entry matched, or when every matching entry failed to produce both a
        // provider and a context.
        return null;
    }

    /**
     * A null argument selects the bundled default path; any other value is read as a classpath
     * resource name through the thread context class loader. If the resource is missing, the
     * stream is null and parse throws, which is caught and logged, so mappings stays empty and
     * resovler returns null for every call.
     */
    private void loadMappings(String mappingConfig) {
        String resourcePath = "com/torrerio/services/cluster/client/ServiceTypeMapping.xml";
        if (mappingConfig != null) {
            resourcePath = mappingConfig;
        }
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        InputStream inputStream = classLoader.getResourceAsStream(resourcePath);
        DocumentBuilderFactory factory = XMLTool.newDocumentBuilderFactory(false);
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(inputStream);
            // getElementsByTagName finds mapping elements at any depth, in document order.
            NodeList nodes = document.getElementsByTagName("mapping");
            if (nodes != null && nodes.getLength() > 0) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node mappingNode = nodes.item(i);
                    mappings.add(this.parseMappingNode(mappingNode));
                }
            }
        } catch (Exception ex) {
            String logMsg = clientResources.getMessage(
                    ClusterClientResource.ProviderMappingResolverLoadFailed.name(), resourcePath);
            logger.warn(logMsg + ex.getMessage(), ex.getCause());
        } finally {
            // Closes the stream whether or not parsing succeeded; a close failure is only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    String logMsg = clientResources
                            .getMessage(
                                    ClusterClientResource.ProviderMappingResolverLoadCloseFailed.name());
                    logger.warn(logMsg + e.getMessage(), e.getCause());
                }
            }
        }
    }

    /**
     * Reads only the direct children named type, protocol, provider-class and
     * provider-context-convertor; whitespace text nodes and other children are skipped. A missing
     * child leaves its field null. If a name repeats, the last one wins, e.g. two type children
     * "Map" then "Data" give type "Data".
     */
    private MappingInfo parseMappingNode(Node mappingNode) {
        MappingInfo result = null;
        if (mappingNode != null) {
            result = new MappingInfo();
            NodeList childs = mappingNode.getChildNodes();
            if (childs != null) {
                for (int i = 0; i < childs.getLength(); i++) {
                    Node child = childs.item(i);
                    if ("type".equals(child.getNodeName())) {
                        result.type = XMLTool.getNodeText(child);
                    } else if ("protocol".equals(child.getNodeName())) {
                        result.protocol = XMLTool.getNodeText(child);
                    } else if ("provider-class".equals(child.getNodeName())) {
                        result.providerClass =
                                XMLTool.getNodeText(child);
                    } else if ("provider-context-convertor".equals(child.getNodeName())) {
                        result.convertorClass =
                                XMLTool.getNodeText(child);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Plain holder for one mapping entry; any field may be null when its XML child was absent.
     */
    private static class MappingInfo {

        String type;

        String protocol;

        String providerClass;

        String convertorClass;
    }

}
