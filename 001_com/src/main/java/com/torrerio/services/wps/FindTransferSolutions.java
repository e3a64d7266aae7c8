/*
 * Answers a WPS Execute request for ranked transfer solutions. A parameter object with default
 * values is handed to the inherited setParam together with the request inputs. The analyst is then
 * queried by coordinates or by stop IDs, on the named network or, when no name was given, on its
 * first one. The flow matches the single-route request except that the analysis options travel
 * with each call.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.TrafficTransferAnalyst;
import com.torrerio.services.components.commontypes.TrafficTransferAnalystParameter;
import com.torrerio.services.components.commontypes.TransferPreference;
import com.torrerio.services.components.commontypes.TransferSolutions;
import com.torrerio.services.components.commontypes.TransferTactic;

import net.opengis.wps.v_1_0_0.Execute;

public class FindTransferSolutions extends FindTransfer {

    public FindTransferSolutions() {
        super();
    }

    /**
     * The defaults are five solutions, no transfer preference, the least-time tactic and a walking
     * ratio of 10. They are given to setParam along with the inputs. Nothing is built or forwarded
     * when the request has no data inputs.
     */
    private void setInputParamsWithDefaults(Execute execute) throws OGCException {
        if (execute.isSetDataInputs()) {
            TrafficTransferAnalystParameter trafficTransferAnalystParameter = new TrafficTransferAnalystParameter();
            trafficTransferAnalystParameter.solutionCount = 5;
            trafficTransferAnalystParameter.transferPreference = TransferPreference.NONE;
            trafficTransferAnalystParameter.transferTactic = TransferTactic.LESS_TIME;
            trafficTransferAnalystParameter.walkingRatio = 10;

            setParam(execute.getDataInputs().getInput(), trafficTransferAnalystParameter);
        }
    }

    /**
     * @param trafficTransferAnalystImpl
     * @param execute
     * @return （ TransferSolutions）最佳换乘方案
     * @throws OGCException
     */
    public TransferSolutions execute(TrafficTransferAnalyst trafficTransferAnalystImpl, Execute execute)
            throws OGCException {
        TransferSolutions transferSolutions = null;
        if (trafficTransferAnalystImpl != null) {
            setInputParamsWithDefaults(execute);
            // A null network name falls back to the first name the analyst reports.
            String networkName = getNetworkName() == null ? trafficTransferAnalystImpl.getNames().get(0) : getNetworkName();
            // Both positions must be set to search by coordinates; otherwise the stop IDs are
            // used, with the same parameter object either way.
            if (getStartPosition() != null && getEndPosition() != null) {
                transferSolutions = trafficTransferAnalystImpl.findTransferSolutions(networkName,
                        getStartPosition(), getEndPosition(), getTrafficTransferAnalystParameter());
            } else {
                transferSolutions = trafficTransferAnalystImpl.findTransferSolutions(networkName, getStartStopID(),
                        getEndStopID(), getTrafficTransferAnalystParameter());
            }
        } else {
            // A null analyst is rejected as an InvalidParameterValue error before any input is
            // read.
            throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.Component.null",
                    "TrafficTransferAnalyst"), "InvalidParameterValue", null);
        }

        return transferSolutions;
    }
}
