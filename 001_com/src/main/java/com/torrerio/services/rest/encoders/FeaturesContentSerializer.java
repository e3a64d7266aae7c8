/*
 * Writes a features collection as a KML document of NetworkLinks, so a client loads the features
 * through further KML requests. It either splits the feature range into fixed-size pages addressed
 * by fromIndex and toIndex query parameters, or writes one link per child URI; with no features
 * the Document stays empty. Opened elements are recorded and closed in reverse order at the end,
 * and any other input raises an XMLSerializeException.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.protocols.kml.KMLObject;
import com.torrerio.services.protocols.kml.XMLSerializer;
import com.torrerio.services.rest.commontypes.FeaturesContent;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLRecord;
import com.torrerio.services.util.XMLSerializeException;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class FeaturesContentSerializer implements XMLSerializer {

	private static ResourceManager resourceManager = new ResourceManager(
			"resource.DataRestResourceResource");

	private static final String networkLinkTag = "NetworkLink";
	private static final String nameTag = "name";
	private static final String linkTag = "Link";
	private static final String hrefTag = "href";

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void serialize(KMLObject object, Writer writer) {
		if (object != null && object.value instanceof FeaturesContent) {
			// 记录已打开的标签
			List<String> tagsArray = new ArrayList<String>();
			FeaturesContent featuresContent = (FeaturesContent) object.value;
			XMLRecord record = new XMLRecord();
			record.setWriter(writer);

			record.startDocument("utf-8", "1.0");
			record.openStartElement("kml", null);
			tagsArray.add("kml");
			record.openStartElement("Document", null);
			tagsArray.add("Document");

			// Drops ".kml" and everything after its first occurrence, e.g. "data/f.kml?x=1"
			// becomes "data/f", so the page links can append their own suffix and query.
			String href = object.uri;
			int index = href.indexOf(".kml");
			if (index != -1) {
				href = href.substring(0, href.indexOf(".kml"));
			}
			// Paging is used only when startIndex is negative and there are fewer child URIs than
			// features; each link then covers childCount features. An empty childUriList is not
			// paged here, since curCount would never advance.
			if (featuresContent.featureCount > 0 && featuresContent.startIndex < 0
					&& featuresContent.childUriList.size() > 0
					&& featuresContent.childUriList.size() < featuresContent.featureCount) {
				// 分割组织子资源，并根据featureCount添加数据
				int childCount = featuresContent.childUriList.size();
				// Traced with featureCount 10 and four child URIs: pages get fromIndex 0, 4, 8 and
				// toIndex 4, 8, 12, so the last range can reach beyond featureCount.
				int curCount = 0;
				while (curCount < featuresContent.featureCount) {
					// 构建NetworkLink
					record.openStartElement(networkLinkTag, null);
					// 编辑名称
					record.openStartElement(nameTag, null);
					// The displayed name is one-based and inclusive, while fromIndex and toIndex
					// are zero-based, e.g. "1-4" pairs with fromIndex 0 and toIndex 4.
					record.characters((curCount + 1) + "-" + (curCount + childCount));
					record.endElement(nameTag);
					// 增加Link
					record.openStartElement(linkTag, null);
					record.openStartElement(hrefTag, null);
					StringBuilder builder = new StringBuilder();
					builder.append(href);
					builder.append(".kml");
					builder.append("?");
					builder.append("fromIndex");
					builder.append("=");
					builder.append(curCount);
					builder.append("&");
					builder.append("toIndex");
					builder.append("=");
					builder.append(curCount + childCount);
					record.characters(builder.toString());
					record.endElement(hrefTag);
					record.endElement(linkTag);

					record.endElement(networkLinkTag);
					curCount += childCount;
				}
			} else if (featuresContent.featureCount > 0) {
				// Each child URI gets a link named after its last path segment, e.g.
				// ".../features/7" is named "7" and points to ".../features/7.kml".
				for (String uri : (List<String>) (List) featuresContent.childUriList) {
					// 构建NetworkLink
					record.openStartElement(networkLinkTag, null);
					// 编辑名称
					record.openStartElement(nameTag, null);
					record.characters(uri.substring(uri.lastIndexOf("/") + 1));
					record.endElement(nameTag);
					// 增加Link
					record.openStartElement(linkTag, null);
					record.openStartElement(hrefTag, null);
					record.characters(uri + ".kml");
					record.endElement(hrefTag);
					record.endElement(linkTag);

					record.endElement(networkLinkTag);
				}
			}

			for (int i = tagsArray.size(); i > 0; i--) {
				String tag = tagsArray.get(i - 1);
				record.endElement(tag);
			}
		} else {
			// Names the wrapper's class, or "null" when no object was given.
			String objectType = "null";
			if (object != null) {
				objectType = object.getClass().getName();
			}
			throw new XMLSerializeException(
					resourceManager
							.getMessage(
									DataRestResource.BUILDKMLBYOBJECTTYPE_FAILED,
									new Object[] { objectType }));
		}
	}
}
