/*
 * Serves a layer's extended-attribute XML. Scene and layer resolution and the existence check are
 * inherited from Map3DLayerResource. The content comes from Realspace.getLayerExtendXML and is
 * encoded only by Layer3DExtendXMLEncoder.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.encoders.Layer3DExtendXMLEncoder;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * <p>
 * Layer 扩展属性XML资源。
 */
public class Map3DLayerExtendXMlResource extends Map3DLayerResource {

    public Map3DLayerExtendXMlResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public Object getResourceContent() {
        // The component is fetched again on each call through the inherited util. Any failure in
        // the XML lookup is reported as 400.
        Realspace realspace = util.getRealspaceComponent();
        try {
            return realspace.getLayerExtendXML(sceneName, layerName);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
    }

    @Override
    public final List<Encoder> getSupportedEncoders() {
        List<Encoder> encoders = Lists.newArrayList();
        encoders.add(new Layer3DExtendXMLEncoder());
        return encoders;
    }
}
