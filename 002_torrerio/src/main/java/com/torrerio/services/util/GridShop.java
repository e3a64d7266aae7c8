/*
 * Rasterizes map features into a UTFGrid for one tile and returns it as JSON with "grid", "keys"
 * and "data" members. Each geometry is turned into cell coordinates of pixCell-sized cells, and
 * the owning feature ID is written into an int matrix. Those IDs are then renumbered into compact
 * key indices in order of first appearance and encoded as one character per cell. The grid is
 * square with width/pixCell cells per side, while height only affects the tile's map extent. The
 * origin, size and cell-size fields are shared by every call, so changing them between calls
 * changes the cell mapping.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UTFGridResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 服务端UTF网格工具，支持点、线、区
 *
 * @see UTFGridTool
 */
public class GridShop {

	/**
	 * Used only by getUTFGridResult to log a JSONException.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = loggerFactory.getLocLogger(DESUtil.class);

	private Point2D origin;
	/**
	 * Pixels per side of one grid cell; the default 4 on a 256-pixel tile gives 64 cells per side,
	 * and a value of 0 makes width / pixCell throw ArithmeticException.
	 */
	private int pixCell = 4;           // 栅格单元
	private int width = 256, height = 256; // 切片大小

	public GridShop() {
		origin = new Point2D();
	}

	/**
	 * No argument is validated here; origin is used as given by TileTool.getPoint during
	 * rasterization.
	 */
	public GridShop(int width, int height, Point2D origin, int pixCel) {

		this.width = width;
		this.height = height;
		this.origin = origin;
		this.pixCell = pixCel;
	}

	public Point2D getOrigin() {

		return origin;
	}

	public void setOrigin(Point2D origin) {

		this.origin = origin;
	}

	/**
	 * UTFGrid栅格单元格大小
	 *
	 */
	public int getPixCell() {

		return pixCell;
	}

	public void setPixCell(int pixCell) {

		this.pixCell = pixCell;
	}

	public int getWidth() {

		return width;
	}

	public void setWidth(int width) {

		this.width = width;
	}

	public int getHeight() {

		return height;
	}

	public void setHeight(int height) {

		this.height = height;
	}
    /*
    * 核心算法：返回格网JSON，包含 "grid"（每行一个编码字符串）、
    * "keys"（编码序号对应的要素ID）和 "data"（要素ID对应的属性）
	 */

	public JSONObject getGrid(long tileX, long tileY, double resolution, Feature[] features) throws JSONException {

		char[][] grid = createBlankGrid();
		// The cell matrix is indexed [x][y] and, like the char grid, is sized from width alone.
		int nPixCount = width / pixCell;
		int[][] m_cellFeatures = new int[nPixCount][nPixCount];

		JSONArray keys = new JSONArray();
		// Key index 0 means "no feature" and pairs with the blank space character, since
		// encodeIndex(0) is 32.
		keys.put(0, "");

		JSONObject data = new JSONObject();

		if (features != null) {
			int nFCount = features.length;
			// A later feature overwrites an earlier one in any cell they share, so array order
			// decides ownership.
			for (Feature feature : features) {

				List<Point> cells = rasterizeGeometry(tileX, tileY, resolution, feature.geometry);
				int cellCount = cells.size();
				int featureID = feature.getID();

				// 如果仅查询到一个要素，且该要素覆盖整个栅格，则不编码栅格信息
				if (nFCount == 1 && cellCount == nPixCount*nPixCount) {

					keys.put(0, String.valueOf(featureID));
				} else {

					// mark cell
					markCells(m_cellFeatures, featureID, cells);
				}

			}

			// fill attribute
			data = buildFeatureData(grid, m_cellFeatures, keys, features);
		}

		return buildGridJson(grid, keys, data);
	}

	/**
	 * Returns null when building the JSON throws, after logging the error.
	 */
	public UTFGridResult getUTFGridResult(long tileX, long tileY, double resolution, Feature[] features) {

		UTFGridResult result = null;
		JSONObject gridJSON = null;
		try {
			gridJSON = getGrid(tileX, tileY, resolution, features);
			result = UTFGridTool.getUTFGridResult(gridJSON);
		} catch (JSONException e) {
			logger.error(e.getMessage(), e);
		}

		return result;
	}

