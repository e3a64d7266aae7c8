package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.impl.ServiceConfigParser;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.DataConfig;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.impl.DataImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.geotools.data.DataUtilities;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Data services on the GeoTools data providers, with provider and Data component built by the
 * server's ServiceBeanBuilder as the server builds them from its services config.
 */
public class GeoToolsDataProvidersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static DataImpl dataComponent(ServiceBeanBuilder builder, ComponentSetting setting, Object provider) {
        return (DataImpl) builder.buildComponent(setting, Collections.singletonList(provider), null);
    }

    private static String field(Feature feature, String name) {
        for (int i = 0; i < feature.fieldNames.length; i++) {
            if (feature.fieldNames[i].equalsIgnoreCase(name)) {
                return feature.fieldValues[i];
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static List<String> names(List<Feature> features) {
        List<String> names = new ArrayList<String>();
        for (Feature feature : features) {
            names.add(field(feature, "NAME"));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void shippedDataServiceAnswersQueriesByAttributeAndByBoundsFromTheSampleGeoPackage() throws Exception {
        // The shipped config names the sample file from the repository root; tests run in the module.
        String shipped = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/iserver-services.xml").toPath()), StandardCharsets.UTF_8);
        File sample = new File("src/main/webapp/WEB-INF/data/luqiao_mysql.gpkg");
        File config = folder.newFile("iserver-services.xml");
        Files.write(config.toPath(), shipped.replace("001_com/src/main/webapp/WEB-INF/data/luqiao_mysql.gpkg", sample.getAbsolutePath())
                .getBytes(StandardCharsets.UTF_8));
        ServiceConfigParser parser = new ServiceConfigParser(config);
        parser.parse();
        ServiceBeanBuilder builder = new ServiceBeanBuilder(new HashMap<String, String>());
        ProviderSetting providerSetting = parser.getProviderSettings().get(0);
        Object provider = builder.buildProvider(providerSetting, new ArrayList<Object>(), true);
        ComponentSetting componentSetting = parser.getComponentSettings().get(0);
        assertEquals("data-luqiao", componentSetting.name);
        DataImpl data = dataComponent(builder, componentSetting, provider);

        assertEquals(Collections.singletonList("luqiao_mysql"), Collections.singletonList(data.getDatasourceInfos().get(0).name));
        List<String> datasets = new ArrayList<String>(data.getDatasetNames("luqiao_mysql"));
        Collections.sort(datasets);
        assertEquals(java.util.Arrays.asList("line", "point", "town"), datasets);

        List<Feature> byAttribute = data.getFeature("luqiao_mysql", new QueryParameter("point", "CODE > 101"));
        assertEquals(java.util.Arrays.asList("Jinqing pump", "Tongyu bridge"), names(byAttribute));

        List<Feature> byBounds = data.getFeature("luqiao_mysql", "town", new Rectangle2D(121.41, 28.545, 121.43, 28.555), null);
        assertEquals(Collections.singletonList("Jinqing town"), names(byBounds));
        Geometry town = byBounds.get(0).geometry;
        assertEquals(GeometryType.REGION, town.type);
        assertEquals(121.44, town.getBounds().getRight(), 1e-9);

        try {
            data.deleteFeatures("luqiao_mysql", "point", new int[] {1});
            fail("the GeoPackage data provider is read-only");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void shapefileDataServiceAddsUpdatesAndDeletesFeatures() throws Exception {
        File dir = folder.newFolder("shp");
        ShapefileDataStore store = new ShapefileDataStore(new File(dir, "point.shp").toURI().toURL());
        store.createSchema(DataUtilities.createType("point", "the_geom:Point:srid=4326,NAME:String"));
        store.dispose();
        DataImpl data = shapefileDataService(dir);

        Feature added = new Feature();
        added.fieldNames = new String[] {"NAME"};
        added.fieldValues = new String[] {"gate"};
        added.geometry = Geometry.fromPoint2Ds(new Point2D[] {new Point2D(121.38, 28.58)}, GeometryType.POINT);
        EditResult addResult = data.addFeatures("point", "point", Collections.singletonList(added));
        assertTrue(addResult.succeed);
        int id = addResult.ids[0];

        List<Feature> found = data.getFeature("point", "point", new int[] {id}, null);
        assertEquals(Collections.singletonList("gate"), names(found));
        assertEquals(121.38, found.get(0).geometry.points[0].x, 1e-9);

        Feature changed = new Feature(found.get(0));
        changed.fieldNames = new String[] {"NAME"};
        changed.fieldValues = new String[] {"bridge"};
        changed.setID(id);
        assertTrue(data.updateFeatures("point", "point", Collections.singletonList(changed)).succeed);
        List<Feature> updated = data.getFeature("point", new QueryParameter("point", "NAME = 'bridge'"));
        assertEquals(Collections.singletonList("bridge"), names(updated));

        EditResult deleteResult = data.deleteFeatures("point", "point", new int[] {id});
        assertArrayEquals(new int[] {id}, deleteResult.ids);
        assertEquals(0, data.getFeature("point", new QueryParameter("point", "NAME = 'bridge'")).size());
    }

    /** A provider built afresh over the files has no cached count for the dataset it deletes from. */
    @Test
    public void shapefileDataServiceDeletesFromADatasetWhoseCountWasNeverCached() throws Exception {
        File dir = folder.newFolder("shp");
        ShapefileDataStore store = new ShapefileDataStore(new File(dir, "point.shp").toURI().toURL());
        store.createSchema(DataUtilities.createType("point", "the_geom:Point:srid=4326,NAME:String"));
        store.dispose();
        Feature added = new Feature();
        added.fieldNames = new String[] {"NAME"};
        added.fieldValues = new String[] {"gate"};
        added.geometry = Geometry.fromPoint2Ds(new Point2D[] {new Point2D(121.38, 28.58)}, GeometryType.POINT);
        int id = shapefileDataService(dir).addFeatures("point", "point", Collections.singletonList(added)).ids[0];

        DataImpl restarted = shapefileDataService(dir);
        assertTrue(restarted.deleteFeatures("point", "point", new int[] {id}).succeed);
        assertEquals(0, restarted.getFeature("point", new QueryParameter("point", "NAME = 'gate'")).size());
    }

    @Test
    public void shapefileDataServiceAnswersANotEqualFilter() throws Exception {
        File dir = folder.newFolder("shp");
        ShapefileDataStore store = new ShapefileDataStore(new File(dir, "point.shp").toURI().toURL());
        store.createSchema(DataUtilities.createType("point", "the_geom:Point:srid=4326,NAME:String"));
        store.dispose();
        DataImpl data = shapefileDataService(dir);
        List<Feature> features = new ArrayList<Feature>();
        for (String name : new String[] {"gate", "bridge"}) {
            Feature feature = new Feature();
            feature.fieldNames = new String[] {"NAME"};
            feature.fieldValues = new String[] {name};
            feature.geometry = Geometry.fromPoint2Ds(new Point2D[] {new Point2D(121.38, 28.58)}, GeometryType.POINT);
            features.add(feature);
        }
        assertTrue(data.addFeatures("point", "point", features).succeed);

        assertEquals(Collections.singletonList("bridge"), names(data.getFeature("point", new QueryParameter("point", "NAME <> 'gate'"))));
    }

    /** With the charset setting blank, a .cpg file ending in a newline names the charset. */
    @Test
    public void shapefileCharsetComesFromACpgFileEndingInANewline() throws Exception {
        File dir = folder.newFolder("shp");
        ShapefileDataStore store = new ShapefileDataStore(new File(dir, "point.shp").toURI().toURL());
        store.createSchema(DataUtilities.createType("point", "the_geom:Point:srid=4326,NAME:String"));
        store.dispose();
        Files.write(new File(dir, "point.cpg").toPath(), "UTF-8\n".getBytes(StandardCharsets.UTF_8));
        ShapeFileDataProviderSetting shapeSetting = new ShapeFileDataProviderSetting();
        shapeSetting.setShpDir(dir.getAbsolutePath());
        shapeSetting.setCharset("");
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "shp";
        providerSetting.type = ShapeFileDataProvider.class.getName();
        providerSetting.config = shapeSetting;
        ShapeFileDataProvider provider = (ShapeFileDataProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);
        assertEquals(Collections.singletonList("point"), provider.getDatasetNames("point"));
    }

    private static DataImpl shapefileDataService(File dir) {
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "shp";
        providerSetting.type = ShapeFileDataProvider.class.getName();
        ShapeFileDataProviderSetting shapeSetting = new ShapeFileDataProviderSetting();
        shapeSetting.setShpDir(dir.getAbsolutePath());
        shapeSetting.setCharset("UTF-8");
        providerSetting.config = shapeSetting;
        ServiceBeanBuilder builder = new ServiceBeanBuilder(new HashMap<String, String>());
        Object provider = builder.buildProvider(providerSetting, new ArrayList<Object>(), true);
        ComponentSetting componentSetting = new ComponentSetting();
        componentSetting.name = "data-shp";
        componentSetting.type = DataImpl.class.getName();
        DataConfig dataConfig = new DataConfig();
        dataConfig.setEditable(true);
        componentSetting.config = dataConfig;
        return dataComponent(builder, componentSetting, provider);
    }
}
