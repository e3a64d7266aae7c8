/*
 * Builds a MetaInfo holding three lists of type definitions (component, provider and interface),
 * each entry carrying a type name, an alias and a config class. parse reads the optional
 * component-types, provider-types and interface-types sections of an XML node, then always merges
 * in definitions that ServiceDiscovery finds under three META-INF resource paths. Definitions from
 * the XML stay first in each list, and a discovered entry with the same implementation type as an
 * XML entry is dropped.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.TypeDefinition;
import com.torrerio.services.components.spi.ComponentInfo;
import com.torrerio.services.components.spi.ComponentInfoResolver;
import com.torrerio.services.components.spi.InterfaceInfo;
import com.torrerio.services.components.spi.InterfaceInfoResolver;
import com.torrerio.services.components.spi.ProviderInfo;
import com.torrerio.services.components.spi.ProviderInfoResolver;
import com.torrerio.services.components.spi.ServiceDiscovery;
import com.torrerio.services.util.XMLTool;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MetaInfoParser {
    /**
     * Classpath resource locations handed to ServiceDiscovery, one per kind of definition; each is
     * paired with its own resolver in loadMetaInfoFromResourcePath.
     */
    private static final String providersPath = "META-INF/extensions/providers";
    private static final String componentsPath = "META-INF/extensions/components";
    private static final String interfacesPath = "META-INF/extensions/interfaces";

    /**
     * This entry point is final, so subclasses cannot change it, though they can override
     * loadMetaInfoFromResourcePath. A null node is accepted and yields only the discovered
     * definitions.
     */
    public final MetaInfo parse(Node node) {
        return parseMetaInfo(node);
    }

    /**
     * Each of the three section elements is optional; when one is absent, its list keeps whatever
     * MetaInfo starts with, and the merge step copes with a null list. Discovery runs after the
     * XML is read so that the duplicate checks can compare against the XML entries.
     */
    private MetaInfo parseMetaInfo(Node node) {
        MetaInfo metaInfo = new MetaInfo();
        if (null != node) {
            Node compTypeNode = XMLTool.getChildNode(node, "component-types");
            if (null != compTypeNode) {
                Node[] compTypes = XMLTool.getChildNodes(compTypeNode, "component-type");
                List<TypeDefinition> componentTypeDefinitions = parseTypeDefinitions(compTypes,
                        "component-type");
                metaInfo.compoenntTypeDefinitions = componentTypeDefinitions;
            }
            Node providerTypesNode = XMLTool.getChildNode(node, "provider-types");
            if (null != providerTypesNode) {
                Node[] providerTypes = XMLTool.getChildNodes(providerTypesNode, "provider-type");
                List<TypeDefinition> providerTypeDefinitions = parseTypeDefinitions(providerTypes,
                        "provider-type");
                metaInfo.providerTypeDefinitions = providerTypeDefinitions;
            }
            Node interfaceTypesNode = XMLTool.getChildNode(node, "interface-types");
            if (null != interfaceTypesNode) {
                Node[] interfaceTypes = XMLTool.getChildNodes(interfaceTypesNode, "interface-type");
                List<TypeDefinition> interfaceTypeDefinitions = parseTypeDefinitions(interfaceTypes,
                        "interface-type");
                metaInfo.interfaceTypeDefinitions = interfaceTypeDefinitions;
            }
        }
        // Runs even when node is null, so discovered definitions are merged in on every call.
        loadMetaInfoFromResourcePath(metaInfo);
        return metaInfo;
    }

    /**
     * Builds one TypeDefinition per matching element, in array order. For example, <provider-type
     * alias="a" configClass="C"> x.Y </provider-type> gives alias a, configType C and type x.Y
     * after trimming. The tag name is checked again here, so array entries with another name are
     * skipped.
     */
    private List<TypeDefinition> parseTypeDefinitions(Node[] nodes, String tagName) {
        // A null array gives an empty list, so a present section element still replaces whatever
        // list MetaInfo started with.
        if (null == nodes) {
            return new ArrayList<TypeDefinition>();
        }
        int length = nodes.length;
        List<TypeDefinition> typeDefinitions = new ArrayList<TypeDefinition>();
        for (int i = 0; i < length; i++) {
            Node node = nodes[i];
            // Null and non-element nodes are filtered before the cast to Element on the next test,
            // which would otherwise throw ClassCastException for text or comment nodes.
            if ((null == node)||Node.ELEMENT_NODE != node.getNodeType()) {
                continue;
            }
            if (!((Element) node).getTagName().equals(tagName)) {
                continue;
            }
            // Only the text content is trimmed; the two attributes are stored exactly as
            // XMLTool.getAttribute returns them.
            String configClass = XMLTool.getAttribute(node, "configClass");
            String alias = XMLTool.getAttribute(node, "alias");
            String value = node.getTextContent();
            if (null != value) {
                value = value.trim();
                TypeDefinition typeDefinition = new TypeDefinition();
                typeDefinition.alias = alias;
                typeDefinition.type = value;
                typeDefinition.configType = configClass;
                typeDefinitions.add(typeDefinition);
            }
        }
        return typeDefinitions;
    }

    /**
     * Merges definitions found under the three META-INF paths into the lists already on metaInfo,
     * then replaces those lists with the merged copies. XML entries come first and keep their
     * alias and config class. A discovered entry is appended only if it has an alias and its
     * implementation matches no XML entry's type. Example: an XML provider x.A with alias p, plus
     * discovered x.A alias q and x.B alias r, gives [x.A/p, x.B/r]. Being protected, this step can
     * be overridden by a subclass.
     */
    protected void loadMetaInfoFromResourcePath(MetaInfo metaInfo) {
        ServiceDiscovery discovery = new ServiceDiscovery();
        List<ProviderInfo> providerInfos = discovery.discover(new ProviderInfoResolver(), providersPath);
        List<ComponentInfo> componentInfos = discovery.discover(new ComponentInfoResolver(), componentsPath);
        List<InterfaceInfo> interfaceInfos = discovery.discover(new InterfaceInfoResolver(), interfacesPath);

        List<TypeDefinition> providers = new ArrayList<TypeDefinition>();
        if (metaInfo.providerTypeDefinitions != null) {
            providers.addAll(metaInfo.providerTypeDefinitions);
        }
        if (providerInfos != null) {
            for (ProviderInfo providerInfo : providerInfos) {
                // Discovered entries without an alias are dropped. The duplicate check compares
                // only against the XML-defined list, not against entries appended earlier in this
                // loop, so two discovered entries with the same implementation are both added.
                if(providerInfo!=null&&providerInfo.getAlias()!=null){
                    boolean exist = false;
                    if (metaInfo.providerTypeDefinitions != null) {
                        for (TypeDefinition providerTypeDef : metaInfo.providerTypeDefinitions) {
                            if (providerTypeDef != null && providerTypeDef.type != null
                                    && providerTypeDef.type.equals(providerInfo.getImplementation())) {
                                exist = true;
                                break;
                            }

                        }
                    }
                    if (!exist) {
                        TypeDefinition providerTypeDef = new TypeDefinition();
                        providerTypeDef.type = providerInfo.getImplementation();
                        providerTypeDef.configType = providerInfo.getParamType();
                        providerTypeDef.alias = providerInfo.getAlias();
                        providers.add(providerTypeDef);
                    }
                }
                
            }
        }

        // Same merge rule as for providers, applied to the component definitions.
        List<TypeDefinition> components = new ArrayList<TypeDefinition>();
        if (metaInfo.compoenntTypeDefinitions != null) {
            components.addAll(metaInfo.compoenntTypeDefinitions);
        }
        if (componentInfos != null) {
            for (ComponentInfo componentInfo : componentInfos) {
                if(componentInfo!=null&&componentInfo.getAlias()!=null){
                    boolean exist = false;
                    if (metaInfo.compoenntTypeDefinitions != null) {
                        for (TypeDefinition providerTypeDef : metaInfo.compoenntTypeDefinitions) {
                            if (providerTypeDef != null && providerTypeDef.type != null
                                    && providerTypeDef.type.equals(componentInfo.getImplementation())) {
                                exist = true;
                                break;
                            }

                        }
                    }
                    if (!exist) {
                        TypeDefinition providerTypeDef = new TypeDefinition();
                        providerTypeDef.type = componentInfo.getImplementation();
                        providerTypeDef.configType = componentInfo.getParamType();
                        providerTypeDef.alias = componentInfo.getAlias();
                        components.add(providerTypeDef);
                    }
                }
                
            }
        }

        // Same merge rule again, for the interface definitions.
        List<TypeDefinition> interfaces = new ArrayList<TypeDefinition>();
        if (metaInfo.interfaceTypeDefinitions != null) {
            interfaces.addAll(metaInfo.interfaceTypeDefinitions);
        }
        if (interfaceInfos != null) {
            for (InterfaceInfo interfaceInfo : interfaceInfos) {
                if(interfaceInfo!=null&&interfaceInfo.getAlias()!=null){
                    boolean exist = false;
                    if (metaInfo.interfaceTypeDefinitions != null) {
                        for (TypeDefinition providerTypeDef : metaInfo.interfaceTypeDefinitions) {
                            if (providerTypeDef != null && providerTypeDef.type != null
                                    && providerTypeDef.type.equals(interfaceInfo.getImplementation())) {
                                exist = true;
                                break;
                            }

                        }
                    }
                    if (!exist) {
                        TypeDefinition providerTypeDef = new TypeDefinition();
                        providerTypeDef.type = interfaceInfo.getImplementation();
                        providerTypeDef.configType = interfaceInfo.getParamType();
                        providerTypeDef.alias = interfaceInfo.getAlias();
                        interfaces.add(providerTypeDef);
                    }
                }
                
            }
        }
        
        // The merged lists are assigned only at the end, so the duplicate checks above compare
        // against the XML-defined lists alone; after this, all three lists are non-null even when
        // nothing was found.
        metaInfo.providerTypeDefinitions = providers;
        metaInfo.compoenntTypeDefinitions = components;
        metaInfo.interfaceTypeDefinitions = interfaces;
    }

}
