/*
 * Stores a geometry as one flat Point2D array split into consecutive parts, where parts[i] is the
 * point count of part i, tagged with an id and a FeatureType. The static factories check their
 * input and build single-part geometries from copied points or from a rectangle. isPointInPolygon
 * rejects by getBounds first, then tests each part's edges for boundary contact, then runs
 * even-odd ray casting over all parts. getCenter dispatches on the feature: a line takes a vertex
 * or midpoint of its longest part, while a polygon cuts a horizontal scan line against its edges
 * via intersectLineSect, sorts the crossings with quickSort and median, and centres on the widest
 * inside span. equals and hashCode both combine id, feature, parts and points.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * 　几何对象,它只负责存放几何对象和一些单纯的方法,不涉及对它的操作
 * 
 */
public class Geometry implements Serializable {
	
	/**
	 * Tolerance used by the polygon-centre scan and intersectLineSect: differences within 1e-10 of
	 * zero count as zero.
	 */
	private final double SmallValue = 1.0e-10;
	
	/**几何对象ID*/
	public int id;
	/**几何对象点坐标数组*/
	public Point2D[] point2Ds;
	/**几何对象点坐标数组被分成的子对象,子对象数即是数组中元素的个数,parts表示子对象的点个数*/
	public int[] parts;
	/**要素类型*/
	public FeatureType feature;
	
	/**
	 * 构造函数，参数为空
	 */
	public Geometry(){}
	
	/**
	 * 复制构造函数
	 * 
	 * @param geometry
	 */
	public Geometry(Geometry geometry){
		if(geometry == null)
		{
			throw new IllegalArgumentException("不能用空对象构造Geometry");
		}
		id = geometry.id;
		// A null point array or parts array in the source stays null in the copy; otherwise each
		// point is rebuilt with new Point2D and parts is copied element by element, so later
		// changes to the source arrays do not reach this object.
		if(geometry.point2Ds != null)
		{
			point2Ds = new Point2D[geometry.point2Ds.length];
			for(int i=0;i<geometry.point2Ds.length;i++)
			{
				point2Ds[i] = new Point2D(geometry.point2Ds[i]);
			}
		}
		if(geometry.parts != null)
		{
			parts = new int[geometry.parts.length];
			for(int i=0;i<geometry.parts.length;i++)
			{
				parts[i] = geometry.parts[i];
			}
		}
		// feature is shared by reference; when the source feature is null it simply stays null
		// here.
		if(geometry.feature != null)
		{
			feature = geometry.feature;
		}
	}
	
	/**
	 * 根据输入的地理点坐标数组、FeatureType类型生成一个对象
	 * 
	 * @param points 地理点坐标数组
	 * @param aFeatureType 要素类型
	 * @return Geometry 对象
	 */
	public static Geometry fromPoint2Ds(Point2D[] points, FeatureType aFeatureType)
	{
		// Counts are checked per type: POINT needs exactly 1 point, LINE at least 2, POLYGON at
		// least 3; any other FeatureType passes with any non-empty array.
		if(points == null || points.length == 0)
		{
			throw new IllegalArgumentException("坐标点数组为非法参数！");
		}
		
		if(aFeatureType == FeatureType.POINT && points.length != 1)
		{
			throw new IllegalArgumentException("坐标点数组为非法参数！");
		}
		
		if(aFeatureType == FeatureType.LINE && points.length < 2)
		{
			throw new IllegalArgumentException("坐标点数组为非法参数！");
		}
		
		if(aFeatureType == FeatureType.POLYGON && points.length < 3)
		{
			throw new IllegalArgumentException("坐标点数组为非法参数！");
		}
		Geometry g = new Geometry();
		g.feature = aFeatureType;
		// The result has one part spanning every point.
		g.parts = new int[] {points.length};
		g.point2Ds = new Point2D[points.length];
		for (int i = 0; i < points.length; i++)
		{
			// The message counts points from 1, so a null at index 2 is reported as the third
			// point.
			if (points[i] == null)
			{
				String message = "传入参数非法，第" + (i+1) + "个地理坐标点为空！";
				throw new IllegalArgumentException(message);
			}
			g.point2Ds[i] = new Point2D(points[i]);
		}
		return g;
	}
	
