/*
 * Builds a ClusterServiceConfig from the element children of a node, matching each child by tag
 * name and ignoring unknown tags. A clusterServiceFilters child goes to parseFilters, which turns
 * each ClusterServiceFilter child that carries both name and class attributes into a
 * ClusterServiceFilterSetting appended to the config's list.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterSetting;
import com.torrerio.services.util.XMLTool;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClusterServiceConfigParser {
	public ClusterServiceConfig parse(Node node){
		// A null node yields null rather than an exception.
		if(null == node)
		{
			return null;
		}
		ClusterServiceConfig clusterServiceConfig = new ClusterServiceConfig();
		NodeList childNodes = node.getChildNodes();
		if(null != childNodes){
			for(int i=0;i<childNodes.getLength();i++){
				Node item = childNodes.item(i);
				if(item.getNodeType() != Node.ELEMENT_NODE){
					continue;
				}
				String name = item.getNodeName();
				if (name.equals("monitorPeriod")){
					// Long.parseLong throws NumberFormatException on text such as "5s", and that
					// is not caught here, so parse fails; a repeated tag overwrites the earlier
					// value.
					clusterServiceConfig.interval = Long.parseLong(XMLTool.getNodeText(item));
				}
				else if(name.equals("balancer")){
					clusterServiceConfig.balancer = XMLTool.getNodeText(item);
				}
				else if(name.equals("enabled")){
					// parseBoolean gives true only for "true" in any case; "yes" or empty text
					// gives false.
					clusterServiceConfig.enabled = Boolean.parseBoolean(XMLTool.getNodeText(item));
				}
				else if(name.equals("clusterServiceFilters")){
					parseFilters(clusterServiceConfig, item);
				}
			}
		}
		return clusterServiceConfig;
	}
	
	private void parseFilters(ClusterServiceConfig clusterServiceConfig,
			Node node) {
		NodeList childNodes = node.getChildNodes();
		for(int i=0;i<childNodes.getLength();i++){
			Node filterNode = childNodes.item(i);
			// isFilterElement has already checked name and class, so the two required lookups
			// below do not throw; children lacking either are skipped.
			if(this.isFilterElement(filterNode)){
				try {
					ClusterServiceFilterSetting filter = new ClusterServiceFilterSetting();
					filter.name = this.getRequiredAttribute(filterNode, "name");
					filter.filterType = this.getRequiredAttribute(filterNode, "class");
					// componentName and interfaceName are optional and become null when absent.
					filter.componentName = this.getAttributeOrNull(filterNode, "componentName");
					filter.interfaceName = this.getAttributeOrNull(filterNode, "interfaceName");
					clusterServiceConfig.filterSettings.add(filter);
				} catch (AttNotExistException e) {
				}
			}
		}
	}
	
	private String getAttributeOrNull(Node element,String name){
		try {
			return this.getRequiredAttribute(element, name);
		} catch (AttNotExistException e) {
			return null;
		}
	}

	private String getRequiredAttribute(Node element,String name) throws AttNotExistException{
		NamedNodeMap atts = element.getAttributes();
		// Only element nodes carry an attribute map, so for other nodes the result is null instead
		// of the exception.
		if(atts == null){
			return null;
		}
		Node att = atts.getNamedItem(name);
		if(att == null){
			throw new AttNotExistException(name);
		}
		return att.getNodeValue();
	}
	
	private boolean isFilterElement(Node node) {
		NamedNodeMap atts = node.getAttributes();
		if(atts == null || atts.getNamedItem("name") == null || atts.getNamedItem("class") == null ){
			return false;
		}
		return node.getNodeType() == Node.ELEMENT_NODE
				&& node.getNodeName().equals("ClusterServiceFilter");
	}
	
	private static class AttNotExistException extends Exception {

		private static final long serialVersionUID = 3942586017627683201L;
		public AttNotExistException(String attName) {
			super(attName);
		}
		
	}
}
