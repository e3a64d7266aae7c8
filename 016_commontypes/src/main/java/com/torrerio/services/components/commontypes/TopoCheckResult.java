package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * The result of a topology error check of datasets, as the check's REST resource keeps it in its
 * repository and hands it back.
 */
public class TopoCheckResult implements Serializable {

    /**
     * Changing this number makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

}
