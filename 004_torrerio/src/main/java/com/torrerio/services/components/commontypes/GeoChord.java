/*
 * A chord geometry built on an ellipse: a centre, semi-major and semi-minor axes, start and sweep
 * angles and a rotation. Both field-setting constructors tag it GeometryType.CHORD. The copy
 * constructor lets Geometry copy the inherited part and puts the centre into a new Point2D. equals
 * needs Geometry's equals to accept and then compares the six chord fields, and hashCode mixes
 * Geometry's hash with those same six.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 圆弦类
 */
public class GeoChord extends Geometry {

    /**
     * 序列化 ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 圆心
     */
    public Point2D center;
    /**
     * 长轴
     */
    public double semimajorAxis;
    /**
     * 短轴
     */
    public double semiminorAxis;
    /**
     * 起始角度
     */
    public double startAngle;
    /**
     * 扫描角度
     */
    public double sweepAngle;
    /**
     * 旋转角度
     */
    public double rotation;

    /**
     * 构造方法
     */
    public GeoChord() {
        // Only the type tag is set here; the centre stays null and every number stays 0.0 until
        // assigned.
        this.type = GeometryType.CHORD;
    }

    /**
     * 构造方法
     * 
     * @param id
     *            圆弦对象在索引中的 ID
     * @param center
     *            圆心坐标
     * @param semimajorAxis
     *            长轴长度
     * @param semiminorAxis
     *            短轴长度
     * @param startAngle
     *            起始角度
     * @param sweepAngle
     *            扫描角度
     * @param rotation
     *            旋转角度
     */
    public GeoChord(int id, Point2D center, double semimajorAxis, double semiminorAxis, double startAngle,
            double sweepAngle, double rotation) {
        this.id = id;
        this.type = GeometryType.CHORD;
        // The centre is stored by reference, so changing the caller's Point2D later also moves
        // this chord.
        this.center = center;
        this.semimajorAxis = semimajorAxis;
        this.semiminorAxis = semiminorAxis;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.rotation = rotation;
    }

    /**
     * 深拷贝方式
     * 
     * @param geoChord
     *            待拷贝对象
     */
    public GeoChord(GeoChord geoChord) {
        // Geometry's copy constructor copies the inherited fields before the chord's own ones.
        super(geoChord);
        // A new Point2D keeps the copy's centre independent of the source's; a null centre stays
        // null.
        if (geoChord.center != null) {
            this.center = new Point2D(geoChord.center);
        }
        this.semimajorAxis = geoChord.semimajorAxis;
        this.semiminorAxis = geoChord.semiminorAxis;
        this.startAngle = geoChord.startAngle;
        this.sweepAngle = geoChord.sweepAngle;
        this.rotation = geoChord.rotation;
    }

    /**
     * 获取对象的几何中心点
     * 
     * @return 对象的几何中心点
     */
    @Override
    public Point2D getCenter() {
        // Returns the stored centre object itself, so editing the result moves this chord.
        return this.center;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this || this.preEqual(obj) && this.equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // Geometry is the direct superclass, so its equals always runs and must accept obj first.
        return GeoChord.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof GeoChord)) {
            return false;
        }
        GeoChord chord = (GeoChord) objToEqual;

        EqualsBuilder builder = new EqualsBuilder();
        // The centre uses Point2D's equals and the five doubles are compared by bit pattern, so a
        // rotation of 0.0 does not match -0.0.
        builder.append(this.center, chord.center);
        builder.append(this.semimajorAxis, chord.semimajorAxis);
        builder.append(this.semiminorAxis, chord.semiminorAxis);
        builder.append(this.startAngle, chord.startAngle);
        builder.append(this.sweepAngle, chord.sweepAngle);
        builder.append(this.rotation, chord.rotation);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(3212109, 3212111);
        // Geometry's hash is folded in before the six chord fields, in the same set that equalTo
        // compares.
        builder.append(super.hashCode());
        builder.append(this.center);
        builder.append(this.semimajorAxis);
        builder.append(this.semiminorAxis);
        builder.append(this.startAngle);
        builder.append(this.sweepAngle);
        builder.append(this.rotation);
        return builder.toHashCode();
    }

}
