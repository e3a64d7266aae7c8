/*
 * Wrapper around a native coded-value domain held through a handle inherited from Domain. Each
 * constructor creates the native object via CodeDomainNative, and the list constructor passes its
 * CodeInfo entries as an array of their handles. Every member first rejects a zero handle. The
 * index-based methods bound-check against getCodeCount, which fetches the full entry list from
 * native, so each check builds a wrapper per entry. Returned CodeInfo objects are new wrappers
 * around handles supplied by native.
 */
package com.torrerio.data;

import java.util.ArrayList;

/**
 * 编码属性域 CodeDomain 类用于描述字段值域为编码类型的属性字段。<br>
 * 
 * 属性域是附加在数据集字段上的元数据，用于描述字段的取值范围等属性。
 */

public class CodeDomain extends Domain {

	CodeDomain(long handle) {
		if (0 == handle) {
			String sInfo = InternalResource.loadString("handle", "Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(sInfo);
		}
		// A zero handle is rejected above, so the domain never starts out without a native object.
		setHandle(handle);
	}

	protected CodeDomain() {
		// Gives subclasses an empty native domain.
		setHandle(CodeDomainNative.jni_New());
	}

	/**
	 * 构建一个编码属性域。
	 * 
	 * @param id
	 *            编码属性域 ID。
	 * @param domainName
	 *            编码属性域名称。
	 * @param domainDescription
	 *            编码属性域的描述信息。
	 * @param fieldType
	 *            编码属性域所对应的字段类型。
	 */
	public CodeDomain(int id, String domainName, String domainDescription, FieldType fieldType) {
		// The field type is passed as its numeric value(). A zero result means native creation
		// failed, which is reported with the disposed-object message.
		long handle = CodeDomainNative.jni_New3(id, domainName, domainDescription, fieldType.value());
		if (handle == 0) {
			String sInfo = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(sInfo);
		}
		setHandle(handle);
	}

	/**
	 * 使用指定的编码信息构建一个编码属性域。
	 * 
	 * @param id
	 *            编码属性域 ID。
	 * @param domainName
	 *            编码属性域名称。
	 * @param description
	 *            编码属性域的描述信息。
	 * @param fieldType
	 *            编码属性域所对应的字段类型。
	 * @param codeinfos
	 *            编码信息列表。
	 */
	public CodeDomain(int id, String domainName, String description, FieldType fieldType, ArrayList<CodeInfo> codeinfos) {
		// Handles are copied in list order. Any disposed entry stops construction before the
		// native call, and a null list or null element throws NullPointerException.
		long[] lCodeInfos = new long[codeinfos.size()];
		for (int i = 0; i < codeinfos.size(); i++) {
			if (codeinfos.get(i).getHandle() == 0) {
				String sInfo = InternalResource.loadString("",
						"Handle_ObjectHasBeenDisposed", "data_resources");
				throw new IllegalArgumentException(sInfo);
			} else {
				lCodeInfos[i] = codeinfos.get(i).getHandle();
			}
		}
		long handle = CodeDomainNative.jni_New2(id, domainName, description, fieldType.value(), lCodeInfos);
		if (handle == 0) {
			String sInfo = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(sInfo);
		}
		setHandle(handle);
	}

	/**
	 * 返回当前属性域中属性值的数目。
	 * 
	 * @return 属性域中属性值的数目。
	 */
	public int getCodeCount() {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(sInfo);
		}

		// The count is the length of the full array from getCodeInfos, so each call wraps every
		// entry.
		CodeInfo[] codeinfos = getCodeInfos();
		return codeinfos.length;
	}

