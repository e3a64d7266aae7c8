/*
 * Converts realspace component connection info to and from XML under the root tag
 * "RealspaceCompConnInfo". One path builds the info from the running server's component settings
 * and serializes it. Another parses such XML back into a RealspaceCompConnInfo.
 * replaceRemoteWorkspacePath chains the two: it parses, rewrites file-based workspace paths in UGC
 * provider settings using inherited helpers, and serializes again. Both directions pair the same
 * tag with the same class, so XML written here can be read back here.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.RealspaceConfig;
import com.torrerio.services.components.commontypes.ProviderConnInfo;
import com.torrerio.services.components.commontypes.RealspaceCompConnInfo;
import com.torrerio.services.components.spi.RealspaceProvider;
import com.torrerio.services.providers.UGCRealspaceProvider;
import com.torrerio.services.providers.UGCRealspaceProviderSetting;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class RealspaceComponentHelper extends ComponentHelper {
    public static final String REALSPACECOMPCONNINFO_TAG_NAME = "RealspaceCompConnInfo";

    public static String getCompConnInfoAsXML(String componentName) {
        ComponentSetting setting = ServerContainer.getCurrent().getConfig().getComponentSetting(componentName);
        // An unknown component name yields null instead of an exception.
        if (setting == null) {
            return null;
        }
        // A null result from classForName is treated as the configured type not being a Realspace
        // implementation, and is reported as an IllegalArgumentException.
        Class<?> componentClass = classForName(setting.type, Realspace.class);
        if (componentClass == null) {
            throw new IllegalArgumentException("component " + componentName + " is not realspace component");
        }
        // Provider settings are resolved against the RealspaceProvider interface, then copied into
        // an array of exactly the list's size.
        List<ProviderConnInfo> providerConnInfos = getProviderConnInfos(setting.providers, RealspaceProvider.class);

        RealspaceCompConnInfo compConnInfo = new RealspaceCompConnInfo(setting.name, (RealspaceConfig) setting.config,
                providerConnInfos.toArray(new ProviderConnInfo[providerConnInfos.size()]));
        return getCompConnInfoAsXML(compConnInfo);
    }


    public static String getCompConnInfoAsXML(RealspaceCompConnInfo compConnInfo) {
        // Tag name and class are given as parallel one-element arrays.
        // getRealspaceCompConnInfoFromDataXML uses the same pair, so the two stay symmetric.
        Node node = XMLTransformUtils.toNode(compConnInfo, new String[] { REALSPACECOMPCONNINFO_TAG_NAME },
                new Class<?>[] { RealspaceCompConnInfo.class });
        return XMLTransformUtils.toString(node);
    }


    /**
     * 从DataConnection的connectionString中获取真正的数据
     * 
     * @param componentInfoXML
     * @return
     */
    public static RealspaceCompConnInfo getRealspaceCompConnInfoFromDataXML(String componentInfoXML) {
        // Both a null input and a document that XMLTool cannot parse return null rather than
        // throwing.
        if (componentInfoXML == null) {
            return null;
        }
        Document document = XMLTool.parse(componentInfoXML, true);
        if (document == null) {
            return null;
        }
        return (RealspaceCompConnInfo) XMLTransformUtils.fromNode(document,
                new String[] { REALSPACECOMPCONNINFO_TAG_NAME },
                new Class<?>[] { RealspaceCompConnInfo.class });
    }


    public static String replaceRemoteWorkspacePath(String dataXML) {
        RealspaceCompConnInfo compConnInfo = getRealspaceCompConnInfoFromDataXML(dataXML);
        // If parsing gave nothing or there are no providers, the info is serialized as it is, with
        // no path rewriting.
        if (compConnInfo == null || ArrayUtils.isEmpty(compConnInfo.providerConnectionInfos)) {
            return getCompConnInfoAsXML(compConnInfo);
        }
        List<ProviderConnInfo> providerConnInfos = new ArrayList<ProviderConnInfo>();

        for (ProviderConnInfo providerConnInfo : compConnInfo.providerConnectionInfos) {
            // Entries without a type or a config cannot be inspected, so they are kept unchanged.
            if (providerConnInfo.type == null || providerConnInfo.config == null) {
                providerConnInfos.add(providerConnInfo);
            } else {
                Class<?> type = Tool.safeClassForName(providerConnInfo.type);
                // Only providers whose class is UGCRealspaceProvider or a subclass are candidates
                // for rewriting; all others pass through.
                if (!UGCRealspaceProvider.class.isAssignableFrom(type)) {
                    providerConnInfos.add(providerConnInfo);
                } else {
                    // The setting is changed in place: only a path that isFileWorkspacePath
                    // accepts is replaced by getRemoteWorkspacePath's result, and the same entry
                    // object is kept either way.
                    UGCRealspaceProviderSetting setting = (UGCRealspaceProviderSetting) providerConnInfo.config;
                    if (isFileWorkspacePath(setting.getWorkspacePath())) {
                        setting.setWorkspacePath(getRemoteWorkspacePath(setting.getWorkspacePath()));
                    }
                    providerConnInfos.add(providerConnInfo);
                }
            }
        }
        // The rebuilt list keeps the original provider order, and its contents replace the info's
        // provider array before re-serializing.
        compConnInfo.providerConnectionInfos = new ProviderConnInfo[providerConnInfos.size()];
        providerConnInfos.toArray(compConnInfo.providerConnectionInfos);
        return getCompConnInfoAsXML(compConnInfo);
    }
}
