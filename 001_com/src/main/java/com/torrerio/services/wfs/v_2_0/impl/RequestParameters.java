package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.utils.Utils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * The parameters of one WFS 2.0 request: the key-value pairs of its query (keys upper-cased, as
 * Utils.getParameters reads them) and, for a POST, its XML body, whose element names the request
 * and whose attributes give the service and version.
 */
public class RequestParameters {
    private static final String ENTITY = "ENTITY";

    private final Map<String, String> parameters;

    private final Element postEntity;

    private RequestParameters(Map<String, String> parameters, Element postEntity) {
        this.parameters = parameters;
        this.postEntity = postEntity;
    }

    /**
     * @throws OGCException the POST body is not an XML document
     */
    public static RequestParameters fromRequest(HttpServletRequest request) throws OGCException {
        Map<String, String> parameters = Utils.getParameters(request, "WFS");
        // Removed so the body does not stay among the query parameters.
        String entity = parameters.remove(ENTITY);
        // A blank body gives no element; a body that is not XML throws OGCException.
        Element postEntity = StringUtils.isBlank(entity) ? null : Utils.string2Document(entity).getDocumentElement();
        return new RequestParameters(parameters, postEntity);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public Element postEntity() {
        return postEntity;
    }

    public String request() {
        String name = postEntity == null ? null : postEntity.getNodeName();
        // Drops a namespace prefix, "wfs:GetFeature" giving "GetFeature". Without a colon, indexOf
        // gives -1 and the whole name is kept.
        return valueOf("REQUEST", name == null ? null : name.substring(name.indexOf(':') + 1));
    }

    public String service() {
        // DOM getAttribute returns "" for a missing attribute, so this can be "" rather than null.
        return valueOf("SERVICE", postEntity == null ? null : postEntity.getAttribute("service"));
    }

    public String version() {
        return valueOf("VERSION", postEntity == null ? null : postEntity.getAttribute("version"));
    }

    /** The query's value of the key or, where the query has none, the one the POST body gives. */
    private String valueOf(String key, String bodyValue) {
        String value = parameters.get(key);
        // The query wins over the body; an empty query value counts as absent.
        return StringUtils.isEmpty(value) ? bodyValue : value;
    }
}
