/*
 * Wraps one native link-item object behind a long handle kept by the base class, and every public
 * accessor first rejects a zero handle with IllegalStateException before calling LinkItemNative.
 * The three multi-valued properties (link fields, primary keys, foreign keys) cross to native code
 * as a single string joined and split on ";". Connection info is a lazily built wrapper cached in
 * m_connectionInfo; clearHandle and refreshHandle drop that cache so the next read builds it again
 * from the current handle. Handles created here go to setHandle with true, handles supplied from
 * outside with false, and dispose refuses when getIsDisposable is false.
 */
package com.torrerio.data;

/**
 * <p>
 * 数据集表间关联对象。<br>
 * 数据集表间关联是指按一定的规则建立数据集与数据集间属性表的连接关系。该连接通路一旦建立，相应的属性表内数据便
 * 在符号化、查询时方便地参与运算。例如当数据 A 表间关联了数据 B 之后，A 的属性字段内容也变成了 A、B 的属性字段内容。
 * 
 * 创建数据集的表间关联之后，可以在专题图生成及查询中使用被链接表的数据。
 * 在查询空间对象时，除源表之外可以同时按被链接表的字段值查询对象。<br>
 * <p>
 * 表间关联需要指定关联表名称、关联表所在数据源的连接信息、关联字段、关联过滤条件等参数。
 * </p>
 */

public class LinkItem extends InternalHandleDisposable {

	/**
	 * Cached wrapper around the native connection info of this item; null until the first
	 * getConnectionInfo call, and reset to null by clearHandle and refreshHandle.
	 */
	private DatasourceConnectionInfo m_connectionInfo = null;

	/**
	 * @brief 构造函数
	 */
	public LinkItem() {
		// reset runs after the handle is set because it calls getConnectionInfo, which needs a
		// nonzero handle; as a side effect it fills the m_connectionInfo cache.
		setHandle(LinkItemNative.jni_New(), true);
		reset();
	}

	/**
	 * Wraps a native object owned elsewhere, such as an entry of a LinkItems collection; because
	 * it is registered with false, calling dispose on this wrapper throws
	 * UnsupportedOperationException.
	 */
	LinkItem(long handle) {
		setHandle(handle, false);
	}

