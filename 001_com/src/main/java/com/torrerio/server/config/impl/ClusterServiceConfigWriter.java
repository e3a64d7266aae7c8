/*
 * Serializes a ClusterServiceConfig into a node as enabled, monitorPeriod and balancer children
 * followed by a clusterServiceFilters block, in a form ClusterServiceConfigParser reads back by
 * tag name, so the order of the children does not matter to it.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterSetting;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClusterServiceConfigWriter extends XMLNodeWriter<ClusterServiceConfig>{

	@Override
	public void write(Node node, ClusterServiceConfig object) {
		if(null != node){
			clearNode(node);
			Node n = node.getOwnerDocument().createElement("enabled");
			n.setTextContent(String.valueOf(object.enabled));
			node.appendChild(n);
			
			n = node.getOwnerDocument().createElement("monitorPeriod");
			n.setTextContent(String.valueOf(object.interval));
			node.appendChild(n);
			
			n = node.getOwnerDocument().createElement("balancer");
			n.setTextContent(object.balancer);
			node.appendChild(n);
			
			if(object.filterSettings != null){
				Element filtersNode = node.getOwnerDocument().createElement("clusterServiceFilters");
				node.appendChild(filtersNode);
				for(int i=0;i<object.filterSettings.size();i++){
					ClusterServiceFilterSetting filterSetting = object.filterSettings.get(i);
					// Entries without a filterType are dropped, since the parser only accepts
					// filters that carry a class attribute.
					if(filterSetting == null || filterSetting.filterType == null){
						continue;
					}
					Element filterNode = filtersNode.getOwnerDocument().createElement("ClusterServiceFilter");
					filtersNode.appendChild(filterNode);
					filterNode.setAttribute("name", filterSetting.name);
					filterNode.setAttribute("class", filterSetting.filterType);
					// Optional attributes are written only when set, matching the parser, which
					// reads an absent one back as null.
					if(filterSetting.interfaceName != null){
						filterNode.setAttribute("interfaceName", filterSetting.interfaceName);
					}
					if(filterSetting.componentName != null){
						filterNode.setAttribute("componentName", filterSetting.componentName);
					}
				}
			}
		}
	}

}
