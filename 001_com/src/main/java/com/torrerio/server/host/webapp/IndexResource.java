package com.torrerio.server.host.webapp;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

@Path("/")
public class IndexResource extends JaxrsResourceBase {	
	
	@GET
	@Template(name = "index.ftl")
	public Map<String, Object> getLoginPage(@Context HttpServletRequest req) {
		// The page comes from index.ftl; the returned content is empty. A String would be written
		// by Jersey's own String writer instead of TemplateEncoder.
		return Collections.emptyMap();
	}
	
	@Override
	public Map<String, Object> getCustomVariables() {
		Map<String,Object> result =  super.getCustomVariables();
		Server server = ServerContainer.getCurrent();
		
		// The template gets no "metas" entry when no current server exists.
		if(server != null) {
			result.put("metas", server.getConfig().listOAuthMetas());
		}
		return result;
	}
}
