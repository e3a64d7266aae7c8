package com.torrerio.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.impl.DefaultComponentContext;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.GeneralSymbol;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceParameter3D;
import com.torrerio.services.components.commontypes.ResourceResult;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SymbolMarker3DResourceParameter;
import com.torrerio.services.components.impl.PlotImpl;
import com.torrerio.services.components.impl.RealspaceImpl;
import com.torrerio.services.components.impl.TransportationAnalystImpl;
import com.torrerio.services.providers.RestPlotProvider;
import com.torrerio.services.providers.RestPlotProviderSetting;
import com.torrerio.services.providers.RestRealspaceProvider;
import com.torrerio.services.providers.RestRealspaceProviderSetting;
import com.torrerio.services.providers.RestTransportationAnalystProvider;
import com.torrerio.services.providers.RestTransportationAnalystProviderSetting;
import com.torrerio.services.rest.util.ArcGISNAUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plot REST interface of a Plot component and the network analysis REST interface of a TransportationAnalyst component (the resource XMLs that
 * AppContext.xml maps the component types to). The server refuses to build the component without
 * an enterprise or professional licence with the network module (ServiceBeanBuilder); the test
 * begins behind that check: beside the running server of RestServletTest.startServer, the
 * component is made as ServiceBeanBuilder.buildComponent does once the check has passed, and the
 * shipped "rest" interface (RestServlet, RestConfig) is set up on it as
 * DefaultServiceInstance.createServlet does. Its provider is the REST one, which asks another
 * server of this kind; that server is played by a loopback HTTP server answering the requests
 * the provider sends with given JSON. The plot component is published by the server itself
 * (iserver-services.xml) over the REST plot provider asking the same loopback server.
 */
public class NetworkAndPlotRestTest {
    private static HttpServer upstream;
    private static Server naServer;
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    private static final List<String> asked = new CopyOnWriteArrayList<>();
    private static String services;
    private static String root;

    /** The symbols of a 3D service: each asked symbol is kept and answered by its address on the loopback server. */
    public static class Symbols implements GeneralSymbol {
        static final List<ResourceParameter3D> asked3D = new CopyOnWriteArrayList<>();

        @Override
        public void setComponentContext(ComponentContext context) {
        }

        @Override
        public String getSymbol2D(ResourceParameter resParameter) {
            return null;
        }

        @Override
        public ResourceResult getSymbol3D(ResourceParameter3D resParameter3D) {
            asked3D.add(resParameter3D);
            ResourceResult result = new ResourceResult();
            result.resourceURI = remoteRoot + "/symbol.sgz";
            return result;
        }
    }

    private static String remoteRoot;
    private static String realspaceRoot;

