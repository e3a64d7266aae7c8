/*
 * Tracks a group of tiles grown outward from one starting tile, along with the outer edges of the
 * group, so a caller can find the neighbouring tiles that touch the group and the sides along
 * which they touch. Each tile contributes four edges keyed by tile index and side.
 * getAdjacentTiles maps every outer edge to the tile across it and merges edges that reach the
 * same tile. addTile takes one of those adjacent tiles, adds its sides that do not face the group
 * and removes the group edges it now covers. Indices are copied on the way in and on the way out.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TileIndex;
import com.torrerio.services.components.impl.AdjacentTileIndex.AdjacentEdge;
import com.torrerio.services.util.IterableUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class MultiTile {

    /**
     * Every tile added so far, in insertion order, beginning with the starting tile.
     */
    private List<TileIndex> tiles = new ArrayList<TileIndex>();

    /**
     * Outer boundary edges of the group. Two Edge objects are equal when both the tile index and
     * the side match, so the set holds each side at most once.
     */
    private Set<Edge> edges = new HashSet<Edge>();

    public MultiTile(TileIndex tileIndex) {
        tiles.add(new TileIndex(tileIndex));

        edges.add(new Edge(tileIndex, EdgeType.LEFT));
        edges.add(new Edge(tileIndex, EdgeType.BOTTOM));
        edges.add(new Edge(tileIndex, EdgeType.RIGHT));
        edges.add(new Edge(tileIndex, EdgeType.TOP));
    }

    public AdjacentTileIndex[] getAdjacentTiles() {
        final Map<TileIndex, AdjacentTileIndex> adjacentMap = new HashMap<TileIndex, AdjacentTileIndex>();

        IterableUtil.iterate(edges, new IterableUtil.Visitor<Edge>() {
            public boolean visit(Edge edge) {
                AdjacentTileIndex adjacentTileIndex = toAdjacentTile(edge);
                TileIndex mappedIndex = new TileIndex(adjacentTileIndex);
                // Several outer edges can face the same outside tile. Example: with group tiles
                // (row 0, col 0), (0, 1) and (1, 1), tile (1, 0) is reached from the BOTTOM edge
                // of (0, 0) and from the LEFT edge of (1, 1). That gives one entry whose
                // adjacentEdges grows to hold both TOP and RIGHT. The key is a plain TileIndex
                // copy of the neighbour's position.
                if (adjacentMap.containsKey(mappedIndex)) {
                    AdjacentTileIndex value = adjacentMap.get(mappedIndex);
                    AdjacentEdge[] newAdjacentEdges = Arrays.copyOf(value.adjacentEdges,
                            value.adjacentEdges.length + 1);
                    newAdjacentEdges[newAdjacentEdges.length - 1] = adjacentTileIndex.adjacentEdges[0];
                    value.adjacentEdges = newAdjacentEdges;
                } else {
                    adjacentMap.put(mappedIndex, adjacentTileIndex);
                }

                return false;
            }
        });

        Collection<AdjacentTileIndex> adjacentTiles = adjacentMap.values();
        return adjacentTiles.toArray(new AdjacentTileIndex[adjacentTiles.size()]);
    }

    private AdjacentTileIndex toAdjacentTile(Edge edge) {
        // Starts from the owner tile's index and shifts it one step across the edge; TOP
        // decrements rowIndex and BOTTOM increments it. The single recorded edge is the
        // neighbour's side that touches the owner.
        AdjacentTileIndex adjacentTile = new AdjacentTileIndex(edge.ownerTile, new AdjacentEdge[1]);
        switch (edge.edgeType) {
            case TOP: // owner.topEdge == adjacent.bottomEdge
                --adjacentTile.rowIndex;
                adjacentTile.adjacentEdges[0] = AdjacentEdge.BOTTOM;
                break;
            case LEFT:// owner.leftEdge == adjacent.rightEdge
                --adjacentTile.columnIndex;
                adjacentTile.adjacentEdges[0] = AdjacentEdge.RIGHT;
                break;
            case BOTTOM:// owner.bottomEdge == adjacent.topEdge
                ++adjacentTile.rowIndex;
                adjacentTile.adjacentEdges[0] = AdjacentEdge.TOP;
                break;
            case RIGHT:// owner.rightEdge == adjacent.leftEdge
                ++adjacentTile.columnIndex;
                adjacentTile.adjacentEdges[0] = AdjacentEdge.LEFT;
                break;
            default:
                break;
        }
        return adjacentTile;
    }

    /**
     * The argument is expected to come from getAdjacentTiles, with adjacentEdges listing every
     * side of the new tile that touches the group. Unlisted sides become new outer edges, and each
     * listed side removes the matching group edge. Continuing the example, adding (1, 0) with TOP
     * and RIGHT adds its LEFT and BOTTOM edges and removes (0, 0) BOTTOM and (1, 1) LEFT. Added
     * and removed edges belong to different tiles, so the order of addAll and removeAll does not
     * change the result.
     */
    public void addTile(AdjacentTileIndex adjacentTileIndex) {
        tiles.add(new TileIndex(adjacentTileIndex));
        List<Edge> neighborEdges = neighborEdges(adjacentTileIndex);
        List<Edge> missingEdges = missingEdges(adjacentTileIndex);
        edges.addAll(missingEdges);
        edges.removeAll(neighborEdges);
    }

    private List<Edge> missingEdges(AdjacentTileIndex adjacentTileIndex) {
        final Set<AdjacentEdge> adjacentEdges = new HashSet<AdjacentEdge>(Arrays.asList(adjacentTileIndex.adjacentEdges));
        List<Edge> missingEdges = new ArrayList<Edge>();

        if (!adjacentEdges.contains(AdjacentEdge.BOTTOM)) {
            missingEdges.add(new Edge(adjacentTileIndex, EdgeType.BOTTOM));
        }
        if (!adjacentEdges.contains(AdjacentEdge.LEFT)) {
            missingEdges.add(new Edge(adjacentTileIndex, EdgeType.LEFT));
        }
        if (!adjacentEdges.contains(AdjacentEdge.RIGHT)) {
            missingEdges.add(new Edge(adjacentTileIndex, EdgeType.RIGHT));
        }
        if (!adjacentEdges.contains(AdjacentEdge.TOP)) {
            missingEdges.add(new Edge(adjacentTileIndex, EdgeType.TOP));
        }
        return missingEdges;
    }

    private List<Edge> neighborEdges(AdjacentTileIndex adjacentTileIndex) {
        List<Edge> neighborEdges = new ArrayList<Edge>();
        for (AdjacentEdge adjacentEdge : adjacentTileIndex.adjacentEdges) {
            // Each listed side names the group tile across it and that tile's opposite side; for
            // example, TOP gives the BOTTOM edge of the tile one row up. This mirrors
            // toAdjacentTile, so the rebuilt Edge equals the one held in edges. Changing
            // edge.ownerTile leaves the argument untouched because Edge stores a copy.
            Edge edge = new Edge(adjacentTileIndex, null);
            switch (adjacentEdge) {
                case BOTTOM:
                    ++edge.ownerTile.rowIndex;
                    edge.edgeType = EdgeType.TOP;
                    break;
                case LEFT:
                    --edge.ownerTile.columnIndex;
                    edge.edgeType = EdgeType.RIGHT;
                    break;
                case RIGHT:
                    ++edge.ownerTile.columnIndex;
                    edge.edgeType = EdgeType.LEFT;
                    break;
                case TOP:
                    --edge.ownerTile.rowIndex;
                    edge.edgeType = EdgeType.BOTTOM;
                    break;
                default:
                    break;
            }
            neighborEdges.add(edge);
        }

        return neighborEdges;
    }

    public TileIndex[] getAllTile() {
        // Each stored index is replaced by a fresh copy in the returned array, so callers cannot
        // change the group's own tiles through it.
        TileIndex[] allTileIndexs = tiles.toArray(new TileIndex[tiles.size()]);
        for (int i = 0; i < allTileIndexs.length; ++i) {
            TileIndex tileIndex = allTileIndexs[i];
            allTileIndexs[i] = new TileIndex(tileIndex);
        }
        return allTileIndexs;
    }

    private static enum EdgeType {
        LEFT, BOTTOM, RIGHT, TOP
    }

    /**
     * One side of one tile. Both equals and hashCode use the tile index and the side, which lets
     * the HashSet and removeAll match edges rebuilt by neighborEdges.
     */
    private static class Edge {
        public TileIndex ownerTile;

        public EdgeType edgeType;

        public Edge(TileIndex ownerTile, EdgeType edgeType) {
            super();
            this.ownerTile = new TileIndex(ownerTile);
            this.edgeType = edgeType;
        }

        @Override
        public String toString() {
            return ownerTile.toString() + ";" + (edgeType == null ? "null" : edgeType.name());
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Edge)) {
                return false;
            }
            Edge other = (Edge) obj;
            return new EqualsBuilder().append(this.ownerTile, other.ownerTile).append(this.edgeType, other.edgeType)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(this.ownerTile).append(this.edgeType).toHashCode();
        }
    }

    // 获取整个组合后图块的外接多边形
    public Geometry getRegion(Point2D leftTop, BigDecimal tileBoundsWidth, BigDecimal tileBoundsHeight) {
        return null;
    }

}
