/*
 * Turns vector features into a UTFGrid-style JSON tile: each feature's geometry is rasterized into
 * cells of a square grid, the cells are marked with the feature's 1-based ID, and the marks are
 * encoded as one character per cell with matching keys and data entries. getGrid drives the path
 * rasterizeGeometry → markCells → buildFeatureData → buildResultJson, and getUTFGridResult hands
 * the JSON to UTFGridTool. The width, height, origin and pixCell fields are shared by every call
 * and set cell size and tile placement. getGrid overwrites the IDs of the features it is given.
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
import java.util.TreeSet;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class GridShop {
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = locLoggerFactory.getLocLogger(DESUtil.class);

	/**
	 * Cell edge in pixels; the grid has width/pixCell cells per side, e.g. 256/4 = 64, and a zero
	 * value makes that integer division throw.
	 */
	private int pixCell = 4;
	/**
	 * The grid's size on both axes comes from width alone; height only scales the tile's map
	 * extent in Y.
	 */
	private int width = 256;
	private int height = 256;
	/**
	 * Passed to TileTool.getPoint to place the tile; the no-argument constructor replaces this
	 * null with a new Point2D.
	 */
	private Point2D origin = null;

	public GridShop() {
		this.origin = new Point2D();
	}

	public GridShop(int width, int height, Point2D origin, int pixCell) {
		this.width = width;
		this.height = height;
		this.origin = origin;
		this.pixCell = pixCell;
	}

	public Point2D getOrigin() {
		return origin;
	}

	public void setOrigin(Point2D origin) {
		this.origin = origin;
	}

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

	/**
	 * 返回单个瓦片的栅格信息
	 */
	public JSONObject getGrid(long x, long y, double resolution, Feature[] features) throws JSONException {
		// Gets empty grid
		char[][] grid = this.createEmptyGrid();

		// Square grid: the same count is used for columns and rows.
		int countCell = this.width / this.pixCell;
		// 标记点所在格子，表示取不同的值，以区分在data字段中的位置
		int[][] markGrid = new int[countCell][countCell];
		int feaCount = 0;
		// Index 0 is the key for the space character, which toGridChar(0) produces; the empty
		// string there means no feature.
		JSONArray keys = new JSONArray();
		keys.put(0, StringUtils.EMPTY);
		JSONObject data = new JSONObject();

		// With null features the result is an all-space grid, keys [""] and empty data.
		if (features != null) {
			feaCount = features.length;
			for (int i = 0; i < feaCount; i++) {
				Feature fea = features[i];
				// 返回与Feature对象对应的栅格
				List<Point> ret = rasterizeGeometry(x, y, resolution, fea.geometry);
				// Null only when the geometry or its type is null; such a feature keeps its
				// previous ID and marks nothing.
				if (ret == null) {
					// 继续下一个Feature对象的计算
					continue;
				}
				int len = ret.size();
				// IDs start at 1 so that 0 stays free for unmarked cells; a later feature
				// overwrites earlier IDs in shared cells.
				int fID = i + 1;
				fea.setID(fID);
				// 只有一个Feature对象且对应栅格数等于瓦片大小时
				if (feaCount == 1 && len == countCell * countCell) {
					// key直接取该Feature对象的ID
					keys.put(0, String.valueOf(fID));
					// Skipping markCells leaves every grid cell a space, so each cell resolves
					// through keys[0] to this feature.
					continue;
				}
				// 将对应位置的markGrid赋值为该Feature对象的ID值
				markCells(markGrid, fID, ret);
			}
			// 生成data信息并填充grid字符
			data = buildFeatureData(grid, markGrid, keys, features);
		}
		return buildResultJson(grid, keys, data);
	}

	public UTFGridResult getUTFGridResult(long x, long y, double resolution, Feature[] features) {
		try {
			// On a JSONException the error is logged and null is returned.
			return UTFGridTool.getUTFGridResult(getGrid(x, y, resolution, features));
		} catch (JSONException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 初始化栅格大小的空白数组
	 */
	private char[][] createEmptyGrid() {
		String sBlank = " ";
		int countCell = width / pixCell;
		char[][] grid = new char[countCell][countCell];
		for (int m = 0; m < grid.length; m++) {
			for (int n = 0; n < grid.length; n++) {
				grid[m][n] = sBlank.charAt(0);
			}
		}
		return grid;
	}

	/**
	 * 将对应位置的markGrid赋值为该Feature对象的ID值
	 */
	private void markCells(int[][] markGrid, int fID, List<Point> cells) {
		int w = markGrid.length;
		int len = cells.size();
		Point pnt;
		for (int i = 0; i < len; i++) {
			pnt = cells.get(i);
			int x = pnt.x;
			int y = pnt.y;
			// Drops cells outside the tile, such as negative coordinates from geometry left of or
			// above it.
			if (x < 0 || x >= w || y < 0 || y >= w) {
				continue;
			}
			markGrid[x][y] = fID;
		}
	}

	/**
	 * 从空格开始编码，跳过双引号(34)和反斜杠(92)两个字符，使编码从小到大连续
	 * 
	 * @param i
	 * @return
	 */
	private char toGridChar(int i) {
		int code = i + 32;// 从空格合法字符开始计算
		// Worked values: i=0 gives space, i=1 gives 33 '!', i=2 gives 34+1=35 '#', i=58 gives 91
		// '[', i=59 gives 91+1=92+1=93 ']'.
		if (code >= 34) {
			code++;
		}
		if (code >= 92) {
			code++;
		}
		return (char) code;
	}

	private JSONObject buildFeatureData(char[][] grid, int[][] markGrid, JSONArray keys, Feature[] features)
			throws JSONException {
		JSONObject data = new JSONObject();
		if (ArrayUtils.isEmpty(features)) {
			return data;
		}

		// keys[0] is non-empty only after getGrid took its full-tile shortcut for a single
		// feature.
		if (features.length == 1 && !StringUtils.isEmpty(keys.get(0).toString())) {
			// 只有一个Feature对象且覆盖整个瓦片时
			JSONObject fieldInfo = featureToJson(features[0]);

			data.put(String.valueOf(features[0].getID()), fieldInfo);
		} else {
			// 不和key值匹配时多个独立对象时
			if (grid != null && grid.length > 0) {
				int h = grid.length;
				int w = h;
				Map<String, String> _indexes = new HashMap<String, String>();
				// Each feature's character index follows the order of the marked IDs: a UTFGrid
				// store (UTFGridTilesetImpl) lists a tile's keys by key name when it reads it back.
				TreeSet<Integer> markedIds = new TreeSet<Integer>();
				// Gathers each distinct non-zero ID in ascending numeric order.
				for (int[] column : markGrid) {
					for (int val : column) {
						if (val != 0) {
							markedIds.add(val);
						}
					}
				}
				for (int val : markedIds) {
					String strVal = String.valueOf(val);
					// 从1开始，避免出现空格字符
					int index = _indexes.size() + 1;
					_indexes.put(strVal, String.valueOf(index));
					for (Feature fea : features) {
						if (val == fea.getID()) {
							data.put(strVal, featureToJson(fea));
							keys.put(index, strVal);
							break;
						}
					}
				}
				for (int i = 0; i < w; i++) {
					for (int j = 0; j < h; j++) {
						// markGrid is indexed [column][row].
						int val = markGrid[j][i];
						if (val == 0) {
							// 对应位置的grid保持为空格
							continue;
						}
						grid[j][i] = toGridChar(Integer.valueOf(_indexes.get(String.valueOf(val))));
					}
				}

			}
		}
		return data;
	}

	private JSONObject featureToJson(Feature fea) throws JSONException {
		JSONObject oFieldInfo = new JSONObject();
		String[] fieldNames = fea.fieldNames;
		String[] fieldVals = fea.fieldValues;
		// fieldValues is read at each index of fieldNames, so it must be at least as long.
		for (int i = 0; i < fieldNames.length; i++) {
			oFieldInfo.put(fieldNames[i], fieldVals[i]);
		}
		return oFieldInfo;
	}

	private JSONObject buildResultJson(char[][] grid, JSONArray keys, JSONObject data) throws JSONException {
		JSONObject result = new JSONObject();
		int countCell = grid.length;
		JSONArray arrGrid = new JSONArray();
		// Row i is built from column j of every column, so the JSON rows run top to bottom.
		for (int i = 0; i < countCell; i++) {
			StringBuilder gridSb = new StringBuilder();
			for (int j = 0; j < countCell; j++) {
				gridSb.append(grid[j][i]);
			}
			arrGrid.put(i, gridSb.toString());
		}

		result.put("grid", arrGrid);
		result.put("keys", keys);
		result.put("data", data);
		return result;
	}

	private List<Point> rasterizeGeometry(long x, long y, double resolution, Geometry geometry) {
		if (null == geometry || null == geometry.type) {
			return null;
		}

		List<Point> cells = new ArrayList<Point>();
		// Tile extent in map units, e.g. 256 pixels at resolution 2 covers 512 units.
		double tileSizeX = width * resolution;
		double tileSizeY = height * resolution;
		Point2D tileOrgMetric = TileTool.getPoint(x, y, tileSizeX, tileSizeY, origin);
		double orgMX = tileOrgMetric.x;
		double orgMY = tileOrgMetric.y;
		int countCell = width / this.pixCell;
		// Map units per cell, e.g. pixCell 4 at resolution 2 gives 8; cell columns grow right from
		// orgMX and rows grow down from orgMY.
		double sizeCell = this.pixCell * resolution;
		switch (geometry.type) {
			case TEXT:
			case POINT:
				cells = rasterizePoint(geometry, orgMX, orgMY, sizeCell);
				break;
			case LINE:
				cells = rasterizeLine(geometry, orgMX, orgMY, sizeCell, countCell);
				break;
			case REGION:
				cells = rasterizeRegion(geometry, orgMX, orgMY, sizeCell, countCell, tileSizeX, tileSizeY);
				break;
			// Other types return an empty list rather than null, so the feature gets an ID but
			// marks no cell.
			default:
				// 其他类型暂时不考虑
				break;
		}

		return cells;
	}

	private List<Point> rasterizePoint(Geometry geometry, double orgMX, double orgMY, double sizeCell) {
		List<Point> cells = new ArrayList<Point>();
		Point2D pnt2D = geometry.points[0];
		// Only the first point is used and the int cast truncates toward zero; e.g. a point 20
		// units right of and 9 below the origin with sizeCell 8 lands in cell (2, 1).
		int x = (int) ((pnt2D.x - orgMX) / sizeCell);
		int y = (int) ((orgMY - pnt2D.y) / sizeCell);
		cells.add(new Point(x, y));
		return cells;
	}

	private List<Point> rasterizeLine(Geometry geometry, double orgMX, double orgMY, double sizeCell, int countCell) {
		List<Point> cells = new ArrayList<Point>();
		int[] parts = geometry.parts;
		// parts holds the point count of each part, read in order from the front of points.
		if (null == parts || parts.length == 0 || parts[0] == 0) {
			// 没有子对象信息时，所有点作为一个子对象
			parts = new int[] { geometry.points.length };
		}
		int index = 0;
		for (int part : parts) {
			// Only consecutive points within one part are joined; no segment links one part to the
			// next.
			for (int m = index; m < index + part - 1; m++) {
				Point2D pnt2D = geometry.points[m];
				int x0 = (int) ((pnt2D.x - orgMX) / sizeCell);
				int y0 = (int) ((orgMY - pnt2D.y) / sizeCell);
				pnt2D = geometry.points[m + 1];
				int x1 = (int) ((pnt2D.x - orgMX) / sizeCell);
				int y1 = (int) ((orgMY - pnt2D.y) / sizeCell);
				if (x0 == x1) {// 垂直于X轴的直线
					if (x0 >= 0 && x0 < countCell) {
						for (int i = 0; i < countCell; i++) {
							// A product of zero or less means row i lies between y0 and y1
							// inclusive.
							if ((i - y0) * (i - y1) <= 0) {
								cells.add(new Point(x0, i));
							}
						}
					}
				} else {
					// Slope and intercept in cell units, one cell per column; e.g. (0,0) to (4,2)
					// gives k=0.5 and rows 0,0,1,1,2 for columns 0 to 4.
					double k = (double) (y1 - y0) / (double) (x1 - x0);
					double b = y0 - (k * x0);
					for (int i = 0; i < countCell; i++) {
						if ((i - x0) * (i - x1) <= 0) {
							int y = (int) (k * i + b);
							if (y >= 0 && y < countCell) {
								cells.add(new Point(i, y));
							}
						}
					}
				}
			}
			index += part;
		}
		return cells;
	}

	private List<Point> rasterizeRegion(Geometry geometry, double orgMX, double orgMY, double sizeCell, int countCell,
			double sizeTileX, double sizeTileY) {
		List<Point> cells = new ArrayList<Point>();
		Point2D[] points = geometry.points;
		int[] parts = geometry.parts;
		int index = 0;
		int partCount = 1;
		if (parts != null && parts.length > 0) {
			partCount = parts.length;
		}
		for (int ip = 0; ip < partCount; ip++) {
			// Fresh mark array per part, indexed [column][row], where 1 means inside; cells from
			// all parts are appended in turn.
			int[][] mark = new int[countCell][countCell];
			List<Point> boundaryCells = new ArrayList<Point>();
			int countPoint = points.length;
			if (partCount != 1) {
				// With several parts each part uses its own count; a single part spans all points.
				countPoint = parts[ip];
			}
			// count < 3构成不了封闭区域，且直接用线渲染成格网，对于点也统一用字符栅格渲染
			if (countPoint > 2) {
				Point2D[] subPoints = new Point2D[countPoint];
				for (int n = 0; n < countPoint; n++) {
					subPoints[n] = points[index + n];
				}
				Geometry _geo = Geometry.fromPoint2Ds(subPoints, GeometryType.REGION);
				Rectangle2D _bound = _geo.getBounds();
				// 若Feature对应区域与瓷贴不存在交集，不做处理直接过滤开始下一个对象
				if (_bound.getLeft() > orgMX + sizeTileX || _bound.getRight() < orgMX || _bound.getTop() < orgMY - sizeTileY
						|| _bound.getBottom() > orgMY) {
					// Advancing index past the skipped part keeps the next part's first point
					// aligned.
					index += countPoint;
					continue;
				}
			}

			int preProcessedSedmentCount = 1;
			// 第一个非水平线段的方向，true表示“向下”，false表示“向上”
			boolean subDir = true;
			// 上一个非水平线段的方向
			boolean preDir = true;
			// Row of the part's first vertex, used to detect segments that close back onto it.
			int firstY = (int) ((orgMY - points[index].y) / sizeCell);
			for (int m = 0; m < countPoint - 1; m++) {
				Point2D p1 = points[index];
				// Here y0 and y1 are columns and x0 and x1 are rows; the fill scans row by row.
				int y0 = (int) ((p1.x - orgMX) / sizeCell);
				int x0 = (int) ((orgMY - p1.y) / sizeCell);
				Point2D p2 = points[index + 1];
				int y1 = (int) ((p2.x - orgMX) / sizeCell);
				int x1 = (int) ((orgMY - p2.y) / sizeCell);
				// A segment within one row crosses no scanline; index still advances so vertices
				// stay in step.
				if (x0 == x1) {
					index++;
					// 水平线不处理(边界所在的水平线也不处理)
					continue;
				} else if (preProcessedSedmentCount == 1) {
					subDir = (x1 - x0 > 0 ? true : false);
				}

				// 当前线段的方向
				boolean curDir = (x1 - x0 > 0 ? true : false);
				// 求当前线段与各行的交点
				double k = 1;
				double b = 0;
				// k here is rows per column; for a segment within one column k and b go unused and
				// the crossing column is y0.
				if (y1 != y0) {
					k = (double) (x1 - x0) / (double) (y1 - y0);
					b = x0 - (k * y0);
				}
				for (int j = 0; j < countCell; j++) {
					// Visits each row from x0 to x1 inclusive.
					if ((j - x0) * (j - x1) <= 0) {
						// 保证点不交，首尾线段方向相同时，不处理最后一个点
						if (m == countPoint - 2 && j == x1 && !(subDir ^ curDir)) {
							continue;
						}
						// When a segment reaches the first vertex's row going the starting
						// direction, the remaining vertices are checked; if all stay on that row
						// they are marked as boundary and this crossing is skipped.
						if (j == x1 && x1 == firstY && !(subDir ^ curDir)) {
							boolean onlyOnebound = true;
							int _index = index + 1;
							for (int n = m + 1; n < countPoint; n++) {
								Point2D _p = points[_index];
								int _x = (int) ((orgMY - _p.y) / sizeCell);
								if (_x != x1) {
									onlyOnebound = false;
									break;
								} else {
									if (_x >= 0 && _x < countCell) {
										int _y = (int) ((_p.x - orgMX) / sizeCell);
										if (_y >= 0 && _y < countCell) {
											mark[_y][_x] = 1;
											boundaryCells.add(new Point(_y, _x));
										}
									}
								}
								_index++;
							}
							if (onlyOnebound) {
								continue;
							}
						}
						// 线段起点所在行，仅在方向改变时处理，避免重复计算交点
						if (preProcessedSedmentCount == 1 || j != x0 || (preDir ^ curDir)) {
							// 竖直线段时交点列号即为线段列号
							int _y = y0;
							// A vertex where the direction continues is counted once, by the
							// earlier segment; at a turning vertex it is counted again, and the
							// two flips cancel as even-odd filling needs.
							if (y0 != y1) {
								_y = (int) Math.round((j - b) / k);
							}
							// The crossing cell becomes boundary and is never flipped afterwards.
							if (_y < countCell && _y >= 0) {
								mark[_y][j] = 1;
								boundaryCells.add(new Point(_y, j));
							}
							// Even-odd fill: each crossing flips the non-boundary cells to its
							// left; crossings at columns 2 and 6 leave 0 to 1 flipped twice (0)
							// and 3 to 5 once (1), in either order.
							for (int mm = 0; mm < countCell && mm < _y; mm++) {
								// 跳过边界点，其余格子反转
								if (boundaryCells.contains(new Point(mm, j))) {
									continue;
								}
								mark[mm][j] = 1 - mark[mm][j];
							}
						}
					}
				}
				index++;
				preProcessedSedmentCount++;
				preDir = curDir;
			}
			// Steps past the part's closing vertex so index lands on the next part's first point.
			index++;
			for (int m = 0; m < countCell; m++) {
				for (int n = 0; n < countCell; n++) {
					if (mark[m][n] != 1) {
						continue;
					}
					// Cells are reported as (column, row), the layout markCells writes into
					// markGrid.
					cells.add(new Point(m, n));
				}
			}
		}
		return cells;
	}
}
