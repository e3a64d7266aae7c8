/*
 * Holds the settings for raster extraction: contour breaks taken either from a datum plus an
 * interval or from an explicit elevation array, resampling and smoothing options, and an optional
 * clip region. The no-argument constructor fills in the smoothing defaults. The copy constructor
 * gives the copy its own elevation array and builds a new Geometry for the clip region. Equality
 * and hashing both cover the same seven public fields, so an instance used as a map key must not
 * have those fields changed while it is stored.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * 栅格提取参数，用于栅格提取等分析时参数的配置。
 */
public class ExtractParameter implements Serializable {

    /**
     * Supplies the localized text for the null-argument error thrown by the copy constructor.
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
    private static final long serialVersionUID = 1L;

    /**
     * @fieldof ExtractParameter
     * @type double
     * @description 基准值。用于确定提取线等值线时的等值分段，只有基准值与间隔值之和小于最大值且大于或等于最小值才行。
     */
    public double datumValue;
    /**
     * @fieldof ExtractParameter
     * @type double
     * @description 间隔。从提取等值线时的分段角度看，<code>datumValue</code> 和 <code>expectedZValues</code> 的作用是一致的，但是只能使用其中的一个。
     * 当选择按照间隔提取时，会用用户输入的间隔值不断累加基准值，期间连续累加的结果会与最大值（栅格数据在三维图层上的显示高度）比较，累加结果比最大值小，才会继续累加并基于累加结果提取等值线；
     * 反之则停止累加。
     */
    public double interval;
    /**
     * @fieldof ExtractParameter
     * @type double[]
     * @description 期望高程值数组。从提取等值线时的分段角度看，<code>datumValue</code> 和 <code>expectedZValues</code> 的作用是一致的，但是只能使用其中的一个。
     * 采用这个数组里的每个元素值作为每段等值线的高程来提取。
     */
    public double[] expectedZValues;
    /**
     * @fieldof ExtractParameter
     * @type double
     * @description 采样容限。为平滑曲线前采样点过滤的点的距离容限。
     * @default 0.7
     */
    public double resampleTolerance;
    /**
     * @fieldof ExtractParameter
     * @type int
     * @description 曲线光滑度。示从折线生成曲线的程度。
     */
    public int smoothness;
    /**
     * @fieldof ExtractParameter
     * @type SmoothMethod
     * @description 线平滑方法。
     * @default SmoothMethod.BSPLINE
     */
    public SmoothMethod smoothMethod;
    /**
     * @fieldof ExtractParameter
     * @type Geometry
     * @description 裁剪区域。
     */
    public Geometry clipRegion;

    /**
     * 无参构造函数。
     */
    public ExtractParameter() {
        // Defaults are tolerance 0.7, smoothness 3 and B-spline smoothing; datumValue and interval
        // stay 0, and expectedZValues and clipRegion stay null.
        resampleTolerance = 0.7;
        smoothness = 3;
        smoothMethod = SmoothMethod.BSPLINE;
    }

    /**
     * 复制构造函数。
     *
     * @param extractParameter 需要赋值的栅格提取参数对象。
     */
    public ExtractParameter(ExtractParameter extractParameter) throws IllegalArgumentException {
        // A null source is rejected with IllegalArgumentException before any field is read.
        if (extractParameter == null) {
            throw new IllegalArgumentException(
                    RESOURCE.getMessage("constructor.argument.null", ExtractParameter.class.getName()));
        }
        this.datumValue = extractParameter.datumValue;
        this.interval = extractParameter.interval;
        // A null array stays null; otherwise a fresh array of the same length receives the values,
        // so changing an element in one object does not affect the other.
        if (extractParameter.expectedZValues != null) {
            this.expectedZValues = new double[extractParameter.expectedZValues.length];
            System.arraycopy(extractParameter.expectedZValues, 0, expectedZValues, 0,
                    this.expectedZValues.length);
        }
        this.resampleTolerance = extractParameter.resampleTolerance;
        this.smoothness = extractParameter.smoothness;
        this.smoothMethod = extractParameter.smoothMethod;
        if (extractParameter.clipRegion != null) {
            // A new Geometry is built from the source's region through its copy constructor; a
            // null region stays null.
            this.clipRegion = new Geometry(extractParameter.clipRegion);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference returns true at once; otherwise both preEqual and the field-by-field
        // comparison must pass.
        return (obj == this) || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is Object, so this is always true and the identity-based
        // super.equals is never reached.
        return (ExtractParameter.class.getSuperclass().equals(Object.class)) || super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        boolean result = false;
        if (!(obj instanceof ExtractParameter)) {
            return false;
        }
        ExtractParameter extractParameter = (ExtractParameter) obj;
        EqualsBuilder isEquals = new EqualsBuilder();
        isEquals.append(this.datumValue, extractParameter.datumValue);
        isEquals.append(this.interval, extractParameter.interval);
        // The double[] overload compares element by element, so two arrays with equal contents
        // match, while null matches only null.
        isEquals.append(this.expectedZValues, extractParameter.expectedZValues);
        isEquals.append(this.resampleTolerance, extractParameter.resampleTolerance);
        isEquals.append(this.smoothness, extractParameter.smoothness);
        isEquals.append(this.smoothMethod, extractParameter.smoothMethod);
        isEquals.append(this.clipRegion, extractParameter.clipRegion);

        result = isEquals.isEquals();
        if (!result) {
            return false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // The hash starts at 1239 and is multiplied by 1241 before each field is added. It uses
        // the same fields that equals compares, so equal objects get equal hashes.
        HashCodeBuilder hcb = new HashCodeBuilder(1239, 1241);
        hcb.append(this.datumValue);
        hcb.append(this.interval);
        hcb.append(this.expectedZValues);
        hcb.append(this.resampleTolerance);
        hcb.append(this.smoothness);
        hcb.append(this.smoothMethod);
        hcb.append(this.clipRegion);
        return hcb.toHashCode();
    }
}