	/**
	 * 根据输入的地理点的坐标生成一个点GEOMETRY对象
	 * 
	 * @param point 地理点
	 * @return Geometry 对象
	 */
	public static Geometry fromPoint2D(Point2D point)
	{
		// Unlike fromPoint2Ds, a null argument yields null instead of an exception.
		if (point == null)
		{
			return null;
		}
		Geometry geo = new Geometry();
		geo.feature = FeatureType.POINT;
		geo.parts = new int[] {1};
		geo.point2Ds = new Point2D[] {new Point2D(point)};
		return geo;
	}
	
	/**
	 * 点在面里面的判断
	 * @param p
	 * @param plgn
	 * @return  true  在面里面
	 */
	public static boolean isPointInPolygon(Point2D p,Geometry plgn)
	{
		// plgn and its feature must be non-null; any feature other than POLYGON gives false at
		// once.
		if(!plgn.feature.equals(FeatureType.POLYGON))
		{
			return false;
		}
		// Bounding-box rejection; a point exactly on the box edge goes on to the exact tests.
		// getBounds throws IllegalStateException for a polygon with no points.
		Rect2D rec = plgn.getBounds();
		if(p.x < rec.leftBottom.x || p.x > rec.rightTop.x 
				|| p.y < rec.leftBottom.y || p.y > rec.rightTop.y)
		{
		    return false;
		}
		boolean isOnPolygon = false;
		// iPos is the index in point2Ds where the current part starts, advanced by each part's
		// count.
		int iPos = 0;
		for (int i = 0;i < plgn.parts.length;i ++)
		{      
		   for (int j = 0;j<plgn.parts[i];j ++)
		   {
			   Point2D s = plgn.point2Ds[iPos + j];
			   Point2D e;
		       // The last vertex pairs with the part's first vertex, so each ring's closing edge
		       // is tested too.
		       if (j == plgn.parts[i] - 1)
		       {
		    	   e = plgn.point2Ds[iPos];
		       }
		       else
		       {
		    	   e = plgn.point2Ds[iPos + j + 1];
		       }
		       // Zero-length edges, such as a repeated closing point, are skipped.
		       if ((!(s.x == e.x && s.y == e.y)))
		       {
		    	   // A zero cross product means p lies on the infinite line through s and e; the
		    	   // comparison is exact, with no tolerance. Example: s=(0,0), e=(4,0), p=(2,0)
		    	   // gives 2*0-0*4=0, and 2 lies within [0,4], so p is on the boundary and the
		    	   // method returns true.
		    	   if ((p.x - s.x) * (e.y - s.y) - (p.y - s.y) * (e.x - s.x) == 0.0)
		           {
		    		   if (p.x <= Math.max(s.x,e.x) && p.x >= Math.min(s.x,e.x) && p.y <= Math.max(s.y,e.y) && p.y >= Math.min(s.y,e.y))
		               {
		    			   isOnPolygon = true;
		                   break;
		               }
		           }
		       }
		    }
		    if (isOnPolygon)
		    {
		    	break;
		    }
		    iPos += plgn.parts[i];
		}
		
		if (isOnPolygon)
		{
		    return true;
		}
		// 判断点是否在面内部
		double[] plgnX ;
		double[] plgnY ;
		double testx;
		double testy;
		iPos = 0;
		// Ray-casting crossing parity; c is not reset between parts, so the crossings of every
		// part, holes included, add up to one even-odd result.
		boolean c = false;
		int m;
		int i = 0;
		int j = 0;
		for (int partIndex =0;partIndex < plgn.parts.length;partIndex++)
		{
			m = plgn.parts[partIndex];
			plgnX = new double[m];
			plgnY = new double[m];
			testx = p.x;
			testy = p.y;
			j = 0;
			// Copies the current part's coordinates into local arrays indexed from 0.
			for (i = 0;i < m;i ++)
			{
				plgnX[i] = plgn.point2Ds[iPos + i].x;
				plgnY[i] = plgn.point2Ds[iPos + i].y;
			}
			i = 0;
			for (;i < m;i ++)
			{
				// j runs one ahead of i and wraps to 0, so each pass tests edge i to (i+1) mod m,
				// including the closing edge.
				j = j + 1;
				if (j == m)
				{
					j = 0;
				}
				// The half-open test counts an edge only when its end ys fall on opposite sides of
				// testy, a vertex exactly at testy counting as above, so the two y values differ
				// and the division is safe; the interpolated crossing x must lie left of the
				// point. Example: edge (0,0)-(0,10) with p=(5,5) crosses at x=0<5, flipping c.
				if (((plgnY[i] < testy && plgnY[j] >= testy) || (plgnY[j] < testy && plgnY[i] >= testy)) && 
						(plgnX[i] + (testy - plgnY[i]) / (plgnY[j] - plgnY[i]) * (plgnX[j] - plgnX[i]) < testx))
				{
					c = !c;
				}
			}
			iPos = iPos + m;
		}
		return c;
	}
	
	
	/**
	 * 根据输入的矩形区域，生成一个与之对应的Geometry对象
	 * 
	 * @param aRect 矩形区域
	 * @return Geometry 对象
	 */
	public static Geometry fromRect2D(Rect2D aRect)
	{
		if (aRect == null || aRect.leftBottom == null || aRect.rightTop == null)
		{
			return null;
		}
		Geometry g = new Geometry();
		g.feature = FeatureType.POLYGON;
		// Five points with the first repeated at the end to close the ring. Example: leftBottom
		// (0,0), rightTop (2,1) gives (0,0),(2,0),(2,1),(0,1),(0,0).
		g.parts = new int[] {5};
		g.point2Ds = new Point2D[5];
		g.point2Ds[0] = new Point2D(aRect.leftBottom);
		g.point2Ds[1] = new Point2D(aRect.rightTop.x, aRect.leftBottom.y);
		g.point2Ds[2] = new Point2D(aRect.rightTop);
		g.point2Ds[3] = new Point2D(aRect.leftBottom.x, aRect.rightTop.y);
		g.point2Ds[4] = new Point2D(aRect.leftBottom);
		return g;
	}
	
