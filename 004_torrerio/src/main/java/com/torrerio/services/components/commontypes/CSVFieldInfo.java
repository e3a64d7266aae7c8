/*
 * Holds one CSV column's name and value type, built either with the two-argument constructor or by
 * chaining the name and type setters on an empty instance.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.ArrayUtils;

/**
 * CSV要素信息
 */
public class CSVFieldInfo implements Serializable {
	
	private static final long serialVersionUID = 1386533027637404558L;
	/**
     * 要素名
     */
    public String name;
    /**
     * 要素类型
     */
    public CSVFieldType type;
    /**
     * 要素默认构造函数
     */
    public CSVFieldInfo(){
    	
    }
    
    
    /**
     * Both setters return this, so a field can be built as new CSVFieldInfo().name(n).type(t).
     */
    public CSVFieldInfo name(String name){
    	this.name = name;
    	return this;
    }
    
    public CSVFieldInfo type(CSVFieldType type){
    	this.type = type;
		return this;
    }
    
    /**
     * 要素信息构造函数
     * @param name 字段名称
     * @param type 字段类型
     */
    public CSVFieldInfo(String name,CSVFieldType type){
    	this.name = name;
    	this.type = type;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Produces (name=...,type=...); a null name or type shows as {} because
        // ArrayUtils.toString renders null that way.
        final StringBuffer sb = new StringBuffer();
        
        sb.append("("); //$NON-NLS-1$  
        sb.append("name="); //$NON-NLS-1$
        sb.append(ArrayUtils.toString(name));
        sb.append(",type="); //$NON-NLS-1$
        sb.append(ArrayUtils.toString(type));
        sb.append(")"); //$NON-NLS-1$
        
        return sb.toString();
    }
}
