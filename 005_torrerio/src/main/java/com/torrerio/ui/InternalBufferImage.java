/*
 * Wraps a native image buffer, reached through a handle, together with a Java BufferedImage of the
 * same size that mirrors its pixels. getMemoryImage hands the BufferedImage's backing int array to
 * the native buffer to fill, and setMemoryImageToUGC sends the Java pixels back the other way. The
 * static draw helpers check a GeoStyle and a Workspace and look up the style's symbol in the
 * symbol library. When the symbol is absent they draw with plain AWT calls; otherwise they render
 * it into a temporary InternalBufferImage sized to the geometry and draw that onto the caller's
 * Graphics. The native calls need a non-zero handle, and dispose releases it.
 */
package com.torrerio.ui;

import com.torrerio.data.DatasetType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Size2D;
import com.torrerio.data.Workspace;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class InternalBufferImage extends InternalHandleDisposable {
	/**
	 * Width and height of the native buffer; both are set to zero when the constructor gets no
	 * native buffer.
	 */
	private int m_width;
	private int m_height;

	/**
	 * Holds the Java-side pixels. It is always a TYPE_INT_RGB or TYPE_INT_ARGB image, so its data
	 * buffer is a DataBufferInt, which the casts in getMemoryImage rely on.
	 */
	private BufferedImage m_memoryImage = null;

	/**
	 * <p>
	 * 初始化BufferImage对象
	 * </p>
	 * 
	 * @param width
	 *            width int<br>
	 *            image宽
	 * @param height
	 *            height int<br>
	 *            image高
	 */
	public InternalBufferImage(int width, int height) {
		super();
		m_width = width;
		m_height = height;
		// BufferedImage throws IllegalArgumentException for a width or height of zero or less, so
		// both arguments must be positive.
		m_memoryImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		long handle = BufferImageNative.jni_New(width, height);
		// A zero handle means no native buffer was created: the size then reads as 0 and no handle
		// is registered, while m_memoryImage keeps the requested size.
		if (handle == 0) {
			m_width = m_height = 0;
		} else {
			setHandle(handle, true);
		}
	}

	/**
	 * 初始化BufferImage对象
	 * 
	 * @param width
	 * @param height
	 * @param imageTrans
	 *            指定是否生成ARGB的BufferImage对象。
	 */
	public InternalBufferImage(int width, int height, boolean imageTrans) {
		super();
		m_width = width;
		m_height = height;
		// imageTrans only picks the Java image type; the native buffer is created the same way in
		// both cases.
		if (imageTrans) {
			m_memoryImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		} else {
			m_memoryImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		}
		long handle = BufferImageNative.jni_New(width, height);
		// Same zero-handle rule as the two-argument constructor.
		if (handle == 0) {
			m_width = m_height = 0;
		} else {
			setHandle(handle, true);
		}
	}

	/**
	 * <p>
	 * 根据已有的_handle来初始化BufferImage
	 * </p>
	 * 
	 * @param _handle
	 *            long, 注册在IHandle中的Handle<br>
	 * @param _disposable
	 *            boolean 是否在dispose()时将该_handle标记为无效或者析构<br>
	 */
	public InternalBufferImage(long _handle, boolean _disposable) {
		// Size and transparency are read from the existing native buffer, so the Java image is
		// built to match it rather than from arguments.
		int[] size = BufferImageNative.jni_GetSize(_handle);
		boolean tranImage = BufferImageNative.jni_GetImageTrans(_handle);
		m_width = size[0];
		m_height = size[1];
		// The image is ARGB whatever tranImage says, so it can hold alpha when the copy below
		// includes it.
		m_memoryImage = new BufferedImage(m_width, m_height, BufferedImage.TYPE_INT_ARGB);
		// The handle has to be set before the getMemoryImage call below, because that call reads
		// it through getHandle.
		setHandle(_handle, _disposable);
		//根据这个getImage方法来初始化内部图片
		this.getMemoryImage(tranImage);
	}

	/**
	 * 获取真正NativeObject的图片。
	 * 
	 * @return
	 */
	public Image getInternalImage() {
		// Returns the Java image as it stands, without fetching fresh pixels from the native
		// buffer; call getMemoryImage first if they are needed.
		return m_memoryImage;
	}

	/**
	 * 重新设定image的大小，这个方法会重新生成一个image
	 * 
	 * @param _w
	 * @param _h
	 */
	public void resize(int _w, int _h) {
		// Zero or negative sizes and an unchanged size do nothing; for example, resize(0, 50) is
		// ignored.
		if ((_w > 0) && (_h > 0) && ((m_width != _w) || (m_height != _h))) {
			BufferImageNative.jni_Resize(this.getHandle(), _w, _h);
			m_width = _w;
			m_height = _h;
			// The replacement is a new, blank TYPE_INT_RGB image, and its pixels are filled only
			// by the next getMemoryImage call.
			m_memoryImage = new BufferedImage(_w, _h, BufferedImage.TYPE_INT_RGB);
		}
	}

	/**
	 * <p>
	 * BufferImage 的dispose方法
	 * </p>
	 */
	public void dispose() {
		// Deletes the native buffer only while the handle is non-zero, then sets the handle to 0;
		// the Java image is left in place.
		long m_ImageHandle = getHandle();
		if (m_ImageHandle != 0) {
			BufferImageNative.jni_Delete(m_ImageHandle);
			setHandle(0);
		}
	}

	/**
	 * <p>
	 * 获取图片的宽度
	 * </p>
	 * 
	 * @return int, BufferImage图片的宽度
	 */
	public int getWidth() {
		return m_width;
	}

	/**
	 * <p>
	 * 获取图片的高度
	 * </p>
	 * 
	 * @return int, BufferImage图片的高度
	 */
	public int getHeight() {
		return m_height;
	}

	/**
	 * <p>
	 * 获取内存图片 这里得到的图片是没有透明度信息的，默认是不透明的
	 * </p>
	 * 
	 * @return java.awt.Image，即内存图片
	 */
	public Image getMemoryImage() {
		//直接写入m_memoryImage内部的数据
		int[] data = ((DataBufferInt) m_memoryImage.getRaster().getDataBuffer()).getData();
		// Passing false here behaves the same as getMemoryImage(false).
		BufferImageNative.jni_GetImage(this.getHandle(), data, false);
		return m_memoryImage;
	}

	/**
	 * <p>
	 * 获取内存图片
	 * </p>
	 * 
	 * @param bTrans
	 *            是否带透明度信息
	 * @return java.awt.Image，即内存图片
	 */
	public Image getMemoryImage(boolean bTrans) {
		// getData returns the raster's own backing array, not a copy. bTrans is passed through so
		// that alpha is requested only when it is true.
		int[] data = ((DataBufferInt) m_memoryImage.getRaster().getDataBuffer()).getData();
		BufferImageNative.jni_GetImage(this.getHandle(), data, bTrans);
		return m_memoryImage;
	}

	/**
	 * Sends the Java image's pixels back to the native buffer, the reverse of getMemoryImage, so
	 * the native side sees drawing done on the Java image.
	 */
	public void setMemoryImageToUGC(){
		// getRGB returns a new row-major array of m_width * m_height ints in the default ARGB
		// color model, one row per scan; the stored size must not exceed the image's.
		int[] data = m_memoryImage.getRGB(0, 0, m_width,m_height,null,0,m_width);
		// false is passed as the transparency flag, as in the no-argument getMemoryImage.
		BufferImageNative.jni_SetImage(this.getHandle(), data, false);
		
	}
	
	/**
	 * Refreshes the Java image from the native buffer without alpha and draws it with its top-left
	 * corner at (x, y). The draw helpers call it only after a native symbol draw succeeds.
	 */
	private void onDraw(Graphics graphics, int x, int y) {
		graphics.drawImage(getMemoryImage(), x, y, null);
	}

	// 去符号库中查找Index
	static int getSymbolItemIndex(int ID, DatasetType datasetType, Workspace workspace) {
		// A null argument or a disposed workspace (zero handle) is rejected with an
		// IllegalArgumentException whose text comes from InternalMappingResource.loadString.
		if (null == datasetType) {
			String info = InternalMappingResource.loadString("datasetType", InternalMappingResource.GlobalArgumentNull,
					InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		if (null == workspace) {
			String info = InternalMappingResource.loadString("workspace", InternalMappingResource.GlobalArgumentNull,
					InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		long handle_w = com.torrerio.data.InternalHandle.getHandle(workspace);
		if (handle_w == 0) {
			String info = InternalMappingResource.loadString("workspace",
					InternalMappingResource.GlobalArgumentObjectHasBeenDisposed, InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		// datasetType is converted to its native value first. The draw helpers below branch on the
		// sign of this result.
		int result = BufferImageNative.jni_GetSymbolItemIndex(handle_w, InternalEnum.getUGCValue(datasetType), ID);
		makeSureNativeObjectLive(workspace);
		return result;
	}

	// 得到点符号默认mm尺寸
	static double getMarkerSymbolDefaultSize(Workspace workspace, int ID) {
		// Same workspace checks as getSymbolItemIndex. drawPoint calls this method when a marker's
		// width is unset.
		if (null == workspace) {
			String info = InternalMappingResource.loadString("workspace", InternalMappingResource.GlobalArgumentNull,
					InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		long handle_w = com.torrerio.data.InternalHandle.getHandle(workspace);
		if (handle_w == 0) {
			String info = InternalMappingResource.loadString("workspace",
					InternalMappingResource.GlobalArgumentObjectHasBeenDisposed, InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		double result = BufferImageNative.jni_GetSymbolDefaultSize(handle_w, ID);
		makeSureNativeObjectLive(workspace);
		return result;
	}

	/**
	 * Fills the polygon in regionBound with the style's fill. Returns true once something is
	 * drawn; returns false when the native fill draw fails or an exception is thrown, which is
	 * printed rather than rethrown. The argument checks before the try block still throw.
	 */
	static boolean drawRegion(Graphics graphics, Point2Ds regionBound, GeoStyle style, Workspace workspace) {
		if (null == style) {
			String info = InternalMappingResource.loadString("style", InternalMappingResource.GlobalArgumentNull,
					InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		long handle_style = com.torrerio.data.InternalHandle.getHandle(style);
		if (handle_style == 0) {
			String info = InternalMappingResource.loadString("style",
					InternalMappingResource.GlobalArgumentObjectHasBeenDisposed, InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		if (null == workspace) {
			String info = InternalMappingResource.loadString("workspace", InternalMappingResource.GlobalArgumentNull,
					InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		long handle_w = com.torrerio.data.InternalHandle.getHandle(workspace);
		if (handle_w == 0) {
			String info = InternalMappingResource.loadString("workspace",
					InternalMappingResource.GlobalArgumentObjectHasBeenDisposed, InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}

		try {
			GeoRegion region = new GeoRegion(regionBound);
			Rectangle2D rect = region.getBounds();
			// wh is the longer side of the bounds, truncated. The temporary image is a square of
			// wh + 1 pixels, so a 30.0 by 12.0 region, whose shifted points run from 0 to 30, gets
			// a 31 by 31 image.
			int wh = 0;
			if (rect.getWidth() > rect.getHeight()) {
				wh = (int) rect.getWidth();
			} else {
				wh = (int) rect.getHeight();
			}
			//小于0没在符号库中查到，就用UI的方法
			if (getSymbolItemIndex(style.getFillSymbolID(), DatasetType.REGION, workspace) < 0) {
				// The fallback truncates the coordinates to int and fills the polygon in the
				// style's fill fore color, with no symbol and no outline.
				int len = regionBound.getCount();
				int[] xArray = new int[len];
				int[] yArray = new int[len];
				for (int i = 0; i < regionBound.getCount(); i++) {
					xArray[i] = (int) regionBound.getItem(i).getX();
					yArray[i] = (int) regionBound.getItem(i).getY();
				}

				graphics.setColor(style.getFillForeColor());
				graphics.fillPolygon(xArray, yArray, len);
				region.dispose();
				return true;
			}

			InternalBufferImage bufferImage = new InternalBufferImage(wh + 1, wh + 1);
			// 将点平移到以外接矩形左下角为原点
			for (int i = 0; i < regionBound.getCount(); i++) {
				Point2D point = regionBound.getItem(i);
				point.setX(point.getX() - rect.getLeft());
				point.setY(point.getY() - rect.getBottom());
				// setItem writes each shifted point back, so the caller's regionBound is left in
				// image coordinates after this call.
				regionBound.setItem(i, point);
			}
			// The region was needed only for its bounds, which rect still holds.
			region.dispose();
			region = null;
			int count = regionBound.getCount();
			double[] x = new double[count];
			double[] y = new double[count];
			for (int i = 0; i < count; i++) {
				x[i] = regionBound.getItem(i).getX();
				y[i] = regionBound.getItem(i).getY();
			}
			// On success the image is drawn at the truncated left and bottom of the bounds, which
			// undoes the shift, and is then disposed. On failure control falls through and false
			// is returned.
			if (BufferImageNative.jni_DrawFillSymbol(bufferImage.getHandle(), handle_w, handle_style, x, y)) {
				bufferImage.onDraw(graphics, (int) rect.getLeft(), (int) rect.getBottom());
				bufferImage.dispose();
				bufferImage = null;
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		makeSureNativeObjectLive(style);
		makeSureNativeObjectLive(workspace);
		return false;
	}

	/**
	 * Follows the same pattern as drawRegion, but for a polyline: the points are centred in the
	 * square image by extenx and exteny, and the fallback draws a stroked line instead of a fill.
	 */
	static boolean drawLine(Graphics graphics, Point2Ds lineBound, GeoStyle style, Workspace workspace) {
		if (null == style) {
			String info = InternalMappingResource.loadString("style", InternalMappingResource.GlobalArgumentNull,
					InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		long handle_style = com.torrerio.data.InternalHandle.getHandle(style);
		if (handle_style == 0) {
			String info = InternalMappingResource.loadString("style",
					InternalMappingResource.GlobalArgumentObjectHasBeenDisposed, InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		if (null == workspace) {
			String info = InternalMappingResource.loadString("workspace", InternalMappingResource.GlobalArgumentNull,
					InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		long handle_w = com.torrerio.data.InternalHandle.getHandle(workspace);
		if (handle_w == 0) {
			String info = InternalMappingResource.loadString("workspace",
					InternalMappingResource.GlobalArgumentObjectHasBeenDisposed, InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}

		try {
			GeoLine line = new GeoLine(lineBound);
			Rectangle2D rect = line.getBounds();
			int wh = 0;
			// The shorter side is padded by half the difference, so a line of 40 by 10 gets exteny
			// 15 and sits centred in a 41 by 41 image.
			int extenx = 0, exteny = 0;
			if (rect.getWidth() > rect.getHeight()) {
				wh = (int) rect.getWidth();
				exteny = (int) (rect.getWidth() - rect.getHeight()) / 2;
			} else {
				wh = (int) rect.getHeight();
				extenx = (int) (rect.getHeight() - rect.getWidth()) / 2;
			}
			// 符号库中查不到时用UI的方法画线，线宽最大为3
			if (getSymbolItemIndex(style.getLineSymbolID(), DatasetType.LINE, workspace) < 0) {
				int len = lineBound.getCount();
				int[] xArray = new int[len];
				int[] yArray = new int[len];
				for (int i = 0; i < lineBound.getCount(); i++) {
					xArray[i] = (int) lineBound.getItem(i).getX();
					yArray[i] = (int) lineBound.getItem(i).getY();
				}
				// The stroke can only be set if graphics is a Graphics2D; any other type makes
				// this cast throw ClassCastException, which the catch below turns into false.
				Graphics2D gr2 = (Graphics2D) graphics;
				// The width is truncated before the clamp, so 2.9 draws at 2 and 7.5 at 3.
				int wid = (int) style.getLineWidth();
				if(wid>3){
					wid =3;
				}
				// The stroke and color set here stay on the caller's Graphics after the method
				// returns.
				gr2.setStroke(new BasicStroke(wid));
				graphics.setColor(style.getLineColor());
				gr2.drawPolyline(xArray, yArray, len);
				line.dispose();
				return true;
			}
			InternalBufferImage bufferImage = new InternalBufferImage(wh + 1, wh + 1);
			// 将点平移到图片坐标中
			for (int i = 0; i < lineBound.getCount(); i++) {
				Point2D point = lineBound.getItem(i);
				// Each point is shifted so that the bounds' left-bottom corner lands at (extenx,
				// exteny), then written back into the caller's lineBound.
				point.setX(point.getX() - rect.getLeft() + extenx);
				point.setY(point.getY() - rect.getBottom() + exteny);
				lineBound.setItem(i, point);
			}
			line.dispose();
			line = null;
			int count = lineBound.getCount();
			double[] x = new double[count];
			double[] y = new double[count];
			for (int i = 0; i < count; i++) {
				x[i] = lineBound.getItem(i).getX();
				y[i] = lineBound.getItem(i).getY();
			}
			if (BufferImageNative.jni_DrawLineSymbol(bufferImage.getHandle(), handle_w, handle_style, x, y)) {
				// The image is drawn at the bounds' left and bottom minus the padding, which
				// undoes the shift applied to the points.
				bufferImage.onDraw(graphics, (int) rect.getLeft() - extenx, (int) rect.getBottom() - exteny);
				bufferImage.dispose();
				bufferImage = null;
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		makeSureNativeObjectLive(style);
		makeSureNativeObjectLive(workspace);
		return false;
	}

	/**
	 * Draws a marker whose image has its top-left corner at (x, y). Returns false for a negative
	 * marker size, a failed native draw or an exception.
	 */
	static boolean drawPoint(Graphics graphics, int x, int y, GeoStyle style, Workspace workspace) {
		if (null == style) {
			String info = InternalMappingResource.loadString("style", InternalMappingResource.GlobalArgumentNull,
					InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		long handle_style = com.torrerio.data.InternalHandle.getHandle(style);
		if (handle_style == 0) {
			String info = InternalMappingResource.loadString("style",
					InternalMappingResource.GlobalArgumentObjectHasBeenDisposed, InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		if (null == workspace) {
			String info = InternalMappingResource.loadString("workspace", InternalMappingResource.GlobalArgumentNull,
					InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		long handle_w = com.torrerio.data.InternalHandle.getHandle(workspace);
		if (handle_w == 0) {
			String info = InternalMappingResource.loadString("workspace",
					InternalMappingResource.GlobalArgumentObjectHasBeenDisposed, InternalMappingResource.BundleName);
			throw new IllegalArgumentException(info);
		}
		try {
			//点符号是mm为单位
			Size2D size = style.getMarkerSize();
			// A negative width or height returns false before any drawing; after this check only
			// the width is used.
			if (size.getHeight() < 0 || size.getWidth() < 0) {
				return false;
			}
			//未设置宽度时使用符号的默认尺寸
			double m_size = size.getWidth();
			// Any width up to 1e-7 counts as unset, so a width of 0 triggers the default-size
			// lookup.
			if (size.getWidth() <= (1e-7)) {
				m_size = getMarkerSymbolDefaultSize(workspace, style.getMarkerSymbolID());
			}
			//按每英寸82个点将mm换算为像素
			int tempdata = (int) (m_size * 82 / 25.4);
			// For example, 5 mm gives 5 * 82 / 25.4 = 16.1, truncated to 16 pixels. Anything under
			// about 0.31 mm truncates to 0 and is raised to 1 so the image can still be created.
			if(tempdata == 0){
				tempdata = 1;
			}
			if (getSymbolItemIndex(style.getMarkerSymbolID(), DatasetType.POINT, workspace) < 0) {
				// The fallback is a filled circle tempdata pixels across, in the style's line
				// color, with its bounding box's top-left at (x, y).
				graphics.setColor(style.getLineColor());
				graphics.fillArc(x, y, tempdata, tempdata, 0, 360);
				return true;
			}
			InternalBufferImage bufferImage = new InternalBufferImage(tempdata, tempdata);
			// The native draw receives (half, half), the image centre, as the marker position; for
			// a 16-pixel image that is (8, 8).
			int half = tempdata / 2;
			if (BufferImageNative.jni_DrawMarkerSymbol(bufferImage.getHandle(), handle_w, handle_style, half, half)) {
				bufferImage.onDraw(graphics, x, y);
				bufferImage.dispose();
				bufferImage = null;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		makeSureNativeObjectLive(style);
		makeSureNativeObjectLive(workspace);
		return false;
	}

}
