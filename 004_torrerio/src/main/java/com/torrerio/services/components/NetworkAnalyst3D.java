/*
 * Declares 3D facility analysis over named network data: critical-facility searches upward, sink
 * and source searches, and upstream and downstream traces. Each of these comes as an edge (arc ID)
 * variant and a node ID variant. Every analysis takes the data name and a FacilityAnalystParameter
 * and returns a FacilityAnalyst3DResult. Separate methods reload a scene's model with a boolean
 * outcome, list network data names and return the content of one data name.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.FacilityAnalyst3DContent;
import com.torrerio.services.components.commontypes.FacilityAnalyst3DResult;
import com.torrerio.services.components.commontypes.FacilityAnalystParameter;

public interface NetworkAnalyst3D {
    public boolean reloadModel(String sceneName);

    public String[] getNetworkDataNames();

    /**
     * The two critical-facility methods take arrays of IDs plus a connect count, whereas the other
     * searches take a single ID and a weight field name.
     */
    public FacilityAnalyst3DResult findCriticalFacilitiesUpFromEdge(String dataName, int[] arcIDs, int connectCount, FacilityAnalystParameter param);

    public FacilityAnalyst3DResult findCriticalFacilitiesUpFromNode(String dataName, int[] nodeIDs, int connectCount, FacilityAnalystParameter param);

    public FacilityAnalyst3DResult findSinkFromEdge(String dataName, int arcID, String weightFiledName, FacilityAnalystParameter param);

    public FacilityAnalyst3DResult findSinkFromNode(String dataName, int nodeID, String weightFiledName, FacilityAnalystParameter param);

    public FacilityAnalyst3DResult traceUpFromEdge(String dataName, int arcID, String weightFiledName, FacilityAnalystParameter param);

    public FacilityAnalyst3DResult traceUpFromNode(String dataName, int nodeID, String weightFiledName, FacilityAnalystParameter param);

    public FacilityAnalyst3DResult traceDownFromEdge(String dataName, int arcID, String weightFiledName, FacilityAnalystParameter param);

    public FacilityAnalyst3DResult traceDownFromNode(String dataName, int nodeID, String weightFiledName, FacilityAnalystParameter param);

    public FacilityAnalyst3DResult findSourceFromEdge(String dataName, int arcID, String weightFiledName, FacilityAnalystParameter param);

    public FacilityAnalyst3DResult findSourceFromNode(String dataName, int nodeID, String weightFiledName, FacilityAnalystParameter param);

    public FacilityAnalyst3DContent getContent(String dataName);
}
