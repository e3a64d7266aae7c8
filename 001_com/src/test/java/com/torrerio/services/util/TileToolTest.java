package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.commontypes.Unit;

import org.junit.Test;

/**
 * Scales and resolutions of tiled maps in their coordinate units.
 */
public class TileToolTest {

    @Test
    public void aKilometreMapAtOneKilometrePerPixelHasTheScaleOfAThousandMetres() {
        assertEquals(TileTool.resolutionToScale(1000, 96, Unit.METER), TileTool.resolutionToScale(1, 96, Unit.KILOMETER), 1e-20);
    }
}
