/*
 * Writes a dataset as a minimal KML document holding one NetworkLink, so a KML client follows the
 * link to fetch the dataset's features. The link is named after the dataset, and its target is a
 * chosen URI with ".kml" appended. Any other input ends in an XMLSerializeException whose message
 * carries a class name.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.protocols.kml.KMLObject;
import com.torrerio.services.protocols.kml.XMLSerializer;
import com.torrerio.services.rest.commontypes.DatasetContent;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLRecord;
import com.torrerio.services.util.XMLSerializeException;

import java.io.Writer;
import java.util.List;

public class DatasetContentSerializer implements XMLSerializer {

	private static ResourceManager resourceManager = new ResourceManager(
			"resource.DataRestResourceResource");

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void serialize(KMLObject object, Writer writer) {
		if (object != null && object.value instanceof DatasetContent) {
			DatasetContent datasetContent = (DatasetContent) object.value;
			XMLRecord record = new XMLRecord();
			record.setWriter(writer);

			record.startDocument("utf-8", "1.0");
			record.openStartElement("kml", null);
			record.openStartElement("Document", null);

			// Falls back to the object's own URI when no child URI ends in "/features"; otherwise
			// the first such child wins, e.g. children ".../fields" and ".../features" give
			// ".../features".
			String href = object.uri;
			// 选择一个URI
			List<String> uriList = (List<String>) (List) datasetContent.childUriList;
			for (String uri : uriList) {
				if (uri.endsWith("/features")) {
					href = uri;
					break;
				}
			}

			record.openStartElement("NetworkLink", null);
			record.openStartElement("name", null);
			record.characters(datasetContent.datasetInfo.name);
			record.endElement("name");

			// 增加Link
			record.openStartElement("Link", null);
			record.openStartElement("href", null);
			StringBuilder builder = new StringBuilder();
			builder.append(href);
			builder.append(".kml");
			record.characters(builder.toString());
			record.endElement("href");
			record.endElement("Link");

			record.endElement("NetworkLink");
			record.endElement("Document");
			record.endElement("kml");
		} else {
			String objectType = "null";
			if (object != null) {
				objectType = object.getClass().getName();
			}
			// The message names the KMLObject wrapper's class, or "null" when no object was
			// passed.
			throw new XMLSerializeException(
					resourceManager
							.getMessage(
									DataRestResource.BUILDKMLBYOBJECTTYPE_FAILED,
									new Object[] { objectType }));
		}
	}
}
