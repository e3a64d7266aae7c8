/*
 * Wraps a native multi-band grid collection, addressed by a long handle, and forwards each query
 * or edit to DatasetGridCollectionNative. Each public method that reaches native code first checks
 * that this object's handle is non-zero, and many also require the owning datasource to be live,
 * throwing IllegalStateException otherwise. The clip region and color table are cached as Java
 * wrappers after the first read, and are dropped or rewritten when set or when clearHandle runs.
 * Edits to the band list notify listeners held in lazily created vectors. Removal, remove-all and
 * rename fire a cancellable "before" event and then an "after" event, while bulk changes fire a
 * single refresh event.
 */
package com.torrerio.data;

import java.util.Map;
import java.util.Vector;

/**
 * <p><strong>DatasetGrid</p></strong>类的集合类，负责外界系统对<p><strong>DatasetGrid</p></strong>一些<strong>高级操作</strong>。
 * <p>注意：该集合类作为<strong>辅助性</strong>数据集，不可以单独创建，在打开或创建多波段栅格数据集时自动生成。<br>
 * <p> <img src="doc-files/DatasetGridCollection-1.png" width="341" height="248" alt="" align="bottom"/><br>
 * <strong>图1</strong><br>
 * <p><strong>DatasetGridCollection</strong>类是由<strong>DatasetGrid</strong>类组成的集合类，该集合类负责对它包含的数据集和字段进行基本的操作(如增加、删除、改变顺序等)。生成<strong>DatasetGridCollection</strong>对象，只能通过<strong>DataSource</strong>的<strong>DatasetImageCollections</strong>集合对象的<strong>get(int index)</strong>方法或<strong>get(String name)</strong>方法来实现。要得到<strong>DatasetGridCollection</strong>类中的属性和字段，也要通过<strong>Dataset</strong>的<strong>getAttributeDataset</strong>方法，先得到<strong>DatasetVector</strong>的对象，再通过<strong>DatasetVector</strong>来实现对字段的信息进行获取，如：<strong>属性表类型(getType)</strong>；
 */ 
public class DatasetGridCollection extends Dataset {

