/*
 * Contract for GetRecords producers: take a provider address, initialise, execute.
 */
package com.torrerio.services.csw;

import com.torrerio.services.OGCException;

public interface GenerateRecords {

    public void setAddress(String providerURL);

    public void init() throws OGCException;

    public GetRecordsResult execute() throws OGCException;

}
