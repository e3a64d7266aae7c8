/*
 * Wraps a native 3D model material, reached through the handle from InternalHandleDisposable,
 * together with a Java-side list of TextureData wrappers in m_arrTexture. Name, colour, check and
 * per-texture transform calls go straight to Material3DNative through the handle. The texture list
 * is kept only on the Java side, and the native side gets just the texture names through
 * jni_SetTextureName. Setters that replace textures first dispose the old wrappers through
 * ClearTextureHandle, then wrap the new handles, then push the names. Most members throw
 * IllegalStateException once the handle is 0.
 */
package com.torrerio.data;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 模型材质对象
 */
public class Material3D extends InternalHandleDisposable {
	
	/**
	 * Null whenever the material has no textures; the code never leaves it as an empty list, so a
	 * null test is enough to mean "no textures".
	 */
	ArrayList<TextureData> m_arrTexture;
	
	/**
	 * Wraps an existing native handle without ownership (second setHandle argument false); it
	 * starts with no textures.
	 */
	protected Material3D(long handle) {
		setHandle(handle, false);
		m_arrTexture = null;
	}
	
	
	/**
	 * Clones the native material src into an owned handle, then wraps each handle returned by
	 * jni_GetTextureData for src and ent; a null or empty result leaves m_arrTexture null.
	 */
	protected Material3D(long src, long ent) {
		setHandle(Material3DNative.jni_New2(src), true);
		m_arrTexture = null;
		long[] pObj = Material3DNative.jni_GetTextureData(src, ent);		
		if (pObj != null && pObj.length>0) {
			m_arrTexture = new ArrayList<TextureData>();
			for (int i = 0; i < pObj.length; i++) {
				m_arrTexture.add(new TextureData(pObj[i]));
			}
		}
	}
	
	
	/**
	 * Same as the (src, ent) constructor, but texture handles come from the entity manager's
	 * handle through jni_GetTextureData2.
	 */
	protected Material3D(long pMaterial, ModelEntityManager pEM) {
		setHandle(Material3DNative.jni_New2(pMaterial), true);
		m_arrTexture = null;
		long[] pObj = Material3DNative.jni_GetTextureData2(pMaterial, pEM.getHandle());		
		if (pObj != null && pObj.length>0) {
			m_arrTexture = new ArrayList<TextureData>();
			for (int i = 0; i < pObj.length; i++) {
				m_arrTexture.add(new TextureData(pObj[i]));
			}
		}
	}

	
	
	
	/**
	 * Deletes the native material first and then disposes the texture wrappers; because dispose
	 * throws when the handle is already 0, a second call fails before the textures are cleared.
	 */
	void ClearHandle() {
		dispose();
		ClearTextureHandle();
	}
	
	/**
	 * Disposes every wrapper in the list, then resets the field to null so later calls see the "no
	 * textures" state.
	 */
	void ClearTextureHandle() {
		if (m_arrTexture == null) {
			return;
		}
		
		for (int i = 0; i < m_arrTexture.size(); i++) {
			m_arrTexture.get(i).dispose();
		}
		
		m_arrTexture.clear();
		m_arrTexture = null;
	}
	
	
	
	/**
	 * 构造模型材质对象
	 */
	public Material3D() {
		setHandle(Material3DNative.jni_New(), true);
		m_arrTexture = null;
	}
	
