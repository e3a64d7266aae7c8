package com.torrerio.services.components.impl;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.TileColorType;
import com.torrerio.services.components.commontypes.TileMatrix;

/**
 * How the big tile generator renders blocks on several threads.
 */
public class BigTileGeneratorTest {

    @Test
    public void eachBlockIsRenderedAsItsOwnNoValueFlagsSay() throws Exception {
        final int size = 150;
        final TileMatrix matrix = new TileMatrix(0, 0, size, size);
        matrix.novalueFlags = new boolean[size][size];
        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                matrix.novalueFlags[r][c] = (r + c) % 2 == 0;
            }
        }
        final MapImage mapImage = new MapImage();
        mapImage.image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Map map = (Map) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Map.class },
                (proxy, method, args) -> method.getName().equals("viewByBounds") ? mapImage : null);
        MapParameter parameter = new MapParameter();
        parameter.viewer = new Rectangle(0, 0, 1, 1);
        parameter.backgroundStyle = new Style();
        final AtomicInteger wrong = new AtomicInteger();
        BigTileGenerator.GenerateBigTileEventHandler handler = (image, startColumn, startRow, columnCount, rowCount,
                bounds, info, version, colorType) -> {
            if (matrix.novalueFlags[startRow][startColumn] != (colorType == TileColorType.NOFEATURESPIC)) {
                wrong.incrementAndGet();
            }
        };

        BigTileGenerator generator = new BigTileGenerator("world", 8);
        generator.setBigImageSize(1);
        generator.setTileSize(1);
        try {
            for (int i = 0; i < 20; i++) {
                generator.generate(matrix, new Point2D(0, 0), BigDecimal.ONE, BigDecimal.ONE, new ImageOutputOption(),
                        "v1", parameter, map, handler).get();
            }
        } finally {
            generator.dispose();
        }

        assertEquals(0, wrong.get());
    }
}
