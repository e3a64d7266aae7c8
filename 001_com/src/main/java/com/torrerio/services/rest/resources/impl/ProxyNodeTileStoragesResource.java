/*
 * Lists the tile storage settings configured on one proxy node, optionally narrowed to a single
 * tile source type. The constructor takes the node id from the path attribute "id" and the type
 * name from the "type" query parameter. getResourceContent fetches the node's tilemaster
 * tilestorages JSON with a short-lived JAX-RS client and parses it into StorageSetting objects. It
 * returns either all of them or only those whose type matches.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.services.rest.decoders.ManagementDecoderResolver;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

/**
 * 反向代理节点(iproxy)上的缓存配置资源类
 * <p>
 * 反向代理节点(iproxy)上的缓存配置资源
 * </p>
 *
 */
public class ProxyNodeTileStoragesResource extends ManagerResourceBase {
	private String proxyNodeId = null;
	private String tileSourceTypeName = null;
	private static ManagementDecoderResolver decoderResolver = new ManagementDecoderResolver();

    private final ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private final LocLogger logger=LogUtil.getLocLogger(this.getClass(),resourceManager);

	public ProxyNodeTileStoragesResource(Context context, Request request, Response response) {
		super(context, request, response);
		this.setSupportedOperations(this.util.supportedOperations("GET", "HEAD"));

		this.proxyNodeId = request.getAttributes().get("id").toString();

        tileSourceTypeName = (String) HttpUtil.getURLParameters(request.getResourceRef().getQuery()).get("type");
	}

	@Override
	public final Object getResourceContent() {
		List<StorageSetting> settings = new ArrayList<StorageSetting>();
		@SuppressWarnings("resource")
		ProxyNodeInfo proxyNodeInfo = this.util.getServer().getProxyNodeManager().getProxyNode(this.proxyNodeId);
		// Unlike the map components resource, the address is used whole here, so it must already
		// hold "host:port". A blank home path falls back to "iserver".
		String url = String.format("http://%s/%s/services/tilemaster/tilestorages.rjson", proxyNodeInfo.address, StringUtils.isBlank(proxyNodeInfo.home) ? "iserver" : proxyNodeInfo.home);
		// The client is closed in finally before any parsing starts. HTTP failures from the GET
		// propagate to the caller, because only JSONException is caught below.
		Client client = ClientBuilder.newClient();
		String result;
		try {
		client.property("jersey.config.client.followRedirects", false);
   		Invocation.Builder builder = client.target(url).request();
   		builder.header("Content-Type", "application/json; charset=UTF-8");
        result  = builder.method("GET", String.class);
		} finally {
			client.close();
		}
		try {
			List<StorageSetting> responses =  JsonConverter.parseJsonToList(result, StorageSetting.class);
			// isValidEnum is false for a null or unknown name, so a missing or misspelled "type"
			// (for example "type=Foo") returns every setting unfiltered.
			if (EnumUtils.isValidEnum(TileSourceType.class, tileSourceTypeName)) {
				TileSourceType type = TileSourceType.valueOf(tileSourceTypeName);
				for (StorageSetting setting : responses) {
					// A setting is kept only when its tile source type equals the requested
					// constant.
					if (setting.tileSourceInfo.getType().equals(type)) {
						settings.add(setting);
					}
				}
			} else {
				return responses;
			}
		} catch (JSONException e) {
			// After a parse failure nothing has been added to settings, so the caller gets an
			// empty list rather than null.
			this.logger.debug(e.getMessage(),e);
		}
		return settings;
	}

}
