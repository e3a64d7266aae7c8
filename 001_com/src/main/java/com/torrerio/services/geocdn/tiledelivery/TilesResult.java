package com.torrerio.services.geocdn.tiledelivery;

import com.torrerio.services.tilesource.Tile;

import java.util.List;

/* 
 * CH：切片结果
 */
public class TilesResult {

	/*
	 * CH：切片列表
	 */
	public List<Tile> tiles;
}