	/**
	 * Copy constructor used by LinkItems.toArray: a null or disposed source is rejected before any
	 * native call, and the copy owns a separate native clone.
	 */
	LinkItem(LinkItem value) {
		if (value == null) {
			String message = InternalResource.loadString("linkItem",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		if (value.getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"linkItem",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		// A zero handle from the clone call means the native copy failed, so construction stops
		// here instead of producing a wrapper with a zero handle.
		long handle = LinkItemNative.jni_Clone(value.getHandle());
		if (handle == 0) {
			String message = InternalResource.loadString("handle",
					"Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		setHandle(handle, true);

		makeSureNativeObjectLive(value);
	}

	/**
	 * @brief 获取表间关联的名称。
	 * @return 返回表间关联的名称。
	 */
	public String getName() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return LinkItemNative.jni_GetName(getHandle());
	}

	/**
	 * @brief 设置表间关联的名称。
	 * @param value 表间关联的名称。
	 */
	public void setName(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// A null name is stored as an empty string; setForeignTable and setLinkFilter apply the
		// same rule.
		if (value == null) {
			value = "";
		}
		LinkItemNative.jni_SetName(getHandle(), value);
	}

	/**
	 * @brief 获取关联表名称。
	 * @return 返回被关联的表名。
	 */
	public String getForeignTable() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return LinkItemNative.jni_GetForeignTable(getHandle());
	}

	/**
	 * @brief 设置关联表名称。
	 * @param value 被关联的关联表名称。
	 */
	public void setForeignTable(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (value == null) {
			value = "";
		}
		LinkItemNative.jni_SetForeignTable(getHandle(), value);
	}

	/**
	 * @brief 获取关联表所在的数据源连接信息。
	 * @return 返回的 DatasourceConnectionInfo 表示被链接表所在的数据源连接信息。
	 */
	public DatasourceConnectionInfo getConnectionInfo() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The wrapper is built once, so repeated calls return the same DatasourceConnectionInfo
		// object until the handle is cleared or refreshed.
		if (m_connectionInfo == null) {
			long handle = LinkItemNative.jni_GetConnectionInfo(getHandle());
			m_connectionInfo = new DatasourceConnectionInfo(handle);
		}

		return m_connectionInfo;
	}

	/**
	 * @brief 设置链接表所在的数据源连接信息。
	 * @param value 数据源的连接信息。
	 */
	public void setConnectionInfo(DatasourceConnectionInfo value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (value == null) {
			String message = InternalResource.loadString("value",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		if (value.getHandle() == 0) {
			String message = InternalResource
					.loadString(
							"value",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The target of the native call is the handle of this item's own connection-info wrapper,
		// not this item's handle, so the cached wrapper stays in place rather than being replaced
		// by value.
		LinkItemNative.jni_SetConnectionInfo(getConnectionInfo().getHandle(),
				value.getHandle());

		makeSureNativeObjectLive(value);

	}

	/**
	 * @brief 获取对源表(链接数据集所在的表)要执行的过滤表达式。
	 * @return 返回对源表要执行的过滤表达式。
	 */
	public String getLinkFilter() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return LinkItemNative.jni_GetLinkFilter(getHandle());
	}

	/**
	 * @brief 设置对源表要执行的过滤表达式。
	 * @param value 对源表要执行的过滤表达式。
	 */
	public void setLinkFilter(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (value == null) {
			value = "";
		}
		LinkItemNative.jni_SetLinkFilter(getHandle(), value);
	}

	/**
	 * @brief 获取数据集中用来连接源表(链接数据集所在的表)与链接表的关联字段。
	 * @return 返回数据集中用来连接源表(链接数据集所在的表)与链接表的关联字段。
	 */
	public String[] getLinkFields() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The native side returns all link fields as one string, which is split on ";"; for
		// example "ID;Name" gives two entries.
		return Toolkit.splitString(LinkItemNative.jni_GetLinkFields(getHandle()),
				";");
	}

	/**
	 * @brief 设置数据集中用来连接源数据集与链接表的关联字段。
	 * @param linkFields 表示关联字段名称。
	 */
	public void setLinkFields(String[] linkFields) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// A null array is sent as an empty string. Names are joined with ";", so a name containing
		// ";" would come back from getLinkFields as two names.
		String strLinkFields = "";
		if (linkFields != null) {
			strLinkFields = Toolkit.joinString(linkFields, ";");
		}
		LinkItemNative.jni_SetLinkFields(getHandle(), strLinkFields);
	}

	/**
	 * @brief 获取链接表内的关联字段
	 * @return 返回链接表内的关联字段
	 **/
	public String[] getPrimaryKeys() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return Toolkit.splitString(LinkItemNative.jni_GetPrimaryKeys(getHandle()),
				";");
	}

	/**
	 * @brief 设置链接表内的关联字段
	 * @param primaryKeys 关联字段名称数组
	 **/
	public void setPrimaryKeys(String[] primaryKeys) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		String joinString = "";
		if (primaryKeys != null) {
			joinString = Toolkit.joinString(primaryKeys, ";");
		}
		LinkItemNative.jni_SetPrimaryKeys(getHandle(), joinString);

	}

	/**
	 * @brief 获取源表内的关联字段
	 * @return 返回源表内的关联字段
	 **/
	public String[] getForeignKeys() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return Toolkit.splitString(LinkItemNative.jni_GetForeignKeys(getHandle()),
				";");
	}

