/*
 * Wraps a native builder that makes an OSGB volume cache from a volume dataset, and relays
 * progress to Java listeners. The dataset is held in a Java field and pushed to native code only
 * inside build and buildWithTextureRemapping. Both of these then check that the OSGB path exists
 * before running the native build. The OSGB file and the volume name live on the native side.
 * steppedCallBack turns progress into a SteppedEvent, fires it, and writes any cancel request back
 * through a native handle.
 */
package com.torrerio.data.processing;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVolume;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;

import java.io.File;
import java.util.Vector;

public class OSGBVolumeCacheBuilder extends InternalHandleDisposable {
	/**
	 * Set only by the no-argument constructor. The other constructor leaves it at 0, and build
	 * passes it as is.
	 */
	private long m_selfEventHandle;

	private Dataset m_dataset;

	public OSGBVolumeCacheBuilder() {
		long lHandle = OSGBVolumeCacheBuilderNative.jni_New();
		setHandle(lHandle, true);
		m_selfEventHandle = OSGBVolumeCacheBuilderNative.jni_NewSelfEventHandle(this);
	}

	public OSGBVolumeCacheBuilder(DatasetVolume datasetVolume, String osgbFile) {
		long lHandle = OSGBVolumeCacheBuilderNative.jni_New();
		setHandle(lHandle, true);
		// The dataset stays in Java and reaches native code only at build time, through
		// processDataset.
		this.m_dataset = datasetVolume;
		setOSGBFile(osgbFile);
	}

	/**
	 * Fails unless getOSGBFile names an existing file or directory. A null path makes new File
	 * throw NullPointerException.
	 */
	private void checkParam() {

		File f = new File(getOSGBFile());
		if (!f.exists()) {
			String m = InternalResource.loadString("OSGBVolumeCacheBuilder", "CacheBuilder_DirectoryNotFound",
					"processing_resources");
			throw new IllegalArgumentException(m);
		}
	}

	private void processDataset() {
		if (m_dataset == null) {
			String m = InternalResource.loadString("OSGBVolumeCacheBuilder", "CacheBuilder_InvalidDataset",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		// A dataset whose handle is 0 is rejected in the same way as a null one.
		long lHandle = InternalHandle.getHandle(m_dataset);
		if (0 == lHandle) {
			String m = InternalResource.loadString("OSGBVolumeCacheBuilder", "CacheBuilder_InvalidDataset",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		OSGBVolumeCacheBuilderNative.jni_SetDataset(this.getHandle(), lHandle);
	}

	public boolean build() {

		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVolumeCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}

		// The dataset check runs before the path check, so a missing dataset is reported first.
		processDataset();
		checkParam();
		return OSGBVolumeCacheBuilderNative.jni_Build(this.getHandle(), m_selfEventHandle);
	}

	public DatasetVolume getDatasetVolume() {
		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVolumeCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		DatasetVolume result = null;
		// Returns null unless a dataset is set and its type is VOLUME.
		if (m_dataset != null && m_dataset.getType() == DatasetType.VOLUME) {
			result = (DatasetVolume) m_dataset;
		}
		return result;
	}

	public void setDatasetVolume(DatasetVolume value) {
		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVolumeCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		m_dataset = value;
	}

	public String getOSGBFile() {
		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVolumeCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		return OSGBVolumeCacheBuilderNative.jni_GetOSGBFile(this.getHandle());
	}

	public void setOSGBFile(String value) {
		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVolumeCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		OSGBVolumeCacheBuilderNative.jni_SetOSGBFile(this.getHandle(), value);
	}

	public String getVolName() {
		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVolumeCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		return OSGBVolumeCacheBuilderNative.jni_GetVolName(this.getHandle());
	}

	/**
	 * This list is static, so one list is shared by all builders. A listener added through one
	 * instance receives events fired by any other instance.
	 */
	private static transient Vector m_steppedListeners;
	private static String m_senderMethodName;

	public synchronized void addSteppedListener(SteppedListener listener) {
		if (null == m_steppedListeners) {
			m_steppedListeners = new Vector();
		}
		// Adding the same listener again has no effect.
		if (!m_steppedListeners.contains(listener)) {
			m_steppedListeners.add(listener);
		}
	}

	public synchronized void removeSteppedListener(SteppedListener listener) {
		if (null != m_steppedListeners) {
			if (m_steppedListeners.contains(listener)) {
				m_steppedListeners.remove(listener);
			}
		}
	}

	/**
	 * The loop walks a copy, so adding or removing a listener while events are firing does not
	 * change it.
	 */
	protected void fireStepped(SteppedEvent steppedEvent) {
		if (null != m_steppedListeners) {
			Vector listeners = (Vector) m_steppedListeners.clone();
			int listenerCount = listeners.size();
			for (int i = 0; i < listenerCount; i++) {
				((SteppedListener) listeners.elementAt(i)).stepped(steppedEvent);
			}
		}
	}

	/**
	 * Reads the current cancel flag from cancelHandle, fires the event, then writes the event's
	 * cancel flag back, so a cancel set by a listener is returned through the handle. A null
	 * sender does nothing.
	 */
	static void steppedCallBack(OSGBVolumeCacheBuilder sender, int percent, long remainTime, String message, String guid, long cancelHandle) {
		if (sender != null) {
			m_senderMethodName = "OSGBVolumeCacheBuilder";
			boolean cancel = InternalToolkitProcessing.getHandleBooleanValue(cancelHandle);

			SteppedEvent steppedEvent = new SteppedEvent(sender, percent, remainTime, message, guid, m_senderMethodName, cancel);
			sender.fireStepped(steppedEvent);
			InternalToolkitProcessing.setHandleBooleanValue(cancelHandle, steppedEvent.getCancel());
		}
	}

	public void setVolName(String value) {
		if (this.getHandle() == 0) { 
			String m = InternalResource.loadString("OSGBVolumeCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}
		OSGBVolumeCacheBuilderNative.jni_SetVolName(this.getHandle(), value);
	}

	public boolean buildWithTextureRemapping() {
		if (this.getHandle() == 0) {
			String m = InternalResource.loadString("OSGBVolumeCacheBuilder", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(m);
		}

		// Performs the same checks as build, but passes no event handle.
		processDataset();
		checkParam();
		return OSGBVolumeCacheBuilderNative.jni_BuildWithTextureRemapping(this.getHandle());
	}

	public void dispose() {
		if (this.getIsDisposable() == false) {
			String m = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"processing_resources");
			throw new UnsupportedOperationException(m);
		}
		// Releases the native builder only while the handle is non-zero, so a repeated call does
		// nothing.
		if (this.getHandle() != 0) {
			this.m_dataset = null;
			OSGBVolumeCacheBuilderNative.jni_Delete(this.getHandle());
			clearHandle();
		}
	}
}
