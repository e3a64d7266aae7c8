/*
 * Lists one WMS service entry per map name held under "mapNames" in the REST context, with the raw
 * name plus a URL made of the remaining request URL and the URL-encoded name. The constructor
 * registers GET as the only supported operation. When the context has no "mapNames" entry an empty
 * array is returned, never null.
 */
package com.torrerio.services.wms;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * WMS 根Resource，列出各地图对应的 WMS 服务信息
 */
public class WmsRootResource extends ResourceBaseAdapter {

    public WmsRootResource(Context context, Request request, Response response) {
        super(context, request, response);
        // GET is the only operation put into the supported list, so the base adapter is told this
        // resource is read-only.
        List<String> list = new ArrayList<String>();
        list.add("GET");
        setSupportedOperations(list);
    }

    @Override
    public Object getResourceContent() {
        // Unchecked cast: the "mapNames" context entry must be a List of String, or a
        // ClassCastException is thrown here or on element access.
        List<String> mapNames = (List<String>) getRestContext().get("mapNames");

        if (null != mapNames) {
            WMSServiceInfo[] panoServiceInfos = new WMSServiceInfo[mapNames.size()];
            for (int i = 0; i < mapNames.size(); i++) {
                String cacheName = mapNames.get(i);
                String encodeCacheName = null;

                try {
                    // Form-style URL encoding keeps the name a single path segment, e.g. "my map"
                    // becomes "my+map" and a "/" becomes "%2F".
                    encodeCacheName = URLEncoder.encode(cacheName, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    // The Java platform is required to support UTF-8, so this branch is not
                    // expected to run in practice.
                    throw new HttpException(Status.SERVER_ERROR_INTERNAL, "charset utf-8 not support", e);
                }

                WMSServiceInfo wmsServiceInfo = new WMSServiceInfo();
                wmsServiceInfo.mapName = cacheName;
                // The URL uses the encoded name while mapName keeps the raw one, e.g. remaining
                // URL ".../wms" and name "a b" give ".../wms/a+b".
                wmsServiceInfo.url = getRemainingURL() + "/" + encodeCacheName;
                panoServiceInfos[i] = wmsServiceInfo;
            }
            return panoServiceInfos;
        } else {
            return new WMSServiceInfo[0];
        }
    }

}