	/**
	 * 根据输入的地理点坐标数组，获取它的地理坐标范围
	 * 
	 * @return 地理坐标范围
	 */
	public Rect2D getBounds()
	{
		// An empty or null point array has no bounds, so this is an error rather than an empty
		// rectangle.
		if(point2Ds == null || point2Ds.length == 0)
		{
			throw new IllegalStateException("There are no point2Ds in this Geometry.");
		}
		
		try{
			double minX = 0.0;
			double minY = 0.0;
			double maxX = 0.0;
			double maxY = 0.0;
			// Min and max are seeded from the first point, then every point of every part is
			// scanned; a single point gives a zero-size rectangle.
			minX = point2Ds[0].x;
			minY = point2Ds[0].y;
			maxX = minX;
			maxY = minY;
			int len = point2Ds.length;
			
			for(int i = 1;i < len; ++i)
			{
				if(point2Ds[i].x < minX)
				{
					minX = point2Ds[i].x;
				}
				if(point2Ds[i].y < minY)
				{
					minY = point2Ds[i].y;
				}
				if(point2Ds[i].x > maxX)
				{
					maxX = point2Ds[i].x;
				}
				if(point2Ds[i].y > maxY)
				{
					maxY = point2Ds[i].y;
				}
			}
			return new Rect2D(minX, minY, maxX, maxY);
		}catch(NullPointerException e)
		{
			throw new IllegalStateException("There is null point in this Geometry.");
		}
	}
	
	/**
	 * 根据本身FeatureType类型取得不同的中心点坐标
	 * 
	 * @return 中心点坐标
	 */
	public Point2D getCenter() throws Exception
	{
		Point2D center;
		// feature must be non-null. A point returns a new Point2D holding the first point's
		// coordinates; feature types other than POINT, LINE and POLYGON throw.
		if(this.feature.equals(FeatureType.POINT))
		{
			center = new Point2D();
			center.x = point2Ds[0].x;
			center.y = point2Ds[0].y;
		}else if(this.feature.equals(FeatureType.LINE))
		{
			center = calcLineCenter(point2Ds,parts);
		}else if(this.feature.equals(FeatureType.POLYGON))
		{
			// getBounds supplies the x range that calcPolygonCenter widens into its scan segment.
			center = calcPolygonCenter(point2Ds,parts,getBounds());
		}else
		{
			throw new Exception("Geometry的FeatureType不是Point、Line、Polygon或Circle");
		}
		return center;
	}
	
