/*
 * A serializable bundle of an index update parameter and a list of provider update entries, with
 * value equality over both parts. It can be built empty, from the two parts, or from another
 * instance.
 */
package com.torrerio.services.rest.management;

import com.torrerio.services.components.commontypes.IndexUpdateParameter;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SPAndIndexSetting implements Serializable {
	private static final long serialVersionUID = -5160202658880392977L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    public IndexUpdateParameter indexUpdateParameter;
	/**
	 * Starts as an empty ArrayList, but the other two constructors replace it with the list they
	 * are given, which may be null.
	 */
	public List<SPAndSPSetSetting> providersUpdateParameter = new ArrayList<SPAndSPSetSetting>();
	
	public SPAndIndexSetting(){
		
	}
	
	public SPAndIndexSetting(IndexUpdateParameter indexUpdateParameter,List<SPAndSPSetSetting> providersUpdateParameter){
		this.indexUpdateParameter = indexUpdateParameter;
		this.providersUpdateParameter = providersUpdateParameter;
	}


    public SPAndIndexSetting(SPAndIndexSetting setting) {
        if (setting == null) {
            // A null source throws IllegalArgumentException with a message that names this class,
            // looked up from the commontypes ResourceManager.
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    SPAndIndexSetting.class.getName()));
        }
        this.indexUpdateParameter = setting.indexUpdateParameter;
        // The list is shared rather than copied, so adding to it through either instance changes
        // both.
        this.providersUpdateParameter = setting.providersUpdateParameter;
    }

    @Override
	public boolean equals(Object obj){
		if(obj == null){
			return false;
		}
		if(!(obj instanceof SPAndIndexSetting)){
			return false;
		}
		SPAndIndexSetting setting = (SPAndIndexSetting)obj;
		// The list compares through List.equals, so element order and each element's own equals
		// decide the result.
		return new EqualsBuilder().
				append(this.indexUpdateParameter,setting.indexUpdateParameter).
				append(this.providersUpdateParameter,setting.providersUpdateParameter).isEquals();
	}

    @Override
    public final int hashCode() {
        return new HashCodeBuilder().append(indexUpdateParameter).append(providersUpdateParameter).toHashCode();
    }



}
