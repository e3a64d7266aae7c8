/*
 * Keeps a Java list of BookMark wrappers in step with a native bookmark collection belonging to a
 * Map, so that list position i holds the wrapper for native index i. Reads by index come from the
 * list, while counts, name lookups and name checks go to BookMarksNative. Adding or inserting
 * hands ownership to the collection by marking the bookmark undisposable; removing or replacing
 * hands it back by marking it disposable again. clear, refreshItemList and cleanHandle instead
 * zero the wrappers' handles so they can no longer be used.
 */
package com.torrerio.mapping;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>功能：书签集合类。</p>
 * <p>详细描述：该类主要用于管理地图的书签，一个地图书签对应地图的一个固定视图，主要用于将项目工程上显示的地图状态记录下来，以便跳至该状态。
 * </p>
 */
public class BookMarks extends InternalHandle {
	/**
	 * Cache of wrappers whose order must match the native collection; add, insert, set and remove
	 * update it only after the native call reports success.
	 */
	private ArrayList<BookMark> m_listBookMarks;
	private Map m_map;
    /**
     * Shares the owning map's lock object rather than creating its own.
     */
    ReentrantLock m_lock;
	
	BookMarks(long handle,Map map)
	{
		setHandle(handle);
		m_map=map;
		// The map must be non-null here, since its lock is read immediately.
		m_lock=m_map.m_lock;
		m_listBookMarks=new ArrayList<BookMark>();	
		// The list is empty at this point, so refreshItemList only builds one non-owning wrapper
		// per existing native bookmark.
		refreshItemList();
	}
	
	/**
	 * 获取地图书签集合中书签的个数。
	 * @return int型，书签总数。
	 */
	public int getCount() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("getCount()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		return BookMarksNative.jni_GetCount(getHandle());
	}