	/*
	 * 判断Geometry对象与另一个Geometry对象是否相等，判断条件是两对象的ID、feature、parts、points属性是否相同
	 */
	@Override
	public boolean equals(Object aGeometry)
	{
		boolean isEqual = true;
		// Checks run in the order id, feature, parts, points, each only while the objects still
		// match; a null or non-Geometry argument is unequal.
		if(aGeometry != null && aGeometry instanceof Geometry)
		{
			Geometry tmpGeometry = (Geometry)aGeometry;
			if(this.id != tmpGeometry.id)
			{
				isEqual = false;
			}
			
			if(isEqual)
			{
				if(this.feature == null && tmpGeometry.feature != null)
				{
					isEqual = false;
				}
				if(this.feature != null && !this.feature.equals(tmpGeometry.feature))
				{
					isEqual = false;
				}
			}
			
			if(isEqual)
			{
				// parts arrays match only when both are null or both hold the same counts in the
				// same order.
				if(this.parts != null && tmpGeometry.parts != null)
				{
					if(this.parts.length == tmpGeometry.parts.length)
					{
						for(int i = 0; i < this.parts.length; i++)
						{
							if(this.parts[i] != tmpGeometry.parts[i])
							{
								isEqual = false;
								break;
							}
						}
					}
					else
					{
						isEqual = false;
					}
				}
				else if(this.parts != null || tmpGeometry.parts != null)
				{
					isEqual = false;
				}
			}
			
			if(isEqual)
			{
				if(this.point2Ds == null || tmpGeometry.point2Ds == null)
				{
				}
				else if(this.point2Ds.length != tmpGeometry.point2Ds.length)
				{
					isEqual = false;
				}
				else
				{
					for(int i = 0; i < this.point2Ds.length; i++)
					{
						// A null point matches only a null point; non-null points are compared
						// with Point2D.equals.
						if(this.point2Ds[i] == null && tmpGeometry.point2Ds[i] != null)
						{
							isEqual = false;
							break;
						}
						if(this.point2Ds[i] != null && !this.point2Ds[i].equals(tmpGeometry.point2Ds[i]))
						{
							isEqual = false;
							break;
						}
					}
				}
			}
		}
		else
		{
			isEqual = false;
		}
		return isEqual;
	}

	/*
	 * 重写hashCode方法
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		
		int result = 1;
		int element = 0;
		int tmpHashCode = 0;
		// Uses the 31-multiplier pattern, with a null feature, parts array or point contributing
		// 0.
		result = prime * result + ((feature == null) ? 0 : feature.hashCode());
		result = prime * result + id;
		
		tmpHashCode = 0;
		if(parts != null)
		{
			tmpHashCode = 1;
			for(int i = 0, len = parts.length; i < len; ++i)
			{
				// Example: parts {5} hashes to 31*1+5=36 before being folded into result.
				tmpHashCode = prime * tmpHashCode + parts[i];
			}
		}
		result = prime * result + tmpHashCode;
		
		tmpHashCode = 0;
		if(point2Ds != null)
		{
			tmpHashCode = 1;
			for(int i = 0, len = point2Ds.length; i < len; ++i)
			{
				element = 0;
				if(point2Ds[i] != null)
				{
					element = point2Ds[i].hashCode();
				}
				tmpHashCode = prime * tmpHashCode + element;
			}
		}
		result = prime * result + tmpHashCode;
		return result;
	}
	
	/**
	 * 计算线的中心点
	 * 
	 * @param point2Ds
	 * @param parts
	 * @return
	 */
	private Point2D calcLineCenter(Point2D[] point2Ds,int[] parts)
	{
		Point2D center = new Point2D();
		// With no parts the whole array is treated as one part; this reassigns the local parameter
		// only, leaving the parts field unchanged.
		if(parts == null || parts.length < 1)
		{
			parts = new int[1];
			parts[0] = point2Ds.length;
		}
		long maxLen = parts[0];
		int maxLenPartIndex = 0;
		for( int i = 0; i < parts.length; ++i )
		{
			// Using <= makes ties go to the later part: parts {3,5,5} picks index 2.
			if(maxLen<=(long)parts[i])
			{
				maxLen = parts[i];
				maxLenPartIndex = i;
			}
		}
		int firstIndexNum = 0;
		// firstIndexNum becomes the offset of the chosen part, the sum of the counts before it;
		// for {3,5,5} and index 2 it is 8.
		for( int i = 0; i < maxLenPartIndex; ++i )
		{
			firstIndexNum += parts[i];
		}
		// A two-point part returns its midpoint; otherwise the vertex at offset count/2 is used,
		// not a length-weighted midpoint. Example: a 5-point part starting at 8 returns
		// point2Ds[10].
		if(parts[maxLenPartIndex] == 2)
		{
			center.x=(point2Ds[firstIndexNum].x+point2Ds[firstIndexNum+1].x)/2;
			center.y=(point2Ds[firstIndexNum].y+point2Ds[firstIndexNum+1].y)/2;
		}else
		{
			int num = firstIndexNum + parts[maxLenPartIndex]/2;
			center.x=point2Ds[num].x;
			center.y=point2Ds[num].y;
		}
		return center;
	}
	
