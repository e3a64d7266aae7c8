/*
 * Decodes JSON into the DatasetInfo subclass picked by the object's "type" field: IMAGE gives
 * image info, GRID gives grid info, and anything else, or a missing field, gives vector info.
 * canDecoder accepts only the exact DatasetInfo class. The three-argument toObject skips this
 * dispatch when a setting with a reference object is given and delegates to JsonConverter instead.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 *
 * <p>
 * 将Json格式的字符串解码为数据集信息对象。
 * </p>
 *
 */
public class DatasetInfoDecoderResolver implements JsonDecoderResolver {

	@Override
	public boolean canDecoder(Class goalClass) {
		if (goalClass == null) {
			return false;
		}
		if (DatasetInfo.class.equals(goalClass)) {
			return true;
		}
		return false;

	}

	@Override
	public Object toObject(String jsonStr, Class goalClass) throws JSONException {
		JsonConverter jc = new JsonConverter();
		Object object = null;
		// A null input or the literal text "null" decodes to null.
		if (jsonStr == null || jsonStr.equals(nullLiteral)) {
			return object;
		}
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonStr);
		} catch (JSONException e) {
			throw e;
		}
		// A goal class that is not DatasetInfo or a subclass of it gets null back.
		if (DatasetInfo.class.isAssignableFrom(goalClass)) {
			// For example, {"type":"GRID"} gives DatasetGridInfo and {"name":"a"} gives
			// DatasetVectorInfo, while {"type":""} or {"type":"null"} leaves object null.
			if (jsonObject.has(typeKey)) {
				String type = jsonObject.getString(typeKey);
				DatasetType dataType = null;
				if (type != null && !type.equals("") && !type.equals(nullLiteral)) {
					// The raw type text is converted by JsonConverter, and every value other than
					// IMAGE or GRID falls through to vector info.
					dataType = jc.toObject(type, DatasetType.class);
					if (dataType.equals(DatasetType.IMAGE)) {
						object = jc.toObject(jsonObject.toString(), DatasetImageInfo.class);
					} else if (dataType.equals(DatasetType.GRID)) {
						object = jc.toObject(jsonObject.toString(), DatasetGridInfo.class);
					} else {
						object = jc.toObject(jsonObject.toString(), DatasetVectorInfo.class);
					}
				}
			} else {
				object = jc.toObject(jsonObject.toString(), DatasetVectorInfo.class);
			}

		}

		return object;
	}

	@Override
	public Object toObject(String jsonStr, Class goalClass, DecoderSetting setting) throws JSONException {
		Object object;
		// With a reference, the JSON is decoded into the reference's runtime class, and goalClass
		// is not used.
		if (setting != null && setting.reference != null) {
			JsonConverter jc = new JsonConverter();
			object = jc.toObject(jsonStr, setting.reference.getClass(), setting);
		} else {
			object = toObject(jsonStr, goalClass);
		}
		return object;

	}

	private static IMessageConveyor mc = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory llf = new LocLoggerFactory(mc);
	static LocLogger logger = llf.getLocLogger(LayerCollectionDecoderResolver.class);
	private static final String nullLiteral = "null";
	private static final String typeKey = "type";

}
