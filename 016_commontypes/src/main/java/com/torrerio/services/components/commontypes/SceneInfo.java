package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A 3D scene: its layers, camera and display settings, and the scene document (xml) it was read from.
 */
public class SceneInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public List<Layer3D> layers;

    public Camera camera;

    public double cameraFOV;

    public double maxCameraDistance;

    public double minCameraDistance;

    public Atmosphere atmosphere;

    public Fog fog;

    public double fogVisibleAltitude;

    public LatLonGrid latLonGrid;

    public boolean scaleLegendVisible;

    public SceneType sceneType;

    public double terrainExaggeration;

    public ArrayList<Geometry> clipRegions;

    public String xml;

    public SceneInfo() {
    }

    /**
     * Layers, camera, atmosphere, fog and grid are copied object by object. clipRegions gets a new
     * list that holds the same Geometry objects, so editing a region shows in both scenes. A null
     * source throws NullPointerException.
     */
    public SceneInfo(SceneInfo sceneInfo) {
        this.name = sceneInfo.name;
        if (sceneInfo.layers != null) {
            this.layers = new ArrayList<>();
            for (Layer3D layer : sceneInfo.layers) {
                // Null layers stay null, so positions in the list are kept.
                this.layers.add(layer == null ? null : layer.copy());
            }
        }
        this.camera = sceneInfo.camera == null ? null : new Camera(sceneInfo.camera);
        this.cameraFOV = sceneInfo.cameraFOV;
        this.maxCameraDistance = sceneInfo.maxCameraDistance;
        this.minCameraDistance = sceneInfo.minCameraDistance;
        this.atmosphere = sceneInfo.atmosphere == null ? null : new Atmosphere(sceneInfo.atmosphere);
        this.fog = sceneInfo.fog == null ? null : new Fog(sceneInfo.fog);
        this.fogVisibleAltitude = sceneInfo.fogVisibleAltitude;
        this.latLonGrid = sceneInfo.latLonGrid == null ? null : new LatLonGrid(sceneInfo.latLonGrid);
        this.scaleLegendVisible = sceneInfo.scaleLegendVisible;
        this.sceneType = sceneInfo.sceneType;
        this.terrainExaggeration = sceneInfo.terrainExaggeration;
        this.clipRegions = sceneInfo.clipRegions == null ? null : new ArrayList<>(sceneInfo.clipRegions);
        this.xml = sceneInfo.xml;
    }

    public SceneInfo copy() {
        return new SceneInfo(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SceneInfo)) {
            return false;
        }
        SceneInfo t = (SceneInfo) obj;
        return new EqualsBuilder().append(name, t.name).append(layers, t.layers).append(camera, t.camera).append(cameraFOV, t.cameraFOV)
                .append(maxCameraDistance, t.maxCameraDistance).append(minCameraDistance, t.minCameraDistance)
                .append(atmosphere == null ? null : atmosphere.visible, t.atmosphere == null ? null : t.atmosphere.visible)
                .append(fog, t.fog).append(fogVisibleAltitude, t.fogVisibleAltitude).append(latLonGrid, t.latLonGrid)
                .append(scaleLegendVisible, t.scaleLegendVisible).append(sceneType, t.sceneType)
                .append(terrainExaggeration, t.terrainExaggeration).append(clipRegions, t.clipRegions).append(xml, t.xml).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes only a subset of the fields that equals compares. This is allowed, since equal
        // scenes still agree on these five, but any field added here must also be compared in
        // equals.
        return new HashCodeBuilder(1165, 1167).append(name).append(layers).append(camera).append(sceneType).append(xml).toHashCode();
    }
}
