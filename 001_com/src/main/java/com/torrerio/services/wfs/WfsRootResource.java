/*
 * REST resource for the WFS root: it accepts only GET and lists one WFSServiceInfo per supported
 * charset, each with a URL ending in that charset.
 */
package com.torrerio.services.wfs;

import com.torrerio.services.rest.resources.ResourceBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class WfsRootResource extends ResourceBaseAdapter {
    public WfsRootResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> supportedOperations = new ArrayList<String>();
        supportedOperations.add("GET");
        setSupportedOperations(supportedOperations);
    }

    @Override
    public Object getResourceContent() {
        List<String> charsets = new ArrayList<String>();
        // The returned array follows this list's order: gb18030, iso-8859-1, utf-8.
        charsets.add("gb18030");
        charsets.add("iso-8859-1");
        charsets.add("utf-8");

        WFSServiceInfo[] infos = new WFSServiceInfo[charsets.size()];
        for (int i = 0; i < charsets.size(); i++) {
            String charset = charsets.get(i);
            WFSServiceInfo info = new WFSServiceInfo();
            info.charset = charset;
            // E.g. a remaining URL of "/app/wfs" gives "/app/wfs/utf-8" for the last entry.
            info.url = getRemainingURL() + "/" + charset;
            infos[i] = info;
        }
        return infos;
    }
}
