/*
 * Wraps a native mesh whose vertices, normals, texture coordinates, colors and indexes are read
 * and written as flat arrays through MeshNative. Each getter sizes a buffer from the matching
 * native count and lets the native side fill it; each setter turns null into an empty array first.
 * The material is held only in a Java field and is never sent to MeshNative. Every public getter
 * and setter throws IllegalStateException once the handle is zero.
 */
package com.torrerio.data;

import java.awt.Color;

public class Mesh extends InternalHandleDisposable {
	/**
	 * This reference is kept only in Java, so the cloning constructor does not carry it to the
	 * copy.
	 */
	private Material m_Material = null;

	/**
	 * These private counts are called only by getters that have already checked the handle.
	 */
	private int getColorsCount() {
		return MeshNative.jni_GetColorsCount(getHandle());
	}

	private int getIndexesCount() {
		return MeshNative.jni_GetIndexesCount(getHandle());
	}

	private int getNormalsCount() {
		return MeshNative.jni_GetNormalsCount(getHandle());
	}

	private int getTextureCoordsCount() {
		return MeshNative.jni_GetTextureCoordsCount(getHandle());
	}

	private int getVerticesCount() {
		return MeshNative.jni_GetVerticesCount(getHandle());
	}

	public Mesh() {
		long nHandle = MeshNative.jni_New();
		setHandle(nHandle, true);
	}

	/**
	 * The public copy constructor passes true as the setHandle flag, the same value the default
	 * constructor uses.
	 */
	public Mesh(Mesh mesh) {
		this(mesh, true);
	}

	/**
	 * Both a null mesh and a mesh with a zero handle throw IllegalArgumentException; otherwise
	 * jni_Clone gives this object its own native copy.
	 */
	protected Mesh(Mesh mesh, boolean isExternalHandle) {
		if (mesh == null) {
			String message = InternalResource.loadString("Mesh",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		if (mesh.getHandle() == 0) {
			String message = InternalResource.loadString("Mesh",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		long nHandle = MeshNative.jni_Clone(mesh.getHandle());
		setHandle(nHandle, isExternalHandle);
		InternalHandleDisposable.makeSureNativeObjectLive(mesh);
	}

	/**
	 * Wraps an existing native mesh without cloning it, with the flag set to false; a zero handle
	 * is rejected.
	 */
	protected Mesh(long handle) {
		if (handle == 0) {
			String message = InternalResource.loadString("Mesh",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		setHandle(handle, false);
	}

	@Override
	public void dispose() {
		// Non-disposable meshes throw UnsupportedOperationException; a mesh whose handle is
		// already zero is left alone.
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}
		if (getHandle() != 0) {
			MeshNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	public Color[] getColors() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getColors",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		int colorsCount = getColorsCount();
		Color[] colors = new Color[colorsCount];
		if (0 < colorsCount) {
			// Colors cross JNI as packed ARGB ints; Color(int, true) keeps the alpha byte, so
			// 0x80FF0000 becomes alpha 128, red 255.
			int[] colorParts = new int[colorsCount];
			MeshNative.jni_GetColors(getHandle(), colorParts);
			for (int i = 0; i < colorsCount; i++) {
				colors[i] = new Color(colorParts[i], true);
			}
		}
		return colors;
	}

	public void setColors(Color[] colors) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setColors",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// null 按空数组处理
		if (colors == null) {
			colors = new Color[0];
		}
		// MeshNative.SetColors 仅支持int数组，应先将颜色数据转换为int数组
		int colorsNum = colors.length;
		int[] colorParts = new int[colorsNum];
		if (0 < colorsNum) {
			for (int i = 0; i < colorsNum; i++) {
				// getRGB packs alpha with the color channels, matching how getColors unpacks them;
				// a null element throws NullPointerException.
				colorParts[i] = colors[i].getRGB();
			}
		}
		MeshNative.jni_SetColors(getHandle(), colorParts);
	}

	public int[] getIndexes() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getIndexes",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The index count maps one-to-one to ints, and for a count of zero an empty array is
		// returned without a native call.
		int indexesCount = getIndexesCount();
		int[] indexes = new int[indexesCount];
		if (0 < indexesCount) {
			MeshNative.jni_GetIndexes(getHandle(), indexes);
		}
		return indexes;
	}

	public void setIndexes(int[] indexes) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setIndexes",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (indexes == null) {
			indexes = new int[0];
		}
		MeshNative.jni_SetIndexes(getHandle(), indexes);
	}

	public Material getMaterial() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMaterial",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return m_Material;
	}

	public void setMaterial(Material material) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMaterial",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The material is stored as given, and null is accepted.
		m_Material = material;
	}

	public double[] getNormals() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getNormals",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		int normalsCount = getNormalsCount();
		// Three doubles are reserved per normal, so four normals give a 12-element buffer.
		double[] normals = new double[normalsCount * 3];
		if (0 < normalsCount) {
			MeshNative.jni_GetNormals(getHandle(), normals);
		}
		return normals;
	}

	public void setNormals(double[] normals) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setNormals",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (normals == null) {
			normals = new double[0];
		}
		MeshNative.jni_SetNormals(getHandle(), normals);
	}

	public double[] getTextureCoords() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getTextureCoords",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		int textureCoordsCount = getTextureCoordsCount();
		// Two doubles are reserved per texture coordinate, so five coordinates give a 10-element
		// buffer.
		double[] textureCoords = new double[textureCoordsCount * 2];
		if (0 < textureCoordsCount) {
			MeshNative.jni_GetTextureCoords(getHandle(), textureCoords);
		}
		return textureCoords;
	}

	public void setTextureCoords(double[] textureCoords) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setTextureCoords",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (textureCoords == null) {
			textureCoords = new double[0];
		}
		MeshNative.jni_SetTextureCoords(getHandle(), textureCoords);
	}

	public double[] getVertices() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getVertices",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		int verticesCount = getVerticesCount();
		// Three doubles are reserved per vertex, so a triangle's three vertices give a 9-element
		// array.
		double[] result = new double[verticesCount * 3];
		if (0 < verticesCount) {
			MeshNative.jni_GetVertices(getHandle(), result);
		}
		return result;
	}

	public void setVertices(double[] vertices) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setVertices",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		if (vertices == null) {
			vertices = new double[0];
		}
		// The length of the array is not checked here against the counts of any other attribute.
		MeshNative.jni_SetVertices(getHandle(), vertices);
	}

}
