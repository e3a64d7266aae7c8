package com.torrerio.services.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 跟踪图层：按名称保存要高亮显示的目标。
 */
public class TrackingLayer implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 高亮目标，键为目标名称。
     */
    public HashMap<String, HighlightTarget> highlightTargets;

    public TrackingLayer() {
    }

    /**
     * Each target and its lists are new, but the geometries, the style and the ID lists inside the
     * map are shared with the source. A null entry becomes an empty target.
     */
    public TrackingLayer(TrackingLayer trackingLayer) {
        if (trackingLayer.highlightTargets != null) {
            highlightTargets = new HashMap<String, HighlightTarget>();
            for (String name : trackingLayer.highlightTargets.keySet()) {
                HighlightTarget source = trackingLayer.highlightTargets.get(name);
                HighlightTarget target = new HighlightTarget();
                if (source != null) {
                    target.style = source.style;
                    if (source.geometries != null) {
                        target.geometries = new ArrayList<Geometry>(source.geometries);
                    }
                    if (source.geometryIds != null) {
                        target.geometryIds = new HashMap<String, ArrayList>(source.geometryIds);
                    }
                }
                highlightTargets.put(name, target);
            }
        }
    }

    /**
     * 一个高亮目标：几何对象、按图层名给出的对象 ID，以及高亮风格。
     */
    public class HighlightTarget implements Serializable {
        /**
         * An inner, non-static class: every target holds a reference to the TrackingLayer that
         * created it.
         */
        private static final long serialVersionUID = 1L;

        public ArrayList<Geometry> geometries;

        public HashMap<String, ArrayList> geometryIds;

        public Style style;
    }
}
