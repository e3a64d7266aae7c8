/*
 * Holds the parts of an SQL query as public fields: record ids, where, sort and group clauses, and
 * the names of the returned fields. It also has a copy constructor and value-based equality. The
 * copy constructor rejects null with a localized message, gives each array its own new storage and
 * shares the string references. equals and hashCode use the same five fields.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * @explain 用于设置或获取SQL查询参数。 SQL查询参数，包括过滤条件（指定要查询的图层中满足条件的地物等）、排序条件、分组统计、是否严格限制属性信息只能查询所定义的属性字段内容等。
 * @field 要查询的记录 ID 数组。
 * @field 用来设定属性过滤条件。
 * @field 用于设置查询结果集的排序信息，例如 "SmID, SmArea desc"。
 * @field 用于分组统计的字段名称信息，对应 SQL 语句中的 GroupBy 子句。
 * @field 用于指定需要从数据源返回的属性字段信息。
 */
class SqlParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    public SqlParam() {

    }

    public String whereClause;


    public String sortClause;


    public String groupClause;

    public String[] returnFields;


    public int[] ids;

    public SqlParam(SqlParam sqlParam) {
        if (sqlParam == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.SQLPARAM_CONSTRUCTORBYSQLPARAM_ARGUMENT_NULL));
        }

        // The elements are copied one by one into a new array, so later edits to the source array
        // do not reach this copy; a null array stays null.
        if (sqlParam.ids != null) {
            this.ids = new int[sqlParam.ids.length];
            for (int i = 0; i < sqlParam.ids.length; i++) {
                this.ids[i] = sqlParam.ids[i];
            }
        }

        if (sqlParam.returnFields != null) {
            returnFields = new String[sqlParam.returnFields.length];
            for (int i = 0; i < sqlParam.returnFields.length; i++) {
                returnFields[i] = sqlParam.returnFields[i];
            }
        }

        // Strings are immutable, so sharing the references is enough.
        this.groupClause = sqlParam.groupClause;
        this.sortClause = sqlParam.sortClause;
        this.whereClause = sqlParam.whereClause;

    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof SqlParam)) {
            return false;
        }

        SqlParam castedOther = (SqlParam) other;
        // EqualsBuilder compares the arrays element by element, so two params that hold distinct
        // arrays {1, 2} are equal.
        return new EqualsBuilder().append(this.ids, castedOther.ids).append(this.whereClause, castedOther.whereClause)
                .append(this.sortClause, castedOther.sortClause).append(this.groupClause, castedOther.groupClause).append(this.returnFields, castedOther.returnFields)
                .isEquals();
    }

    @Override
    public int hashCode() {

        // Hashes the same fields as equals, in a different order, so equal params always get equal
        // hash codes.
        return new HashCodeBuilder(2817, 2819).append(groupClause).append(ids).append(returnFields).append(sortClause).append(whereClause).toHashCode();
    }

}
