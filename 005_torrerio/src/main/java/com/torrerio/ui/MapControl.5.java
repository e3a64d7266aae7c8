package com.torrerio.ui;
import com.torrerio.data.Geometry;
import com.torrerio.data.IDisposable;
import com.torrerio.mapping.Layer;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JComponent;

public class MapControl extends JComponent implements IDisposable, Serializable
{
	/**
	 * Native handle of the control, passed to MapControlNative when the edit geometries are
	 * fetched.
	 */
	private long m_handle;

	/**
	 * The listener lists are transient and created lazily, so each stays null until its first add
	 * and again after deserialization. Every fire method checks for null first.
	 */
	transient Vector m_geometrySelectedListeners;
	transient Vector m_geometrySelectChangedListeners;
	transient Vector m_geometryDeletingListeners;
	transient Vector m_geometryAddedListeners;
	transient Vector m_geometryModifyingListeners;
	transient Vector m_geometryModifiedListeners;
	transient Vector m_pointInputedListeners;
	transient Vector m_editHandleBeginListeners;
	transient Vector m_editHandleMoveListeners;
	transient Vector m_editHandleFinishListeners;
	transient Vector m_geometryDeletedListeners;

	protected void fireGeometrySelected(GeometrySelectedEvent e)
	{
		if (m_geometrySelectedListeners != null)
		{
			Vector tmpListeners = m_geometrySelectedListeners;
			// Walks the list by index from the end, in registration order, and calls each listener
			// synchronously on the caller's thread.
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((GeometrySelectedListener) tmpListeners.elementAt(i)).geometrySelected(e);
			}
		}
	}

	static void geometrySelectedCallBack(MapControl mapControl, int selectedGeometryCount)
	{
		// A null control makes the callback a no-op, so no event is fired.
		if (mapControl != null)
		{
			mapControl.fireGeometrySelected(new GeometrySelectedEvent(mapControl, selectedGeometryCount));
		}
	}

	public synchronized void addGeometrySelectChangedListener(GeometrySelectChangedListener l)
	{
		if (m_geometrySelectChangedListeners == null)
		{
			m_geometrySelectChangedListeners = new Vector();
		}
		if (!m_geometrySelectChangedListeners.contains(l))
		{
			// Inserting at the front while the fire methods walk from the end means listeners are
			// called in the order they were added. A listener already present is ignored, so it is
			// never called twice.
			m_geometrySelectChangedListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeGeometrySelectChangedListener(GeometrySelectChangedListener l)
	{
		// Removing a listener that was never added, or removing one before any add, does nothing.
		if (m_geometrySelectChangedListeners != null && m_geometrySelectChangedListeners.contains(l))
		{
			m_geometrySelectChangedListeners.remove(l);
		}
	}

	protected void fireGeometrySelectChanged(GeometrySelectChangedEvent e)
	{
		if (m_geometrySelectChangedListeners != null)
		{
			Vector tmpListeners = m_geometrySelectChangedListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((GeometrySelectChangedListener) tmpListeners.elementAt(i)).geometrySelectChanged(e);
			}
		}
	}

	static void geometrySelectChangedCallBack(MapControl mapControl, int selectedGeometryCount)
	{
		if (mapControl != null)
		{
			mapControl.fireGeometrySelectChanged(new GeometrySelectChangedEvent(mapControl, selectedGeometryCount));
		}
	}

	protected void fireGeometryDeleting(GeometryEvent e)
	{
		if (m_geometryDeletingListeners != null)
		{
			Vector tmpListeners = m_geometryDeletingListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((GeometryDeletingListener) tmpListeners.elementAt(i)).geometryDeleting(e);
			}
		}
	}

	static void geometryDeletingCallBack(MapControl mapControl, long cancelHandle, int geometryID, long layerHandle)
	{
		if (mapControl != null)
		{
			Layer layer = null;
			int count = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < count; i++)
			{
				com.torrerio.mapping.Layer tmpLayer = mapControl.getMap().getLayers().get(i);
				// Layers are matched by native handle. If nothing matches, layer stays null and
				// the event is still fired with a null layer.
				if (InternalHandle.getHandle(tmpLayer) == layerHandle)
				{
					layer = tmpLayer;
					break;
				}
			}
			// The cancel flag lives behind a native handle. It is read so listeners see the
			// incoming value, and written back afterwards so a veto set by any listener reaches
			// the native side.
			boolean cancel = InternalToolkitMappingUI.getHandleBooleanValue(cancelHandle);
			GeometryEvent event = new GeometryEvent(mapControl, geometryID, cancel, layer);
			mapControl.fireGeometryDeleting(event);
			// Write back only after every listener has run, so the last listener to call setCancel
			// decides.
			InternalToolkitMappingUI.setHandleBooleanValue(cancelHandle, event.getCancel());
		}
	}

	public synchronized void addGeometryDeletingListener(GeometryDeletingListener l)
	{
		if (m_geometryDeletingListeners == null)
		{
			m_geometryDeletingListeners = new Vector();
		}
		if (!m_geometryDeletingListeners.contains(l))
		{
			m_geometryDeletingListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeGeometryDeletingListener(GeometryDeletingListener l)
	{
		if (m_geometryDeletingListeners != null && m_geometryDeletingListeners.contains(l))
		{
			m_geometryDeletingListeners.remove(l);
		}
	}

	protected void fireGeometryDeleted(GeometryEvent e)
	{
		if (m_geometryDeletedListeners != null)
		{
			Vector tmpListeners = m_geometryDeletedListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((GeometryDeletedListener) tmpListeners.elementAt(i)).geometryDeleted(e);
			}
		}
	}

	static void geometryDeletedCallBack(MapControl mapControl, long cancelHandle, int geometryID, long layerHandle)
	{
		if (mapControl != null)
		{
			Layer layer = null;
			int count = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < count; i++)
			{
				com.torrerio.mapping.Layer tmpLayer = mapControl.getMap().getLayers().get(i);
				if (InternalHandle.getHandle(tmpLayer) == layerHandle)
				{
					layer = tmpLayer;
					break;
				}
			}
			boolean cancel = InternalToolkitMappingUI.getHandleBooleanValue(cancelHandle);
			GeometryEvent event = new GeometryEvent(mapControl, geometryID, cancel, layer);
			mapControl.fireGeometryDeleted(event);
			InternalToolkitMappingUI.setHandleBooleanValue(cancelHandle, event.getCancel());
		}
	}

	public synchronized void addGeometryDeletedListener(GeometryDeletedListener l)
	{
		if (m_geometryDeletedListeners == null)
		{
			m_geometryDeletedListeners = new Vector();
		}
		if (!m_geometryDeletedListeners.contains(l))
		{
			m_geometryDeletedListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeGeometryDeletedListener(GeometryDeletedListener l)
	{
		if (m_geometryDeletedListeners != null && m_geometryDeletedListeners.contains(l))
		{
			m_geometryDeletedListeners.remove(l);
		}
	}

	protected void fireGeometryAdded(GeometryEvent e)
	{
		if (m_geometryAddedListeners != null)
		{
			Vector tmpListeners = m_geometryAddedListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((GeometryAddedListener) tmpListeners.elementAt(i)).geometryAdded(e);
			}
		}
	}

	static void geometryAddedCallBack(MapControl mapControl, int id, long layerHandle)
	{
		if (mapControl != null)
		{
			Layer layer = null;
			int count = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < count; i++)
			{
				com.torrerio.mapping.Layer tmpLayer = mapControl.getMap().getLayers().get(i);
				if (InternalHandle.getHandle(tmpLayer) == layerHandle)
				{
					layer = tmpLayer;
					break;
				}
			}
			// An add cannot be vetoed, so cancel is always false.
			mapControl.fireGeometryAdded(new GeometryEvent(mapControl, id, false, layer));
		}
	}

	public synchronized void addGeometryAddedListener(GeometryAddedListener l)
	{
		if (m_geometryAddedListeners == null)
		{
			m_geometryAddedListeners = new Vector();
		}
		if (!m_geometryAddedListeners.contains(l))
		{
			m_geometryAddedListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeGeometryAddedListener(GeometryAddedListener l)
	{
		if (m_geometryAddedListeners != null && m_geometryAddedListeners.contains(l))
		{
			m_geometryAddedListeners.remove(l);
		}
	}

	protected void fireGeometryModifying(GeometryEvent e)
	{
		if (m_geometryModifyingListeners != null)
		{
			Vector tmpListeners = m_geometryModifyingListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((GeometryModifyingListener) tmpListeners.elementAt(i)).geometryModifying(e);
			}
		}
	}

	static void geometryModifyingCallBack(MapControl mapControl, long cancelHandle, int geometryID, long layerHandle)
	{
		if (mapControl != null)
		{
			Layer layer = null;
			int count = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < count; i++)
			{
				com.torrerio.mapping.Layer tmpLayer = mapControl.getMap().getLayers().get(i);
				if (InternalHandle.getHandle(tmpLayer) == layerHandle)
				{
					layer = tmpLayer;
					break;
				}
				// Reaching the last layer without a match returns before firing, so listeners are
				// not told and the cancel value is left as it was read. With an empty layer list
				// the loop never runs and the event fires with a null layer.
				if (i == (count - 1))
				{
					return;
				}
			}
			boolean cancel = InternalToolkitMappingUI.getHandleBooleanValue(cancelHandle);
			GeometryEvent event = new GeometryEvent(mapControl, geometryID, cancel, layer);
			mapControl.fireGeometryModifying(event);
			InternalToolkitMappingUI.setHandleBooleanValue(cancelHandle, event.getCancel());
		}
	}

	public synchronized void addGeometryModifyingListener(GeometryModifyingListener l)
	{
		if (m_geometryModifyingListeners == null)
		{
			m_geometryModifyingListeners = new Vector();
		}
		if (!m_geometryModifyingListeners.contains(l))
		{
			m_geometryModifyingListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeGeometryModifyingListener(GeometryModifyingListener l)
	{
		if (m_geometryModifyingListeners != null && m_geometryModifyingListeners.contains(l))
		{
			m_geometryModifyingListeners.remove(l);
		}
	}

	protected void fireGeometryModified(GeometryEvent e)
	{
		if (m_geometryModifiedListeners != null)
		{
			Vector tmpListeners = m_geometryModifiedListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((GeometryModifiedListener) tmpListeners.elementAt(i)).geometryModified(e);
			}
		}
	}

	static void geometryModifiedCallBack(MapControl mapControl, int geometryID, long layerHandle)
	{
		if (mapControl != null)
		{
			Layer layer = null;
			int count = mapControl.getMap().getLayers().getCount();
			for (int i = 0; i < count; i++)
			{
				com.torrerio.mapping.Layer tmpLayer = mapControl.getMap().getLayers().get(i);
				if (InternalHandle.getHandle(tmpLayer) == layerHandle)
				{
					layer = tmpLayer;
					break;
				}
				// As in geometryModifyingCallBack: an unmatched handle suppresses the event, while
				// an empty layer list fires it with a null layer.
				if (i == (count - 1))
				{
					return;
				}
			}

			mapControl.fireGeometryModified(new GeometryEvent(mapControl, geometryID, false, layer));
		}
	}

	public synchronized void addGeometryModifiedListener(GeometryModifiedListener l)
	{
		if (m_geometryModifiedListeners == null)
		{
			m_geometryModifiedListeners = new Vector();
		}
		if (!m_geometryModifiedListeners.contains(l))
		{
			m_geometryModifiedListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeGeometryModifiedListener(GeometryModifiedListener l)
	{
		if (m_geometryModifiedListeners != null && m_geometryModifiedListeners.contains(l))
		{
			m_geometryModifiedListeners.remove(l);
		}
	}

	public synchronized void addPointInputedListener(PointInputedListener l)
	{
		if (m_pointInputedListeners == null)
		{
			m_pointInputedListeners = new Vector();
		}
		if (!m_pointInputedListeners.contains(l))
		{
			m_pointInputedListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removePointInputedListener(PointInputedListener l)
	{
		if (m_pointInputedListeners != null && m_pointInputedListeners.contains(l))
		{
			m_pointInputedListeners.remove(l);
		}
	}

	protected void firePointInputed(PointInputedEvent e)
	{
		if (m_pointInputedListeners != null)
		{
			Vector tmpListeners = m_pointInputedListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((PointInputedListener) tmpListeners.elementAt(i)).pointInputed(e);
			}
		}
	}

	static void pointInputedCallBack(MapControl mapControl, long xHandle, long yHandle, long zHandle)
	{
		if (mapControl != null)
		{
			// Each coordinate is read through its own native handle, and the three values are
			// passed through unchanged.
			double x = InternalToolkitMappingUI.getHandleDoubleValue(xHandle);
			double y = InternalToolkitMappingUI.getHandleDoubleValue(yHandle);
			double z = InternalToolkitMappingUI.getHandleDoubleValue(zHandle);
			mapControl.firePointInputed(new PointInputedEvent(mapControl, x, y, z));
		}
	}

	protected void fireEditHandleBegin(EditHandleEvent e)
	{
		if (m_editHandleBeginListeners != null)
		{
			Vector tmpListeners = m_editHandleBeginListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((EditHandleBeginListener) tmpListeners.elementAt(i)).editHandleBegin(e);
			}
		}
	}

	Geometry[] getEditGeometries()
	{
		// Needs a live native control handle. The result has one Geometry per returned handle and
		// may be empty.
		long[] handles = MapControlNative.jni_GetEditGeometries(m_handle);
		Geometry[] geometries = new Geometry[handles.length];
		for (int i = 0; i < handles.length; i++)
		{
			geometries[i] = InternalMappingGeometry.createInstance2(handles[i]);
			// The wrappers are flagged not disposable, so they are not treated as owners of the
			// native geometries they wrap.
			InternalHandleDisposable.setIsDisposable(geometries[i], false);
		}
		return geometries;
	}

	static void editHandleBeginCallBack(MapControl mapControl, int editHandleType, long cancelHandle, int[] editHandles, double x, double y)
	{
		if (mapControl != null)
		{
			EditHandleType type;
			try
			{
				// An unknown handle code is not an error here. Listeners receive a null type
				// instead.
				type = (EditHandleType) InternalEnum.parse(EditHandleType.class, editHandleType);
			}
			catch (Exception ex)
			{
				type = null;
			}
			boolean cancel = InternalToolkitMappingUI.getHandleBooleanValue(cancelHandle);
			Geometry[] editGeometries = mapControl.getEditGeometries();
			EditHandleEvent event;
			// -1 in the first slot means no point handle is involved, so the event carries an
			// empty index array and geometry index -1.
			if (editHandles.length > 0 && editHandles[0] != -1)
			{
				// This requires at least one edit geometry whenever a point handle is reported.
				// With an empty edit set, editGeometries[0] is out of bounds.
				int[] temp = InternalMappingGeometry.getSpatialData2(InternalHandle.getHandle(editGeometries[0]));
				int geometryIndex = -1;
				int[] pointsIndex = new int[editHandles.length];
				// handle values from 10 on address the points of the edited geometry's parts
				if (editHandles[0] - 10 >= 0)
				{
					int add = 0;
					for (int j = 0; j < temp.length; j++)
					{
						add += temp[j];
						// The entries of temp are read as point counts per part, and add is the
						// running total. The first part whose total passes the offset holds the
						// handle. If none does, geometryIndex stays -1 and pointsIndex stays all
						// zeros.
						if (editHandles[0] - 10 < add)
						{
							geometryIndex = j;
							for (int k = 0; k < pointsIndex.length; k++)
							{
								// Worked example: part point counts {4, 3} and editHandles[0] = 15
								// give offset 5; the running sum reaches 7 at part 1, so
								// geometryIndex = 1 and pointsIndex[0] = 15 - 10 - (7 - 3) = 1.
								// Every handle is rebased on the part chosen from editHandles[0]
								// alone.
								pointsIndex[k] = editHandles[k] - 10 - (add - temp[j]);
							}
							break;
						}
					}
					event = new EditHandleEvent(mapControl, x, y, type, cancel, pointsIndex, geometryIndex, editGeometries);
				}
				else
				{
					// Handles below 10 do not address points, so no point indices are reported.
					event = new EditHandleEvent(mapControl, x, y, type, cancel, new int[0], -1, editGeometries);
				}
			}
			else
			{
				event = new EditHandleEvent(mapControl, x, y, type, cancel, new int[0], -1, editGeometries);
			}
			mapControl.fireEditHandleBegin(event);
			// As with deletion, the cancel value is written back only after all listeners have
			// seen the event.
			InternalToolkitMappingUI.setHandleBooleanValue(cancelHandle, event.getCancel());
		}
	}

	public synchronized void addEditHandleBeginListener(EditHandleBeginListener l)
	{
		if (m_editHandleBeginListeners == null)
		{
			m_editHandleBeginListeners = new Vector();
		}
		if (!m_editHandleBeginListeners.contains(l))
		{
			m_editHandleBeginListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeEditHandleBeginListener(EditHandleBeginListener l)
	{
		if (m_editHandleBeginListeners != null && m_editHandleBeginListeners.contains(l))
		{
			m_editHandleBeginListeners.remove(l);
		}
	}

	protected void fireEditHandleMove(EditHandleEvent e)
	{
		if (m_editHandleMoveListeners != null)
		{
			Vector tmpListeners = m_editHandleMoveListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((EditHandleMoveListener) tmpListeners.elementAt(i)).editHandleMove(e);
			}
		}
	}

	static void editHandleMoveCallBack(MapControl mapControl, int editHandleType, long cancelHandle, int[] editHandles, double x, double y)
	{
		if (mapControl != null)
		{
			EditHandleType type;
			try
			{
				type = (EditHandleType) InternalEnum.parse(EditHandleType.class, editHandleType);
			}
			catch (Exception ex)
			{
				type = null;
			}
			boolean cancel = InternalToolkitMappingUI.getHandleBooleanValue(cancelHandle);
			Geometry[] editGeometries = mapControl.getEditGeometries();
			EditHandleEvent event;
			if (editHandles.length > 0 && editHandles[0] != -1)
			{
				int[] temp = InternalMappingGeometry.getSpatialData2(InternalHandle.getHandle(editGeometries[0]));
				int geometryIndex = -1;
				int[] pointsIndex = new int[editHandles.length];
				// handle values from 10 on address the points of the edited geometry's parts
				if (editHandles[0] - 10 >= 0)
				{
					int add = 0;
					for (int j = 0; j < temp.length; j++)
					{
						add += temp[j];
						if (editHandles[0] - 10 < add)
						{
							geometryIndex = j;
							for (int k = 0; k < pointsIndex.length; k++)
							{
								// Same rebasing as in editHandleBeginCallBack: handle minus 10
								// minus the points of all earlier parts, taken from the part of
								// the first handle only.
								pointsIndex[k] = editHandles[k] - 10 - (add - temp[j]);
							}
							break;
						}
					}
					event = new EditHandleEvent(mapControl, x, y, type, cancel, pointsIndex, geometryIndex, editGeometries);
				}
				else
				{
					event = new EditHandleEvent(mapControl, x, y, type, cancel, new int[0], -1, editGeometries);
				}
			}
			else
			{
				event = new EditHandleEvent(mapControl, x, y, type, cancel, new int[0], -1, editGeometries);
			}
			mapControl.fireEditHandleMove(event);
			InternalToolkitMappingUI.setHandleBooleanValue(cancelHandle, event.getCancel());
		}
	}

	public synchronized void addEditHandleMoveListener(EditHandleMoveListener l)
	{
		if (m_editHandleMoveListeners == null)
		{
			m_editHandleMoveListeners = new Vector();
		}
		if (!m_editHandleMoveListeners.contains(l))
		{
			m_editHandleMoveListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeEditHandleMoveListener(EditHandleMoveListener l)
	{
		if (m_editHandleMoveListeners != null && m_editHandleMoveListeners.contains(l))
		{
			m_editHandleMoveListeners.remove(l);
		}
	}

	public synchronized void addEditHandleFinishListener(EditHandleFinishListener l)
	{
		if (m_editHandleFinishListeners == null)
		{
			m_editHandleFinishListeners = new Vector();
		}
		if (!m_editHandleFinishListeners.contains(l))
		{
			m_editHandleFinishListeners.insertElementAt(l, 0);
		}
	}

	public synchronized void removeEditHandleFinishListener(EditHandleFinishListener l)
	{
		if (m_editHandleFinishListeners != null && m_editHandleFinishListeners.contains(l))
		{
			m_editHandleFinishListeners.remove(l);
		}
	}

	protected void fireEditHandleFinish(EditHandleEvent e)
	{
		if (m_editHandleFinishListeners != null)
		{
			Vector tmpListeners = m_editHandleFinishListeners;
			for (int i = tmpListeners.size() - 1; i >= 0; i--)
			{
				((EditHandleFinishListener) tmpListeners.elementAt(i)).editHandleFinish(e);
			}
		}
	}

}
