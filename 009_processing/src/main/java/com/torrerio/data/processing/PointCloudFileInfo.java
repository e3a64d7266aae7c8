/*
 * Holds the settings for one group of point cloud input files. These are the list file name,
 * position, source and target coordinate systems with conversion parameters and method, point
 * layout, separator, color mode, unit, density, classification codes, grouped file names and a
 * merged bounding box. It has no behavior of its own: each getter returns the stored reference and
 * each setter replaces it without checks or copying.
 */
package com.torrerio.data.processing;

import com.torrerio.data.BoundingBox;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.Point3D;
import com.torrerio.data.PrjCoordSys;

import java.util.ArrayList;
import java.util.HashMap;

public class PointCloudFileInfo {

    private String m_listFileName;
    private Point3D m_ptPos;
    private PrjCoordSys m_srcPrjCoordSys;
    /**
     * Starts false as a boolean field; the conversion fields below stay null until set.
     */
    private boolean m_transEnable;

    private PrjCoordSys m_desPrjCoordSys;
    private CoordSysTransParameter m_coordSysTransParameter;
    private CoordSysTransMethod m_coordSysTransMethod;

    private PointCloudInfoType m_infoType;
    private DataSeparator m_dataSeparator;
    private DataRGBMode m_RGBMode;
    private DataUnit m_dataUnit;
    @Deprecated
    private ArrayList<String> m_listPointCloudFileNames;
    @Deprecated
    private ArrayList<ArrayList<String>> m_listPointCloudLayerFileNames;

    private float m_fPointDensity;
    /**
     * Null until setArrClassify is called, and getArrClassify returns the same array rather than a
     * copy.
     */
    private int[] m_arrClassify;

    /**
     * Keys map to lists of file names; getGroupFileNames returns null until setGroupFileNames is
     * called.
     */
    private HashMap<String, ArrayList<String>> groupFileNames;

    private BoundingBox m_bboxMerged;

    {
        // The instance initializer runs before the constructor body, so this RGB default is in
        // place for every constructor.
        m_RGBMode = DataRGBMode.RGB_0_1;
    }

    /**
     * Fills the remaining defaults: space separator, degree unit, XYZ point layout, a new empty
     * bounding box and zero density.
     */
    public PointCloudFileInfo() {
        m_dataSeparator = DataSeparator.SPACE;
        m_dataUnit = DataUnit.Degree;
        m_infoType = PointCloudInfoType.XYZ;
        m_bboxMerged = new BoundingBox();
        m_fPointDensity = 0;
    }

    /**
     * @return 获取改组切片文件的所有路径
     **/
    public HashMap<String, ArrayList<String>> getGroupFileNames() {
        // Returns the map itself, so changes the caller makes show up in this object.
        return this.groupFileNames;
    }
    public void setGroupFileNames(HashMap<String, ArrayList<String>> value) {
        this.groupFileNames = value;
    }

    /**
     * @return 获取点云密度
     **/
    public float getPointDensity() {
        return this.m_fPointDensity;
    }
    public void setPointDensity(float value) {
        this.m_fPointDensity = value;
    }

    /**
     * @return 获取该结构下包含的所有类型
     **/
    public int[] getArrClassify() {
        return this.m_arrClassify;
    }
    public void setArrClassify(int[] value) {
        this.m_arrClassify = value;
    }

    /**
     * @return list文件名
     **/
    public String getListFileName() {
        return this.m_listFileName;
    }
    public void setListFileName(String value) {
        this.m_listFileName = value;
    }

    /**
     * @return 位置
     **/
    public Point3D getPosition() {
        return this.m_ptPos;
    }
    public void setPosition(Point3D value) {
        this.m_ptPos = value;
    }

    /**
     * @return 原始坐标系头
     **/
    public PrjCoordSys getSrcPrjCoordSys() {
        return this.m_srcPrjCoordSys;
    }
    public void setSrcPrjCoordSys(PrjCoordSys value) {
        this.m_srcPrjCoordSys = value;
    }

    /**
     * @return 是否进行坐标转换
     **/
    public boolean isTransEnable() {
        return this.m_transEnable;
    }
    public void setTransEnable(boolean value) {
        this.m_transEnable = value;
    }

    /**
     * @return 目标坐标系头
     **/
    public PrjCoordSys getDesPrjCoordSys() {
        return this.m_desPrjCoordSys;
    }
    public void setDesPrjCoordSys(PrjCoordSys value) {
        this.m_desPrjCoordSys = value;
    }

    /**
     * @return 坐标转换参数
     **/
    public CoordSysTransParameter getCoordSystemTransParameter() {
        return this.m_coordSysTransParameter;
    }
    public void setCoordSystemTransParameter(CoordSysTransParameter value) {
        this.m_coordSysTransParameter = value;
    }

    /**
     * @return 转换方式
     **/
    public CoordSysTransMethod getCoordSystemTransMethod() {
        return this.m_coordSysTransMethod;
    }
    public void setCoordSystemTransMethod(CoordSysTransMethod value) {
        this.m_coordSysTransMethod = value;
    }

    /**
     * @return 返回点云单个点的类型
     **/
    public PointCloudInfoType getPointInfoType() {
        return this.m_infoType;
    }
    public void setPointInfoType(PointCloudInfoType value) {
        this.m_infoType = value;
    }

    /**
     * @return 点云文件各个点之间的行分隔类型
     **/
    public DataSeparator getPointDataSeparator() {
        return this.m_dataSeparator;
    }
    public void setPointDataSeparator(DataSeparator value) {
        this.m_dataSeparator = value;
    }

    /**
     * @return 点云文件点颜色表示方式
     **/
    public DataRGBMode getPointDataRGBMode() {
        return this.m_RGBMode;
    }
    public void setPointDataRGBMode(DataRGBMode value) {
        this.m_RGBMode = value;
    }

    /**
     * @return 点云文件点的单位
     **/
    public DataUnit getPointDataUnit() {
        return this.m_dataUnit;
    }
    public void setPointDataUnit(DataUnit value) {
        this.m_dataUnit = value;
    }

    /**
     * @return 点云文件路径列表
     */
    @Deprecated
    public ArrayList<String> getPointCloudFileNamesArray() {
        // Deprecated, like the layered list below; both start null and are only read or replaced,
        // never built here.
        return this.m_listPointCloudFileNames;
    }
    @Deprecated
    public void setPointCloudFileNamesArray(ArrayList<String> value) {
        this.m_listPointCloudFileNames = value;
    }

    /**
     * @return 点云文件路径列表
     */
    @Deprecated
    public ArrayList<ArrayList<String>> getPointCloudLayerFileNamesArray() {
        return this.m_listPointCloudLayerFileNames;
    }
    @Deprecated
    public void setPointCloudLayerFileNamesArray(ArrayList<ArrayList<String>> value) {
        this.m_listPointCloudLayerFileNames = value;
    }

    /**
     * @return 该文件组的合并范围
     **/
    public BoundingBox getBBoxMerged() {
        // Not null after construction unless setBBoxMerged(null) is called; the box is returned by
        // reference.
        return this.m_bboxMerged;
    }

    public void setBBoxMerged(BoundingBox value) {
        this.m_bboxMerged = value;
    }
}
