package com.torrerio.services.rest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.UGCV5MetaData;
import com.torrerio.services.util.log.Level;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The JSON encoders and decoders the REST layer registers under META-INF/extensions/services/rest,
 * as JsonConverter loads them: tile metadata decoded to the kind its fields name, log levels
 * encoded with their priority.
 */
public class JsonResolversTest {

    @Test
    public void tileMetaDataDecodesToTheKindItsFieldsName() throws Exception {
        MetaData v5 = JsonConverter.parseJson("{\"tileType\":\"Image\",\"mapName\":\"world\",\"tileWidth\":256,"
                + "\"storageType\":\"Compact\"}", MetaData.class);
        assertTrue(v5 instanceof UGCV5MetaData);
        assertEquals(StorageType.Compact, ((UGCV5MetaData) v5).storageType);
        assertEquals("world", v5.mapName);

        MetaData image = JsonConverter.parseJson("{\"tileType\":\"Image\",\"mapName\":\"world\",\"tileWidth\":256}",
                MetaData.class);
        assertEquals(ImageMetaData.class, image.getClass());
        assertEquals(256, image.tileWidth);
    }

    @Test
    public void logLevelEncodesWithItsPriority() throws Exception {
        JSONObject warn = new JSONObject(JsonConverter.toJson(Level.WARN));
        JSONObject error = new JSONObject(JsonConverter.toJson(Level.ERROR));
        assertEquals("WARN", warn.getString("name"));
        assertTrue(error.getInt("priority") > warn.getInt("priority"));
    }

    /** A JSON array decodes to a set of plain objects, a null element kept. */
    @Test
    public void arrayDecodesToASetOfObjectsAndNull() throws Exception {
        Set<Point2D> points = new JsonConverter().toSet("[{\"x\":1,\"y\":2},null]", Point2D.class);
        assertEquals(2, points.size());
        assertTrue(points.contains(null) && points.contains(new Point2D(1, 2)));
    }
}
