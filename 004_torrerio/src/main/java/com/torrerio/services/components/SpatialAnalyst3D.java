package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.ViewShedResult3D;
import com.torrerio.services.components.commontypes.VisibleResult3D;

import java.util.List;

/**
 * Spatial analysis in a 3D scene: visibility between points and the view shed of a view point.
 * Each call names the scene it works in.
 */
public interface SpatialAnalyst3D {
    /**
     * These names are the values sceneName takes in the other calls.
     */
    public List<String> getSceneNames();

    /**
     * Both sides are arrays, so one call can test several points.
     */
    public VisibleResult3D[] visible(String sceneName, Point3D[] viewPoints, Point3D[] targetPoints);

    public ViewShedResult3D viewShed(String sceneName, Point3D viewPoint, Point3D targetPoint, double headingAngle,
            double pitchAngle, String resultDataset, boolean deleteExistResultDataset, boolean buildPyramid);
}
