/*
 * Writes a features collection as a GeoRSS-Simple RSS 2.0 feed, reusing
 * FeatureGeoRSSSimpleSerializer's static helpers to write one item per feature. Its header and
 * footer methods are shared with that subclass; the header leaves the channel link open for the
 * caller to fill and close.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.protocols.georss.GeoRSSObject;
import com.torrerio.services.protocols.georss.GeoRSSSerializer;
import com.torrerio.services.rest.commontypes.FeaturesContent;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLRecord;
import com.torrerio.services.util.XMLSerializeException;

import java.io.Writer;
import java.util.List;

public class FeaturesGeoRSSSimpleSerializer implements GeoRSSSerializer {

	private static ResourceManager resourceManager = new ResourceManager(
			"resource.DataRestResourceResource");

	private static final String georssNamespace = "http://www.georss.org/georss";
	private static final String feedTitle = "GeoRSS-Simple Representation for Features Resource";

	public void serialize(GeoRSSObject georssObj, Writer writer) {
		if (georssObj != null && georssObj.value instanceof FeaturesContent) {

			FeaturesContent featuresContent = (FeaturesContent) georssObj.value;
			List<Feature> features = georssObj.features;
			XMLRecord record = new XMLRecord();
			record.setWriter(writer);

			createXmlHeader(record);
			// 设置feedUrl
			if (georssObj.linkUrl.indexOf(".") != -1
					&& georssObj.linkUrl.substring(georssObj.linkUrl.indexOf(".")).equalsIgnoreCase("georss")) {
				record.cdata(georssObj.linkUrl.substring(0, georssObj.linkUrl.lastIndexOf(".")));
			} else {
				record.cdata(georssObj.linkUrl);
			}
			record.endElement("link");

			// Items are written only when the feature list matches the child URI list in size,
			// since each feature's item links to the child URI at the same index; otherwise the
			// feed has no items.
			if (features != null && features.size() > 0 && features.size() == featuresContent.childUriList.size()) {

				for (int i = 0; i < features.size(); i++) {
					// Features without geometry or of an unsupported type are skipped with no
					// placeholder item.
					if (features.get(i).geometry != null
							&& FeatureGeoRSSSimpleSerializer.isSupportedType(features.get(i).geometry.type)) {
						FeatureGeoRSSSimpleSerializer.writeItem(record, features.get(i),
								featuresContent.childUriList.get(i));
					}
				}
			}
			createXmlFoot(record);
		} else {
			String targetName = "null";
			if (georssObj != null) {
				targetName = georssObj.getClass().getName();
			}
			throw new XMLSerializeException(resourceManager.getMessage(
					DataRestResource.BUILDGEORSSBYOBJECTTYPE_FAILED, new Object[] { targetName }));
		}
	}

	/**
	 * Starts the document, the rss root with version 2.0 and the georss namespace, the channel and
	 * its fixed title, then opens link; createXmlFoot must later close channel and rss.
	 */
	protected void createXmlHeader(XMLRecord record) {
		record.startDocument("utf-8", "1.0");

		record.openStartElement("rss", null);
		record.attribute("version", "2.0");
		record.attribute("xmlns", "georss", georssNamespace);

		record.openStartElement("channel", null);
		record.openStartElement("title", null);
		record.characters(feedTitle);
		record.endElement("title");

		record.openStartElement("link", null);

	}

	protected void createXmlFoot(XMLRecord record) {
		record.endElement("channel");
		record.endElement("rss");
	}
}
