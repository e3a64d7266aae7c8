package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.List;

/**
 * A set of tiles in a tile store, described by its metadata T and holding tiles of type V, with
 * versions of its content.
 */
public interface Tileset<T extends MetaData, V extends TileInfo> {

    String getName();

    T getMetaData();

    TilesetDesc getTilesetDesc();

    List<TileVersion> getVersions();

    TileVersion createTileVersion(String desc, String parent, VersionUpdate update);

    /**
     * The only write here that declares a checked failure; delete, deleteAll and clear report none
     * to the caller.
     */
    void put(V tileInfo) throws PutTileFailedException;

    V get(Tile tile);

    boolean exists(Tile tile);

    void delete(List<Tile> tiles);

    void deleteAll();

    /**
     * Clears the tiles within the bounds.
     */
    void clear(Rectangle2D bounds);

    /**
     * Adds the given scales (with their resolutions) and bounds to the tileset; false when they cannot be added.
     */
    boolean append(double[] scaleDenominators, double[] resolutions, Rectangle2D bounds, String tileVersion);

    double findResolutionByScaleDenominator(double scaleDenominator);

    /**
     * Call when done with the tileset; nothing here says it may be used afterwards.
     */
    void close();
}
