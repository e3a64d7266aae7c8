/*
 * Carries the scheme-file state for a precache request, with value equality over all six fields.
 * equals and hashCode use the same fields through the commons-lang builders, which compare and
 * hash array fields element by element, so separately built arrays with equal contents count as
 * equal.
 */
package com.torrerio.services.rest.management;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PrecacheSchemeInfo {
    public String currentWorkspace;
    public String currentMapName;
	public SchemeFileInfo[] schemeInfos;
	public String selectedSchemeFileName;
	public String[] schemeFileNames;
	public int tabIndex;

	@Override
	public int hashCode(){
		return new HashCodeBuilder().append(tabIndex).append(currentMapName).append(currentWorkspace).append
                (schemeFileNames).append(schemeInfos).append(selectedSchemeFileName).toHashCode();
	}

	@Override
	public boolean equals(Object obj){
		if(this == obj){
			return true;
		}
		if(obj == null){
			return false;
		}
		// An exact class match is required, so an instance of a subclass never equals a
		// PrecacheSchemeInfo.
		if(getClass() != obj.getClass()){
			return false;
		}

        PrecacheSchemeInfo other = (PrecacheSchemeInfo)obj;
		return new EqualsBuilder().append(this.tabIndex,other.tabIndex).append(this.currentMapName,other.currentMapName).
                append(this.currentWorkspace,other.currentWorkspace).append(this.schemeFileNames,other.schemeFileNames).
                append(this.schemeInfos,other.schemeInfos).append(this.selectedSchemeFileName,other.selectedSchemeFileName).isEquals();
	}
}
