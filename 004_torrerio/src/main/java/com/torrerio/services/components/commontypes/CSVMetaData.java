/*
 * Stores the parsing settings of a CSV source: separator, X and Y column indexes, header flag and
 * coordinate system code, the same five values that CSVDatasetInfo.implit reads. Values come from
 * the constructors or the public fields. copy rebuilds an instance through the full constructor,
 * and equals and hashCode both cover all five fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * CSV元数据
 */
public class CSVMetaData implements Serializable{

    private static final long serialVersionUID = 8625321611559193174L;
	/**
     * X列索引
     */
    public int xIndex;
    
    /**
     * Y列索引
     */
    public int yIndex;
    
    /**
     * 字段分隔符
     */
    public String separator;
	
	/**
	 * 第一行是否为关键字
	 */
	public boolean firstRowIsHead = false;
	
	/**
	 * 空间参考投影
	 */
	public int prjCoordsys = 4326;
	
    /**
     * Leaves separator null and both indexes at 0, with firstRowIsHead false and prjCoordsys 4326
     * from the field initializers.
     */
    public CSVMetaData(){
    }
    
    /**
	 * CSV关键字类构造函数
	 * 
	 * @param separator
	 *            字段分隔符 
	 */
    public CSVMetaData(String separator,int xIndex,int yIndex,int prjCoordsys){
    	// Delegates with firstRowIsHead set to false.
    	this(separator,xIndex, yIndex,false,prjCoordsys);
    }
    /**
     * CSV关键字类构造函数
     * 
     * @param separator
     *            字段分隔符 
     * @param firstRowIsHead
     *            第一行是否为关键字
     */
    public CSVMetaData(String separator,int xIndex,int yIndex,boolean firstRowIsHead,int prjCoordsys){
        this.separator = separator;
        this.xIndex = xIndex;
        this.yIndex = yIndex;
        this.firstRowIsHead = firstRowIsHead;
        this.prjCoordsys = prjCoordsys;
    }
    
    public CSVMetaData copy() {
        return new CSVMetaData(separator,xIndex, yIndex, firstRowIsHead,prjCoordsys);
    }
    
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Returns true at once for the same instance. For any other object, preEqual passes and
        // equalTo decides.
        return (obj == this) || (preEqual(obj) && equalTo(obj));
    }

	private boolean preEqual(Object obj) {
		// The superclass of CSVMetaData is Object, so the first test is true and super.equals is
		// never evaluated. The second branch only comes into play if the class is made to extend
		// another type.
		return CSVMetaData.class.getSuperclass().equals(Object.class)
				|| super.equals(obj);
	}

    private boolean equalTo(Object objToEqual) {
        // instanceof also rejects null, so equals(null) returns false.
        if (!(objToEqual instanceof CSVMetaData)) {
            return false;
        }
        CSVMetaData another = (CSVMetaData) objToEqual;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(separator,another.separator);
        eb.append(xIndex,another.xIndex);
        eb.append(yIndex,another.yIndex);
        eb.append(firstRowIsHead,another.firstRowIsHead);
        eb.append(prjCoordsys, another.prjCoordsys);
        return eb.isEquals();
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
    	// Appends the same five fields as equalTo, so objects that are equal also get equal
    	// hashes.
    	HashCodeBuilder hcb =new HashCodeBuilder(201317, 201319);
    	hcb.append(separator);
    	hcb.append(xIndex);
    	hcb.append(yIndex);
    	hcb.append(firstRowIsHead);
    	hcb.append(prjCoordsys);
        return hcb.toHashCode();
    }
    
}