    @BeforeClass
    public static void start() throws Exception {
        upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upstream.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            String answer = answers.get(exchange.getRequestURI().getPath());
            byte[] body = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        upstream.start();
        answers.put("/remote/rest/networkanalyst.json", "[{\"name\":\"RoadNet\"}]");
        answers.put("/remote/rest/networkanalyst/RoadNet/path.json",
                "{\"pathList\":[{\"weight\":12.5,\"nodeIDs\":[1,3,5],\"edgeIDs\":[7,9]}]}");
        answers.put("/remote/rest/networkanalyst/RoadNet.json",
                "{\"prj\":" + JsonConverter.toJson(PrjCoordSysConversionTool.getPrjCoordSys(4326)) + ","
                + "\"weightNames\":[\"length\",\"time\"],\"turnWeightFieldNames\":[\"turncost\"]}");
        answers.put("/remote/rest/plot/symbolLibs.json", "[421,100]");
        String remote = "http://127.0.0.1:" + upstream.getAddress().getPort() + "/remote/rest";
        remoteRoot = remote;
        answers.put("/remote/rest/symbol.sgz", "symbol bytes");
        answers.put("/remote/rest/realspace/scenes.json", "[{\"name\":\"CBD\",\"path\":\"" + remote + "/realspace/scenes/CBD\"}]");
        services = RestServletTest.startServer(edited -> edited.replace("<components>", "<components>\n        <component name=\"na-roadnet\" class=\""
                + TransportationAnalystImpl.class.getName() + "\" interfaceNames=\"rest\" enabled=\"true\"/>\n        <component name=\"plot-remote\" class=\""
                + PlotImpl.class.getName() + "\" interfaceNames=\"rest\" enabled=\"true\" providers=\"rest-plot\"/>")
                .replace("<providers>", "<providers>\n        <provider name=\"rest-plot\" class=\"" + RestPlotProvider.class.getName()
                        + "\" enabled=\"true\"><config class=\"" + RestPlotProviderSetting.class.getName()
                        + "\"><restServiceRootURL>" + remote + "</restServiceRootURL><useCache>false</useCache></config></provider>"));

        RestTransportationAnalystProviderSetting providerSetting = new RestTransportationAnalystProviderSetting();
        providerSetting.restServiceRootURL = remote;
        providerSetting.useCache = false;
        ComponentSetting componentSetting = new ComponentSetting();
        componentSetting.name = "na-roadnet";
        componentSetting.type = TransportationAnalystImpl.class.getName();
        TransportationAnalystImpl component = new TransportationAnalystImpl();
        component.setComponentContext(new DefaultComponentContext(componentSetting,
                Collections.<Object> singletonList(new RestTransportationAnalystProvider(providerSetting)), new HashMap<String, String>()));

        RestServlet servlet = new RestServlet();
        naServer = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/iserver");
        context.addServlet(new ServletHolder(servlet), "/services/na-roadnet/rest/*");
        AGSRestServlet agsServlet = AGSRestServletTest.behindLicenceCheck();
        context.addServlet(new ServletHolder(agsServlet), "/services/na-roadnet/agsrest/*");
        // A 3D service (the server refuses RealspaceImpl without its licence, as the network
        // component) with the symbols of a GeneralSymbol component beside it, set up the same way.
        RestRealspaceProviderSetting realspaceSetting = new RestRealspaceProviderSetting();
        realspaceSetting.restServiceRootURL = remote;
        realspaceSetting.useCache = false;
        ComponentSetting realspaceComponentSetting = new ComponentSetting();
        realspaceComponentSetting.name = "realspace-remote";
        realspaceComponentSetting.type = RealspaceImpl.class.getName();
        RealspaceImpl realspace = new RealspaceImpl();
        realspace.setComponentContext(new DefaultComponentContext(realspaceComponentSetting,
                Collections.<Object> singletonList(new RestRealspaceProvider(realspaceSetting)), new HashMap<String, String>()));
        RestServlet realspaceServlet = new RestServlet();
        context.addServlet(new ServletHolder(realspaceServlet), "/services/realspace-remote/rest/*");
        naServer.setHandler(context);
        naServer.start();
        InterfaceSetting interfaceSetting = new InterfaceSetting();
        interfaceSetting.config = new RestConfig();
        servlet.setInterfaceContext(new DefaultInterfaceContext(interfaceSetting, Collections.<Object> singletonList(component)));
        InterfaceSetting agsInterface = new InterfaceSetting();
        agsInterface.config = new AGSRestConfig();
        agsServlet.setInterfaceContext(new DefaultInterfaceContext(agsInterface, Collections.<Object> singletonList(component)));
        InterfaceSetting realspaceInterface = new InterfaceSetting();
        realspaceInterface.config = new RestConfig();
        realspaceServlet.setInterfaceContext(new DefaultInterfaceContext(realspaceInterface, Arrays.<Object> asList(realspace, new Symbols())));
        root = "http://127.0.0.1:" + ((ServerConnector) naServer.getConnectors()[0]).getLocalPort() + "/iserver/services/na-roadnet/rest";
        realspaceRoot = root.replace("/na-roadnet/", "/realspace-remote/") + "/realspace";
    }

    @AfterClass
    public static void stop() throws Exception {
        naServer.stop();
        RestServletTest.stop();
        upstream.stop(0);
    }

