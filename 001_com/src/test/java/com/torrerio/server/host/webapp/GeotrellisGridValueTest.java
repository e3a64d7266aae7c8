package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import geotrellis.layer.KeyBounds;
import geotrellis.layer.LayoutDefinition;
import geotrellis.layer.SpatialKey;
import geotrellis.layer.SpatialKey$;
import geotrellis.layer.TileLayerMetadata;
import geotrellis.layer.TileLayerMetadata$;
import geotrellis.proj4.LatLng$;
import geotrellis.raster.IntArrayTile$;
import geotrellis.raster.MultibandTile;
import geotrellis.raster.MultibandTile$;
import geotrellis.raster.Tile;
import geotrellis.raster.TileLayout;
import geotrellis.store.AvroLayerType$;
import geotrellis.store.LayerId;
import geotrellis.store.avro.AvroEncoder$;
import geotrellis.store.avro.codecs.KeyValueRecordCodec;
import geotrellis.store.avro.codecs.KeyValueRecordCodec$;
import geotrellis.store.hadoop.HadoopAttributeStore;
import geotrellis.store.hadoop.HadoopLayerHeader;
import geotrellis.store.hadoop.HadoopLayerHeader$;
import geotrellis.store.index.rowmajor.RowMajorSpatialKeyIndex;
import geotrellis.util.package$;
import geotrellis.vector.Extent;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BigIntWritable;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.MapFile;
import org.apache.hadoop.io.SequenceFile;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import scala.Tuple2;
import scala.collection.JavaConverters;
import scala.reflect.ClassTag$;

/**
 * Grid values of a GeoTrellis layer catalog on local files (engine type GEOTRELLISFILE: a Hadoop
 * layout read through the local file system), served by GeotrellisDataProvider under a Data
 * component's REST interface of the running server, started past the licence gate.
 */
public class GeotrellisGridValueTest {
    /** One 4 x 4 tile over the extent (0, 0, 4, 4), cell (col, row) holding 10 * row + col. */
    private static final int SIZE = 4;

    @BeforeClass
    public static void start() throws Exception {
        // The absolute path of this directory becomes the provider's server setting below.
        File catalog = Files.createTempDirectory("geotrellis").toFile();
        writeLayer(catalog, "dem");
        File webapp = WebAppStartTest.copy();
        // The provider goes in before </providers> and the component before </components>; the
        // component names the provider, and the alias dem is the datasource in the request paths.
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-services.xml"), "    </providers>",
                "        <provider class=\"com.torrerio.services.providers.GeotrellisDataProvider\" enabled=\"true\" name=\"geotrellis-dem\">\n"
                        + "            <config class=\"com.torrerio.services.providers.GeotrellisDataProviderSetting\">\n"
                        + "                <connInfo><alias>dem</alias><engineType>GEOTRELLISFILE</engineType><server>"
                        + catalog.getAbsolutePath() + "</server></connInfo>\n"
                        + "            </config>\n        </provider>\n    </providers>",
                "    </components>",
                "        <component class=\"com.torrerio.services.components.impl.DataImpl\" enabled=\"true\" interfaceNames=\"rest\" name=\"data-dem\" providers=\"geotrellis-dem\">\n"
                        + "            <config class=\"com.torrerio.services.components.DataConfig\"/>\n        </component>\n    </components>");
        WebAppStartTest.startPastLicenceGate(webapp);
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    @Test
    public void gridValueOfPointIsReadFromStoredTile() throws Exception {
        String path = "/services/data-dem/rest/data/datasources/dem/datasets/dem";
        String[] dataset = WebAppStartTest.get(path + ".json");
        assertEquals(dataset[1], "200", dataset[0]);
        // The layer is served as a grid data set.
        assertTrue(dataset[1], dataset[1].contains("GRID"));

        // (1.5, 2.5) lies in column 1 and row 1 (rows count from the top, y = 4).
        String[] answer = WebAppStartTest.get(path + "/gridValue.json?x=1.5&y=2.5");
        assertEquals(answer[1], "200", answer[0]);
        JSONObject value = new JSONObject(answer[1]);
        // 11 is 10 * row 1 + column 1.
        assertEquals(answer[1], 11.0, value.getDouble("value"), 0);
        assertEquals(answer[1], 1, value.getInt("column"));
        assertEquals(answer[1], 1, value.getInt("row"));
    }

