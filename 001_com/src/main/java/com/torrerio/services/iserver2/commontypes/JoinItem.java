/*
 * Describes one extra table joined to the main table: its name, the join filter, and a JoinType
 * that defaults to an inner join. The copy constructor copies all three fields from another item.
 * equals and hashCode work on the same three fields, so two items with the same table, filter and
 * join type can stand in for each other as map keys or set members.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 附加表信息对象。
 */
class JoinItem implements Serializable {
    /**
     * 序列化版本号。
     */
    private static final long serialVersionUID = 1L;
    /**
     * 资源管理对象。
     */
    private static ResourceManager resource = new ResourceManager("resource/IServer2");
    /**
     * 附加表名称。
     */
    public String foreignTableName;
    /**
     * 指定此数据集同其他数据集的连接信息。
     */
    public String joinFilter;
    /**
     * JoinType 枚举类型的连接方式，用来指定该连接在 SQL 中被执行的方式。
     */
    public JoinType joinType;

    /**
     * 附加表信息对象的构造函数。
     */
    public JoinItem() {
        // A new item joins as INNERJOIN until the caller sets joinType; the table name and the
        // filter stay null.
        joinType = JoinType.INNERJOIN;
    }

    /**
     * 附加表信息对象的构造函数。
     *
     * @param joinItem 表示要克隆的附加表信息对象。
     */
    public JoinItem(JoinItem joinItem) {
        if (joinItem == null) {
            throw new IllegalArgumentException(resource.getMessage(
                    IServer2Resource.JOINITEM_CONSTRUCTOR_ARGUMENT_NULL));
        }
        // The copy is field by field: the strings are immutable, and the join type object is
        // shared with the source rather than cloned.
        foreignTableName = joinItem.foreignTableName;
        joinFilter = joinItem.joinFilter;
        joinType = joinItem.joinType;
    }

    /**
     * 比较两个描述信息对象的内容是否完全相等。
     *
     * @param object 用于与之比较的 Object 对象。
     * @return 判断结果。
     */
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }

        if (!(object instanceof JoinItem)) {
            return false;
        }
        JoinItem otherItem = ( JoinItem ) object;
        
        // 逐属性比较
        return new EqualsBuilder().append(foreignTableName, otherItem.foreignTableName).append(joinFilter, otherItem.joinFilter).append(joinType, otherItem.joinType).isEquals();
    }

    /**
     * 返回该对象的哈希值。
     *
     * @return int 返回该对象的哈希值。
     */
    public int hashCode() {
        
        // A null joinType adds nothing to the hash; otherwise its name is hashed. Null table names
        // or filters are accepted by HashCodeBuilder without throwing.
        HashCodeBuilder hashCodeBuilder = (new HashCodeBuilder(2875, 2877)).append(foreignTableName).append(joinFilter);
        if (joinType != null) {
            hashCodeBuilder.append(joinType.getName());
        }
        return hashCodeBuilder.toHashCode();
    }
}
