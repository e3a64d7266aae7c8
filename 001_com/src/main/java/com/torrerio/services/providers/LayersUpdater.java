/*
 * Keeps a service-side layer's sub-layers in step with a mapping map's Layers. layerNames,
 * layerUpdaters and subLayers are parallel lists, and when built they match ugoLayers index by
 * index. moveTo and addLayerToFirst edit all of them together, so one index keeps naming the same
 * layer in each. Each LayerUpdater calls back here to read or replace a descriptor by name.
 * hasGroupLayer, set once any layer is a LayerGroup or LayerGeotoolsGroup, changes how
 * setOtherLayerVisibleFalse decides whether to act.
 */
package com.torrerio.services.providers;

import com.torrerio.iobjects.layer.LayerGeotoolsGroup;
import com.torrerio.mapping.LayerGroup;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class LayersUpdater {
  private Layer iServerLayer;
  private Layers ugoLayers;
  /**
   * Ordered like subLayers and layerUpdaters, and used to turn a name into an index.
   */
  private List<String> layerNames;
  private List<LayerUpdater> layerUpdaters;
  /**
   * Holds the same names for fast contains. Duplicate names collapse here, so its size can be
   * smaller than the lists.
   */
  private Set<String> layerNameSet = new HashSet<>();
  private Map ugoMap;
  /**
   * Only ever switches from false to true, and it never goes back, even when layers are moved.
   */
  private boolean hasGroupLayer = false;

  public LayersUpdater(Layer iServerLayer, Map ugoMap) {
    this.iServerLayer = iServerLayer;
    this.ugoMap = ugoMap;
    this.ugoLayers = ugoMap.getLayers();
    this.initLayers();
  }

  /**
   * Reads ugoLayers.get(i) for each sub-layer index, so ugoLayers must have at least as many
   * entries, in the same order.
   */
  private void initLayers() {
    this.layerNames = new ArrayList<>();
    this.layerUpdaters = new ArrayList<>();

    for(int i = 0; i < this.iServerLayer.subLayers.size(); ++i) {
      Layer subLayer = this.iServerLayer.subLayers.get(i);
      this.layerNames.add(subLayer.name);
      this.layerNameSet.add(subLayer.name);
      com.torrerio.mapping.Layer ugoLayer = this.ugoLayers.get(i);
      if (!this.hasGroupLayer && ugoLayer instanceof LayerGroup) {
        this.hasGroupLayer = true;
      } else if (!this.hasGroupLayer && ugoLayer instanceof LayerGeotoolsGroup) {
        this.hasGroupLayer = true;
      }

      LayerUpdater updater = new LayerUpdater(this, subLayer.name, ugoLayer);
      this.layerUpdaters.add(updater);
    }

  }

  /**
   * Counts sub-layers directly, which can exceed the name set's size when names repeat.
   */
  public int getCount() {
    return this.iServerLayer.subLayers.size();
  }

  public com.torrerio.mapping.Layer getUGOLayer(int i) {
    return this.ugoLayers.get(i);
  }

  public void setOtherLayerVisibleFalse(Set<String> notSetVisibleToFalse, Set<String> notSetVisibleToFalseInGroups) {
    // Skipped only when there are no group layers and the keep-set is as large as the name set.
    // For example, with layers {a,b}, no groups and keep {a,b} nothing changes, while keep {a}
    // hides b.
    if (this.hasGroupLayer || notSetVisibleToFalse.size() != this.layerNameSet.size()) {
      com.torrerio.mapping.Layer ugoLayer;
      int i;
      // An empty keep-set hides every top-level layer and marks each matching sub-layer invisible,
      // without looking inside groups. subLayers is indexed by the ugoLayers position here.
      if (notSetVisibleToFalse.size() == 0) {
        for(i = 0; i < this.ugoLayers.getCount(); ++i) {
          ugoLayer = this.ugoLayers.get(i);
          if (ugoLayer != null) {
            ugoLayer.setVisible(false);
          }

          Layer subLayer = this.iServerLayer.subLayers.get(i);
          subLayer.visible = false;
        }
      } else {
        for(i = 0; i < this.ugoLayers.getCount(); ++i) {
          ugoLayer = this.ugoLayers.get(i);
          // A layer that is not kept is hidden in both models. A kept group has its members set
          // from notSetVisibleToFalseInGroups instead. A kept plain layer, or a null entry, is
          // left as it is.
          if (ugoLayer != null && !notSetVisibleToFalse.contains(ugoLayer.getName())) {
            ugoLayer.setVisible(false);
            Layer subLayer = this.iServerLayer.subLayers.get(i);
            subLayer.visible = false;
          } else if (ugoLayer instanceof LayerGroup) {
            this.setGroupVisible((LayerGroup)ugoLayer, notSetVisibleToFalseInGroups);
          } else if (ugoLayer instanceof LayerGeotoolsGroup) {
            this.setGeotoolsGroupVisible((LayerGeotoolsGroup)ugoLayer, notSetVisibleToFalseInGroups);
          }
        }
      }

    }
  }

  /**
   * Nested LayerGroups are handled first, then each member, the nested group included, is made
   * visible exactly when its name is in visibleNames. Unlike the top level, this also switches
   * members on.
   */
  private void setGroupVisible(LayerGroup group, Set<String> visibleNames) {
    int count = group.getCount();

    for(int i = 0; i < count; ++i) {
      if (group.get(i) instanceof LayerGroup) {
        this.setGroupVisible((LayerGroup)group.get(i), visibleNames);
      }

      if (!visibleNames.contains(group.get(i).getName())) {
        group.get(i).setVisible(false);
      } else {
        group.get(i).setVisible(true);
      }
    }

  }

  /**
   * Geotools members are matched by title rather than name, and only one level deep.
   */
  private void setGeotoolsGroupVisible(LayerGeotoolsGroup group, Set<String> visibleNames) {
    Iterator iterator = group.getLayers().iterator();

    while(iterator.hasNext()) {
      org.geotools.map.Layer layer = (org.geotools.map.Layer)iterator.next();
      if (!visibleNames.contains(layer.getTitle())) {
        layer.setVisible(false);
      } else {
        layer.setVisible(true);
      }
    }

  }

  public Set<String> getLayerNames() {
    return this.layerNameSet;
  }

  public boolean contains(String layername) {
    return this.layerNameSet.contains(layername);
  }

  /**
   * A linear search over layerNames that returns the updater at the first match, or null for an
   * unknown name.
   */
  public LayerUpdater get(String layername) {
    int index = this.layerNames.indexOf(layername);
    return index == -1 ? null : this.layerUpdaters.get(index);
  }

  public LayerUpdater get(int i) {
    return this.layerUpdaters.get(i);
  }

  /**
   * Returns null and changes nothing when the name is unknown or already at newIndex. Otherwise it
   * moves the entry in ugoLayers, layerNames, layerUpdaters and subLayers by removing then
   * inserting, so [a,b,c] with c moved to 0 becomes [c,a,b].
   */
  public LayerUpdater moveTo(String layerName, int newIndex) {
    int index = this.layerNames.indexOf(layerName);
    if (index == -1) {
      return null;
    } else if (newIndex == index) {
      return null;
    } else {
      this.ugoLayers.moveTo(index, newIndex);
      this.layerNames.remove(index);
      this.layerNames.add(newIndex, layerName);
      LayerUpdater updater = this.layerUpdaters.get(index);
      this.layerUpdaters.remove(index);
      this.layerUpdaters.add(newIndex, updater);
      LayerCollection subLayers = this.iServerLayer.subLayers;
      Layer movedLayer = subLayers.get(index);
      subLayers.remove(index);
      subLayers.add(newIndex, movedLayer);
      return updater;
    }
  }

  public Layer getiServerLayer(String layerName) {
    return this.iServerLayer.subLayers.get(layerName);
  }

  public void moveToTop(String layerName) {
    this.moveTo(layerName, 0);
  }

  /**
   * Puts the new layer at index 0 of the updaters, names and subLayers, taking its name from the
   * mapping layer. ugoLayers is not changed here.
   */
  public void addLayerToFirst(Layer addedLayer, com.torrerio.mapping.Layer addedUGOLayer) {
    String name = addedUGOLayer.getName();
    LayerUpdater updater = new LayerUpdater(this, name, addedUGOLayer);
    this.layerUpdaters.add(0, updater);
    this.layerNames.add(0, name);
    this.layerNameSet.add(name);
    this.iServerLayer.subLayers.add(0, addedLayer);
    if (!this.hasGroupLayer && addedUGOLayer instanceof LayerGroup) {
      this.hasGroupLayer = true;
    } else if (!this.hasGroupLayer && addedUGOLayer instanceof LayerGeotoolsGroup) {
      this.hasGroupLayer = true;
    }

  }

  /**
   * Replaces the sub-layer whose name equals newLayer.name in place. An unknown name is ignored,
   * and the name lists are left unchanged.
   */
  public void updateLayer(Layer newLayer) {
    int index = this.iServerLayer.subLayers.indexOf(newLayer.name);
    if (index != -1) {
      this.iServerLayer.subLayers.set(index, newLayer);
    }

  }

  public void setBounds(Rectangle2D bounds) {
    this.iServerLayer.bounds = bounds;
  }
}