    /** A region is rasterized over the tile: the cells whose centres it covers. */
    @Test
    public void gridValuesOfRegionAreReadFromStoredTile() throws Exception {
        String path = "/services/data-dem/rest/data/datasources/dem/datasets/dem";
        // (1.2, 1.2)-(2.8, 2.8) covers the centres of columns 1 and 2, rows 1 and 2
        String bounds = URLEncoder.encode("{\"leftBottom\":{\"x\":1.2,\"y\":1.2},\"rightTop\":{\"x\":2.8,\"y\":2.8}}", "UTF-8");
        String[] answer = WebAppStartTest.get(path + "/gridValues.json?bounds=" + bounds);
        assertEquals(answer[1], "200", answer[0]);
        JSONObject values = new JSONObject(answer[1]);
        // Two columns by two rows: 4 cells.
        assertEquals(answer[1], 4, values.getInt("valuesCount"));
        Set<Integer> cells = new TreeSet<>();
        for (int i = 0; i < values.getJSONArray("values").length(); i++) {
            for (int j = 0; j < values.getJSONArray("values").getJSONArray(i).length(); j++) {
                JSONObject cell = values.getJSONArray("values").getJSONArray(i).getJSONObject(j);
                // Each cell's value checks that its reported row and column match the cell it was
                // read from.
                assertEquals(answer[1], 10 * cell.getInt("row") + cell.getInt("column"), cell.getDouble("value"), 0);
                cells.add(cell.getInt("value"));
            }
        }
        // Compared as a set, so the order of the rows in the answer does not matter.
        assertEquals(answer[1], new TreeSet<>(Arrays.asList(11, 12, 21, 22)), cells);
    }

    /**
     * Writes the layer at zoom 0 as GeoTrellis' Hadoop writer lays it out: its attributes (header
     * with the layer path, metadata, key index, Avro schema) under the catalog's _attributes and
     * the tiles in a Hadoop map file keyed by the key index.
     */
    public static void writeLayer(File catalog, String name) throws Exception {
        writeLayer(catalog, name, SIZE);
    }

    /** The same with one tile of size x size cells over (0, 0, size, size). */
    public static void writeLayer(File catalog, String name, int size) throws Exception {
        Configuration configuration = new Configuration();
        LayerId layerId = new LayerId(name, 0);
        Path layerPath = new Path(new Path(catalog.toURI()), name + "/0");
        int[] cells = new int[size * size];
        for (int i = 0; i < cells.length; i++) {
            // Row-major: i / size is the row and i % size the column; with size 4, index 6 is row
            // 1, column 2 and holds 12.
            cells[i] = 10 * (i / size) + i % size;
        }
        // A single band.
        MultibandTile tile = MultibandTile$.MODULE$.apply(new Tile[] { IntArrayTile$.MODULE$.apply(cells, size, size) });
        SpatialKey key = new SpatialKey(0, 0);
        // The layer's key bounds are the one key (0, 0).
        KeyBounds<SpatialKey> bounds = new KeyBounds<>(key, key);
        Extent extent = new Extent(0, 0, size, size);
        TileLayerMetadata<SpatialKey> metadata = new TileLayerMetadata<>(tile.cellType(),
                new LayoutDefinition(extent, new TileLayout(1, 1, size, size)), extent, LatLng$.MODULE$, bounds);
        // The same index keys the map file below; a reader finds the tile through the index stored
        // with the attributes.
        RowMajorSpatialKeyIndex keyIndex = new RowMajorSpatialKeyIndex(bounds);
        // This codec's schema is written with the attributes and also encodes the tile, so the two
        // agree.
        KeyValueRecordCodec<SpatialKey, MultibandTile> codec = KeyValueRecordCodec$.MODULE$.apply(
                geotrellis.store.package$.MODULE$.spatialKeyAvroFormat(), geotrellis.store.package$.MODULE$.multibandTileCodec());

        HadoopAttributeStore attributeStore = HadoopAttributeStore.apply(new Path(catalog.toURI()), configuration);
        HadoopLayerHeader header = new HadoopLayerHeader(SpatialKey.class.getName(), MultibandTile.class.getName(),
                layerPath.toUri(), AvroLayerType$.MODULE$);
        // Java cannot supply Scala implicit parameters, so the encoders and the class tag are
        // passed by hand.
        attributeStore.writeLayerAttributes(layerId, header, metadata, keyIndex, codec.schema(),
                HadoopLayerHeader$.MODULE$.fileLayerHeaderEncoder(),
                TileLayerMetadata$.MODULE$.tileLayerMetadataEncoder(package$.MODULE$.identityComponent(), SpatialKey$.MODULE$.codecForSpatialKey()),
                ClassTag$.MODULE$.apply(SpatialKey.class));

        // The value is an Avro record holding a vector of (key, tile) pairs.
        byte[] value = AvroEncoder$.MODULE$.toBinary(
                JavaConverters.asScalaBufferConverter(Collections.singletonList(new Tuple2<>(key, tile))).asScala().toVector(), codec);
        // Written under the layer path the header names, as a Hadoop part file.
        try (MapFile.Writer writer = new MapFile.Writer(configuration, new Path(layerPath, "part-r-00000"),
                MapFile.Writer.keyClass(BigIntWritable.class), SequenceFile.Writer.valueClass(BytesWritable.class))) {
            // The key is the key index's BigInteger as bytes.
            writer.append(new BigIntWritable(keyIndex.toIndex(key).toByteArray()), new BytesWritable(value));
        }
    }
}
