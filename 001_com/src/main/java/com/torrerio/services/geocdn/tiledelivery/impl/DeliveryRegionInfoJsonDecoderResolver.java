/*
 * Decodes region JSON into the concrete DeliveryRegionInfo subclass that its "type" field names,
 * and returns null for a type name that is not in the enum. Decoding goes through JsonConverter
 * with the caller's decoder setting.
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.torrerio.services.geocdn.tiledelivery.DeliveryRegionInfo;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;

import org.apache.commons.lang3.EnumUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 处理不同的 DeliveryRegionInfo 的实例化
 */
public class DeliveryRegionInfoJsonDecoderResolver implements JsonDecoderResolver {

    /**
     * Accepts DeliveryRegionInfo and all of its subclasses. A null class throws
     * IllegalArgumentException.
     */
    public boolean canDecoder(Class clz) {
        if(clz==null){
            throw new IllegalArgumentException();
        }else{
            return DeliveryRegionInfo.class.isAssignableFrom(clz);
        }
    }

    public Object toObject(String json, Class clz) throws JSONException {

        // Same as the three-argument form with no decoder setting.
        return this.toObject(json, clz, null);
    }

    public Object toObject(String json, Class clz, DecoderSetting baseDecoderSetting) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // A missing "type" key throws JSONException from getString.
        String deliveryRegionTypeString = jsonObject.getString("type");
        // The name must match an enum constant exactly, including case, so "rectangle" fails and
        // returns null.
        if(!EnumUtils.isValidEnum(DeliveryRegionInfo.DeliveryRegionType.class, deliveryRegionTypeString)){
            return null;
        }
        DeliveryRegionInfo.DeliveryRegionType deliveryRegionType = DeliveryRegionInfo.DeliveryRegionType.valueOf(deliveryRegionTypeString);
        JsonConverter jsonConverter = new JsonConverter();

        if(DeliveryRegionInfo.DeliveryRegionType.Rectangle.equals(deliveryRegionType)){
            // For example, `{"type":"Rectangle",...}` is decoded as RectangleInfo.
            return jsonConverter.commonObjectDecoder(json, DeliveryRegionInfo.RectangleInfo.class, baseDecoderSetting);
        }else if(DeliveryRegionInfo.DeliveryRegionType.JSONFile.equals(deliveryRegionType)){
            return jsonConverter.commonObjectDecoder(json, DeliveryRegionInfo.JSONFileInfo.class, baseDecoderSetting);
        }else if(DeliveryRegionInfo.DeliveryRegionType.KMLFile.equals(deliveryRegionType)){
            return jsonConverter.commonObjectDecoder(json, DeliveryRegionInfo.KMLFileInfo.class, baseDecoderSetting);
        }else if(DeliveryRegionInfo.DeliveryRegionType.XMLFile.equals(deliveryRegionType)){
            return jsonConverter.commonObjectDecoder(json, DeliveryRegionInfo.XMLFileInfo.class, baseDecoderSetting);
        }else{
            // Any enum value not handled above is decoded as the base DeliveryRegionInfo class.
            return jsonConverter.commonObjectDecoder(json, DeliveryRegionInfo.class, baseDecoderSetting);
        }
    }
}
