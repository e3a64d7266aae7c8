/*
 * Builds, from a native handle, a map of four 3D points to a value read alongside each, filled
 * once at construction.
 */
package com.torrerio.data;

import java.util.HashMap;

public class GeoTetrahedron  {
    HashMap<Point3D, Double> m_points;

    // region 构造函数
    GeoTetrahedron(long handle) {
        if (handle == 0) {
            //如果句柄不可用则抛出异常
            String message = InternalResource.loadString("GeoTetrahedron", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(message);
        }
        m_points = new HashMap<Point3D, Double>();
        // Reads indexes 0 to 3; each returned array holds x, y, z, then the value stored for that
        // point.
        for (int i=0;i<4;i++){
            double[] re= GeoTetrahedronNative.jni_GetPoint(handle, i);
            Point3D point=new Point3D(re[0],re[1],re[2]);
            m_points.put(point,re[3]);
        }

    }
    public HashMap<Point3D, Double> getPoints(){
        // Returns the field itself, so callers' edits change this object's map.
        return this.m_points;
    }
    // endregion
}
