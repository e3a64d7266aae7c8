/*
 * Provides two JAX-RS endpoints for setting up a tunnel. GET /v1/publickey returns the server's
 * public key in Base64, with fixed scheme and length labels, as JSON. POST /v1/tunnels takes the
 * client's cipher text as the request body and hands it to TunnelEncryptAndDecryptUtil. It then
 * answers with a tunnel URL that embeds the Base64 of that cipher, plus a map from HTTP method to
 * URL regexes listed as blocked.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.net.MediaType;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.security.JwkUtil;
import com.torrerio.services.security.TunnelEncryptAndDecryptUtil;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

@Path("/")
public class TunnelResource extends JaxrsResourceBase {
    @GET
    @Path("/v1/publickey")
    public String generateRSAKey(){
        // The key comes from the JwkUtil singleton, and its encoded bytes are Base64-encoded for
        // JSON. keyScheme and keyLength are fixed values written as they stand, not read from the
        // key.
        PublicKey publicKey = JwkUtil.getInstance().getPublicKey();
        Map<String,Object> resultMap = new HashMap<>();
        resultMap.put("publicKey",Base64.getEncoder().encodeToString(publicKey.getEncoded()));
        resultMap.put("keyScheme","PKCS#8");
        resultMap.put("keyLength",2048);
        return JSON.toJSONString(resultMap);
    }

    @POST
    @Path("/v1/tunnels")
    public Response createTunnel(@Context HttpServletRequest request, String cipher){
        TunnelEncryptAndDecryptUtil.getAESKeyAndIV(cipher);
        String tunnelConfig = Base64.getEncoder().encodeToString(cipher.getBytes());
        String tunnelUrl = getRootURL(request) + "/services/security/tunnel/v1/tunnels/" + tunnelConfig + ".json";
        Map<String, List<String>> strRegExMap = getBlockedUrlRegexMap();

        Map<String,Object> resultMap = new HashMap<>();
        resultMap.put("tunnelUrl",tunnelUrl);
        resultMap.put("blockedUrlRegex",strRegExMap);
        String result = JSON.toJSONString(resultMap);
        // The body is written as UTF-8 bytes and labelled with Guava's JSON UTF-8 media type, so
        // the header matches the body's encoding.
        return Response.ok(result.getBytes(StandardCharsets.UTF_8)).header("Content-Type", MediaType.JSON_UTF_8.toString()).build();
    }

    public String getRootURL(HttpServletRequest request) {
        StringBuilder uri = new StringBuilder();
        String scheme = request.getScheme();
        uri.append(scheme);
        uri.append("://");
        uri.append(request.getServerName());
        int port = request.getServerPort();

        if ((StringUtils.equals(scheme, "http") && port != 80) || (StringUtils.equals(scheme, "https") && port != 443)) {
            uri.append(":");
            uri.append(port);
        }
        uri.append(request.getContextPath());

        return uri.toString();
    }

    /**
     * All four keys, POST, PUT, GET and DELETE, are always present, and DELETE has an empty list.
     * The '.?' in the patterns allows one optional character before json or rjson, so
     * "/_setup/v2.json" and "/_setup/v2json" both match.
     */
    private Map<String, List<String>> getBlockedUrlRegexMap() {
        Map<String,List<String>> result = new HashMap<>();
        List<String> postList = new ArrayList<>();
        List<String> putList = new ArrayList<>();
        List<String> getList = new ArrayList<>();
        List<String> deleteList = new ArrayList<>();

        // The same _setup/v2 pattern is added under two names, once to the GET list and once to
        // the PUT list.
        String GET_ONE_REGEX = ".*/_setup/v2.?(json|rjson)";
        getList.add(GET_ONE_REGEX);

        String GET_ALL_REGEX = ".*/_setup/v2.?(json|rjson)";
        putList.add(GET_ALL_REGEX);

        String QUERY_LICENSE_BODY_REGEX = ".*/_setup/v2/querylicense.?(json|rjson)";
        putList.add(QUERY_LICENSE_BODY_REGEX);
        postList.add(QUERY_LICENSE_BODY_REGEX);

        String ACTIVE_LICENSE_REGEX = ".*/_setup/v2/activelicense.?(json|rjson)";
        putList.add(ACTIVE_LICENSE_REGEX);//激活证书

        String LICENSE_INFO_REGEX = ".*/_setup/v2/currentlicense.?(json|rjson)";
        getList.add(LICENSE_INFO_REGEX);//获取当前证书信息

        // A pattern needed for several methods is added once to each of those lists.
        String EXIST_SYSTEM_SETTING_REGEX = ".*/_setup.?(json|rjson)";
        putList.add(EXIST_SYSTEM_SETTING_REGEX);
        getList.add(EXIST_SYSTEM_SETTING_REGEX);

        String CLOUD_LOGIN_REGEX = ".*/_setup/cloudlicenselogin.?(json|rjson)";
        putList.add(CLOUD_LOGIN_REGEX);//cloudLogin

        String WEB_LOGIN_REGEX = ".*/_setup/weblicense.?(json|rjson)";
        putList.add(WEB_LOGIN_REGEX);//weblogin

        String EDU_LOGIN_REGEX = ".*/_setup/edulicense.?(json|rjson)";
        putList.add(EDU_LOGIN_REGEX);//Edulogin

        String CURRENT_LICENSE_INFO_REGEX = ".*/_setup/currentuserlicenseinfo.?(json|rjson)";
        getList.add(CURRENT_LICENSE_INFO_REGEX);

        String ACTIVE_CLOUD_LICENSE_REGEX = ".*/_setup/activecloudlicense.?(json|rjson)";
        putList.add(ACTIVE_CLOUD_LICENSE_REGEX);

        String ACTIVE_WEB_LICENSE_REGEX = ".*/_setup/activeWebLicense.?(json|rjson)";
        putList.add(ACTIVE_WEB_LICENSE_REGEX);

        String ACTIVE_EDU_LICENSE_REGEX = ".*/_setup/activeEduLicense.?(json|rjson)";
        putList.add(ACTIVE_EDU_LICENSE_REGEX);

        String UPDATE_LOGINIFNO_REGEX = ".*/services/security/login.?(json|rjson)";
        postList.add(UPDATE_LOGINIFNO_REGEX);

        String UPDATE_PROFILE_REGEX = ".*/services/security/profile.?(json|rjson)";
        putList.add(UPDATE_PROFILE_REGEX);

        String CREATE_TOKENS_REGEX = ".*/services/security/tokens.?(json|rjson)";
        postList.add(CREATE_TOKENS_REGEX);

        String RUN_MODEL_REGEX = ".*/services/geoprocessing/restjsr/gpmodeler/runmodel";
        postList.add(RUN_MODEL_REGEX);

        result.put("POST",postList);
        result.put("PUT",putList);
        result.put("GET",getList);
        result.put("DELETE",deleteList);
        return result;
    }
}
