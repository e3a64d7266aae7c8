/*
 * Builds XStream serializers that carry class aliases read once, when the class is initialized,
 * from an XML settings file on the classpath. The static fields are set up in textual order, so
 * the logger and resource manager exist before the alias map is loaded, and loading warnings can
 * use them. Each call to getXStreamInstance creates a new XStream and registers every loaded alias
 * on it. Any read or parse failure leaves a partly filled or empty map rather than an exception.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.thoughtworks.xstream.XStream;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XStreamFactory {
	
	
	private static IMessageConveyor			 messageConveyor	= new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory			 loggerFactory		= new LocLoggerFactory(messageConveyor);
	private static LocLogger				 logger				= loggerFactory.getLocLogger(XStreamFactory.class);
	private static ResourceManager 			 resourceManager = new ResourceManager("resource/rest");
	private static final String 		 	 settingFilePath	= "config/rest/XStreamSetting.xml";
	/**
	 * Must stay declared after logger and resourceManager, because static initializers run top to
	 * bottom and loading uses both.
	 */
	private static Map<String, List<Class>>	 aliasClassMapping	= loadAliasClassMapping();
	
	/**
	 * An empty map yields a plain XStream with no aliases; otherwise each class listed under an
	 * alias is registered with that alias name.
	 */
	public static XStream getXStreamInstance(){
		XStream xStream = new XStream();
		if(aliasClassMapping != null && aliasClassMapping.size() > 0){
			for(String classAlias : aliasClassMapping.keySet()){
				List<Class> list = aliasClassMapping.get(classAlias);
				if(list != null && list.size() != 0){
					for(Class clazz : list){
						xStream.alias(classAlias, clazz);
					}
				}
			}
		}
		return xStream;
	}
	
	/**
	 * 读取配置文件
	 * @return
	 */
	private static  Map<String, List<Class>> loadAliasClassMapping(){
		Map<String, List<Class>> map = new HashMap<String, List<Class>>();
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 禁止解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();  
			// Resolved through the context class loader of the thread that first initializes this
			// class; a missing file gives null and an empty map.
			InputStream input  =  Thread.currentThread().getContextClassLoader().getResourceAsStream(settingFilePath);
			Document document = null;
			if (input != null){
				 document = db.parse(input);
			}
			if(document == null){
				return map;
			}
			Element rootNode = document.getDocumentElement();	
			if(rootNode == null || !rootNode.hasChildNodes()){
				return map;
			}
			Node classAliasMapping = XMLTool.getChildNode(rootNode, "classAliasMapping");
			if(classAliasMapping == null || !classAliasMapping.hasChildNodes()){
				return map;
			}
			Node[] mappingEntrys = XMLTool.getChildNodes(classAliasMapping, "mappingEntry");
			Node mappingEntry;
			String alias,className;
			Class clazz;
			// Entries sharing an alias collect into one list in file order, e.g. (row, A) then
			// (row, B) gives row mapped to [A, B].
			for(int i=0;i<mappingEntrys.length;i++){
				mappingEntry = mappingEntrys[i];
				if(mappingEntry == null){
					continue;
				}
				alias = null;
				className = null;
				if(XMLTool.getChildNode(mappingEntry, "alias") != null){
					alias = XMLTool.getChildNode(mappingEntry, "alias").getTextContent();
				}
				if(XMLTool.getChildNode(mappingEntry, "className") != null){
					className = XMLTool.getChildNode(mappingEntry, "className").getTextContent();
				}
				// Text content is used as-is, without trimming; an entry missing either value is
				// skipped silently.
				if(alias == null || alias.equals("") || className == null || className.equals("")){
					continue;
				}
				try{
					clazz = Class.forName(className);
				}catch (Exception e) {
					logger.warn(resourceManager.getMessage("class.notLoad",className));
					continue;
				}
				List<Class> classList;
				if(map.get(alias) == null){
					classList = new ArrayList<Class>();
					map.put(alias, classList);
				}else{
					classList = map.get(alias);
				}
				classList.add(clazz);
			}
		}catch (Exception e) {
			logger.warn(resourceManager.getMessage("XStreamFactory.loadAliasClassMapping.failed",e.getMessage()));
		}
	
		return map;
	}


	/**
	 * Returns the shared map itself, so changes made through it affect later getXStreamInstance
	 * calls.
	 */
	public static Map<String, List<Class>> getAliasClassMapping() {
		return aliasClassMapping;
	}

}
