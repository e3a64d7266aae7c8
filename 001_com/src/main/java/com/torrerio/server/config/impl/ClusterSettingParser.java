/*
 * Builds a ClusterSetting from the element children of a required node, matching each by tag name
 * and ignoring unknown ones, so a repeated tag overwrites the earlier value. Flags and numeric
 * timeouts are parsed leniently: a bad number is logged and leaves the field as it was instead of
 * failing the parse.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClusterSettingParser {
	private static ResourceManager resourceManager = new ResourceManager("resource/serverConfig");
	private static LocLogger logger = LogUtil.getLocLogger(ClusterSettingParser.class, resourceManager);
	public ClusterSetting parse(Node node) {
		if(node == null)
		{
		    // Unlike ClusterServiceConfigParser, a null node is rejected here rather than returned
		    // as null.
		    throw new IllegalArgumentException(resourceManager.getMessage(ServerConfigResource.ARGUMENT_NODE_NULL));
		}
		ClusterSetting clusterSetting = new ClusterSetting();
		NodeList childNodes = node.getChildNodes();
		if(null != childNodes){
			for(int i=0;i<childNodes.getLength();i++){
				Node item = childNodes.item(i);
				if(item.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				if (item.getNodeName().equals("enabled")){
					// Only "true" in any case enables the flag; other text, or null text, gives
					// false, since equalsIgnoreCase(null) is false.
					clusterSetting.enabled = "true".equalsIgnoreCase(XMLTool.getNodeText(item));
				}
				else if (item.getNodeName().equals("address")){
					clusterSetting.address = XMLTool.getNodeText(item);
				}
				else if (item.getNodeName().equals("useLocalCluster")){
					clusterSetting.useLocalCluster ="true".equalsIgnoreCase(XMLTool.getNodeText(item));
				}
				else if (item.getNodeName().equals("token")){
					clusterSetting.token = XMLTool.getNodeText(item);
				}else if(item.getNodeName().equals("connectTimeout")){
					String connectTimeoutS = XMLTool.getNodeText(item);
					// isEmpty only rejects null and ""; whitespace-only text passes, trims to "",
					// fails parseInt and is logged. For " 3000 " the trimmed text parses to 3000.
					if(!StringUtils.isEmpty(connectTimeoutS)){
						try{
							clusterSetting.connectTimeout = Integer.parseInt(connectTimeoutS.trim());
						}catch(NumberFormatException e){
							logger.warn(resourceManager.getMessage(ServerConfigResource
									.CLUSTERSETTINGPARSER_GETCLUSTERSETTING_CONNECTTIMEOUT_NOTVALID, connectTimeoutS));
						}
					}
				}else if(item.getNodeName().equals("readTimeout")){
					String readTimeoutS = XMLTool.getNodeText(item);
					if(!StringUtils.isEmpty(readTimeoutS)){
						try{
							clusterSetting.readTimeout = Integer.parseInt(readTimeoutS.trim());
						}catch(NumberFormatException e){
						    // Here the literal string is passed straight to getMessage as its key,
						    // whereas the connectTimeout branch uses a ServerConfigResource
						    // constant.
						    logger.warn(resourceManager.getMessage("数据读取超时时间非法", readTimeoutS));
						}
					}
				}else if(item.getNodeName().equals("dataSyncInterval")){
					String interval = XMLTool.getNodeText(item);
					if(!StringUtils.isEmpty(interval)){
						try{
						    clusterSetting.dataSyncInterval= Integer.parseInt(interval.trim());
						}catch(NumberFormatException e){
						    logger.warn(resourceManager.getMessage("受控集群的监听同步时间非法", interval));
						}
					}
				}else if(item.getNodeName().equals("includeFormats")){
					// Format lists and addresses are stored as raw text, without splitting or
					// validation.
					clusterSetting.includeFormats = XMLTool.getNodeText(item);
				}else if(item.getNodeName().equals("excludeFormats")){
					clusterSetting.excludeFormats = XMLTool.getNodeText(item);
				}else if(item.getNodeName().equals("localAddress")){
					clusterSetting.localAddress = XMLTool.getNodeText(item);
				}
			}
		}
		return clusterSetting;
	}
}
