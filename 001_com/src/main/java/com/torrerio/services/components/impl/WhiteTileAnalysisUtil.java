/*
 * Groups tile indexes into connected blocks and drops the blocks whose bordering edges are all
 * near white, based on per-tile edge gray sums stored in a key-value store. getEdgeThreshold
 * produces the four sums for one image, and buildWhiteInfoKey forms the store key from service
 * key, scale and column and row. analyst consumes the given set: it grows each block from an
 * arbitrary tile through the entries MultiTile reports as adjacent, then keeps the block only when
 * isBlankTile finds a stored edge sum below WHITE_THRESHOLD.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.TileIndex;
import com.torrerio.services.tilesource.impl.KeyValueStore;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.cal10n.LocLogger;

/**
 * 分析空白瓦片的工具类
 */
final class WhiteTileAnalysisUtil {

	public static final long WHITE_TILE_THRESHOLD_GRAY = 255 * 256;// 阈值(灰度)
	public static final long WHITE_TILE_PIX_GRAY = 255;// 阈值(灰度)

	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
	private static LocLogger logger = LogUtil.getLocLogger(WhiteTileAnalysisUtil.class, resourceManager);

	private WhiteTileAnalysisUtil() {
	}

	/**
	 * Index order is 0 left column, 1 bottom row, 2 right column, 3 top row (y = 0), matching the
	 * LEFT, BOTTOM, RIGHT and TOP cases in isBlankTile. Example: an all-white 256-pixel edge sums
	 * to 255 * 256 = 65280.
	 */
	public static long[] getEdgeThreshold(final BufferedImage bi) {
		final long[] threshold = new long[4];
		for (int i = 0; i < bi.getWidth(); i++) {
			threshold[3] += rgb2Gray(bi.getRGB(i, 0));
			threshold[1] += rgb2Gray(bi.getRGB(i, bi.getHeight() - 1));
		}
		for (int i = 0; i < bi.getHeight(); i++) {
			threshold[0] += rgb2Gray(bi.getRGB(0, i));
			threshold[2] += rgb2Gray(bi.getRGB(bi.getWidth() - 1, i));
		}
		return threshold;
	}

	/**
	 * The weights 38 + 75 + 15 add up to 128, so shifting right by 7 gives a weighted mean in
	 * 0..255; the masks ignore the alpha bits. White (255, 255, 255) gives 255 * 128 >> 7 = 255.
	 */
	public static long rgb2Gray(final int rgb) {
		final long red = (rgb >> 16) & 0xFF;
		final long green = (rgb >> 8) & 0xFF;
		final long blue = (rgb >> 0) & 0xFF;
		return (red * 38 + green * 75 + blue * 15) >> 7;
	}

	/**
	 * Empties totalTileIndex as it runs, and needs a non-empty set, because iterator.next() on an
	 * empty set throws NoSuchElementException.
	 */
	public static List<MultiTile> analyst(final String tileServiceKey, final double heigth, final Set<TileIndex> totalTileIndex,
										  final KeyValueStore kvs) {
		logger.debug("analyst blank tile,start,jobId:{},scaleDenominator:{},count:{}", tileServiceKey, heigth, totalTileIndex.size());
		final List<MultiTile> multiTiles = new ArrayList<MultiTile>();
		while (true) {
			TileIndex firstTileIndex;
			MultiTile multiTile;
			{
				// The seed is whichever element the set's iterator yields first, and it is removed
				// at once so it cannot start a second block.
				final Iterator<TileIndex> iterator = totalTileIndex.iterator();
				firstTileIndex = iterator.next();
				iterator.remove();
				multiTile = new MultiTile(firstTileIndex);
			}

			// 面积聚合
			while (true) {
				// The aggregation repeats until a full pass over the adjacent entries adds no
				// tile; each tile added is removed from the set, so no tile joins two blocks.
				boolean hasNext = false;// 再次循环还有没
				final AdjacentTileIndex[] adjacentTiles = multiTile.getAdjacentTiles();
				for (int i = 0; i < adjacentTiles.length; i++) {
					final TileIndex tileIndex = new TileIndex(adjacentTiles[i].columnIndex, adjacentTiles[i].rowIndex);
					if (totalTileIndex.contains(tileIndex)) {
						multiTile.addTile(adjacentTiles[i]);
						totalTileIndex.remove(tileIndex);
						hasNext = true;
					}
				}
				if (!hasNext) {
					break;
				}
			}

			// 空白瓦片分析
			if (!isBlankTile(multiTile, tileServiceKey, heigth, kvs)) {
				multiTiles.add(multiTile);
			}

			// The outer loop runs until every index has been assigned to a block.
			if (totalTileIndex.isEmpty()) {
				break;
			}
		}
		// The count logged here is always 0, because the loop exits only once the set is empty.
		logger.debug("analyst blank tile,finished,jobId:{},scaleDenominator:{},count:{}", tileServiceKey, heigth, totalTileIndex.size());
		return multiTiles;
	}

	/**
	 * 空白瓦片判定
	 */
	static boolean isBlankTile(final MultiTile multiTile, final String tileServiceKey, final double heigth, final KeyValueStore kvs) {
		for (final AdjacentTileIndex adjacent : multiTile.getAdjacentTiles()) {
			final String key = buildWhiteInfoKey(tileServiceKey, heigth, adjacent.columnIndex, adjacent.rowIndex);
			logger.debug("kvs get whiteInfo {}", key);
			final long[] edgeThreshold = (long[]) kvs.getObject(key);

			// A tile with no stored edge info is skipped; if no entry has info, the method ends
			// with true and the block counts as blank.
			if (edgeThreshold == null) {
				continue;
			}
			for (final AdjacentTileIndex.AdjacentEdge adjacentEdge : adjacent.adjacentEdges) {
				//有一个边缘不是空白就不是空白瓦片
				switch (adjacentEdge) {
					case LEFT:
						// Example: a stored left sum of 60000 is below 63488, so the block is not
						// blank and is kept by analyst.
						if (edgeThreshold[0] < WHITE_THRESHOLD) {
							return false;
						}
						break;
					case BOTTOM:
						if (edgeThreshold[1] < WHITE_THRESHOLD) {
							return false;
						}
						break;
					case RIGHT:
						if (edgeThreshold[2] < WHITE_THRESHOLD) {
							return false;
						}
						break;
					case TOP:
						if (edgeThreshold[3] < WHITE_THRESHOLD) {
							return false;
						}
						break;
				}
			}
		}
		return true;
	}

	static String buildWhiteInfoKey(final String tileServiceKey, final double scaleDenominator, final long columnIndex, final long rowIndex) {
		// For service "svc", scale 5000.0, column 3 and row 7 this gives "svc_5000.0_3_7"; the
		// double is appended in Double.toString form.
		return (new StringBuffer()).append(tileServiceKey).append("_").append(scaleDenominator).append("_").append(columnIndex).append("_").append(rowIndex).toString();
	}

	/**
	 * 256 * 248 = 63488: the sum of a 256-pixel edge whose average gray is 248; edges summing
	 * below this count as non-white.
	 */
	public static final int WHITE_THRESHOLD = 256 * 248;// 阈值(灰度)

}
