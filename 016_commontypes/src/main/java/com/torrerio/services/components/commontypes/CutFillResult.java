package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * CutFillResult 类用于表示填挖方的结果。
 *
 */
public class CutFillResult extends SpatialAnalystResult {

    private static final long serialVersionUID = -153047851764351504L;

    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /**
     * 构造函数。
     */
    public CutFillResult() {
    }

    /**
     * 通过指定的 CutFillResult 构造函数。
     */
    public CutFillResult(CutFillResult cutFillResult) {
        // A null source is rejected with a localized message before any field is copied.
        if (cutFillResult == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
                    CutFillResult.class.getName()));
        }
        // succeed and message come from the inherited result fields. Everything else is copied by
        // value, since the fields are immutable strings or primitives.
        this.succeed = cutFillResult.succeed;
        this.message = cutFillResult.message;
        dataset = cutFillResult.dataset;
        cutArea = cutFillResult.cutArea;
        cutVolume = cutFillResult.cutVolume;
        fillArea = cutFillResult.fillArea;
        fillVolume = cutFillResult.fillVolume;
        remainderArea = cutFillResult.remainderArea;

    }

    /**
     * 填挖方数据集名称，即挖方区域和填方区域集合。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * Rest样例：dataset = "db-region@data"<br/>
     * 数据名称规则：[0-9a-zA-Z_暂不支持中文]<br/>
     * 最小长度：1<br/>
     * 最大长度：255<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：/*(有RestAPI下已知节点)/CutAndFillResult<br/>
     * 属性：@dataset<br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * 数据名称规则：[0-9a-zA-Z_暂不支持中文]<br/>
     * 最大长度：255<br/>
     * 缺省值：null<br/>
     * </p>
     */
    public String dataset;

    /**
     * 挖方面积
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * Rest样例：cutArea = 1.0d<br/>
     * 全部取值范围：[-Double.MAX_VALUE, Double.MAX_VALUE]<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：/*(有RestAPI下已知节点)/CutAndFillResult<br/>
     * 属性：@cutArea<br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * 取值范围：[-Double.MAX_VALUE, Double.MAX_VALUE]<br/>
     * </p>
     */
    public double cutArea;

    /**
     * 挖方体积
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * Rest样例：cutVolume = 1.0d<br/>
     * 全部取值范围：[-Double.MAX_VALUE, Double.MAX_VALUE]<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：/*(有RestAPI下已知节点)/CutAndFillResult<br/>
     * 属性：@cutVolume<br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * 取值范围：[-Double.MAX_VALUE, Double.MAX_VALUE]<br/>
     * </p>
     */
    public double cutVolume;

    /**
     * 填方面积
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * Rest样例：fillArea = 1.0d<br/>
     * 全部取值范围：[-Double.MAX_VALUE, Double.MAX_VALUE]<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：/*(有RestAPI下已知节点)/CutAndFillResult<br/>
     * 属性：@fillArea<br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * 取值范围：[-Double.MAX_VALUE, Double.MAX_VALUE]<br/>
     * </p>
     */
    public double fillArea;

    /**
     * 填方体积
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * Rest样例：fillVolume = 1.0d<br/>
     * 全部取值范围：[-Double.MAX_VALUE, Double.MAX_VALUE]<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：/*(有RestAPI下已知节点)/CutAndFillResult<br/>
     * 属性：@fillVolume<br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * 取值范围：[-Double.MAX_VALUE, Double.MAX_VALUE]<br/>
     * </p>
     */
    public double fillVolume;

    /**
     * 其余区域面积。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * Rest样例：remainderArea = 1.0d<br/>
     * 全部取值范围：[-Double.MAX_VALUE, Double.MAX_VALUE]<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：/*(有RestAPI下已知节点)/CutAndFillResult<br/>
     * 属性：@remainderArea<br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * 取值范围：[-Double.MAX_VALUE, Double.MAX_VALUE]<br/>
     * </p>
     */
    public double remainderArea;

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (!(other instanceof CutFillResult)) {
            return false;
        }

        CutFillResult rhs = (CutFillResult) other;
        // Each double is compared through Double.doubleToLongBits. NaN therefore equals NaN, and
        // 0.0 does not equal -0.0. Inherited fields count too.
        return new EqualsBuilder().appendSuper(super.equals(other)).append(dataset, rhs.dataset)
                .append(cutArea, rhs.cutArea).append(cutVolume, rhs.cutVolume)
                .append(fillArea, rhs.fillArea).append(fillVolume, rhs.fillVolume)
                .append(remainderArea, rhs.remainderArea).isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. The super hash is folded in so the hash
        // follows the same fields as equals.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1215, 1217);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(dataset);
        hashCodeBuilder.append(cutArea);
        hashCodeBuilder.append(cutVolume);
        hashCodeBuilder.append(fillArea);
        hashCodeBuilder.append(fillVolume);
        hashCodeBuilder.append(remainderArea);
        return hashCodeBuilder.toHashCode();
    }

}
