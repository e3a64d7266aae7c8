/*
 * Holds one of two GetRecords outcomes. Each constructor sets either the records response or the
 * acknowledgement and leaves the other null.
 */
package com.torrerio.services.csw;

import net.opengis.cat.csw.v_2_0_2.AcknowledgementType;
import net.opengis.cat.csw.v_2_0_2.GetRecordsResponseType;

public class GetRecordsResult {
    public GetRecordsResponseType recordsResponse;
    public AcknowledgementType acknowledgement;

    public GetRecordsResult(GetRecordsResponseType responseType) {
        this.recordsResponse = responseType;
    }

    public GetRecordsResult(AcknowledgementType acknowledgementType) {
        acknowledgement = acknowledgementType;
    }

}
