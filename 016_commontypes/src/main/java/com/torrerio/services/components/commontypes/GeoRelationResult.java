package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * The features (or their ids) that stand in the asked spatial relation with one source feature.
 */
public class GeoRelationResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public T source;

    /**
     * Holds the same kind as source, features or ids, as chosen by T.
     */
    public T[] result;

    public int count;

    public GeoRelationResult() {
    }
}
