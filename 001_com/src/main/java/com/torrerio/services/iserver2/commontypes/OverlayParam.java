/*
 * Holds the inputs for an overlay analysis: the operation, source and operate dataset and data
 * source names, an operate region geometry, the result's data source and dataset names, a flag for
 * deleting an existing result, and field-name lists for each input. The copy constructor
 * duplicates the field-name arrays and the region, so the copy can be changed without touching the
 * source's arrays or region reference.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

class OverlayParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private static ResourceManager resource = new ResourceManager("resource/IServer2");

	public OverlayAnalystType operation;
	public String sourceDatasetName;
	public String operateDatasetName;
	public String sourceDataSourceName;
	public String operateDataSourceName;
	public Geometry operateRegion;
	public String resultDataSourceName;
	public String resultDatasetName;
	public boolean deleteResultIfExists;
	public String [] sourceDatasetFields;
	public String [] operateDatasetFields;
	
	public OverlayParam(){
		
	}
	
	/**
	 * Throws IllegalArgumentException with a localized message on null. The operation constant is
	 * shared by reference, and the strings are shared because they are immutable.
	 */
	public OverlayParam(OverlayParam overlayParam){
		if(overlayParam != null){
			deleteResultIfExists = overlayParam.deleteResultIfExists;
			sourceDatasetName = overlayParam.sourceDatasetName;
			operateDatasetName = overlayParam.operateDatasetName;
			resultDatasetName = overlayParam.resultDatasetName;
			operation = overlayParam.operation;
			sourceDataSourceName = overlayParam.sourceDataSourceName;
			operateDataSourceName = overlayParam.operateDataSourceName;
			resultDataSourceName = overlayParam.resultDataSourceName;
			
			if (overlayParam.sourceDatasetFields != null) {
				// Both branches yield a new array of the source's length. A non-empty array is
				// copied with System.arraycopy, and an empty one is replaced by a fresh
				// zero-length array. The String elements themselves are shared.
				if (overlayParam.sourceDatasetFields.length > 0) {
					this.sourceDatasetFields = new String[overlayParam.sourceDatasetFields.length];
					System.arraycopy(overlayParam.sourceDatasetFields, 0, sourceDatasetFields, 0, overlayParam.sourceDatasetFields.length);
				} else if (overlayParam.sourceDatasetFields.length == 0) {
					this.sourceDatasetFields = new String[0];
				}
			}
			
			if (overlayParam.operateDatasetFields != null) {
				if (overlayParam.operateDatasetFields.length > 0) {
					this.operateDatasetFields = new String[overlayParam.operateDatasetFields.length];
					System.arraycopy(overlayParam.operateDatasetFields, 0, operateDatasetFields, 0, overlayParam.operateDatasetFields.length);
				} else if (overlayParam.operateDatasetFields.length == 0) {
					this.operateDatasetFields = new String[0];
				}
			}
			
			// Rebuilt through the Geometry copy constructor when present; otherwise the region
			// stays null.
			if(overlayParam.operateRegion != null){
				this.operateRegion = new Geometry(overlayParam.operateRegion);
			}
			
		}else {
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.OVERLAYPARAM_CONSTRUCTOR_ARGUMENT_NULL));
		}
	}
	
}
