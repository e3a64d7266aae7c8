package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TileBoundle;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.prep.PreparedGeometry;
import org.locationtech.jts.geom.prep.PreparedGeometryFactory;

/**
 * The tiles of one resolution that a polygon covers: row by row (rows count down from the tile
 * origin), each run of neighbouring tiles that share area with the polygon is handed to the
 * handler as one {@link TileBoundle}.
 */
public class PolygonTileCaculator {
    private Parameter parameter;

    public PolygonTileCaculator(Parameter parameter) {
        this.parameter = parameter;
    }

    public void caculate() {
        org.locationtech.jts.geom.Geometry polygon = GeoPackageGeometryConversion.getJtsGeometry(parameter.polygon);
        PreparedGeometry prepared = PreparedGeometryFactory.prepare(polygon);
        Envelope bounds = polygon.getEnvelopeInternal();
        // Only the tiles of the polygon's bounding box are tested.
        TileMatrix matrix = TileMatrixUtil.getTileMatrix(parameter.tileOrigin, parameter.tileWidth, parameter.tileHeight,
                bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY());
        GeometryFactory factory = new GeometryFactory();
        int firstColumn = matrix.startingIndex.columnIndex;
        // Rows grow downward from the origin, matching top = origin.y - row * tileHeight in
        // sharesArea.
        for (int row = matrix.startingIndex.rowIndex; row < matrix.startingIndex.rowIndex + matrix.rowCount; row++) {
            int runStart = -1;
            // Runs one column past the last. That extra column counts as uncovered, so a run
            // reaching the right edge is still handed over.
            for (int column = firstColumn; column <= firstColumn + matrix.columnCount; column++) {
                boolean covered = column < firstColumn + matrix.columnCount && sharesArea(prepared, factory, column, row);
                if (covered && runStart < 0) {
                    runStart = column;
                } else if (!covered && runStart >= 0) {
                    // Arguments are first column, row, last column, row, first column again, and
                    // run length. For example, if columns 3 to 5 are covered and 6 is not, the
                    // call is (3, row, 5, row, 3, 3).
                    parameter.matrixHanlder.handle(new TileBoundle(runStart, row, column - 1, row, runStart, column - runStart));
                    runStart = -1;
                }
            }
        }
    }

    private boolean sharesArea(PreparedGeometry polygon, GeometryFactory factory, int column, int row) {
        // With origin (0, 100) and 10 x 10 tiles, column 2, row 3 spans x 20 to 30 and y 60 to 70.
        double left = parameter.tileOrigin.x + column * parameter.tileWidth;
        double top = parameter.tileOrigin.y - row * parameter.tileHeight;
        org.locationtech.jts.geom.Geometry tile = factory.toGeometry(new Envelope(left, left + parameter.tileWidth,
                top - parameter.tileHeight, top));
        // Tiles that only share an edge or a corner with the polygon touch it and are left out.
        // Only shared area counts.
        return polygon.intersects(tile) && !polygon.touches(tile);
    }

    public interface TileBoundHandler {
        void handle(TileBoundle tileBoundle);
    }

    public static class Parameter {
        public Geometry polygon;
        public double resolution;
        public Point2D tileOrigin;
        public double tileWidth;
        public double tileHeight;
        public TileBoundHandler matrixHanlder;
    }
}