	private char[][] createBlankGrid() {

		// A space is the encoding of key index 0, so untouched cells refer to keys[0].
		String sBlankLine = " ";
		int nPixCount = width / pixCell;
		char[][] blankGrid = new char[nPixCount][nPixCount];

		for (int i = 0; i < blankGrid.length; i++) {

			for (int j = 0; j < blankGrid.length; j++) {

				blankGrid[i][j] = sBlankLine.charAt(0);
			}

		}
		return blankGrid;
	}

	/**
	 * Cells outside 0..nPixCount-1 are skipped because rasterized edges and points can fall beyond
	 * the tile; cell value 0 is read later as "empty".
	 */
	private void markCells(int[][] m_cellFeatures, int featureID, List<Point> cells) {

		int basePixelX, basePixelY;
		int nPixCount = m_cellFeatures.length;
		for (Point cell : cells) {

			basePixelX = cell.x;
			basePixelY = cell.y;
			if (basePixelX < 0 || basePixelX >= nPixCount ||
					basePixelY < 0 || basePixelY >= nPixCount) {
				continue;
			}
			m_cellFeatures[basePixelX][basePixelY] = featureID;
		}
	}

	/**
	 * Example: index 1 gives 33, while index 2 gives 34, which is bumped to 35; from 60 upward
	 * both bumps apply.
	 */
	private char encodeIndex(int nIndex) {

		// 34 = '"', 92 = '\\'. JSON does not like either.
		int codeIndex = nIndex + 32;

		if (codeIndex >= 34) {
			codeIndex++;
		}
		if (codeIndex >= 92) {
			codeIndex++;
		}

		return (char) codeIndex;
	}

	/**
	 * 填充要素属性
	 *
	 * @return 要素ID与其属性对应的 JSON 对象
	 */
	private JSONObject buildFeatureData(char[][] grid, int[][] m_cellFeatures, JSONArray keys, Feature[] features) throws JSONException {

		JSONObject data = new JSONObject();

		// Both an empty array and a null array return empty data.
		if (ArrayUtils.isEmpty(features)) return data;

		int basePixelX, basePixelY;

		// 只有一个要素，且带属性，直接编码
		if (features.length == 1 && !StringUtils.isEmpty(keys.get(0).toString())) {

			JSONObject objFeatureProps = buildFeatureAttributes(features[0]);
			data.put(String.valueOf(features[0].geometry.id), objFeatureProps);
		} else {
			//如果没有栅格格网信息则返回空data
			if (grid == null || grid.length <= 0) return data;
			int nPixCount = grid.length;
			Map<String, String> cellsKey = new HashMap<String, String>();
			String sFeatureID;


			// Rows are scanned with Y in the outer loop and X in the inner loop, so the feature
			// met first in row order gets key 1, the next new one key 2, and so on.
			for (int basePixelY2 = 0; basePixelY2 < nPixCount; basePixelY2++) {

				for (int basePixelX2 = 0; basePixelX2 < nPixCount; basePixelX2++) {

					basePixelX = basePixelX2;
					basePixelY = basePixelY2;
					int featureID = m_cellFeatures[basePixelX][basePixelY];
					if (featureID == 0) {

						continue;
					}
					sFeatureID = String.valueOf(featureID);

					// 标记使用过的要素和key
					if (!cellsKey.containsKey(sFeatureID)) {

						// The next key is one past the number of distinct IDs seen, leaving 0 for
						// blank cells.
						int nSize = cellsKey.size() + 1;
						cellsKey.put(sFeatureID, String.valueOf(nSize));

						// The feature is found by comparing the cell's ID with geometry.id, and
						// only the first match is used.
						for (Feature feature : features) {

							if (featureID == feature.geometry.id) {

								JSONObject objFeatureProps = buildFeatureAttributes(feature);
								data.put(sFeatureID, objFeatureProps);
								keys.put(nSize, sFeatureID);
								break;
							}
						}
					}

					int cellkey = Integer.valueOf(cellsKey.get(sFeatureID));
					// Only non-zero cells are written, so blank cells keep their space.
					grid[basePixelX][basePixelY] = encodeIndex(cellkey);
				}

			}
		}

		return data;
	}

	private JSONObject buildFeatureAttributes(Feature feature) throws JSONException {

		JSONObject objProps = new JSONObject();
		String[] fieldNames = feature.fieldNames;
		String[] fieldValues = feature.fieldValues;

		// fieldValues is read at each fieldNames index, so it must be at least as long as
		// fieldNames.
		for (int j = 0; j < fieldNames.length; j++) {

			objProps.put(fieldNames[j], fieldValues[j]);
		}

		return objProps;
	}

