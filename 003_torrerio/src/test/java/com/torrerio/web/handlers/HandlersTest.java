package com.torrerio.web.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.IDataService;
import com.torrerio.services.IMapService;
import com.torrerio.services.INetworkAnalystService;
import com.torrerio.services.ISpatialAnalystService;
import com.torrerio.services.commontypes.DataSourceInfo;
import com.torrerio.services.commontypes.Geometry;
import com.torrerio.services.commontypes.LayerCollection;
import com.torrerio.services.commontypes.MapImage;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.NetworkAnalystResult;
import com.torrerio.services.commontypes.PathParam;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.Rect;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ServiceType;

import com.torrerio.web.handlers.utility.RequestManeger;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each handler, asked over HTTP with its method and params, reaches the service bound in the RMI
 * registry through its client component and ServiceFactory, and answers in JSON or JSONP.
 */
public class HandlersTest {

    static final List<String> calls = new ArrayList<String>();

    @BeforeClass
    public static void startTiers() throws Exception {
        LegacyHost.start();
        LegacyHost.bind("DataService", IDataService.class, (proxy, method, args) -> {
            calls.add(method.getName());
            switch (method.getName()) {
            case "getType":
                return ServiceType.DATASERVICE;
            case "getServiceID":
                return "DataService";
            case "getDataSourceInfos":
                DataSourceInfo info = new DataSourceInfo();
                info.dataSourceName = "World";
                return new DataSourceInfo[] { info };
            default:
                return null;
            }
        });
        LegacyHost.bind("SpatialAnalystService", ISpatialAnalystService.class, (proxy, method, args) -> {
            calls.add(method.getName());
            switch (method.getName()) {
            case "getType":
                return ServiceType.SPATIALANALYSTSERVICE;
            case "getServiceID":
                return "SpatialAnalystService";
            case "distance":
                return ((Geometry) args[1]).point2Ds[0].x - ((Geometry) args[0]).point2Ds[0].x;
            default:
                return null;
            }
        });
        LegacyHost.bind("NetworkAnalystService", INetworkAnalystService.class, (proxy, method, args) -> {
            calls.add(method.getName());
            switch (method.getName()) {
            case "getType":
                return ServiceType.NETWORKANALYSTSERVICE;
            case "getServiceID":
                return "NetworkAnalystService";
            case "findPath":
                NetworkAnalystResult result = new NetworkAnalystResult();
                result.message = "path of " + ((PathParam) args[0]).networkAnalystParam.nodeIDs.length + " nodes";
                return result;
            default:
                return null;
            }
        });
        LegacyHost.bind("MapService", IMapService.class, (proxy, method, args) -> {
            calls.add(method.getName());
            switch (method.getName()) {
            case "getType":
                return ServiceType.MAPSERVICE;
            case "getServiceID":
                return "MapService";
            case "getMapNames":
                return new String[] { "World", "China" };
            case "getDefaultMapParam":
                MapParam mapParam = new MapParam();
                mapParam.mapName = (String) args[0];
                mapParam.mapBounds = new Rect2D(-180, -90, 180, 90);
                mapParam.viewBounds = new Rect2D(-90, -45, 90, 45);
                mapParam.viewer = new Rect(0, 0, 800, 400);
                mapParam.mapScale = 1.0E-8;
                mapParam.layerCollection = new LayerCollection();
                return mapParam;
            case "viewByScale":
                MapImage image = new MapImage();
                image.returnMapParam = (MapParam) args[2];
                image.mapUrl = "http://127.0.0.1:8080/output/" + ((Point2D) args[0]).x + "," + ((Point2D) args[0]).y
                        + "@" + args[1] + ".png";
                return image;
            default:
                return null;
            }
        });
    }

    private static String command(String parameter) throws Exception {
        return LegacyHost.encode("<params><command><parameter>" + parameter + "</parameter></command></params>");
    }

    @Test
    public void dataHandlerAnswersWithTheDataSourcesOfTheDataService() throws Exception {
        String answer = LegacyHost.get("DataHandler", "method=getdatasourceinfos&jsonp=show&params=" + command(""));
        assertTrue(answer, answer.startsWith("show([{") && answer.contains("\"dataSourceName\":\"World\""));
        assertTrue(calls.contains("getDataSourceInfos"));
    }

