package com.torrerio.services.restjsr.commontypes;

/**
 * @description :搜索请求 query 中一个属性的比较条件，如 {"eq": "a"}、{"lt": 50}；
 * toString 给出拼在属性名后的 SQL 条件（如 "&lt; 50"、"= 'a'"），取 eq、neq、lt、lte、gt、gte 中第一个给出的
 **/
public class QueryOperator {

    private Object eq;

    private Object neq;

    private Object lt;

    private Object lte;

    private Object gt;

    private Object gte;

    public Object getEq() {
        return eq;
    }

    public void setEq(Object eq) {
        this.eq = eq;
    }

    public Object getNeq() {
        return neq;
    }

    public void setNeq(Object neq) {
        this.neq = neq;
    }

    public Object getLt() {
        return lt;
    }

    public void setLt(Object lt) {
        this.lt = lt;
    }

    public Object getLte() {
        return lte;
    }

    public void setLte(Object lte) {
        this.lte = lte;
    }

    public Object getGt() {
        return gt;
    }

    public void setGt(Object gt) {
        this.gt = gt;
    }

    public Object getGte() {
        return gte;
    }

    public void setGte(Object gte) {
        this.gte = gte;
    }

    @Override
    public String toString() {
        // The two arrays line up by index, and their order sets precedence. With both eq and lt
        // given, only "= ..." is produced and lt is ignored.
        String[] operators = {"=", "<>", "<", "<=", ">", ">="};
        Object[] values = {eq, neq, lt, lte, gt, gte};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                return operators[i] + " " + toSQLValue(values[i]);
            }
        }
        // When every operator is null the condition is an empty string.
        return "";
    }

    /**
     * Numbers and booleans go in bare. Anything else becomes a quoted literal with each single
     * quote doubled, so O'Neil becomes 'O''Neil'.
     */
    private static String toSQLValue(Object value) {
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
