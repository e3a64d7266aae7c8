package com.torrerio.tilestorage;

/**
 * Stand-in for the native engine's Java API: engine work goes through TileStorageConnectionNative.
 */
public class TileStorageConnection extends com.torrerio.data.InternalHandleDisposable {

	public TileStorageConnection() {
	}

	public void fromXML(String arg0) {
		TileStorageConnectionNative.jni_FromXML(getHandle(), arg0);
	}

	public String getDatabase() {
		return TileStorageConnectionNative.jni_GetDatabase(getHandle());
	}

	public String getName() {
		return TileStorageConnectionNative.jni_GetName(getHandle());
	}

	public String getPassword() {
		return TileStorageConnectionNative.jni_GetPassword(getHandle());
	}

	public String getServer() {
		return TileStorageConnectionNative.jni_GetServer(getHandle());
	}

	public com.torrerio.data.processing.StorageType getStorageType() {
		return TileStorageConnectionNative.jni_GetStorageType(getHandle());
	}

	public String getUser() {
		return TileStorageConnectionNative.jni_GetUser(getHandle());
	}

	public void setDatabase(String arg0) {
		TileStorageConnectionNative.jni_SetDatabase(getHandle(), arg0);
	}

	public void setName(String arg0) {
		TileStorageConnectionNative.jni_SetName(getHandle(), arg0);
	}

	public void setPassword(String arg0) {
		TileStorageConnectionNative.jni_SetPassword(getHandle(), arg0);
	}

	public void setServer(String arg0) {
		TileStorageConnectionNative.jni_SetServer(getHandle(), arg0);
	}

	public void setStorageType(com.torrerio.tilestorage.TileStorageType arg0) {
		TileStorageConnectionNative.jni_SetStorageType(getHandle(), arg0);
	}

	public void setUser(String arg0) {
		TileStorageConnectionNative.jni_SetUser(getHandle(), arg0);
	}
}
