/*
 * Compares two XML documents with the inherited three-argument getXMLSimilarity, passing lowercase
 * element names mapped to flags: boundedby false, featuremember true.
 */
package com.torrerio.services.cluster;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;

public class GetFeatureResultContrast extends AbstractXMLResultContrast{

	@Override
	protected int getXMLSimilarity(Document first, Document second) {
		Map<String, Boolean> names = new HashMap<String, Boolean>();
		names.put("boundedby", false);
		names.put("featuremember", true);
		return getXMLSimilarity(first, second, names);
	}
}