	private JSONObject buildGridJson(char[][] grid, JSONArray keys, JSONObject jsonFeatures) throws JSONException {

		JSONObject objGrid = new JSONObject();
		int nPixCount = grid.length;

		JSONArray jaGridLine = new JSONArray();

		for (int i = 0; i < nPixCount; i++) {

			StringBuilder sbGridLine = new StringBuilder();
			for (int j = 0; j < nPixCount; j++) {

				// The grid is stored [x][y], so reading [j][i] emits one string per row y with x
				// running left to right.
				sbGridLine.append(grid[j][i]);
			}
			jaGridLine.put(i, sbGridLine.toString());
		}

		objGrid.put("grid", jaGridLine);
		objGrid.put("keys", keys);
		objGrid.put("data", jsonFeatures);
		return objGrid;
	}
	
	private List<Point> rasterizeGeometry(long tileX, long tileY, double resolution, Geometry geometry) {

		List<Point> cells = null;
		// A missing geometry or type yields null rather than an empty list.
		if (geometry == null || geometry.type == null) {
			return cells;
		}
		cells = new ArrayList<Point>();
		// Tile extent in map units; for example, 256 px × resolution 0.5 is 128 units.
		double tilePixelWidth = width * resolution;
		double tilePixelHeight = height * resolution;
		Point2D minGridPoint = TileTool.getPoint(tileX, tileY, tilePixelWidth, tilePixelHeight, origin);

		// baseX and baseY act as the tile's left and top edges: cell Y is measured as baseY minus
		// the point's y, so it grows downward.
		double baseX = minGridPoint.x;
		double baseY = minGridPoint.y;
		int cellCount = width / pixCell;
		// Example: pixCell 4 × resolution 2 gives 8 map units per cell.
		double gridCellWidth = pixCell * resolution;

		switch (geometry.type) {

			// Text geometries are placed as points at their first coordinate.
			case TEXT:
			case POINT:
				cells = pointCells(geometry, baseX, baseY, gridCellWidth);
				break;
			case LINE:
				cells = lineCells(geometry, baseX, baseY, gridCellWidth, cellCount);
				break;
			case REGION:
				cells = regionCells(geometry, baseX, baseY, gridCellWidth, cellCount, tilePixelWidth, tilePixelHeight);
				break;
            // Any other geometry type keeps the empty list created above.
            default:
				break;
		}
		return cells;
	}

	private List<Point> pointCells(Geometry geometry, double baseX, double baseY, double gridCellWidth) {

		List<Point> cells = new ArrayList<Point>();
		Point2D pt = geometry.points[0];
		// The cast truncates; a point 20 units right of baseX with 8-unit cells lands in cell 2.
		// The cell is not range-checked here; markCells drops it if it falls outside.
		int xcell = (int) ((pt.x - baseX) / gridCellWidth);
		int ycell = (int) ((baseY - pt.y) / gridCellWidth);
		cells.add(new Point(xcell, ycell));

		return cells;
	}