	/**
	 * <p>默认构造函数
	 */ 
	protected DatasetGridCollection() {
		// Sets the inherited sender method name to buildPyramid, which is the only method in this
		// class that creates a self event handle for the native layer.
		m_senderMethodName = "buildPyramid";  //默认为"buildPyramid"
	}
	/**
	 * <p>构造函数,创建此对象类的实例。
	 * @param handle      DatasetGridCollection对象的 Handle 值
	 * @param datasource  指定所属数据源
	 */ 
	DatasetGridCollection(long handle, Datasource datasource) {
		// The checks run in a fixed order. A zero handle fails first with
		// IllegalArgumentException, then a null datasource fails with NullPointerException, then a
		// datasource whose own handle is already zero fails. Nothing is stored unless all three
		// pass.
		if(handle == 0) {
			String info = InternalResource.loadString("handle", "Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(info);
		}
		if(datasource == null){
			String info = InternalResource.loadString("datasource", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(info);
		}
		if (datasource.getHandle() == 0)
		{
			String info = InternalResource.loadString("datasource", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(info);
		}

		// The datasource is kept so that every DatasetGrid and DatasetVector built later shares
		// the same owner. The owner-liveness checks in the getters and setters also read it.
		setHandle(handle);
		this.m_datasource = datasource;
	}
	/**
	 * <p>返回整数值，代表<strong>S</strong>数据集中包含子数据集的数目。在RGB数据集中一般为3；在多波段数据集中为多波段数据集中的波段数。
	 * @return 返回子数据集的数目。
	 */ 
	public int getCount() {
		if (this.getHandle() == 0) {
			String info = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		// The count is read from native code on every call and is not cached on the Java side.
		// get(int) and the add and insert methods call it again each time they need it.
		return DatasetGridCollectionNative.jni_GetCount(this.getHandle());
	}

	/**
	 * <p> 根据子数据集名称返回<strong>DatasetGrid</strong>类对象。
	 * @param aliasName 子数据集名称，字符串类型。
	 * @return <strong>DatasetGrid</strong>类对象，数据集。
	 */ 
	public DatasetGrid getDataset(String aliasName) {
		if (this.getHandle() == 0) {
			String info = InternalResource.loadString("get(String name)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		// When the native lookup returns a zero handle, the method returns null instead of
		// throwing. Each successful call builds a new DatasetGrid wrapper around the returned
		// handle, so two calls for the same alias give two distinct Java objects.
		long handle = DatasetGridCollectionNative.jni_GetSubDataset(this.getHandle(), aliasName);
		DatasetGrid result = null;
		
		if (handle != 0) {
			result = new DatasetGrid(handle, this.m_datasource);
		}
		
		return result;
	}	
	
	/**
	 * <p>返回指定索引值子数据集的名称。
	 * @param index 子数据集的索引值，从0开始，范围是在[0，Count-1]之间的整数。
	 * @return 返回子数据集的名称。
	 */ 
	public String get(int index) {
		if (this.getHandle() == 0) {
			String info = InternalResource.loadString("get(int index)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		// Valid indexes run from 0 to count-1. With three bands, 0, 1 and 2 pass and 3 throws
		// IndexOutOfBoundsException. Because getCount is queried here, each call makes two native
		// round trips.
		if (index >=0 && index < this.getCount()){
			return DatasetGridCollectionNative.jni_GetAliasName(this.getHandle(), index);
		}else{
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(info);
		}	
	}	
	
	/**
	 * Reads all alias names in one native call and does not check for disposal. Callers reach it
	 * through the static overload below, which performs that check first.
	 */
	private String[] getAliasNames() {
		return DatasetGridCollectionNative.jni_GetAliasNames(this.getHandle());
	}
	
	/**
	 * Returns null both when the collection is null and when its handle is already zero. Callers
	 * must therefore handle null as well as an array.
	 */
	protected static String[] getAliasNames(DatasetGridCollection gridCollection) {
		if (gridCollection != null && gridCollection.getHandle() != 0) {
			return gridCollection.getAliasNames();
		}
		
		return null;
	}	
	
	/**
	 * <p>根据数据集名称返回该数据集在数据集集合对象中的索引值。
	 * @param aliasName 子数据集名称。
	 * @return 指定子数据集在集合中的序号(整型)。
	 */ 
	public int indexOf(String aliasName) {
		if (this.getHandle() == 0) {
			String info = InternalResource.loadString("indexOf(String aliasName)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		// changeOrder reads the same native order value to fill in the old position of its event.
		return DatasetGridCollectionNative.jni_GetSubDatasetOrder(this.getHandle(), aliasName);
	}	
	
	/**
	 * <p>得到<strong>DatasetGridCollection</strong><strong>关联字段</strong>对应的子数据集集合（<strong>DatasetVector</strong>）
	 * @return 返回值类型为<strong>DataSet</strong>类型，<strong>DatasetVector</strong>的属性表。
	 */ 
	public DatasetVector getAttributeDataset() {
		if (this.getHandle() == 0) {
			String info = InternalResource.loadString("getAttributeTable()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		// As in getDataset, a zero native handle makes the method return null. Each successful
		// call wraps the handle in a new DatasetVector tied to this collection's datasource.
		long handle = DatasetGridCollectionNative.jni_GetAttributeDataset(this.getHandle());
		DatasetVector result = null;
		
		if (handle != 0) {
			result = new DatasetVector(handle, this.m_datasource);
		}
		
		return result;
	}

	/**
	 * <p>栅格数据集无值数据。
	 */
 
	public double getNoValue() {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		// The owner check comes after the handle check. A collection whose own handle is zero
		// therefore reports its own disposal even when its datasource is also gone.
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String info = InternalResource.loadString("m_datasource", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		return DatasetGridCollectionNative.jni_GetNoValue(this.getHandle());
	}

	/**
	 * <p>栅格数据集无值数据。
	 * @param value 将<strong>DatasetGridCollection</strong>中无值数据设置为指定的数据。
	 */
 
	public void setNoValue(double value) {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String info = InternalResource.loadString("m_datasource", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}		
		
		// The value is written straight to native code and nothing is kept on the Java side, so
		// getNoValue always reads it back from the native object.
		DatasetGridCollectionNative.jni_SetNoValue(this.getHandle(), value);
	}

	/**
	 * <p>返回栅格数据集像素格式。
	 * @return 返回父数据集的任一数据集的像素格式，即复分类 DatasetGrid 的像素格式。
	 */ 
	public PixelFormat getPixelFormat() {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String info = InternalResource.loadString("m_datasource",  "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}

		// The native integer code is mapped to a PixelFormat constant through Enum.parseUGCValue.
		// The cast relies on that lookup returning an instance of the requested class.
		int value = DatasetGridCollectionNative.jni_GetPixelFormat(this.getHandle());
		return (PixelFormat)Enum.parseUGCValue(PixelFormat.class, value);
	}
	
	/**
	 * <p>返回栅格数据集是否含有金字塔。
	 * @return 如果当前数据集的所有子数据集均有金字塔信息，则返回 true ；否则返回 false 。
	 */ 
	public boolean getHasPyramid() {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		// Unlike most getters here, this one does not check the datasource. buildPyramid calls it
		// only after running its own owner check.
		return DatasetGridCollectionNative.jni_GetHasPyramid(this.getHandle());
	}

	/**
	 * <p>指定剪裁区域，获取或设置在显示时用于剪裁数据集的面对象，此面对象包含了剪裁面。
	 * <p>当剪裁区是一个无效面时，例如一个没有任何控制点的面时，则系统会自动返回一个空面。
	 * @return 返回栅格数据集的剪裁面。
	 */ 
	public GeoRegion getClipRegion() {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String info = InternalResource.loadString("m_datasource", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}

		// The wrapper is created once and then reused, so every caller of getClipRegion shares one
		// GeoRegion object. If native code returns a zero handle, the field stays null and the
		// next call asks native code again.
		if(m_clipRegion == null) {
			long handle = DatasetGridCollectionNative.jni_GetClipRegion(this.getHandle());
			
			if (handle != 0) {
				m_clipRegion = (GeoRegion) Geometry.createInstance(handle);
			}
		}

		return m_clipRegion;
	}

	/**
	 * <p>指定剪裁区域，获取或设置在显示时用于剪裁数据集的面对象，此面对象包含了剪裁面。
	 * <p>当剪裁区是一个无效面时，例如一个没有任何控制点的面时，则系统会自动返回一个空面。
	 * @param value 将<strong>DatasetGridCollection</strong>的剪裁面设置为指定的面数据。
	 */
 
	public void setClipRegion(GeoRegion value) {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String info = InternalResource.loadString("m_datasource", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}

		// Passing null clears the clip region. The cached wrapper's handle is cleared and the
		// field set to null before native code receives handle 0, so a later getClipRegion fetches
		// from native code again.
		if (value == null) {
			if(m_clipRegion != null) {
				m_clipRegion.clearHandle();
				m_clipRegion = null;
			}
			
			DatasetGridCollectionNative.jni_SetClipRegion(this.getHandle(), 0);
		}
		else {
			if (value.getHandle() == 0) {
				String info = InternalResource.loadString("value", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
				throw new IllegalArgumentException(info);
			} else {
				// After native code takes the new region, an existing cached wrapper is
				// overwritten through an XML round trip. Objects already handed out by
				// getClipRegion then show the new shape. If nothing is cached, the next get builds
				// a wrapper instead.
				DatasetGridCollectionNative.jni_SetClipRegion(this.getHandle(), value.getHandle());

				if(m_clipRegion != null) {
					String xml = value.toXML();
					m_clipRegion.fromXML(xml);
				}
			}
		}
		
		// Runs on the argument after every branch, including when the argument is null, so the
		// caller's region stays referenced until the native set has returned.
		InternalHandleDisposable.makeSureNativeObjectLive(value);
	}

	/**
	 * <p>用于管理单值或分段专题图的颜色表。
	 * <p>可以通过颜色表的<strong>get(i)</strong>来读取第i项的颜色值，也可以通过<strong>add(i,Color)</strong>或<strong>Color = Color</strong>的方式来改变第i项的颜色值。
	 * @return 返回栅格数据集的颜色表。
	 */ 
	public Colors getColorTable() {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("getColorTable()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String info = InternalResource.loadString("m_datasource", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		// The table is created once from the native handle and then cached. The false flag is
		// passed through to Colors.createInstance unchanged. A zero handle leaves the field null,
		// and the next call tries again.
		if (m_colors == null) {
			long handle = DatasetGridCollectionNative.jni_GetColorTable(this.getHandle());
			
			if (handle != 0) {
				m_colors = Colors.createInstance(handle, false);
			}
		}

		return m_colors;
	}

	/**
	 * <p>用于管理单值或分段专题图的颜色表。
	 * <p>可以通过颜色表的<strong>get(i)</strong>来读取第i项的颜色值，也可以通过<strong>add(i,Color)</strong>或<strong>Color = Color</strong>的方式来改变第i项的颜色值。
	 * @param colors 指定颜色表。
	 */
 
	public void setColorTable(Colors colors) {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("setColorTable(Colors colors)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String info = InternalResource.loadString("m_datasource", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		if (colors == null) {
			String info = InternalResource.loadString("colors", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(info);
		}
		// A null table and a table whose handle is already zero are both rejected before any
		// native work or copying happens.
		if (InternalHandleDisposable.getHandle(colors) == 0) {
			String info = InternalResource.loadString("colors", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(info);
		}

		// 传给底层的是颜色表的副本
		Colors newColors = new Colors(colors);
		long handleColors = InternalHandleDisposable.getHandle(newColors);
		DatasetGridCollectionNative.jni_SetColorTable(this.getHandle(),handleColors);
		InternalHandleDisposable.makeSureNativeObjectLive(newColors);
		// After the set, the wrapper cached by getColorTable is released and set to null. The next
		// read then builds a new wrapper from the native table instead of returning the old
		// colors.
		if (m_colors != null) {
			m_colors.clearHandle();
			m_colors = null;
		}
	}

	/**
	 * <p>栅格数据集集合类增加子数据集操作。
	 * <p>操作步骤概要描述： <br>
	 * 1、打开供被操作的数据源。 <br>
	 * 2、由打开的数据源获取需要被操作的 DatasetVector 对象。  <br>
	 * 3、利用 DatasetVector 的属性得到相应的 DatasetGridCollection 对象。  <br>
	 * 4、调用 DatasetGridCollection 对象的 add 方法。 <br>
	 * 该方法已知的一个注意事项为：如果 DatasetGridCollection 原有的子数据集为
	 * R、G、B，现在要给它再添加一个 G1 子数据集，那么不能使用该方法，必须使用 add(Map&lt;String,String&gt;) 的重载。
	 * @param name 子数据集名称，当参数为空或与数据源中已有子数据集重名时，不能添加到集合中。
	 * @param aliasName 别名，本参数的设置必须保证与栅格复合复分类数据集中的其它子数据集别名不重复，且与名称 name 的约束条件相同，否则，不能添加到集合中。
	 * @return 添加是否成功，如果成功则返回 true ，否则返回 false 。
	 */
 
	public boolean add(String name, String aliasName) {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("add(String name,String aliasName)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		// Empty strings are rejected before any native work. A null name or alias fails here
		// instead, with NullPointerException from equals.
		if(name.equals("") || aliasName.equals("")){
			String info = InternalResource.loadString("params", "Datasets_NameIsOccupied","data_resources");
			throw new java.lang.IllegalArgumentException(info);
		}
		
		// The count is read before adding, so the event reports the old count as the position.
		// With bands R, G and B the count is 3, and the added event carries 3. The event fires
		// only when native code reports success.
		int count = this.getCount();		
		boolean result = DatasetGridCollectionNative.jni_Add(this.getHandle(), name, aliasName);
		
		if (result) {
			fireAdded(new DatasetCollectionEvent(this, aliasName, count, false));
		}
		
		return result;
	}

	/**
	 * <p>栅格数据集集合类增加子数据集操作，添加数据集到集合最后或最前，这取决于 isTop 参数的取值为 true 或 false 。
	 * 参见<strong>插入</strong>、<strong>追加</strong>、<strong>移除</strong>、清除等数据集集合基本操作。
	 * @param name 子数据集名称，当参数为空或与数据源中已有子数据集重名时，不能添加到集合中。
	 * @param aliasName 别名，本参数的设置必须保证与栅格复合复分类数据集中的其它子数据集别名不重复，且与名称 name 的约束条件相同，否则，不能添加到集合中。
	 * @param isTop isTop 为 true 时追加到集合最前，为 false 时追加到最后。
	 * @return 添加是否成功，如果成功则返回 true ，否则返回 false 。
	 */
 
	public boolean add(String name, String aliasName, boolean isTop) {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("add(String name,String aliasName ,boolean isTop)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		if(name.equals("") || aliasName.equals("")){
			String info = InternalResource.loadString("params", "Datasets_NameIsOccupied","data_resources");
			throw new java.lang.IllegalArgumentException(info);
		}
		
		// The reported position is 0 when isTop is true and the old count otherwise. getCount is
		// therefore called only when appending to the end. With three bands and isTop false, the
		// event carries 3.
		int count = 0;
				
		if (isTop == false) {
			count = this.getCount();
		}
		
		boolean result = DatasetGridCollectionNative.jni_Add1(this.getHandle(), name, aliasName, isTop);
		
		if (result) {
			fireAdded(new DatasetCollectionEvent(this, aliasName, count, false));
		}
		
		return result;
	}	

	/**
	 * <p>一次添加多个子数据集，避免循环调用 add(String name, String aliasName)。
	 * 当 add(String name, String aliasName) 不能够满足需求时，可以选择该重载，例如
	 * 要添加的别名所对应的名称与集合中已有子数据集的名称相同的情况。
	 * @param aliasNameAndName 需要添加的子数据集信息。
	 * @return 添加是否成功，如果成功则返回 true ，否则返回 false 。
	 */
 
	public boolean add(Map<String, String> aliasNameAndName) {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("add(Map<String, String> values)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
				
		// Keys are read as alias names and values as sub-dataset names. Names and aliases are
		// paired by position across the two arrays. Because many items may change at once, a
		// refresh event is fired instead of one added event per item.
		Object[] objKey = aliasNameAndName.keySet().toArray();
		// Both arrays take the map's size, and index i of one pairs with index i of the other. An
		// empty map sends two zero-length arrays to native code.
		String[] names = new String[objKey.length];
		String[] aliasNames = new String[objKey.length];
		
		for (int i = 0; i < objKey.length; ++i) {
			aliasNames[i] = (String) objKey[i];
			names[i] = aliasNameAndName.get(aliasNames[i]);
		}
		
		boolean result = DatasetGridCollectionNative.jni_Add2(this.getHandle(), names, aliasNames);
		
		if (result) {
			fireRequireRefresh(new DatasetCollectionRequireRefreshEvent(this));
		}
		
		return result;
	}

	/**
	 * <p>在集合中指定位置插入一个子数据集。
	 * <p>操作步骤概要描述： <br>
	 * 1、打开供被操作的数据源。 <br>
	 * 2、由打开的数据源获取需要被操作的 DatasetVector 对象。 <br>
	 * 3、利用 DatasetVector 的属性得到相应的 DatasetGridCollection 对象。 <br>
	 * 4、调用 DatasetGridCollection 对象的 insert 方法。
	 * @param name 子数据集名称，当参数为空或与数据源中已有子数据集重名时，不能添加到集合中。
	 * @param aliasName 别名，必须保证与栅格复合复分类数据集中的其它子数据集别名不重复，且与名称 name 的约束条件相同，否则，不能添加到集合中。
	 * @param index 新增加子数据集的插入位置。
	 * @return 插入是否成功，如果成功则返回 true ，否则返回 false 。
	 */
 
	public boolean insert(String name, String aliasName, int index) {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("insert(String name, String aliasName, int index)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		if(name.equals("") || aliasName.equals("")){
			String info = InternalResource.loadString("params", "Datasets_NameIsOccupied","data_resources");
			throw new java.lang.IllegalArgumentException(info);
		}
				
		// Unlike get(int), an index equal to the count is accepted. With three bands, 0 to 3 pass
		// and 4 throws IndexOutOfBoundsException. On success the added event carries the requested
		// index.
		if (index < 0 || index > this.getCount()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(info);
		}

		boolean result = DatasetGridCollectionNative.jni_Insert(this.getHandle(), name, aliasName, index);
		
		if (result) {
			fireAdded(new DatasetCollectionEvent(this, aliasName, index, false));
		}
		
		return result;
	}	

	/**
	 * <p>在当前栅格数据集集合中追加另一个栅格数据集集合中的子数据集。
	 * <p>操作步骤概要描述： <br>
	 * 1、打开供被操作的数据源。 <br>
	 * 2、由打开的数据源获取需要被操作的 DatasetGridCollection 对象。 <br>
	 * 3、得到一个另外的 DatasetGridCollection 对象。 <br>
	 * 4、调用需要被操作的 DatasetGridCollection 的 append 方法，将新得到的 DatasetGridCollection
	 * 对象做为参数传入。
	 * @param datasetGridCollection 需要追加的子数据集集合
	 * @return 追加子集合是否成功，如果成功则返回 true ，否则返回 false 。
	 */
 
	public boolean append(DatasetGridCollection datasetGridCollection) {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("append(DatasetGridCollection datasetCollection)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		// A null argument fails here with NullPointerException, and a disposed argument is
		// rejected. On success, append fires one refresh event rather than added events.
		if (datasetGridCollection.getHandle() == 0) {
			String info = InternalResource.loadString("datasetCollection", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(info);
		}
		
		boolean result = DatasetGridCollectionNative.jni_Append(this.getHandle(), datasetGridCollection.getHandle());
		
		if (result) {
			fireRequireRefresh(new DatasetCollectionRequireRefreshEvent(this));
		}
		
		return result;
	}

	/**
	 * <p>栅格数据集集合类删除子数据集操作，通过子数据集别名删除子数据集。
	 * @param aliasName 需要删除子数据集的别名
	 * @return 删除是否成功，如果成功则返回 true ，否则返回 false 
	 */
 
	public boolean remove(String aliasName) {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("remove(String aliasName)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}		
		
		boolean result = false;
		// The position is read before removal so that both the removing and the removed event
		// carry the place where the band was.
		int index = DatasetImageCollectionNative.jni_GetSubDatasetOrder(this.getHandle(), aliasName);		
		DatasetCollectionEvent event = new DatasetCollectionEvent(this, aliasName, index, false);
		
		// The same event object goes to every removing listener, and its cancel flag is read only
		// after all of them have run, so any one listener can stop the removal. When the removal
		// is cancelled, false is returned, native code is not called and no removed event fires.
		fireRemoving(event);
		if (!event.isCancel()) {
			result = DatasetGridCollectionNative.jni_Remove(this.getHandle(), aliasName);
			fireRemoved(new DatasetCollectionEvent(this, aliasName, index, false));
		}
		
		return result;
	}

	/**
	 * <p>栅格数据集集合类删除子数据集操作，通过子数据集索引值删除子数据集。
	 * @param index 需要删除子数据集的索引值。取值范围为 [0,count) ，其中 count 为集合的子数据集个数。
	 * @return 删除是否成功，如果成功则返回 true ，否则返回 false 
	 */
 
	public boolean remove(int index) {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("remove(int index)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
			
		boolean result = false;
		// The alias is read before removal so that both events can name the band about to go,
		// since it can no longer be looked up by index afterwards.
		String aliasName = DatasetImageCollectionNative.jni_GetAliasName(this.getHandle(), index);
		DatasetCollectionEvent event = new DatasetCollectionEvent(this, aliasName, index, false);
		
		fireRemoving(event);
		if (!event.isCancel()) {
			result = DatasetGridCollectionNative.jni_Remove1(this.getHandle(), index);
			fireRemoved(new DatasetCollectionEvent(this, aliasName, index, false));
		}
		
		return result;
	}

	/**
	 * <p>删除栅格数据集集合类中所有子数据集。
	 * @return 删除成功，返回 true ；失败返回 false 。
	 */
 
	public boolean removeAll() {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("removeAll()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
			
		boolean result = false;
		// If a removing-all listener cancels, the method returns false without touching native
		// data and without firing the removed-all event.
		DatasetCollectionRemoveAllEvent event = new DatasetCollectionRemoveAllEvent(this, false);
		
		fireRemovingAll(event);
		if (!event.isCancel()) {
			result = DatasetGridCollectionNative.jni_RemoveAll(this.getHandle());
			fireRemovedAll(new DatasetCollectionRemoveAllEvent(this, false));
		}
		
		return result;
	}

	/**
	 * <p>同步当前栅格数据集集合与其子数据集。
	 * <p>操作步骤概要描述： <br>
	 * 1、打开供被操作的数据源。 <br>
	 * 2、由打开的数据源获取需要被操作的 DatasetVector 对象。 <br>
	 * 3、利用 DatasetVector 的属性得到相应的 DatasetGridCollection 对象。 <br>
	 * 4、调用需要被操作的 
	 * DatasetGridCollection 的 synchronize 方法。
	 * @return 同步是否成功，如果成功则返回 true ，否则返回 false 。
	 */
 
	public boolean synchronize() {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("synchronize()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
			
		// On success, listeners receive one refresh event rather than added or removed events for
		// individual bands.
		boolean result = DatasetGridCollectionNative.jni_Synchronize(this.getHandle());
		
		if (result) {
			fireRequireRefresh(new DatasetCollectionRequireRefreshEvent(this));
		}
	
		return result;
	}

	/**
	 * <p>改变集合中子数据集的显示顺序。
	 * @param aliasName 指定子数据集的别名。
	 * @param index 子数据集要更换到的新位置。
	 * @return 如果移动顺序成功则返回 true ，否则返回 false 。
	 */
 
	public boolean changeOrder(String aliasName, int index) {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("changeOrder(String aliasName, int position)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		// The old position is read before the move so that the event carries both positions.
		// Moving the band at 0 to index 2 fires an event with 0 and 2. Nothing fires when native
		// code reports failure.
		int oldOrder = DatasetGridCollectionNative.jni_GetSubDatasetOrder(this.getHandle(), aliasName);
		boolean result = DatasetGridCollectionNative.jni_ChangeOrder(this.getHandle(), aliasName, index);
		
		if (result) {
			fireOrderChanged(new DatasetCollectionChangeOrderEvent(this, aliasName, oldOrder, index));
		}
		
		return result;
	}	

	/**
	 * <p>为栅格数据集集合建立金字塔，以解决打开大型文件时速度慢和浏览大型数据集时速度慢的问题。
	 * <p>已有金字塔时直接返回 true 。
	 * @return 创建金字塔是否成功，如果成功则返回 true，否则返回 false 。
	 */ 
	public boolean buildPyramid() {

		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String info = InternalResource.loadString("m_datasource", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}	

		boolean rtn = false;
		
		// An existing pyramid makes the method return true at once, without creating an event
		// handle or calling the native build.
		if(getHasPyramid()){
			rtn = true;
		}
		else {
			// A self event handle built around this object is created only for the build and
			// stored in the inherited field. Right after the native call returns,
			// clearSelfEventHandle releases it.
			m_selfEventHandle = DatasetGridCollectionNative.jni_NewSelfEventHandle(this);
			rtn = DatasetGridCollectionNative.jni_BuildPyramid(this.getHandle(), m_selfEventHandle);
			clearSelfEventHandle();
		}

		return rtn;
	}

	/**
	 * <p>为栅格数据集移除金字塔。
	 * @return 移除金字塔是否成功，如果成功则返回 true，否则返回 false 。
	 */ 
	public boolean removePyramid() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}

		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String info = InternalResource.loadString("m_datasource", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}

		return DatasetGridCollectionNative.jni_RemovePyramid(this.getHandle());
	}

	/**
	 * <p>为栅格数据集集合更新金字塔，对栅格数据集集合进行编辑操作后金字塔需要进行更新。
	 * @param value 引发栅格数据集集合金字塔更新的更新区域。
	 * @return 更新是否成功，如果成功则返回 true，否则返回 false 。
	 */ 
	public boolean updatePyramid(Rectangle2D value) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String info = InternalResource.loadString("m_datasource", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
				
		boolean rtn = false;
		// Passes the rectangle to native code as left, bottom, right and top. A null rectangle
		// fails here with NullPointerException after both liveness checks have passed.
		rtn = DatasetGridCollectionNative.jni_UpdatePyramid(this.getHandle(), value.getLeft(), value.getBottom(), value.getRight(), value.getTop());
		return rtn;
	}
	
	/**
	 * <p>判断是否是一个可用的别名，通过判断该名字在指定的数据源中是否被占用
	 * @param name 指定别名
	 * @return 如果是可用的别名则返回 true ，否则返回 false 
	 */ 
	public boolean isAvailableAliasName(String name) {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("isAvailableAliasName(String name)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String info = InternalResource.loadString("m_datasource", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
						
		// The datasource handle is passed along with the name, so availability is judged against
		// the owner as well as against this collection.
		return DatasetGridCollectionNative.jni_IsAvailableAliasName(this.getHandle(), m_datasource.getHandle(), name);
	}	
	
	/**
	 * <p>通过指定的名字得到一个可用的别名，通过该方法可以自动的得到一个和指定名称相近的可用别名
	 * @param name 指定别名
	 * @return 返回可用别名
	 */ 
	public String getAvailableAliasName(String name) {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("getAvailableAliasName(String name)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		
		if (m_datasource == null || m_datasource.getHandle() == 0) {
			String info = InternalResource.loadString("m_datasource", "Global_OwnerHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
						
		// As in isAvailableAliasName, the owner's handle goes to native code together with the
		// suggested name, and the result string comes back unchanged.
		return DatasetGridCollectionNative.jni_GetAvailableAliasName(this.getHandle(), m_datasource.getHandle(), name);
	}
	
	/**
	 * <p>重命名集合中的子数据集别名
	 * @param aliasName	旧别名的字符串 
	 * @param newAliasName 新别名的字符串
	 * @return 如果指定成功则返回 true ，否则返回 false 。
	 */ 
	public boolean rename(String aliasName, String newAliasName) {
		if(this.getHandle() == 0)
		{
			String info = InternalResource.loadString("rename(String aliasName,String newAliasName)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(info);
		}
		// Empty old or new aliases are rejected before any event fires. A null alias fails with
		// NullPointerException.
		if(aliasName.equals("") || newAliasName.equals("")){
			String info = InternalResource.loadString("params", "Datasets_NameIsOccupied","data_resources");
			throw new java.lang.IllegalArgumentException(info);
		}
		
		boolean result = false;		
		DatasetCollectionRenameEvent event = new DatasetCollectionRenameEvent(this, aliasName, newAliasName, false);
		
		// If a renaming listener cancels, no native rename happens, no renamed event fires and
		// false is returned.
		fireRenaming(event);
		if (!event.isCancel()) {
			result = DatasetGridCollectionNative.jni_Rename(this.getHandle(), aliasName, newAliasName);
			fireRenamed(new DatasetCollectionRenameEvent(this, aliasName, newAliasName, false));
		}
		
		return result;
	}		
	
	@Override
	protected void clearSelfEventHandle() {
		// Setting the field to zero after deletion makes a second call do nothing, because the
		// guard skips a zero handle.
		if (m_selfEventHandle != 0) {
			DatasetGridCollectionNative.jni_DeleteSelfEventHandle(m_selfEventHandle);
			m_selfEventHandle = 0;
		}
	}
	
	@Override
	protected void clearHandle() {
		// The cached clip-region and color wrappers have their handles cleared before this
		// object's handle is set to zero. No cached wrapper therefore outlives the handle it was
		// read from, and later getters throw on the zero handle.
		if (m_clipRegion != null) {
			m_clipRegion.clearHandle();
			m_clipRegion = null;
		}
		
		if (m_colors != null) {
			m_colors.clearHandle();
			m_colors = null;
		}
		
		this.setHandle(0);
	}	

	/**
	 * <p>增加数据集集合重命名前事件监听者。
	 * @param l 数据集集合重命名前监听者，是方法 datasetCollectionRename(DatasetCollectionRenameEvent arg) 回调的类对象。
	 */
 
	public synchronized void addRenamingListener(DatasetCollectionRenameListener l)
	{
		// The vector is created on the first registration. Adding a listener that is already
		// present is ignored, so each registered listener is called once per event.
		if(m_renamingListeners== null)
			m_renamingListeners = new Vector<DatasetCollectionRenameListener>();
		if(!m_renamingListeners.contains(l))
		{
			m_renamingListeners.add(l);
		}
	}
	
	/**
	 * <p>移除数据集集合重命名前事件监听者。
	 * @param l 数据集集合重命名前监听者，是方法 datasetCollectionRename(DatasetCollectionRenameEvent arg) 所在类的对象。
	 */
 
	public synchronized void removeRenamingListener(DatasetCollectionRenameListener l)
	{
		// Removing a listener that was never added, or removing before any listener was added,
		// does nothing.
		if(m_renamingListeners!= null && m_renamingListeners.contains(l))
		{
			m_renamingListeners.remove(l);
		}
	}
	
	/**
	 * <p>增加数据集集合重命名后事件监听者。
	 * @param l 数据集集合重命名后监听者，是方法 datasetCollectionRename(DatasetCollectionRenameEvent arg) 回调的类对象。
	 */
 
	public synchronized void addRenamedListener(DatasetCollectionRenameListener l)
	{
		if(m_renamedListeners== null)
			m_renamedListeners = new Vector<DatasetCollectionRenameListener>();
		if(!m_renamedListeners.contains(l))
		{
			m_renamedListeners.add(l);
		}
	}
	
	/**
	 * <p>移除数据集集合重命名后事件监听者。
	 * @param l 数据集集合重命名后监听者，是方法 datasetCollectionRename(DatasetCollectionRenameEvent arg) 所在类的对象。
	 */
 
	public synchronized void removeRenamedListener(DatasetCollectionRenameListener l)
	{
		if(m_renamedListeners!= null && m_renamedListeners.contains(l))
		{
			m_renamedListeners.remove(l);
		}
	}
	
	protected void fireRenaming(DatasetCollectionRenameEvent event) {
		if (this.m_renamingListeners != null) {
			// The loop walks a copy. A listener removed during dispatch does not change it, and a
			// listener added during dispatch is not called for this event.
			Vector<DatasetCollectionRenameListener> listeners = new Vector<DatasetCollectionRenameListener>(this.m_renamingListeners);
			int count = listeners.size();
			for(int i = 0; i < count; i ++)
			{
				listeners.elementAt(i).datasetCollectionRename(event);
			}			
		}
	}
	
	/**
	 * Renamed listeners receive a separate event instance from the renaming one, built with the
	 * same two aliases. Setting cancel on it has no effect on the rename.
	 */
	protected void fireRenamed(DatasetCollectionRenameEvent event) {
		if (this.m_renamedListeners!= null) {
			Vector<DatasetCollectionRenameListener> listeners = new Vector<DatasetCollectionRenameListener>(this.m_renamedListeners);
			int count = listeners.size();
			for(int i = 0; i < count; i ++)
			{
				listeners.elementAt(i).datasetCollectionRename(event);
			}			
		}
	}	
		
	/**
	 * <p>增加子数据集移除前事件监听者。
	 * @param l 子数据集移除前事件监听者，是方法 datasetCollection(DatasetCollectionEvent arg) 回调的类对象。
	 */
 
	public synchronized void addRemovingListener(DatasetCollectionListener l)
	{
		// Listeners registered here receive the cancellable event passed to fireRemoving. They are
		// therefore the ones able to veto remove(String) and remove(int).
		if(m_removingListeners== null)
			m_removingListeners = new Vector<DatasetCollectionListener>();
		if(!m_removingListeners.contains(l))
		{
			m_removingListeners.add(l);
		}
	}
	
	/**
	 * <p>移除子数据集移除前事件监听者。
	 * @param l 子数据集移除前事件监听者，是方法 datasetCollection(DatasetCollectionEvent arg) 所在类的对象。
	 */
 
	public synchronized void removeRemovingListener(DatasetCollectionListener l)
	{
		if(m_removingListeners!= null && m_removingListeners.contains(l))
		{
			m_removingListeners.remove(l);
		}
	}
	
	/**
	 * <p>增加子数据集移除后事件监听者。
	 * @param l 子数据集移除后事件监听者，是方法 datasetCollection(DatasetCollectionEvent arg) 回调的类对象。
	 */
 
	public synchronized void addRemovedListener(DatasetCollectionListener l)
	{
		// Removed listeners are called after the native removal attempt, with a new event that
		// carries the same alias and index as the removing event.
		if(m_removedListeners== null)
			m_removedListeners = new Vector<DatasetCollectionListener>();
		if(!m_removedListeners.contains(l))
		{
			m_removedListeners.add(l);
		}
	}
	
	/**
	 * <p>移除子数据集移除后事件监听者。
	 * @param l 子数据集移除后事件监听者，是方法 datasetCollection(DatasetCollectionEvent arg) 所在类的对象。
	 */
 
	public synchronized void removeRemovedListener(DatasetCollectionListener l)
	{
		if(m_removedListeners!= null && m_removedListeners.contains(l))
		{
			m_removedListeners.remove(l);
		}
	}	
		
	/**
	 * Like fireRenaming, this method is not synchronized. It dispatches over a copy taken at the
	 * start, so listener registration during dispatch affects only later events.
	 */
	protected void fireRemoving(DatasetCollectionEvent event) {
		if (this.m_removingListeners != null) {
			Vector<DatasetCollectionListener> listeners = new Vector<DatasetCollectionListener>(this.m_removingListeners);
			int count = listeners.size();
			for(int i = 0; i < count; i ++)
			{
				listeners.elementAt(i).datasetCollection(event);
			}			
		}
	}
	
	/**
	 * Called by both remove overloads after the native call, with the position and alias captured
	 * before the removal.
	 */
	protected void fireRemoved(DatasetCollectionEvent event) {
		if (this.m_removedListeners!= null) {
			Vector<DatasetCollectionListener> listeners = new Vector<DatasetCollectionListener>(this.m_removedListeners);
			int count = listeners.size();
			for(int i = 0; i < count; i ++)
			{
				listeners.elementAt(i).datasetCollection(event);
			}			
		}
	}		
	
	/**
	 * <p>增加子数据集全部移除前事件监听者。
	 * @param l 子数据集全部移除前事件监听者，是方法 datasetCollectionRemoveAll(DatasetCollectionRemoveAllEvent arg) 回调的类对象。
	 */
 
	public synchronized void addRemovingAllListener(DatasetCollectionRemoveAllListener l)
	{
		// A listener registered here can cancel removeAll by setting the cancel flag on the event
		// that all removing-all listeners share.
		if(m_removingAllListeners== null)
			m_removingAllListeners = new Vector<DatasetCollectionRemoveAllListener>();
		if(!m_removingAllListeners.contains(l))
		{
			m_removingAllListeners.add(l);
		}
	}
	
	/**
	 * <p>移除子数据集全部移除前事件监听者。
	 * @param l 子数据集全部移除前事件监听者，是方法 datasetCollectionRemoveAll(DatasetCollectionRemoveAllEvent arg) 所在类的对象。
	 */
 
	public synchronized void removeRemovingAllListener(DatasetCollectionRemoveAllListener l)
	{
		if(m_removingAllListeners!= null && m_removingAllListeners.contains(l))
		{
			m_removingAllListeners.remove(l);
		}
	}
	
	/**
	 * <p>增加子数据集全部移除后事件监听者。
	 * @param l 子数据集全部移除后事件监听者，是方法 datasetCollectionRemoveAll(DatasetCollectionRemoveAllEvent arg) 回调的类对象。
	 */
 
	public synchronized void addRemovedAllListener(DatasetCollectionRemoveAllListener l)
	{
		if(m_removedAllListeners== null)
			m_removedAllListeners = new Vector<DatasetCollectionRemoveAllListener>();
		if(!m_removedAllListeners.contains(l))
		{
			m_removedAllListeners.add(l);
		}
	}
	
	/**
	 * <p>移除子数据集全部移除后事件监听者。
	 * @param l 子数据集全部移除后事件监听者，是方法 datasetCollectionRemoveAll(DatasetCollectionRemoveAllEvent arg) 所在类的对象。
	 */
 
	public synchronized void removeRemovedAllListener(DatasetCollectionRemoveAllListener l)
	{
		if(m_removedAllListeners!= null && m_removedAllListeners.contains(l))
		{
			m_removedAllListeners.remove(l);
		}
	}	
	
	/**
	 * Every listener in the copy runs even after one has set the cancel flag, because removeAll
	 * reads the flag only after this loop finishes.
	 */
	protected void fireRemovingAll(DatasetCollectionRemoveAllEvent event) {
		if (this.m_removingAllListeners != null) {
			Vector<DatasetCollectionRemoveAllListener> listeners = new Vector<DatasetCollectionRemoveAllListener>(this.m_removingAllListeners);
			int count = listeners.size();
			for(int i = 0; i < count; i ++)
			{
				listeners.elementAt(i).datasetCollectionRemoveAll(event);
			}			
		}
	}
	
	/**
	 * Fired only when no removing-all listener cancelled, using a new event object.
	 */
	protected void fireRemovedAll(DatasetCollectionRemoveAllEvent event) {
		if (this.m_removedAllListeners!= null) {
			Vector<DatasetCollectionRemoveAllListener> listeners = new Vector<DatasetCollectionRemoveAllListener>(this.m_removedAllListeners);
			int count = listeners.size();
			for(int i = 0; i < count; i ++)
			{
				listeners.elementAt(i).datasetCollectionRemoveAll(event);
			}			
		}
	}	
		
	/**
	 * <p>增加子数据集添加后事件监听者。
	 * @param l 子数据集添加后事件监听者，是方法 datasetCollection(DatasetCollectionEvent arg) 回调的类对象。
	 */
 
	public synchronized void addAddedListener(DatasetCollectionListener l)
	{
		// Added listeners hear only adds and inserts of a single item. The map overload of add and
		// the append method fire a refresh event instead.
		if(m_addedListeners== null)
			m_addedListeners = new Vector<DatasetCollectionListener>();
		if(!m_addedListeners.contains(l))
		{
			m_addedListeners.add(l);
		}
	}
	
	/**
	 * <p>移除子数据集添加后事件监听者。
	 * @param l 子数据集添加后事件监听者，是方法 datasetCollection(DatasetCollectionEvent arg) 所在类的对象。
	 */
 
	public synchronized void removeAddedListener(DatasetCollectionListener l)
	{
		if(m_addedListeners!= null && m_addedListeners.contains(l))
		{
			m_addedListeners.remove(l);
		}
	}	
	
	/**
	 * The event carries the alias and the position chosen by the calling add or insert method. It
	 * fires only after native success.
	 */
	protected void fireAdded(DatasetCollectionEvent event) {
		if (this.m_addedListeners != null) {
			Vector<DatasetCollectionListener> listeners = new Vector<DatasetCollectionListener>(this.m_addedListeners);
			int count = listeners.size();
			for(int i = 0; i < count; i ++)
			{
				listeners.elementAt(i).datasetCollection(event);
			}			
		}
	}
	
	/**
	 * <p>添加显示顺序改变时事件监听者。
	 * @param l 显示顺序改变时事件监听者，是方法 datasetCollectionChangeOrder(DatasetCollectionChangeOrderEvent arg) 回调的类对象。
	 */
 
	public synchronized void addOrderChangedListener(DatasetCollectionChangeOrderListener l)
	{
		// Order-changed listeners hear only changeOrder calls that native code reports as
		// successful.
		if(m_orderChangedListeners== null)
			m_orderChangedListeners = new Vector<DatasetCollectionChangeOrderListener>();
		if(!m_orderChangedListeners.contains(l))
		{
			m_orderChangedListeners.add(l);
		}
	}
	
	/**
	 * <p>移除显示顺序改变时事件监听者。
	 * @param l 显示顺序改变时事件监听者，是方法 datasetCollectionChangeOrder(DatasetCollectionChangeOrderEvent arg) 所在类的对象。
	 */
 
	public synchronized void removeOrderChangedListener(DatasetCollectionChangeOrderListener l)
	{
		if(m_orderChangedListeners!= null && m_orderChangedListeners.contains(l))
		{
			m_orderChangedListeners.remove(l);
		}
	}
	
	/**
	 * Each event carries the alias together with the old and the new position read by changeOrder.
	 */
	protected void fireOrderChanged(DatasetCollectionChangeOrderEvent event) {
		if (this.m_orderChangedListeners != null) {
			Vector<DatasetCollectionChangeOrderListener> listeners = new Vector<DatasetCollectionChangeOrderListener>(this.m_orderChangedListeners);
			int count = listeners.size();
			for(int i = 0; i < count; i ++)
			{
				listeners.elementAt(i).datasetCollectionChangeOrder(event);
			}			
		}
	}			
	
	/**
	 * <p>添加进行了一次间接的操作后调用该事件。
	 * @param l 进行了一次间接的操作后调用事件监听者，是方法 datasetCollectionRequireRefresh(DatasetCollectionRequireRefreshEvent arg) 回调的类对象。
	 */
 
	public synchronized void addRequireRefreshListener(DatasetCollectionRequireRefreshListener l)
	{
		// Refresh listeners are told after a successful add(Map), append or synchronize, the calls
		// that can change several bands at once.
		if(m_requireRefreshListeners== null)
			m_requireRefreshListeners = new Vector<DatasetCollectionRequireRefreshListener>();
		if(!m_requireRefreshListeners.contains(l))
		{
			m_requireRefreshListeners.add(l);
		}
	}
	
	/**
	 * <p>移除进行了一次间接的操作后调用事件监听者。
	 * @param l 进行了一次间接的操作后调用事件监听者，是方法 datasetCollectionRequireRefresh(DatasetCollectionRequireRefreshEvent arg) 所在类的对象。
	 */
 
	public synchronized void removeRequireRefreshListener(DatasetCollectionRequireRefreshListener l)
	{
		if(m_requireRefreshListeners!= null && m_requireRefreshListeners.contains(l))
		{
			m_requireRefreshListeners.remove(l);
		}
	}	
	
	/**
	 * Refresh events carry only this collection, so listeners must requery the count and aliases
	 * to see what changed.
	 */
	protected void fireRequireRefresh(DatasetCollectionRequireRefreshEvent event) {
		if (this.m_requireRefreshListeners != null) {
			Vector<DatasetCollectionRequireRefreshListener> listeners = new Vector<DatasetCollectionRequireRefreshListener>(this.m_requireRefreshListeners);
			int count = listeners.size();
			for(int i = 0; i < count; i ++)
			{
				listeners.elementAt(i).datasetCollectionRequireRefresh(event);
			}			
		}
	}		
	
	/**
	 * Cached clip-region wrapper shared by all callers of getClipRegion. It is null until the
	 * first successful read, and again after setClipRegion(null) or clearHandle.
	 */
	private GeoRegion m_clipRegion=null;
    /**
     * Cached color-table wrapper. It is set to null after setColorTable or clearHandle so that the
     * next getColorTable builds a new wrapper.
     */
    private Colors m_colors = null;
    /**
     * Each listener vector stays null until its first listener is added, and every fire and remove
     * method checks for null before using it.
     */
    private Vector<DatasetCollectionRenameListener> m_renamedListeners;
    private Vector<DatasetCollectionRenameListener> m_renamingListeners;
    private Vector<DatasetCollectionListener> m_addedListeners;
    private Vector<DatasetCollectionListener> m_removingListeners;
    private Vector<DatasetCollectionListener> m_removedListeners;
    private Vector<DatasetCollectionChangeOrderListener> m_orderChangedListeners;
    private Vector<DatasetCollectionRemoveAllListener> m_removingAllListeners;
    private Vector<DatasetCollectionRemoveAllListener> m_removedAllListeners;
    private Vector<DatasetCollectionRequireRefreshListener> m_requireRefreshListeners;
	
}
