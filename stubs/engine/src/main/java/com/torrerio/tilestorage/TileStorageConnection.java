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

	public void setDatabase(String value) {
		TileStorageConnectionNative.jni_SetDatabase(getHandle(), value);
	}

	public void setName(String value) {
		TileStorageConnectionNative.jni_SetName(getHandle(), value);
	}

	public void setPassword(String value) {
		TileStorageConnectionNative.jni_SetPassword(getHandle(), value);
	}

	public void setServer(String value) {
		TileStorageConnectionNative.jni_SetServer(getHandle(), value);
	}

	public void setStorageType(TileStorageType value) {
		TileStorageConnectionNative.jni_SetStorageType(getHandle(), value);
	}

	public void setUser(String value) {
		TileStorageConnectionNative.jni_SetUser(getHandle(), value);
	}
}