	/**
	 * 计算面的中心点
	 * 
	 * @param point2Ds  面的点点
	 * @param parts
	 * @param bounds 面的范围
	 * @return
	 */
	private Point2D calcPolygonCenter(Point2D[] point2Ds,int[] parts,Rect2D bounds)
	{
		Point2D center = new Point2D();
		if(parts == null || parts.length < 1)
		{
			parts = new int[1];
			parts[0] = point2Ds.length;
		}
		double y = 0;
		double[] xs = new double[1];
		int m = 0;
		int q = 0;
		
		int maxLen = parts[0];
		int maxLenPartIndex = 0;
		// Same selection as calcLineCenter: the part with most points, later parts winning ties.
		for( int i = 0; i < parts.length; i ++ )
		{
			if(maxLen<=parts[i])
			{
				maxLen = parts[i];
				maxLenPartIndex = i;
			}
		}
		int firstIndexNum = 0;
		for(int i = 0; i < maxLenPartIndex; ++i)
		{
			firstIndexNum+=parts[i];
		}
		double maxY = point2Ds[firstIndexNum].y;
		double minY = point2Ds[firstIndexNum].y;
		for( int n = 0; n < parts[maxLenPartIndex]; ++n )
		{
			if(maxY<=point2Ds[firstIndexNum+n].y)
			{
				maxY = point2Ds[firstIndexNum+n].y;
			}
			if(minY>=point2Ds[firstIndexNum+n].y)
			{
				minY = point2Ds[firstIndexNum+n].y;
			}
		}
		// The scan line starts halfway between the lowest and highest y of the chosen part.
		y = (maxY+minY)/2;
		double cy = y;
		// The scan segment runs from one bounds width left of the box to one width right of it, so
		// it spans every part. Example: bounds x from 10 to 20 gives 0 to 30.
		double xmin = bounds.leftBottom.x-Math.abs(bounds.rightTop.x-bounds.leftBottom.x);
		double xmax = bounds.rightTop.x+Math.abs(bounds.rightTop.x-bounds.leftBottom.x);
		int index = 0;
		double y1 = 0;
		// Only consecutive vertex pairs within each part are tested, so a ring's closing edge is
		// included only when its last point repeats its first, as fromRect2D builds it.
		for(int z = 0; z < parts.length; z ++)
		{
			int n = 0;
			for(int s = 1; s < parts[z]; s ++)
			{
				double xd1 = point2Ds[index+s-1].x;
				double yd1 = point2Ds[index+s-1].y;
				double xd2 = point2Ds[index+s].x;
				double yd2 = point2Ds[index+s].y;
				boolean intersect = false;
				
				// Horizontal edges, whose y change is within SmallValue, are never intersected.
				if(yd2-yd1>SmallValue || yd2-yd1<-SmallValue)
				{
					intersect = true;
					// If the scan line passes through an edge endpoint, y and cy snap to that
					// endpoint's exact y so the crossing lands on the vertex.
					if(yd1-y>-SmallValue && yd1-y<SmallValue)
					{
						y = yd1;
						cy = y;
					}
					else if(yd2-y>-SmallValue && yd2-y<SmallValue)
					{
						y = yd2;
						cy = y;
					}
					int f;
					double yd3;
					// f and yd3 locate the vertex before yd1; for the first edge this wraps to
					// index parts[z]-2, skipping the part's last point.
					if(s==1)
					{
						f = parts[z]-2;
						yd3 = point2Ds[index+parts[z]-2].y-point2Ds[index].y;
					}
					else
					{
						f = s-2;
						yd3 = point2Ds[index+s-2].y-point2Ds[index+s-1].y;
					}
					double yd4 = yd2-yd1;
					// When the scan line runs through the start vertex, flat edges are stepped
					// over backwards, wrapping f, until a previous vertex with a different y is
					// found; the edge counts only when that vertex and yd2 lie on the same side of
					// yd1 (yd3*yd4>0).
					if(yd1-y>-SmallValue && yd1-y<SmallValue)
					{
						while(yd3>-SmallValue && yd3<SmallValue)
						{
							f--;
							if(f<0)
							{
								f = parts[z]-2;
							}
							yd3 = point2Ds[index+f].y-point2Ds[index+s-1].y;
						}
						intersect = yd3*yd4>0;
					}
				}
				Point2D p = new Point2D();
				// intersectLineSect fills p; xs grows by one slot per crossing, keeping the first
				// m entries. m counts crossings over all parts, n those of the current part.
				if(intersect&&intersectLineSect(xmin,y,xmax,cy,xd1,yd1,xd2,yd2,p))
				{
					double[] xsBak = new double[m+1];
					for(int i = 0, len = xs.length; i < len; ++i)
					{
						xsBak[i] = xs[i];
					}
					xs = xsBak;
					xs[m] = p.x;
					m++;
					n++;
					// y1 holds the start y of the last edge that gave a crossing; a crossing at
					// the same x as the previous one is dropped when that y and yd2 lie on
					// opposite sides of yd1, so a pass straight through a shared vertex counts
					// once.
					if(n>1&&xs[m-1]==xs[m-2]&&(y1-yd1)*(yd2-yd1)<0)
					{
						m--;
						n--;
					}
					y1 = yd1;
				}
			}
			// After each part, a last crossing equal in x to xs[0] is dropped when the part's
			// second point and last point lie on opposite sides of its first point in y.
			if(m > 0 && xs[m-1] == xs[0])
			{
				y1 = point2Ds[index+1].y;
				int e = index;
				if((y1-point2Ds[e].y)*(point2Ds[index+parts[z]-1].y-point2Ds[e].y)<0)
				{
					m--;
				}
			}
			index = index + Math.abs(parts[z]);
		}
		
		// Crossings pair into inside spans only when their count is even and at least 2; otherwise
		// the Point2D constructed at the start is returned untouched.
		if(m%2 == 0&&m>=2)
		{
			quickSort(xs,0,(short)(m-1));
			// tem starts near the most negative double so the first span is always taken.
			double tem = -1.7E308;
			int qb = -1;
			// After sorting, (xs[0],xs[1]), (xs[2],xs[3]) and so on are inside spans; the widest
			// wins and its midpoint gives x. Example: xs {0,2,5,11} gives widths 2 and 6, so
			// center.x is 8.
			for(q = 0; q <= m / 2 - 1; q ++)
			{
				double te = xs[2 * q + 1] - xs[2 * q];
				if(te > tem)
				{
					tem = te;
					qb = q;
				}
			}
			
			center.x=(xs[qb*2+1]+xs[qb*2])/2;
			center.y=y;
		}
		return center;
	}
	
