/*
 * Scala function run over (layer id, resolution) entries that keeps, in shared refs, the entry
 * whose resolution is nearest an expected value. The caller must seed layerId with a non-null
 * LayerId named "notfind", so that the first entry is taken unconditionally. After the traversal
 * the refs hold the chosen id, its resolution and its distance.
 */
package com.torrerio.services.providers.util;

import geotrellis.store.LayerId;

import scala.Serializable;
import scala.Tuple2;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;
import scala.runtime.DoubleRef;
import scala.runtime.ObjectRef;

public final  class ReaderSetAnonfunFindLayerIDByNearestResolutionClosure2
extends AbstractFunction1 implements Serializable {
	
    public static final long serialVersionUID = 0L;
    private final ObjectRef layerId;
    private final DoubleRef actualRes;
    private final double expectRes;
    private final DoubleRef minDif;
    
    
    public final void apply(Tuple2<LayerId,Object> entry)
    {
      // take the entry when nothing was found yet or it is closer to the expected resolution
      boolean closer = "notfind".equals(((LayerId)this.layerId.elem).name()) || Math.abs(this.expectRes - entry._2$mcD$sp()) < this.minDif.elem;
      // All three refs change together, so they always describe one entry. For example, with
      // expected 5 and entries at 4, 7 and 5.5 in that order: 4 is taken (distance 1), 7 is
      // skipped (distance 2), and 5.5 replaces 4 (distance 0.5). Because the comparison is strict,
      // a tie keeps the earlier entry.
      this.actualRes.elem = (closer ? entry._2$mcD$sp() : this.actualRes.elem);
      this.minDif.elem = (closer ? Math.abs(this.expectRes - entry._2$mcD$sp()) : this.minDif.elem);
      this.layerId.elem = (closer ? entry._1() : (LayerId)this.layerId.elem);
    }

    public final Object apply(Object v1)
    {
      apply((Tuple2) v1);
      return BoxedUnit.UNIT;
    }
    
	public ReaderSetAnonfunFindLayerIDByNearestResolutionClosure2(ReaderSet outer, ObjectRef layerId, DoubleRef actualRes, DoubleRef minDif, double expectRes) {
		super();
		this.layerId = layerId;
	    this.actualRes = actualRes;
	    this.minDif = minDif;
	    this.expectRes = expectRes;
	
	}
}
