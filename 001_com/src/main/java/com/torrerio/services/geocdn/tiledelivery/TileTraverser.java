/*
 * Generic tile walker, set up with setMetadata and build, that can load and report a
 * TraverseProgress, hands out items with get and records finished ones with updateSuccess.
 */
package com.torrerio.services.geocdn.tiledelivery;

import com.torrerio.services.components.spi.Disposable;

public interface TileTraverser<T> extends Disposable {
	public void setMetadata(TraverseMetadata metada);
	
	public void build();
	
	public void load(TraverseProgress progress);
	
	public TraverseProgress getProgress();
	
	public T get();
	
	public int updateSuccess(T tileIndex);
}
