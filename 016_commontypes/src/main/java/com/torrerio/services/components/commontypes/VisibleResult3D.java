/*
 * Line-of-sight result between a view point and a target point: the visible flag, the visible and
 * invisible parts of the line, and information about the barriers. The copy constructor rebuilds
 * every nested object, so changing a copy never reaches the source. Equality and hashing use all
 * six fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 地形通视分析结果的封装
 */
public class VisibleResult3D implements Serializable {
    /**
     * Used only for the message of the exception thrown on a null source.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    private static final long serialVersionUID = 4622244457517594670L;
    /**
     * 可视域分析可视信息
     */
    public Barrier3DInfo[] barrierInfos;
    /**
     * 不可视路线
     */
    public Geometry3D lineInvisible;
    /**
     * 可视路线
     */
    public Geometry3D lineVisible;
    /**
     * 目标点坐标
     */
    public Point3D targetPoint;
    /**
     * 观察点坐标
     */
    public Point3D viewPoint;
    /**
     * 两点是否可视
     */
    public boolean isVisible;

    /**
     * 构造函数
     */
    public VisibleResult3D() {
        // nothing.
    }

    /**
     * 拷贝构造函数
     *
     * @param result
     */
    public VisibleResult3D(VisibleResult3D result) {
        if (result == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", VisibleResult3D.class.getName()));
        }

        // A null array stays null; otherwise the copy keeps the same length, and null slots stay
        // null rather than being skipped, so indexes still match the source.
        if (result.barrierInfos != null) {
            this.barrierInfos = new Barrier3DInfo[result.barrierInfos.length];
            for (int i = 0; i < barrierInfos.length; i++) {
                if (result.barrierInfos[i] != null) {
                    this.barrierInfos[i] = new Barrier3DInfo(result.barrierInfos[i]);
                }
            }
        }

        if (result.lineInvisible != null) {
            // Each geometry is duplicated through its copy constructor instead of sharing the
            // reference.
            this.lineInvisible = new Geometry3D(result.lineInvisible);
        }

        if (result.lineVisible != null) {
            this.lineVisible = new Geometry3D(result.lineVisible);
        }

        if (result.targetPoint != null) {
            // A fresh point is built from x, y and z so the copy does not share the source's point
            // object.
            this.targetPoint = new Point3D(result.targetPoint.x, result.targetPoint.y, result.targetPoint.z);
        }

        if (result.viewPoint != null) {
            this.viewPoint = new Point3D(result.viewPoint.x, result.viewPoint.y, result.viewPoint.z);
        }

        this.isVisible = result.isVisible;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof VisibleResult3D)) {
            return false;
        }
        VisibleResult3D object = (VisibleResult3D) obj;

        // The barrier arrays are compared element by element, so copies made by the constructor
        // above compare equal to their source as long as Barrier3DInfo equality holds.
        return new EqualsBuilder().append(barrierInfos, object.barrierInfos).append(lineInvisible, object.lineInvisible)
                .append(lineVisible, object.lineVisible).append(targetPoint, object.targetPoint).append(viewPoint, object.viewPoint)
                .append(isVisible, object.isVisible).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(179, 175).append(barrierInfos).append(lineInvisible).append(lineVisible).append(targetPoint)
                .append(viewPoint).append(isVisible).toHashCode();
    }
}