    @Test
    public void spatialAnalystHandlerAnswersWithTheDistanceTheServiceMeasured() throws Exception {
        String answer = LegacyHost.get("SpatialAnalystHandler", "method=distance&params=" + command(
                "<sourceGeometry>{\"point2Ds\":[{\"x\":1,\"y\":0}]}</sourceGeometry>"
                        + "<operatorGeoemtry>{\"point2Ds\":[{\"x\":4.5,\"y\":0}]}</operatorGeoemtry>"));
        assertEquals("3.5", answer);
        answer = LegacyHost.get("SpatialAnalystHandler", "method=distance&jsonp=cb&params=" + command(
                "<sourceGeometry>{\"point2Ds\":[{\"x\":1,\"y\":0}]}</sourceGeometry>"
                        + "<operatorGeoemtry>{\"point2Ds\":[{\"x\":2,\"y\":0}]}</operatorGeoemtry>"));
        assertEquals("cb(1.0)", answer);
    }

    /**
     * A JSONP request is taken in on this thread; before its handler reads it, another JSONP request
     * and a plain one come to the same handler: it still reads its own parameters the JSONP way.
     */
    @Test
    public void jsonpParametersStayWithTheirOwnRequest() throws Exception {
        RequestManeger.receive((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> "getParameterMap".equals(method.getName())
                        ? Collections.singletonMap("jsonpUserID", new String[] { "mine" })
                        : "jsonpUserID".equals(args[0]) ? "mine" : null), "DataHandler");
        LegacyHost.get("DataHandler", "jsonpUserID=other&method=getdatasourceinfos&params=" + command(""));
        LegacyHost.get("DataHandler", "method=getdatasourceinfos&params=" + command(""));
        assertTrue(DataHandler.isJSONP.get());
        assertEquals("mine", DataHandler.parameterMap.get().get("jsonpUserID"));
    }

    @Test
    public void networkAnalystHandlerAnswersWithThePathTheServiceFound() throws Exception {
        String answer = LegacyHost.get("NetworkAnalystHandler", "method=findpath&params=" + command(
                "<pathParam>{\"networkAnalystParam\":{\"nodeIDs\":[3,7,9]}}</pathParam>"));
        assertTrue(answer, answer.contains("\"message\":\"path of 3 nodes\""));
    }

    @Test
    public void commonHandlerAnswersWithTheMapNamesOfTheMapServices() throws Exception {
        String answer = LegacyHost.get("CommonHandler", "method=getmapnames&jsonp=cb&params="
                + command(""));
        assertTrue(answer, answer.startsWith("cb(") && answer.contains("World") && answer.contains("China"));
    }

    @Test
    public void commonHandlerAnswersWithTheStatusOfAMapOfTheMapService() throws Exception {
        String answer = LegacyHost.get("CommonHandler", "method=getmapstatus&params="
                + command("<mapName>World</mapName>"));
        assertTrue(answer, answer.contains("\"mapName\":\"World\"") && answer.contains("\"referScale\":1.0E-8"));
        assertTrue(calls.contains("getDefaultMapParam"));
    }

    @Test
    public void mapHandlerSendsTheClientToTheImageTheMapServiceMade() throws Exception {
        String location = LegacyHost.redirect("MapHandler", "method=getimage&mapName=World&imageFormat=png"
                + "&mapScale=2.0E-8&width=256&height=256&mapCenterX=10&mapCenterY=20&layersKey=0");
        assertEquals("http://127.0.0.1:8080/output/10.0,20.0@2.0E-8.png", location);
    }

    @Test
    public void globalMapHandlerAnswersAMissingParameterWithAnErrorStatus() throws Exception {
        int port = ((ServerConnector) LegacyHost.jetty.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/GlobalMapHandler?method=getglobaltiledimage&zoom=1&imageFormat=png").openConnection();
        assertEquals(400, connection.getResponseCode());
    }
}