	/**
	 * 获取该属性域中的所有属性值。
	 * 
	 * @return 编码属性域中的属性值。
	 */
	public CodeInfo[] getCodeInfos() {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(sInfo);
		}
		long[] lCodeInfos = CodeDomainNative.jni_GetCodeInfos(getHandle());
		CodeInfo[] codeinfos = new CodeInfo[lCodeInfos.length];
		// One wrapper per native handle, in native order. An empty domain gives an empty array,
		// not null.
		for (int i = 0; i < lCodeInfos.length; i++) {
			codeinfos[i] = new CodeInfo(lCodeInfos[i]);
		}
		return codeinfos;
	}

	/**
	 * 返回编码属性域中指定位置索引的编码信息。
	 * 
	 * @param index
	 *            用于指定编码属性域中位置的索引。
	 * @return 用于指定编码属性域中位置的索引的属性值。
	 */
	public CodeInfo get(int index) {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(sInfo);
		}
		// Valid indexes run from 0 to count minus 1. With 3 entries, 0 to 2 pass and 3 throws.
		if (index < 0 || index >= getCodeCount()) {
			String sInfo = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(sInfo);
		}
		long handle = CodeDomainNative.jni_Get(getHandle(), index);
		return new CodeInfo(handle);
	}

	/**
	 * 添加单个编码信息。
	 * 
	 * @param codeinfo
	 *            要添加的编码信息。
	 * @return 如果添加成功 true；否则，false。
	 */
	public boolean add(CodeInfo codeinfo) {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(sInfo);
		}
		// A null argument returns false, whereas a disposed CodeInfo throws.
		if (null == codeinfo) {
			return false;
		}
		if (codeinfo.getHandle() == 0) {
			String sInfo = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(sInfo);
		}
		return CodeDomainNative.jni_Add(getHandle(), codeinfo.getHandle());
	}

	/**
	 * 追加代码信息。
	 * 
	 * @param codeinfos
	 *            代码信息列表
	 */
	public void append(CodeInfo[] codeinfos) {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(sInfo);
		}
		// A null array is ignored. A disposed element rejects the whole batch before anything is
		// appended, and a null element throws NullPointerException.
		if (null == codeinfos) {
			return;
		}
		long[] lCodeInfos = new long[codeinfos.length];
		for (int i = 0; i < codeinfos.length; i++) {
			if (codeinfos[i].getHandle() == 0) {
				String sInfo = InternalResource.loadString("",
						"Handle_ObjectHasBeenDisposed", "data_resources");
				throw new IllegalArgumentException(sInfo);
			} else {
				lCodeInfos[i] = codeinfos[i].getHandle();
			}
		}
		CodeDomainNative.jni_Append(getHandle(), lCodeInfos);
	}

	/**
	 * 用指定对象替换编码属性域中指定位置索引的编码对象。
	 * 
	 * @param index
	 *            用于指定编码属性域中位置的索引。
	 * @param codeinfo
	 *            指定的编码信息对象。
	 * @return 替换成功返回 true；否则返回 false。
	 */
	public boolean set(int index, CodeInfo codeinfo) {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(sInfo);
		}
		// Null is checked before the index, so set(-1, null) returns false rather than throwing.
		if (null == codeinfo) {
			return false;
		}
		if (index < 0 || index >= getCodeCount()) {
			String sInfo = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(sInfo);
		}
		if (codeinfo.getHandle() == 0) {
			String sInfo = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(sInfo);
		}
		return CodeDomainNative.jni_Set(getHandle(), index, codeinfo.getHandle());
	}

	/**
	 * 移除编码属性中指定位置索引的编码对象。
	 * 
	 * @param index
	 *            用于指定编码属性域中位置的索引。
	 */
	public void remove(int index) {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(sInfo);
		}
		// The same index range as get applies: 0 up to count minus 1.
		if (index < 0 || index >= getCodeCount()) {
			String sInfo = InternalResource.loadString("index",
					"Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(sInfo);
		}
		CodeDomainNative.jni_Remove(getHandle(), index);
	}

	/**
	 * 清除编码属性域中所有编码对象。
	 */
	public void clear() {
		if (getHandle() == 0) {
			String sInfo = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(sInfo);
		}
		CodeDomainNative.jni_RemoveAll(getHandle());
	}

}
