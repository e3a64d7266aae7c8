package com.torrerio.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the native engine's Java API: an ordered collection of field descriptions; names are
 * matched without regard to case. Lists that the engine holds are copied from it through
 * FieldInfosNative.
 */
public class FieldInfos extends InternalHandleDisposable implements Iterable<FieldInfo> {
	private final List<FieldInfo> m_fieldInfos = new ArrayList<FieldInfo>();

	public FieldInfos() {
	}

	/** Copies the field descriptions of a native field list, such as a recordset's. */
	public FieldInfos(long handle) {
		setHandle(handle, false);
		for (FieldInfo fieldInfo : FieldInfosNative.jni_ToArray(handle)) {
			m_fieldInfos.add(fieldInfo);
		}
	}

	public FieldInfos(FieldInfo[] fieldInfos) {
		for (FieldInfo fieldInfo : fieldInfos) {
			add(fieldInfo);
		}
	}

	public int getCount() {
		return m_fieldInfos.size();
	}

	public FieldInfo get(int index) {
		return m_fieldInfos.get(index);
	}

	public FieldInfo get(String name) {
		int index = indexOf(name);
		return index < 0 ? null : m_fieldInfos.get(index);
	}

	public int indexOf(String name) {
		for (int i = 0; i < m_fieldInfos.size(); i++) {
			if (m_fieldInfos.get(i).getName() != null && m_fieldInfos.get(i).getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	public int add(FieldInfo fieldInfo) {
		m_fieldInfos.add(fieldInfo);
		return m_fieldInfos.size() - 1;
	}

	public boolean remove(int index) {
		m_fieldInfos.remove(index);
		return true;
	}

	public boolean remove(String name) {
		int index = indexOf(name);
		if (index < 0) {
			return false;
		}
		m_fieldInfos.remove(index);
		return true;
	}

	public void clear() {
		m_fieldInfos.clear();
	}

	public FieldInfo[] toArray() {
		return m_fieldInfos.toArray(new FieldInfo[m_fieldInfos.size()]);
	}

	public void dispose() {
		m_fieldInfos.clear();
		super.dispose();
	}

	@Override
	public Iterator<FieldInfo> iterator() {
		return m_fieldInfos.iterator();
	}
}
