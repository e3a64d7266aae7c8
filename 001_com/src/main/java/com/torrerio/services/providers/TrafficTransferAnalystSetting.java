/*
 * Holds the settings for one transfer analysis: the workspace connection, the line, stop and
 * relation sub-settings, three distance tolerances with their unit, and a multi-instance flag. The
 * copy constructor is the only copy path and clone delegates to it, so a new field has to be added
 * there and to equalTo and hashCode, or copies stop equalling their source. The checker reads a
 * copy of an instance and builds its checked subclass from it.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MultiInstanceSupported;
import com.torrerio.services.components.spi.Property;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 换乘算法配置
 *
 */
public class TrafficTransferAnalystSetting implements MultiInstanceSupported, com.torrerio.services.util.Cloneable<TrafficTransferAnalystSetting>, Serializable {
    private static final long serialVersionUID = -5580401842774264403L;
    /**
     * 资源文件
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 换乘计算名称
     */
    public String         name;
    /**
     * 换乘计算使用的工作空间连接字符串
     */
    @DataPath
    @Property(propertyName = "workspacePath")
    public String         workspaceConnectString;
    /**
     * 换乘线配置
     */
    public TransferLineSetting transferLineSetting;
    /**
     * 换乘站配置
     */
    public TransferStopSetting transferStopSetting;
    /**
     * 换乘关系配置
     */
    public TransferRelationSetting transferRelationSetting;
    /**
     * 换乘站小于距离 则合并为同一站点
     */
    public double       mergeTolerance     = 100;
    /**
     * 吸附容限
     */
    public double       snapTolerance      = 50;
    /**
     * 步行容限
     */
    public double       walkingTolerance   = 1000;

    /**
     * Unit for the three tolerances, metres by default. The checker derives a unit from the line
     * dataset's coordinate system only when this is null.
     */
    public Unit            unit          = Unit.METER;

    private boolean    isMultiInstance   = false;


    /**
     * Leaves name, connection string and all three sub-settings null, so the checker rejects an
     * instance built this way until those sub-settings are filled in.
     */
    public TrafficTransferAnalystSetting() {

    }

    /**
     * 拷贝所有信息，构造一个TrafficTransferAnalystSetting
     *
     * @param trafficTransferAnalystSetting 已存在的TrafficTransferAnalystSetting
     */
    public TrafficTransferAnalystSetting(TrafficTransferAnalystSetting trafficTransferAnalystSetting) {
        // A null source fails at once with a localized IllegalArgumentException naming this class.
        if (trafficTransferAnalystSetting == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                                                                   TrafficTransferAnalystSetting.class.getName()));
        }
        this.name = trafficTransferAnalystSetting.name;
        this.workspaceConnectString = trafficTransferAnalystSetting.workspaceConnectString;
        // Each sub-setting is rebuilt through its own copy constructor only when present, so a
        // null sub-setting stays null in the copy.
        if(trafficTransferAnalystSetting.transferLineSetting != null){
            this.transferLineSetting = new TransferLineSetting(trafficTransferAnalystSetting.transferLineSetting);
        }
        if(trafficTransferAnalystSetting.transferStopSetting != null){
            this.transferStopSetting = new TransferStopSetting(trafficTransferAnalystSetting.transferStopSetting);
        }
        if(trafficTransferAnalystSetting.transferRelationSetting != null){
            this.transferRelationSetting = new TransferRelationSetting(trafficTransferAnalystSetting.transferRelationSetting);
        }
        this.mergeTolerance = trafficTransferAnalystSetting.mergeTolerance;
        this.snapTolerance = trafficTransferAnalystSetting.snapTolerance;
        this.walkingTolerance = trafficTransferAnalystSetting.walkingTolerance;
        this.unit = trafficTransferAnalystSetting.unit;

        this.isMultiInstance = trafficTransferAnalystSetting.isMultiInstance;
    }

    @Override
    public boolean equals(Object obj) {
        // Identical references match at once; otherwise both preEqual and the field-by-field
        // comparison must pass.
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(final Object obj) {
        // The direct superclass of this class is Object, so the first test is always true and
        // super.equals is never reached.
        return TrafficTransferAnalystSetting.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(final Object objToEqual) {
        // Because this uses instanceof, a TrafficTransferAnalystSettingChecked can equal a plain
        // setting with the same values; its dataset fields are not compared.
        if (!(objToEqual instanceof TrafficTransferAnalystSetting)) {
            return false;
        }
        TrafficTransferAnalystSetting toCompare = (TrafficTransferAnalystSetting)objToEqual;
        EqualsBuilder builder = new EqualsBuilder();

        builder.append(this.name, toCompare.name);
        builder.append(this.workspaceConnectString,toCompare.workspaceConnectString);
        builder.append(this.transferLineSetting,toCompare.transferLineSetting);
        builder.append(this.transferStopSetting,toCompare.transferStopSetting);
        builder.append(this.transferRelationSetting,toCompare.transferRelationSetting);
        builder.append(this.mergeTolerance,toCompare.mergeTolerance);
        builder.append(this.snapTolerance,toCompare.snapTolerance);
        builder.append(this.walkingTolerance,toCompare.walkingTolerance);
        builder.append(this.unit,toCompare.unit);

        builder.append(this.isMultiInstance,toCompare.isMultiInstance);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs a non-zero odd seed and multiplier, and both values are odd. The
        // fields appended are exactly those compared in equalTo, so equal settings hash alike.
        int initialNonZeroOddNumber = 11185;
        int multiplierNonZeroOddNumber = 11187;
        HashCodeBuilder builder = new HashCodeBuilder(initialNonZeroOddNumber, multiplierNonZeroOddNumber);

        builder.append(this.name);
        builder.append(this.workspaceConnectString);
        builder.append(this.transferLineSetting);
        builder.append(this.transferStopSetting);
        builder.append(this.transferRelationSetting);
        builder.append(this.mergeTolerance);
        builder.append(this.snapTolerance);
        builder.append(this.walkingTolerance);
        builder.append(this.unit);
        builder.append(this.isMultiInstance);

        return builder.toHashCode();
    }

    @Override
    public TrafficTransferAnalystSetting clone() {
        // Cloning is a copy construction, so present sub-settings are rebuilt rather than shared.
        return new TrafficTransferAnalystSetting(this);
    }

    public boolean isMultiInstance() {
        return this.isMultiInstance;
    }

    public void setMultiInstance(boolean isMultiInstance) {
        this.isMultiInstance = isMultiInstance;
    }
}
