/*
 * Wraps a native builder that turns a grid dataset, optionally with a texture image dataset and a
 * clip region, into TIN terrain caches or OSGB caches, and adds static helpers that combine,
 * convert and compact existing caches or their tiles. The constructor checks the class-wide
 * license, then creates the native builder and a progress event handle for this instance. Setters
 * push their settings straight into native state; the dataset, image and clip region wrappers are
 * also kept in fields so the getters can return them. A build call validates the output folder and
 * the level range and then runs natively with the event handle. Progress comes back through
 * steppedCallBack to one static listener list that every instance shares, and the listeners'
 * cancel decision is written back through the handle.
 */
package com.torrerio.data.processing;

import com.torrerio.License;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.Environment;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;
import com.torrerio.tilestorage.TileStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
*  负责生成 TIN 影像模型。
*/
public class CacheBuilderTIN extends InternalHandleDisposable {
	/**
	 * The listener list is static, so every instance shares it: a listener added through any
	 * instance receives the stepped events of every instance's builds. It stays null until the
	 * first addSteppedListener call, and fireStepped and removeSteppedListener both handle that
	 * null case.
	 */
	private static transient Vector m_steppedListeners = null;
	/**
	 * Handle of the most recently created instance, used by the static combineTerrainTIN; zero
	 * when that instance has been disposed or none exists.
	 */
	private static long m_selfEventHandle = 0; // 保存 cache 瓦片进度事件的 Native 句柄。
	/**
	 * This instance's event handle. Zero means no native event handle exists; clearSelfEventHandle
	 * relies on this to avoid deleting a handle twice.
	 */
	private long m_eventHandle = 0;
	/**
	 * Shared by all instances. steppedCallBack sets it to "build" before each event, so events
	 * from buildTIN, buildOSGB and any other run that carries a progress handle all report that
	 * same sender name.
	 */
	private static String m_senderMethodName;
	/**
	 * Obtained once when the class is initialized and shared by every instance; verifyLicense
	 * checks it again on each construction.
	 */
	private static License m_license;
	static {
		Environment.LoadWrapJ();
		m_license = InternalToolkitProcessing
				.verifyLicense(InternalToolkitProcessing
						.managerProducts(InternalToolkitProcessing
								.getRealspaceSpatialAnalystProducts()));
	}
	private boolean m_isNeededToReplace;
	private boolean m_isUserDefinedDealt;
	/**
	 * Throws IllegalStateException with the license error text for any verify result other than
	 * zero. The constructor calls this before it creates the native object, so a failed check
	 * leaves nothing to dispose.
	 */
	private static void verifyLicense() {
		int verifyResult = -1;
		// Locking the shared license makes concurrent constructors run their verify calls one at a
		// time.
		synchronized (m_license) {
			verifyResult = m_license.verify();
		}
		if (verifyResult != 0) {
			String outPut = License.getErrorMessage(verifyResult);
			throw new IllegalStateException(outPut);
		}
	}

	/**
	 * These three fields hold the wrappers last accepted by their setters, so the getters return
	 * them without a native call. They start null, and clearHandle resets them on dispose.
	 */
	private DatasetGrid m_dataset;
	private GeoRegion m_clipRegion;
	private Dataset m_datasetImage;

	/**
	 * 初始化 <code>CacheBuilderTIN</code> 的新实例。
	 */
	public CacheBuilderTIN() {
		// The license check comes first, so no native builder or event handle is created when it
		// fails. m_isUserDefinedDealt starts false, which makes getDealtOfEndLevel derive its
		// value from the end level until a positive refinement factor is set.
		CacheBuilderTIN.verifyLicense();
		m_isNeededToReplace = false;
		setHandle(CacheBuilderTINNative.jni_New(), true);
		m_isUserDefinedDealt = false;
		m_dataset = null;
		m_datasetImage = null;
		m_clipRegion = null;
		// Each instance owns its event handle for its build calls; the static combineTerrainTIN
		// passes whichever handle was created last.
		m_eventHandle = CacheBuilderTINNative.jni_NewSelfEventHandle(this);
		// This overwrites the handle of any earlier instance. Example: construct A and then B, and
		// combineTerrainTIN uses B's handle even while A is still alive.
		m_selfEventHandle = m_eventHandle;
	}

	/**
	 * The static handle is cleared only when it still equals this instance's handle. Example:
	 * construct A and then B; disposing A leaves m_selfEventHandle as B's handle, and disposing B
	 * afterwards sets it to zero.
	 */
	private void clearSelfEventHandle() {
		if (m_eventHandle != 0) {
			if (m_selfEventHandle == m_eventHandle) {
				m_selfEventHandle = 0;
			}
			CacheBuilderTINNative.jni_DeleteSelfEventHandle(m_eventHandle);
			m_eventHandle = 0;
		}
	}

