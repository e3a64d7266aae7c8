/*
 * Lists offline data packages for a 3D scene, optionally for one layer of it. The scene and layer
 * names come from URL parameters and are URL-decoded. The Realspace component is queried for those
 * names, and the results are sorted. Each result is copied with a download URL built from the
 * address of this request. The resource reports itself absent until the Realspace component is
 * initialized.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.OfflineDataInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class OfflineDataInfosResource extends SimpleResource {

    /**
     * Logger messages are localized for the JVM's default locale.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

    private static LocLogger logger = loggerFactory.getLocLogger(OfflineDataInfosResource.class);

    private ResourceManager resourceManager = new ResourceManager(
            "resource/RealspaceResources");

    private Map3DRestUtil restUtil = new Map3DRestUtil(this);

    /**
     * Set only when the request has a resource reference; otherwise null, and no download URLs are
     * built.
     */
    private String resourceUrl;

    public OfflineDataInfosResource(Context context, Request request, Response response) {
        super(context, request, response);
        if (request != null && request.getResourceRef() != null){
            this.resourceUrl = request.getResourceRef().toString();
        }
    }

    @Override
    public boolean isResourceExist() {
        // When the component is not ready, a warning is logged and false is returned, so the
        // content is never built.
        if (!restUtil.isRealspaceComponentInitialized()) {
            logger.warn(resourceManager.getMessage("realspaceComponent.notInited"));
            return false;
        }
        return true;
    }

    /**
     * 具体的返回内容
     */
    @Override
    public Object getResourceContent() {
        // Parameter names are lower case, and a name may still be percent-encoded, hence the
        // decode when it is non-empty.
        Map param = getURLParameter();
        String sceneName = (String) param.get("scenename");
        String layerName = (String) param.get("layername");
        if (!StringUtils.isEmpty(sceneName)){
            sceneName = Reference.decode(sceneName);
        }
        if (!StringUtils.isEmpty(layerName)){
            layerName = Reference.decode(layerName);
        }

        List<OfflineDataInfo> offlineDataInfos=new ArrayList<OfflineDataInfo>();
        try {
            final Realspace realspaceComponent = restUtil.getRealspaceComponent();

            List<OfflineDataInfo> offlineDataPaths = null;

            // A missing scene name is a client error. The HttpException is rethrown unchanged at
            // the first catch, so it stays a 400 and is not wrapped as a 500.
            if (StringUtils.isEmpty(sceneName)){
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, this.resourceManager.getMessage("param.null", "scenename"));
            }

            if(!StringUtils.isEmpty(sceneName)){
                offlineDataPaths = realspaceComponent.getOfflineDataPaths(sceneName, layerName);
            }

            // A null answer from the component gives null content. An empty list gives an empty
            // result.
            if (offlineDataPaths == null){
                return null;
            }

            OfflineDataInfo[] infosArr = new OfflineDataInfo[offlineDataPaths.size()];
            offlineDataPaths.toArray(infosArr);
            // The sort uses the natural ordering of OfflineDataInfo, so that type must be
            // Comparable.
            Arrays.sort(infosArr, 0, infosArr.length);
            for (OfflineDataInfo dataInfo : infosArr) {
                // The copy is taken before the path is encoded. The encoded path is written to the
                // element from the component, and the returned copy keeps the path as the copy had
                // it.
                OfflineDataInfo newDataInfo = new OfflineDataInfo(dataInfo);
                dataInfo.path = URLEncoder.encode(dataInfo.path, "utf-8");
                // The prefix runs up to the first "services" in this resource's URL, then
                // "services/offlinedata.7z?path=" is appended. For example, "a/services/b/rest"
                // becomes "a/services/offlinedata.7z?path=" plus the encoded url. A null url is
                // encoded as an empty string.
                if (this.resourceUrl != null && this.resourceUrl.contains("/") && this.resourceUrl.contains("services")){
                    newDataInfo.url = this.resourceUrl.substring(0,this.resourceUrl.indexOf("services")) + "services/offlinedata.7z?path=" + URLEncoder.encode(dataInfo.url != null? dataInfo.url : "","utf-8");
                }
                offlineDataInfos.add(newDataInfo);
            }
        } catch (HttpException e) {
            throw e;
        }catch (Exception e) {
            // Any other failure, including encoding errors, becomes an HTTP 500 carrying the
            // exception's message.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(),e);
        }

        return offlineDataInfos;
    }
}