	/**
	 * QuickSort the array
	 * @param elements
	 * @param begin
	 * @param end
	 */
	private void quickSort(double[] elements, int begin, int end )
	{		
		// base case
		if (end - begin < 1)
			  return;
		else if (end - begin == 1)
		{
			// Two elements are sorted by one compare and swap; ranges of fewer than two return at
			// once.
			if (elements[begin] > elements[end])
			{
				double temp = elements[begin];
				elements[begin] = elements[end];
				elements[end] = temp;
				
			}
			return;
		}
		else // recursive case
		{
		    // median orders elements[begin] <= pivot <= elements[end] and parks the pivot at
		    // end-1, so the do-while scans below stop at those ends without a bounds check.
		    double pivotValue = median( elements, begin, end );
		    
		    int i = begin, j = end - 1; // two wall subscripts
		    
		    while ( i < j ) {
			 do i ++; 
			 while (elements[i] < pivotValue );
		 
			 do j --; 
			 while (elements[j] > pivotValue );
		 
			 if ( i < j )
			 {
		 	   	double temp = elements[i];
				elements[i] = elements[j];
				elements[j] = temp;
			 }
		    }

		    // swap pivot and marked element
		    elements[end - 1] = elements[i];
		    elements[i] = pivotValue;
		    		    
		    if (j > begin)
			 quickSort( elements, begin, j );
		    if (i < end)
			 quickSort( elements, i, end);
		}
	}