	private List<Point> lineCells(Geometry geometry, double baseX, double baseY, double gridCellWidth, int cellCount) {

		List<Point> cells = new ArrayList<Point>();

		Point2D ptTo, ptFrom;
		int[] parts = geometry.parts;
		//不能判断会出现nullpointException
		if (parts == null || parts.length == 0 || parts[0] == 0) {
			// Without usable parts, all points form one polyline.
			parts = new int[]{geometry.points.length};
		}
		int nLineBegin = 0;

		for (int part : parts) {

			// Each part of length n contributes segments m to m+1 for its n-1 consecutive point
			// pairs.
			for (int m = nLineBegin; m < nLineBegin + part - 1; m++) {

				ptFrom = geometry.points[m];
				int cellXFrom = (int) ((ptFrom.x - baseX) / gridCellWidth);
				int cellYFrom = (int) ((baseY - ptFrom.y) / gridCellWidth);

				ptTo = geometry.points[m + 1];
				int cellXTo = (int) ((ptTo.x - baseX) / gridCellWidth);
				int cellYTo = (int) ((baseY - ptTo.y) / gridCellWidth);

				// 竖直
				if (cellXFrom == cellXTo) {
					if (cellXFrom < 0 || cellXFrom >= cellCount) {
						continue;
					}
					for (int verticalY = 0; verticalY < cellCount; verticalY++) {

						// The product is at most 0 only for rows between the two endpoint rows
						// inclusive.
						if ((verticalY - cellYFrom) * (verticalY - cellYTo) <= 0) {
							cells.add(new Point(cellXFrom, verticalY));
						}
					}
				}
				// 水平或斜线
				else {
					// Example: from cell (0,0) to (4,2) gives k = 0.5 and b = 0, so x = 0..4
					// yields rows 0, 0, 1, 1, 2.
					double k = (double) (cellYTo - cellYFrom) / ((double) (cellXTo - cellXFrom));
					double b = (double) cellYFrom - k * (double) cellXFrom;

					for (int horizontalX = 0; horizontalX < cellCount; horizontalX++) {

						if ((horizontalX - cellXFrom) * (horizontalX - cellXTo) <= 0) {

							// One cell is taken per column, with the row truncated from the line
							// equation in cell units.
							int cellYParse = (int) (k * horizontalX + b);
							if (cellYParse < 0 || cellYParse >= cellCount) {
								continue;
							}
							cells.add(new Point(horizontalX, cellYParse));
						}
					}
				}
			}
			// The start index of the next part is the sum of the preceding part lengths.
			nLineBegin += part;
		}

		return cells;
	}

