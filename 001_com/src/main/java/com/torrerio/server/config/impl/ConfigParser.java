package com.torrerio.server.config.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class ConfigParser {
	private File file;
	private InputStream inputStream;
	private String sourceName;

	/**
	 * Exactly one source is set per instance; the file takes precedence in loadDocument if both
	 * were ever present.
	 */
	public ConfigParser(File file) {
		this.file = file;
	}

	public ConfigParser(InputStream is) {
		this.inputStream = is;
	}

	/**
	 * A stream whose messages name the source sourceName.
	 */
	public ConfigParser(InputStream is, String sourceName) {
		this.inputStream = is;
		this.sourceName = sourceName;
	}

	public abstract void parse() throws InvalidConfigException;

	private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

	private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);

	/**
	 * Uses the runtime subclass so log entries name the concrete parser.
	 */
	LocLogger logger = locLoggerFactory.getLocLogger(this.getClass());

	static ResourceManager resourceManager =  new ResourceManager("resource.serverConfig");

	protected Document loadDocument() throws InvalidConfigException {
		Document doc = null;
		if(file != null){
			doc = XMLTool.parse(file);
		}else if(inputStream != null){
			doc = XMLTool.parse(inputStream);
		}
		// parsing from a stream reports the name it was given, if any
		String source = file != null ? file.getAbsolutePath() : sourceName;
		return checkDocument(doc, source);
	}

	/**
	 * The document of another file than this parser's, checked as loadDocument() checks its own.
	 */
	protected Document loadDocument(File otherFile) throws InvalidConfigException {
		return checkDocument(XMLTool.parse(otherFile), otherFile.getAbsolutePath());
	}

	private Document checkDocument(Document doc, String source) throws InvalidConfigException {
		// Parse failures come back as a null document and are turned into InvalidConfigException;
		// the reported source is null for streams given no name.
		if (doc == null) {
			throw new InvalidConfigException(resourceManager.getMessage(ServerConfigResource.XMLCONFIGIMPL_LOADCONFIG_XMLCONTENT_NOTVALID,
							source));
		}
		if (doc.getDocumentElement() == null) {
			throw new InvalidConfigException(resourceManager.getMessage(ServerConfigResource.XMLCONFIGIMPL_LOADCONFIG_DOCUMENTELEMENT_NULL,
					source));
		}
		return doc;
	}

	protected LocLogger getLocLogger() {
		return logger;
	}

	protected static ResourceManager getMessage() {
		return resourceManager;
	}

	/**
	 * Walks one child per name from the root, e.g. names "a","b" finds root/a/b; any missing step
	 * returns null, and no names returns the root.
	 */
	protected Node getNode(Document doc, String... names) {
		Node node = doc.getDocumentElement();
		for (int i = 0; i < names.length; i++) {
			Node tmpNode = XMLTool.getChildNode(node, names[i]);
			if (tmpNode == null) {
				return null;
			}
			node = tmpNode;
		}
		return node;
	}
}