    @Test
    public void withoutNetworkLicenceTheServerLeavesTheComponentOut() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(services + "/na-roadnet/rest/networkanalyst.json").openConnection();
        assertNotEquals(200, connection.getResponseCode());
    }

    @Test
    public void networkDatasetsAreListedAndAPathIsFoundThroughTheProvider() throws Exception {
        JSONArray networks = new JSONArray(RestServletTest.get(root + "/networkanalyst.json", "application/json"));
        assertEquals(1, networks.length());
        assertEquals("RoadNet", networks.getJSONObject(0).getString("name"));
        assertTrue(RestServletTest.get(root + "/networkanalyst.html", "text/html").contains("RoadNet"));

        JSONObject result = new JSONObject(RestServletTest.get(root + "/networkanalyst/RoadNet/path.json?nodes=[1,5]&hasLeastEdgeCount=true",
                "application/json"));
        JSONObject path = result.getJSONArray("pathList").getJSONObject(0);
        assertEquals(12.5, path.getDouble("weight"), 0);
        assertEquals("[1,3,5]", path.getJSONArray("nodeIDs").toString());
        String request = asked.stream().filter(url -> url.startsWith("/remote/rest/networkanalyst/RoadNet/path.json")).findFirst().get();
        assertTrue(request, request.contains("hasLeastEdgeCount=true"));
    }

    /** An ArcGIS-style closest facility with directions, asked in another system than the network's: the directions' geometry is in that system. */
    @Test
    public void closestFacilityDirectionsAreInTheAskedSystem() throws Exception {
        String line = "{\"type\":\"LINE\",\"parts\":[2],\"points\":[{\"x\":120,\"y\":30},{\"x\":121,\"y\":31}]}";
        answers.put("/remote/rest/networkanalyst/RoadNet/closestfacility.json", "{\"facilityPathList\":[{\"facilityIndex\":0,\"facility\":{\"x\":121,\"y\":31},\"weight\":2,"
                + "\"pathGuideItems\":[{\"weight\":2,\"geometry\":" + line + ",\"bounds\":{\"leftBottom\":{\"x\":120,\"y\":30},\"rightTop\":{\"x\":121,\"y\":31}}}]}]}");
        JSONObject result = new JSONObject(RestServletTest.get(root.replace("/rest", "/agsrest") + "/RoadNet/NAServer/closestFacilityLayer/solveClosestFacility"
                + "?incidents=120,30&facilities=121,31&returnDirections=true&outSR=3857&f=json", "*/*"));
        Geometry inOutput = CoordinateConversionTool.convert(JsonConverter.parseJson(line, Geometry.class),
                PrjCoordSysConversionTool.getPrjCoordSys(4326), PrjCoordSysConversionTool.getPrjCoordSys(3857));
        assertEquals(ArcGISNAUtil.convertToCompressedGeometry(inOutput), result.getJSONArray("directions").getJSONObject(0)
                .getJSONArray("features").getJSONObject(0).getString("compressedGeometry"));
    }

    /** The weight fields of a network (edgeweight) and its turn weight fields (turnnodeweight), from the provider. */
    @Test
    public void weightFieldNamesComeFromTheProvider() throws Exception {
        String network = root + "/networkanalyst/RoadNet";
        assertEquals("[\"length\",\"time\"]", new JSONArray(RestServletTest.get(network + "/edgeweight.json", "application/json")).toString());
        assertEquals("[\"turncost\"]", new JSONArray(RestServletTest.get(network + "/turnnodeweight.json", "application/json")).toString());
    }

    @Test
    public void plotCatalogListsItsChildrenAndSymbolLibrariesComeFromTheProvider() throws Exception {
        JSONArray children = new JSONArray(RestServletTest.get(services + "/plot-remote/rest/plot.json", "application/json"));
        assertEquals(3, children.length());
        assertEquals("graphicObject", children.getJSONObject(0).getString("name"));
        assertTrue(children.getJSONObject(2).getString("path").endsWith("/plot-remote/rest/plot/symbolLibs"));
        assertEquals("[421,100]", RestServletTest.get(services + "/plot-remote/rest/plot/symbolLibs.json", "application/json"));
        assertTrue(RestServletTest.get(services + "/plot-remote/rest/plot.html", "text/html").contains("smlInfos"));
    }

    @Test
    public void realspaceTreeListsTheScenesOfTheProviderAndASymbolIsStreamedFromItsAddress() throws Exception {
        JSONArray children = new JSONArray(RestServletTest.get(realspaceRoot + ".json", "application/json"));
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < children.length(); i++) {
            names.add(children.getJSONObject(i).getString("name"));
        }
        assertEquals(Arrays.asList("datas", "scenes", "symbols"), names);
        String page = RestServletTest.get(realspaceRoot + ".html", "text/html");
        assertTrue(page, page.contains("/realspace-remote/rest/realspace/scenes.html\">scenes</a>"));
        JSONArray scenes = new JSONArray(RestServletTest.get(realspaceRoot + "/scenes.json", "application/json"));
        assertEquals(1, scenes.length());
        assertEquals("CBD", scenes.getJSONObject(0).getString("name"));
        assertTrue(scenes.getJSONObject(0).getString("path").endsWith("/realspace-remote/rest/realspace/scenes/CBD"));

        assertEquals("symbol bytes", RestServletTest.get(realspaceRoot + "/symbols/marker3d/items/7.sgz", "*/*"));
        ResourceParameter3D asked = Symbols.asked3D.get(Symbols.asked3D.size() - 1);
        assertEquals(7, ((SymbolMarker3DResourceParameter) asked).markerID);
        assertEquals(ReturnType.FILEURI, asked.returnType);
    }

    /** A data request of a 3D provider whose setting holds a password with '&' and '#': the remote reads that password. */
    @Test
    public void realspaceDataRequestCarriesThePasswordAsSet() throws Exception {
        RestRealspaceProviderSetting setting = new RestRealspaceProviderSetting();
        setting.restServiceRootURL = remoteRoot;
        setting.useCache = false;
        setting.userName = "viewer";
        setting.password = "p&ss#1";
        RealspaceDataParam param = new RealspaceDataParam();
        param.dataName = "dem";
        param.dataFindType = DataFindType.FINDBYPATH;
        param.relativePath = "0/0.sct";
        new RestRealspaceProvider(setting).getData(param);
        String request = asked.stream().filter(url -> url.startsWith("/remote/rest/realspace/datas/dem/data/path/")).findFirst().get();
        assertTrue(request, Arrays.asList(request.substring(request.indexOf('?') + 1).split("&")).contains("userPassword=p%26ss%231"));
    }
}
