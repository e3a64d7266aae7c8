package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.utils.Utils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * The parameters of one WFS 2.0 request: the key-value pairs of its query (keys upper-cased, as
 * Utils.getParameters reads them) and, for a POST, its XML body.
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
        String entity = parameters.remove(ENTITY);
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
        return parameters.get("REQUEST");
    }

    public String service() {
        return parameters.get("SERVICE");
    }

    public String version() {
        return parameters.get("VERSION");
    }
}
