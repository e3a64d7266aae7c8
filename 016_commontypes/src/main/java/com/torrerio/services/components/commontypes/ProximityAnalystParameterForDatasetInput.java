/*
 * Holds proximity-analysis input that names a stored dataset by datasource and dataset name, with
 * an optional QueryParameter filter, on top of the settings kept by
 * AbstractProximityAnalystParameter. The copy constructor lets the superclass copy its own part
 * first and then duplicates the filter. Equality and hashing both combine the superclass result
 * with this class's three fields, so equal objects get equal hash codes.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 
 * 按数据集输入临近区域分析参数类。
 */
public class ProximityAnalystParameterForDatasetInput extends AbstractProximityAnalystParameter {
    private static final long serialVersionUID = 1L;
    /**
     * 输入数据集所在数据源名
     */
    public String             inputDatasourceName;
    /**
     * 输入数据集名称
     */
    public String             inputDatasetName;
    /**
     * 表示输入要素的查询参数 空间查询过滤参数，通过该参数对输入数据集要素进行过滤，主要是空间过滤，用于过滤输入数据中的要素
     */
    public QueryParameter     filterQueryParameter;

    /**
     * ProximityAnalystParameterForDatasetInput的构造函数。
     */
    public ProximityAnalystParameterForDatasetInput() {
        super();
    }

    /**
     * 拷贝构造函数
     * @param sourceParam 被拷贝的临近区域分析参数
     */
    public ProximityAnalystParameterForDatasetInput(
            ProximityAnalystParameterForDatasetInput sourceParam) {
        // The two names are Strings and can be shared; only the filter gets its own
        // QueryParameter, and a null filter stays null.
        super(sourceParam);
        this.inputDatasourceName = sourceParam.inputDatasourceName;
        this.inputDatasetName = sourceParam.inputDatasetName;

        if (sourceParam.filterQueryParameter != null) {
            this.filterQueryParameter = new QueryParameter(sourceParam.filterQueryParameter);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        return preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The superclass here is AbstractProximityAnalystParameter, not Object, so this always
        // takes the else branch and super.equals decides.
        if (ProximityAnalystParameterForDatasetInput.class.getSuperclass().equals(Object.class)) {
            return true;
        } else {
            return super.equals(obj);
        }
    }

    private boolean equalTo(Object obj) {
        ProximityAnalystParameterForDatasetInput ppm = null;

        // instanceof is false for null, so a null argument never reaches the cast.
        if (!(obj instanceof ProximityAnalystParameterForDatasetInput)) {
            return false;
        }

        ppm = (ProximityAnalystParameterForDatasetInput) obj;

        EqualsBuilder equalsBuilder = new EqualsBuilder();

        equalsBuilder.append(this.inputDatasourceName, ppm.inputDatasourceName);
        equalsBuilder.append(this.inputDatasetName, ppm.inputDatasetName);
        equalsBuilder.append(this.filterQueryParameter, ppm.filterQueryParameter);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {

        // HashCodeBuilder needs both seeds to be odd; mixing in super.hashCode() keeps the hash in
        // step with equals, which also asks the superclass.
        HashCodeBuilder builder = new HashCodeBuilder(1217, 1219);
        builder.append(super.hashCode());
        builder.append(this.inputDatasourceName);
        builder.append(this.inputDatasetName);
        builder.append(this.filterQueryParameter);
        return builder.toHashCode();
    }
}
