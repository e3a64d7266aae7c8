/*
 * Fetches the map component list for one proxy node from that node's own cdnclient service and
 * returns it parsed as MapComponentInfo objects. The constructor takes the node id from the path
 * attribute "id" and the map name from the "mapName" query parameter. getResourceContent then
 * looks the node up, splits its stored address into host and port, builds the target URL and
 * issues a GET through a JAX-RS client. The client comes from a replaceable ClientFactory and is
 * closed after each call. A reply that is not valid JSON is logged, and the method then returns
 * null.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.commontypes.MapComponentInfo;
import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.services.rest.decoders.ManagementDecoderResolver;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.IPV6Tool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

public class ProxyNodeMapComponentsResource extends ManagerResourceBase {
	private String proxyNodeId = null;
	private String mapName = null;
	/**
	 * The placeholders are filled in the order host, port, home path and map name; a null map name
	 * becomes an empty string, so the query ends in "mapName=".
	 */
	private String mapComponentsUrlFormat = "http://%s:%s/%s/services/cdnclient/mapcomponentinfos.json?mapName=%s";
	private static ManagementDecoderResolver decoderResolver = new ManagementDecoderResolver();

    private final ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private final LocLogger logger=LogUtil.getLocLogger(this.getClass(),resourceManager);

	/**
	 * Supplies a fresh Client for each getResourceContent call; that method owns the client and
	 * always closes it.
	 */
	interface ClientFactory {
		Client newClient();
	}

	/**
	 * By default each request builds a new JAX-RS client; setClientFactory lets same-package code
	 * or subclasses substitute another source.
	 */
	private ClientFactory clientFactory = () -> ClientBuilder.newClient();

	protected void setClientFactory(ClientFactory clientFactory) {
		this.clientFactory = clientFactory;
	}

	public ProxyNodeMapComponentsResource(Context context, Request request, Response response) {
		super(context, request, response);
		this.setSupportedOperations(this.util.supportedOperations("GET", "HEAD"));
		this.proxyNodeId = request.getAttributes().get("id").toString();
        mapName = (String) HttpUtil.getURLParameters(request.getResourceRef().getQuery()).get("mapName");
	}

	@Override
	public final Object getResourceContent(){
		@SuppressWarnings("resource")
		ProxyNodeInfo proxyNodeInfo = this.util.getServer().getProxyNodeManager().getProxyNode(this.proxyNodeId);
		String home = StringUtils.isBlank(proxyNodeInfo.home) ? "iserver" : proxyNodeInfo.home;
		// Splitting at the last colon keeps the colons inside IPv6 addresses: "fe80::1:8090" gives
		// host "fe80::1" and port "8090". An address with no colon makes lastIndexOf return -1,
		// and substring then throws.
		String host = proxyNodeInfo.address.substring(0, proxyNodeInfo.address.lastIndexOf(':'));
		String port = proxyNodeInfo.address.substring(proxyNodeInfo.address.lastIndexOf(':') + 1, proxyNodeInfo.address.length());
		if (Tool.isIPV6(host)) {
			host = IPV6Tool.wrapRequestHost(host);
		}
		String url = String.format(mapComponentsUrlFormat, host, port, home, mapName == null ? "" : mapName);
		Client client = this.clientFactory.newClient();
		// Redirects are not followed, so the request only reaches the node's own address.
		client.property("jersey.config.client.followRedirects", false);
		try {
			// The URL goes through Tool.encodeURLWithUTF8 before it is parsed; a malformed result
			// surfaces as an IllegalArgumentException instead of a checked exception.
			URI mapResultURI = new URI(Tool.encodeURLWithUTF8(url));
       		Invocation.Builder builder = client.target(mapResultURI).request();
       		builder.header("Content-Type", "application/json; charset=UTF-8");
            String mapResult  = builder.method("GET", String.class);
			return JsonConverter.parseJsonToList(mapResult, MapComponentInfo.class);
		} catch (URISyntaxException ex) {
			throw new IllegalArgumentException(ex);
		} catch (JSONException e) {
			// A JSON parse failure is only logged at debug level, and control falls through to
			// return null.
			this.logger.debug(e.getMessage(),e);
		} finally {
			// Closing in finally releases the client on every path, including when the GET itself
			// throws.
			client.close();
		}
		return null;
	}

}
