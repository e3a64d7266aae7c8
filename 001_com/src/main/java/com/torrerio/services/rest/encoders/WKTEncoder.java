/*
 * Encodes a PrjCoordSys as WKT text, converted by PrjCoordSysConversionTool, in a UTF-8 string
 * representation; application/wkt is the one media type it lists as supported.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * WKT的编码器
 */
public class WKTEncoder extends Encoder {

    @Override
    public List<MediaType> createSupportedMediaTypes() {
        List<MediaType> list = new ArrayList<MediaType>();
        list.add(new MediaType("application/wkt"));
        return list;
    }

    @Override
    public Representation toRepresentation(MediaType target, Object value) {
        StringRepresentation stringRepresentation = null;
        // Any other value type, or a media type that is not allowed, yields null instead of an
        // exception.
        if (value instanceof PrjCoordSys && isEncodeAllow(target)) {
            PrjCoordSys coordSys = (PrjCoordSys) value;
            String wkt = PrjCoordSysConversionTool.toWKT(coordSys);
            stringRepresentation = new StringRepresentation(wkt);
            stringRepresentation.setCharacterSet(CharacterSet.UTF_8);
            // The representation carries the requested target type, not a fixed one.
            stringRepresentation.setMediaType(target);
        }
        return stringRepresentation;
    }

}
