/*
 * Configures and runs a native scene-cache builder through the handle kept by the base class.
 * Nearly every getter and setter first checks that getHandle() is nonzero, throws when it is zero,
 * and then forwards to SceneCacheBuilderNative keyed by that handle. Some state lives only on the
 * Java side: the scene, the output folder mirror, the password and a cached connection-info
 * wrapper. build() checks the scene and output folder before passing the password to the native
 * build, so a scene and an existing output folder must be set first. Progress flows the other way:
 * steppedCallBack wraps one report in a SteppedEvent, fans it out to the registered listeners
 * through fireStepped, and writes their cancel choice back through a handle.
 */
package com.torrerio.data.processing;

import com.torrerio.data.CompressedTextureType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.realspace.Scene;

import java.io.File;
import java.util.Vector;

/**
 * @brief 三维缓存构建类。
 *        三维缓存构建类。
 *        该类主要用于将用户指定的三维场景构建为场景以及场景中所有数据的缓存。
 */
public class SceneCacheBuilder extends InternalHandleDisposable {
	/**
	 * Second native handle, created by jni_NewSelfEventHandle(this) in each constructor, passed to
	 * every jni_Build call and released by clearSelfEventHandle; zero means it is already
	 * released.
	 */
	private long m_selfEventHandle;
	/**
	 * Kept only in Java: setPassword never forwards it, and build() hands it to jni_Build, so it
	 * is null there unless setPassword was called.
	 */
	private String m_password;
	/**
	 * Java mirror of the output folder, read only by build()'s precheck; getOutputFolder asks the
	 * native side instead, so both must be updated together as setOutputFolder does.
	 */
	private String m_outputFolder;
	/**
	 * Java reference to the linked scene; getScene returns this object and build() rejects a null
	 * value, so a builder made with the default constructor cannot build until setScene is called.
	 */
	private Scene m_scene;
	/**
	 * Lazily created wrapper around the native connection-info handle; cached so repeated
	 * getOutputWorkspaceConnectionInfo calls return the same object.
	 */
	private WorkspaceConnectionInfo m_workspaceConnectionInfo;
	/**
	 * Created on the first addSteppedListener call, so it stays null while no listener was ever
	 * added; transient keeps it out of Java serialization.
	 */
	transient Vector m_steppedListeners;

	/**
	 * Static, so it is shared by all builders; steppedCallBack sets it to "build" before each
	 * event.
	 */
	private static String m_senderMethodName;

	/** 构造函数 */
	public SceneCacheBuilder() {
		// Leaves m_scene and m_outputFolder null, so build() throws until setScene and
		// setOutputFolder have been called on this instance.
		long handle = SceneCacheBuilderNative.jni_New();
		setHandle(handle, true);
		// Must run after setHandle so that this object is fully registered before it is bound for
		// progress events.
		m_selfEventHandle = SceneCacheBuilderNative.jni_NewSelfEventHandle(this);
	}

	/*
	 * 构造函数
	 * @param scene 需要构建缓存的三维场景
	 * @param outputFolder 构建缓存的存储路径
	 */
	public SceneCacheBuilder(Scene scene, String outputFolder) {
		// A null scene leaves the handle at 0, which reaches the native constructor as "no scene";
		// a non-null scene whose handle is already 0 has been disposed and is rejected.
		long handle = 0;
		if (scene != null) {
			handle = InternalHandle.getHandle(scene);
			if (handle == 0) {
				String message = InternalResource.loadString("scene", "Handle_ObjectHasBeenDisposed", "processing_resources");
				throw new IllegalStateException(message);
			}
		}
		
		// 判断工作目录
		File directory = new File(outputFolder);
		// Only existence is tested, not whether the path is a directory; a null outputFolder
		// already fails at new File with a NullPointerException.
		if (!directory.exists()) {
			String message = InternalResource.loadString("outputFolder", InternalResource.CacheBuilderSCI3DOutputFolderNotExists, "processing_resources");
			throw new IllegalStateException(message);
		}
		// Both checks run before any native object exists, so a rejected argument leaves nothing
		// to dispose.
		long newHandle = SceneCacheBuilderNative.jni_New1(handle, outputFolder);
		setHandle(newHandle, true);
		m_selfEventHandle = SceneCacheBuilderNative.jni_NewSelfEventHandle(this);
		// Mirrored only after the native object accepted them, so build()'s prechecks see the same
		// scene and folder.
		m_scene = scene;
		m_outputFolder = outputFolder;

		// 防止对象被GC；
		InternalHandleDisposable.makeSureNativeObjectLive(scene);
	}

