/*
 * Scala function, applied to one layer name at a time, that reads the layer's tile metadata from
 * an attribute store and appends a dataset description for it to a shared buffer. It resolves the
 * name through a map of layer ids, keeps the first id that exists in the store, converts the
 * stored extent and coordinate system, and hands them to the enclosing helper's getDatasetInfo.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import geotrellis.layer.SpatialKey$;
import geotrellis.layer.TileLayerMetadata;
import geotrellis.layer.TileLayerMetadata$;
import geotrellis.store.AttributeStore;
import geotrellis.store.LayerId;
import geotrellis.util.package$;
import geotrellis.vector.Extent;

import scala.Serializable;
import scala.collection.IterableLike;
import scala.collection.JavaConversions$;
import scala.collection.Seq;
import scala.collection.immutable.Map;
import scala.collection.mutable.ListBuffer;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class AttributeStoreHelperAnonfunLoadMetaDataClosure extends AbstractFunction1 implements Serializable {
   public static final long serialVersionUID = 0L;
   private final AttributeStoreHelper outer;
   /**
    * Public so that LayerExistsFunction can reach the store through this closure.
    */
   public final AttributeStore attributeStore;
   private final String dataBase;
   private final DatasourceConnectionInfo connectionInfo;
   private final Map layerNameWithId;
   private final ListBuffer dataSetInfos;

   public final boolean apply(final String layerName) {
      // Map.apply throws NoSuchElementException for an unknown name, and head throws when none of
      // the name's ids exists in the store.
      LayerId layerId = (LayerId)((IterableLike)((Seq)this.layerNameWithId.apply(layerName)).filter(new LayerExistsFunction(this))).head();
      TileLayerMetadata md = (TileLayerMetadata)this.attributeStore.readMetadata(layerId, TileLayerMetadata$.MODULE$.tileLayerMetadataDecoder(package$.MODULE$.identityComponent(), SpatialKey$.MODULE$.codecForSpatialKey()));
      String tableName = layerId.name();
      Extent originalExtent = md.extent();
      // Option.get throws when the coordinate system has no WKT form.
      PrjCoordSys origPrjCoordSys = PrjCoordSysConversionTool.parseWKT(md.crs().toWKT().get());
      Rectangle2D bounds = new Rectangle2D(originalExtent.xmin(), originalExtent.ymin(), originalExtent.xmax(), originalExtent.ymax());
      DatasetInfo datasetInfo = this.outer.getDatasetInfo(tableName, this.dataBase, this.connectionInfo, bounds, origPrjCoordSys);
      // Appends through a Java view of the buffer, so the caller's ListBuffer grows; the value
      // returned is that add call's boolean.
      return JavaConversions$.MODULE$.bufferAsJavaList(this.dataSetInfos).add(datasetInfo);
   }

   /**
    * Untyped entry used by Scala collections; it casts the argument and boxes the boolean result.
    */
   public final Object apply(final Object v1) {
      return BoxesRunTime.boxToBoolean(this.apply((String)v1));
   }

   public AttributeStoreHelperAnonfunLoadMetaDataClosure(final AttributeStoreHelper outer, final AttributeStore attributeStore, final String dataBase, final DatasourceConnectionInfo connectionInfo, final Map layerNameWithId, final ListBuffer dataSetInfos) {
      if (outer == null) {
         // throw null raises a NullPointerException.
         throw null;
      } else {
         this.outer = outer;
         this.attributeStore = attributeStore;
         this.dataBase = dataBase;
         this.connectionInfo = connectionInfo;
         this.layerNameWithId = layerNameWithId;
         this.dataSetInfos = dataSetInfos;
      }
   }
}