	@Override
	protected void clearHandle() {
		// The dataset and image wrappers are only dropped here. The clip region is also passed to
		// InternalGeoRegion.clearHandle before its reference is dropped.
		if (m_dataset != null) {
			m_dataset = null;
		}
		if (m_datasetImage != null) {
			m_datasetImage = null;
		}
		if (m_clipRegion != null) {
			InternalGeoRegion.clearHandle(m_clipRegion);
			m_clipRegion = null;
		}

		// Setting the base handle to zero is what makes later guarded calls treat the object as
		// disposed and throw.
		super.setHandle(0);
	}

	/**
	 * 释放 <code>CacheBuilderTIN</code> 占用的所有资源，重置 <code>CacheBuilderTIN</code> 的所有状态。
	 * @throws UnsupportedOperationException 当 <code>CacheBuilderTIN</code> 不可释放时，该方法抛出异常。
	 *         如果不存在该异常，则认为该对象已被释放。
	 */
	@Override
	public void dispose() {
		// An object not marked disposable refuses disposal with UnsupportedOperationException
		// before any native state is touched.
		if (!this.getIsDisposable()) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_UndisposableObject",
					"processing_resources");
			throw new UnsupportedOperationException(exceptionMessage);
		}
		// A zero handle means dispose already ran, so calling dispose again does nothing. Inside
		// the branch, the native builder is deleted before clearHandle zeroes the handle, because
		// jni_Delete needs the live handle.
		if (this.getHandle() != 0) {
			CacheBuilderTINNative.jni_Delete(this.getHandle());
			this.clearHandle();
			// This deletes only this instance's event handle; other live instances keep theirs.
			this.clearSelfEventHandle();
		}
	}

	/**
	 * 获取用于构建 TIN 模型的 DatasetGrid 数据。
	 * @return 用于构建 TIN 模型的 DatasetGrid 数据。
	 */
	public DatasetGrid getDataset() {
		return m_dataset;
	}

	/**
	 * 设置用于构建 TIN 模型的 DatasetGrid 数据。
	 * @param value 用于构建 TIN 模型的 DatasetGrid 数据。
	 */
	public void setDataset(DatasetGrid value) {
		// Every handle-based accessor uses this guard: after dispose the handle is zero, and the
		// call throws IllegalStateException instead of reaching the native call.
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		// A null value, or a wrapper whose handle is zero, is silently ignored, and the previous
		// dataset stays both here and in native state. setClipRegion throws for the same input
		// instead.
		if (value != null && InternalHandle.getHandle(value) != 0) {
			m_dataset = value;
			CacheBuilderTINNative.jni_SetDataset(this.getHandle(),
					InternalHandle.getHandle(value));
		}
	}

	/**
	 * 获取用于构建 TIN 模型的纹理影像 Dataset 数据。
	 * @return 用于构建 TIN 模型的纹理影像 Dataset 数据。
	 */
	public Dataset getDatasetImage() {
		return m_datasetImage;
	}

	/**
	 * 设置用于构建 TIN 模型的纹理影像 Dataset 数据。
	 * @param value 用于构建 TIN 模型的纹理影像 Dataset 数据。
	 */
	public void setDatasetImage(Dataset value) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		// As in setDataset, invalid input is ignored rather than rejected, and the earlier image
		// stays set.
		if (value != null && InternalHandle.getHandle(value) != 0) {
			m_datasetImage = value;
			CacheBuilderTINNative.jni_SetDatasetImage(this.getHandle(),
					InternalHandle.getHandle(value));
		}
	}

	/**
	 * 获取构建 TIN 模型输出到的文件夹。
	 * @return  构建 TIN 模型输出到的文件夹。
	 */
	public String getOutputFolder() {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		// Read from native state on every call rather than cached. buildTIN and buildOSGB use this
		// value to check that the folder exists.
		return CacheBuilderTINNative.jni_GetOutputFolder(this.getHandle());
	}

	/**
	 * 设置构建 TIN 模型输出到的文件夹。
	 * @param value 构建 TIN 模型输出到的文件夹。
	 */
	public void setOutputFolder(String value) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		// 记录输出路径中是否包含反斜杠。
		m_isNeededToReplace = value.contains("\\");
		// The backslash check just above dereferences value first, so a null folder throws
		// NullPointerException, this native call never runs, and the old folder is kept.
		CacheBuilderTINNative.jni_SetOutputFolder(this.getHandle(), value);
	}

	/**
	 * 获取 TIN 模型缓存的名字。
	 * @return TIN 模型缓存的名字。
	 */
	public String getCacheName() {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		return CacheBuilderTINNative.jni_GetCacheName(this.getHandle());
	}

	/**
	 * 设置 TIN 模型缓存的名字。
	 * @param value TIN 模型缓存的名字。
	 */
	public void setCacheName(String value) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		CacheBuilderTINNative.jni_SetCacheName(this.getHandle(), value);
	}

	/**
	 * 获取起始层级的索引。
	 * @return 起始层级的索引。
	 */
	public int getBeginLevel() {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		return CacheBuilderTINNative.jni_GetBeginLevel(this.getHandle());
	}

	/**
	 * 设置起始层级的索引。
	 * @param value 起始层级的索引。
	 */
	public void setBeginLevel(int value) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		// Begin and end levels are not checked against each other when set. Only buildTIN and
		// buildOSGB reject an end level below the begin level, so the two may be set in either
		// order.
		CacheBuilderTINNative.jni_SetBeginLevel(this.getHandle(), value);
	}

	/**
	 * 获取终止层级的索引。
	 * @return 终止层级的索引。
	 */
	public int getEndLevel() {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		return CacheBuilderTINNative.jni_GetEndLevel(this.getHandle());
	}

	/**
	 * 设置终止层级的索引。
	 * @param value 终止层级的索引。
	 */
	public void setEndLevel(int value) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		CacheBuilderTINNative.jni_SetEndLevel(this.getHandle(), value);
	}

	/**
	 * 获取是否选用块压缩。
	 * @return 如果选用块压缩，则为 <code>true</code>；否则为 <code>false</code>。
	 */
	public boolean isEncodeDXT() {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		return CacheBuilderTINNative.jni_IsEncodeDXT(this.getHandle());
	}

	/**
	 * 设置是否选用块压缩。
	 * @param value 如果选用块压缩，则为 <code>true</code>；否则为 <code>false</code>。
	 */
	public void setEncodeDXT(boolean value) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		CacheBuilderTINNative.jni_SetEncodeDXT(this.getHandle(), value);
	}

	/**
	 * 获取构建缓存过程中切片线程的个数。
	 * @return 构建缓存过程中切片线程的个数。
	 */
	public int getProcessThreadsCount() {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		return CacheBuilderTINNative.jni_GetProcessThreadsCount(this
				.getHandle());
	}

	/**
	 * 设置构建缓存过程中切片线程的个数。
	 * @param value 构建缓存过程中切片线程的个数。
	 */
	public void setProcessThreadsCount(int value) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		CacheBuilderTINNative.jni_SetProcessThreadsCount(this.getHandle(),
				value);
	}

	/**
	 * 获取瓦片影像模型的分块规则。
	 * @return 瓦片影像模型的分块规则。
	 */
	public TilingSchemeOption getTilingScheme() {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		int nValue = CacheBuilderTINNative.jni_GetTilingScheme(this.getHandle());
		// The native integer is mapped back to a TilingSchemeOption through
		// InternalEnum.parseUGCValue.
		return (TilingSchemeOption) InternalEnum.parseUGCValue(TilingSchemeOption.class, nValue);
	}

	/**
	 * 设置瓦片影像模型的分块规则。
	 * @param value 瓦片影像模型的分块规则。
	 */
	public void setTilingScheme(TilingSchemeOption value) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		// value.value() dereferences the option, so a null option throws NullPointerException
		// before any native call.
		CacheBuilderTINNative.jni_SetTilingScheme(this.getHandle(),
				value.value());
	}

	/**
	 * 获取瓦片影像模型的范围。
	 * 
	 * @return 瓦片影像模型的范围。
	 * 
	 */
	public Rectangle2D getBounds() {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}

		Rectangle2D rect = new Rectangle2D();
		double[] bounds = new double[4];
		// The native call fills the four doubles, which are then handed to the Rectangle2D
		// constructor in array order. setBounds writes the same array as left, bottom, right, top.
		CacheBuilderTINNative.jni_GetBounds(this.getHandle(), bounds);
		rect = new Rectangle2D(bounds[0], bounds[1], bounds[2], bounds[3]);
		return rect;
	}

	/**
	 * 设置瓦片影像模型的范围。
	 * 
	 * @param value  瓦片影像模型的范围。
	 * 
	 */
	public void setBounds(Rectangle2D value) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		// A null rectangle is rejected with IllegalStateException using the Global_ArgumentNull
		// message, not with IllegalArgumentException.
		if (value != null) {
			double[] bounds = new double[4];
			bounds[0] = value.getLeft();
			bounds[1] = value.getBottom();
			bounds[2] = value.getRight();
			bounds[3] = value.getTop();

			CacheBuilderTINNative.jni_SetBounds(this.getHandle(), bounds);
		} else {
			String exceptionMessage = InternalResource.loadString("value",
					"Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}

	}

	/**
	 * 获取裁剪区域。
	 * @return 裁剪区域。
	 */
	public GeoRegion getClipRegion() {
		// Returns the cached wrapper without checking the handle. After dispose it therefore
		// returns null, because clearHandle reset the field; getDataset and getDatasetImage behave
		// the same way.
		return m_clipRegion;
	}

	/**
	 * 设置裁剪区域。
	 * @param value 裁剪区域。
	 */
	public void setClipRegion(GeoRegion value) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		// Unlike setDataset and setDatasetImage, a null region or one whose handle is zero throws
		// here instead of being ignored. In that case the earlier region stays set.
		if (value != null && InternalHandle.getHandle(value) != 0) {
			m_clipRegion = value;
			CacheBuilderTINNative.jni_SetClipRegion(this.getHandle(),
					InternalHandle.getHandle(value));
		} else {
			String exceptionMessage = InternalResource.loadString("value",
					"Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
	}

	/**
	 * 获取是否生成法线贴图。
	 * @return 如果生成数字高程模型的法线贴图，则为 <code>true</code>；否则为 <code>false</code>。
	 */
	public boolean isBuildNormalMap() {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"isBuildNormalMap",
					"Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		return CacheBuilderTINNative.jni_IsBuildNormalMap(this.getHandle());
	}

	/**
	 * 设置是否生成法线贴图。
	 * @param value 如果生成数字高程模型的法线贴图，则为 <code>true</code>；否则为 <code>false</code>。
	 */
	public void setBuildNormalMap(boolean value) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"setBuildNormalMap",
					"Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		CacheBuilderTINNative.jni_SetBuildNormalMap(this.getHandle(), value);
	}

	/**
	 * 获取瓦片数据文件是否压缩保存。
	 * @return <code>true</code> 如果压缩保存；不压缩保存，返回 <code>false</code>。
	 */
	public boolean isCompressed() {
		return CacheBuilderTINNative.jni_IsCompressed(this.getHandle());
	}

	/**
	 * 设置瓦片数据文件是否压缩保存。
	 * @param value  <code>true</code> 表示压缩保存；<code>false</code> 表示不压缩保存。
	 */
	public void setCompressed(boolean value) {
		CacheBuilderTINNative.jni_SetCompressed(this.getHandle(), value);
	}

	///<summary>
	///获取法线贴图的大小
	///</summary>
	///<returns>
	///法线贴图的大小
	///</returns>
	public int getNormalSize() {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"getNormalSize",
					"Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		return CacheBuilderTINNative.jni_GetNormalSize(this.getHandle());
	}

	/**
	 * 设置法线贴图的大小
	 *@param value 法线贴图的大小。
	 */
	public void setNormalSize(int value) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"setNormalSize",
					"Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		CacheBuilderTINNative.jni_SetNormalSize(this.getHandle(), value);
	}

	/**
	 * 获取存储类型。
	 * @return 存储类型。
	 */
	public StorageType getStoreType() {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		int nResult = CacheBuilderTINNative.jni_GetStoreType(this.getHandle());
		// Maps the native integer back to a StorageType through InternalEnum.parse.
		return (StorageType) InternalEnum.parse(StorageType.class, nResult);
	}

	/**
	 * 设置存储类型。
	 * @param value 存储类型。
	 */
	public void setStoreType(StorageType value) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		// value.value() dereferences the storage type, so a null argument throws
		// NullPointerException before the native call.
		CacheBuilderTINNative.jni_SetStoreType(this.getHandle(), value.value());
	}

	///<summary>
	///获取细化系数
	///</summary>
	///<returns>
	///细化系数
	///</returns>
	public double getDealtOfEndLevel() {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"getDealtOfEndLevel",
					"Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		// The Java flag decides where the value comes from, not native state. After a positive
		// setDealtOfEndLevel, the value is read back from the native builder. Otherwise
		// jni_GetDealtOfEndLevel2 computes a default from the end level alone; it takes the level,
		// not the builder handle.
		if (m_isUserDefinedDealt) {
			return CacheBuilderTINNative.jni_GetDealtOfEndLevel(this
					.getHandle());
		} else {
			return CacheBuilderTINNative.jni_GetDealtOfEndLevel2(this
					.getEndLevel());
		}

	}

	/**
	 * 设置细化系数
	 * @param value 细化系数
	 */
	public void setDealtOfEndLevel(double value) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		// Non-positive input means the default should be used. For example, -2 and 0 both store 0
		// natively and clear the flag, so getDealtOfEndLevel switches to the level-derived value;
		// 0.8 sets the flag and is stored as given.
		if (value > 0) {
			m_isUserDefinedDealt = true;
		} else {
			m_isUserDefinedDealt = false;
			value = 0;
		}

		CacheBuilderTINNative.jni_SetDealtOfEndLevel(this.getHandle(), value);
	}

	/**构建 TIN 瓦片影像模型。<br/>
	 * @return 构建成功返回 <code>true</code>,否则返回 <code>false</code>。
	 */
	public boolean buildTIN() {
		// Validation runs in a fixed order: a disposed handle, then a missing output folder, then
		// an end level below the begin level. Each one throws IllegalStateException before any
		// native work starts. Example: begin 3 and end 1 fails, while begin 3 and end 3 passes as
		// a single level.
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		// java.io.File only checks that the folder exists; the folder is not created here, so
		// callers must create it before building.
		File file = new File(this.getOutputFolder());
		if (!file.exists()) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "OutputFolderNotExists",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}

		if (this.getEndLevel() < this.getBeginLevel()) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN",
					"CacheBuilder_EndLevelCannotBeLessThanBeginLevel",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}

		// This instance's own event handle goes to the native call. steppedCallBack reads and
		// writes the cancel flag through that handle.
		return CacheBuilderTINNative.jni_BuildTIN(this.getHandle(),
				m_eventHandle);
	}

	/**使用 Dataset 生成 Osgb 缓存成果。<br/>
	 * @return 构建成功返回 <code>true</code>,否则返回 <code>false</code>。
	 */
	public boolean buildOSGB() {
		// Runs the same three checks as buildTIN in the same order; only the native entry point
		// differs.
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
		File file = new File(this.getOutputFolder());
		if (!file.exists()) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN", "OutputFolderNotExists",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}

		if (this.getEndLevel() < this.getBeginLevel()) {
			String exceptionMessage = InternalResource.loadString(
					"CacheBuilderTIN",
					"CacheBuilder_EndLevelCannotBeLessThanBeginLevel",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}

		return CacheBuilderTINNative.jni_BuildOSGB(this.getHandle(),
				m_eventHandle);

	}

	/** 从 TIN 模型生成水面的 Mask 文件。
	 * @param sctFile SCT 配置文件的路径。
	 * @param sci3dFile SCI3D 配置文件的路径。
	 * @param sctOutFolder 输出文件路径。
	 * @param sctOutCacheName 输出缓存名称。
	 * @return 成功返回 <code>true</code>,否则返回 <code>false</code>。
	 */
	public boolean buildWaterMask(String sctFile, String sci3dFile,
			String sctOutFolder, String sctOutCacheName) {
		// Works only from the given file paths. Neither this builder's handle nor its event handle
		// is passed, and no argument is checked in Java.
		return CacheBuilderTINNative.jni_BuildWaterMask(sctFile, sci3dFile,
				sctOutFolder, sctOutCacheName);
	}

	/**组合两个TIN模型缓存。<br/>
	 * @param strOut 输出TIN模型缓存的路径。
	 * @param strCacheName 缓存名。
	 * @param strTinA 第一个 TIN 模型缓存的路径。
	 * @param strTinB 第二个 TIN 模型缓存的路径。
	 * @return 返回 true 表示生成成功，否则生成失败。
	 */
	public static boolean combineTerrainTIN(String strOut, String strCacheName,
			String strTinA, String strTinB) {
		// No instance is needed for this static call. The progress handle it passes is zero before
		// any construction, and also after the most recently constructed instance has been
		// disposed, even if older instances are still alive.
		return CacheBuilderTINNative.jni_CombineTerrainTIN(strOut, strCacheName,
				strTinA, strTinB, m_selfEventHandle);
	}

	/**将 TIN 模型数据转成 Osgb 缓存。<br/>
	 * @param strOut 输出缓存的路径。
	 * @param strCacheName 缓存名。
	 * @param strSct 模型配置文件的路径。
	 * @param arrImage 影像数据集集合。
	 * @return  转换成功返回 <code>true</code>, 否则返回 <code>false</code>。
	 */
	public static boolean convertTinToOsgb(String strOut, String strCacheName,
			String strSct, ArrayList<Dataset> arrImage) {
		// A null list throws IllegalStateException. An empty list is allowed and produces a
		// zero-length handle array. Handles are copied in list order, so array element i belongs
		// to dataset i.
		if (arrImage != null) {
			long[] datasetHandles = new long[arrImage.size()];
			for (int i = 0; i < arrImage.size(); i++) {
				datasetHandles[i] = InternalHandle.getHandle(arrImage.get(i));
			}
			return CacheBuilderTINNative.jni_ConvertTinToOsgb(strOut,
					strCacheName, strSct, datasetHandles);
		} else {
			String exceptionMessage = InternalResource.loadString("arrImage",
					"Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
	}

	/**压缩缓存
	 * @param strInCacheSCT 输入缓存的 SCT 配置文件。
	 * @param strOutCachePath 压缩缓存的路径。
	 * @param strCacheFileName 存放压缩缓存文件名，不带后缀名。
	 * @return 成功返回 <code>true</code>,否则返回 <code>false</code>。
	 */
	public static boolean compactCacheFiles(String strInCacheSCT,
			String strOutCachePath, String strCacheFileName) {
		// Nothing is validated in Java; all three strings go to the native call as given.
		return CacheBuilderTINNative.jni_CompactCacheFiles(strInCacheSCT,
				strOutCachePath, strCacheFileName);
	}

	// ----------------------------------------------------------------------------------------------------------------
	// 事件
	// ----------------------------------------------------------------------------------------------------------------
	/**
	 * 触发缓存瓦片事件，激发 cacheBuilderTIN 对象的 {@link SteppedListener#stepped(SteppedEvent) stepped }。
	 * 
	 * @param event SteppedEvent 实例。
	 * @see com.torrerio.data.SteppedEvent
	 */
	protected void fireStepped(SteppedEvent event) {
		if (m_steppedListeners != null) {
			// Iterating over a copy lets a listener add or remove listeners during its stepped
			// call without changing the current dispatch. Such changes take effect from the next
			// event, and the loop uses the size of the copy.
			Vector listeners = (Vector) m_steppedListeners.clone();
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((SteppedListener) listeners.elementAt(i)).stepped(event);
			}
		}
	}

	/**
	 * Turns one progress report into a SteppedEvent. A null source is ignored, and the cancel flag
	 * is left untouched. Otherwise the current cancel flag is read from the event handle into the
	 * event, and every listener receives that same event object, so a later listener sees an
	 * earlier listener's cancel change. The event's final cancel state is then written back to the
	 * handle.
	 */
	static void steppedCallBack(CacheBuilderTIN source, int percent,
			long remainTime, String objectName, String cacheFileName,
			long selfEventHandle) {
		if (source != null) {
			CacheBuilderTIN.m_senderMethodName = "build";
			boolean isCancel = InternalToolkitProcessing
					.getHandleBooleanValue(selfEventHandle);
			SteppedEvent steppedEvent = new SteppedEvent(source, percent,
					remainTime, objectName, cacheFileName,
					CacheBuilderTIN.m_senderMethodName, isCancel);

			source.fireStepped(steppedEvent);
			// Writing back getCancel() after dispatch is what turns a listener's cancel request
			// into a value stored at the event handle.
			InternalToolkitProcessing.setHandleBooleanValue(selfEventHandle,
					steppedEvent.getCancel());
		}
	}

	/**添加缓存瓦片进度事件的侦听器。<br/>
	 * @param l 缓存瓦片进度事件的侦听器。
	 * @see com.torrerio.data.SteppedEvent
	 */
	public synchronized void addSteppedListener(SteppedListener l) {
		// Creates the shared list on first use. A listener that is already present is not added
		// again, so registering it through two instances still delivers each event to it once.
		if (m_steppedListeners == null) {
			m_steppedListeners = new java.util.Vector();
		}
		if (m_steppedListeners.contains(l) == false) {
			m_steppedListeners.add(l);

		}

	}

	/**删除缓存瓦片进度事件的侦听器。<br/>
	 * @param l 缓存瓦片进度事件的侦听器。
	 * @see com.torrerio.data.SteppedEvent
	 */
	public synchronized void removeSteppedListener(SteppedListener l) {
		// Removing a listener that was never added, or removing before any listener has been
		// added, does nothing.
		if (m_steppedListeners != null) {
			if (m_steppedListeners.contains(l)) {
				m_steppedListeners.remove(l);
			}
		}
	}

	/**
	 * 将多个经过 {@link CacheBuilderTIN}
	 * 构建缓存的局部范围内的地形进行合并处理以获得更大范围或者更高分辨率的地形模型。
	 * 
	 * @param strOutConfigPathName 地形合并后，配置文件的存放路径。
	 * @param arrInPathNames 经过分块构建后生成的地形缓存文件所存放的磁盘路径集合，至少包含两个。
	 * @param hasCacheFile 参与合并的输入地形是否包含缓存数据文件。
	 * @return 如果合并成功则为 <code>true</code>，否则为 <code>false</code>。
	 */
	public static boolean combineTerrainTINConfigFile(
			String strOutConfigPathName, ArrayList<String> arrInPathNames,
			boolean hasCacheFile) {
		// The output path is checked first: a null path throws with the strOutConfigPathName key.
		// Then a null list, or one with fewer than two paths, throws with the strInFileA key.
		// Example: a list holding one path fails even though the list itself is not null.
		if (strOutConfigPathName != null) {
			if (arrInPathNames != null && arrInPathNames.size() >= 2) {
				// Copies the paths into an array in list order for the native call; hasCacheFile
				// is passed through unchanged.
				String[] pInput = new String[arrInPathNames.size()];
				for (int i = 0; i < arrInPathNames.size(); i++) {
					pInput[i] = arrInPathNames.get(i);
				}
				return CacheBuilderTINNative
						.jni_CombineTerrainTINConfigFile(strOutConfigPathName,
								pInput, hasCacheFile);
			} else {
				String exceptionMessage = InternalResource.loadString(
						"strInFileA", "Global_ArgumentNull",
						"processing_resources");
				throw new IllegalStateException(exceptionMessage);
			}
		} else {
			String exceptionMessage = InternalResource.loadString(
					"strOutConfigPathName", "Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}

	}

	 ///<summary>
	 ///根据相机当前的地图状态获取瓦片数据，合并多个模型的瓦片，输出一个二进制流。
	 ///</summary>
	 ///<param name="info"> TerrainCacheInfo 对象。</param>
	 ///<param name="level">待读取瓦片所在的级别，必须保证待读取瓦片在当前要读的所有模型中都有。</param>
	 ///<param name="row">待读取瓦片的 X 索引，必须保证待读取瓦块在当前要读的所有模型中都有。</param>
	 ///<param name="col">待读取瓦片的 Y 索引， 必须保证待读取瓦块在当前要读的所有模型中都有。</param>
	 ///<returns>
	 ///<para>
	 ///返回二进制流，也就是合并后的瓦片数据。
	 ///</para>
	 ///</returns>
	public static byte[] combineTerrainTINTiles(TerrainCacheInfo info,
			int level, int row, int col) {
		// Proceeds only when info is non-null and isValid returns true; otherwise it throws
		// IllegalStateException. level, row and col go to native code unchecked.
		if (info != null && info.isValid()) {
			long nInfoHandle = InternalHandle.getHandle(info);

			return CacheBuilderTINNative.jni_CombineTerrainTINTiles(
					nInfoHandle, level, row, col);
		} else {
			String exceptionMessage = InternalResource.loadString(
					"info",
					"Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
	}

	/**合并多个模型的瓦片，结果写入 <see cref="TINTile" /> 对象。<br/>
	 * @param outTile 输出的瓦片对象。
	 * @param inTiles 待合并的瓦片集合，至少包含两个。
	 * @param info TerrainCacheInfo 对象，可以为 null。
	 * @return 合并成功返回 <code>true</code>，否则返回 <code>false</code>。
	 */
	public static boolean combineTerrainTINTiles(TINTile outTile,
			List<TINTile> inTiles, TerrainCacheInfo info) {
		// Requires a non-null output tile and at least two input tiles. info is optional, and a
		// null info is sent as handle zero. The input tile handles keep list order.
		if (outTile != null && inTiles != null && inTiles.size() >= 2) {
			long nInfoHandle = 0;
			if (info != null) {
				nInfoHandle = InternalHandle.getHandle(info);
			}

			long tileHandle = InternalHandle.getHandle(outTile);
			long[] tilesHandle = new long[inTiles.size()];
			for (int i = 0; i < inTiles.size(); i++) {
				tilesHandle[i] = InternalHandle.getHandle(inTiles.get(i));
			}
			return CacheBuilderTINNative.jni_CombineTerrainTINTiless(
					tileHandle, tilesHandle, nInfoHandle);
		} else {
			String exceptionMessage = InternalResource.loadString(
					"combineTerrainTINTiles",
					"Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
	}

	/// <summary>
	/// 合并多个模型的瓦片，输出二进制流。
	/// </summary>
	/// <param name="info">TerrainCacheInfo 对象。</param>
	/// <param name="tiles">待合并的瓦片集合。</param>
	/// <returns>合并后的瓦片数据。</returns>
	public static byte[] combineTerrainTINTiles(TerrainCacheInfo info,
			List<TINTile> tiles) {
		// This overload accepts a single tile, since the list only has to be non-empty. It checks
		// info for null but, unlike the overloads that take level, row and col, does not call
		// isValid.
		if (info != null && tiles != null
				&& tiles.size() != 0) {
			long nInfoHandle = InternalHandle.getHandle(info);

			long[] tileHandleList = new long[tiles.size()];
			for (int i = 0; i < tiles.size(); i++) {
				tileHandleList[i] = InternalHandle
						.getHandle(tiles.get(i));
			}
			return CacheBuilderTINNative.jni_CombineTerrainTINTiles3(
					nInfoHandle, tileHandleList);
		} else {
			String exceptionMessage = InternalResource.loadString(
					"combineTerrainTINTiles",
					"Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
	}

	/// <summary>
	/// 根据相机当前的地图状态获取瓦片数据，合并多个模型的瓦片，输出二进制流。
	/// </summary>
	/// <param name="info">TerrainCacheInfo 对象。</param>
	/// <param name="tileStorageMap">待合并的经过 {@link CacheBuilderTIN} 构建完成的缓存，键为路径。</param>
	/// <param name="level">瓦片级别。</param>
	/// <param name="row">瓦片 X 索引。</param>
	/// <param name="col">瓦片 Y 索引。</param>
	/// <returns>合并后的瓦片数据。</returns>
	public static byte[] combineTerrainTINTiles(TerrainCacheInfo info,
			HashMap<String, TileStorageManager> tileStorageMap, int level,
			int row, int col) {
		if (info != null && info.isValid() && tileStorageMap != null
				&& tileStorageMap.size() != 0) {
			long nInfoHandle = InternalHandle.getHandle(info);

			// Path and storage handle are written at the same index in one pass over the map, so
			// path i always belongs to handle i. The order across entries follows HashMap key
			// iteration, which is unspecified.
			String[] tileStoragePathList = new String[tileStorageMap.size()];
			long[] tileStorageHandleList = new long[tileStorageMap.size()];
			int nIndex = 0;
			for (String strKey : tileStorageMap.keySet()) {
				TileStorageManager tileStorage = tileStorageMap.get(strKey);
				tileStoragePathList[nIndex] = strKey;
				tileStorageHandleList[nIndex] = tileStorage
						.getTileStorageHandle();
				nIndex++;

			}
			return CacheBuilderTINNative.jni_CombineTerrainTINTiles2(nInfoHandle,
					level, row, col, tileStoragePathList,
					tileStorageHandleList);
		} else {
			String exceptionMessage = InternalResource.loadString(
					"combineTerrainTINTiles",
					"Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
	}

	/**根据相机当前的地图状态获取瓦片数据。<br/>
	 * @param outTile  输出的瓦片对象。
	 * @param info TerrainCacheInfo 对象。
	 * @return 成功返回 <code>true</code>，否则返回 <code>false</code>。
	 */
	public static boolean getTINTiles(TINTile outTile, TerrainCacheInfo info) {
		// info must be non-null and valid, and outTile must be non-null. The handle of outTile is
		// what the native call receives for the result.
		if (info != null && info.isValid() && outTile != null) {
			long nInfoHandle = InternalHandle.getHandle(info);

			return CacheBuilderTINNative.jni_GetTINTile(
					InternalHandle.getHandle(outTile), nInfoHandle);
		} else {
			String exceptionMessage = InternalResource.loadString(
					"getTINTiles",
					"Global_ArgumentNull",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}
	}

	///<summary>
	///根据分辨率计算默认的本地缓存级别，起始级别和终止级别都是包括在内的。
	///</summary>
	///<param name="resolution">原始分辨率。</param>
	///<returns>长度为 2 的数组，依次为起始级别和终止级别。
	///</returns>
	int[] getDefaultLevel(double resolution) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"getDefaultLevel", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}

		// Returns a fresh two-element array that the native call fills with the begin and end
		// level for the given resolution. The levels are not passed to setBeginLevel or
		// setEndLevel here.
		int[] result = new int[2];

		CacheBuilderTINNative.jni_GetDefaultLevel(this.getHandle(), resolution,
				result);

		return result;
	}

	///<summary>
	///根据级别计算范围。
	///</summary>
	///<param name="level">级别。</param>
	///<returns>长度为 4 的数组，表示该级别下瓦片的行列范围。
	///</returns>
	int[] getTerrainBlockers(int level) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"getTerrainBlockers", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}

		// Returns a fresh four-element array that the native call fills for the given level.
		int[] result = new int[4];

		CacheBuilderTINNative.jni_GetTerrainBlocks(this.getHandle(), level,
				result);

		return result;
	}

	/// <summary>
	/// 生成最底层（一般指最高分辨率）瓦片。
	/// </summary>
	/// <param name="tile">瓦片。</param>
	/// <returns>是否成功。</returns>
	boolean generateLeafTile(TINTile tile) {
		// A null tile returns false before the disposed check runs, so on a disposed builder a
		// null tile still yields false rather than an exception.
		if (tile == null) {
			return false;
		}

		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"getTerrainBlockers", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}

		long tileHandle = InternalHandle.getHandle(tile);
		// The native call receives the builder handle, the tile's own handle and the handle from
		// the tile's getImageGrid.
		long imageGridHandle = tile.getImageGrid();
		return CacheBuilderTINNative.jni_GenerateLeafTile(this.getHandle(),
				tileHandle, imageGridHandle);
	}

	/// <summary>
	/// 生成非最底层（一般指比最高分辨率低的）瓦片。
	/// </summary>
	/// <param name="tile">瓦片。</param>
	/// <returns>是否成功。</returns>
	boolean generateParentTile(TINTile tile) {
		// As in generateLeafTile, a null tile returns false before the disposed check, and both
		// the tile handle and its image grid handle are passed.
		if (tile == null) {
			return false;
		}

		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"GenerateParentTile", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}

		long tileHandle = InternalHandle.getHandle(tile);
		long imageGridHandle = tile.getImageGrid();
		return CacheBuilderTINNative.jni_GenerateParentTile(this.getHandle(),
				tileHandle, imageGridHandle);
	}

	/// <summary>
	/// 生成地形配置文件 SCT。
	/// </summary>
	/// <returns>是否成功。</returns>
	boolean generateConfigFile() {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"GenerateConfigFile", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}

		// Only the builder handle is passed, so this works from whatever settings were last pushed
		// to the native builder through the setters.
		return CacheBuilderTINNative.jni_GenerateConfigFile(this.getHandle());
	}

	/// <summary>
	/// 生成用来存储有效范围与有效层级信息的配置文件。
	/// </summary>
	/// <returns>是否成功。</returns>
	boolean buildAvailableBoundsInfo(String strInConfigPathName) {
		if (this.getHandle() == 0) {
			String exceptionMessage = InternalResource.loadString(
					"buildAvailableBoundsInfo", "Handle_ObjectHasBeenDisposed",
					"processing_resources");
			throw new IllegalStateException(exceptionMessage);
		}

		// The config path is passed as given; Java does not check it for null.
		return CacheBuilderTINNative.jni_BuildAvailableBoundsInfo(
				this.getHandle(), strInConfigPathName);
	}
}
