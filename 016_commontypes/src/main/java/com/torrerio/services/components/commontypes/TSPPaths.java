package com.torrerio.services.components.commontypes;

import java.util.ArrayList;

/**
 * The travelling salesman paths a network analysis found, in the order of its requests.
 */
public class TSPPaths extends ArrayList<TSPPath> {

    private static final long serialVersionUID = 1L;

    /**
     * Plain ArrayList: order and duplicates are kept, null paths accepted.
     */
    public TSPPaths() {
    }
}
