/*
 * Serves the map cache scheme XML files kept in the server's WEB-INF/config/cacheScheme folder. A
 * GET goes through getResourceContent to buildBaseVariableMap, which returns either one named
 * scheme with its parsed settings or the name and info of every scheme, plus the chosen workspace
 * and map name from the URL. A PUT is deserialized into a PrecacheInfo, and update writes its
 * first scheme into the named file, editing the existing DOM in place or building a new one;
 * saveDocument then serializes the tree as UTF-8. Both paths first call checkInSchemeFolder, so a
 * file name cannot resolve outside that folder.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.PrecacheInfo;
import com.torrerio.services.rest.management.PrecacheSchemeInfo;
import com.torrerio.services.rest.management.SchemeFileInfo;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.output.FileWriterWithEncoding;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PrecacheSchemeResource extends ManagerResourceBase {
	
	private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	
	private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	
	private LocLogger logger=locLoggerFactory.getLocLogger(this.getClass());
	
	/**
	 * Makes the File that update writes to; setFileFactory replaces the default, which just wraps
	 * the path. buildBaseVariableMap does not use it and constructs its File directly.
	 */
	interface FileFactory{
		File newFile(String filePath);
	}
	
	private FileFactory fileFactory = (filePath) -> new File(filePath);
	
	protected void setFileFactory(FileFactory fileFactory) {
		this.fileFactory = fileFactory;
	}

	/**
	 * Read once when the class loads; every scheme path is built from it plus
	 * "/WEB-INF/config/cacheScheme/".
	 */
	private final static String iserverHome = Tool.getIserverHome();

	private final static String scalesTag = "Scales";
	private final static String boundsTag = "Bounds";

	public PrecacheSchemeResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		// GET and HEAD read scheme data; PUT reaches update.
		String[] supportedOperationsArray = { "GET", "HEAD", "PUT" };
		this.setSupportedOperations(util
				.supportedOperations(supportedOperationsArray));
	}

	@Override
	public final Object getResourceContent() {
		return buildBaseVariableMap();
	}
	
	/**
	 * Rejects a missing PUT body with 400 before update runs, so update can cast the value without
	 * a null check.
	 */
	public final void checkRequestEntityObjectValid(Object requestObject) {
		if (null == requestObject) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ManagementResourceUtil.getResourceManager().getMessage("PrecacheSchemeResource.checkRequestEntityObjectValid.param.null"));
		}
	}
	
	@Override
	public final Map getCustomVariableMap() {
		return super.getCustomVariableMapWithContent();
	}

	@Override
	public final Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, PrecacheInfo.class);
	}

	@Override
	public final void update(Object value) {
		// Only the first entry of schemeInfos and of schemeFileNames is used, so both arrays must
		// hold at least one element. Unlike the GET path, no ".xml" suffix is appended: the file
		// name is used exactly as sent.
		PrecacheInfo precacheInfo = (PrecacheInfo) value;
		String path = iserverHome + "/WEB-INF/config/cacheScheme/";
		SchemeFileInfo schemeFileInfo = precacheInfo.schemeInfos[0];
		String selectedSchemeFileName = precacheInfo.schemeFileNames[0];


		if (path != null && !path.equals("")) {
			// The containment check runs before any File is made, so a name such as "../x.xml" is
			// rejected with 400 and nothing is written.
			checkInSchemeFolder(path, path + selectedSchemeFileName);
			File selectedSchemeFile = fileFactory.newFile(path + selectedSchemeFileName);

			// An existing file keeps any elements this class does not manage; a missing one is
			// built from scratch with only the fields handled below.
			if (selectedSchemeFile.exists()) {
				updateSchemeFile(selectedSchemeFile, schemeFileInfo);
			} else {
				createSchemeFile(selectedSchemeFile, schemeFileInfo);
			}
		}
	}
	
	private void updateSchemeFile(File file, SchemeFileInfo schemeFileInfo) {
		// The parsed file is expected to contain Scales and Bounds elements; only the first of
		// each is edited.
		Document doc = XMLTool.parse(file);

		// 更新比例尺信息
		Node scalesElement = doc.getElementsByTagName(scalesTag).item(0);

		// Every existing Scale child is removed first, so the list is replaced rather than merged;
		// with null or empty scales the file ends up with no Scale elements.
		Node[] childrenScales = XMLTool.getChildNodes(scalesElement, "Scale");
		for (Node node : childrenScales) {
			if (node != null) {
				scalesElement.removeChild(node);
			}
		}

		if (schemeFileInfo.scales != null && schemeFileInfo.scales.length > 0) {
			for (String scale : schemeFileInfo.scales) {
				appendElement(scalesElement, doc, "Scale", scale);
			}
		}

		// 更新缓存范围信息
		Node boundsElement = doc.getElementsByTagName(boundsTag).item(0);
		// cacheBounds is read by position: index 0 is Left, 1 Bottom, 2 Right, 3 Top, so it needs
		// four entries. A bound element absent from the file is skipped, not added.
		if (schemeFileInfo.cacheBounds != null) {
			Node leftNode = XMLTool.getChildNode(boundsElement, "Left");
			if (leftNode != null) {
				leftNode.setTextContent(schemeFileInfo.cacheBounds[0]);
			}
			Node bottomNode = XMLTool.getChildNode(boundsElement, "Bottom");
			if (bottomNode != null) {
				bottomNode.setTextContent(schemeFileInfo.cacheBounds[1]);
			}
			// 更新right值
			Node rightNode = XMLTool.getChildNode(boundsElement, "Right");
			if (rightNode != null) {
				rightNode.setTextContent(schemeFileInfo.cacheBounds[2]);
			}
			// 更新top值
			Node topNode = XMLTool.getChildNode(boundsElement, "Top");
			if (topNode != null) {
				topNode.setTextContent(schemeFileInfo.cacheBounds[3]);
			}
		}

		if (schemeFileInfo.cacheImageType != null) {
			setElementText(doc, "CacheImageType", schemeFileInfo.cacheImageType);
		}

		if (schemeFileInfo.cacheImageSize != null) {
			setElementText(doc, "CacheImageSize", schemeFileInfo.cacheImageSize);
		}

		// Written on every update, unlike the optional fields above, which keep their old text
		// when the incoming value is null.
		setElementText(doc, "IsTransparent", String.valueOf(schemeFileInfo.isTransparent));

		if (schemeFileInfo.storageType != null) {
			String storageType = "";
			if (schemeFileInfo.storageType.equals("Compact")) {
				storageType = "紧凑";
			} else if (schemeFileInfo.storageType.equals("Original")) {
				storageType = "原始";
			}
			setElementText(doc, "StorageType", storageType);
		}

		if (schemeFileInfo.cacheFormat != null) {
			String cacheFormat = "";
			// "DEFAULT" and "SIMPLE" are matched case-sensitively and mapped to their stored
			// labels; any other non-null value writes empty text.
			if (schemeFileInfo.cacheFormat.equals("DEFAULT")) {
				cacheFormat = "默认";
			} else if (schemeFileInfo.cacheFormat.equals("SIMPLE")) {
				cacheFormat = "简易";
			}
			setElementText(doc, "CacheFormat", cacheFormat);
		}
		// 保存整个DOM树到文件
		saveDocument(file, doc);

	}
	
	private void createSchemeFile(File file, SchemeFileInfo schemeFileInfo) {
		// ret stays false when createNewFile reports an existing file or throws; in that case the
		// DOM-building block below is skipped.
		boolean ret = false;
		Document doc = null;

		try {
			ret = file.createNewFile();
		} catch (IOException e) {
			logger.warn("create file " + file.getAbsolutePath() + " failed", e.getMessage(), e);
		}

		if (ret) {
			// new标准的文档解析器工厂实例对象
			DocumentBuilderFactory factory = XMLTool.newDocumentBuilderFactory(false);
			try {
				// 创建文档解析器实例对象。
				DocumentBuilder db = factory.newDocumentBuilder();
				// 创建表示整个HTML或者XML文档的Document对象。
				doc = db.newDocument();
			} catch (ParserConfigurationException pce) {
				logger.warn(pce.getMessage(), pce);
			}
			if (doc != null) {
				/* 顶级节点 */
				Node root = createElement(doc, "MapCacheScheme");
				doc.appendChild(root);

				/* Scales节点 */
				appendElement(root, doc, scalesTag, null);
				// The lookup returns the Scales element just appended, because the new document
				// holds no other.
				Node scalesElement = doc.getElementsByTagName(scalesTag).item(0);
				// Scale子节点
				if (schemeFileInfo.scales != null && schemeFileInfo.scales.length > 0) {
					int length = schemeFileInfo.scales.length;
					for (int i = 0; i < length; i++) {
						appendElement(scalesElement, doc, "Scale", schemeFileInfo.scales[i]);
					}
				}

				/* Bounds节点 */
				appendElement(root, doc, boundsTag, null);
				Node boundsElement = doc.getElementsByTagName(boundsTag).item(0);
				// Left, Bottom, Right and Top are created only when cacheBounds is non-null, and
				// then all four indices 0 to 3 are read.
				if (schemeFileInfo.cacheBounds != null) {
					appendElement(boundsElement, doc, "Left", schemeFileInfo.cacheBounds[0]);
					appendElement(boundsElement, doc, "Bottom", schemeFileInfo.cacheBounds[1]);
					appendElement(boundsElement, doc, "Right", schemeFileInfo.cacheBounds[2]);
					appendElement(boundsElement, doc, "Top", schemeFileInfo.cacheBounds[3]);
				}

				/* CacheImageType节点 */
				if (schemeFileInfo.cacheImageType != null) {
					appendElement(root, doc, "CacheImageType", schemeFileInfo.cacheImageType);
				}

				/* CacheImageSize节点 */
				if (schemeFileInfo.cacheImageSize != null) {
					appendElement(root, doc, "CacheImageSize", schemeFileInfo.cacheImageSize);
				}

				/* IsTransparent节点 */
				appendElement(root, doc, "IsTransparent", String.valueOf(schemeFileInfo.isTransparent));

				/* StorageType节点 */
				if (schemeFileInfo.storageType != null) {
					// Only "Compact" and "Original" are mapped to the stored labels; any other
					// value is written as an empty element. update() applies the same mapping.
					String storageType = "";
					if (schemeFileInfo.storageType.equals("Compact")) {
						storageType = "紧凑";
					} else if (schemeFileInfo.storageType.equals("Original")) {
						storageType = "原始";
					}
					appendElement(root, doc, "StorageType", storageType);
				}

				/* CacheFormat节点 */
				if (schemeFileInfo.cacheFormat != null) {
					String cacheFormat = "";
					// Same case-sensitive mapping as in updateSchemeFile; an unrecognised format
					// becomes an empty element.
					if (schemeFileInfo.cacheFormat.equals("DEFAULT")) {
						cacheFormat = "默认";
					} else if (schemeFileInfo.cacheFormat.equals("SIMPLE")) {
						cacheFormat = "简易";
					}
					appendElement(root, doc, "CacheFormat", cacheFormat);
				}
			}
		}
		// 保存整个DOM树到文件
		saveDocument(file, doc);
	}

	/**
	 * With selectedSchemeFileName, ".xml" is appended, so "a" becomes
	 * <home>/WEB-INF/config/cacheScheme/a.xml. That full path, not the bare name, is returned as
	 * the single scheme name, and schemeInfos is set only when the file exists. Without that
	 * parameter every scheme is listed and tabIndex is 0.
	 */
	private PrecacheSchemeInfo buildBaseVariableMap() {
		PrecacheSchemeInfo precacheInfo = new PrecacheSchemeInfo();
		Map<String, String> urlParameterMap = getURLParameter();

		if (urlParameterMap.containsKey("selectedSchemeFileName")) {
			String selectedSchemeFileName = urlParameterMap.get("selectedSchemeFileName");
			String schemeFileName = iserverHome + "/WEB-INF/config/cacheScheme/" + selectedSchemeFileName + ".xml";
			checkInSchemeFolder(iserverHome + "/WEB-INF/config/cacheScheme/", schemeFileName);
			File file = new File(schemeFileName);

			precacheInfo.schemeFileNames = new String[] { schemeFileName };
			precacheInfo.selectedSchemeFileName = schemeFileName;

			if (file.exists()) {
				SchemeFileInfo schemeFileInfo = PrecacheResourceUtil.getPrecacheSchemeInfoFromFile(file);
				precacheInfo.schemeInfos=new SchemeFileInfo[]{schemeFileInfo};
			}
			// tabIndex must accompany selectedSchemeFileName; a missing or non-numeric value makes
			// parseInt throw NumberFormatException.
			precacheInfo.tabIndex = Integer.parseInt(urlParameterMap.get("tabIndex"));
		} else {
			Map<String, SchemeFileInfo> map = PrecacheResourceUtil.getSchemeFileNameAndInfo(true);
			precacheInfo.schemeFileNames = map.keySet().toArray(new String[map.keySet().size()]);
			precacheInfo.schemeInfos = map.values().toArray(new SchemeFileInfo[map.values().size()]);
			precacheInfo.tabIndex = 0;
		}

		String workspaceIndexStr = urlParameterMap.get("workspaceIndex");
		int workspaceIndex = -1;
		if (workspaceIndexStr != null) {
			// workspaceIndex indexes the de-duplicated list from getWorkspaces, so it must lie
			// between 0 and that list's length minus 1.
			workspaceIndex = Integer.valueOf(workspaceIndexStr);
			precacheInfo.currentWorkspace = getWorkspaces()[workspaceIndex];
		}

		precacheInfo.currentMapName = urlParameterMap.get("currentMapName");

		return precacheInfo;
	}

	/**
	 * Both paths are canonicalized, so "..", "." and symbolic links are resolved before comparing.
	 * The base gets a trailing separator: with base /h/cacheScheme, a target /h/cacheSchemeX/a.xml
	 * does not start with /h/cacheScheme/ and is rejected. An IOException from canonicalization
	 * counts as outside the folder.
	 */
	private void checkInSchemeFolder(String folderPath, String filePath) {
		boolean inFolder;
		try {
			String base = new File(folderPath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			inFolder = target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			inFolder = false;
		}
		if (!inFolder) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Illegal scheme file name.");
		}
	}

	private void setElementText(Document doc, String elementName, String value) {
		// Only the first element with that tag is changed; when none exists the call does nothing,
		// so it never adds elements.
		Node nameNode = doc.getElementsByTagName(elementName).item(0);
		if (nameNode != null) {
			nameNode.setTextContent(value);
		}
	}

	/**
	 * Write failures are logged and reported as a server error, so the request fails when the file
	 * was not saved.
	 */
	private void saveDocument(File file, Document doc) {
		try (FileWriterWithEncoding fw = new FileWriterWithEncoding(file, "utf-8");) {
			fw.write(XMLTransformUtils.toString(doc));
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, "Failed to save scheme file.");
		}

	}
	
	/**
	 * A null elementContent leaves the new element with no text, which is how the empty Scales and
	 * Bounds containers are created.
	 */
	private void appendElement(Node parent, Document doc, String elementName, String elementContent) {
		Node element = doc.createElement(elementName);
		element.setTextContent(elementContent);
		parent.appendChild(element);
	}

	private Node createElement(Document doc, String elementName) {
		return doc.createElement(elementName);
	}
	
	/**
	 * Collects the workspace path of each provider setting in list order, skipping nulls and
	 * repeated paths; buildBaseVariableMap indexes the returned array with workspaceIndex.
	 */
	private String[] getWorkspaces() {
		List<String> resultList = new ArrayList<String>();

		List<ProviderSetting> providerSettings = util.getServerConfiguration().listProviderSettings();
		for (ProviderSetting ps : providerSettings) {
			String workspacePath = getWorkspacePath(ps);
			if ((workspacePath != null) && (!resultList.contains(workspacePath))) {
				resultList.add(workspacePath);
			}
		}

		return resultList.toArray(new String[resultList.size()]);
	}
	
	/**
	 * Only settings whose type equals the UGCMapProvider class name, ignoring case, yield a path,
	 * and their config is cast to UGCMapProviderSetting. The result is trimmed, so " /ws " and
	 * "/ws" count as one path in getWorkspaces.
	 */
	private String getWorkspacePath(ProviderSetting ps) {
		if (ps == null)
			return null;

		String path = null;

		if ("com.torrerio.services.providers.UGCMapProvider".equalsIgnoreCase(ps.type)) {
			UGCMapProviderSetting setting = (UGCMapProviderSetting) ps.config;
			path = setting.getWorkspacePath();
		}

		if (path != null) {
			path = path.trim();
		}

		return path;
	}

}
