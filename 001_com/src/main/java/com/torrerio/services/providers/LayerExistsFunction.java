/*
 * Scala predicate used to filter layer ids, true when the enclosing closure's attribute store
 * reports the id as existing; the untyped apply casts and boxes for Scala collections, and a null
 * outer closure throws NullPointerException.
 */
package com.torrerio.services.providers;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class LayerExistsFunction extends AbstractFunction1 implements Serializable {
   public static final long serialVersionUID = 0L;
   private final AttributeStoreHelperAnonfunLoadMetaDataClosure outer;

   public final boolean apply(final LayerId layerId) {
      return this.outer.attributeStore.layerExists(layerId);
   }

   public final Object apply(final Object v1) {
      return BoxesRunTime.boxToBoolean(this.apply((LayerId)v1));
   }

   public LayerExistsFunction(final AttributeStoreHelperAnonfunLoadMetaDataClosure outer) {
      if (outer == null) {
         throw null;
      } else {
         this.outer = outer;
      }
   }
}
