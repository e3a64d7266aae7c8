/*
 * Publishes remote services as local components by writing interface, provider and component
 * settings into the shared server configuration. For each service description, publish first
 * settles which local interfaces to use, then which providers point at the remote endpoints, and
 * finally which component ties them together. Each step reuses a matching setting when one exists
 * and otherwise adds a new one under a name made unique against the configuration. With a token,
 * remote interface settings are downloaded over HTTP and cached per publisher instance; without
 * one, a default local REST interface is used. WMS and WMTS providers are built from remote
 * capability content fetched with that token.
 */
package com.torrerio.iexpress.web.proxy;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.iexpress.web.commontypes.RemoteService;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.DataConfig;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.commontypes.RestProviderCacheConfig;
import com.torrerio.services.components.spi.RestProviderSetting;
import com.torrerio.services.providers.RestDataProviderSetting;
import com.torrerio.services.providers.RestMapProviderSetting;
import com.torrerio.services.providers.RestRealspaceProviderSetting;
import com.torrerio.services.providers.RestSpatialAnalystProviderSetting;
import com.torrerio.services.providers.RestTrafficTransferAnalystProviderSetting;
import com.torrerio.services.providers.RestTransportationAnalystProviderSetting;
import com.torrerio.services.providers.WFSDataProviderSetting;
import com.torrerio.services.providers.WMSMapProviderSetting;
import com.torrerio.services.providers.WMTSMapLayer;
import com.torrerio.services.providers.WMTSMapProviderSetting;
import com.torrerio.services.rest.JaxrsConfigForJersey;
import com.torrerio.services.rest.RestConfig;
import com.torrerio.services.rest.util.FastJsonUtils;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;
import com.torrerio.services.wfs.WFSConfig;
import com.torrerio.services.wms.WMSServiceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.restlet.Client;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OneClickProxyPublisher {

    private RemoteService remoteService;
    /**
     * A single Restlet HTTP client is shared by every remote fetch this publisher makes; the
     * constructor switches its own logging off.
     */
    private Client client;
    private ServerConfiguration serverConfiguration;
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private LocLogger logger = loggerFactory.getLocLogger(getClass());

    /**
     * Maps a remote interface name to the local interface name it was resolved to, so later
     * services that name the same remote interface reuse that result without another HTTP fetch or
     * another added setting; it lives as long as this publisher.
     */
    private Map<String, String> interfaceNameCache = new HashMap<String, String>();

    public OneClickProxyPublisher(ServerConfiguration serverConfiguration, RemoteService remoteService) {
        this.serverConfiguration = serverConfiguration;
        this.remoteService = remoteService;
        // HTTP only: the remote WMS, WMTS and interface URLs are all fetched through this client.
        client = new Client(new Context(), Protocol.HTTP);
        client.getContext().getLogger().setLevel(Level.OFF);
    }

    /**
     * @return List of component names including the interface name
     */
    public List<String> publish(List<RemoteServiceInfo> storyboards) {
        // Results are concatenated in input order; a service whose providers fail to resolve adds
        // nothing, but the others are still published.
        List<String> result = new ArrayList<String>();
        for (RemoteServiceInfo storyboard : storyboards) {
            List<String> componentNames = publishComponent(storyboard);
            result.addAll(componentNames);
        }
        return result;
    }

    /**
     * @return List of component names including the interface name
     */
    private List<String> publishComponent(RemoteServiceInfo storyboard) {
        // Interfaces are resolved before providers, so interface settings added here stay in the
        // configuration even when provider resolution later fails and an empty list is returned.
        String componentName = null;
        List<String> componentNames = new ArrayList<String>();
        List<String> interfaceNames = resolveInterfaceNames(storyboard);
        List<String> providerNames = new ArrayList<String>();
        try {
            providerNames.addAll(resolveProviders(storyboard));
        } catch (InvalidConfigException e) {
            logger.warn(e.getMessage());
            return componentNames;
        }
        componentName = findOrCreateComponent(providerNames, interfaceNames, storyboard);
        // Each entry pairs the component with one interface, e.g. component "map-world" with
        // interfaces "rest" and "wms" gives "map-world/rest" and "map-world/wms".
        for (String interfaceName : interfaceNames) {
            componentNames.add(componentName + "/" + interfaceName);
        }
        return componentNames;
    }

    private List<String> resolveInterfaceNames(RemoteServiceInfo storyboard) {
        List<String> interfaceNames = new ArrayList<String>();
        // A blank token means remote interface settings cannot be fetched, so one default
        // REST-style interface chosen by component type stands in for all of the service's
        // interfaces.
        if (StringUtils.isBlank(remoteService.getToken())) {
            interfaceNames.add(getOrCreateInterfaceName(storyboard.componentType));
        } else {
            interfaceNames.addAll(ensureInterfaces(storyboard.interfaceNames));
        }
        return interfaceNames;
    }

    /**
     * Protocols are tried in a fixed priority, REST, then WMS, then WMTS, then WFS, and the first
     * one that yields any provider wins, so a service exposing both REST and WMS gets only the
     * REST provider.
     */
    private List<String> resolveProviders(RemoteServiceInfo storyboard) throws InvalidConfigException {
        List<String> providerNames = new ArrayList<String>();
        if (storyboard.interfaceTypes.contains("com.torrerio.services.rest.RestServlet") || storyboard.interfaceTypes.contains("com.torrerio.services.rest.JaxrsServletForJersey")) {
            // Unlike the later branches, this adds the returned name directly, so the list is
            // non-empty here and the REST branch always returns.
            providerNames.add(resolveRestProvider(storyboard));
            if (providerNames.size() > 0) {
                return providerNames;
            }
        }

        if (storyboard.interfaceTypes.contains("com.torrerio.services.wms.WMSServlet")) {
            // A failed or empty WMS fetch yields an empty list here, which lets control fall
            // through to the WMTS and WFS checks.
            providerNames.addAll(resolveWmsProviders(storyboard));
            if (providerNames.size() > 0) {
                return providerNames;
            }
        }

        if (storyboard.interfaceTypes.contains("com.torrerio.services.wmts.WMTSServlet")) {
            String wmtsProviderName = resolveWmtsProvider(storyboard);
            if (wmtsProviderName != null) {
                providerNames.add(wmtsProviderName);
            }
            if (providerNames.size() > 0) {
                return providerNames;
            }
        }

        if (storyboard.interfaceTypes.contains("com.torrerio.services.wfs.WFSServlet")) {
            // The storyboard's lists are parallel by index, so the WFS position in interfaceTypes
            // selects the matching name, and that name is looked up among local interface
            // settings.
            InterfaceSetting wfsInterfaceSetting = findInterfaceSetting(storyboard.interfaceNames.get(storyboard.interfaceTypes.indexOf("com.torrerio.services.wfs.WFSServlet")));
            if (wfsInterfaceSetting != null && wfsInterfaceSetting.config instanceof WFSConfig) {
                WFSConfig wfsConfig = (WFSConfig) wfsInterfaceSetting.config;
                // Only a WFS interface with no version or version 1.0.0 gets a provider; any other
                // version leaves the list empty.
                if (StringUtils.isEmpty(wfsConfig.version) || wfsConfig.version.equals("1.0.0")) {
                    providerNames.add(resolveWfsProvider(storyboard));
                    return providerNames;
                }
            }
        }

        return providerNames;
    }

    /**
     * An existing component counts as the same when its comma-separated provider list holds the
     * same names in any order; its interface list is then extended rather than a second component
     * added.
     */
    private String findOrCreateComponent(List<String> providerNames, List<String> interfaceNames, RemoteServiceInfo storyboard) {
        List<ComponentSetting> componentSettings = serverConfiguration.listComponentSettings();
        for (ComponentSetting componentSetting : componentSettings) {
            String[] alreadyProviderNames = componentSetting.providers.split(",");
            if (sameProviders(providerNames.toArray(new String[providerNames.size()]), alreadyProviderNames)) {
                List<String> alreadyInterfaceNames = new ArrayList<String>();
                alreadyInterfaceNames.addAll(Arrays.asList(componentSetting.interfaceNames.split(",")));
                // Only names not already present are appended, so publishing the same service
                // twice leaves the interface list unchanged, e.g. "rest" plus ["rest","wms"] gives
                // "rest,wms".
                for (String interfaceName : interfaceNames) {
                    if (!alreadyInterfaceNames.contains(interfaceName)) {
                        alreadyInterfaceNames.add(interfaceName);
                    }
                }
                componentSetting.interfaceNames = joinNames(alreadyInterfaceNames);
                // The merged setting is written back under its existing name; the returned name is
                // that of the first matching component in configuration order.
                serverConfiguration.updateComponentSetting(componentSetting.name, componentSetting);
                return componentSetting.name;
            }
        }

        ComponentSetting componentSetting = new ComponentSetting();
        componentSetting.providers = joinNames(providerNames);
        componentSetting.interfaceNames = joinNames(interfaceNames);
        componentSetting.name = uniqueName(storyboard.componentName, "component");

        componentSetting.type = storyboard.componentType;
        // New map components get a tile cache enabled by default, stored as SMTiles under the
        // output directory.
        if (storyboard.componentType.equals("com.torrerio.services.components.impl.MapImpl")) {
            MapConfig mapConfig = new MapConfig();
            mapConfig.setUseCache(true);
            SMTilesTileSourceInfo tileCacheConfig = new SMTilesTileSourceInfo();
            tileCacheConfig.setType(TileSourceType.SMTiles);
            // Backslashes become forward slashes before the subfolder is appended, e.g. an output
            // path "C:\srv\output" becomes "C:/srv/output/sqlite".
            tileCacheConfig.setOutputPath(Tool.getOutputPath("output").replaceAll("\\\\", "/") + "/sqlite");
            mapConfig.setTileCacheConfig(tileCacheConfig);
            componentSetting.config = mapConfig;
        }
        // New data components are created editable; other component types are added with no config
        // object.
        if (storyboard.componentType.equals("com.torrerio.services.components.impl.DataImpl")) {
            DataConfig dataConfig = new DataConfig();
            dataConfig.setEditable(true);
            componentSetting.config = dataConfig;
        }
        serverConfiguration.addComponentSetting(componentSetting);
        return componentSetting.name;
    }

    /**
     * Produces the comma-separated form the settings store, e.g. ["a","b"] gives "a,b" and an
     * empty list gives an empty string.
     */
    private String joinNames(List<String> names) {
        return StringUtils.join(names.toArray(new String[names.size()]), ",");
    }

    /**
     * The two analyst component types are served through the JAX-RS interface type and every other
     * type through the plain REST interface type; the first local interface of that type is
     * reused.
     */
    private String getOrCreateInterfaceName(String componentType) {
        String interfaceType = "com.torrerio.services.rest.RestServlet";
        if (componentType.equals("com.torrerio.services.components.impl.SpatialAnalystImpl") || componentType.equals("com.torrerio.services.components.impl.TrafficTransferAnalystImpl")) {
            interfaceType = "com.torrerio.services.rest.JaxrsServletForJersey";
        }

        List<InterfaceSetting> interfaceSettings = serverConfiguration.listInterfaceSettings();
        for (InterfaceSetting setting : interfaceSettings) {
            if (setting.type.equals(interfaceType)) {
                return setting.name;
            }
        }
        InterfaceSetting interfaceSetting = new InterfaceSetting();
        if (interfaceType.equals("com.torrerio.services.rest.RestServlet")) {
            interfaceSetting.config = new RestConfig();
            // A new interface is named from a fixed base, so a clash gives e.g. "rest1", then
            // "rest2".
            interfaceSetting.name = uniqueName("rest", "interface");
        } else {
            interfaceSetting.config = new JaxrsConfigForJersey();
            interfaceSetting.name = uniqueName("restjsr", "interface");
        }
        interfaceSetting.type = interfaceType;
        serverConfiguration.addInterfaceSetting(interfaceSetting);
        return interfaceSetting.name;
    }

    /**
     * Remote names whose settings cannot be fetched are skipped with a warning, so the returned
     * list can be shorter than the input, or empty.
     */
    private List<String> ensureInterfaces(List<String> interfaceNames) {
        List<String> result = new ArrayList<String>();
        for (String interfaceName : interfaceNames) {
            if (interfaceNameCache.containsKey(interfaceName)) {
                result.add(interfaceNameCache.get(interfaceName));
            } else {
                InterfaceSetting interfaceSetting = fetchInterfaceSetting(interfaceName);
                if (interfaceSetting == null) {
                    logger.warn("Failed to get " + interfaceName + " interfaceSetting,check token");
                    continue;
                }
                // A local interface with the same type and an equal config is reused in place of
                // adding a copy of the remote one.
                String name = findMatchingInterfaceName(interfaceSetting);
                if (StringUtils.isBlank(name)) {
                    // The remote setting is added under its own name when that name is free,
                    // otherwise with a numeric suffix.
                    interfaceSetting.name = uniqueName(interfaceSetting.name, "interface");
                    serverConfiguration.addInterfaceSetting(interfaceSetting);
                    name = interfaceSetting.name;
                }
                result.add(name);
                // The mapping is cached only after success; a failed fetch is retried the next
                // time that name appears.
                interfaceNameCache.put(interfaceName, name);
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive match on the local interface name; returns null when none matches.
     */
    private InterfaceSetting findInterfaceSetting(String name) {
        List<InterfaceSetting> interfaceSettings = serverConfiguration.listInterfaceSettings();
        for (InterfaceSetting setting : interfaceSettings) {
            if (setting.name.equals(name)) {
                return setting;
            }
        }
        return null;
    }

    /**
     * Reads the remote WMS service's JSON listing and returns one provider per map it lists,
     * reusing local WMS providers that already point at the same service root URL.
     */
    private List<String> resolveWmsProviders(RemoteServiceInfo storyboard) throws InvalidConfigException {
        List<String> providerNames = new ArrayList<String>();
        String url = storyboard.servicesURL.get(storyboard.interfaceTypes.indexOf("com.torrerio.services.wms.WMSServlet"));
        // The token is appended as a query parameter to the JSON form of the WMS endpoint.
        String jsonUrl = url + ".json?token=" + remoteService.getToken();
        Request request = new Request(Method.GET, jsonUrl);
        Response response = client.handle(request);
        Status status = response.getStatus();
        // HTTP error status, an empty body and unparsable JSON are all handled the same way: a
        // warning and an empty list.
        if (status.isError()) {
            logger.warn("Failed to get " + url + " content,check token");
            return providerNames;
        }
        String jsonContent = response.getEntityAsText();
        if (StringUtils.isBlank(jsonContent)) {
            logger.warn("Failed to get " + url + " content,check token");
            return providerNames;
        }
        WMSServiceInfo[] wmsServiceInfos = null;
        try {
            FastJsonUtils fastJson = new FastJsonUtils();
            wmsServiceInfos = fastJson.fromJson(jsonContent, WMSServiceInfo[].class);
        } catch (JSONException e) {
            logger.warn("Failed to get " + url + " content,check token");
            return providerNames;
        }
        Map<String, String> servicesURL2MapName = new HashMap<String, String>();
        for (WMSServiceInfo wmsServiceInfo : wmsServiceInfos) {
            // Keyed by URL, so two entries with the same URL collapse into one and the later map
            // name wins.
            servicesURL2MapName.put(wmsServiceInfo.url, wmsServiceInfo.mapName);
        }

        List<ProviderSetting> providerSettings = serverConfiguration.listProviderSettings();
        for (ProviderSetting providerSetting : providerSettings) {
            if (!(providerSetting.config instanceof WMSMapProviderSetting)) {
                continue;
            }
            WMSMapProviderSetting wmsMapProviderSetting = (WMSMapProviderSetting) providerSetting.config;
            // Matched URLs are removed, so after this loop the map holds only services with no
            // local provider yet; e.g. maps A at u1 and B at u2 with u1 already served by provider
            // "p" yield "p" here and a new provider for u2 below.
            if (servicesURL2MapName.keySet().contains(wmsMapProviderSetting.getServiceRootURL())) {
                providerNames.add(providerSetting.name);
                servicesURL2MapName.remove(wmsMapProviderSetting.getServiceRootURL());
            }
        }
        if (servicesURL2MapName.isEmpty()) {
            return providerNames;
        }

        for (Map.Entry<String, String> entry : servicesURL2MapName.entrySet()) {
            WMSMapProviderSetting wmsProviderSetting = new WMSMapProviderSetting();
            wmsProviderSetting.setServiceRootURL(entry.getKey());
            ProviderSetting providerSetting = new ProviderSetting();
            // The new name combines component and map name, e.g. component "world" and map "Roads"
            // give "wms-world-Roads".
            providerSetting.name = uniqueName("wms-" + storyboard.componentName + "-" + entry.getValue(), "provider");
            providerSetting.config = wmsProviderSetting;
            providerSetting.type = "com.torrerio.services.providers.WMSMapProvider";
            serverConfiguration.addProviderSetting(providerSetting);
            providerNames.add(providerSetting.name);
        }
        return providerNames;
    }

    /**
     * Fetches the remote WMTS content with the token, reads every Layer's identifier and tile
     * matrix set, and returns a provider name for them, or null when the fetch fails or returns
     * nothing.
     */
    private String resolveWmtsProvider(RemoteServiceInfo storyboard) throws InvalidConfigException {
        String url = storyboard.servicesURL.get(storyboard.interfaceTypes.indexOf("com.torrerio.services.wmts.WMTSServlet"));
        String txUrl = url + "?token=" + remoteService.getToken();
        Request request = new Request(Method.GET, txUrl);
        Response response = client.handle(request);
        Status status = response.getStatus();
        if (status.isError()) {
            logger.warn("Failed to get " + url + " content,check token");
            return null;
        }
        String content = response.getEntityAsText();
        if (StringUtils.isBlank(content)) {
            logger.warn("Failed to get " + url + " content,check token");
            return null;
        }
        Document doc = XMLTool.newDocument(content);

        List<WMTSMapLayer> wmtsMapLayers = new ArrayList<WMTSMapLayer>();
        NodeList layers = doc.getElementsByTagName("Layer");
        for (int i = 0; i < layers.getLength(); i++) {
            // Only the first ows:Identifier child of each layer is read.
            String identifier = XMLTool.getChildNodes(layers.item(i), "ows:Identifier")[0].getTextContent();
            // The tile matrix set name is the text of TileMatrixSet inside the layer's
            // TileMatrixSetLink.
            String matrixName = XMLTool.getChildNode(XMLTool.getChildNode(layers.item(i), "TileMatrixSetLink"), "TileMatrixSet").getTextContent();

            WMTSMapLayer wmtsMapLayer = new WMTSMapLayer();
            wmtsMapLayer.identifier = identifier;
            wmtsMapLayer.tileMatrixSet = matrixName;
            wmtsMapLayers.add(wmtsMapLayer);
        }
        WMTSMapProviderSetting wmtsMapProviderSetting = new WMTSMapProviderSetting();
        // DPI and version are fixed values, so two settings built from the same URL and layers are
        // the same for the comparison below.
        wmtsMapProviderSetting.setDpi(90.7142857142857);
        // The stored root URL keeps the token query, so the provider is tied to this token.
        wmtsMapProviderSetting.setServiceRootURL(txUrl);
        wmtsMapProviderSetting.setVersion("1.0.0");
        wmtsMapProviderSetting.setLayers(wmtsMapLayers.toArray(new WMTSMapLayer[wmtsMapLayers.size()]));

        List<ProviderSetting> providerSettings = serverConfiguration.listProviderSettings();
        for (ProviderSetting providerSetting : providerSettings) {
            if (providerSetting.config instanceof WMTSMapProviderSetting) {
                WMTSMapProviderSetting existProvider = (WMTSMapProviderSetting) providerSetting.config;
                // Reuse depends on the provider setting class's own equals over the whole setting,
                // not just the URL.
                if (existProvider.equals(wmtsMapProviderSetting)) {
                    return providerSetting.name;
                }
            }
        }

        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = uniqueName("wmts-" + storyboard.componentName, "provider");
        providerSetting.config = wmtsMapProviderSetting;
        providerSetting.type = "com.torrerio.services.providers.WMTSMapProvider";
        serverConfiguration.addProviderSetting(providerSetting);
        return providerSetting.name;
    }

    /**
     * WFS providers are matched by service root URL alone; the token plays no part here.
     */
    private String resolveWfsProvider(RemoteServiceInfo storyboard) throws InvalidConfigException {
        String url = storyboard.servicesURL.get(storyboard.interfaceTypes.indexOf("com.torrerio.services.wfs.WFSServlet"));
        List<ProviderSetting> providerSettings = serverConfiguration.listProviderSettings();
        for (ProviderSetting providerSetting : providerSettings) {
            if (!(providerSetting.config instanceof WFSDataProviderSetting)) {
                continue;
            }
            WFSDataProviderSetting wfsDataProviderSetting = (WFSDataProviderSetting) providerSetting.config;
            if (wfsDataProviderSetting.getServiceRootURL().equals(url)) {
                return providerSetting.name;
            }
        }
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = uniqueName("wfs-" + storyboard.componentName, "provider");
        WFSDataProviderSetting wfsDataProviderSetting = new WFSDataProviderSetting();
        wfsDataProviderSetting.setServiceRootURL(url);
        providerSetting.config = wfsDataProviderSetting;
        providerSetting.type = "com.torrerio.services.providers.WFSDataProvider";
        serverConfiguration.addProviderSetting(providerSetting);
        return providerSetting.name;
    }

    /**
     * Reuses a REST provider only when both root URL and token match, so the same service
     * published with a different token gets its own provider.
     */
    private String resolveRestProvider(RemoteServiceInfo storyboard) throws InvalidConfigException {
        String url = null;
        String interfaceType = "com.torrerio.services.rest.RestServlet";
        if (storyboard.componentType.equals("com.torrerio.services.components.impl.SpatialAnalystImpl") || storyboard.componentType.equals("com.torrerio.services.components.impl.TrafficTransferAnalystImpl")) {
            interfaceType = "com.torrerio.services.rest.JaxrsServletForJersey";
        }
        // The URL is taken at the position of the interface type the component type requires,
        // using the parallel storyboard lists.
        url = storyboard.servicesURL.get(storyboard.interfaceTypes.indexOf(interfaceType));
        List<ProviderSetting> providerSettings = serverConfiguration.listProviderSettings();
        for (ProviderSetting providerSetting : providerSettings) {
            if (!(providerSetting.config instanceof RestProviderSetting)) {
                continue;
            }
            RestProviderSetting restProviderSetting = (RestProviderSetting) providerSetting.config;
            // Existing settings are compared through the shared RestProviderSetting accessors
            // regardless of the concrete provider class.
            if (restProviderSetting.getRestServiceRootURL().equals(url) && restProviderSetting.getToken().equals(remoteService.getToken())) {
                return providerSetting.name;
            }
        }

        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = uniqueName("rest-" + storyboard.componentName, "provider");
        // Exactly one of the following branches applies per component type; each stores the URL
        // and token and, except for maps, turns caching on with a default cache config.
        if (storyboard.componentType.equals("com.torrerio.services.components.impl.MapImpl")) {
            RestMapProviderSetting restMapProviderSetting = new RestMapProviderSetting();
            restMapProviderSetting.restServiceRootURL = storyboard.servicesURL.get(storyboard.interfaceTypes.indexOf("com.torrerio.services.rest.RestServlet"));
            restMapProviderSetting.token = remoteService.getToken();
            providerSetting.config = restMapProviderSetting;
            providerSetting.type = "com.torrerio.services.providers.RestMapProvider";
        }
        if (storyboard.componentType.equals("com.torrerio.services.components.impl.DataImpl")) {
            RestDataProviderSetting restDataProviderSetting = new RestDataProviderSetting();
            restDataProviderSetting.restServiceRootURL = storyboard.servicesURL.get(storyboard.interfaceTypes.indexOf("com.torrerio.services.rest.RestServlet"));
            restDataProviderSetting.token = remoteService.getToken();
            restDataProviderSetting.useCache = true;
            restDataProviderSetting.restProviderCacheConfig = new RestProviderCacheConfig();
            providerSetting.config = restDataProviderSetting;
            providerSetting.type = "com.torrerio.services.providers.RestDataProvider";
        }
        if (storyboard.componentType.equals("com.torrerio.services.components.impl.RealspaceImpl")) {
            RestRealspaceProviderSetting restRealspaceProviderSetting = new RestRealspaceProviderSetting();
            restRealspaceProviderSetting.restServiceRootURL = storyboard.servicesURL.get(storyboard.interfaceTypes.indexOf("com.torrerio.services.rest.RestServlet"));
            restRealspaceProviderSetting.token = remoteService.getToken();
            restRealspaceProviderSetting.useCache = true;
            restRealspaceProviderSetting.restProviderCacheConfig = new RestProviderCacheConfig();
            providerSetting.config = restRealspaceProviderSetting;
            providerSetting.type = "com.torrerio.services.providers.RestRealspaceProvider";
        }
        if (storyboard.componentType.equals("com.torrerio.services.components.impl.SpatialAnalystImpl")) {
            RestSpatialAnalystProviderSetting restSpatialAnalystProviderSetting = new RestSpatialAnalystProviderSetting();
            restSpatialAnalystProviderSetting.restServiceRootURL = storyboard.servicesURL.get(storyboard.interfaceTypes.indexOf("com.torrerio.services.rest.JaxrsServletForJersey"));
            restSpatialAnalystProviderSetting.token = remoteService.getToken();
            restSpatialAnalystProviderSetting.useCache = true;
            restSpatialAnalystProviderSetting.restProviderCacheConfig = new RestProviderCacheConfig();
            providerSetting.config = restSpatialAnalystProviderSetting;
            providerSetting.type = "com.torrerio.services.providers.RestSpatialAnalystProvider";
        }
        if (storyboard.componentType.equals("com.torrerio.services.components.impl.TransportationAnalystImpl")) {
            RestTransportationAnalystProviderSetting restTransportationAnalystProviderSetting = new RestTransportationAnalystProviderSetting();
            restTransportationAnalystProviderSetting.restServiceRootURL = storyboard.servicesURL.get(storyboard.interfaceTypes.indexOf("com.torrerio.services.rest.RestServlet"));
            restTransportationAnalystProviderSetting.token = remoteService.getToken();
            restTransportationAnalystProviderSetting.useCache = true;
            restTransportationAnalystProviderSetting.restProviderCacheConfig = new RestProviderCacheConfig();
            providerSetting.config = restTransportationAnalystProviderSetting;
            providerSetting.type = "com.torrerio.services.providers.RestTransportationAnalystProvider";
        }
        if (storyboard.componentType.equals("com.torrerio.services.components.impl.TrafficTransferAnalystImpl")) {
            providerSetting.name = uniqueName("rest-" + storyboard.componentName, "provider");
            RestTrafficTransferAnalystProviderSetting restTrafficTransferAnalystProviderSetting = new RestTrafficTransferAnalystProviderSetting();
            restTrafficTransferAnalystProviderSetting.restServiceRootURL = storyboard.servicesURL.get(storyboard.interfaceTypes.indexOf("com.torrerio.services.rest.JaxrsServletForJersey"));
            restTrafficTransferAnalystProviderSetting.token = remoteService.getToken();
            restTrafficTransferAnalystProviderSetting.useCache = true;
            restTrafficTransferAnalystProviderSetting.restProviderCacheConfig = new RestProviderCacheConfig();
            providerSetting.config = restTrafficTransferAnalystProviderSetting;
            providerSetting.type = "com.torrerio.services.providers.RestTrafficTransferAnalystProvider";
        }
        // Added under a name made unique against both provider and provider-set names.
        serverConfiguration.addProviderSetting(providerSetting);
        return providerSetting.name;
    }

    /**
     * Builds the management URL from the service URL's part before "services", e.g.
     * ".../app/services/map" gives ".../app/manager/interfaces/NAME.xml?token=T"; the service URL
     * must contain "services" for the substring call.
     */
    private InterfaceSetting fetchInterfaceSetting(String interfaceName) {
        StringBuffer interfaceXmlUrl = new StringBuffer();
        interfaceXmlUrl.append(remoteService.getServiceURL().substring(0, remoteService.getServiceURL().indexOf("services")));
        interfaceXmlUrl.append("manager/interfaces/").append(interfaceName).append(".xml?token=").append(remoteService.getToken());

        String url = interfaceXmlUrl.toString();
        Request request = new Request(Method.GET, url);
        Response response = client.handle(request);
        Status status = response.getStatus();
        // An HTTP error status or an empty body gives null with a warning.
        if (status.isError()) {
            logger.warn("Failed to get " + interfaceName + " interfaceSetting,check token");
            return null;
        }
        String content = response.getEntityAsText();
        if (StringUtils.isBlank(content)) {
            logger.warn("Failed to get " + interfaceName + " interfaceSetting,check token");
            return null;
        }
        Document doc = XMLTool.newDocument(content);
        // The document's first child is taken as the interface element to parse.
        return parseInterfaceSetting(doc.getFirstChild());
    }

    /**
     * Reads type and name from the child elements of the same names, then the config child; if
     * several config children exist, the last one is used.
     */
    private InterfaceSetting parseInterfaceSetting(Node node) {
        if (node == null) {
            logger.warn("Failed to get interfaceSetting,check token");
            return null;
        }
        InterfaceSetting interfaceSetting = new InterfaceSetting();
        Node configNode = null;
        NodeList children = node.getChildNodes();
        interfaceSetting.type = XMLTool.getChildNode(node, "type").getTextContent();
        interfaceSetting.name = XMLTool.getChildNode(node, "name").getTextContent();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String nodeName = child.getNodeName();
            if ("config".equals(nodeName)) {
                configNode = child;
            }
        }
        // Without a type the config is not parsed and stays null.
        if (interfaceSetting.type != null) {
            interfaceSetting.config = parseConfig(configNode, interfaceSetting.type);
        }
        return interfaceSetting;
    }

    /**
     * The config element's class attribute names the Java class to bind; an unknown class is
     * logged and gives a null config.
     */
    private Object parseConfig(Node configNode, String interfaceType) {
        if (configNode == null) {
            return null;
        }
        Object config = null;
        String classType = XMLTool.getAttribute(configNode, "class");
        Class<?> configClass = null;
        try {
            configClass = Class.forName(classType);
        } catch (ClassNotFoundException e) {
            logger.warn(e.getMessage());
        }
        if (configClass != null) {
            // The element is bound under the "config" tag to the named class.
            config = XMLTransformUtils.fromNode(configNode, new String[] { "config" }, new Class[] { configClass });
        }
        return config;
    }

    /**
     * A local interface matches when its type is equal and either both configs are null or the
     * local config equals the new one; the first match in configuration order wins.
     */
    private String findMatchingInterfaceName(InterfaceSetting newInterfaceSetting) {
        List<InterfaceSetting> interfaceSettings = serverConfiguration.listInterfaceSettings();
        for (InterfaceSetting interfaceSetting : interfaceSettings) {
            if (!interfaceSetting.type.equals(newInterfaceSetting.type)) {
                continue;
            }
            if (null == interfaceSetting.config && null == newInterfaceSetting.config) {
                return interfaceSetting.name;
            }
            if (interfaceSetting.config != null && interfaceSetting.config.equals(newInterfaceSetting.config)) {
                return interfaceSetting.name;
            }
        }
        return null;
    }

    /**
     * Appends a growing counter to the base name until the name is free, e.g. with "rest-roads"
     * and "rest-roads1" taken this returns "rest-roads2"; the base alone is tried first.
     */
    private String uniqueName(String name, String suffix) {
        int count = 1;
        String candiateName = name;
        while (nameExists(candiateName, suffix)) {
            candiateName = name + count++;
        }
        return candiateName;
    }

    /**
     * Provider and component names are also checked against provider sets and component sets, so a
     * new name clashes with neither; an unknown suffix always returns false, leaving the name
     * unchanged.
     */
    private boolean nameExists(String candiateName, String suffix) {
        if (suffix.equalsIgnoreCase("interface")) {
            return findInterfaceSetting(candiateName) != null;
        } else if (suffix.equalsIgnoreCase("provider")) {
            return serverConfiguration.getProviderSetting(candiateName) != null || serverConfiguration.getProviderSettingSet(candiateName) != null;
        } else if (suffix.equalsIgnoreCase("component")) {
            return serverConfiguration.getComponentSetting(candiateName) != null || serverConfiguration.getComponentSettingSet(candiateName) != null;
        }
        return false;
    }

    /**
     * Order-independent check that the lengths agree and each name in the first array occurs in
     * the second, e.g. ["a","b"] and ["b","a"] match; with duplicate entries, ["a","a"] and
     * ["a","b"] also pass.
     */
    private boolean sameProviders(String[] providerNames1, String[] providerNames2) {
        if (providerNames1.length != providerNames2.length) {
            return false;
        }
        for (String providerName : providerNames1) {
            if (!ArrayUtils.contains(providerNames2, providerName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Describes one remote service to publish; interfaceNames, interfaceTypes and servicesURL are
     * parallel lists, read by the same index.
     */
    public static class RemoteServiceInfo {

        public String componentName;
        public String componentType;
        public List<String> interfaceNames = new ArrayList<String>();
        public List<String> interfaceTypes = new ArrayList<String>();
        public List<String> servicesURL = new ArrayList<String>();
    }
}
