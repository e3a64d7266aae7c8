package com.torrerio.services.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.rest.RestServletTest;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The older JavaScript client API's handlers: HandlerServlet as the handler interface of the
 * shipped services map-world and data-luqiao (as the shipped services config joins it), through
 * the server's services container.
 */
public class HandlerServletTest {
    private static String services;

    @BeforeClass
    public static void start() throws Exception {
        services = RestServletTest.startServer(config -> config);
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServletTest.stop();
    }

    private static String params(String parameter) throws Exception {
        return URLEncoder.encode("<command><name>handler</name><parameter>" + parameter + "</parameter></command>", "UTF-8");
    }

    @Test
    public void commonAndDataHandlersAnswerFromTheComponents() throws Exception {
        assertEquals("\"[\\\"world\\\"]\"", RestServletTest.get(services + "/map-world/handler/commonhandler?method=getmapnames&params="
                + params("<mapName>world</mapName>"), "*/*"));

        JSONArray datasets = new JSONArray(RestServletTest.get(services + "/data-luqiao/handler/datahandler?method=getdatasetinfos&params="
                + params("<dataSourceName>luqiao_mysql</dataSourceName>"), "*/*"));
        assertEquals(3, datasets.length());
        assertEquals("point", datasets.getJSONObject(2).getString("datasetName"));
        assertEquals("luqiao_mysql", datasets.getJSONObject(2).getString("datasourceName"));
    }

    /**
     * A JSONP client sends a long request in sections under one jsonpUserID; the handler answers
     * once the last section has come, with the parameters joined in section order, wrapped in the
     * callback.
     */
    @Test
    public void sectionedJsonpRequestIsJoinedAndAnsweredThroughTheCallback() throws Exception {
        String params = URLEncoder.encode(params("<mapName>world</mapName>"), "UTF-8");
        int half = params.length() / 2;
        String handler = services + "/map-world/handler/commonhandler?jsonpUserID=client1&sectionCount=2";
        assertEquals("", RestServletTest.get(handler + "&sectionIndex=1&params=" + params.substring(half), "*/*"));
        assertEquals("cb(\"[\\\"world\\\"]\")", RestServletTest.get(handler + "&sectionIndex=0&method=getmapnames&jsonp=cb&params="
                + params.substring(0, half), "*/*"));
    }

    /** A Chinese browser without a language cookie gets the Chinese page of the handler. */
    @Test
    public void chineseBrowserGetsTheChinesePage() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(services + "/map-world/handler").openConnection();
        connection.setRequestProperty("Accept-Language", "zh-CN");
        String page = new String(IOUtils.toByteArray(connection.getInputStream()), StandardCharsets.UTF_8);
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/resources/staticFiles/html/handler_zh_CN.html")),
                StandardCharsets.UTF_8), page);
    }

    @Test
    public void mapHandlerRedirectsToTheDrawnImage() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(services + "/map-world/handler/maphandler?method=getImage"
                + "&mapName=world&imageFormat=png&mapScale=1.6901635716026555E-9&width=256&height=256&mapCenterX=0&mapCenterY=0"
                + "&layersKey=0").openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String location = connection.getHeaderField("Location");
        assertTrue(location, location.startsWith(services.replace("/services", "/temp/world_256x256/")));

        // The image lies under the output directory the address names (from the file system root here).
        BufferedImage image = ImageIO.read(new File(new URL(location).getPath()));
        BufferedImage tile = ImageIO.read(new File("src/main/webapp/WEB-INF/data/zxytiles/world/0/0/0.png"));
        assertEquals(256, image.getWidth());
        assertEquals(Integer.toHexString(tile.getRGB(128, 128)), Integer.toHexString(image.getRGB(128, 128)));
    }

    /**
     * A JSONP client's request and a plain one come in at once, on two threads: the handler of the
     * JSONP request still reads its parameters the JSONP way.
     */
    @Test
    public void jsonpModeStaysWithItsOwnRequest() throws Exception {
        RequestManeger.receive(request("jsonpUserID", "client2"));
        Thread plain = new Thread(() -> RequestManeger.receive(request("method", "getmapnames")));
        plain.start();
        plain.join();
        assertTrue(CommonHandler.urlEncoded.get());
    }

    /** Two JSONP clients' requests come in at once, on two threads: each handler reads its own parameters. */
    @Test
    public void jsonpParametersStayWithTheirOwnRequest() throws Exception {
        RequestManeger.receive(request("jsonpUserID", "client3"));
        Thread other = new Thread(() -> RequestManeger.receive(request("jsonpUserID", "client4")));
        other.start();
        other.join();
        assertEquals("client3", CommonHandler.parameterMap.get().get("jsonpUserID"));
    }

    private static HttpServletRequest request(String name, String value) {
        return (HttpServletRequest) Proxy.newProxyInstance(HandlerServletTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
                (proxy, method, args) -> "getParameterMap".equals(method.getName()) ? Collections.singletonMap(name, new String[] { value })
                        : "getParameter".equals(method.getName()) && name.equals(args[0]) ? value : null);
    }
}
