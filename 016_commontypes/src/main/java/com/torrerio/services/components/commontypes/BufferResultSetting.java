/*
 * Output options for a buffer result: whether to merge the areas, whether to keep the attributes,
 * and a DataReturnOption that starts out as a new default instance. The copy constructor copies
 * both flags and gives the copy its own option through DataReturnOption's copy constructor. equals
 * and hashCode cover all three fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class BufferResultSetting implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /**
     * 是否合并缓冲区域，默认false 不合并。
     */
    public boolean isUnion;

    /**
     * 是否保留数据集属性，默认false不保留。
     */
    public boolean isAttributeRetained;

    /**
     * 数据返回的选项，默认使用默认数据返回设置。
     */
    public DataReturnOption dataReturnOption = new DataReturnOption();


    /**
     * BufferResultSetting 的构造函数
     */
    public BufferResultSetting() {
    }

    /**
     * 拷贝构造函数
     * 
     * @param source
     */
    public BufferResultSetting(BufferResultSetting source) {
        // A null source is rejected with an IllegalArgumentException, using the shared
        // "constructor.argument.null" message.
        if (source == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
                    BufferResultSetting.class.getName()));
        }

        this.isUnion = source.isUnion;
        this.isAttributeRetained = source.isAttributeRetained;

        // When the source's option is null, this field keeps the default instance from its
        // initializer, so the copy then has a non-null option.
        if (source.dataReturnOption != null) {
            this.dataReturnOption = new DataReturnOption(source.dataReturnOption);
        }

    }

    /**
     * 对比函数
     * 
     * @param obj
     */
    @Override
    public boolean equals(Object obj) {
        return (obj == this) || (this.preEqual(obj) && this.equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this always returns true.
        if ((BufferResultSetting.class.getSuperclass()).equals(Object.class)) {
            return true;
        } else {
            return super.equals(obj);
        }
    }

    /**
     * 对比函数
     * 
     * @param obj
     */
    private boolean equalTo(Object obj) {

        BufferResultSetting bufferResultSetting = null;
        // Null and objects of other types fail here, so equals returns false for them.
        if (obj instanceof BufferResultSetting) {
            bufferResultSetting = (BufferResultSetting) obj;
        } else {
            return false;
        }

        EqualsBuilder builder = new EqualsBuilder();

        builder.append(this.isUnion, bufferResultSetting.isUnion);
        builder.append(this.isAttributeRetained, bufferResultSetting.isAttributeRetained);
        // The option is compared with DataReturnOption.equals, not by reference.
        builder.append(this.dataReturnOption, bufferResultSetting.dataReturnOption);

        return builder.isEquals();
    }

    /**
     * 哈希函数
     */
    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires.
        HashCodeBuilder builder = new HashCodeBuilder(1251, 1253);
        builder.append(this.isUnion);
        builder.append(this.isAttributeRetained);
        builder.append(this.dataReturnOption);

        return builder.toHashCode();
    }

}
