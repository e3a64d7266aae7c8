package com.torrerio.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.SpatialAnalyst3D;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.ViewShedResult3D;
import com.torrerio.services.components.commontypes.VisibleResult3D;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The 3D spatial analysis REST tree (SpatialAnalyst3DRootResource, mounted by the plugin
 * META-INF/extensions/services/rest/spatialanalyst3d) of a SpatialAnalyst3D component published on
 * the shipped "restjsr" interface. No part holds an implementation (its analyses need the native
 * engine's scenes), so the component here is a scene of the test's own that names its view shed
 * result after the view point it was given.
 */
public class SpatialAnalyst3DRestTest {
    private static String root;

    /**
     * A scene of the test's own. It has only the scene "CBD". Its view shed puts every input it
     * received into the result dataset name, so the response shows what the REST layer passed
     * through.
     */
    public static class OneScene implements SpatialAnalyst3D {
        @Override
        public List<String> getSceneNames() {
            return Collections.singletonList("CBD");
        }

        @Override
        public VisibleResult3D[] visible(String sceneName, Point3D[] viewPoints, Point3D[] targetPoints) {
            // No visibility results: this test never checks them.
            return new VisibleResult3D[0];
        }

        @Override
        public ViewShedResult3D viewShed(String sceneName, Point3D viewPoint, Point3D targetPoint, double headingAngle,
                double pitchAngle, String resultDataset, boolean deleteExistResultDataset, boolean buildPyramid) {
            ViewShedResult3D result = new ViewShedResult3D();
            result.succeed = true;
            result.resultDataset = sceneName + ":" + resultDataset + "@" + viewPoint.x + "," + viewPoint.y + "," + viewPoint.z
                    + "/" + headingAngle + "/" + pitchAngle;
            return result;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        TempObjRepository.createDefault();
        // The component goes in right after the "<components>" opening tag. Its name "scene3d" and
        // interface "restjsr" become the first two path segments of root below.
        String services = RestServletTest.startServer(edited -> edited.replace("<components>", "<components>\n        <component name=\"scene3d\" class=\""
                + OneScene.class.getName() + "\" interfaceNames=\"restjsr\" enabled=\"true\"/>"));
        root = services + "/scene3d/restjsr/spatialAnalyst3D";
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServletTest.stop();
    }

    @Test
    public void scenesAreListedAndAViewShedIsPostedToOne() throws Exception {
        JSONArray scenes = new JSONArray(RestServletTest.get(root + "/scenes.json", "application/json"));
        assertEquals(scenes.toString(), 1, scenes.length());
        assertEquals("CBD", scenes.getJSONObject(0).getString("name"));
        assertTrue(scenes.toString(), scenes.getJSONObject(0).getString("path").endsWith("/spatialAnalyst3D/scenes/CBD"));

        // With returnContent=true the 201 response body is the result itself, which is read below.
        HttpURLConnection post = (HttpURLConnection) new URL(root + "/scenes/CBD/viewshed.json?returnContent=true").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(("{\"viewPoint\":{\"x\":1,\"y\":2,\"z\":3},\"targetPoint\":{\"x\":4,\"y\":5,\"z\":6},"
                + "\"headingAngle\":30,\"pitchAngle\":10,\"resultDataset\":\"shed\"}").getBytes(StandardCharsets.UTF_8));
        // Asking for the response code completes the request, so the body must be fully written
        // before this line.
        assertEquals(201, post.getResponseCode());
        JSONObject result;
        try (InputStream in = post.getInputStream()) {
            result = new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
        }
        assertEquals(result.toString(), "CBD:shed@1.0,2.0,3.0/30.0/10.0", result.getString("resultDataset"));
    }
}
