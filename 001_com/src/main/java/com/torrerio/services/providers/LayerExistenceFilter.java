/*
 * Wraps a layer-existence check as a serializable Scala function from LayerId to Boolean, asking
 * the enclosing closure's attribute store.
 */
package com.torrerio.services.providers;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

// Raw supertype: the typed apply returns a primitive, apply(Object) is the Function1 entry point.
public final class LayerExistenceFilter extends AbstractFunction1 implements Serializable {
    public static final long serialVersionUID = 0L;
    /**
     * attributeStore is read through this reference on each call, not captured at construction.
     */
    private final AttributeStoreHelperAnonfunLoadMetaDataClosure outer;

    public final boolean apply(LayerId id) {
        return outer.attributeStore.layerExists(id);
    }

    /**
     * Casts to LayerId, so other argument types throw ClassCastException.
     */
    public final Object apply(Object v1) {
        return BoxesRunTime.boxToBoolean(apply((LayerId) v1));
    }

    public LayerExistenceFilter(AttributeStoreHelperAnonfunLoadMetaDataClosure outer) {
        this.outer = outer;
    }
}
