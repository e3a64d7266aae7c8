/*
 * Serves the CAS single-sign-on settings for reading (GET) and replacing (PUT). Reads build a
 * CasConfig from the CAS realm that ShiroUtil returned when the resource was constructed. A
 * submitted body is decoded into a CasConfig and validated by requesting the CAS server's login
 * page. Before it is passed to Manager, its service field is overwritten with a callback address
 * derived from the request's root reference. The HTML variable map combines the realm's values, or
 * fixed defaults when there is no realm, with JSON of the current content, the CAS rules and all
 * roles.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.CasConfig;
import com.torrerio.services.security.CasRealm;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class CasConfigResource extends SecurityResourceBase{
	
    private static final ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    private static final LocLogger logger = LogUtil.getLocLogger(CasConfigResource.class, resourceManager);

    /**
     * Read once in the constructor. Null means no CAS realm is configured: isResourceExist is then
     * false and getResourceContent returns a CasConfig with default field values.
     */
    private CasRealm casRealm = null;
    
    public CasConfigResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Arrays.asList("GET", "PUT"));
        casRealm = ShiroUtil.getCasRealm();
    }

	@Override
	public Object getResourceContent() {
		// Declared as Object but always holds a CasConfig; when casRealm is null, no field is
		// filled in.
		Object result = new CasConfig();
		
		if (casRealm != null) {
			((CasConfig) result).enabled = casRealm.isEnabled();
			((CasConfig) result).reserveSystemAccount = casRealm.isReserveSystemAccount();
			((CasConfig) result).serverUrlPrefix = casRealm.getCasServerUrlPrefix();
			((CasConfig) result).service = casRealm.getCasService();
			((CasConfig) result).attributeName = casRealm.getAttributeName();
		}
		
		return result;
	}

	@Override
	public Object getRequestEntityObject() {
		Decoder decoder = getAdaptedDecoder(this.getRequestEntityVariant().getMediaType());
        try {
        	// The decoder is chosen from the request's media type. Any exception during decoding
        	// is logged at debug level and turned into 400 Bad Request carrying its message.
        	return decoder.toObject(getRequest().getEntityAsText(), CasConfig.class);
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
	}

	public void checkRequestEntityObjectValid(Object requestEntityObject) {
		if (requestEntityObject == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("SERVICES_IMPL_POSTPARAMETER_NULL"));
        }

        if (!(requestEntityObject instanceof CasConfig)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("SERVICES_IMPL_POSTPARAMETER_INVALID"));
        }

        CasConfig casConfig = (CasConfig) requestEntityObject;

        // A blank prefix is rejected here, so the network probe below never runs on an empty
        // address.
        if (StringUtils.isBlank(casConfig.serverUrlPrefix)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,resourceManager.getMessage("CASCONFIG_CASSERVERURLPREFIX_CANNOT_BLANK"));
        }

        checkServerUrlPrefix(casConfig.serverUrlPrefix);
	}

	// 请求 CAS 服务的登录页，响应码为 4xx/5xx 或连接失败时认为地址无效
	private static void checkServerUrlPrefix(String serverUrlPrefix) {
		StringBuilder sb = new StringBuilder();
        sb.append(serverUrlPrefix.trim());

        // A slash is added only when the trimmed prefix lacks one, so a prefix ending in /cas and
        // one ending in /cas/ both give /cas/login.
        if(!serverUrlPrefix.trim().endsWith("/")){
        	sb.append("/");
        }

        sb.append("login");
        HttpURLConnection con = null;
        try {
            URL url = new URL(sb.toString());
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            // Redirects are not followed, so a 3xx answer from the login page counts as valid;
            // only a status of 400 or above is rejected.
            con.setInstanceFollowRedirects(false);
            // Connect and read each wait up to 20000 ms, so one validation can block the request
            // for about 40 seconds.
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);

            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            con.connect();

            if(con.getResponseCode() >= 400){
            	throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("CASCONFIG_SERVERURLPREFIX_INVALID"));
            }
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("CASCONFIG_SERVERURLPREFIX_INVALID"));
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
	}

	@Override
	public boolean isUpdate() {
		// A PUT counts as an update exactly when a CAS realm exists.
		return this.isResourceExist();
	}

	@Override
	public void update(Object requestEntityObject) {
		CasConfig casConfig = (CasConfig) requestEntityObject;
		// Any service value sent by the client is discarded. A blank result means the root
		// reference or its parent was missing, which becomes 400.
		casConfig.service = buildCasServiceUrl();
		if (StringUtils.isBlank(casConfig.service)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,resourceManager.getMessage("CASCONFIG_CASSERVICE_CANNOT_BLANK"));
		}
		Manager.getInstance().updateCasConfig(casConfig);
	}

	// 由根地址的上级地址拼出 CAS 回调地址，本机地址替换为本机 IP
	private String buildCasServiceUrl() {
		String result = null;
		Reference rootRef = this.getRootRef();
		if (rootRef == null) {
			return result;
		}
		
		// The parent of the root reference is used, and "shiro-cas" is later appended to it
		// directly; for example, a parent of .../iserver/ yields .../iserver/shiro-cas.
		rootRef = rootRef.getParentRef();
		if (rootRef == null) {
			return result;
		}
		result = rootRef.toString();
		URL url = null;
        try {
            url = new URL(result);
            String host = url.getHost();
            if (StringUtils.equalsIgnoreCase(host, "localhost") || StringUtils.equalsIgnoreCase(host, "127.0.0.1")) {
                // String.replace substitutes every occurrence of the host text in the whole
                // address, not only the host part.
                result = result.replace(host, Tool.getLocalHostIP());
            }

        } catch (MalformedURLException e) {
            logger.debug(e.getMessage(), e);
        }

        if (StringUtils.isNotBlank(result)) {
	        return result + "shiro-cas";
        }
		
		return null;
	}

	@Override
	public boolean isResourceExist() {
		return this.casRealm != null;
	}
	
	@Override
    public Map getCustomVariableMap() {
        Map result = super.getCustomVariableMap();
        String rootpath= this.getRestContext().getRestConfig().getRootPath();
        String url = this.getRemainingURL();
        // The root URL is the remaining URL cut just after the first occurrence of the root path;
        // for example, a root path of /services in a/iserver/services/x gives a/iserver/services.
        result.put("rootUrl",url.substring(0,url.indexOf(rootpath)+rootpath.length()));
        if(System.getProperty("iserver.contextpath")!=null){
            String contextname = System.getProperty("iserver.contextpath");
            if(!"".equals(contextname)){
                // Drops the first character, e.g. /iserver becomes iserver; an empty context path
                // is stored as empty.
                contextname=contextname.substring(1);
            }
            result.put("contextName", contextname);
        }
        
        // The realm is fetched again here instead of using the field.
        CasRealm casRealm =  ShiroUtil.getCasRealm();
        if(casRealm != null) {
        	result.put("casRealmEnabled", String.valueOf(casRealm.isEnabled()));
        	result.put("reserveSystemAccount", String.valueOf(casRealm.isReserveSystemAccount()));
        	result.put("casServerUrlPrefix", casRealm.getCasServerUrlPrefix());
        	result.put("casAttributeName", casRealm.getAttributeName());
        } else {
        	// Defaults used when no realm exists: CAS disabled, system accounts reserved, and a
        	// placeholder server prefix.
        	result.put("casRealmEnabled", "false");
        	result.put("reserveSystemAccount", "true");
        	result.put("casServerUrlPrefix", "http://{ip}:{port}/cas");
        	result.put("casAttributeName", "iserver_attr");
        }
        
        result.put("content", this.getJsonValue(this.getResourceContent()));
        result.put("casrules", this.getJsonValue(Manager.getInstance().getCasRules()));
        result.put("allroles", this.getJsonValue(Manager.getInstance().listRoles()));
        return result;
    }
	
	@Override
    protected String getJsonValue(Object obj){
    	JsonConverter converter = new JsonConverter();
    	// Returns null when the input is null or when the converter yields null.
    	if(obj != null){
    		obj = converter.toFormatedObject(obj);
    		if(obj != null){
    			return obj.toString();
    		}
    	}
    	
    	return null;
    }

	@Override
    SubjectType getSubjectType() {
    	return null;
    }
}