	private List<Point> regionCells(Geometry geometry, double baseX, double baseY, double gridCellWidth, int cellCount,
                                    double nPixelWidth, double nPixelHeight) {

		List<Point> regionCells = new ArrayList<Point>();
		double k, b;
		int cellXFrom, cellXTo, cellYFrom, cellYTo;
		int cellYBegin;
		boolean bBeginFromBottom, bFillBottom;

		// fillFlag标记各单元格的填充情况
		Point2D[] points = geometry.points;
		int[] parts = geometry.parts;
		int nLineBegin = 0;
		// With no parts array, all points are treated as one ring.
		int nPartCount = 1;
		if (parts != null && parts.length > 0) {

			nPartCount = parts.length;
		}

		for (int indexPart = 0; indexPart < nPartCount; indexPart++) {

			// Each part gets its own fill matrix, and the resulting cells are appended to one
			// list, so parts are added together rather than subtracted.
			int[][] fillFlag = new int[cellCount][cellCount];
			List<Point> fixPoints = new ArrayList<Point>();

			// regionPointCount为区对象中点的个数
			int regionPointCount = points.length;
			if (nPartCount != 1) {
				// With several parts, parts[i] is that ring's point count.
				regionPointCount = parts[indexPart];
			}

			// 优化计算，减少不符合范围的要素的计算量
			if (regionPointCount > 2) {

				Point2D[] ptxys = new Point2D[regionPointCount];
				for (int t = 0; t < regionPointCount; t++) {

					ptxys[t] = points[nLineBegin + t];
				}
				Geometry geoTmp = Geometry.fromPoint2Ds(ptxys, GeometryType.REGION);
				Rectangle2D rcBounds = geoTmp.getBounds();
				// A ring whose bounds miss the tile extent is skipped, advancing past all of its
				// points.
				if (rcBounds.getLeft() > baseX + nPixelWidth || rcBounds.getRight() < baseX ||
						rcBounds.getTop() < baseY - nPixelHeight || rcBounds.getBottom() > baseY) {
					nLineBegin += regionPointCount;
					continue;
				}
			}

			boolean bFirst = true;
			bBeginFromBottom = true;
			boolean bLastFillBottom = true;
			// Row of the ring's first vertex, used to detect edges that end back on the starting
			// row.
			cellYBegin = (int) (((baseY - points[nLineBegin].y) / gridCellWidth));
			for (int n = 0; n < regionPointCount - 1; n++) {

				Point2D pt1 = points[nLineBegin];
				cellXFrom = (int) ((pt1.x - baseX) / gridCellWidth);
				cellYFrom = (int) (((baseY - points[nLineBegin].y) / gridCellWidth));

				Point2D pt2 = points[nLineBegin + 1];
				cellXTo = (int) ((pt2.x - baseX) / gridCellWidth);
				cellYTo = (int) ((baseY - pt2.y) / gridCellWidth);

				// 水平线段，不做处理
				if (cellYFrom == cellYTo) {
					// An edge within a single row never crosses a scanline, so only the point
					// index advances.
					nLineBegin++;
					continue;
				}
				//上三角，否则为下三角
				//需要特殊处理以下cellYFrom==cellYTo==cellYBegin的情况
				if (bFirst) {

					// The first non-horizontal edge fixes the ring's starting direction (downward
					// when Y grows).
					bBeginFromBottom = cellYTo > cellYFrom;
				}
				bFillBottom = cellYTo > cellYFrom;

				k = 1;
				b = 0;
				if (cellXTo != cellXFrom) {
					k = (double) (cellYTo - cellYFrom) / ((double) (cellXTo - cellXFrom));
					b = (double) cellYFrom - k * (double) cellXFrom;
				}

				// Scanline pass: for each row the edge spans, mark its crossing cell and toggle
				// every cell left of it, so cells inside an odd number of crossings end up filled.
				for (int currentY = 0; currentY < cellCount; currentY++) {

					// 当前Y坐标不在该线段范围内则跳过
					if ((currentY - cellYFrom) * (currentY - cellYTo) > 0) {

						continue;
					}
					// The closing vertex is skipped on the last edge when it runs in the first
					// edge's direction, because the first edge already counted that row.
					if (n == regionPointCount - 2 && currentY==cellYTo && !(bBeginFromBottom ^ bFillBottom)){

						continue;
					}

					// 下一个点仍在水平线上则填充实体，否则继续判断
					if (currentY == cellYTo && cellYTo == cellYBegin && !(bBeginFromBottom ^ bFillBottom)) {

						// 查看之后的点是否是重复的
						boolean bBackRegion = true;
						// The points after this edge are checked; those lying on the same row are
						// marked as boundary cells.
						int nCutRCount = nLineBegin + 1;
						for (int rPoint = n + 1; rPoint < regionPointCount; rPoint++) {

							Point2D nowPoint = points[nCutRCount];
							int nowY = (int) ((baseY - nowPoint.y) / gridCellWidth);

							if (nowY != cellYTo) {

								bBackRegion = false;
								break;
							}
							if (nowY >= 0 && nowY < cellCount) {

								int nowX = (int) ((nowPoint.x - baseX) / gridCellWidth);
								if (nowX >= 0 && nowX < cellCount) {

									fillFlag[nowX][nowY] = 1;
									fixPoints.add(new Point(nowX, nowY));
								}
							}
							nCutRCount++;

						}

						// When every remaining point stays on this row, the row is left without a
						// crossing.
						if (bBackRegion) {

							continue;
						}
					}

					// 方向与上一线段相同时，共享端点已由上一线段处理
					if (!bFirst && currentY == cellYFrom && !(bLastFillBottom ^ bFillBottom)) {

						continue;
					}

					// For a vertical edge the k = 1, b = 0 defaults are not used.
					int cellXParse = cellXFrom;//竖直线，直接取端点X
					if (cellXFrom != cellXTo) {
						//四舍五入
						cellXParse = (int) Math.round(((double) (currentY) - b) / k);
					}
					// The crossing cell is marked as part of the boundary and recorded in
					// fixPoints, so later toggles do not clear it.
					if (cellXParse < cellCount && cellXParse >= 0) {

						fillFlag[cellXParse][currentY] = 1;
						fixPoints.add(new Point(cellXParse, currentY));
					}
					// Toggling flips parity for each cell left of the crossing; a crossing beyond
					// the tile toggles the whole row.
					for (int iX = 0; iX < cellCount; iX++) {

						if (iX >= cellXParse) {
							break;
						}
						if (!fixPoints.contains(new Point(iX, currentY))) {
							fillFlag[iX][currentY] = 1 - fillFlag[iX][currentY];
						}
					}
				}
				nLineBegin++;
				bFirst = false;
				bLastFillBottom = bFillBottom;
			}
			// The edge loop advances count-1 times, so this step moves past the ring's last point
			// to the next part.
			nLineBegin++;

			// Every flagged cell of this part is added, in column order.
			for (int i = 0; i < cellCount; i++) {

				for (int j = 0; j < cellCount; j++) {

					if (fillFlag[i][j] == 1) {

						regionCells.add(new Point(i, j));
					}
				}
			}
		}

		return regionCells;
	}


}
