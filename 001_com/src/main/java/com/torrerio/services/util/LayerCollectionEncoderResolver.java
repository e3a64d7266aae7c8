/*
 * Encodes a LayerCollection into a JSON object holding a single "layers" array, with each non-null
 * layer converted by JsonConverter.toFormatedObject. JSON errors are logged as warnings, and the
 * object built so far is still returned. Its output is the shape LayerCollectionDecoderResolver
 * reads back.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonEncoderResolver;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class LayerCollectionEncoderResolver implements JsonEncoderResolver {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    /**
     * The logger is created under the decoder resolver's class, so these warnings appear under
     * that class name.
     */
    private static LocLogger logger = loggerFactory.getLocLogger(LayerCollectionDecoderResolver.class);

    @Override
    public boolean canEncoder(Class clsType) {
        if (clsType != null && LayerCollection.class.isAssignableFrom(clsType)) {
            return true;
        }
        return false;
    }

    @Override
    public Object toFormatedObject(Object obj) {
        // canEncoder accepts subclasses, but this method requires the exact LayerCollection class
        // and returns null for anything else.
        if (obj == null || !obj.getClass().equals(LayerCollection.class)) {
            return null;
        }
        LayerCollection layerCollection = (LayerCollection) obj;
        JSONObject jsonObject = null;
        jsonObject = new JSONObject();
        try {
            if (layerCollection.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < layerCollection.size(); i++) {
                    Layer value = layerCollection.get(i);
                    // Null layers are skipped, so the array can be shorter than the collection.
                    if (value != null) {
                        JsonConverter jsonConverter = new JsonConverter();
                        JSONObject jsonObj = (JSONObject) jsonConverter.toFormatedObject(value);
                        jsonArray.put(jsonObj);
                    }
                }
                jsonObject.put("layers", jsonArray);
            } else {
                // With org.json, putting null removes the key, so an empty collection encodes as
                // {}, which the decoder reads back as an empty collection.
                jsonObject.put("layers", (JSONArray) null);
            }
        } catch (JSONException e) {
            logger.warn("JSONObject:" + e.getCause());
        }
        return jsonObject;
    }
}
