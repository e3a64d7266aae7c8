/*
 * Pairs network analysis settings with an end-node flag. The constructor fills the settings with a
 * new NetworkAnalystParam so they start non-null.
 */
package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

class TSPPathParam implements Serializable {

    private static final long serialVersionUID = 1L;

    public NetworkAnalystParam networkAnalystParam;

    public boolean isEndNodeAssigned;

    public TSPPathParam() {
        this.networkAnalystParam = new NetworkAnalystParam();
    }

}
