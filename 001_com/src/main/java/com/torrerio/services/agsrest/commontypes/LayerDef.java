/*
 * Per-layer query definition: a layer id with a where clause and an output field list.
 */
package com.torrerio.services.agsrest.commontypes;

public class LayerDef {
    public int layerId;
    public String where;
    public String outFields;
}
