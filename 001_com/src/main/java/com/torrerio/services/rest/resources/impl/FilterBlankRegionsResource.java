/*
 * Returns the blank regions of a tile job whose mark type equals the one each subclass supplies,
 * sliced by the inherited fromIndex and toIndex. tileMaster, jobId and scale come from
 * BlankRegionsResource. Missing tile info or a missing regions array yields an empty list.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.BlankRegion;
import com.torrerio.services.components.commontypes.BlankTileInfo;
import com.torrerio.services.components.commontypes.MarkType;
import com.torrerio.services.util.IterableUtil;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public abstract class FilterBlankRegionsResource extends BlankRegionsResource {
    public FilterBlankRegionsResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD"));
    }

    @Override
    public Object getResourceContent() {
        BlankTileInfo blankTileInfo = tileMaster.getBlankTileInfos(jobId, scale, 0, -1);
        List<BlankRegion> regions = new ArrayList<BlankRegion>();
        if (blankTileInfo == null || blankTileInfo.blankRegions == null) {
            return regions;
        }
        return filterRegions(blankTileInfo.blankRegions, regions, fromIndex, toIndex);
    }

    private List<BlankRegion> filterRegions(BlankRegion[] blankRegions, final List<BlankRegion> regions,
            int fromIndex, int toIndex) {
        collectMatchingRegions(blankRegions, regions);
        // Clamps the bounds to the matched list; for example, with 5 matches, fromIndex -2 becomes
        // 0 and toIndex 10 or -1 becomes 5. If the clamped fromIndex is still above toIndex,
        // subList throws IllegalArgumentException.
        fromIndex = fromIndex < 0 ? 0 : Math.min(fromIndex, regions.size());
        toIndex = (toIndex < 0 || toIndex > regions.size()) ? regions.size() : toIndex;
        // Returns a view backed by the regions list, not a copy.
        return regions.subList(fromIndex, toIndex);
    }

    private void collectMatchingRegions(BlankRegion[] blankRegions, final List<BlankRegion> regions) {
        IterableUtil.iterate(blankRegions, new IterableUtil.Visitor<BlankRegion>() {
            @Override
            public boolean visit(BlankRegion value) {
                // Null entries are skipped, and the subclass's mark type is fetched again for
                // every region compared.
                if (null != value && buildBaseVariableMap().equals(value.markType)) {
                    regions.add(value);
                }
                return false;
            }
        });
    }

    /**
     * Each subclass supplies the mark type that regions must equal to be returned.
     */
    abstract MarkType buildBaseVariableMap();
}
