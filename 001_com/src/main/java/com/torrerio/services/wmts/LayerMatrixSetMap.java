/*
 * A serializable pairing of a layer name with a tile matrix set link, plus an optional title. The
 * fields are public and are set directly or through the two-argument constructor.
 */
package com.torrerio.services.wmts;

import java.io.Serializable;

public class LayerMatrixSetMap implements Serializable{
	private static final long serialVersionUID = -758709732662123921L;
	
	public String layerName = null;
	public String tileMatrixSetLink = null;
	/**
	 * Neither constructor sets title, so it stays null until it is assigned.
	 */
	public String title = null;
	public LayerMatrixSetMap(String layerName,String tileMatrixSetLink){
		this.layerName = layerName;
		this.tileMatrixSetLink = tileMatrixSetLink;
	}
	public LayerMatrixSetMap(){
		
	}
}