	/**
	 * @brief 设置源表内的关联字段
	 * @param primaryKeys 关联字段名称数组
	 **/
	public void setForeignKeys(String[] primaryKeys) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Same rule as setLinkFields: null clears the foreign keys by sending an empty string.
		if (primaryKeys == null) {
			LinkItemNative.jni_SetForeignKeys(getHandle(), "");
		} else {
			String joinString = Toolkit.joinString(primaryKeys, ";");
			LinkItemNative.jni_SetForeignKeys(getHandle(), joinString);
		}

	}

	/**
	 * @brief 释放对象所占用的资源。
	 */
	public void dispose() {
		// dispose works only for an object that owns its handle. After deletion clearHandle zeroes
		// the handle, so a second dispose does nothing and every accessor throws
		// IllegalStateException.
		if (!super.getIsDisposable()) {
			String message = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}

		if (super.getHandle() != 0) {
			LinkItemNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	/**
	 * @brief 返回当前对象及其属性的字符串描述
	 * @return 返回当前对象的字符串描述
	 **/
	public String toString() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Produces one line such as {Name = n,ForeignTable = t,ConnectionInfo = ...,LinkFilter =
		// f,LinkFields = {"a","b"},PrimaryKeys = {},ForeignKeys = {"k"}} followed by a newline.
		StringBuffer sb = new StringBuffer();
		sb.append("{Name = ");
		sb.append(this.getName());
		sb.append(",");

		sb.append("ForeignTable = ");
		sb.append(this.getForeignTable());
		sb.append(",");

		sb.append("ConnectionInfo = ");
		sb.append(this.getConnectionInfo().toString());
		sb.append(",");

		sb.append("LinkFilter = ");

		sb.append(this.getLinkFilter());
		sb.append(",");

		sb.append("LinkFields = {");
		String[] linkFields = this.getLinkFields();
		int fieldCount = linkFields.length;
		// Every element except the last is written with a trailing comma, and the last is written
		// alone; an empty array leaves the braces empty. The two lists below follow the same
		// pattern.
		if (fieldCount > 0) {
			for (int i = 0; i < (fieldCount - 1); i++) {
				sb.append("\"");
				sb.append(linkFields[i]);
				sb.append("\",");
			}

			sb.append("\"");
			sb.append(linkFields[fieldCount - 1]);
			sb.append("\"");
		}

		sb.append("},");

		sb.append("PrimaryKeys = {");
		String[] primaryKeys = this.getPrimaryKeys();
		int primaryCount = primaryKeys.length;
		if (primaryCount > 0) {
			for (int i = 0; i < (primaryCount - 1); i++) {
				sb.append("\"");
				sb.append(primaryKeys[i]);
				sb.append("\",");
			}

			sb.append("\"");
			sb.append(primaryKeys[primaryCount - 1]);
			sb.append("\"");
		}
		sb.append("},");

		sb.append("ForeignKeys = {");
		String[] foreignKeys = this.getForeignKeys();
		int foreignCount = foreignKeys.length;
		if (foreignCount > 0) {
			for (int i = 0; i < (foreignCount - 1); i++) {
				sb.append("\"");
				sb.append(foreignKeys[i]);
				sb.append("\",");
			}

			sb.append("\"");
			sb.append(foreignKeys[foreignCount - 1]);
			sb.append("\"");
		}

		sb.append("}");

		sb.append("}\n");
		return sb.toString();
	}

	/**
	 * The cached connection info belongs to this item's native object, so it is cleared along with
	 * it. setHandle(0) then marks this wrapper as disposed for every accessor.
	 */
	@Override
	protected void clearHandle() {

		if (m_connectionInfo != null) {
			m_connectionInfo.clearHandle();
			m_connectionInfo = null;
		}
		setHandle(0);
	}

	/**
	 * Restores native defaults, then resets the connection info through getConnectionInfo; nothing
	 * happens on a zero handle.
	 */
	void reset() {
		if (getHandle() != 0) {
			LinkItemNative.jni_Reset(getHandle());
			this.getConnectionInfo().reset();
		}
	}

	/**
	 * Called by LinkItems to rebind this wrapper after the native collection changes. A zero
	 * handle is rejected, and the cached connection info is dropped so it is fetched again from
	 * the new handle. The new handle stays non-owning.
	 */
	protected void refreshHandle(long handle) {
		if (handle == 0) {
			String message = InternalResource.loadString("handle",
					"Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		if (m_connectionInfo != null) {
			m_connectionInfo.clearHandle();
			m_connectionInfo = null;
		}
		setHandle(handle, false);
	}

}
