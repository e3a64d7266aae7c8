package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 查询数据返回设置。用于设置查询数据的返回结果。
 *
 */
public class DataReturnOption implements Serializable{

    /**
     * Fixed at 1. Changing it breaks deserialization of stored options.
     */
    private static final long serialVersionUID = 1L;

    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /**
     * 构造函数。
     */
    public DataReturnOption(){

    }

    /**
     * 通过指定的 DataReturnOption 对象,构造一个新的 DataReturnOption 对象。
     *
     * @param option 被复制的查询数据返回设置。
     */
    public DataReturnOption(DataReturnOption option){
        // A null source is rejected with a localized message. All four fields are copied by value.
        if(option == null){
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
                    DataReturnOption.class.getName()));
        }

        dataset = option.dataset;
        expectCount = option.expectCount;
        dataReturnMode = option.dataReturnMode;
        deleteExistResultDataset = option.deleteExistResultDataset;
    }

    /**
     * 用户要求返回的数据对象名称。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * Rest样例：dataset = "db-geometrysource@data"<br/>
     * 数据名称规则：[0-9a-zA-Z_暂不支持中文]<br/>
     * 最小长度：1<br/>
     * 最大长度：255<br/>
     * 缺省值：null<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：/BufferInstance<br/>
     * 属性：@dataset<br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * 数据名称规则：[0-9a-zA-Z_暂不支持中文]<br/>
     * 最小长度：1<br/>
     * 最大长度：255<br/>
     * 缺省值：null<br/>
     * </p>
     */
    public String dataset;

    /**
     *查询数据返回数目。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：int<br/>
     * 必选：否<br/>
     * Rest样例：expectCount = 5<br/>
     * 最小值：1<br/>
     * 最大值：1000<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：/BufferInstance<br/>
     * 属性：@expectCount<br/>
     * 类型：int<br/>
     * 必选：否<br/>
     * 最小值：1<br/>
     * 最大值：1000<br/>
     * </p>
     */
    public int expectCount;

    /**
     * 查询数据的返回类型。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：DataReturnMode<br/>
     * 必选：否<br/>
     * Rest样例：dataReturnMode = "DATASET_ONLY"<br/>
     * 全部取值范围：{@link DataReturnMode}<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：/BufferInstance<br/>
     * 属性：@dataReturnMode<br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * 全部取值范围：DatasetOnly| RecordsetOnly | DatasetAndRecordset<br/>
     * 缺省值：DatasetOnly<br/>
     * </p>
     */
    public DataReturnMode dataReturnMode = DataReturnMode.DATASET_ONLY;
    /**
     * 是否删除已存在的结果数据集。
     */
    public boolean deleteExistResultDataset;

    @Override
    public boolean equals(Object obj) {
        // The identity check comes first. preEqual then gates equalTo, and equalTo does the type
        // check and field comparison.
        return this == obj || preEqual(obj) && equalTo(obj);
    }

    /**
     * The superclass is Object, so this always returns true. Object.equals is never reached,
     * because identity was already handled in equals.
     */
    private boolean preEqual(Object obj) {
        return DataReturnOption.class.getSuperclass().equals(Object.class) || super
                .equals(obj);
    }

    private boolean equalTo(Object obj) {
        DataReturnOption theOther;

        // Covers null as well, because instanceof is false for null.
        if (!(obj instanceof DataReturnOption)) {
            return false;
        }
        theOther = (DataReturnOption) obj;

        EqualsBuilder builder = new EqualsBuilder();

        builder.append(this.dataset, theOther.dataset);
        builder.append(this.expectCount, theOther.expectCount);
        builder.append(this.dataReturnMode, theOther.dataReturnMode);
        builder.append(this.deleteExistResultDataset,theOther.deleteExistResultDataset);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields equalTo compares. Both seeds are odd, as HashCodeBuilder
        // requires.
        HashCodeBuilder hb = new HashCodeBuilder(1253, 1255);

        hb.append(this.dataset);
        hb.append(this.expectCount);
        hb.append(this.dataReturnMode);
        hb.append(this.deleteExistResultDataset);

        return hb.toHashCode();
    }
}
