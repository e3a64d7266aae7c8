/*
 * Keeps a Java list of 3D layer wrappers in step with a scene's native layer collection. Each add
 * or insert validates its input and asks the native side for a layer handle. It then wraps that
 * handle in a Layer3D subclass, places the wrapper in m_layer3Ds at the matching position and
 * notifies the added listeners. Removals and moves use the same order: native call first, Java
 * list second, and only on native success. The scene supplies the workspace, the license and the
 * iServer cache directory, and clearHandle zeroes the handle so later calls through the checked
 * methods throw IllegalStateException.
 */
package com.torrerio.realspace;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.InternalHandle;
import com.torrerio.data.Workspace;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 三维图层集合类，该类用来维护所有的三维图层对象。
 */
public class Layer3Ds extends InternalHandle {
	/**
	 * Owning scene; source of the workspace used to resolve datasets and compare dataset origin,
	 * of the license checked before additions, and of the iServer cache directory. Set to null by
	 * clearHandle.
	 */
	private Scene m_scene;
	/**
	 * Wrappers in the same order as the native collection, index 0 being the head; get, remove and
	 * the move methods use one index for both sides, so every change here mirrors a successful
	 * native change. Null after clearHandle.
	 */
	private ArrayList<Layer3D> m_layer3Ds;

	/**
	 * Listener vectors are created on first registration, so null means no listener has ever been
	 * added; transient keeps them out of serialized state.
	 */
	transient Vector m_layerAddedListeners;
	transient Vector m_layerRemovedListeners;

	/**
	 * Property-change listener lists, created and maintained with the same rules as the added and
	 * removed lists.
	 */
	transient Vector<Layer3DCaptionChangedListener> m_layer3DCaptionChangedListeners;
	transient Vector<Layer3DSelectableChangedListener> m_layer3DSelectableChangedListeners;
	transient Vector<Layer3DEditableChangedListener> m_layer3DEditableChangedListeners;
	transient Vector<Layer3DVisibleChangedListener> m_layer3DVisibleChangedListeners;

	transient Vector<Layer3DAlwaysRenderChangedListener> m_layer3DAlwaysRenderChangedListeners;

	/**
	 * Mirrors the layers that already exist natively: it reads the native count, fetches each item
	 * handle by index and picks a wrapper by the native layer type. Dataset layers resolve their
	 * dataset through the scene's workspace, map layers become Layer3DMap, and every other type
	 * goes through Layer3D.createInstance.
	 */
	Layer3Ds(long handle, Scene scene) {
		// The handle must be set first, because getCount throws IllegalStateException on a zero
		// handle.
		setHandle(handle);
		m_layer3Ds = new ArrayList<Layer3D>();
		m_scene = scene;
		// Read once before the loop; only dataset layers need it to turn a native dataset handle
		// into a managed Dataset.
		Workspace workspace = m_scene.getWorkspace();

		int count = getCount();
		for (int i = 0; i < count; i++) {
			long layer3DHandle = Layer3DsNative.jni_GetItemByIndex(getHandle(), i);

			// A zero item handle gets no wrapper and is left out of the list.
			if (layer3DHandle != 0) {
				Layer3D layer3D = null;

				int tempType = Layer3DNative.jni_GetType(layer3DHandle);
				// The native integer type is mapped back to the Layer3DType enum, which then
				// selects the wrapper class.
				Layer3DType layer3DType = (Layer3DType) InternalEnum.parse(Layer3DType.class, tempType);
				if (layer3DType.equals(Layer3DType.DATASET)) {
					long datasetHandle = Layer3DNative.jni_GetDataset(layer3DHandle);
					Dataset dataset = InternalToolkitSpace.toMangedDataset(workspace, datasetHandle);
					layer3D = new Layer3DDataset(layer3DHandle, dataset, this);
				} else if (layer3DType.equals(Layer3DType.MAP)){
					String mapName = Layer3DNative.jni_GetName(layer3DHandle);
					layer3D = new Layer3DMap(layer3DHandle, this);
				} else {
					layer3D = Layer3D.createInstance(layer3DHandle, this,layer3DType);
				}

				m_layer3Ds.add(layer3D);
			}
		}

	}

	/**
	 * 获取三维图层的数量。 返回值：子图层数目
	 */
	public int getCount() {
		// Disposed check shared by the public methods; after clearHandle the handle is zero and
		// this throws instead of reaching native code.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");

			throw new IllegalStateException(message);
		}

