/*
 * Adds each layer id string it receives to layerNames$1 and returns the result of that add, so the
 * caller's list gains every id as the function runs over its layer ids.
 */
package com.torrerio.services.providers.util;

import java.util.List;

import scala.Serializable;
import scala.runtime.AbstractFunction1;

public final class ReaderSetAnonfunGetLayerNamesClosure3 extends AbstractFunction1<String, Object> implements Serializable {
    public static final long serialVersionUID = 0L;
    private final List layerNames$1;

    public final Boolean apply(String layerId) {
        return this.layerNames$1.add(layerId);
    }

    public ReaderSetAnonfunGetLayerNamesClosure3(ReaderSet $outer, List layerNames$1) {
        this.layerNames$1 = layerNames$1;
    }
}
