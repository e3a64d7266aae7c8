/*
 * Describes one leg of a transit plan: either a walk or a ride on a line from a boarding stop to
 * an alighting stop, with positions, route geometry, first and last times, fare and duration. The
 * copy constructor rebuilds the two positions and the route through their own copy constructors
 * and assigns every other field as it is. equals compares all nineteen fields and hashCode hashes
 * the same nineteen, so equal legs always hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 公交换乘的导航信息。
 * </p>
 * <p>
 * 包括：乘坐公共汽车的方案、步行的方案、出入站口信息等。<br>
 * 如果是乘坐公共汽车，会有上下车的站点信息，乘坐的线路， 如果是步行，则为步行的路径等。
 * </p>
 */
public class TransferGuideItem implements Serializable {

    private static final long serialVersionUID = 7874250687294366773L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * 行程长度
     */
    public double distance;
    /**
     * 下车站索引
     */
    public int endIndex;
    /**
     * 下车站名称
     */
    public String endStopName;
    /**
     * 下车站别名
     */
    public String endStopAliasName;
    /**
     * 下车站坐标
     */
    public Point2D endPosition;
    /**
     * 公交线路号
     */
    public String lineName;
    /**
     * 公交线路别名
     */
    public String lineAliasName;
    /**
     * 公交线路类型
     */
    public int lineType;
    /**
     * 行程走过的站点数
     */
    public int passStopCount;
    /**
     * 行程走过的路径
     */
    public Geometry route;
    /**
     * 上车站索引
     */
    public int startIndex;
    /**
     * 上车站名称
     */
    public String startStopName;
    /**
     * 上车站别名
     */
    public String startStopAliasName;
    /**
     * 上车站坐标
     */
    public Point2D startPosition;
    /**
     * 是否为步行
     */
    public boolean isWalking;
    /**
     * 该交通工具开始首班车的第一个时间
     */
    public Date firstTime;
    /**
     * 该交通工具开始末班车的末班时间
     */
    public Date lastTime;
    /**
     * 票价
     */
    public double fare;
    /**
     * 时间
     */
    public double time;

    public TransferGuideItem() {
    }

    /**
     * 拷贝构造函数。
     *
     * @param transferGuideItem 用于拷贝的源对象。
     */
    public TransferGuideItem(TransferGuideItem transferGuideItem) {
        // A null source is rejected with an IllegalArgumentException whose text comes from the
        // commontypes resource under key constructor.argument.null, filled with this class name.
        if (transferGuideItem == null) {
            throw new IllegalArgumentException(resource
                    .getMessage("constructor.argument.null", TransferGuideItem.class.getName()));
        }
        this.distance = transferGuideItem.distance;
        this.endIndex = transferGuideItem.endIndex;
        this.endStopName = transferGuideItem.endStopName;
        // Positions and route are rebuilt only when present; a null in the source leaves the field
        // null here, and the same rule applies to route and startPosition below.
        if (transferGuideItem.endPosition != null) {
            this.endPosition = new Point2D(transferGuideItem.endPosition);
        }
        this.lineName = transferGuideItem.lineName;
        this.lineType = transferGuideItem.lineType;
        this.passStopCount = transferGuideItem.passStopCount;
        if (transferGuideItem.route != null) {
            this.route = new Geometry(transferGuideItem.route);
        }
        this.startIndex = transferGuideItem.startIndex;
        this.startStopName = transferGuideItem.startStopName;
        if (transferGuideItem.startPosition != null) {
            this.startPosition = new Point2D(transferGuideItem.startPosition);
        }
        this.isWalking = transferGuideItem.isWalking;
        // Plain assignment, so the copy and the source refer to the same two Date objects.
        this.firstTime = transferGuideItem.firstTime;
        this.lastTime = transferGuideItem.lastTime;
        this.startStopAliasName = transferGuideItem.startStopAliasName;
        this.endStopAliasName = transferGuideItem.endStopAliasName;
        this.lineAliasName = transferGuideItem.lineAliasName;
        this.fare = transferGuideItem.fare;
        this.time = transferGuideItem.time;
    }

    @Override
    public boolean equals(Object obj) {
        // The identity test short-circuits; null and objects of other types fail the instanceof
        // test in equalTo.
        return obj == this || preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is Object, so this is true and Object's identity-based equals is
        // never reached.
        return TransferGuideItem.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof TransferGuideItem)) {
            return false;
        }
        TransferGuideItem obj = (TransferGuideItem) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        // EqualsBuilder compares doubles through Double.doubleToLongBits. Two NaN distances
        // therefore count as equal, while 0.0 and -0.0 do not.
        builder.append(this.distance, obj.distance);
        builder.append(this.endIndex, obj.endIndex);
        // Object fields compare null-safely: two nulls are equal, one null against a value is
        // unequal, and otherwise the field's own equals decides.
        builder.append(this.endStopName, obj.endStopName);
        builder.append(this.endPosition, obj.endPosition);
        builder.append(this.lineName, obj.lineName);
        builder.append(this.lineType, obj.lineType);
        builder.append(this.passStopCount, obj.passStopCount);
        builder.append(this.route, obj.route);
        builder.append(this.startIndex, obj.startIndex);
        builder.append(this.startStopName, obj.startStopName);
        builder.append(this.startPosition, obj.startPosition);
        builder.append(this.isWalking, obj.isWalking);
        builder.append(this.firstTime, obj.firstTime);
        builder.append(this.lastTime, obj.lastTime);
        builder.append(this.endStopAliasName, obj.endStopAliasName);
        builder.append(this.startStopAliasName, obj.startStopAliasName);
        builder.append(this.lineAliasName, obj.lineAliasName);
        builder.append(this.fare, obj.fare);
        builder.append(this.time, obj.time);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. The field order differs from equalTo,
        // with endPosition before endStopName. That only changes the hash value; consistency is
        // kept because both methods use the same field set.
        HashCodeBuilder builder = new HashCodeBuilder(11199, 11201);
        builder.append(this.distance);
        builder.append(this.endIndex);
        builder.append(this.endPosition);
        builder.append(this.endStopName);
        builder.append(this.lineName);
        builder.append(this.lineType);
        builder.append(this.passStopCount);
        builder.append(this.route);
        builder.append(this.startIndex);
        builder.append(this.startStopName);
        builder.append(this.startPosition);
        builder.append(this.isWalking);
        builder.append(this.firstTime);
        builder.append(this.lastTime);
        builder.append(this.endStopAliasName);
        builder.append(this.startStopAliasName);
        builder.append(this.lineAliasName);
        builder.append(this.fare);
        builder.append(this.time);
        return builder.toHashCode();
    }

}
