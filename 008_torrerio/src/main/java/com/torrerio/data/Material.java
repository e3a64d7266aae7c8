package com.torrerio.data;

import java.awt.Color;

/**
 * <p>
 * Represents the material properties of a symbol in a scene.
 * </p>
 * 
 * <p>
 * A material involves color, texture, and other surface properties. The
 * Material class defines how you change some of these attributes, including
 * ambient, diffuse, specular, emission, and shininess.
 * </p>
 * 
 */
public class Material extends InternalHandleDisposable {

	/**
	 * Allocates a new native material; this wrapper owns it, so dispose() releases it.
	 */
	public Material() {
		setHandle(MaterialNative.jni_New(), true);
	}

	/**
	 * Copies the source into a new native material, so later edits to either side do not affect
	 * the other.
	 */
	public Material(Material srcMaterial) {
		this(srcMaterial, true);
	}

	/**
	 * copyHandle only decides whether this wrapper may dispose the clone; the native object is
	 * cloned either way.
	 */
	protected Material(Material srcMaterial, boolean copyHandle) {
		if (srcMaterial == null) {
			String message = InternalResource.loadString("Material",
					"Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// A zero handle means the source was already disposed and there is nothing to clone.
		if (srcMaterial.getHandle() == 0) {
			String message = InternalResource.loadString("Material",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		setHandle(MaterialNative.jni_Clone(srcMaterial.getHandle()), copyHandle);
	}

	/**
	 * 将材质信息存储为 stm 流文件
	 * @param strStreamFile  流文件的存储路径
	 * @return 如果保存成功返回 true；否则返回 false。
	 */
	public boolean toStreamFile(String strStreamFile) {
		return MaterialNative.jni_ToStreamFile(getHandle(), strStreamFile);
	}

	/**
	 * Constructs the Material object according to the specified handle in the
	 * SuperMap kernel.
	 * 
	 * @param handle
	 */
	protected Material(long handle) {
		setHandle(handle, false);
	}

	/**
	 * Releases all Material resources the object has used.
	 */
	@Override
	public void dispose() {
		// Only owning wrappers may free the native object; a second call on a cleared handle does
		// nothing.
		if (getIsDisposable()) {
			if (getHandle() != 0) {
				MaterialNative.jni_Delete(getHandle());
				clearHandle();
			}
		} else {
			String message = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject",
					"data_resources");
			// Non-owning wrappers cannot be disposed, because the native object belongs to someone
			// else.
			throw new UnsupportedOperationException(message);
		}
	}

	/**
	 * Sets and gets the ambient color (the color produced by ambient light)
	 * property of the material.
	 */
	public Color getAmbient() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getAmbient",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The packed int is read as ARGB because hasalpha is true, so transparency survives the
		// round trip.
		return new Color(MaterialNative.jni_GetAmbient(getHandle()), true);
	}

	public void setAmbient(Color value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setAmbient",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (value == null) {
			String message = InternalResource.loadString("setAmbient",
					"Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// getRGB packs alpha into the top byte; opaque red, for example, is 0xFFFF0000.
		MaterialNative.jni_SetAmbient(getHandle(), value.getRGB());
	}

	/**
	 * Sets and gets the diffuse color (the color produced by diffuse light)
	 * of the material.
	 */
	public Color getDiffuse() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getDiffuse",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return new Color(MaterialNative.jni_GetDiffuse(getHandle()), true);
	}

	public void setDiffuse(Color value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setDiffuse",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (value == null) {
			String message = InternalResource.loadString("setDiffuse",
					"Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}

		MaterialNative.jni_SetDiffuse(getHandle(), value.getRGB());
	}

	/**
	 * Sets and gets the specular color (the color produced by specular light)
	 * of the material.
	 */
	public Color getSpecular() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getSpecular",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return new Color(MaterialNative.jni_GetSpecular(getHandle()), true);
	}

	public void setSpecular(Color value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setSpecular",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (value == null) {
			String message = InternalResource.loadString("setSpecular",
					"Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}

		MaterialNative.jni_SetSpecular(getHandle(), value.getRGB());
	}

	/**
	 * 设置和获取材质的自发光颜色。
	 */
	public Color getEmission() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getEmission",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return new Color(MaterialNative.jni_GetEmission(getHandle()), true);
	}

	public void setEmission(Color value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setEmission",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (value == null) {
			String message = InternalResource.loadString("setEmission",
					"Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}

		MaterialNative.jni_SetEmission(getHandle(), value.getRGB());
	}

	/**
	 * The name of this material object.
	 */
	public String getName() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getName()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return MaterialNative.jni_GetName(getHandle());
	}

	public void setName(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setName(String value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (value == null) {
			String message = InternalResource.loadString("setName",
					"Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}

		MaterialNative.jni_SetName(getHandle(), value);
	}

	/**
	 * Gets and sets the degree of shininess, that is, the sheen of the object.
	 * It is generally used to simulate smooth reflective surfaces such as
	 * metal.
	 */
	public double getShininess() {
		// Every accessor checks the handle first because it is cleared to zero after dispose.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCameraDistanceZ()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return MaterialNative.jni_GetShininess(getHandle());
	}

	public void setShininess(double value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setCameraDistanceZ(double value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Unlike the colour setters, no range check is done here; the value goes to the native
		// side unchanged.
		MaterialNative.jni_SetShininess(getHandle(), value);
	}

	/**
	 * Sets and gets the name of the texture file.
	 */
	public String getTextureFile() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getTgetTextureFile()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return MaterialNative.jni_GetTextureFile(getHandle());
	}

	public void setTextureFile(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setTgetTextureFile(String value)",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// A null path is rejected here; an empty string is passed through as it is.
		if (value == null) {
			String message = InternalResource.loadString("setTgetTextureFile",
					"Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}

		MaterialNative.jni_SetTextureFile(getHandle(), value);
	}
}
