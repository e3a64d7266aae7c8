/*
 * Abstract metadata for Realspace tilesets that adds a string map of user extension fields and a
 * tile output format to the grid fields. Copying, equality and hashing all call MetaData first and
 * then cover these two fields.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.OutputFormat;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public abstract class RealspaceMetaData extends MetaData {

	public Map<String, String> userExtendFields = new HashMap<String, String>();
	public OutputFormat tileFormat;
	
	
	public RealspaceMetaData(){
	}
	
	public RealspaceMetaData(RealspaceMetaData other){
		super(other);
		if (other == null){
			throw new IllegalArgumentException();
		}
		// A null map stays null in the copy. Otherwise the copy gets its own HashMap, so entries
		// added later on either side stay separate.
		if (other.userExtendFields == null) {
            this.userExtendFields = null;
        } else {
            this.userExtendFields = new HashMap<String, String>(other.userExtendFields);
        }
        
        this.tileFormat = other.tileFormat;
        
	}
	
	@Override
	public int hashCode() {

		HashCodeBuilder builder = new HashCodeBuilder(
				1127, 1129);
		
		builder.append(super.hashCode());
		builder.append(this.userExtendFields);
		builder.append(this.tileFormat);

		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		
		if (obj == null) {
			return false;
		} 
		
		if (obj == this) {
			return true;
		}
		
		if (!(obj instanceof RealspaceMetaData)){
			return false;
		}
		
		return (super.equals(obj) && equalsExtendFields((RealspaceMetaData) obj));
	}
	
	private boolean equalsExtendFields(RealspaceMetaData metadata) {
		
		EqualsBuilder builder = new EqualsBuilder();
		
		// The map is compared by its entries through equals, so two maps with the same keys and
		// values match.
		builder.append(this.userExtendFields, metadata.userExtendFields)
				.append(this.tileFormat, metadata.tileFormat);
				
		return builder.isEquals();
	}
}
