/*
 * Finds the 3D style of one vector layer in a named scene and returns it. The constructor looks
 * the layer up through the Realspace component when the resource is built and keeps its style in a
 * field. isResourceExist reports whether a style was found. getResourceContent then returns either
 * the style's XML parsed into a DOM document or the style object itself, depending on the
 * preferred media type.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.GeoStyle3D;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Layer3DDataset;
import com.torrerio.services.components.commontypes.Layer3DSettingVector;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.Layer3DVectorFile;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 对应于三维 style 资源。查询三维的 style。
 * 
 */
public class StyleResource extends SimpleResource {

    /**
     * Set only by the constructor. It stays null when no vector layer in the scene matches the
     * requested name.
     */
    private GeoStyle3D style;

    /**
     * Shared by all instances to look up localized error messages by key.
     */
    private static ResourceManager resourceManager = new ResourceManager("resource/RealspaceResources");

    // 根据URL获得Layer3D，这里的Layer3D可能是Layer3DDataSet或Layer3DVectorFile
    public StyleResource(Context context, Request request, Response response) {
        super(context, request, response);
        Map3DRestUtil map3DRestUtil = new Map3DRestUtil(this);
        String sceneName = map3DRestUtil.getExpectedSceneName(request);
        String exceptedLayerName = map3DRestUtil.getExceptedLayerName(request);
        Realspace realspaceComponent = map3DRestUtil.getRealspaceComponent();
        // A missing component is answered as a bad request before any scene lookup is tried.
        if (realspaceComponent == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                    .getMessage("realspaceComponent.notInited"));
        }
        try {
            SceneInfo sceneInfo = realspaceComponent.getSceneInfo(sceneName);
            // A missing scene or layer list leaves style null, so the resource is reported as
            // absent rather than failing.
            if (sceneInfo != null && sceneInfo.layers != null) {
                int layerSize = sceneInfo.layers.size();
                // The loop does not stop at the first match, so if two vector layers share the
                // requested name, the later one's style wins.
                for (int i = 0; i < layerSize; i++) {
                    Layer3D layer3D = sceneInfo.layers.get(i);
                    // Entries lacking a name or type can't be matched, so they are skipped instead
                    // of raising a NullPointerException in the comparisons below.
                    if (layer3D == null || layer3D.name == null || layer3D.layer3DType == null) {
                        continue;
                    }
                    if (!layer3D.layer3DType.equals(Layer3DType.VectorLayer)) {
                        // Layer3D的Layer3DType 不是 VectorLayer 的，直接忽略
                        continue;
                    }
                    if (layer3D.name.equals(exceptedLayerName)) {
                        if (layer3D instanceof Layer3DDataset) {
                            // Dataset layers keep the style inside their vector setting. A null
                            // setting leaves style unchanged.
                            Layer3DSettingVector layer3DSetting = (Layer3DSettingVector) ((Layer3DDataset) layer3D).layer3DSetting;
                            if (layer3DSetting != null) {
                                this.style = layer3DSetting.style;
                            }
                        } else if (layer3D instanceof Layer3DVectorFile) {
                            this.style = ((Layer3DVectorFile) layer3D).style;
                        }
                    }
                }
            }
        } catch (RealspaceException e) {
            // Component failures become a 500 response that keeps the original exception as its
            // cause.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
    }

    @Override
    public Object getResourceContent() {
        Object result;
        Variant variant = getPreferredVariant();
        // Only text/xml or application/xml selects the DOM branch. Any other variant, or none at
        // all, falls through to the object branch.
        if (variant != null && variant.getMediaType() != null
                && (variant.getMediaType().equals(MediaType.TEXT_XML) || variant.getMediaType().equals(MediaType.APPLICATION_XML))) {
            String xmlStr = this.style.xml;
            if (xmlStr == null) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager.getMessage("param.null", "layer3DStyle"));
            }
            ByteArrayInputStream stream = null;
            try {
                // The XML text is encoded to UTF-8 bytes so the parser can read it from a stream.
                stream = new ByteArrayInputStream(xmlStr.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e1) {
                throw new IllegalStateException(resourceManager.getMessage("StyleResource.getResourceContent.encodedByUTF.notSupported"));
            }
            Document document = XMLTool.parse(stream);
            // Marks the document standalone, which is reflected in the XML declaration when it is
            // serialized.
            document.setXmlStandalone(true);
            Element root = document.getDocumentElement();
            // Binds the sml prefix on the root element of the returned document.
            root.setAttribute("xmlns:sml", "http://www.torrerio.com/sml");
            result = document;
        } else {
            // variant 的类型为空或不是 xml 格式时，返回不带 xml 的 style 对象
            this.style.xml = null;
            // The XML text was cleared on the held style itself, not on a copy, so later calls on
            // this instance see its xml as null.
            result = this.style;
        }
        return result;
    }

    @Override
    public boolean isResourceExist() {
        // True exactly when the constructor found a matching vector layer whose style was not
        // null.
        return style == null ? false : true;
    }
}
