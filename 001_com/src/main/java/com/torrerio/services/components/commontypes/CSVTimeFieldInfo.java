/*
 * Adds a time format string to a CSV field description, with a chaining setter and a toString that
 * reports name, type and format.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.ArrayUtils;

public class CSVTimeFieldInfo extends CSVFieldInfo {
    private static final long serialVersionUID = 1386533027637404558L;
    // 格式化方式,字段类型为"日期(yyyy-MM-dd HH:mm:ss)"或"时间(HH:mm:ss)"时有效
    public String timeFormatter;
    
    /**
     * Returns this so calls can be chained after construction.
     */
    public CSVTimeFieldInfo timeFormatter(String timeFormatter) {
        this.timeFormatter = timeFormatter;
        return this;
    }
    
    @Override
    public String toString() {
        // Produces text such as "(name=a,type=b,timeFormatter=c)"; ArrayUtils.toString prints a
        // null value as "{}", so a missing format appears as "timeFormatter={}".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("(");
        stringBuffer.append("name=");
        stringBuffer.append(ArrayUtils.toString(name));
        stringBuffer.append(",type=");
        stringBuffer.append(ArrayUtils.toString(type));
        stringBuffer.append(",timeFormatter=");
        stringBuffer.append(ArrayUtils.toString(timeFormatter));
        stringBuffer.append(")");
        return stringBuffer.toString();
    }
}
