/*
 * Singleton factory and extractor for GeotrellisLayerMetadata in Scala companion style: apply
 * builds an instance from tile-layer metadata and times, and unapply returns None for null or Some
 * holding both fields.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.TileLayerMetadata;

import scala.None$;
import scala.Option;
import scala.Serializable;
import scala.Some;
import scala.Tuple2;

public  final class GeotrellisLayerMetadata$ implements Serializable {
   public static GeotrellisLayerMetadata$ MODULE$;

   static {
      new GeotrellisLayerMetadata$();
   }

   @Override
   public final String toString() {
      return "GeotrellisLayerMetadata";
   }

   public <K> GeotrellisLayerMetadata<K> apply(final TileLayerMetadata<K> rasterMetaData, final long[] times) {
      return new GeotrellisLayerMetadata<>(rasterMetaData, times);
   }

   public <K> Option<Tuple2<TileLayerMetadata<K>, long[]>> unapply(final GeotrellisLayerMetadata<K> x$0) {
      return x$0 == null ? (Option) None$.MODULE$
            : (Option) new Some(new Tuple2(x$0.rasterMetaData(), x$0.times()));
   }

   /**
    * Deserialization returns the existing singleton instead of a second instance.
    */
   private Object readResolve() {
      return MODULE$;
   }

   /**
    * The constructor stores itself in MODULE$, so the instance made by the static block becomes
    * the singleton.
    */
   private GeotrellisLayerMetadata$() {
      MODULE$ = this;
   }
}
