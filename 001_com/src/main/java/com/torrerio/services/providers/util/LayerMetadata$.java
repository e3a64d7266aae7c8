/*
 * Companion singleton for LayerMetadata. apply builds one from tile metadata and an array of
 * times, and unapply returns them as a pair.
 */
package com.torrerio.services.providers.util;

import geotrellis.layer.TileLayerMetadata;

import scala.None$;
import scala.Option;
import scala.Serializable;
import scala.Some;
import scala.Tuple2;

public final class LayerMetadata$ implements Serializable {
    /**
     * Assigned in the constructor, which the static block runs once when the class loads.
     */
    public static LayerMetadata$ MODULE$;

    static {
        new LayerMetadata$();
    }

    private LayerMetadata$() {
        MODULE$ = this;
    }

    @Override
    public final String toString() {
        return "LayerMetadata";
    }

    public <K> com.torrerio.services.providers.util.LayerMetadata<K> apply(TileLayerMetadata<K> rasterMetaData, long[] times) {
        return new com.torrerio.services.providers.util.LayerMetadata<K>(rasterMetaData, times);
    }

    public <K> Option<Tuple2<TileLayerMetadata<K>, long[]>> unapply(com.torrerio.services.providers.util.LayerMetadata<K> x$0) {
        // A null argument gives None instead of failing.
        return (Option) (x$0 == null ? None$.MODULE$ : new Some(new Tuple2(
                x$0.rasterMetaData(), x$0.times())));
    }

    /**
     * Deserializing returns the existing singleton, not a second instance.
     */
    private Object readResolve() {
        return MODULE$;
    }
}
