/*
 * Answers a WPS Execute request for a single transfer route. The request inputs go to the
 * inherited setParam with no analysis parameter object. The network name falls back to the
 * analyst's first name, and the analyst is then queried either by start and end coordinates or by
 * start and end stop IDs.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.TrafficTransferAnalyst;
import com.torrerio.services.components.commontypes.TransferGuide;

import net.opengis.wps.v_1_0_0.Execute;

public class FindTransferPath extends FindTransfer {

    public FindTransferPath() {
        super();
    }    

    /**
     * Nothing is forwarded when the request carries no data inputs.
     */
    private void setInputParams(Execute execute) throws OGCException {
        if (execute.isSetDataInputs()) {
            setParam(execute.getDataInputs().getInput(), null);
        }
    }

    /**
     * @param trafficTransferAnalystImpl
     * @param execute
     * @return （TransferGuide）换乘路线
     * @throws OGCException
     */
    public TransferGuide execute(TrafficTransferAnalyst trafficTransferAnalystImpl, Execute execute)
            throws OGCException {
        TransferGuide transferGuide = null;
        if (trafficTransferAnalystImpl != null) {
            setInputParams(execute);
            // A null network name from the request means the first name returned by the analyst is
            // used.
            String networkName = getNetworkName() == null ? trafficTransferAnalystImpl.getNames().get(0) : getNetworkName();
            // Coordinates are used only when both the start and end positions are set; if either
            // is missing, the start and end stop IDs are sent instead.
            if (getStartPosition() != null && getEndPosition() != null) {
                transferGuide = trafficTransferAnalystImpl.findTransferPath(networkName, getStartPosition(),
                        getEndPosition(), getTransferLines());
            } else {
                transferGuide = trafficTransferAnalystImpl.findTransferPath(networkName, getStartStopID(),
                        getEndStopID(), getTransferLines());
            }
        } else {
            // A missing analyst is reported as an InvalidParameterValue error instead of returning
            // null.
            throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.Component.null",
                    "TrafficTransferAnalyst"), "InvalidParameterValue", null);
        }

        return transferGuide;
    }
}
