/*
 * Result of a cost path line analysis: the inherited success flag, message and result geometry,
 * plus the cost of the path. It has a copy constructor, equals and hashCode.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 耗费路径线分析的结果。
 *
 */
public class CostPathLineResult extends GeometrySpatialAnalystResult {

    private static final long serialVersionUID = -3108365322526880321L;

    /**
     * Supplies the localized text for the null-argument error in the copy constructor.
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /**
     * 构造函数。
     */
    public CostPathLineResult() {
    }

    /**
     * 通过给定的 CostPathLineResult 对象构造新的 CostPathLineResult 对象。
     *
     * @param costPathLineResult 被复制的 CostPathLineResult 对象。
     */
    public CostPathLineResult(CostPathLineResult costPathLineResult) {
        if (costPathLineResult == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
                    CostPathLineResult.class.getName()));
        }

        // The geometry is rebuilt through Geometry's copy constructor; a null geometry stays null.
        if (costPathLineResult.resultGeometry != null) {
            this.resultGeometry = new Geometry(costPathLineResult.resultGeometry);
        }
        this.succeed = costPathLineResult.succeed;
        this.message = costPathLineResult.message;

        cost = costPathLineResult.cost;
    }

    /**
     * 产生的代价。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：Double<br/>
     * 必选：否<br/>
     * Rest样例：cost = 1.20d<br/>
     * 全部取值范围：[double.MIN_VALUE, double.MAX_VALUE]
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：*(有RestAPI下已知节点)/CostPathLine<br/>
     * 属性：@cost<br/>
     * 类型：Double<br/>
     * 必选：否<br/>
     * 取值范围：[double.MIN_VALUE, double.MAX_VALUE]
     * </p>
     */
    public double cost;

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (!(other instanceof CostPathLineResult)) {
            return false;
        }

        CostPathLineResult rhs = (CostPathLineResult) other;
        // The parent's equals must hold first. The cost is then compared by its long bits, so NaN
        // equals NaN but 0.0 and -0.0 differ.
        return new EqualsBuilder().appendSuper(super.equals(other)).append(cost, rhs.cost)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Only the cost feeds the hash, so objects that equals treats as equal always share a
        // hash. Results that differ only in inherited fields collide.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1409, 1411);
        hashCodeBuilder.append(cost);
        return hashCodeBuilder.toHashCode();
    }
}
