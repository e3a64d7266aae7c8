/*
 * Keeps an on/off switch for each edit handle type in one of two modes fixed at construction. A
 * standalone instance stores the switches as bits of the int m_state. An instance made for a
 * MapControl keeps no state of its own and forwards get, set, enableAll and disableAll to native
 * calls on that control's handle. In that owned mode, each call first checks that the control
 * reference is present and that MapControl.getHandle returns nonzero, and throws
 * IllegalStateException with a loaded message otherwise. toString calls get for every registered
 * EditHandleType, so it follows the same mode.
 */
package com.torrerio.ui;

/**
 * <p>Summary: EditHandleOptions 用于控制各类编辑浮标是否可用。</p>
 */
public  class EditHandleOptions {
	
	/**
	 * Bit mask read only in standalone mode. 0xFFFF starts every handle enabled, and the
	 * EditHandleType constants, 1 to 2048, all lie within it.
	 */
	private int m_state     = 0xFFFF;
	private MapControl m_mapControl = null;
	/**
	 * Fixes the mode for the life of the object. Only the package-private constructor sets it, so
	 * passing that constructor a null control makes every later call throw.
	 */
	private boolean isOwnerMapControl = false;
	
	/**
	 * 创建一个浮标编辑选项实例
	 */
	public EditHandleOptions() {}
	
	/**
	 * 创建一个属于指定地图控件的浮标编辑选项实例
	 * @param mapcontrol 所属的地图控件
	 */
	EditHandleOptions(MapControl mapcontrol) {
		this.m_mapControl = mapcontrol;
		this.isOwnerMapControl = true;
	}

	/**
	 * 获取指定类型的编辑浮标是否支持显示。
	 * @param type 编辑浮标的类型
	 * @return 编辑浮标的类型是否能显示
	 */
	public boolean get(EditHandleType type) {
		// In standalone mode the returned integer is used as a mask, and the result is true when
		// any of its bits is set in m_state. For example, with temp 4 and m_state 0xFFFB the AND
		// is 0, so get returns false.
		int temp = InternalEnum.getUGCValue(type);
		if (!this.isOwnerMapControl) {
			return (this.m_state & temp) != 0;
		}
		else {
			// Both checks run on every call because the native side is reached through the
			// control's handle. A zero handle is treated the same as a missing owner.
			if (this.m_mapControl == null) {
				String message = InternalMappingResource.loadString("get(EditHandleType type)", "Global_OwnerHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(message);
			}
			long nMapControlHandle = MapControl.getHandle(m_mapControl);
			if (nMapControlHandle == 0) {
				String message = InternalMappingResource.loadString("get(EditHandleType type)", "Global_OwnerHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(message);
			}
			// In owned mode the answer comes from native code, and m_state is not read.
			return MapControlNative.jni_GetEditHandleType(nMapControlHandle, temp);
		}
	}
	
	/**
	 * 设置是否指定类型的编辑浮标显示。
	 * @param type 编辑浮标的类型。
	 * @param value 编辑浮标的类型是否显示。
	 */
	public void set(EditHandleType type, boolean value) {
		int temp = InternalEnum.getUGCValue(type);
		if (!this.isOwnerMapControl) {
			if (value) {
				// Setting ORs the bit in and clearing ANDs with its complement, so the other
				// handles' bits are untouched. Clearing 4 from 0xFFFF gives 0xFFFB, and setting it
				// again restores 0xFFFF.
				this.m_state = this.m_state | temp;
			}
			else {
				this.m_state = this.m_state & (~temp);
			}
		}
		else {
			if (this.m_mapControl == null) {
				String message = InternalMappingResource.loadString("set(EditHandleType type, boolean value)", "Global_OwnerHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(message);
			}
			long nMapControlHandle = MapControl.getHandle(m_mapControl);
			if (nMapControlHandle == 0) {
				String message = InternalMappingResource.loadString("set(EditHandleType type, boolean value)", "Global_OwnerHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(message);
			}
			// The change is applied only natively; m_state keeps its old value in owned mode.
			MapControlNative.jni_SetEditHandleType(nMapControlHandle, temp, value);
		}
	}
	
	/**
	 * 设置所有的编辑浮标可编辑状
	 */
	public void enableAll() {
		if (!this.isOwnerMapControl) {
			// Restores the full 0xFFFF default, so bits above 2048 that match no declared type are
			// set as well.
			this.setState(0xFFFF);
		}
		else {
			if (this.m_mapControl == null) {
				String message = InternalMappingResource.loadString("enableAll", "Global_OwnerHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(message);
			}
			long nMapControlHandle = MapControl.getHandle(m_mapControl);
			if (nMapControlHandle == 0) {
				String message = InternalMappingResource.loadString("enableAll", "Global_OwnerHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(message);
			}
			MapControlNative.jni_EnableAllEditHandleType(nMapControlHandle);
		}
	}

	/**
	 * 设置所有的编辑浮标不可编辑状
	 */
	 public void disableAll() {
		if (!this.isOwnerMapControl) {
			// Clears the whole mask, so afterwards get returns false for every type in standalone
			// mode.
			this.setState(0);
		}
		else {
			if (this.m_mapControl == null) {
				String message = InternalMappingResource.loadString("disableAll", "Global_OwnerHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(message);
			}
			long nMapControlHandle = MapControl.getHandle(m_mapControl);
			if (nMapControlHandle == 0) {
				String message = InternalMappingResource.loadString("disableAll","Global_OwnerHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(message);
			}
			MapControlNative.jni_DisableAllEditHandleType(nMapControlHandle);
		}
	}
	 
	 /**
	  * Package-private raw writer of the mask, used by enableAll and disableAll. It skips the
	  * owner checks, so in owned mode it changes m_state with no effect on what get reports.
	  */
	 void setState(int value) {
		 this.m_state = value;
	 }
	 
	public String toString() {
		// Checks the owner up front, so a disposed control fails before any text is built. get
		// repeats the same checks for each type inside the loop.
		if (this.isOwnerMapControl) {
			if (this.m_mapControl == null) {
				String message = InternalMappingResource.loadString("get(EditHandleType type)", "Global_OwnerHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(message);
			}
			long nMapControlHandle = MapControl.getHandle(m_mapControl);
			if (nMapControlHandle == 0) {
				String message = InternalMappingResource.loadString("get(EditHandleType type)", "Global_OwnerHasBeenDisposed", "ui_mapping_resources");
				throw new IllegalStateException(message);
			}
		}
		// Lists the names of enabled types in the order getEnums returns them. With every handle
		// disabled, the result is {EnableHandes={}}.
		com.torrerio.data.Enum[] temp = com.torrerio.data.Enum.getEnums(EditHandleType.class);
		StringBuffer buffer = new StringBuffer();
		buffer.append("{EnableHandes={");
		// Suppresses the comma only before the first enabled name.
		boolean first = true;
		for (int i = 0; i < temp.length; i++) {
			EditHandleType item = (EditHandleType) temp[i];
			if (this.get(item)) {
				if (!first) {
					buffer.append(",");
				}
				first = false;
				buffer.append(item.name());
			}
		}
		buffer.append("}}");
		return buffer.toString();
	}
	
}
