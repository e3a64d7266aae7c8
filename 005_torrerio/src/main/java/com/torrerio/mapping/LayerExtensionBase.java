/*
 * Wraps a native extension layer and hands its drawing, hit testing, selection, highlighting and
 * XML persistence to Java through static callbacks that pass native pointers. createUGCInstance
 * picks the Java object for a native handle in this order: creation-event listeners may supply
 * one, then the plugin named by the native layer, then a plain instance of this class. The chosen
 * object is then attached to the layers collection and map and restored from the native XML. Each
 * drawing callback wraps the native graphics and buffer in a MapPainter and calls an overridable
 * hook. Other callbacks write their results back through native result pointers. The disposable
 * flag decides whether dispose may free the native object.
 */
package com.torrerio.mapping;

import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoText;
import com.torrerio.data.IDisposable;
import com.torrerio.data.Point2D;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.WorkspaceVersion;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class LayerExtensionBase extends Layer implements IDisposable {
	/**
	 * True when this object owns its native object. The public constructor sets it; the
	 * constructor for layers attached to a collection and map clears it.
	 */
	private boolean m_disposable = true;

	/**
	 * Builds a native extension object from the given handle, then registers m_selfEventHandle
	 * with it so native callbacks can reach this object.
	 */
	public LayerExtensionBase(long handle) {
		setHandle(LayerExtensionBaseNative.jni_New(handle));
		LayerExtensionBaseNative.jni_SetEventHandle(this.getHandle(), m_selfEventHandle);

		m_disposable = true;
	}

	/**
	 * Used for layers already attached to a Layers collection and Map, so the object is marked not
	 * disposable.
	 */
	protected LayerExtensionBase(long layerExtensionBaseHandle, Layers layers, Map map) {
		super(layerExtensionBaseHandle, layers, map);
		LayerExtensionBaseNative.jni_New(layerExtensionBaseHandle);
		LayerExtensionBaseNative.jni_SetEventHandle(this.getHandle(), m_selfEventHandle);

		m_disposable = false;
	}

	static LayerExtensionBase createUGCInstance(long handle, Layers layers, Map tag) {
		LayerExtensionBase layerExtensionBase = null;

		// The extension type is read once here and carried in the event, so listeners can choose a
		// subclass without another native call.
		int extensionType = LayerExtensionBaseNative.jni_GetExtensionType(handle);
		LayerExtensionBaseCreatedEvent layerExtensionBaseCreatedEvent = new LayerExtensionBaseCreatedEvent(handle, extensionType);
		// Every registered listener sees the same event. Whatever the last listener passed to
		// setLayerExtensionBase is what is read back here.
		fireLayerExtensionBaseCreated(layerExtensionBaseCreatedEvent);
		layerExtensionBase = layerExtensionBaseCreatedEvent.getLayerExtensionBase();

		if (layerExtensionBase == null) {
			LayerExtensionPlugin plugin = null;
			String pluginName = LayerNative.jni_GetExtensionPluginName(handle);
			// A plugin is looked up only when the native layer names one. An IOException is
			// printed and then treated as finding no plugin.
			if (!pluginName.isEmpty()) {
				java.util.Map<String, Serializable> params = new HashMap<String, Serializable>();
				params.put(LayerExtensionPluginFactory.PLUGIN_NAME.name, pluginName);
				try {
					plugin = LayerExtensionPluginFactory.getPlugin(params);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (plugin != null) {
				Layer layer = plugin.createExtensionLayer(handle, extensionType);
				// A plugin result is used only if it is a LayerExtensionBase. Anything else falls
				// through to the default instance below.
				if (layer != null && layer instanceof LayerExtensionBase) {
					layerExtensionBase = (LayerExtensionBase) layer;
				}
			}
		}

		// The default instance is attached by its constructor. An object from a listener or plugin
		// is attached to the layers and map here instead.
		if (layerExtensionBase == null) {
			layerExtensionBase = new LayerExtensionBase(handle, layers, tag);
		} else {
			layerExtensionBase.m_layers = layers;
			layerExtensionBase.setMap(tag);
		}
		// Runs for whichever object was chosen, so a subclass's FromXML override receives the
		// stored native XML.
		layerExtensionBase.FromXML(LayerExtensionBaseNative.jni_GetExtensionXml(handle));
		return layerExtensionBase;
	}

	/**
	 * Subclasses must override; the base throws, and layerDrawCallBack then skips copying but
	 * still releases the graphics.
	 */
	public void OnDraw(MapPainter painter) {
		throw new UnsupportedOperationException("LayerExtensionBase Unkown Drawing");
	}

	/**
	 * Returns an empty string unless a subclass overrides it to persist its own state.
	 */
	public String ToXML(WorkspaceVersion nVersion) {
		return "";
	}

	/**
	 * Native side passes the workspace version as an int, which is mapped to the WorkspaceVersion
	 * enum before calling ToXML.
	 */
	String toXMLCallBack(int version) {
		return ToXML((WorkspaceVersion) InternalEnum.parseUGCValue(WorkspaceVersion.class, version));
	}

	/**
	 * Empty by default; subclasses override it to restore the state written by ToXML.
	 */
	public void FromXML(String sXML) {

	}

	static void fromXMLCallBack(LayerExtensionBase layerExtensionBase, String sXML) {
		layerExtensionBase.FromXML(sXML);
	}

	@Override
	public Rectangle2D getBounds() {
		// A zero handle means the native object was released, so the call is refused.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getBounds()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}

		// The native call fills all four values, which are passed in array order to the
		// Rectangle2D constructor.
		double[] values = new double[4];
		LayerExtensionBaseNative.jni_GetBounds(this.getHandle(), values);
		return new Rectangle2D(values[0], values[1], values[2], values[3]);
	}

	public void setBounds(Rectangle2D rect2d) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setBounds()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}

		if (rect2d == null) {
			String message = InternalResource.loadString("bounds", "Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalStateException(message);
		}

		LayerExtensionBaseNative.jni_SetBounds(this.getHandle(), rect2d.getLeft(), rect2d.getTop(), rect2d.getRight(), rect2d.getBottom());
	}

	public int getExtensionType() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getExtensionType()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerExtensionBaseNative.jni_GetExtensionType(getHandle());
	}

	public void setExtensionType(int extensionType) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setExtensionType()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerExtensionBaseNative.jni_SetExtensionType(getHandle(), extensionType);
	}

	/**
	 * Copies the buffer back only if OnDraw returns normally. The finally block releases the
	 * graphics in every case, and any exception still reaches the caller.
	 */
	static void layerDrawCallBack(LayerExtensionBase layer, long graphicsPointer, long bufferImagePointer) {
		MapPainter mapPainter = new MapPainter(bufferImagePointer, graphicsPointer);
		try {
			layer.OnDraw(mapPainter);
			mapPainter.copyBufferImageToUGC();
		} finally {
			mapPainter.realeaseGraphics();
		}
	}

	/**
	 * Non-disposable layers throw. The native object is deleted only while the handle is nonzero
	 * and no map is set, so a layer still on a map keeps its native object.
	 */
	public void dispose() {
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"mapping_resources");
			throw new UnsupportedOperationException(message);
		}

		if (getHandle() != 0 && null == m_map) {
			LayerExtensionBaseNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	private void makeSureNativeObjectLive(InternalHandleDisposable otherObj) {
		InternalHandle.getHandle(otherObj);
	}

	/**
	 * Refuses to overwrite a live handle this object owns. The ownership flag is updated before
	 * the new handle is stored.
	 */
	protected void setHandle(long handler, boolean autoDisposable) {
		if (getIsDisposable() && getHandle() != 0) {

			String message = InternalResource.loadString("setHandle()",
					"Handle_OriginalObjectHasNotBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		setIsDisposable(autoDisposable);

		super.setHandle(handler);
	}

	protected boolean getIsDisposable() {
		return m_disposable;
	}

	/**
	 * Calls dispose only for owned, live objects, so dispose's exception for non-disposable layers
	 * is never raised here.
	 */
	@Override
	protected void finalize() {
		if (getIsDisposable() && getHandle() != 0) {
			this.dispose();
		}
	}

	protected void setIsDisposable(boolean value) {
		m_disposable = value;
	}

	/**
	 * Shared by all instances and created lazily. New listeners are inserted at index 0.
	 */
	transient static Vector g_layerExtensionBaseCreatedListeners;

	/**
	 * A listener already present is not added again.
	 */
	public synchronized static void addLayerExtensionBaseCreatedListener(LayerExtensionBaseCreatedListener l) {
		if (g_layerExtensionBaseCreatedListeners == null) {
			g_layerExtensionBaseCreatedListeners = new Vector();
		}

		if (!g_layerExtensionBaseCreatedListeners.contains(l))
			g_layerExtensionBaseCreatedListeners.insertElementAt(l, 0);
	}

	public synchronized static void removeLayerExtensionBaseCreatedListener(LayerExtensionBaseCreatedListener l) {
		if (g_layerExtensionBaseCreatedListeners != null && g_layerExtensionBaseCreatedListeners.contains(l))
			g_layerExtensionBaseCreatedListeners.remove(l);

	}

	static void fireLayerExtensionBaseCreated(LayerExtensionBaseCreatedEvent evt) {
		if (g_layerExtensionBaseCreatedListeners != null) {
			Vector listeners = g_layerExtensionBaseCreatedListeners;
			int count = listeners.size();

			// Walks from the last index down to 0. Since new entries go to the front, listeners
			// run in registration order: after adding A then B the list is [B, A], so A runs
			// first.
			for (int i = count - 1; i >= 0; i--) {
				((LayerExtensionBaseCreatedListener) listeners.elementAt(i)).layerExtensionBaseCreated(evt);
			}
		}
	}

	@Override
	public boolean hitTest(Point2D pointOnClient, double tolerance, final String sSql, final ArrayList<GeoText> fields) {
		return false;
	}

	protected boolean selectWithGeoRgn(GeoRegion selectRgn) {
		return false;
	}

	protected boolean highLight(MapPainter mapPainter) {
		return true;
	}

	protected int GetSelectedGeometryCount() {
		return 0;
	}

	/**
	 * Writes the boolean result into the native pointer. A null layer leaves the result untouched.
	 */
	static void layerHitTestCallBack(LayerExtensionBase layer, double[] pointOnClient, double tolerance,
			long resultPointer) {
		if (layer != null) {
			InternalToolkitMapping.setHandleBooleanValue(resultPointer,
					layer.hitTest(new Point2D(pointOnClient[0], pointOnClient[1]), tolerance, null, null));
		}

	}

	static void layerSelectWithGeoRgnCallBack(LayerExtensionBase layer, long selectRgnHandle, long resultPointer) {
		if (layer != null) {
			GeoRegion selectRgn = (GeoRegion) InternalGeometry.createInstance(selectRgnHandle);
			InternalToolkitMapping.setHandleBooleanValue(resultPointer, layer.selectWithGeoRgn(selectRgn));
			// Called after the selection so selectRgn stays referenced until the result has been
			// written.
			InternalHandleDisposable.makeSureNativeObjectLive(selectRgn);
		}
	}

	/**
	 * The return value of highLight is ignored. The buffer is always copied back before the
	 * graphics are released.
	 */
	static void highLightCallBack(LayerExtensionBase layer, long graphicsPointer, long bufferImagePointer) {
		MapPainter mapPainter = new MapPainter(bufferImagePointer, graphicsPointer);
		layer.highLight(mapPainter);
		mapPainter.copyBufferImageToUGC();
		mapPainter.realeaseGraphics();
	}

	/**
	 * Writes the subclass's selected count into the native int pointer; the base reports 0.
	 */
	static void getSelectedGeometryCountCallBack(LayerExtensionBase layer, long selectCountPointer) {
		InternalToolkitMapping.setHandleIntValue(selectCountPointer, layer.GetSelectedGeometryCount());
	}

}
