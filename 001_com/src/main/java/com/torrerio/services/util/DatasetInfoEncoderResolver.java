/*
 * Encodes any DatasetInfo, or subclass instance, to a JSONObject through JsonConverter.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonEncoderResolver;

import java.util.Locale;

import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class DatasetInfoEncoderResolver implements JsonEncoderResolver {
	@Override
	public boolean canEncoder(Class source) {
		// Accepts subclasses, while the matching decoder's canDecoder accepts only the exact
		// DatasetInfo class.
		if (source != null && DatasetInfo.class.isAssignableFrom(source)) {
			return true;
		}
		return false;
	}

	@Override
	public Object toFormatedObject(Object o) {
		JsonConverter jc = new JsonConverter();
		// The cast needs JsonConverter to produce a JSONObject for these objects, otherwise it
		// throws ClassCastException.
		return (JSONObject)jc.toFormatedObject(o);
	}

	private static IMessageConveyor mc = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory llf = new LocLoggerFactory(mc);
	static LocLogger logger = llf.getLocLogger(LayerCollectionDecoderResolver.class);
}