		// The count comes from the native collection, not from m_layer3Ds, so every bounds check
		// in this class measures the native size.
		return Layer3DsNative.jni_GetCount(getHandle());
	}

	/**
	 * 通过子图层索引获取指定的子图层对象。
	 */
	public Layer3D get(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("get(int index)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Valid indexes run from 0 to count minus one; with 3 layers, index 3 throws. The bound
		// comes from the native count while the lookup reads the Java list.
		if (index < 0 || index >= getCount()) {
			String paramName = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"realspace_resources");

			throw new IndexOutOfBoundsException(paramName);
		}

		return m_layer3Ds.get(index);
	}

	/**
	 * 通过指定的图层名称获取图层对象。如果图层集合并不包含指定名称的图层，则返回null。
	 * 参数：name 指定的图层名
	 */
	public Layer3D get(String name) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("get(String name)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");

			throw new IllegalStateException(message);
		}

		Layer3D layer3D = null;

		// Linear scan over the wrappers with exact, case-sensitive String.equals; the first match
		// wins. A null name matches nothing because equals(null) is false, so null is returned.
		for (int i = 0; i < m_layer3Ds.size(); i++) {
			layer3D = m_layer3Ds.get(i);

			if (layer3D.getName().equals(name)) {
				return layer3D;
			}
		}
		return null;
	}

	/**
	 * 通过数据集添加图层。
	 * 参数：dataset 要添加的数据集,layer3DSetting：Layer3DSetting对象，addToHead
	 * 是否添加到头部 返回值：新添加的图层对象
	 */

	public Layer3DDataset add(Dataset dataset, Layer3DSetting layer3DSetting, boolean addToHead) {
		// The license is checked before the handle and the arguments, so a license failure is what
		// a caller sees even with a disposed collection or a null dataset.
		verifyLicense();
		if (getHandle() == 0) {
			String message = InternalResource.loadString(
					"add(Dataset  dataset, Layer3DSetting layer3DSetting,boolean addToHead)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}

		if (dataset == null) {
			String argName = InternalResource.loadString("dataset", "Global_ArgumentNull",
					"realspace_resources");

			throw new IllegalArgumentException(argName);
		}

		if (InternalHandle.getHandle(dataset) == 0) {
			String argName = InternalResource.loadString("dataset", "GlobalArgument_ObjectHasBeenDisposed",
					"realspace_resources");

			throw new IllegalArgumentException(argName);
		}
		// A non-null setting must fit the dataset: vector datasets need a VECTOR setting, IMAGE
		// datasets an IMAGE setting and GRID datasets a GRID setting; other dataset types accept
		// any setting. A null setting skips the check.
		if (layer3DSetting != null) {
			if ((InternalDataset.getIsVector(dataset) && !layer3DSetting.getType().equals(Layer3DSettingType.VECTOR))
					|| (dataset.getType().equals(DatasetType.IMAGE)
							&& !layer3DSetting.getType().equals(Layer3DSettingType.IMAGE))
					|| (dataset.getType().equals(DatasetType.GRID)
							&& !layer3DSetting.getType().equals(Layer3DSettingType.GRID))) {
				String paramName = InternalResource.loadString("dataset",
						"Layer3Ds_AddDatasetTypeAndLayer3DTypeIsNotMatching",
						"realspace_resources");

				throw new IllegalArgumentException(paramName);
			}
		}
		Workspace workspace1 = dataset.getDatasource().getWorkspace();
		Workspace workspace2 = m_scene.getWorkspace();

		// Workspaces are compared by native handle rather than by reference, so a dataset opened
		// in a different workspace is rejected even if both objects look alike.
		if (InternalHandle.getHandle(workspace1) != InternalHandle.getHandle(workspace2)) {
			String paramName = InternalResource.loadString("dataset",
					"Layer3Ds_TheWorkspaceOfDatasetShouldBeTheSameAsScene", "realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		// Points the native collection at the dataset's workspace before the add call, which names
		// the dataset only through the name@alias string.
		Layer3DsNative.jni_SetDatasource(getHandle(), InternalHandle.getHandle(workspace1));
		String dataName = "";
		// The dataset is identified as name@alias; e.g. dataset Roads in a datasource with alias
		// City gives Roads@City.
		String datasetName = dataset.getName() + "@" + dataset.getDatasource().getAlias();
		Layer3D tempLayer3D = null;
		long workspaceHandle = 0;
		boolean isSimple = false;
		// Vector datasets with at most 3000 records are flagged simple: 3000 records gives true,
		// 3001 gives false. Non-vector datasets stay false, and the short-circuit && keeps the
		// DatasetVector cast from running on them.
		if (InternalDataset.getIsVector(dataset) && ((DatasetVector) dataset).getRecordCount() <= 3000) {
			isSimple = true;
		}

		long handle = 0;
		handle = Layer3DsNative.jni_Add(getHandle(), Layer3DType.DATASET.value(), datasetName, addToHead, isSimple, 0);
		Layer3DDataset layer3DDataset = null;

		// A zero handle means the native add failed; the method then returns null, leaves the list
		// unchanged and fires no event.
		if (handle != 0) {
			layer3DDataset = new Layer3DDataset(handle, dataset, this);

			// Head insertion matches the addToHead flag given to the native add, keeping both
			// sides in the same order.
			if (addToHead) {
				m_layer3Ds.add(0, layer3DDataset);
			} else {
				m_layer3Ds.add(layer3DDataset);
			}

			// The setting is applied after the layer is in the list and before the event, so added
			// listeners already see the configured layer.
			if (layer3DSetting != null) {
				layer3DDataset.setAdditionalSetting(layer3DSetting);
			}
			// An exception thrown by a listener leaves this method, after the layer has already
			// been added on both sides.
			fireLayer3DAdded(new Layer3DAddedEvent(this, layer3DDataset));
		}
		return layer3DDataset;
	}

	/**
	 * 通过路径添加图层。
	 */

	public Layer3D add(String dataName, Layer3DType layerType, boolean addToHead) {
		verifyLicense();
		if (getHandle() == 0) {
			String message = InternalResource.loadString("add(String file,boolean addToHead)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}

		// Existence on disk is checked only for these eight file-based types; every other type
		// goes straight to checkDataNameAndType.
		if (layerType.equals(Layer3DType.KML) || layerType.equals(Layer3DType.IMAGEFILE)
				|| layerType.equals(Layer3DType.MODEL) || layerType.equals(Layer3DType.GRID)
				|| layerType.equals(Layer3DType.OSGB) || layerType.equals(Layer3DType.VECTORFILE)
				|| layerType.equals(Layer3DType.VOLUMEFILE) || layerType.equals(Layer3DType.OSGBGROUP)) {
			File file = new File(dataName);
			if (false == file.exists()) {
				String paramName = InternalResource.loadString("", "Global_PathIsNotValid",
						"realspace_resources");

				throw new IllegalArgumentException(paramName);
			}
		}
		String caption = "";
		// checkDataNameAndType refuses DATASET outright and accepts DYNAMICMODEL without a native
		// call; caption fills its password argument and is empty here.
		if (false == checkDataNameAndType(dataName, layerType, caption)) {
			String paramName = InternalResource.loadString("layerType",
					"Layer3Ds_AddDataNameAndLayer3DTypeIsNotMatching", "realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		String datasourcePath = dataName;
		Layer3D tempLayer3D = null;
		Workspace workspace = m_scene.getWorkspace();
		long workspaceHandle = 0;

		// With no workspace the handle stays 0 and is still passed to the native add.
		if (null != workspace) {
			workspaceHandle = InternalHandle.getHandle(workspace);
		}

		long handle = 0;
		Layer3D layer3D = null;
		handle = Layer3DsNative.jni_Add(getHandle(), layerType.value(), datasourcePath, addToHead, false,
				workspaceHandle);
		if (handle != 0) {
			// The requested layerType decides which wrapper subclass createInstance builds for the
			// new handle.
			layer3D = Layer3D.createInstance(handle, this, layerType);

			if (addToHead) {
				m_layer3Ds.add(0, layer3D);
			} else {
				m_layer3Ds.add(layer3D);
			}
			fireLayer3DAdded(new Layer3DAddedEvent(this, layer3D));
		}

		return layer3D;
	}

	/**
	 * 通过数据集和专题图添加图层。
	 * 参数：dataset 要添加的数据集,theme3D：Theme3D对象，addToHead 是否添加到头部
	 * 返回值：新添加的图层对象
	 */

	public Layer3DDataset add(Dataset dataset, Theme3D theme3D, boolean addToHead) {
		verifyLicense();
		if (getHandle() == 0) {
			String message = InternalResource.loadString("add(Dataset dataset, Theme3D theme3D, boolean addToHead)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}

		if (dataset == null) {
			String argName = InternalResource.loadString("dataset", "Global_ArgumentNull",
					"realspace_resources");

			throw new IllegalArgumentException(argName);
		}

		if (InternalHandle.getHandle(dataset) == 0) {
			String argName = InternalResource.loadString("dataset", "GlobalArgument_ObjectHasBeenDisposed",
					"realspace_resources");

			throw new IllegalArgumentException(argName);
		}
		// A null theme is allowed and gives a plain dataset layer; a non-null theme must still
		// have a native handle.
		if (theme3D != null) {
			if (InternalHandle.getHandle(theme3D) == 0) {
				String argName = InternalResource.loadString("theme3D", "GlobalArgument_ObjectHasBeenDisposed",
						"realspace_resources");

				throw new IllegalArgumentException(argName);
			}
		}

		Workspace workspace1 = dataset.getDatasource().getWorkspace();
		Workspace workspace2 = m_scene.getWorkspace();

		if (InternalHandle.getHandle(workspace1) != InternalHandle.getHandle(workspace2)) {
			String paramName = InternalResource.loadString("dataset",
					"Layer3Ds_TheWorkspaceOfDatasetShouldBeTheSameAsScene", "realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		Layer3DsNative.jni_SetDatasource(getHandle(), InternalHandle.getHandle(workspace1));
		String name = "";
		String datasetName = dataset.getName() + "@" + dataset.getDatasource().getAlias();
		Layer3D tempLayer3D = null;
		long workspaceHandle = 0;
		boolean isSimple = false;
		if (InternalDataset.getIsVector(dataset) && ((DatasetVector) dataset).getRecordCount() <= 3000) {
			isSimple = true;
		}

		long handle = 0;
		Layer3DDataset layer3DDataset = null;

		// Target position for the theme call: 0 for the head, otherwise the current list size,
		// i.e. the end; e.g. 4 layers and addToHead false give 4.
		int index = addToHead ? 0 : m_layer3Ds.size();

		if (theme3D != null) {
			if (theme3D.getType() == Theme3DType.GRAPH3D) {
				// 用副本计算统计图的极值，再把结果写回原专题图
				Theme3DGraph themeGraph = (Theme3DGraph) theme3D;
				Theme3DGraph tempThemeGraph = new Theme3DGraph(themeGraph);
				tempThemeGraph.calculateExtremum(dataset);
				themeGraph.setBarWidth(tempThemeGraph.getBarWidth());
				themeGraph.setMaxGraphSize(tempThemeGraph.getMaxGraphSize());
				themeGraph.setMinGraphSize(tempThemeGraph.getMinGraphSize());

				// The native layer is built from the copy's handle, while the caller's original
				// theme, now holding the copied bar width and graph sizes, is the one later linked
				// to the wrapper.
				handle = Layer3DsNative.jni_AddTheme(getHandle(), datasetName, InternalHandle.getHandle(dataset),
						InternalHandle.getHandle(tempThemeGraph), index, isSimple);
			} else {
				handle = Layer3DsNative.jni_AddTheme(getHandle(), datasetName, InternalHandle.getHandle(dataset),
						InternalHandle.getHandle(theme3D), index, isSimple);
			}

		} else {
			// Without a theme the plain native add is used, and workspaceHandle is still 0 on this
			// path.
			handle = Layer3DsNative.jni_Add(getHandle(), Layer3DType.DATASET.value(), datasetName, addToHead, isSimple,
					workspaceHandle);
		}
		if (handle != 0) {
			layer3DDataset = new Layer3DDataset(handle, dataset, this);
			if (theme3D != null) {
				// Links the theme object to the wrapper that now represents its layer.
				theme3D.setLayer(layer3DDataset);
			}

			if (addToHead) {
				m_layer3Ds.add(0, layer3DDataset);
			} else {
				m_layer3Ds.add(layer3DDataset);
			}
			fireLayer3DAdded(new Layer3DAddedEvent(this, layer3DDataset));
		}
		return layer3DDataset;
	}

	/**
	 * 在指定的位置插入图层。
	 * 参数：index：要插入图层的位置,dataset 数据集,layer3DSetting：Layer3DSetting对象
	 * 返回值：新添加的图层对象
	 */

	public Layer3DDataset insert(int index, Dataset dataset, Layer3DSetting layer3DSetting) {
		verifyLicense();
		if (getHandle() == 0) {
			String message = InternalResource.loadString("insert(int index, Dataset dataset,Layer3DSetting layer3DSetting)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}

		long workspaceHandle = 0;
		String name = "";
		Layer3D tempLayer3D = null;
		Layer3DDataset layer3DDataset = null;
		// Unlike the add overloads, a disposed dataset raises IllegalStateException here rather
		// than IllegalArgumentException.
		if (InternalHandle.getHandle(dataset) == 0) {
			String message = InternalResource.loadString("dataset", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		if (layer3DSetting != null) {
			if ((InternalDataset.getIsVector(dataset) && !layer3DSetting.getType().equals(Layer3DSettingType.VECTOR))
					|| (dataset.getType().equals(DatasetType.IMAGE)
							&& !layer3DSetting.getType().equals(Layer3DSettingType.IMAGE))
					|| (dataset.getType().equals(DatasetType.GRID)
							&& !layer3DSetting.getType().equals(Layer3DSettingType.GRID))) {
				String paramName = InternalResource.loadString("dataset",
						"Layer3Ds_AddDatasetTypeAndLayer3DTypeIsNotMatching",
						"realspace_resources");

				throw new IllegalArgumentException(paramName);
			}
		}

		Workspace workspace = dataset.getDatasource().getWorkspace();
		Layer3DsNative.jni_SetDatasource(getHandle(), InternalHandle.getHandle(workspace));
		String datasetName = dataset.getName() + "@" + dataset.getDatasource().getAlias();
		boolean bSimple = false;
		// Same simple-layer rule as add: vector datasets with 3000 records or fewer are flagged.
		if (InternalDataset.getIsVector(dataset) && ((DatasetVector) dataset).getRecordCount() <= 3000) {
			bSimple = true;
		}
		// The index is range-checked before the native call. The same index is then used for
		// the Java insert.
		if (index < 0 || index > getCount()) {
			String indexParamName = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"realspace_resources");

			throw new IndexOutOfBoundsException(indexParamName);
		}
		// Accepted positions run from 0 to count inclusive, so with 3 layers index 3 places the
		// new layer after the last one.
		long handle = Layer3DsNative.jni_Insert(getHandle(), Layer3DType.DATASET.value(), datasetName, index, bSimple);
		if (handle != 0) {
			layer3DDataset = new Layer3DDataset(handle, dataset, this);
			m_layer3Ds.add(index, layer3DDataset);
			if (layer3DSetting != null) {
				layer3DDataset.setAdditionalSetting(layer3DSetting);
			}
			fireLayer3DAdded(new Layer3DAddedEvent(this, layer3DDataset));
		}
		return layer3DDataset;
	}

	/**
	 * 在指定的位置插入图层。 参数：index：要插入图层的位置，dataName：创建图层的数据的路径。
	 */

	public Layer3D insert(int index, String dataName, Layer3DType layerType) {
		verifyLicense();
		if (getHandle() == 0) {
			String message = InternalResource.loadString("insert(int index,  String dataName)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}

		// Bounds are 0 to count inclusive; count itself appends.
		if (index < 0 || index > getCount()) {
			String indexParamName = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"realspace_resources");

			throw new IndexOutOfBoundsException(indexParamName);
		}
		// Only KML, image-file and model types have their path checked on disk in this overload.
		if (layerType.equals(Layer3DType.KML) || layerType.equals(Layer3DType.IMAGEFILE)
				|| layerType.equals(Layer3DType.MODEL)) {

			File file = new File(dataName);
			if (false == file.exists()) {
				String paramName = InternalResource.loadString("", "Global_PathIsNotValid",
						"realspace_resources");

				throw new IllegalArgumentException(paramName);
			}
		}

		String caption = "";
		if (false == checkDataNameAndType(dataName, layerType, caption)) {
			String paramName = InternalResource.loadString("layerType",
					"Layer3Ds_AddDataNameAndLayer3DTypeIsNotMatching", "realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		// Path-based layers are never flagged simple on this route.
		long handle = Layer3DsNative.jni_Insert(getHandle(), layerType.value(), dataName, index, false);
		Layer3D layer3D = null;

		if (handle != 0) {
			// The new wrapper goes into the list at the same index given to the native insert.
			layer3D = Layer3D.createInstance(handle, this, layerType);
			m_layer3Ds.add(index, layer3D);
			fireLayer3DAdded(new Layer3DAddedEvent(this, layer3D));
		}
		return layer3D;
	}

	/**
	 * 在指定的位置插入图层。
	 * 参数：index：要插入图层的位置,dataset 数据集,theme3D：Theme3D对象
	 * 返回值：新添加的图层对象
	 */

	public Layer3DDataset insert(int index, Dataset dataset, Theme3D theme3D) {
		verifyLicense();
		if (getHandle() == 0) {
			String message = InternalResource.loadString("insert(int index, Dataset dataset,Theme3D theme3D)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}

		long workspaceHandle = 0;
		String name = "";
		Layer3D tempLayer3D = null;
		Layer3DDataset layer3DDataset = null;
		if (InternalHandle.getHandle(dataset) == 0) {
			String message = InternalResource.loadString("dataset", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		if (theme3D != null) {
			if (InternalHandle.getHandle(theme3D) == 0) {
				String argName = InternalResource.loadString("theme3D", "GlobalArgument_ObjectHasBeenDisposed",
						"realspace_resources");

				throw new IllegalArgumentException(argName);
			}
		}

		Workspace workspace = dataset.getDatasource().getWorkspace();
		Layer3DsNative.jni_SetDatasource(getHandle(), InternalHandle.getHandle(workspace));
		String datasetName = dataset.getName() + "@" + dataset.getDatasource().getAlias();

		boolean bSimple = false;
		if (InternalDataset.getIsVector(dataset) && ((DatasetVector) dataset).getRecordCount() <= 3000) {
			bSimple = true;
		}

		// The index check runs after the datasource has been set natively, and accepts 0 to count
		// inclusive.
		if (index < 0 || index > getCount()) {
			String indexParamName = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"realspace_resources");

			throw new IndexOutOfBoundsException(indexParamName);
		}

		long handle = 0;
		// With a theme the native call places the layer at index directly; without one a plain
		// dataset insert is made at that index.
		if (theme3D != null) {
			handle = Layer3DsNative.jni_AddTheme(getHandle(), datasetName, InternalHandle.getHandle(dataset),
					InternalHandle.getHandle(theme3D), index, bSimple);
		} else {
			handle = Layer3DsNative.jni_Insert(getHandle(), Layer3DType.DATASET.value(), datasetName, index, bSimple);
		}
		if (handle != 0) {
			layer3DDataset = new Layer3DDataset(handle, dataset, this);
			m_layer3Ds.add(index, layer3DDataset);
			fireLayer3DAdded(new Layer3DAddedEvent(this, layer3DDataset));
		}
		return layer3DDataset;
	}

	/**
	 * 通过数据集添加图层并指定图层名称。
	 */
	public Layer3DDataset add(Dataset dataset, Layer3DSetting layer3DSetting, boolean addToHead, String layerName) {
		// The name must be non-blank after trimming and not already present in the native
		// collection; the delegate then runs its own license, handle and argument checks.
		if (layerName == null || layerName.trim().length() == 0) {
			String paramName = InternalResource.loadString("layerName", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		// indexOf asks the native side, so on a disposed collection this throws
		// IllegalStateException before the delegate runs.
		if (this.indexOf(layerName) != -1) {
			String paramName = InternalResource.loadString("layerName", "Layer3Ds_LayerNameIsExist",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		Layer3DDataset layer3D = this.add(dataset, layer3DSetting, addToHead);
		// The name is set after the delegate has fired its added event, so added listeners see the
		// layer's default name, not layerName.
		layer3D.setName(layerName);
		return layer3D;
	}

	/**
	 * 通过图层路径，类型以及图层的名称方式添加图层。
	 */
	public Layer3D add(String dataName, Layer3DType layerType, boolean addToHead, String layerName) {
		if (layerName == null || layerName.trim().length() == 0) {
			String paramName = InternalResource.loadString("layerName", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		// 验证名称是否有效
		if (this.indexOf(layerName) != -1) {
			String paramName = InternalResource.loadString("layerName", "Layer3Ds_LayerNameIsExist",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		Layer3D layer3D = this.add(dataName, layerType, addToHead);
		// As with the other named overloads, the name is applied after the added event.
		layer3D.setName(layerName);
		return layer3D;
	}

	/**
	 * 通过数据集和专题图添加图层并指定图层名称。
	 */
	public Layer3DDataset add(Dataset dataset, Theme3D theme3D, boolean addToHead, String layerName) {
		if (layerName == null || layerName.trim().length() == 0) {
			String paramName = InternalResource.loadString("layerName", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		if (this.indexOf(layerName) != -1) {
			String paramName = InternalResource.loadString("layerName", "Layer3Ds_LayerNameIsExist",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		Layer3DDataset layer3D = this.add(dataset, theme3D, addToHead);
		// Named after the event; for graph themes the theme already holds the copied extremes at
		// this point.
		layer3D.setName(layerName);
		return layer3D;
	}

	/**
	 * 添加图层对象到图层集合的末尾。 参数：layer 要添加的图层
	 */
	public void add(Layer3D layer) {
		// Appends at the native count; internalInsert does the native tree add, the list update
		// and the event.
		internalInsert(getCount(), layer);
	}

	/**
	 * 通过数据路径、图层类型和密码添加图层并指定图层名称。
	 */
	public Layer3D add(String dataName, Layer3DType layerType, boolean addToHead, String layerName, String password) {
		if (layerName == null || layerName.trim().length() == 0) {
			String paramName = InternalResource.loadString("layerName", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		// Name rules are checked before the disposed check, so on a disposed collection indexOf
		// throws first.
		if (this.indexOf(layerName) != -1) {
			String paramName = InternalResource.loadString("layerName", "Layer3Ds_LayerNameIsExist",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);

		}
		if (getHandle() == 0) {
			String message = InternalResource.loadString("add(String file,boolean addToHead)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}

		// Only KML, image-file and model paths are checked on disk before the password-based add.
		if (layerType.equals(Layer3DType.KML) || layerType.equals(Layer3DType.IMAGEFILE)
				|| layerType.equals(Layer3DType.MODEL)) {

			File file = new File(dataName);
			if (false == file.exists()) {
				String paramName = InternalResource.loadString("", "Global_PathIsNotValid",
						"realspace_resources");

				throw new IllegalArgumentException(paramName);
			}
		}

		String caption = dataName;
		Layer3D tempLayer3D = null;
		Workspace workspace = m_scene.getWorkspace();
		long workspaceHandle = 0;

		if (null != workspace) {
			workspaceHandle = InternalHandle.getHandle(workspace);
		}

		long handle = 0;
		Layer3D layer3D = null;

		// The password travels with the path in one native call; this route makes no
		// checkDataNameAndType call.
		handle = Layer3DsNative.jni_AddWithPassword(getHandle(), layerType.value(), addToHead, dataName, password,
				workspaceHandle);
		if (handle != 0) {
			layer3D = Layer3D.createInstance(handle, this, layerType);
			// Here the name is set before the list insert and the event, so listeners see the
			// requested name.
			layer3D.setName(layerName);
			if (addToHead) {
				m_layer3Ds.add(0, layer3D);
			} else {
				m_layer3Ds.add(layer3D);
			}
			fireLayer3DAdded(new Layer3DAddedEvent(this, layer3D));
		}
		return layer3D;
	}

	/**
	 * 添加IServer图层并指定名称。
	 */

	public Layer3D add(String iserverURL, Layer3DType layerType, String layerName, boolean addToHead) {
		// Only the URL must be non-blank; the layer name is not validated here, only checked for a
		// collision.
		if (iserverURL == null || iserverURL.trim().length() == 0) {
			String paramName = InternalResource.loadString("layerName", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		Boolean hasName = false;
		// 验证名称是否有效
		if (this.indexOf(layerName) != -1) {
			hasName = true;
		}

		long handle = 0;
		Layer3D layer3D = null;

		handle = Layer3DsNative.jni_AddIserver(getHandle(), iserverURL, layerType.value(), layerName);
		if (handle != 0) {
			layer3D = Layer3D.createInstance(handle, this, layerType);
			if (!hasName) {
				layer3D.setName(layerName);
			} else {
				// A _1 suffix is appended until the native indexOf finds no match: if Base and
				// Base_1 both exist, Base_1 then Base_1_1 are tried and Base_1_1 is used.
				String autoLayerName = layerName + "_1";
				hasName = this.indexOf(autoLayerName) != -1;
				while (hasName) {
					autoLayerName = autoLayerName + "_1";
					hasName = this.indexOf(autoLayerName) != -1;
				}
				layer3D.setName(autoLayerName);
			}
			if (addToHead) {
				m_layer3Ds.add(0, layer3D);
			} else {
				m_layer3Ds.add(layer3D);
			}
			fireLayer3DAdded(new Layer3DAddedEvent(this, layer3D));
		}
		return layer3D;
	}

	/**
	 * 添加天地图。
	 */

	public Layer3D add(String iserverURL, String layerName, String dataName, double dDPI, ImageFormatType imageType,
			boolean addToHead) {
		if (iserverURL == null || iserverURL.trim().length() == 0) {
			String paramName = InternalResource.loadString("layerName", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		// Same collision handling as the iServer add: a taken name triggers the _1 suffix loop
		// after the native add.
		Boolean hasName = false;
		// 验证名称是否有效
		if (this.indexOf(layerName) != -1) {
			hasName = true;
		}

		long handle = 0;
		Layer3D layer3D = null;

		// The layer name and data name are passed, and the resulting layer is always built as a WMTS layer.
		handle = Layer3DsNative.jni_AddTianditu(getHandle(), iserverURL, layerName, dataName, dDPI, imageType.value(),
				addToHead);
		if (handle != 0) {
			layer3D = Layer3D.createInstance(handle, this, Layer3DType.WMTS);
			if (!hasName) {
				layer3D.setName(layerName);
			} else {
				// The native add received the caller's layerName; the suffixed name replaces it on
				// the wrapper only when that name was taken.
				String autoLayerName = layerName + "_1";
				hasName = this.indexOf(autoLayerName) != -1;
				while (hasName) {
					autoLayerName = autoLayerName + "_1";
					hasName = this.indexOf(autoLayerName) != -1;
				}
				layer3D.setName(autoLayerName);
			}
			if (addToHead) {
				m_layer3Ds.add(0, layer3D);
			} else {
				m_layer3Ds.add(layer3D);
			}
			fireLayer3DAdded(new Layer3DAddedEvent(this, layer3D));
		}

		return layer3D;
	}

	/**
	 * 添加外部图层到图层集合的起始或结尾位置。 该类型适用必应、谷歌地图、OpenStreetMap的图层添加。
	 * 参数：layername 图层名称,layerType：Layer3DType枚举,addToHead 是否添加到头部
	 * 返回值：新添加的图层对象
	 */

	public Layer3D add(String layerName, Layer3DType layerType, String userName, String passWord, boolean addToHead) {

		// On this route a disposed or cleared collection raises IllegalArgumentException, and the
		// check runs before the license check.
		if (getHandle() == 0 || m_layer3Ds == null) {
			String message = InternalResource.loadString("Layer3Ds", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		verifyLicense();
		if (layerName == null || layerName.trim().length() == 0) {
			String paramName = InternalResource.loadString("layerName", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		// Types other than the three web map types return null with no exception and no native
		// call.
		if (layerType != Layer3DType.BINGMAPS && layerType != Layer3DType.GOOGLEMAPS
				&& layerType != Layer3DType.OPENSTREETMAPS) {
			return null;
		}

		Layer3D layer3D = null;
		long handle = 0;
		handle = Layer3DsNative.jni_Add(getHandle(), layerName, layerType.value(), userName, passWord, addToHead);
		if (handle != 0) {
			// No layer type is passed to this createInstance overload; it receives the scene's
			// workspace instead.
			layer3D = Layer3D.createInstance(handle, this, m_scene.getWorkspace());
			if (addToHead) {
				m_layer3Ds.add(0, layer3D);
			} else {
				m_layer3Ds.add(layer3D);
			}
			fireLayer3DAdded(new Layer3DAddedEvent(this, layer3D));
		}
		return layer3D;

	}

	/**
	 * 添加iServer三维服务图层。
	 * 参数：iserverURL 服务地址,sceneName 场景名称,layerName 图层名称,dataName 数据名称，addToHead 是否添加到头部
	 * 返回值：新添加的图层对象
	 */

	public Layer3D add(String iserverURL, Layer3DType layerType, String sceneName, String layerName, String dataName,
			boolean addToHead) {
		// Same disposed check as the web-map add: IllegalArgumentException, before the license
		// check.
		if (getHandle() == 0 || m_layer3Ds == null) {
			String message = InternalResource.loadString("Layer3Ds", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		verifyLicense();
		// All four strings must be non-blank after trimming; the first that fails is named in the
		// exception.
		if (iserverURL == null || iserverURL.trim().length() == 0) {
			String message = InternalResource.loadString("iserverURL", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		if (sceneName == null || sceneName.trim().length() == 0) {
			String message = InternalResource.loadString("sceneName", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		if (layerName == null || layerName.trim().length() == 0) {
			String message = InternalResource.loadString("layerName", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		if (dataName == null || dataName.trim().length() == 0) {
			String message = InternalResource.loadString("dataName", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		// The scene's iServer cache directory is passed to the native add along with the service
		// details.
		String cacheDirectory = m_scene.getIServerCacheDirectory();
		Layer3D layer3D2 = null;
		long handle;
		handle = Layer3DsNative.jni_Add(getHandle(), iserverURL, layerType.value(), sceneName, layerName, dataName,
				addToHead, cacheDirectory);
		if (handle != 0) {
			// A zero handle leaves the list unchanged and returns null without an event.
			layer3D2 = Layer3D.createInstance(handle, this, m_scene.getWorkspace());

			if (addToHead) {
				m_layer3Ds.add(0, layer3D2);
			} else {
				m_layer3Ds.add(layer3D2);
			}
			fireLayer3DAdded(new Layer3DAddedEvent(this, layer3D2));
		}
		return layer3D2;
	}

	/**
	 * 在指定位置插入数据集图层并指定图层名称。
	 */
	public Layer3DDataset insert(int index, Dataset dataset, Layer3DSetting layer3DSetting, String layerName) {
		if (layerName == null || layerName.trim().length() == 0) {
			String paramName = InternalResource.loadString("layerName", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		// Duplicate-name check against the native collection; the delegate insert then
		// range-checks index.
		if (this.indexOf(layerName) != -1) {
			String paramName = InternalResource.loadString("layerName", "Layer3Ds_LayerNameIsExist",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		Layer3DDataset layer3D = this.insert(index, dataset, layer3DSetting);
		// Named after the insert has fired its event, so listeners see the default name.
		layer3D.setName(layerName);
		return layer3D;
	}

	/**
	 * 通过图层路径在指定位置插入图层并指定图层名称。
	 */
	public Layer3D insert(int index, String dataName, String layerName, Layer3DType layerType) {
		if (layerName == null || layerName.trim().length() == 0) {
			String paramName = InternalResource.loadString("layerName", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		if (this.indexOf(layerName) != -1) {
			String paramName = InternalResource.loadString("layerName", "Layer3Ds_LayerNameIsExist",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		Layer3D layer3D = this.insert(index, dataName, layerType);
		// Same order as the other named inserts: insert and event first, then the rename.
		layer3D.setName(layerName);
		return layer3D;
	}

	/**
	 * 通过数据集以及专题图方式在指定位置插入图层并指定图层名称。
	 */
	public Layer3DDataset insert(int index, Dataset dataset, Theme3D theme3D, String layerName) {
		if (layerName == null || layerName.trim().length() == 0) {
			String paramName = InternalResource.loadString("layerName", "Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		if (this.indexOf(layerName) != -1) {
			String paramName = InternalResource.loadString("layerName", "Layer3Ds_LayerNameIsExist",
					"realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		Layer3DDataset layer3D = this.insert(index, dataset, theme3D);
		// Named after the theme-based insert and its event.
		layer3D.setName(layerName);
		return layer3D;
	}

	/**
	 * 通过图层的路径、名称以及密码方式插入图层。
	 */
	public Layer3D insert(int index, String dataName, String layerName, Layer3DType layerType, String password) {
		verifyLicense();
		if (getHandle() == 0) {
			String message = InternalResource.loadString("insert(int index,  String dataName)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}

		// Bounds are 0 to count inclusive, checked after the license and disposed checks.
		if (index < 0 || index > getCount()) {
			String indexParamName = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"realspace_resources");

			throw new IndexOutOfBoundsException(indexParamName);
		}
		if (layerType.equals(Layer3DType.KML) || layerType.equals(Layer3DType.IMAGEFILE)
				|| layerType.equals(Layer3DType.MODEL)) {

			File file = new File(dataName);
			if (!file.exists()) {
				String paramName = InternalResource.loadString("", "Global_PathIsNotValid",
						"realspace_resources");

				throw new IllegalArgumentException(paramName);
			}
		}

		// On this route the caller's password is what the native name/type check receives.
		if (false == checkDataNameAndType(dataName, layerType, password)) {
			String paramName = InternalResource.loadString("layerType",
					"Layer3Ds_AddDataNameAndLayer3DTypeIsNotMatching", "realspace_resources");
			throw new IllegalArgumentException(paramName);
		}

		long handle = Layer3DsNative.jni_Insert2(getHandle(), index, dataName, layerType.value(), password);
		Layer3D layer3D = null;

		if (handle != 0) {
			layer3D = Layer3D.createInstance(handle, this, layerType);
			// The name is set before the list insert and the event, so listeners see the requested
			// name.
			layer3D.setName(layerName);
			m_layer3Ds.add(index, layer3D);

			fireLayer3DAdded(new Layer3DAddedEvent(this, layer3D));
		}
		return layer3D;
	}

	/**
	 * 在指定位置插入图层。
	 */
	public void insert(int index, Layer3D layer) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Layer3Ds", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");

			throw new IllegalStateException(message);
		}

		// 0 to count inclusive; internalInsert would clamp a negative index, but this check
		// rejects it first.
		if (index < 0 || index > getCount()) {
			String indexParamName = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"realspace_resources");

			throw new IndexOutOfBoundsException(indexParamName);
		}

		internalInsert(index, layer);
	}

	/**
	 * 通过索引移除集合中的对应图层。 参数：index 要移除的图层的索引 返回值：是否移除成功
	 */

	public boolean remove(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("remove(int index)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");

			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= getCount()) {
			String paramName = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"realspace_resources");

			throw new IndexOutOfBoundsException(paramName);
		}

		// The wrapper is found by position, but the native removal is made by its name.
		Layer3D tempLayer3D = m_layer3Ds.get(index);
		String caption = tempLayer3D.getName();
		boolean result = Layer3DsNative.jni_Remove(getHandle(), tempLayer3D.getName());

		// Only on native success is the wrapper dropped and its handle cleared, making it
		// unusable; the event carries the name read before clearing and the index it had.
		if (result) {
			m_layer3Ds.remove(index);
			tempLayer3D.clearHandle();
			fireLayer3DRemoved(new Layer3DRemovedEvent(this, tempLayer3D, caption, index));
		}

		return result;
	}

	/**
	 * 通过图层的名字移除对应的图层
	 */

	public boolean remove(String name) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("remove(String name)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");

			throw new IllegalStateException(message);
		}
		int index = -1;
		// A null name becomes the empty string, which only matches a layer whose name is empty.
		if (name == null) {
			name = "";
		}
		boolean isFound = false;

		Layer3D tempLayer3D = null;

		// Finds the first wrapper with exactly this name; tempLayer3D keeps that wrapper after the
		// break.
		for (int i = 0; i < m_layer3Ds.size(); i++) {
			tempLayer3D = m_layer3Ds.get(i);

			if (tempLayer3D.getName().equals(name)) {

				isFound = true;
				break;
			}
		}

		// The native index is read before removal, so the event reports where the layer was.
		index = indexOf(name);
		boolean result = false;
		// When no wrapper has the name, false is returned without any native call.
		if (isFound) {
			result = Layer3DsNative.jni_Remove(getHandle(), name);

			if (result) {
				m_layer3Ds.remove(tempLayer3D);
				tempLayer3D.clearHandle();
				fireLayer3DRemoved(new Layer3DRemovedEvent(this, tempLayer3D, name, index));
			}
		}

		return result;
	}

	/**
	 * 清空所有的子图层。
	 */
	public void clear() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");

			throw new IllegalStateException(message);
		}

		// Removes from the head one layer at a time through remove, so each layer gets its own
		// removed event, every one with index 0, and each wrapper's handle is cleared.
		while (getCount() > 0) {
			remove(0);
		}
	}

	/**
	 * 获取指定名称的子图层索引。 参数：name：子图层名 返回值：子图层索引
	 */

	public int indexOf(String name) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("indexOf(String name)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");

			throw new IllegalStateException(message);
		}

		int result = -1;
		// A null name returns -1 without native code; otherwise the position comes from the native
		// collection, not from m_layer3Ds.
		if (name != null) {
			result = Layer3DsNative.jni_IndexOf(getHandle(), name);
		}
		return result;
	}

	/**
	 * 判断是否包含指定名称的图层。 参数：name 图层名称 返回值：如果存在,则返回true,否则返回false
	 */

	public boolean contains(String name) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("contains(String name)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		boolean result = false;
		// A null name is reported as absent without a native call.
		if (name != null) {
			result = Layer3DsNative.jni_Contains(getHandle(), name);
		}
		return result;
	}

	/**
	 * 将图层移动到图层组的顶部。
	 * 参数：index 要移动的图层的索引 返回值：如果移动成功，返回true,否则返回false.
	 */

	public boolean moveToTop(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("moveToTop(int index)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");

			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= getCount()) {
			String paramName = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"realspace_resources");

			throw new IndexOutOfBoundsException(paramName);
		}

		boolean result;
		// A layer already at the top counts as success with no native call.
		if (index == 0) {
			result = true;
		} else {
			result = Layer3DsNative.jni_MoveToTop(getHandle(), index);

			// The list is changed only after native success; e.g. [A, B, C] with index 2 becomes
			// [C, A, B]. Moves notify no listener.
			if (result) {
				Layer3D tempLayer3D = m_layer3Ds.remove(index);

				m_layer3Ds.add(0, tempLayer3D);
			}
		}

		return result;
	}

	/**
	 * 将图层移动到图层组的底部。
	 * 参数：index 要移动的图层的索引 返回值：如果移动成功，返回true,否则返回false.
	 */

	public boolean moveToBottom(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("moveToBottom(int index)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");

			throw new IllegalStateException(message);
		}

		int count = getCount();

		if (index < 0 || index >= count) {
			String paramName = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"realspace_resources");

			throw new IndexOutOfBoundsException(paramName);
		}

		boolean result;
		// The last layer is already at the bottom, so success is reported without a native call.
		if (index == count - 1) {
			result = true;
		} else {
			result = Layer3DsNative.jni_MoveToBottom(getHandle(), index);
			// Mirrors the native move: [A, B, C] with index 0 becomes [B, C, A].
			if (result) {
				Layer3D tempLayer3D = m_layer3Ds.remove(index);
				m_layer3Ds.add(tempLayer3D);
			}
		}

		return result;
	}

	/**
	 * 将图层向图层组的顶部移动一位。
	 * 参数：index 要移动的图层的索引 返回值：如果移动成功，返回true,否则返回false.
	 */

	public boolean moveUp(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("moveUp(int index)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");

			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= getCount()) {
			String paramName = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"realspace_resources");

			throw new IndexOutOfBoundsException(paramName);
		}

		boolean result;
		if (index == 0) {
			result = true;
		} else {
			result = Layer3DsNative.jni_MoveUp(getHandle(), index);

			// Swaps with the neighbour above: [A, B, C] with index 2 becomes [A, C, B].
			if (result) {
				Layer3D tempLayer3D = m_layer3Ds.remove(index);

				m_layer3Ds.add(index - 1, tempLayer3D);
			}
		}

		return result;
	}

	/**
	 * 将图层向图层组的底部移动一位。
	 * 参数：index 要移动的图层的索引 返回值：如果移动成功，返回true,否则返回false.
	 */

	public boolean moveDown(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("moveDown(int index)", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");

			throw new IllegalStateException(message);
		}

		int count = getCount();

		if (index < 0 || index >= count) {
			String paramName = InternalResource.loadString("index", "Global_IndexOutOfBounds",
					"realspace_resources");

			throw new IndexOutOfBoundsException(paramName);
		}

		boolean result;
		// The last layer cannot go lower, so this is success without a native call.
		if (index == count - 1) {
			result = true;
		} else {
			result = Layer3DsNative.jni_MoveDown(getHandle(), index);

			// Takes the neighbour below and reinserts it at index, which is the same swap: [A, B,
			// C] with index 0 removes B and puts it at 0, giving [B, A, C].
			if (result) {
				Layer3D tempLayer3D = m_layer3Ds.remove(index + 1);
				m_layer3Ds.add(index, tempLayer3D);
			}
		}

		return result;
	}

	/**
	 * 将图层移动到指定的位置。
	 * 参数： sourceIndex 要移动的图层的索引 targetIndex 要目标位置的索引 返回值：如果移动成功，返回true,否则返回false.
	 */

	public boolean moveTo(int sourceIndex, int targetIndex) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("moveTo(int srcIndex, int desIndex)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}

		int count = getCount();

		if (sourceIndex < 0 || sourceIndex >= count) {
			String paramName = InternalResource.loadString("srcIndex", "Global_IndexOutOfBounds",
					"realspace_resources");

			throw new IndexOutOfBoundsException(paramName);
		}

		// The target must be an existing position, so count itself is rejected here, unlike the
		// insert methods.
		if (targetIndex < 0 || targetIndex >= count) {
			String paramName = InternalResource.loadString("desIndex", "Global_IndexOutOfBounds",
					"realspace_resources");

			throw new IndexOutOfBoundsException(paramName);
		}

		boolean result;
		if (sourceIndex == targetIndex) {
			result = true;
		} else {
			result = Layer3DsNative.jni_MoveTo(getHandle(), sourceIndex, targetIndex);

			// Removing first shifts later items left, and the layer ends at targetIndex in the
			// final list: [A, B, C, D] with 0 to 2 gives [B, C, A, D]; 3 to 1 gives [A, D, B, C].
			if (result) {
				Layer3D tempLayer3D = m_layer3Ds.remove(sourceIndex);
				m_layer3Ds.add(targetIndex, tempLayer3D);
			}
		}

		return result;
	}

	private Layer3D findSameNameLayer(Layer3D layer, String name) {
		return layer;
	}

	/**
	 * Returns the live list, not a copy; changes made through it skip the native collection and
	 * the listeners.
	 */
	ArrayList getLayersList() {
		return m_layer3Ds;
	}

	Scene getScene() {
		return m_scene;
	}

	/**
	 * Disposes the collection: each non-null child wrapper's handle is cleared, the list is
	 * emptied and dropped, the scene released and the handle zeroed. Afterwards methods that check
	 * the handle throw IllegalStateException, while removeLayerForMove and moveBackLayerFromGroup
	 * return quietly.
	 */
	protected void clearHandle() {
		if (m_layer3Ds != null) {
			Layer3D tempLayer3D = null;
			int count = m_layer3Ds.size();
			for (int i = 0; i < count; i++) {
				tempLayer3D = m_layer3Ds.get(i);
				if (tempLayer3D != null) {
					tempLayer3D.clearHandle();
				}
			}
			m_layer3Ds.clear();
			m_layer3Ds = null;
		}

		if (m_scene != null) {
			m_scene = null;
		}

		setHandle(0);
	}

	/**
	 * Factory for the collection; the constructor at once mirrors the layers already in the native
	 * collection.
	 */
	protected static Layer3Ds createInstance(long handle, Scene scene) {
		Layer3Ds layer3Ds = new Layer3Ds(handle, scene);

		return layer3Ds;
	}

	/**
	 * Decides whether a name fits a layer type: DATASET is always false and DYNAMICMODEL always
	 * true; every other type is judged natively from the name, the type's integer value and the
	 * password.
	 */
	protected boolean checkDataNameAndType(String dataName, Layer3DType type, String password) {
		if (type.equals(Layer3DType.DATASET)) {
			return false;
		}

		if (type.equals(Layer3DType.DYNAMICMODEL)) {
			return true;
		}

		int opt = 0;
		opt = type.value();
		return Layer3DsNative.jni_CheckDataNameAndType(getHandle(), dataName, opt, password);
	}

	/**
	 * Takes a layer out of this collection without disposing it: the native removal goes by
	 * handle, and unlike remove the wrapper keeps its handle, so moveBackLayerFromGroup or
	 * internalInsert can place it again. Every failed guard, including a layer absent from the
	 * list, returns silently.
	 */
	protected void removeLayerForMove(Layer3D layer) {
		if (getHandle() == 0) {
			return;
		}
		if (m_scene.getLayers() == null) {
			return;
		}

		if (layer == null) {
			return;
		}
		long layerHandle = InternalHandle.getHandle(layer);

		if (layerHandle == 0) {
			return;
		}

		int layerIndex = m_layer3Ds.indexOf(layer);

		if (layerIndex >= 0) {
			String layerName = layer.getName();
			boolean result = Layer3DsNative.jni_Remove(getHandle(), layerHandle);

			if (result) {

				m_layer3Ds.remove(layer);

				boolean isGroup = layer instanceof Layer3DGroup;

				// The event carries the name and index read before removal, null and whether the
				// layer is a group.
				fireLayer3DRemoved(new Layer3DRemovedEvent(this, layer, layerName, layerIndex, null, isGroup));

			}
		}
	}

	/**
	 * Puts a layer back: an index within 0 to count minus one inserts it before that position
	 * natively and in the list; any other index, negative ones included, appends it.
	 */
	void moveBackLayerFromGroup(int index, Layer3D layer) {
		if (getHandle() == 0) {
			return;
		}
		if (m_scene.getLayers() == null) {
			return;
		}

		if (layer == null) {
			return;
		}

		long layerHandle = InternalHandle.getHandle(layer);
		if (layerHandle == 0) {
			return;
		}

		boolean isGroup = layer instanceof Layer3DGroup;
		int count = Layer3DsNative.jni_GetCount(getHandle());
		if (index >= 0 && index < count) {
			Layer3DsNative.jni_InsertBefore(getHandle(), index, layerHandle);

			m_layer3Ds.add(index, layer);
		} else {
			Layer3DsNative.jni_Add(getHandle(), layerHandle);
			m_layer3Ds.add(layer);

			// For an append the event reports the new last position; e.g. with 3 wrappers and
			// index 7 the event index is 3.
			index = m_layer3Ds.size() - 1;
		}
		fireLayer3DAdded(new Layer3DAddedEvent(this, layer, index, null, isGroup));
	}

	/**
	 * A non-zero code from the scene's license becomes an IllegalStateException carrying that
	 * code's message; zero means valid.
	 */
	private void verifyLicense() {
		com.torrerio.License lic = m_scene.getLicense();
		int isValid = lic.verify();
		if (isValid != 0) {
			String message = com.torrerio.License.getErrorMessage(isValid);
			throw new IllegalStateException(message);
		}
	}

	/**
	 * Synchronized so concurrent first registrations create one vector; registering the same
	 * listener twice keeps a single entry.
	 */
	public synchronized void addLayer3DAddedListener(Layer3DAddedListener listener) {
		if (m_layerAddedListeners == null) {
			m_layerAddedListeners = new Vector();
		}

		if (!m_layerAddedListeners.contains(listener)) {
			m_layerAddedListeners.add(listener);
		}
	}

	/**
	 * Removing a listener that was never added, or before any registration, does nothing.
	 */
	public synchronized void removeLayer3DAddedListener(Layer3DAddedListener listener) {
		if (m_layerAddedListeners == null) {
			return;
		}

		if (m_layerAddedListeners.contains(listener)) {
			m_layerAddedListeners.remove(listener);
		}
	}

	/**
	 * Listeners are called in registration order on the caller's thread, using the size read
	 * before the loop; an exception from one listener skips the rest and reaches the caller.
	 */
	protected void fireLayer3DAdded(Layer3DAddedEvent event) {
		if (m_layerAddedListeners != null) {
			Vector tempVector = m_layerAddedListeners;

			int count = tempVector.size();

			for (int i = 0; i < count; i++) {
				((Layer3DAddedListener) tempVector.elementAt(i)).layer3DAdded(event);
			}
		}
	}

	/**
	 * Same registration rules as the added listeners: lazy vector, no duplicates.
	 */
	public synchronized void addLayer3DRemovedListener(Layer3DRemovedListener listener) {
		if (m_layerRemovedListeners == null) {
			m_layerRemovedListeners = new Vector();
		}

		if (!m_layerRemovedListeners.contains(listener)) {
			m_layerRemovedListeners.add(listener);
		}
	}

	public synchronized void removeLayer3DRemovedListener(Layer3DRemovedListener listener) {
		if (m_layerRemovedListeners == null) {
			return;
		}

		if (m_layerRemovedListeners.contains(listener)) {
			m_layerRemovedListeners.remove(listener);
		}
	}

	/**
	 * Called only after the wrapper has left the list, so a listener that queries the collection
	 * no longer finds it.
	 */
	protected void fireLayer3DRemoved(Layer3DRemovedEvent event) {
		if (m_layerRemovedListeners != null) {
			Vector tempVector = m_layerRemovedListeners;

			int count = tempVector.size();

			for (int i = 0; i < count; i++) {
				((Layer3DRemovedListener) tempVector.elementAt(i)).layer3DRemoved(event);
			}
		}
	}

	/**
	 * Caption listeners follow the same lazy creation and no-duplicate rule.
	 */
	public synchronized void addLayer3DCaptionChangedListener(Layer3DCaptionChangedListener listener) {
		if (m_layer3DCaptionChangedListeners == null) {
			m_layer3DCaptionChangedListeners = new Vector();
		}

		if (!m_layer3DCaptionChangedListeners.contains(listener)) {
			m_layer3DCaptionChangedListeners.add(listener);
		}
	}

	public synchronized void removeLayer3DCaptionChangedListener(Layer3DCaptionChangedListener listener) {
		if (m_layer3DCaptionChangedListeners == null) {
			return;
		}

		if (m_layer3DCaptionChangedListeners.contains(listener)) {
			m_layer3DCaptionChangedListeners.remove(listener);
		}
	}

	/**
	 * Delivers a caption change to each registered listener in registration order.
	 */
	protected void fireLyer3DCaptionChanged(Layer3DCaptionChangedEvent event) {
		if (m_layer3DCaptionChangedListeners != null) {
			Vector<Layer3DCaptionChangedListener> tempVector = m_layer3DCaptionChangedListeners;

			int count = m_layer3DCaptionChangedListeners.size();

			for (int i = 0; i < count; i++) {
				tempVector.elementAt(i).Layer3DCaptionChanged(event);
			}
		}
	}

	/**
	 * Selectable listeners: same lazy creation and no-duplicate rule.
	 */
	public synchronized void addLayer3DSelectableChangedListener(Layer3DSelectableChangedListener listener) {
		if (m_layer3DSelectableChangedListeners == null) {
			m_layer3DSelectableChangedListeners = new Vector();
		}

		if (!m_layer3DSelectableChangedListeners.contains(listener)) {
			m_layer3DSelectableChangedListeners.add(listener);
		}
	}

	public synchronized void removeLayer3DSelectableChangedListener(Layer3DSelectableChangedListener listener) {
		if (m_layer3DSelectableChangedListeners == null) {
			return;
		}

		if (m_layer3DSelectableChangedListeners.contains(listener)) {
			m_layer3DSelectableChangedListeners.remove(listener);
		}
	}

	/**
	 * Delivers a selectable change to each registered listener in order.
	 */
	protected void fireLyer3DSelectableChanged(Layer3DSelectableChangedEvent event) {
		if (m_layer3DSelectableChangedListeners != null) {
			Vector<Layer3DSelectableChangedListener> tempVector = m_layer3DSelectableChangedListeners;

			int count = m_layer3DSelectableChangedListeners.size();

			for (int i = 0; i < count; i++) {
				tempVector.elementAt(i).layer3DSelectableChanged(event);
			}
		}
	}

	/**
	 * Editable listeners: same lazy creation and no-duplicate rule.
	 */
	public synchronized void addLayer3DEditableChangedListener(Layer3DEditableChangedListener listener) {
		if (m_layer3DEditableChangedListeners == null) {
			m_layer3DEditableChangedListeners = new Vector();
		}

		if (!m_layer3DEditableChangedListeners.contains(listener)) {
			m_layer3DEditableChangedListeners.add(listener);
		}
	}

	public synchronized void removeLayer3DEditableChangedListener(Layer3DEditableChangedListener listener) {
		if (m_layer3DEditableChangedListeners == null) {
			return;
		}

		if (m_layer3DEditableChangedListeners.contains(listener)) {
			m_layer3DEditableChangedListeners.remove(listener);
		}
	}

	/**
	 * Delivers an editable change to each registered listener in order.
	 */
	protected void fireLyer3DEditableChanged(Layer3DEditableChangedEvent event) {
		if (m_layer3DEditableChangedListeners != null) {
			Vector<Layer3DEditableChangedListener> tempVector = m_layer3DEditableChangedListeners;

			int count = m_layer3DEditableChangedListeners.size();

			for (int i = 0; i < count; i++) {
				tempVector.elementAt(i).Layer3DEditableChanged(event);
			}
		}
	}

	/**
	 * Visible listeners: same lazy creation and no-duplicate rule.
	 */
	public synchronized void addLayer3DVisibleChangedListener(Layer3DVisibleChangedListener listener) {
		if (m_layer3DVisibleChangedListeners == null) {
			m_layer3DVisibleChangedListeners = new Vector();
		}

		if (!m_layer3DVisibleChangedListeners.contains(listener)) {
			m_layer3DVisibleChangedListeners.add(listener);
		}
	}

	public synchronized void removeLayer3DVisibleChangedListener(Layer3DVisibleChangedListener listener) {
		if (m_layer3DVisibleChangedListeners == null) {
			return;
		}

		if (m_layer3DVisibleChangedListeners.contains(listener)) {
			m_layer3DVisibleChangedListeners.remove(listener);
		}
	}

	/**
	 * Delivers a visibility change to each registered listener in order.
	 */
	protected void fireLyer3DVisibleChanged(Layer3DVisibleChangedEvent event) {
		if (m_layer3DVisibleChangedListeners != null) {
			Vector<Layer3DVisibleChangedListener> tempVector = m_layer3DVisibleChangedListeners;

			int count = m_layer3DVisibleChangedListeners.size();

			for (int i = 0; i < count; i++) {
				tempVector.elementAt(i).layer3DVisibleChanged(event);
			}
		}
	}

	/**
	 * Always-render listeners: same lazy creation and no-duplicate rule.
	 */
	public synchronized void addLayer3DAlwaysRenderChangedListener(Layer3DAlwaysRenderChangedListener listener) {
		if (m_layer3DAlwaysRenderChangedListeners == null) {
			m_layer3DAlwaysRenderChangedListeners = new Vector<Layer3DAlwaysRenderChangedListener>();
		}

		if (!m_layer3DAlwaysRenderChangedListeners.contains(listener)) {
			m_layer3DAlwaysRenderChangedListeners.add(listener);
		}
	}

	public synchronized void removeLayer3DAlwaysRenderChangedListener(Layer3DAlwaysRenderChangedListener listener) {
		if (m_layer3DAlwaysRenderChangedListeners == null) {
			return;
		}

		if (m_layer3DAlwaysRenderChangedListeners.contains(listener)) {
			m_layer3DAlwaysRenderChangedListeners.remove(listener);
		}
	}

	/**
	 * Delivers an always-render change to each registered listener in order.
	 */
	protected void fireLayer3DAlwaysRenderChanged(Layer3DAlwaysRenderChangedEvent event) {
		if (m_layer3DAlwaysRenderChangedListeners != null) {
			Vector<Layer3DAlwaysRenderChangedListener> tempVector = m_layer3DAlwaysRenderChangedListeners;

			int count = m_layer3DAlwaysRenderChangedListeners.size();

			for (int i = 0; i < count; i++) {
				tempVector.elementAt(i).layer3DAlwaysRenderChanged(event);
			}
		}
	}

	/**
	 * Shared by add(Layer3D) and insert(int, Layer3D). The layer is first moved out of any parent
	 * group, then cleared of its group and owned by this collection before the native tree add, so
	 * it belongs to one container at a time.
	 */
	private void internalInsert(int index, Layer3D layer) {
		if (layer.getParentGroup() != null) {
			layer.getParentGroup().moveout(layer, false);
		}
		layer.setParentGroup(null);
		layer.setLayers(this);

		// A negative index is clamped to 0, e.g. -2 becomes 0.
		if (index < 0) {
			index = 0;
		}
		long handle = InternalHandle.getHandle(layer);
		Layer3DsNative.jni_TreeAddLayer(getHandle(), index, handle);

		// An index at or past the list size appends, e.g. index 5 with 3 wrappers; the event still
		// reports the index as given after clamping.
		if (index >= m_layer3Ds.size()) {
			m_layer3Ds.add(layer);
		} else {
			m_layer3Ds.add(index, layer);
		}
		boolean isGroup = layer instanceof Layer3DGroup;
		fireLayer3DAdded(new Layer3DAddedEvent(this, layer, index, null, isGroup));
	}

}
