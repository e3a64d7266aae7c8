/*
 * Pairs one mapping-side layer and its name with the owning LayersUpdater. Through that owner a
 * single layer's service-side descriptor can be read, replaced or have its visibility switched.
 */
package com.torrerio.services.providers;

public class LayerUpdater {
  private LayersUpdater layersUpdater;
  private com.torrerio.mapping.Layer layer;
  private String layerName;

  public LayerUpdater(LayersUpdater layersUpdater, String name, com.torrerio.mapping.Layer layer) {
    this.layersUpdater = layersUpdater;
    this.layerName = name;
    this.layer = layer;
  }

  public com.torrerio.mapping.Layer getUGOLayer() {
    return this.layer;
  }

  /**
   * The descriptor is looked up by name on each call, so it reflects any replacement made through
   * update().
   */
  public com.torrerio.services.components.commontypes.Layer getiServerLayer() {
    return this.layersUpdater.getiServerLayer(this.layerName);
  }

  /**
   * The owner matches on newLayer.name, not on this updater's layerName.
   */
  public void update(com.torrerio.services.components.commontypes.Layer newLayer) {
    this.layersUpdater.updateLayer(newLayer);
  }

  /**
   * Both the descriptor flag and the mapping layer change only when the descriptor's flag differs
   * from the requested value. If they already agree, nothing is touched.
   */
  public void setVisible(boolean visible) {
    com.torrerio.services.components.commontypes.Layer iServerLayer = this.layersUpdater.getiServerLayer(this.layerName);
    if (iServerLayer.visible == visible) {
      return;
    }

    iServerLayer.visible = visible;
    this.layer.setVisible(visible);
  }

  public String getName() {
    return this.layerName;
  }
}
