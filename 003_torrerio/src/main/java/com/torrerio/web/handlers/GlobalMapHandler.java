/*
 * Extends the map handler with "getglobaltiledimage", which renders one world tile addressed by
 * zoom, x and y and redirects the client to the image URL. The tile's bounds are derived in
 * Mercator meters from a fixed top-left origin. The layers drawn come from a per-session
 * `LayerCollection` stored under `layersKey`. All other methods fall through to `MapHandler`.
 * Failures are logged and, if the response is not yet committed, mapped to 400 for bad arguments
 * and 500 otherwise.
 */
package com.torrerio.web.handlers;

import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.GeoCoordSys;
import com.torrerio.data.GeoCoordSysType;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjParameter;
import com.torrerio.data.Projection;
import com.torrerio.data.ProjectionType;
import com.torrerio.data.Unit;
import com.torrerio.server.components.Map;
import com.torrerio.services.commontypes.LayerCollection;
import com.torrerio.services.commontypes.MapImage;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.Point;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.utility.Tool;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 基于全球的 MapHandler
 */
public class GlobalMapHandler extends MapHandler 
{
	/**
	 * 构造函数
	 */
	public GlobalMapHandler() 
	{
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// 检查是否传递了 Method 参数
		String method = request.getParameter("method");
		// Without a `method` parameter nothing is done and the response stays empty;
		// `super.service` is not reached either.
		if (method != null && method.length() > 0)
		{
			try
			{
				// 按照全球的方式取得瓦片图	
				if (method.equalsIgnoreCase("getglobaltiledimage")) 
				{
					String strZoom = null;
					int zoom;

					// 检查 zoom 参数
					strZoom = request.getParameter("zoom");
					// A missing or non-numeric zoom makes `Integer.parseInt` throw
					// `NumberFormatException`, which is caught below and answered with 500 rather
					// than 400.
					zoom = Integer.parseInt(strZoom);

					// 检查 mapname 参数
					String mapName = request.getParameter("mapName");
					if(mapName==null || mapName.length()==0)
					{
						throw new IllegalArgumentException("Parameter mapName can not be empty.");
					}

					// 检查是否传递了图片格式参数
					String imageFormat = request.getParameter("imageFormat");
					if(imageFormat==null || imageFormat.length()==0)
					{
						throw new IllegalArgumentException("Parameter imageFormat can not be empty.");
					}

					// 检查是否传递了地图缩放级别参数
					String strMapScale = request.getParameter("mapScale");
					if(strMapScale==null || strMapScale.length()==0)
					{
						throw new IllegalArgumentException("Parameter mapScale can not be empty.");
					}
					
					double mapScale = Tool.parseDouble(strMapScale);
					// The scale must be a positive number, and values at or below 1e-09 are
					// treated as zero. It is validated only; the tile bounds come from zoom, x and
					// y.
					if (mapScale<=1e-09) 
					{
						throw new IllegalArgumentException("Parameter mapScale is illegal, must be positive number.");
					}
					

					// 检查是否传递了所要绘制图片高度
					String strHeight = request.getParameter("height");
					if(strHeight==null || strHeight.length()==0)
					{
						throw new IllegalArgumentException("Parameter height can not be empty.");
					}
					int height = Tool.parseInt(strHeight);
					
					if (height<=0)
					{
						throw new IllegalArgumentException("Parameter height is illegal must be positive integer."); 
					}
					// 检查是否传递了所要绘制图片宽度的参数
					String strWidth = request.getParameter("width");
					if(strWidth==null || strWidth.length()==0)
					{
						throw new IllegalArgumentException("Parameter width can not be empty.");
					}
					int width = Tool.parseInt(strWidth);
					
					if (width<=0)
					{
						throw new IllegalArgumentException("Parameter width is illegal must be positive integer."); 
					}
					
					MapImage mapImage = null;
					//得到请求的瓦片图像
					mapImage = getGlobalTiledImage(mapName, width, height, imageFormat, zoom, request);
					
					//将该地图重定向。
					if(mapImage!=null&&mapImage.mapUrl!=null&&mapImage.mapUrl.length()>0)
					{
						if(mapImage.mapUrl.indexOf("localhost")!=-1)
						{
							mapImage.mapUrl = mapImage.mapUrl.replaceAll("localhost", "127.0.0.1");
						}
						response.sendRedirect(mapImage.mapUrl);
					}
					// Returning here skips `MapHandler`. With no image or no URL, the response has
					// no redirect and no body.
					return;
				} 
				else 
				{
					super.service(request, response);
				}
			}
			catch(Exception e)
			{
				System.out.println(e.getMessage());
				if (!response.isCommitted())
				{
					// Bad parameters (`IllegalArgumentException`) give 400 and every other failure
					// gives 500. The committed check avoids `sendError` failing after a redirect
					// was already sent.
					response.sendError(e instanceof IllegalArgumentException
							? HttpServletResponse.SC_BAD_REQUEST
							: HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
		}		
	}
	
	/**
	 * 得到全球瓦片图的 url
	 */
	private MapImage getGlobalTiledImage(String mapName, int width, int height, String imageFormat, 
			int zoom,HttpServletRequest request) throws Exception
	{
		HttpSession session = request.getSession();

		MapImage mapImage = null;
		// 检查是否传递了x参数
		String strX = request.getParameter("x");
		if (strX == null || strX.length() == 0) 
		{
			throw new IllegalArgumentException(
					"Parameter x can not be empty.");
		}
		
		// 检查是否传递了y参数
		String strY = request.getParameter("y");
		if (strY == null || strY.length() == 0) 
		{
			throw new IllegalArgumentException(
					"Parameter y can not be empty.");
		}
		
		int x = Tool.parseInt(strX);
		// `Tool.parseInt` returning -1 counts as a parse failure unless the text is literally
		// "-1". So "abc" is rejected while "-1" is accepted as a tile index.
		if(x==-1&&!strX.equals("-1"))
		{
			throw new IllegalArgumentException("Parameter x is illegal, must be an integer.");
		}
		
		int y = Tool.parseInt(strY);
		if(y==-1&&!strY.equals("-1"))
		{
			throw new IllegalArgumentException("Parameter y is illegal, must be an integer.");
		}
		
		//检查是否传递了层的键值
		String layersKey = request.getParameter("layersKey");
		if (layersKey == null || layersKey.length() == 0)
		{
			throw new IllegalArgumentException("Parameter layerskey can not be empty.");
		}
		
		//找到所要渲染的地图进行处理。
		Map map = getMap(mapName, session, true);
		if (map != null) 
		{
			//获得默认的值
			MapParam mapParam = new MapParam(map.getDefaultMapParam());
			//得到地图的左上角点(即原点)
			Point2D mapOrigin = new Point2D(-180, 85);
			//投影
			Point2D point2d = convertLatLngToPoint2D(new Point2D[] { mapOrigin})[0];
			// The origin at longitude -180 and latitude 85 is projected once per tile. Its
			// projected x becomes the left edge of tile column 0.
			double anchorX = point2d.x;
			double anchorY = -point2d.x;
			//返回缩放等级下的 tile 的尺寸
			double tileMapWidth = anchorY / Math.pow(2, 16 - zoom);
			
			//得到地图的当前边界
			Rect2D bound = mapParam.mapBounds;
			Rect2D dstBounds = new Rect2D();
			dstBounds.leftBottom = new Point2D(bound.leftBottom);
			// Column x starts x tile widths to the right of the left edge, and the tile is one
			// width wide. For example, with width w and x = 3, the tile spans anchorX+3w to
			// anchorX+4w.
			dstBounds.leftBottom.x = anchorX + x * tileMapWidth;
			dstBounds.rightTop = new Point2D();
			dstBounds.rightTop.x = dstBounds.leftBottom.x + tileMapWidth;
			
			// Rows count downward from `anchorY`: row y's top edge is `anchorY` minus y widths,
			// and its bottom is one width lower. This gives square tiles in projected units.
			dstBounds.rightTop.y = anchorY - y * tileMapWidth;
			dstBounds.leftBottom.y = dstBounds.rightTop.y - tileMapWidth;

			mapParam = map.getMapParam();
			mapParam.returnImage = true;
			mapParam.option.format = getImageFormat(imageFormat);
			mapParam.viewer.leftTop = new Point(0, 0);
			mapParam.viewer.rightBottom = new Point(width, height);
			
			// A layer collection saved earlier under this key replaces the map's own layers.
			// Writing it back afterwards means later tiles with the same key draw the same layers,
			// even on the first request.
			LayerCollection collection = 
				(LayerCollection)session.getAttribute(layersKey);
			
			if(collection!=null)
			{
				mapParam.layerCollection = collection;
			}
			
			session.setAttribute(layersKey, mapParam.layerCollection);
			// Highlight targets are cleared so that tracking-layer highlights are not drawn into
			// the tile image.
			mapParam.trackingLayer.highlightTargets.clear();
			mapImage = map.viewByBounds(dstBounds);
		}
		return mapImage;
	}
	
	/**
	 * 投影，将 WGS84 的坐标投影到 Mercator 为单位的 2D 投影坐标系下
	 */
	private Point2D[] convertLatLngToPoint2D(Point2D[] src)
	{
		if(src==null||src.length==0)
		{
			return null;
		}
		GeoCoordSys geo = new GeoCoordSys();
		geo.setType(GeoCoordSysType.GCS_WGS_1984);
		Projection _projection = new Projection();
		_projection.setType(ProjectionType.PRJ_MERCATOR);
		PrjParameter _prjParameter = new PrjParameter();
		PrjCoordSys _prjCoordSys = new PrjCoordSys(
				geo,_projection,_prjParameter,"user-define");
		_prjCoordSys.setCoordUnit(Unit.METER);
		Point2Ds _src = new Point2Ds();
		for(int i=0;i<src.length;i++)
		{
			if(src[i]!=null)
			{
				_src.add(new com.torrerio.data.Point2D(src[i].x,src[i].y));
			}
		}
		// `forward` projects the points held in `_src`, and the results are read back from that
		// same collection.
		CoordSysTranslator.forward(_src, _prjCoordSys);
		Point2D[] result = new Point2D[_src.getCount()];
		for(int i=0;i<result.length;i++)
		{
			result[i] = new Point2D(_src.getItem(i).getX(),_src.getItem(i).getY());
		}
		return result;
	}
}
