/*
 * Reports the outcome of an overlay analysis: whether it succeeded, the result dataset name and an
 * optional message. The constructors fill none, the first two or all three of these fields.
 */
package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

class OverlayResult implements Serializable {

	private static final long serialVersionUID = 1L;
	public boolean succeed;
	public String resultDatasetName;
	public String message;
	
	public OverlayResult() {
	}

	public OverlayResult(boolean succeed, String resultDatasetName) {
		this.succeed = succeed;
		this.resultDatasetName = resultDatasetName;
	}
	
	public OverlayResult(boolean succeed, String resultDatasetName, String message) {
		this.succeed = succeed;
		this.resultDatasetName = resultDatasetName;
		this.message = message;
	}

}
