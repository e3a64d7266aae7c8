package com.torrerio.realspace;

import com.torrerio.data.Rectangle2D;

import java.util.ArrayList;

/**
 * 此类用来设置及获取体图层的相关参数设置。
 * 
*/
public class Volume3D {
	/**
	 * The layer whose native handle receives every setter call; the cached fields below mirror
	 * only what this object last sent.
	 */
	private Layer3D m_layer;

	Volume3D(Layer3D layer) {
		this.m_layer = layer;
	}

	/**
	 * Cached values start at zero and are not read back from native code, so getters report zero
	 * until the matching setter runs.
	 */
	private double m_bottom = 0;
	private double m_top = 0;
	private Rectangle2D m_bounds = new Rectangle2D(0,0,0,0);
	private ArrayList<String> m_fileNames = new ArrayList<String>();

	/**
	 * 获取或设置图层的底部高程，单位为米。
	 * @return double
	 */
	public double get_bottom() {
		return m_bottom;
	}
	
	/**
	 * 获取或设置图层的底部高程，单位为米。
	 * 
	 * @param bottom 体图层的底部高程 
	 * @return void
	*/
	public void setBottom(double bottom) {
		// Native state is updated first; if that call throws, the cached value keeps its previous
		// value.
		Layer3DNative.jni_SetVolumeBottom(InternalHandle.getHandle(m_layer), bottom);
		m_bottom = bottom;
	}

	/**
	 * 获取或设置图层的顶部高程，单位为米。
	 * 
	 * @return double
	*/
	public double getTop() {
		return m_top;
	}
	/**
	 * 获取或设置图层的顶部高程，单位为米。
	 * 
	 * @param top 图层的顶部高程
	 * @return void
	*/
	public void setTop(double top) {
		Layer3DNative.jni_SetVolumeTop(InternalHandle.getHandle(m_layer), top);
		m_top = top;
	}

	/**
	 * 获取或设置图层的投影边界范围。
	 * 
	*/
	public Rectangle2D getBounds() {
		return m_bounds;
	}
	/**
	 * 获取或设置图层的投影边界范围。
	 * 
	 * @param bounds Rectangle2D
	 * @return void
	*/
	public void setBounds(Rectangle2D bounds) {
		Layer3DNative.jni_SetVolumeBounds(InternalHandle.getHandle(m_layer),
				bounds.getLeft(), bounds.getBottom(), bounds.getRight(),
				bounds.getTop());
		// Keeps the caller's rectangle itself, so later changes to it alter what getBounds returns
		// but not the native bounds.
		m_bounds = bounds;
	}

	/**
	 * 获取或设置该图层所要加载的 Img 文件的名称。
	 * 
	 * @return ArrayList
	 * */
	public ArrayList<String> getFileNames() {
		return m_fileNames;
	}
	
	/**
	 * 获取或设置该图层所要加载的 Img 文件的名称。
	 * 
	 * @param fileNames ArrayList
	 * @return void
	 * */
	public void setFileNames(ArrayList<String> fileNames) {
		// An empty list sends a zero-length array; a null list throws before any native call.
		long ll = InternalHandle.getHandle(m_layer);
		String[] fs = new String[fileNames.size()];
		if (fileNames.size() > 0) {
			for (int i = 0; i < fileNames.size(); i++) {
				fs[i] = fileNames.get(i);
			}
		}
		Layer3DNative.jni_SetVolumeFileNames(ll, fs);
		// Stores the caller's list itself, so later edits change getFileNames without reaching
		// native code.
		m_fileNames = fileNames;
	}

}