	/**
	 * 将给定的书签添加至此集合的尾部。
	 * @param bookMark —— BookMark型，该书签要添加到集合中。
	 * @return int型，得到书签在集合中的索引值；书签已在集合中或添加失败时返回 -1。
	 */
	public int add(BookMark bookMark) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("add()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		if (bookMark == null) {
			String info = InternalResource.loadString("bookMark","Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(info);
		}
		long mapHandle = InternalHandle.getHandle(bookMark);
		if (mapHandle == 0) {
			// 给定的书签对象已被释放
			String info = InternalResource.loadString("bookMark","Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		
		int index=-1;
		// A bookmark already in the list returns -1 without touching the native side, so adding
		// the same wrapper twice cannot create a second entry.
		if(indexOf(bookMark)>-1){
			return index;
		}
		
		int result = BookMarksNative.jni_Add(getHandle(), mapHandle);
		if (result > -1) {
			// Only after the native add succeeds is the bookmark made undisposable and appended,
			// so its list position matches the native index returned.
			InternalHandleDisposable.setIsDisposable(bookMark, false);
			m_listBookMarks.add(bookMark);
		}
		
		return result;
	}

	/**
	 * 将指定的书签插入集合的指定位置。
	 * @param nIndex —— int型，要插入的位置。
	 * @param bookMark —— BookMark型，要在集合中设置的书签。
	 * @return boolean型，该方法用于将指定书签插入到集合中。插入成功返回 True，插入失败返回 False。
	 */
	public boolean insert(int nIndex, BookMark bookMark) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("insert()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		// Valid positions run from 0 to count-1, e.g. with 3 bookmarks 0 to 2 are accepted and 3
		// throws, so appending at the end goes through add instead.
		if (nIndex < 0 || nIndex >= this.getCount()) {
			String info = InternalResource.loadString("index","Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(info);
		}
		if (bookMark == null) {
			String info = InternalResource.loadString("bookMark","Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(info);
		}
		long mapHandle = InternalHandle.getHandle(bookMark);
		if (mapHandle == 0) {
			// 给定的书签对象已被释放
			String info = InternalResource.loadString("bookMark","Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		
		int index=-1;
		index=indexOf(bookMark);
		if(index>-1){
			return false;
		}
		
		boolean result = BookMarksNative.jni_Insert(getHandle(), nIndex, mapHandle);
		if (result) {
			InternalHandleDisposable.setIsDisposable(bookMark, false);
			// Inserting into the list at the same position shifts later wrappers exactly as the
			// native items are shifted.
			m_listBookMarks.add(nIndex, bookMark);
		}
		return result;
	}

	/**
	 * 获取书签集合中索引为 Index 的书签对象。
	 * @param nIndex —— int 型，指定的书签对象的索引值。
	 * @return BookMark 型，指定的书签对象。
	 */
	public BookMark get(int nIndex) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("get()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		if (nIndex < 0 || nIndex >= this.getCount()) {
			String info = InternalResource.loadString("index","Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(info);
		}
		// Returns the cached wrapper, so repeated calls for the same index give the same object
		// rather than a new one.
		return m_listBookMarks.get(nIndex);
	}

	/**
	 * 通过书签名称获取地图书签。
	 * @param bookMarkName —— String 型，获取特定名称的书签对象。
	 * @return BookMark 型，指定名称的书签对象。
	 */
	public BookMark get(String bookMarkName) {
		if(bookMarkName == null || bookMarkName == "")
		{
			String info = InternalResource.loadString("bookMark","Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(info);
		}
		// The name is resolved natively; an unknown name yields -1, and ArrayList.get then throws
		// IndexOutOfBoundsException.
		int index = this.indexOf(bookMarkName);
		return m_listBookMarks.get(index);
	}

	/**
	 * 替换集合中指定索引对应的地图书签对象。
	 * @param nIndex —— int 型，要替换的索引值。
	 * @param bookMark —— BookMark 型，书签对象。 
	 * @return boolean 型，如果替换成功则返回 true，否则返回 false。
	 */
	public boolean set(int nIndex, BookMark bookMark) {
		// The getCount call in this range check also throws IllegalStateException when the
		// collection's handle is zero.
		if (nIndex < 0 || nIndex >= this.getCount()) {
			String info = InternalResource.loadString("index","Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(info);
		}
		if(bookMark == null)
		{
			String info = InternalResource.loadString("bookMark","Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(info);
		}
		long bookMarkHandle = InternalHandle.getHandle(bookMark);
		boolean result =BookMarksNative.jni_Set(getHandle(), nIndex, bookMarkHandle);
		if(result){
			// The replaced bookmark is released back to the caller. The new one is owned by the
			// collection, as in add and insert.
			InternalHandleDisposable.setIsDisposable(this.get(nIndex), true);
			InternalHandleDisposable.setIsDisposable(bookMark, false);
			// The list slot is overwritten only after the get above has released the old wrapper,
			// since that get reads the slot still holding the replaced bookmark.
			m_listBookMarks.set(nIndex, bookMark);
		}
		return result;
	}

	/**
	 * 判断指定的地图书签对象索引值。
	 * @param bookMark —— BookMark 型，要判断的书签对象。
	 * @return 指定的书签对象索引值，如果未找到，则返回-1。
	 */
	public int indexOf(BookMark bookMark) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("indexOf()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		if (bookMark == null) {
			String info = InternalResource.loadString("bookMark","Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(info);
		}
		long mapHandle = InternalHandle.getHandle(bookMark);
		if (mapHandle == 0) {
			String info = InternalResource.loadString("bookMark","Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(info);
		}
		int result=-1;
		// Searches the Java list rather than the native side, so it finds only wrappers this
		// collection holds, e.g. those added here or built by refreshItemList.
		result = m_listBookMarks.indexOf(bookMark);
		return result;
	}

	/**
	 * 判断具有指定名称的书签对象的索引。
	 * @param strBookMarkName —— String 型，书签对象名称。
	 * @return 指定名称的书签对象的索引，如果未找到，则返回-1。
	 */
	public int indexOf(String strBookMarkName) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("indexOf()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		if(strBookMarkName == null)
		{
			String info = InternalResource.loadString("bookMark","Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(info);
		}
		// Resolved by the native collection, so it reflects native names even though object
		// lookups use the Java list.
		return BookMarksNative.jni_IndexOf(getHandle(), strBookMarkName);
	}

	/**
	 * 删除此集合中指定索引处的书签对象。
	 * @param nIndex —— int 型，要删除的书签对象索引。
	 * @return boolean 型，如果删除不成功则返回 false，否则返回 true。
	 */
	public boolean remove(int nIndex) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("remove()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		if (nIndex < 0 || nIndex >= this.getCount()) {
			String info = InternalResource.loadString("index","Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(info);
		}
		boolean result = BookMarksNative.jni_Remove(getHandle(), nIndex);
		if(result){
			// The removed wrapper is made disposable again, so the caller who still holds it may
			// dispose the native bookmark.
			InternalHandleDisposable.setIsDisposable(m_listBookMarks.get(nIndex), true);
			m_listBookMarks.remove(nIndex);
		}
		return result;
	}

	/**
	 * 删除此集合中按指定名称命名的书签对象。
	 * @param strBookMarkName —— String 型，要删除的书签对象名称。
	 * @return boolean 型，如果删除不成功则返回 false，否则返回 true。
	 */
	public boolean remove(String strBookMarkName) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("remove()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		if(strBookMarkName == null)
		{
			String info = InternalResource.loadString("bookMark","Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(info);
		}
		// The index must be taken before the native removal, because afterwards the name no longer
		// resolves to the entry whose wrapper has to be released.
		int nIndex = indexOf(strBookMarkName);
		
		boolean result = BookMarksNative.jni_Remove(getHandle(), strBookMarkName);
		if(result){
			InternalHandleDisposable.setIsDisposable(m_listBookMarks.get(nIndex), true);
			m_listBookMarks.remove(nIndex);
		}
		return result;
	}

	/**
	 * 清除此集合中的所有地图书签。
	 */
	public void clear() {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("clear()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		// Unlike remove, the cleared wrappers are not handed back; their handles are zeroed, so
		// any reference a caller kept now throws IllegalStateException on use.
		BookMarksNative.jni_RemoveAll(getHandle());
		if(m_listBookMarks!=null)
		{
			for(BookMark bookMark:m_listBookMarks)
			{
				if(bookMark!=null)
					bookMark.clearHandle();
			}
		}
		m_listBookMarks.clear();
	}

	/**
	 * 用于判断指定的书签名是否可用，如果已经存在同样名称的书签，则该名字为不可用。
	 * @param strBookMarkName —— String 型，书签名称。
	 * @return boolean 型，如果为可用的书签名，则为 true，否则为 false。
	 */
	public boolean isAvailableName(String strBookMarkName) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("isNameExisted(String name)","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		if(strBookMarkName == null)
		{
			String info = InternalResource.loadString("isNameExisted","Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(info);
		}
		return BookMarksNative.jni_IsAvailableName(getHandle(), strBookMarkName);
	}

	/**
	 * 基于指定的名称，获取可用的书签名。
	 * @param strBookMarkName —— String 型，基于的书签名称。
	 * @return String型，书签名称，如果基于存在同样名称的书签，将会自动生成新的可用书签名。
	 */
	public String getAvailableName(String strBookMarkName) {
		if (getHandle() == 0) {
			String info = InternalResource.loadString("isNameExisted(String name)","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		if(strBookMarkName == null)
		{
			String info = InternalResource.loadString("isNameExisted","Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(info);
		}
		return BookMarksNative.jni_GetAvailableName(getHandle(), strBookMarkName);
	}
	
	/**
	 * Detaches every current wrapper, then queries the native collection index by index and wraps
	 * each handle with the non-owning BookMark constructor, restoring the list-to-native index
	 * alignment.
	 */
	protected void refreshItemList(){

		for(BookMark bookMark:m_listBookMarks){
			bookMark.clearHandle();
		}
		m_listBookMarks.clear();
		
		int count=this.getCount();
		for(int index=0;index<count;index++){
			long bookMarkHandle=BookMarksNative.jni_Get(getHandle(), index);
			BookMark bookMark=new BookMark(bookMarkHandle);
			m_listBookMarks.add(bookMark);
		}
	}
	
	/**
	 * Detaches all wrappers and then zeroes this collection's own handle, after which methods that
	 * check the handle throw IllegalStateException.
	 */
	protected void cleanHandle()
	{
		if(m_listBookMarks!=null)
		{
			for(BookMark bookMark:m_listBookMarks)
			{
				if(bookMark!=null)
					bookMark.clearHandle();
			}
		}
		m_listBookMarks.clear();
		
		//清空集合的handle
		setHandle(0);
	}

	/**
	 * Package factory that builds the collection for a map handle; the constructor immediately
	 * populates the cached list.
	 */
	protected static BookMarks createInstance(long handle,Map map){
		return new BookMarks(handle,map);
	}
}
