/*
 * Exposes two static point cloud helpers that delegate to PointCloudCacheBuilderNative, one
 * splitting a PCL file and returning its bounds and one merging sub-SCP files.
 */
package com.torrerio.data.processing;

import com.torrerio.data.BoundingBox;
import com.torrerio.data.Environment;
import com.torrerio.data.Point3D;

public abstract class PointCloudProcessor extends InternalHandleDisposable{
	static {
		// Runs once when the class initializes, before splitFile or mergeSubSCP can reach a native
		// method.
		Environment.LoadWrapJ();
	}

    /**
     * @param pclFile PCL文件绝对路径
     * @param outputFolder 输出文件夹绝对路径
     * @param value 金字塔组织方式
     * @param level 切分层数
     * @param nodeCapacity 分块大小
     * @return 拆分后的范围
     */
    public static BoundingBox splitFile(String pclFile, String outputFolder, PyramidSplitType value, int level, int nodeCapacity) {
        BoundingBox boundingBox;
        // The result holds six values: minimum x, y, z, then maximum x, y, z. For example, {0, 0,
        // 0, 10, 20, 5} gives a box from (0, 0, 0) to (10, 20, 5). The pyramid split value, level
        // and node capacity fill the last three numeric arguments in that order.
        double[] boundPoint = PointCloudCacheBuilderNative.jni_SplitFile(pclFile, outputFolder, value.value(), level, nodeCapacity);
        Point3D pointMin = new Point3D();
        Point3D pointMax = new Point3D();
        pointMin.x = boundPoint[0];
        pointMin.y = boundPoint[1];
        pointMin.z = boundPoint[2];
        pointMax.x = boundPoint[3];
        pointMax.y = boundPoint[4];
        pointMax.z = boundPoint[5];
        boundingBox = new BoundingBox(pointMin, pointMax);
        return boundingBox;
    }

    /**
     * 合并子文件夹下的子Scp
     * @param folder 文件夹绝对路径
     * @param name 文件名称
     */
    public static void mergeSubSCP(String folder, String name) {
        PointCloudCacheBuilderNative.jni_MergeSubSCP(folder, name);
    }
}