	/**
	 * 三数取中，将中值放到倒数第二个位置并返回该值
	 */
	private double median( double[] elements, int begin, int end )
	{
		int middle;
		// Example: [5,1,3] with begin 0, end 2 and middle 1 becomes [3,1,5], then [1,3,5]; the
		// final swap of end-1 with middle changes nothing here and 3 is returned.
		middle = ( begin + end ) / 2;
	
		if ( elements[begin] > elements[end] )
		{
			double temp = elements[begin];
			elements[begin] = elements[end];
			elements[end] = temp;
		}

		if ( elements[begin] > elements[middle] )
		{
			double temp = elements[begin];
			elements[begin] = elements[middle];
			elements[middle] = temp;
		}

		if ( elements[middle] > elements[end] )
		{
			double temp = elements[middle];
			elements[middle] = elements[end];
			elements[end] = temp;
		}

		// swap pivot and next to last element
		double temp = elements[end - 1];
		elements[end - 1] = elements[middle];
		elements[middle] = temp;

		return elements[end - 1];
	}
	
	/**
	 * Tests segment pt3-pt4 against the line through pt1 and pt2: s, the parameter along pt3-pt4,
	 * must fall in [0,1] within SmallValue while t is not checked, so pt1-pt2 acts as an unbounded
	 * line; on success p receives the intersection.
	 */
	private boolean intersectLineSect(double pt1x,double pt1y,double pt2x,double pt2y,double pt3x,double pt3y,double pt4x,double pt4y,Point2D p)
	{
		boolean intersect = false;
		double t = 0;
		double s = 0;
		double m = 0;
		// m is the cross product of the two direction vectors; within SmallValue of zero the lines
		// are parallel and false is returned.
		m = (pt4y - pt3y) * (pt2x - pt1x) - (pt4x - pt3x) * (pt2y - pt1y);

		if (Math.abs(m) > SmallValue)
		{
		    t = ((pt4x - pt3x) * (pt1y - pt3y) - (pt4y - pt3y) * (pt1x - pt3x)) / m;
		    s = ((pt2x - pt1x) * (pt1y - pt3y) - (pt2y - pt1y) * (pt1x - pt3x)) / m;

		    if (s > -SmallValue && s < 1 + SmallValue)
		    {
		    	intersect = true;
		    }
		}
		if (intersect)
		{
		    // The point is solved by case: a vertical pt1-pt2, a vertical pt3-pt4, a horizontal
		    // pt1-pt2, a horizontal pt3-pt4, then the general slope-intercept form.
		    if (Math.abs(pt1x - pt2x) < SmallValue)
		    {
		        p.x = pt1x;
		        p.y = (pt3y - pt4y) * pt1x + pt3x * pt4y - pt4x * pt3y;
		        double n = pt3x - pt4x;
		        p.y = p.y / n;
		    }
		    else if (Math.abs(pt3x - pt4x) < SmallValue)
		    {
		        p.x = pt3x;
		        p.y = (pt1y - pt2y) * pt3x + pt1x * pt2y - pt2x * pt1y;
		        double n = pt1x - pt2x;
		        p.y = p.y / n;
		    }
		    else if (Math.abs(pt1y - pt2y) < SmallValue)
		    {
		    	// Example: pt1y=pt2y=5 and edge (0,0)-(10,10) give p.x=(-10*5+0-0)/(0-10)=5, so
		    	// p=(5,5).
		    	p.y = pt1y;
		    	p.x = (pt3x - pt4x) * pt1y + pt3y * pt4x - pt4y * pt3x;
		    	double n = pt3y - pt4y;
		    	p.x = p.x / n;
		    }
		    else if (Math.abs(pt3y - pt4y) < SmallValue)
		    {
		    	p.y = pt3y;
		    	p.x = (pt1x - pt2x) * pt3y + pt1y * pt2x - pt2y * pt1x;
		    	double n = pt1y - pt2y;
		    	p.x = p.x / n;
		    }
		    else
		    {
		        // k1 and k2 are the slopes and b1 and b2 the y-intercepts; x solves k1*x+b1 =
		        // k2*x+b2 and y follows from either line.
		        double k1 = (pt1y - pt2y) / (pt1x - pt2x);
		        double k2 = (pt3y - pt4y) / (pt3x - pt4x);
		        double b1 = (pt2x * pt1y - pt2y * pt1x) / (pt2x - pt1x);
		        double b2 = (pt4x * pt3y - pt4y * pt3x) / (pt4x - pt3x);
		        p.x = (b2 - b1) / (k1 - k2);
		        p.y = (b1 * k2 - b2 * k1) / (k2 - k1);
		    }
		}
		return intersect;
	}
}
