/*
 * Models a Web Map Service request that adds a list of output image formats to the base request;
 * copying, hashing and equality all take that list into account.
 */
package com.torrerio.services.components.spi.ogc;

import com.torrerio.services.ogc.Request;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Web Map Service 请求
 */
public class WMSRequest extends Request {

	//Format	返回的图片格式
	public String[] formats;

	public WMSRequest() {
	}
	/**
	 * Copy constructor: the formats are copied into a new array, so replacing an element in one
	 * request leaves the other unchanged, and a null array stays null.
	 */
	public WMSRequest(WMSRequest request) {
		super(request);
		if(request.formats!=null){
			this.formats = new String[request.formats.length];
			System.arraycopy(request.formats, 0, this.formats, 0, request.formats.length);
		}
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1205, 1207);
		hashCodeBuilder.append(super.hashCode());
		hashCodeBuilder.append(this.formats);
		return hashCodeBuilder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || (this.preEqual(obj) && this.equalFields(obj));
	}

    private boolean preEqual(Object obj) {
        // The superclass is Request, not Object, so the base class equals always decides first.
        return WMSRequest.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }
    
    private boolean equalFields(Object obj) {
        Object otherObject = null;
        if (!(obj instanceof WMSRequest)) {
            return false;
        }
        otherObject = obj;
        
        WMSRequest wmsRequest = (WMSRequest) otherObject;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.formats, wmsRequest.formats);

        return equalsBuilder.isEquals();
    }
}
