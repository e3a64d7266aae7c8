/*
 * Exposes one 3D scene from the Realspace component, identified by the scene name taken from the
 * request. The resource exists only if that exact name is in the component's scene list. The
 * content is the component's scene info, with its XML document dropped for JSON and RJSON
 * responses. Errors from the component surface as HTTP 500 through HttpException, and the XML
 * encoder is removed from the offered encoders.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Locale;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class SceneResource extends SimpleResource {

    private String           sceneName;
    private Realspace        realspace;

    /**
     * The message conveyor and logger factory use the JVM default locale for localized log text.
     */
    private static IMessageConveyor mc = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory llf = new LocLoggerFactory(mc);

    private static LocLogger                logger          = llf.getLocLogger(SceneResource.class);

    /**
     * Message bundle for the localized warning about an uninitialized component.
     */
    private ResourceManager resourceManager = new ResourceManager(
            "resource/RealspaceResources");

    public SceneResource(Context context, Request request, Response response) {
        super(context, request, response);
        Map3DRestUtil restUtil = new Map3DRestUtil(this);
        realspace = restUtil.getRealspaceComponent();
        this.sceneName = restUtil.getExpectedSceneName(request);
    }

    @Override
    public final Object getResourceContent() {
        // The preferred variant's media type decides whether the XML document is kept.
        MediaType mediaType = getPreferredVariant().getMediaType();

        try {
            // A null info is returned unchanged; only a non-null info has its xml field cleared.
            SceneInfo info = realspace.getSceneInfo(this.sceneName);
            // json消息不需要获取文档
            if ((mediaType.equals(new MediaType("application/json")) || mediaType.equals(new MediaType(
                    "application/rjson"))) && info != null) {
                info.xml = null;
            }
            return info;
        } catch (Exception e) {
            // 在这里捕获到这种未知异常，向上抛出一个属于本方法抛出的异常： 服务器内部出错
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
    }

    @Override
    public final boolean isResourceExist() {
        // A component that was never set up counts as a missing resource and logs a warning; it
        // does not raise an error.
        if (this.realspace == null) {
            logger.warn(this.resourceManager.getMessage("realspaceComponent.notInited"));
            return false;
        }
        List<String> sceneNames = null;
        try {
            sceneNames = this.realspace.getSceneNames();
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }

        // A null scene list also means no scene exists.
        if (sceneNames == null) {
            return false;
        }
        boolean isMatched = false;
        // The match is exact and case-sensitive, and null entries in the list are skipped.
        for (String name : sceneNames) {
            if (name != null && name.equals(this.sceneName)) {
                isMatched = true;
                break;
            }
        }
        return isMatched;
    }

    @Override
    public final List<Encoder> getSupportedEncoders() {
        // Starts from the parent's encoder list and removes only the first XMLEncoder found; the
        // break ends the loop right after removal, so iteration never continues over the changed
        // list.
        List<Encoder> encoders = super.getSupportedEncoders();
        if (encoders != null) {
            for (Encoder encoder : encoders) {
                if (encoder instanceof XMLEncoder) {
                    encoders.remove(encoder);
                    break;
                }
            }
        }
        return encoders;
    }

}
