package com.torrerio.services.protocols.wfs;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the IDs of the features an insert added, together with the handle of that insert.
 */
public class InsertResult {
    /**
     * The IDs of the inserted features.
     */
    public List<String> featureID = new ArrayList<String>();

    /**
     * A handle that identifies the insert operation.
     */
    public String handle;
}
