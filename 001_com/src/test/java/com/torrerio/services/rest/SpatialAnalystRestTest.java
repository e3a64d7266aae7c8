package com.torrerio.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalyst3DResultSetting;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.InterpolationParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.ShadowVolumeParameter;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.components.impl.SpatialAnalystImpl;
import com.torrerio.services.providers.RestSpatialAnalystProvider;
import com.torrerio.services.providers.RestSpatialAnalystProviderSetting;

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
 * The spatial analysis REST tree (SpatialAnalystRoot, mounted by the plugin
 * META-INF/extensions/services/rest/spatialanalyst) of a SpatialAnalyst component published on the
 * shipped "restjsr" interface. Its providers need the native engine or a remote server, so the
 * component here is SpatialAnalystImpl holding one model dataset of the test's own, which names its
 * results after what it was given.
 */
public class SpatialAnalystRestTest {
    private static String root;

    public static class OneAnalyst extends SpatialAnalystImpl {
        @Override
        public List<String> getDatasourceNames() {
            return Collections.singletonList("City");
        }

        @Override
        public List<String> getDatasetNames(String datasourceName) {
            return "City".equals(datasourceName) ? Collections.singletonList("Buildings") : Collections.emptyList();
        }

        @Override
        public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
            if (!getDatasetNames(datasourceName).contains(datasetName)) {
                return null;
            }
            DatasetInfo info = new DatasetInfo();
            info.name = datasetName;
            info.dataSourceName = datasourceName;
            info.type = DatasetType.MODEL;
            return info;
        }

        @Override
        public SpatialAnalyst3DResult shadowVolume(String sourceDataset, QueryParameter sourceDatasetFilter,
                ShadowVolumeParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
            SpatialAnalyst3DResult result = new SpatialAnalyst3DResult();
            result.succeed = true;
            result.message = sourceDataset + ":" + param.shadowLightType + "@" + param.hour + ":" + param.minute;
            return result;
        }

        @Override
        public GeometrySpatialAnalystResult intersect(Geometry sourceGeometry, Geometry operateGeometry,
                GeometrySpatialAnalystResultSetting resultSetting) {
            GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
            result.succeed = true;
            result.message = "intersect " + sourceGeometry.points[0].x + " " + operateGeometry.points[0].x;
            return result;
        }

        @Override
        public InterpolationResult interpolate(InterpolationParameter parameter) {
            InterpolationResult result = new InterpolationResult();
            result.succeed = true;
            result.msg = "idw " + parameter.inputPoints.length;
            return result;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        TempObjRepository.createDefault();
        // A component takes at least one provider: a remote one that is never asked, as the
        // analyst answers itself.
        String services = RestServletTest.startServer(edited -> edited.replace("<components>", "<components>\n        <component name=\"analyst\" class=\""
                + OneAnalyst.class.getName() + "\" interfaceNames=\"restjsr\" enabled=\"true\" providers=\"unused-remote\"/>")
                .replace("<providers>", "<providers>\n        <provider name=\"unused-remote\" class=\"" + RestSpatialAnalystProvider.class.getName()
                        + "\" enabled=\"true\"><config class=\"" + RestSpatialAnalystProviderSetting.class.getName()
                        + "\"><restServiceRootURL>http://127.0.0.1:9/unused</restServiceRootURL></config></provider>"));
        root = services + "/analyst/restjsr/spatialanalyst";
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServletTest.stop();
    }

    private static HttpURLConnection post(String url, String body) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return post;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void treeListsTheModelDatasetWithItsAnalysesAndTheGeometry3DAnalyses() throws Exception {
        JSONArray children = new JSONArray(RestServletTest.get(root + ".json", "application/json"));
        assertEquals(children.toString(), 2, children.length());

        JSONArray datasets = new JSONArray(RestServletTest.get(root + "/datasets.json", "application/json"));
        assertEquals(datasets.toString(), 1, datasets.length());
        assertEquals("Buildings@City", datasets.getJSONObject(0).getString("name"));
        assertTrue(datasets.toString(), datasets.toString().contains("/spatialanalyst/datasets/Buildings%40City/shadowvolume"));

        // The full features package lists the 3D geometry analyses.
        String geometry = RestServletTest.get(root + "/geometry.json", "application/json");
        assertTrue(geometry, geometry.contains("/spatialanalyst/geometry/3d/buffer"));
        String html = RestServletTest.get(root + "/datasets.html", "text/html");
        assertTrue(html, html.contains("Buildings@City</a>"));
    }

    @Test
    public void shadowVolumeReachesTheAnalystWithItsLightType() throws Exception {
        String url = root + "/datasets/Buildings@City/shadowvolume.json?returnContent=true";
        HttpURLConnection post = post(url, "{\"shadowSetting\":{\"year\":2020,\"month\":6,\"day\":21,\"hour\":12,\"minute\":30,"
                + "\"timeZone\":8,\"shadowLightType\":\"SUNLIGHT\"}}");
        assertEquals(201, post.getResponseCode());
        assertEquals("Buildings@City:SUNLIGHT@12:30", new JSONObject(read(post)).getString("message"));

        // A light type the analysis does not know is refused.
        HttpURLConnection unknown = post(url, "{\"shadowSetting\":{\"shadowLightType\":\"MOONLIGHT\"}}");
        assertEquals(400, unknown.getResponseCode());
    }

    @Test
    public void batchOverlayResultIsKeptAndReadBack() throws Exception {
        String point = "{\"type\":\"POINT\",\"parts\":[1],\"points\":[{\"x\":%d,\"y\":0}]}";
        HttpURLConnection post = post(root + "/geometry/batchanalyst.json", "[{\"analystName\":\"overlay\",\"param\":{\"operation\":\"intersect\","
                + "\"sourceGeometry\":" + String.format(point, 1) + ",\"operateGeometry\":" + String.format(point, 2) + "}}]");
        assertEquals(200, post.getResponseCode());
        JSONObject kept = new JSONArray(read(post)).getJSONObject(0);
        assertTrue(kept.toString(), kept.getBoolean("succeed"));
        String location = kept.getString("newResourceLocation");
        assertTrue(location, location.contains("/spatialanalyst/geometry/overlay/"));

        JSONObject result = new JSONObject(RestServletTest.get(location + ".json", "application/json"));
        assertEquals("intersect 1.0 2.0", result.getString("message"));
    }

    @Test
    public void batchInterpolationResultIsReadBackAtItsLocation() throws Exception {
        HttpURLConnection post = post(root + "/geometry/batchanalyst.json",
                "[{\"analystName\":\"interpolationidw\",\"param\":{\"inputPoints\":[{\"x\":1,\"y\":2,\"z\":3}]}}]");
        String location = new JSONArray(read(post)).getJSONObject(0).getString("newResourceLocation");
        JSONObject result = new JSONObject(RestServletTest.get(location + ".json", "application/json"));
        assertEquals("idw 1", result.getString("message"));
    }
}