	/**
	 * Clones the source's native material and wraps each of its texture handles in new TextureData
	 * objects; an empty source list leaves m_arrTexture null.
	 */
	public Material3D(Material3D materialSrc) {
		if (materialSrc == null) {
			String message = InternalResource.loadString("materialSrc", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		long handle = materialSrc.getHandle();
		if (handle == 0) {
			String message = InternalResource.loadString("materialSrc", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		
		setHandle(Material3DNative.jni_New2(handle), true);
		//copy texture
		m_arrTexture = null;
		if (materialSrc.m_arrTexture != null) {
			ArrayList<TextureData> aList = materialSrc.m_arrTexture;
			if(aList.size() > 0){
				m_arrTexture = new ArrayList<TextureData>();
				for(int i = 0; i < aList.size(); i++) {
					TextureData data = new TextureData( (aList.get(i)).getHandle() );			
					m_arrTexture.add(data);
				}
			}
		}
	}
	
	/**
	 * 根据材质名称构造对象。
	 */
	public Material3D(String name) {
		// The name is set on the raw handle before setHandle takes ownership of it.
		long handle = Material3DNative.jni_New();
		Material3DNative.jni_setName(handle, name);
		setHandle(handle, true);
		m_arrTexture = null;
	}
	
	/**
	 * 清空模型材质资源
	 */
	@Override
	public void dispose() {
		// Unlike Material.dispose, this does not consult getIsDisposable; it only refuses when the
		// handle is already 0.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}
		Material3DNative.jni_Delete(getHandle());
		clearHandle();
	}
	
	
	/**
	 * 返回或设置该材质的名称
	 */
	public void setName(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Material3D",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		Material3DNative.jni_setName(getHandle(), value);
	}
	
	/**
	 * 返回或设置该材质的名称
	 */
	public String getName() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Material3D",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		return Material3DNative.jni_GetName(getHandle());
	}
	
	
	/**
	* 返回或设置纹理贴图数据。
	*/
	public ArrayList<TextureData> getTextures() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Material3D",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		// Returns a new list of new wrappers over the same handles, so adding to or removing from
		// the result does not change this material's textures.
		ArrayList<TextureData> texDatas = new ArrayList<TextureData>();
		
		if (m_arrTexture != null) {
			for (int i = 0; i < m_arrTexture.size(); i++) {
				texDatas.add(new TextureData(
						m_arrTexture.get(i).getHandle()));
			}
		}		
		return texDatas;
	}
	

	/**
	 * 纹理贴图数据，默认为空。
	 * @param value
	 */
	public void setTextures(ArrayList<TextureData> value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Material3D",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		
		if (value == null) {
			String message = InternalResource.loadString("value",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		
		// Old wrappers are disposed before the new ones are built; an empty value leaves
		// m_arrTexture null and sends null names, which matches removeTextures.
		ClearTextureHandle();

		String[] names = null;

		if (value.size() > 0) {
			names = new String[value.size()];
			m_arrTexture = new ArrayList<TextureData>();
			
			for (int i = 0; i < value.size(); i++) {
				TextureData data = new TextureData((value.get(i)).getHandle());
				m_arrTexture.add(i, data);

				// names[i] lines up with m_arrTexture index i, which is the index passed to
				// setPosition, setRotate and similar calls.
				names[i] = data.getName();
			}
		}
		
		Material3DNative.jni_SetTextureName(getHandle(), names);
	}
	
	
	public TextureData getTexture() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Material3D",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		TextureData texData = null;
		if (m_arrTexture != null && m_arrTexture.size()>0) {
			texData = new TextureData(m_arrTexture.get(0).getHandle());
		}
		return texData;
		
	}
	
	
	/**
	 * 纹理贴图数据，默认为空。
	 * @param value
	 */
	public void setTexture(TextureData value) throws IOException {
		// All validation runs before ClearTextureHandle, so a rejected value leaves the current
		// textures in place.
		if (value == null || value.getHandle() == 0 || value.getData() == null) {
			String message = InternalResource.loadString("value",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		BufferedImage image = value.getData();
		if (image.getWidth() == 0 || image.getHeight() == 0){
			String message = InternalResource.loadString("value",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);		}
		
		// Replaces any list with a single texture at index 0.
		ClearTextureHandle();

		String[] names = null;

		names = new String[1];
		m_arrTexture = new ArrayList<TextureData>();
		
		TextureData data = new TextureData(value.getHandle());
		m_arrTexture.add(data);

		names[0] = data.getName();
		
		Material3DNative.jni_SetTextureName(getHandle(), names);
	}
	
	
/**
	* 设置模型材质颜色。
	* @param  value 模型材质颜色。
	*/
	public void setMaterialColor(Color value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Material3D",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Channels go in alpha, red, green, blue order; getMaterialColor reads them back in that
		// order.
		Material3DNative.jni_SetMaterialColor(getHandle(), 
											  value.getAlpha(),
								              value.getRed(),
								              value.getGreen(),
								              value.getBlue());
	}

/**
 * 获取模型材质颜色。
 * @return color 模型材质颜色
 */
	public Color getMaterialColor() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Material3D",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
 		int[] intArray = Material3DNative.jni_GetMaterialColor(getHandle());
 		// Element 0 is alpha, so {255, 10, 20, 30} becomes Color(10, 20, 30, 255).
 		Color color = new Color(intArray[1], intArray[2], intArray[3], intArray[0]);
 		intArray = null;
 		return color;
	}
	
	/**
	 * 检查模型材质设置是否有效。
	 * @return 检查结果。
	 */
	public boolean check() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Material3D",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Without textures, null is passed in place of an empty array.
		long[] handles = null;
		if (m_arrTexture != null) {
			handles = new long[m_arrTexture.size()];
			for (int i = 0; i < m_arrTexture.size(); i++) {
				handles[i] = m_arrTexture.get(i).getHandle();
			}
		}
 
		boolean nRet = Material3DNative.jni_Check(getHandle(), handles);
		handles = null;
		return nRet;
	}
	
	public void setPosition(int iTexture, Point3D position) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Material3D",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		Material3DNative.jni_SetPosition(getHandle(), iTexture, position.getX(), position.getY(), position.getZ());
	}
	
	public void setRotate(int iTexture, double dbX, double dbY, double dbZ) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Material3D",
					"Handle_ObjectHasBeenDisposed", 
					"data_resources");
			throw new IllegalStateException(message);
		}

		Material3DNative.jni_SetRotate(getHandle(), iTexture, dbX, dbY, dbZ);
	}
	
	public void setScale(int iTexture, double dbX, double dbY, double dbZ) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Material3D",
					"Handle_ObjectHasBeenDisposed", 
					"data_resources");
			throw new IllegalStateException(message);
		}
		Material3DNative.jni_SetScale(getHandle(), iTexture, dbX, dbY, dbZ);
	}
	
	public void setTextureWrapMode(int iTexture, TextureWrapMode value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Material3D",
					"Handle_ObjectHasBeenDisposed", 
					"data_resources");
			throw new IllegalStateException(message);
		}
		Material3DNative.jni_SetTextureWrapMode(getHandle(), iTexture, value.value());
	}
	
	public TextureWrapMode getTextureWrapMode(int iTexture) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Material3D",
					"Handle_ObjectHasBeenDisposed", 
					"data_resources");
			throw new IllegalStateException(message);
		}
		int ugcValue = Material3DNative.jni_GetTextureWrapMode(getHandle(), iTexture);
		// Maps the native integer back to a TextureWrapMode constant through Enum.parseUGCValue.
		return (TextureWrapMode) Enum.parseUGCValue(TextureWrapMode.class, ugcValue);
	}
	
	
	/**
	 * 取消纹理贴图
	 */
	public void removeTextures() {
		// No disposed-handle check here; the Java wrappers are cleared first, then the native
		// texture names are cleared with null.
		ClearTextureHandle();
	    Material3DNative.jni_SetTextureName(getHandle(), (String[]) null);	
	}
}
