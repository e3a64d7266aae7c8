/*
 * Reads the streaming services XML file into a StreamingServerSetting and exposes its array of
 * service settings. The root element and its child entries are mapped to setting classes by tag
 * name. After parsing, entries that are null or have a blank or repeated service name are dropped.
 * Any earlier result is kept when the file yields no document or the root does not map to a server
 * setting.
 */
package com.torrerio.processing.jobserver.streaming;

import com.google.common.collect.Sets;
import com.torrerio.processing.jobserver.commontypes.StreamingServerSetting;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceSetting;
import com.torrerio.server.config.impl.ConfigParser;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StreamingServicesConfigParser extends ConfigParser {
	/**
	 * Starts empty, so getStreamingServiceSettings can be called before parse without a null owner
	 * object.
	 */
	private StreamingServerSetting serverSetting = new StreamingServerSetting();

	public StreamingServicesConfigParser(File configFile) {
		super(configFile);
	}

	public void parse() throws InvalidConfigException {
		Document doc = loadDocument();
		parseDocument(doc);
	}

	private void parseDocument(Document doc) {
		// With no document, the settings from the earlier parse stay in place.
		if (doc == null) {
			return;
		}
		Element docElement = doc.getDocumentElement();
		// The root tag and the nested server-setting tag both map to StreamingServerSetting; each
		// streamingServiceSetting element maps to StreamingServiceSetting.
		Object object = XMLTransformUtils.fromNode(docElement, new String[] { "StreamingServices", "streamingServiceSetting", "streamingServerSetting" },
				new Class[] { StreamingServerSetting.class, StreamingServiceSetting.class, StreamingServerSetting.class });
		if (object instanceof StreamingServerSetting) {
			serverSetting = (StreamingServerSetting) object;
		} else {
			return;
		}
		// A file without entries gives an empty array, so callers and the loop below never see
		// null.
		if (serverSetting.streamingServiceSettings == null) {
			serverSetting.streamingServiceSettings = new StreamingServiceSetting[0];
		}
		// service name重复处理下
		Set<String> nameToCheck = Sets.newHashSet();
		Set<StreamingServiceSetting> distinctSettings = Sets.newHashSet();
		for (StreamingServiceSetting setting : serverSetting.streamingServiceSettings) {
			// The first entry with a given name wins. For names [a, a, b], the second "a" is
			// skipped, leaving a and b.
			if (setting == null || StringUtils.isBlank(setting.serviceName) || nameToCheck.contains(setting.serviceName)) {
				continue;
			}
			nameToCheck.add(setting.serviceName);
			distinctSettings.add(setting);
		}
		// The array is replaced only when something was dropped. With [a, a, b], size 2 differs
		// from length 3, so the array is rebuilt from the hash set and file order is not kept;
		// when nothing is dropped the original order stays.
		if (distinctSettings.size() != serverSetting.streamingServiceSettings.length) {
			serverSetting.streamingServiceSettings = distinctSettings.toArray(new StreamingServiceSetting[distinctSettings.size()]);
		}
	}

	public StreamingServiceSetting[] getStreamingServiceSettings() {
		return serverSetting.streamingServiceSettings;
	}
}
