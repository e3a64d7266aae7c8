/*
 * Admits a client to a limited pool of online connection slots, keyed by its remote IP address and
 * kept apart for mobile and iExpress clients. The GET handler picks the client kind from the
 * request headers and fetches that kind's shared address map from the static MobileConnectionInfo
 * store. An address already in the map only gets its last-connect time refreshed, and the map is
 * written back. A new address is added only while the available count for that kind is above zero;
 * otherwise the request fails with HTTP 403.
 */
package com.torrerio.services.licenses.resources.impl;

import com.torrerio.server.config.ClientType;
import com.torrerio.server.config.MobileConnectionInfo;
import com.torrerio.server.config.MobileInfo;
import com.torrerio.services.licenses.resource.Resource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.ResourceManager;

import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang.StringUtils;
import org.restlet.data.Status;

/**
 * 记录移动端/iExpress 客户端的连接信息，可用连接数用尽时拒绝新的客户端
 */
@Path("/")
public class OnLineLicenseResource extends JaxrsResourceBase {
	/**
	 * Static, so every instance shares it; it is used only to fetch the message sent with the 403
	 * refusal.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.host.webapp.WebAppHost");
	public OnLineLicenseResource(@Context ServletConfig config,
			@Context HttpServletRequest request) {
		super();
		setServletConfig(config);
	}

	@GET
	public boolean requireOnLineLicense(@Context HttpServletRequest request) {
		String remoteAddr=request.getRemoteAddr();
		ClientType type=getClientType(request);
		Map<String,MobileInfo> connectionInfo=getConnectionInfo(type);
		// A listed address uses no new slot, so repeated calls from the same client count once and
		// are admitted even when the count is zero.
		if (connectionInfo.containsKey(remoteAddr)){
			MobileInfo mobileinfo=connectionInfo.get(remoteAddr);
			mobileinfo.setLastConnectTime(new Date());
			connectionInfo.put(remoteAddr, mobileinfo);
			if(type.equals(ClientType.MOBILE)){
				MobileConnectionInfo.setMobileConnInfo(connectionInfo);
			}else if(type.equals(ClientType.IEXPRESS)){
				MobileConnectionInfo.setiExpressConnInfo(connectionInfo);
			}
		}else{
			int availableConnectCount=getAvailableConnectCount(type);
			// Zero or below means the pool is full. For example, with 0 available a new address is
			// refused, while an address already listed was let through above.
			if (availableConnectCount <= 0) {
	            String errorMsg = resourceManager.getMessage(Resource.MobileLicenseHandlerFullConnection.name());
	            throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, errorMsg);
	        }else{
	        	addConnection(type,connectionInfo,remoteAddr);
			  return true;
	        }
		}
		return true;
	}
	/**
	 * Puts the entry into the map before storing the map back, then calls the type's reset method
	 * with false.
	 */
	private void addConnection(ClientType type,Map<String,MobileInfo> connMobileInfo,String remoteAddr){
	  	  MobileInfo info = new MobileInfo();
	  	  info.setLastConnectTime(new Date());
	  	  info.setType(type);
	  	  connMobileInfo.put(remoteAddr, info);
	  	  if(type.equals(ClientType.MOBILE)){
	  		  MobileConnectionInfo.setMobileConnInfo(connMobileInfo);
	  		  MobileConnectionInfo.resetMobileAvaliableConnectCount(false);
	  	  }else if(type.equals(ClientType.IEXPRESS)){
	  		  MobileConnectionInfo.setiExpressConnInfo(connMobileInfo);
	  		  MobileConnectionInfo.resetiExpressAvaliableConnectCount(false);
	  	  }
	  }
	private Map<String,MobileInfo> getConnectionInfo(ClientType type){
		Map<String,MobileInfo> connectionInfo=null;
		if(type.equals(ClientType.MOBILE)){
			connectionInfo=MobileConnectionInfo.getMobileConnInfo();
		}else if(type.equals(ClientType.IEXPRESS)){
			connectionInfo=MobileConnectionInfo.getiExpressConnInfo();
		}
		return connectionInfo;
	}
	/**
	 * Any type other than MOBILE or IEXPRESS yields 0, which the caller treats as a full pool.
	 */
	private int getAvailableConnectCount(ClientType type){
		int count=0;
		if(type.equals(ClientType.MOBILE)){
			count=MobileConnectionInfo.getMobileAvaliableConnectCount();
		}else if(type.equals(ClientType.IEXPRESS)){
			count=MobileConnectionInfo.getiExpressAvailableConnectionCount();
		}
		return count;
	}
	/**
	 * Only header names are checked, case-insensitively, and their values are ignored; the first
	 * matching name in enumeration order decides the type.
	 */
	private ClientType getClientType(HttpServletRequest req){
		Enumeration referNames=req.getHeaderNames();
		while (referNames.hasMoreElements()) {
			String refName=(String) referNames.nextElement();
			if(StringUtils.equalsIgnoreCase(refName, "isMobile")){
				return ClientType.MOBILE;
			}else if(StringUtils.equalsIgnoreCase(refName, "isIExpress")){
				return ClientType.IEXPRESS;
			}
		}
		return null;
	}

}
