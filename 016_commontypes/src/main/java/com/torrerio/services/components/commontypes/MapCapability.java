/*
 * Lists named map capabilities, covering image and tile outputs, caching, measurement, several
 * kinds of query, symbols, and temporary and tracking layers.
 */
package com.torrerio.services.components.commontypes;

public enum MapCapability {
	MapImage,
	UTFGrid,
	VectorTile,
	Area,
	CharFeatureInfoSpecs,
	Cache,
	Distance,
	HighlightImage,
	BoundsQuery,
	ChartAttributeQuery,
	DistanceQuery,
	FindNearest,
	SpatialQuery,
	SqlQuery,
	Symbol,
	TempLayer,
	TrackingLayer,
	KeywordsQuery,
	MVTCapabilities,
	MBStyle,
	CacheReadOnly
}
