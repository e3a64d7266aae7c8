/*
 * Describes one table join in a query: the foreign table name, the join filter text and the join
 * type, with equality and hashing over exactly those three fields. The default constructor makes
 * an inner join; the copy constructor shares the source's references and throws
 * IllegalArgumentException for a null source.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;

public class JoinItem implements Serializable
{
    /**
     * XORs the three field hashes, using 0 for a null field, so objects equal under equals hash
     * alike. Equal strings cancel: if foreignTableName and joinFilter hold the same text, the
     * result is joinType's hash alone.
     */
    public int hashCode()
    {
        int foreignTableNameCode = 0;
        int joinFilterCode = 0;
        int joinTypeCode = 0;
        if (foreignTableName != null)
            foreignTableNameCode = foreignTableName.hashCode();
        if (joinFilter != null)
            joinFilterCode = joinFilter.hashCode();
        if (joinType != null)
            joinTypeCode = joinType.hashCode();
        return foreignTableNameCode ^ joinFilterCode ^ joinTypeCode;
    }

    public boolean equals(Object obj)
    {
        // super.equals is Object identity here, so the same instance returns true before any field
        // is checked.
        if(super.equals(obj))
            return true;
        if(obj instanceof JoinItem)
        {
            JoinItem joinItem = (JoinItem)obj;
            if(foreignTableName == null && joinItem.foreignTableName != null)
                return false;
            else if(foreignTableName != null && !foreignTableName.equals(joinItem.foreignTableName))
                return false;
            if(joinFilter == null && joinItem.joinFilter != null)
                return false;
            else if(joinFilter != null && !joinFilter.equals(joinItem.joinFilter))
                return false;
            if(joinType == null && joinItem.joinType != null)
                return false;
            else if(joinType != null && !joinType.equals(joinItem.joinType))
                return false;
            else
                return true;
        } else
        {
            return false;
        }
    }

    public JoinItem()
    {
        joinType = JoinType.INNERJOIN;
    }

    public JoinItem(JoinItem queryTableRelParam)
    {
        if (queryTableRelParam != null)
        {
            foreignTableName = queryTableRelParam.foreignTableName;
            joinFilter = queryTableRelParam.joinFilter;
            joinType = queryTableRelParam.joinType;
        } else
        {
            throw new IllegalArgumentException("\u4E0D\u80FD\u7528\u7A7A\u5BF9\u8C61\u6784\u9020RelQueryTableInfo");
        }
    }

    public String foreignTableName;
    public String joinFilter;
    public JoinType joinType;
}
