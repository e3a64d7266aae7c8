/*
 * Describes a CSV file offered as a big-data file-share dataset. It holds the column indexes of
 * the X and Y coordinates, the field separator, whether the first row is a header, a coordinate
 * system code, the field list and a metadata string, alongside the name, url and type kept by the
 * base class. Values are set either one at a time through chained setters that return this, or in
 * bulk from a CSVMetaData through implit. copy goes through the copy constructor, and equals and
 * hashCode cover the same set of fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * CSV数据源信息
 */
public class CSVDatasetInfo extends BigDataFileShareDatasetInfo {
	private static final long serialVersionUID = 4337511300178284696L;
	/**
     * 地理X列索引，默认为-1
     */
    public int xIndex;
    /**
     * 地理Y列索引，默认为-1
     */
    public int yIndex;
    /**
     * 字段分隔符
     */
    public String separator;
    /**
     * 第一行是否关键字
     */
    public boolean firstRowIsHead;
    /**
     * 空间参考
     */
    public int prjCoordsys;
    /**
     * 关键字列表
     */
    public CSVFieldInfo[] fieldInfo;
    /**
     * 元数据存储字符串
     */
    public String metaInfo;
    
    
    
    
    /**
     * Sets both coordinate columns to -1, meaning not chosen, and the coordinate system code to
     * 4326; separator, fieldInfo and metaInfo stay null and firstRowIsHead stays false.
     */
    public CSVDatasetInfo() {
		super(BigDataFileShareDatasetInfoType.CSV);
		xIndex =-1;
		yIndex =-1;
		prjCoordsys = 4326;
	}
    
    /**
     * Copies field by field after the base-class copy. The fieldInfo array reference is shared
     * rather than duplicated, so a change to one of its elements through the copy also shows in
     * the original.
     */
    public CSVDatasetInfo(CSVDatasetInfo other) {
		super(other);
		xIndex = other.xIndex;
		yIndex = other.yIndex;
		separator = other.separator;
		available = other.available;
		firstRowIsHead = other.firstRowIsHead;
		prjCoordsys = other.prjCoordsys;
		fieldInfo = other.fieldInfo;
		metaInfo = other.metaInfo;
	}
    
    /**
     * Each fluent setter assigns one field and returns this, so calls chain, for example new
     * CSVDatasetInfo().name(n).url(u).xIndex(0).yIndex(1).
     */
    public CSVDatasetInfo xIndex(int xIndex){
    	this.xIndex = xIndex;
    	return this;
    }
    
    public CSVDatasetInfo yIndex(int yIndex){
    	this.yIndex = yIndex;
    	return this;
    }
    
    public CSVDatasetInfo separator(String separator){
    	this.separator = separator;
    	return this;
    }
    
    /**
     * name and url are inherited fields; these setters only give them a return type that keeps the
     * chain on CSVDatasetInfo.
     */
    public CSVDatasetInfo name(String name){
    	this.name = name;
    	return this;
    }

    public CSVDatasetInfo url(String url){
    	this.url = url;
    	return this;
    }
    
    public CSVDatasetInfo firstRowIsHead(boolean firstRowIsHead){
    	this.firstRowIsHead =firstRowIsHead;
    	return this;
    }
    
    public CSVDatasetInfo prjCoordsys(int prjCoordsys){
    	this.prjCoordsys = prjCoordsys;
    	return this;
    }

    public CSVDatasetInfo field(CSVFieldInfo[] fieldInfo){
    	this.fieldInfo = fieldInfo;
    	return this;
    }
    
    public CSVDatasetInfo metaInfo(String metaInfo){
    	this.metaInfo = metaInfo;
    	return this;
    }
    
	
	   @Override
	    public int hashCode() {
	        // Hashes the same fields that equals compares. The type is appended only when it is
	        // non-null, and equal objects still hash alike because two null types compare as
	        // equal. Arrays in fieldInfo are hashed element by element.
	        HashCodeBuilder hcb = new HashCodeBuilder(120000025, 120000027).append(this.url)
	            .append(xIndex)
	            .append(yIndex)
	            .append(name)
	            .append(separator)
	            .append(firstRowIsHead)
	            .append(prjCoordsys)
	            .append(fieldInfo)
	            .append(metaInfo);
	        if (getType() != null) {
	            hcb.append(getType());
	        }
	        return hcb.toHashCode();
	    }

	    @Override
	    public boolean equals(Object other) {
	        if (other == null) {
	            return false;
	        }
	        if (other == this) {
	            return true;
	        }
	        if (other instanceof CSVDatasetInfo) {
	        	CSVDatasetInfo datasetInfo = (CSVDatasetInfo) other;
	            // EqualsBuilder walks the fieldInfo arrays element by element. CSVFieldInfo does
	            // not override equals, so two arrays match only when they hold the same element
	            // objects. The inherited available flag is not compared.
	            EqualsBuilder eb = new EqualsBuilder()
	                .append(getType(), datasetInfo.getType())
	                .append(url, datasetInfo.url)
	                .append(xIndex, datasetInfo.xIndex)
	                .append(yIndex, datasetInfo.yIndex)
	                .append(name, datasetInfo.name)
	                .append(separator, datasetInfo.separator)
	                .append(prjCoordsys, datasetInfo.prjCoordsys)
	                .append(fieldInfo, datasetInfo.fieldInfo)
	                .append(firstRowIsHead, datasetInfo.firstRowIsHead)
	                .append(metaInfo, datasetInfo.metaInfo);
	            return eb.isEquals();
	        } else {
	            return false;
	        }
	    }
	    
		@Override
		public CSVDatasetInfo copy() {
			return new CSVDatasetInfo(this);
		}
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			// ArrayUtils.toString writes a null value as {} and an array as its elements inside
			// braces, so an unset separator prints as separator={}.
			final StringBuffer sb = new StringBuffer();
			sb.append("("); //$NON-NLS-1$
			sb.append("url="); //$NON-NLS-1$
			sb.append(ArrayUtils.toString(url));
			sb.append(",name="); //$NON-NLS-1$
			sb.append(ArrayUtils.toString(name));
			sb.append(",xIndex="); //$NON-NLS-1$
			sb.append(ArrayUtils.toString(xIndex));
			sb.append(",yIndex="); //$NON-NLS-1$
			sb.append(ArrayUtils.toString(yIndex));
			sb.append(",separator="); //$NON-NLS-1$
			sb.append(ArrayUtils.toString(separator));
			sb.append(",prjCoordsys="); //$NON-NLS-1$
			sb.append(ArrayUtils.toString(prjCoordsys));
			sb.append(",fieldInfo="); //$NON-NLS-1$
			sb.append(ArrayUtils.toString(fieldInfo));
			sb.append(",metaInfo="); //$NON-NLS-1$
			sb.append(ArrayUtils.toString(metaInfo));
			sb.append(")"); //$NON-NLS-1$
			return sb.toString();
		}
		
		/**
		 * Overwrites the five parsing settings with those of metaData and leaves name, url,
		 * fieldInfo and metaInfo as they were. A null metaData throws NullPointerException on the
		 * first read.
		 */
		public void implit(CSVMetaData metaData){
			separator = metaData.separator;
			xIndex = metaData.xIndex;
			yIndex = metaData.yIndex;
			firstRowIsHead =  metaData.firstRowIsHead;
			prjCoordsys = metaData.prjCoordsys;
		}
}
