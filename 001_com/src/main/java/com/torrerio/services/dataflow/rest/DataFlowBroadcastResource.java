/*
 * Serves the broadcast sub-resource. GET gives the broadcast page template a WebSocket address and
 * this request's own URL to post to. POST decodes features from the body and hands them to the
 * data flow service. POST parses first, then resolves the Shiro subject and logs it in if needed,
 * then checks the ADMIN role. So a malformed body is rejected with 400 before any permission
 * check, and a valid body from a non-admin caller gets 401.
 */
package com.torrerio.services.dataflow.rest;

import com.torrerio.services.dataflow.DataFlowResource;
import com.torrerio.services.dataflow.config.DataFlowBroadcastInfo;
import com.torrerio.services.dataflow.interfaces.DataFlowService;
import com.torrerio.services.ietf.geojson.Feature;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.TokenInfo;
import com.torrerio.services.security.TokenRequestUtil;
import com.torrerio.services.security.TokenUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.cal10n.LocLogger;

public class DataFlowBroadcastResource extends JaxrsResourceBase {

    private static final ResourceManager resourceManager = new ResourceManager(DataFlowResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(DataFlowBroadcastResource.class, resourceManager);

    private DataFlowService dataFlowService;

    /**
     * The service check runs in the constructor, so a missing service fails with 404 before any
     * handler method is invoked.
     */
    public DataFlowBroadcastResource(DataFlowService dataFlowService) {
        this.dataFlowService = dataFlowService;
        DataFlowResourceUtil.ensureDataFlowServiceExist(dataFlowService);
    }

    @Template(name = "dataflowBroadcast.ftl")
    @GET
    public DataFlowBroadcastInfo getBroadcastInfo(@Context HttpServletRequest request) {
        DataFlowBroadcastInfo info = new DataFlowBroadcastInfo();
        // wsURL uses the same request URI over ws or wss, and postURL is this request's full URL,
        // so the page posts back to this resource.
        info.wsURL = DataFlowResourceUtil.getWSUrl(dataFlowService, request);
        info.postURL = request.getRequestURL().toString();
        return info;
    }

    @POST
    public void droadcast(@Context HttpServletRequest request, @Context HttpServletResponse response,
            String requestParam) {
        Feature[] fets = null;
        // Any runtime failure while decoding, such as malformed JSON, becomes a 400 carrying the
        // illegal-parameter message.
        try {
            fets = DataFlowBroadcastHelper.decodeParams(requestParam);
        } catch (RuntimeException ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,
                    resourceManager.getMessage(DataFlowResource.DataFlowResource_RequestParamIllegal));
        }

        // The subject bound to the current thread is preferred; otherwise one is obtained from the
        // request and response.
        Subject subject = ThreadContext.getSubject();
        if (subject == null) {// fall back to the subject bound to this request
            subject = ShiroUtil.getSubject(request, response);
        }
        // log in with the request's token when the subject is not yet authenticated
        String tokenStr = TokenRequestUtil.getToken(request);
        // A token login happens only when the subject is not yet authenticated and the request
        // carries a token that TokenUtil resolves. The subject is then read again from the thread
        // context after login.
        if (!subject.isAuthenticated() && StringUtils.isNotEmpty(tokenStr)) {
            TokenInfo tokenInfo = TokenUtil.getInstance().getTokenInfo(tokenStr);
            if (tokenInfo != null) {
                TokenRequestUtil.login(request, response, tokenInfo);
                subject = ThreadContext.getSubject();
            }
        }

        // Only subjects holding the ADMIN role may broadcast; a null subject also gets 401.
        if (subject == null || !subject.hasRole("ADMIN")) {
            throw new HttpException(HttpServletResponse.SC_UNAUTHORIZED,
                    resourceManager.getMessage(DataFlowResource.DataFlowResource_NeedPermission));
        }

        // decodeParams always returns an array, so this return is taken only for an empty JSON
        // array body such as "[]". In that case nothing is broadcast and the reply carries no
        // error.
        if (ArrayUtils.isEmpty(fets)) {
            return;
        }
        dataFlowService.broadcast(fets);
    }
}