	/**
	 * @brief 生成指定场景的缓存。
	 *        生成指定场景的缓存。需要先关联场景并指定存储路径，否则抛出异常。
	 * @return true代表构建成功；否则返回false。建议调用
	 *         {@link com.torrerio.data.processing.SceneCacheBuilder#addSteppedListener(SteppedListener)}
	 *         来监控三维缓存生成的进度。
	 */
	public boolean build() {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		// Checks run in a fixed order, disposed first, then missing scene, then missing folder,
		// and each throws UnsupportedOperationException rather than the IllegalStateException used
		// by the accessors.
		if (!isOpened) {
			String message = InternalResource.loadString("build(String password)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new UnsupportedOperationException(message);
		}
		// 没有关联场景
		if (m_scene == null) {
			String message = InternalResource.loadString("build()", "Global_ArgumentNull", "processing_resources");
			throw new UnsupportedOperationException(message);
		}
		// 没有指定路径
		if (m_outputFolder == null || m_outputFolder.trim().length() == 0) {
			String message = InternalResource.loadString("build()", "Global_ArgumentNull", "processing_resources");
			throw new UnsupportedOperationException(message);
		}
		// The result is the native success flag; progress for this call arrives as SteppedEvents
		// to the listeners added through addSteppedListener.
		return SceneCacheBuilderNative.jni_Build(getHandle(), m_selfEventHandle, m_password);
	}

	/**
	 * @brief 生成场景离线包。
	 *        生成场景离线包。参数为空时抛出异常。
	 * @param workspacePath 工作空间路径。
	 * @param sceneName 场景名称。
	 * @return true代表打包成功；false代表打包失败。
	 */
	@Deprecated
	public static boolean buildOfflinePackage(String workspacePath, String sceneName) {
		// Static, so it needs no builder or handle; each argument is rejected when null or blank
		// after trimming, before the native packaging runs.
		if (workspacePath == null || workspacePath.trim().length() == 0) {
			String message = InternalResource.loadString("buildOfflinePackage(String strWorkspacePath,String strSceneName)", "Global_ArgumentNull",
					"processing_resources");
			throw new UnsupportedOperationException(message);
		}
		if (sceneName == null || sceneName.trim().length() == 0) {
			String message = InternalResource.loadString("buildOfflinePackage(String strWorkspacePath,String strSceneName)", "Global_ArgumentNull",
					"processing_resources");
			throw new UnsupportedOperationException(message);
		}

		return SceneCacheBuilderNative.jni_BuildOfflinePackage(workspacePath, sceneName);
	}

	/**
	 * @brief 获取关联的场景。
	 *        获取关联的场景。
	 * @return 关联的场景。
	 */
	public Scene getScene() {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		// Returns the Java reference held in m_scene, not a value read back from the native side.
		if (!isOpened) {
			String message = InternalResource.loadString("getScene()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return m_scene;
	}

	/**
	 * @brief 关联场景。
	 *        指定当前场景。
	 * @param value 指定的场景
	 */
	public void setScene(Scene value) {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		if (!isOpened) {
			String message = InternalResource.loadString("setScene(Scene value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// 如果关联一个非空的对象；否则，设置一个空的场景
		if (value == null) {
			SceneCacheBuilderNative.jni_SetScene(getHandle(), 0);
		} else {
			// The scene's native handle is what links it; the Java object is kept in m_scene after
			// the native call succeeds.
			long handle = InternalHandle.getHandle(value);
			SceneCacheBuilderNative.jni_SetScene(getHandle(), handle);
		}
		// 关联场景
		m_scene = value;
		// 防止被GC
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * @brief 存储类型。
	 *        返回存储类型。
	 * @return 返回存储类型。
	 */
	public StorageType getStorageType() {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		if (!isOpened) {
			String message = InternalResource.loadString("getStorageType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		int value = SceneCacheBuilderNative.jni_GetStorageType(getHandle());
		// The native integer is mapped back to its StorageType constant by parseUGCValue.
		return (StorageType) InternalProcessingEnum.parseUGCValue(StorageType.class, value);
	}

	/**
	 * @brief 设定存储类型。
	 *        设定存储类型。
	 * @param value 存储类型。
	 */
	public void setStorageType(StorageType value) {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		if (!isOpened) {
			String message = InternalResource.loadString("setStorageType(StorageType value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// 指定存储类型

		int nativeValue = value.value();
		SceneCacheBuilderNative.jni_SetStorageType(getHandle(), nativeValue);
	}

	/**
	 * @brief 更新影像大小。
	 *        获取更新影像大小。
	 * @return 更新影像大小。
	 */
	public int getUpdateSize() {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		if (!isOpened) {
			String message = InternalResource.loadString("getUpdateSize()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// 返回更新影像大小值

		return SceneCacheBuilderNative.jni_GetUpdateSize(getHandle());
	}

	/**
	 * @brief 设定更新影像大小。
	 *        设定更新影像大小。
	 * @param value 设定更新影像大小。
	 */
	public void setUpdateSize(int value) {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		if (!isOpened) {
			String message = InternalResource.loadString("setUpdateSize(int value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// 设定更新影像大小

		SceneCacheBuilderNative.jni_SetUpdateSize(getHandle(), value);
	}

	/**
	 * @brief 缓存图片大小。
	 *        获取缓存图片大小。
	 * @return 缓存图片大小。
	 */
	public CacheImageSize getImageSize() {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		if (!isOpened) {
			String message = InternalResource.loadString("getImageSize()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// 返回缓存图片大小

		return (CacheImageSize) CacheImageSize.parse(CacheImageSize.class, SceneCacheBuilderNative.jni_GetImageSize(getHandle()));
	}

	/**
	 * @brief 设定缓存图片大小。
	 *        设定缓存图片大小。
	 * @param value 缓存图片大小。
	 */
	public void setImageSize(CacheImageSize value) {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		if (!isOpened) {
			String message = InternalResource.loadString("setImageSize(int value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// 设定缓存图片大小

		SceneCacheBuilderNative.jni_SetImageSize(getHandle(), value.value());
	}

	/**
	 * @brief 存储路径。
	 *        获取生成的场景缓存存储路径。
	 * @return 生成的场景缓存存储路径。
	 */
	public String getOutputFolder() {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		if (!isOpened) {
			String message = InternalResource.loadString("getOutputFolder()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Read from the native object, not from m_outputFolder; both normally match because every
		// setter path writes both.
		return SceneCacheBuilderNative.jni_GetOutputFolder(getHandle());
	}

	/**
	 * @brief 存储路径。
	 *        设置生成的场景缓存存储路径。如果该地址不存在，会抛出异常。
	 * @param value 缓存存储路径，如果该地址不存在，会抛出异常。
	 */
	public void setOutputFolder(String value) {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		if (!isOpened) {
			String message = InternalResource.loadString("setOutputFolder(String value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// 判断工作目录
		File directory = new File(value);
		// Same existence test as the constructor: a missing path throws before the native side or
		// the mirror changes.
		if (!directory.exists()) {
			String message = InternalResource.loadString("outputFolder", InternalResource.CacheBuilderSCI3DOutputFolderNotExists, "processing_resources");
			throw new IllegalStateException(message);
		}
		// 设置路径
		SceneCacheBuilderNative.jni_SetOutputFolder(getHandle(), value);
		// Updated after the native call so build()'s precheck sees the folder the native object
		// uses.
		m_outputFolder = value;
	}

	/**
	 * @brief 输出工作空间连接信息类。
	 *        获取输出工作空间连接信息类。
	 * @return 输出工作空间连接信息类。
	 */
	public WorkspaceConnectionInfo getOutputWorkspaceConnectionInfo() {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		if (!isOpened) {
			String message = InternalResource.loadString("getWorkspaceConnectionInfo", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// 关联工作空间连接属性
		if (m_workspaceConnectionInfo == null) {
			long newHandle = SceneCacheBuilderNative.jni_GetWorkspaceConnectionInfo(getHandle());
			if (newHandle != 0) {
				// Once wrapped, the object is returned as-is by later calls until
				// setOutputWorkspaceConnectionInfo(null) or dispose clears it.
				m_workspaceConnectionInfo = InternalWorkspaceConectionInfo.createInstance(newHandle);
			}
		}
		return m_workspaceConnectionInfo;
	}

	/**
	 * @brief 输出工作空间连接信息类。
	 *        设置输出工作空间连接信息类。
	 * @param value 输出工作空间连接信息类。
	 */
	public void setOutputWorkspaceConnectionInfo(WorkspaceConnectionInfo value) {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		if (!isOpened) {
			String message = InternalResource.loadString("setWorkspaceConnectionInfo(WorkspaceConnectionInfo value)", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(message);
		}
		// 关联工作空间连接信息
		if (value == null) {
			// 如果之前有关联，清除关联；
			if (m_workspaceConnectionInfo != null) {
				InternalWorkspaceConectionInfo.clearHandle(m_workspaceConnectionInfo);
				m_workspaceConnectionInfo = null;
			}
			// 设置NULL
			SceneCacheBuilderNative.jni_SetWorkspaceConnectionInfo(getHandle(), 0);
		} else {
			// 关联工作空间连接属性
			long handle = InternalHandle.getHandle(value);
			// The value's native handle is passed directly, so the caller's object must stay
			// alive; makeSureNativeObjectLive below is called for that.
			SceneCacheBuilderNative.jni_SetWorkspaceConnectionInfo(getHandle(), handle);
		}
		// 防止被GC
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * @brief 输出场景名称。
	 *        获取输出场景名称。
	 * @return 输出场景名称。
	 */
	public String getOutputSceneName() {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		if (!isOpened) {
			String message = InternalResource.loadString("getOutputSceneName()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// 返回获取输出场景名称。

		return SceneCacheBuilderNative.jni_GetOutputSceneName(getHandle());
	}

	/**
	 * @brief 输出场景名称。
	 *        设置输出场景名称。如果指定为空，则抛出异常。
	 * @param value 输出场景名称。
	 */
	public void setOutputSceneName(String value) {
		// 缓存已经关闭
		boolean isOpened = getHandle() != 0;
		if (!isOpened) {
			String message = InternalResource.loadString("setOutputSceneName(String value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Null or blank names throw IllegalArgumentException, unlike the other setters, which
		// forward their value without checks.
		if (value == null || value.trim().length() == 0) {
			String message = InternalResource.loadString("setOutputSceneName()", "Global_StringIsNullOrEmpty", "processing_resources");
			throw new IllegalArgumentException(message);
		} 
		else {
			SceneCacheBuilderNative.jni_SetOutputSceneName(getHandle(), value);
		}
	}

	/**
	 * @brief 构建范围。
	 *        获取生成三维缓存指定的地理范围。
	 * @return 生成三维缓存指定的地理范围。
	 */
	public Rectangle2D getBounds() {
		// 缓存已经关闭
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("getBounds", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		Rectangle2D result = new Rectangle2D();
		// The native call fills four slots in left, bottom, right, top order, the same order
		// setBounds writes them.
		double[] doubleArray = new double[4];
		SceneCacheBuilderNative.jni_GetBounds(getHandle(), doubleArray);

		return new Rectangle2D(doubleArray[0], doubleArray[1], doubleArray[2], doubleArray[3]);
	}

	/**
	 * @brief 构建范围。
	 *        设置生成三维缓存指定的地理范围。
	 * @param value 生成三维缓存指定的地理范围。
	 */
	public void setBounds(Rectangle2D value) {
		// 缓存已经关闭
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("setBounds(Rectangle2D value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Flattens the rectangle for the native call; left 100, bottom 20, right 140, top 60 is
		// sent as {100, 20, 140, 60}. A null value throws NullPointerException at getLeft.
		double[] doubleArray = new double[4];
		doubleArray[0] = value.getLeft();
		doubleArray[1] = value.getBottom();
		doubleArray[2] = value.getRight();
		doubleArray[3] = value.getTop();
		SceneCacheBuilderNative.jni_SetBounds(getHandle(), doubleArray);
	}

	/**
	 * @brief 释放
	 */
	public void dispose() {
		// Builders whose base class reports them as not disposable throw instead of deleting
		// anything.
		boolean disposable = getIsDisposable();
		if (!disposable) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "processing_resources");
			throw new UnsupportedOperationException(message);
		}
		// 清除本地对象
		if (getHandle() != 0) {
			// The native object is deleted first, then the handle is cleared so every accessor
			// throws from now on.
			SceneCacheBuilderNative.jni_Delete(getHandle());
			clearHandle();
			// 清理事件句柄
			clearSelfEventHandle();
			// 清除连接信息的句柄
			if (m_workspaceConnectionInfo != null) {
				// The wrapper's handle came from this builder's native object, so it is cleared
				// rather than left pointing at deleted native memory.
				InternalWorkspaceConectionInfo.clearHandle(m_workspaceConnectionInfo);
			}
		}
	}

	/**
	 * 清除事件句柄
	 */
	private void clearSelfEventHandle() {
		// The zero check and reset make this idempotent, so a repeated release never deletes the
		// event handle twice.
		if (m_selfEventHandle != 0) {
			SceneCacheBuilderNative.jni_DeleteSelfEventHandle(m_selfEventHandle);
			m_selfEventHandle = 0;
		}
	}

	/**
	 * @brief 密码。 获取密码。
	 *        密码。
	 */
	public String getPassword() {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("getPassword()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Returns the Java-side value only; nothing is read from the native object.
		return this.m_password;
	}

	/**
	 * @brief 密码。 设置密码。
	 *        密码。
	 */
	public void setPassword(String value) {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("setPassword(int value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Only stored; it takes effect when build() passes it to jni_Build.
		this.m_password = value;
	}

	/**
	 * @brief 设置输出缓存的图层名称。 设置输出缓存的图层名称。
	 * @param value
	 */
	public void setOutputLayerNames(String[] value) {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("setOutputLayerNames(String[] value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// The array goes to the native side as given, with no null or empty check here.
		SceneCacheBuilderNative.jni_SetOutputLayerNames(getHandle(), value);
	}

	/**
	 * Sets the terrain layer names for output, forwarding the array unchanged after the usual
	 * disposed-handle check.
	 */
	public void setOutputTerrainLayerNames(String[] value) {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("setOutputTerrainlayerNames(String[] value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Kept separate from setOutputLayerNames; the two lists go through different native calls.
		SceneCacheBuilderNative.jni_setOutpuTerrainLayerNames(getHandle(), value);
	}

	/**
	 * @brief 获得输出图层列表。 获得输出图层列表。
	 */
	public String[] getOutputLayerNames() {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("getOutputLayerNames()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// The names are read back from the native object on each call.
		return SceneCacheBuilderNative.jni_GetOutputLayerNames(getHandle());
	}

	/**
	 * Returns the terrain output layer names read back from the native object, throwing first if
	 * the builder was disposed.
	 */
	public String[] getOutputTerrainLayerNames() {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("getOutputTerrainlayerNames()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		return SceneCacheBuilderNative.jni_GetTerrainOutputLayerNames(getHandle());
	}

	/**
	 * Synchronized so concurrent adds cannot create two lists; a listener already present, judged
	 * by equals, is not added a second time.
	 */
	public synchronized void addSteppedListener(SteppedListener l) {
		if (m_steppedListeners == null) {
			m_steppedListeners = new Vector();
		}
		if (!m_steppedListeners.contains(l)) {
			m_steppedListeners.add(l);
		}
	}

	/**
	 * Removing a listener that was never added, or calling before any add, does nothing.
	 */
	public synchronized void removeSteppedListener(SteppedListener l) {
		if (m_steppedListeners != null && m_steppedListeners.contains(l)) {
			m_steppedListeners.remove(l);
		}
	}

	/**
	 * @brief 获取范围是否裁剪的属性。 获取范围是否裁剪的属性。
	 */
	public boolean isBoundsCeiled() {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("isBoundsCeiled()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Read from the native object on each call; setBoundsCeiled writes the same flag.
		return SceneCacheBuilderNative.jni_IsBoudsCeiled(getHandle());
	}

	/**
	 * @brief 是否需要重新计算法线。
	 * @param value
	 */
	public void setIsCalNormal(boolean value) {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("setIsCalNormal", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Forwarded to the native side at once; getIsCalNormal reads it back from there.
		SceneCacheBuilderNative.jni_SetIsCalNormal(getHandle(), value);
	}

	/**
	 * @brief 是否需要重新计算法线。
	 */
	public boolean getIsCalNormal() {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("getIsCalNormal", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		return SceneCacheBuilderNative.jni_GetIsCalNormal(getHandle());
	}

	/**
	 * @brief 是否需要使用实例化方式写出数据。
	 * @param value
	 */
	public void setIsInstance(boolean value) {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("setIsInstance", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// The flag is stored natively and read back by getIsInstance.
		SceneCacheBuilderNative.jni_SetIsInstance(getHandle(), value);
	}

	/**
	 * @brief 是否需要使用实例化方式写出数据。
	 */
	public boolean getIsInstance() {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("getIsInstance", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		return SceneCacheBuilderNative.jni_GetIsInstance(getHandle());
	}

	/**
	 * @brief 设置范围是否裁剪的属性。 设置范围是否裁剪的属性。
	 * @param value
	 */
	public void setBoundsCeiled(boolean value) {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("isBoundsCeiled()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Writes the flag that isBoundsCeiled reads back.
		SceneCacheBuilderNative.jni_SetBoudsCeiled(getHandle(), value);
	}

	/**
	 * Maps the native integer back to a CompressedTextureType constant, throwing first if the
	 * builder was disposed.
	 */
	public CompressedTextureType getCompressedTextureType() {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("getCompressedTextureType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		int value = SceneCacheBuilderNative.jni_GetCompressedTextureType(getHandle());

		// The cast goes through Object because parseUGCValue's return type is not
		// CompressedTextureType.
		return (CompressedTextureType) (Object) InternalEnum.parseUGCValue(CompressedTextureType.class, value);
	}

	/**
	 * Sets the texture compression type by forwarding its integer value to the native builder.
	 */
	public void setCompressedTextureType(CompressedTextureType value) {
		// Unlike the other setters, null is checked before the disposed check, so a null value
		// throws even on a disposed builder.
		if (value == null) {
			String message = InternalResource.loadString("CompressedTextureType", "CacheBuilder_CompressTypeShouldNotBeNull", "processing_resources");
			throw new IllegalStateException(message);
		}

		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("setCompressedTextureType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		SceneCacheBuilderNative.jni_SetCompressedTextureType(getHandle(), value.value());
	}

	/**
	 * Delivers one progress event to each registered listener, in the order they were added.
	 */
	protected void fireStepped(SteppedEvent event) {
		if (m_steppedListeners != null) {
			// Dispatch runs over a clone, so a listener that adds or removes listeners while
			// handling the event does not change this round.
			Vector tempListeners = (Vector) m_steppedListeners.clone();
			// The count is taken once before the loop, and tempListeners is a copy of the Vector.
			int count = tempListeners.size();
			for (int i = 0; i < count; i++) {
				((SteppedListener) tempListeners.elementAt(i)).stepped(event);
			}
		}
	}

	/**
	 * Turns one progress report into a SteppedEvent for the given builder and passes the
	 * listeners' cancel decision back through the lpCancel handle.
	 */
	static void steppedCallBack(SceneCacheBuilder source, int p_percent, long p_remaintime, String p_title, String p_message, long lpCancel) {
		// With no source there is no one to notify, and the cancel flag behind lpCancel is left
		// unchanged.
		if (null == source) {
			return;
		}
		m_senderMethodName = "build";
		// The current cancel value is read first so the event starts with it and listeners see any
		// earlier request.
		boolean cancel = InternalToolkitProcessing.getHandleBooleanValue(lpCancel);
		SteppedEvent se = new SteppedEvent(source, p_percent, p_remaintime, p_title, p_message, m_senderMethodName, cancel);
		source.fireStepped(se);
		// Writes back whatever the listeners left: if one calls setCancel(true), getCancel()
		// returns true and that value is stored behind lpCancel.
		InternalToolkitProcessing.setHandleBooleanValue(lpCancel, se.getCancel());
	}

	/**
	 * @brief 预渲染的对象对应的图层
	 *        当只预渲染单个模型对象时，需要指定模型对象所在的图层的名称
	 * @return
	 */
	public String[] getPreCacheLayerNames() {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("getPreCacheLayerNames()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Read from the native object on each call, as set by setPreCacheLayerNames.
		return SceneCacheBuilderNative.jni_GetPreCacheLayerNames(getHandle());
	}

	/**
	 * Sets the layer names used for pre-caching, forwarding the array unchanged after the
	 * disposed-handle check.
	 */
	public void setPreCacheLayerNames(String[] value) {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("setPreCacheLayerNames(String[] value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		SceneCacheBuilderNative.jni_SetPreCacheLayerNames(getHandle(), value);
	}

	/**
	 * @brief 地形缓存类型
	 * @param value
	 */
	public void setTerrainCacheType(TerrainCacheType value) {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("setTerrainCacheType(TerrainCacheType value)", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// A null value throws NullPointerException at value() before the native call.
		SceneCacheBuilderNative.jni_SetTerrainCacheType(getHandle(), value.value());
	}

	/**
	 * @brief 获取地形缓存类型
	 * @return
	 */
	public TerrainCacheType getTerrainCacheType() {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("getTerrainCacheType()", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		int value = SceneCacheBuilderNative.jni_GetTerrainCacheType(getHandle());

		// The native integer is mapped back to a TerrainCacheType constant through parseUGCValue.
		return (TerrainCacheType) InternalEnum.parseUGCValue(TerrainCacheType.class, value);
	}

	/**
	 * @brief 设置进程线程数
	 * @param value
	 */
	public void setProcessThreadsCount(int value) {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("SceneCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// The count is forwarded without a range check; any limits are applied on the native side,
		// if at all.
		SceneCacheBuilderNative.jni_SetProcessThreadsCount(getHandle(), value);
	}

	/**
	 * @brief 获取进程线程数
	 *        获取进程线程数
	 * @return
	 */
	public int getProcessThreadsCount() {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("SceneCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Returns the thread count as the native object holds it.
		return SceneCacheBuilderNative.jni_GetProcessThreadsCount(getHandle());
	}

	/**
	 * @brief 设置对象过滤阈值
	 * @param value
	 */
	public void setObjectFiltrateThreshold(double value) {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("SceneCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded unchanged; getObjectFiltrateThreshold reads it back from the native object.
		SceneCacheBuilderNative.jni_SetObjectFiltrateThreshold(getHandle(), value);
	}

	/**
	 * @brief 获取对象过滤阈值
	 * @return
	 */
	public double getObjectFiltrateThreshold() {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("SceneCacheBuilder", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}
		return SceneCacheBuilderNative.jni_GetObjectFiltrateThreshold(getHandle());
	}

	/**
	 * @brief 获取用户自定义ID字段名称
	 * @return
	 */
	public String getUserIDField() {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("getUserIDField", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// Read from the native object, so it reflects the last value passed to setUserIDField.
		return SceneCacheBuilderNative.jni_GetUserIDField(getHandle());
	}

	/**
	 * @brief 设置用户自定义ID字段名称
	 * @param userIDName
	 */
	public void setUserIDField(String userIDName) {
		boolean isOpened = (getHandle() != 0);
		if (!isOpened) {
			String message = InternalResource.loadString("setUserIDField", "Handle_ObjectHasBeenDisposed", "processing_resources");
			throw new IllegalStateException(message);
		}

		// The field name is forwarded without a null or blank check.
		SceneCacheBuilderNative.jni_SetUserIDField(getHandle(), userIDName);
	}


}
