/*
 * Wraps a 3D model held by native code behind a long handle, and sends each query or edit to a
 * ModelNative call on that handle. Most instance methods first check that the handle is nonzero,
 * since dispose guards its own delete on that same zero test, and throw a localized message
 * otherwise. Models are created empty, cloned, wrapped from handles returned by calls such as
 * decompose, or loaded from and saved to files whose extension picks the reader or writer. A byte
 * stream form puts a four-byte little-endian type tag in front of the model file bytes and passes
 * them through a temporary file, because loading and saving work only on paths. Skeletons,
 * materials and textures are reached through the LOD index and skeleton index carried by
 * SkeletonID.
 */
package com.torrerio.data;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * @Title Model.java
 * @Package com.torrerio.data
 * @Description 三维模型对象
 */
public class Model extends InternalHandleDisposable {

	/**
	 * @Title Model
	 * @Description 新建一个Model对象
	 */
	public Model() {
		super();
		// Allocates a new native model and marks this wrapper disposable, so dispose may later
		// release it.
		setHandle(ModelNative.jni_New(), true);
	}

	/**
	 * Public copy goes through the protected constructor with isDisposable true, so the copy can
	 * be disposed on its own.
	 */
	public Model(Model model) {
		this(model, true);
	}

	/**
	 * The copy holds the handle returned by jni_Clone, not the source handle, so each wrapper
	 * later deletes only its own handle. Passing false for isDisposable makes dispose throw
	 * UnsupportedOperationException on the copy. A null source, or a source whose handle already
	 * reads zero, is rejected before any native call is made.
	 */
	protected Model(Model model, boolean isDisposable) {
		// 入参检查，不能为空
		if (model == null) {
			String message = InternalResource.loadString("Model", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// 判断对象是否被销毁
		if (model.getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		setHandle(ModelNative.jni_Clone(model.getHandle()), isDisposable);
		InternalHandleDisposable.makeSureNativeObjectLive(model);
	}

	/**
	 * Wraps an existing native handle as it is, without cloning it. Zero is refused because the
	 * other methods treat a zero handle as a disposed model, so such a wrapper could do nothing.
	 */
	protected Model(long handle) {
		super();
		// 判断对象是否被销毁
		if (handle == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		setHandle(handle, true);
	}

	/**
	 * Factory used by decompose to wrap the handles it receives. Each result is disposable because
	 * it goes through the handle constructor.
	 */
	protected static final Model internalCreateInstance(long handle) {
		return new Model(handle);
	}

	/**
	 * @Title dispose
	 * @Description 销毁当前对象并释放内存
	 */
	@Override
	public void dispose() {
		// Wrappers built with isDisposable false refuse to release their handle at all. Once the
		// handle reads zero, a further call skips the delete and does nothing.
		if (!this.getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		// 判断对象是否已经被销毁过
		if (getHandle() != 0) {
			ModelNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	/**
	 * @Title getLODCount
	 * @Description 获取模型LOD层数
	 * @return 模型LOD层数
	 */
	public int getLODCount() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getLODCount", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The count comes directly from the native model, and isHasLOD makes the same call.
		return ModelNative.jni_GetLodCount(getHandle());
	}

	/**
	 * @Title isClosed
	 * @Description 是否已经关闭
	 * @return 是否关闭
	 */
	public boolean isClosed() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isClosed", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return ModelNative.jni_IsClosed(getHandle());
	}

	/**
	 * @Title isEmpty
	 * @Description 是否为空
	 * @return 是否为空
	 */
	public boolean isEmpty() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isClosed", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return ModelNative.jni_IsEmpty(getHandle());
	}

	/**
	 * @Title isHasLOD
	 * @Description 是否有LOD层
	 * @return 是否有LOD层
	 */
	public boolean isHasLOD() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isHasLOD", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// True only when the native LOD count is at least one, so a model with a count of 0
		// reports false.
		return ModelNative.jni_GetLodCount(getHandle()) > 0;
	}

	/**
	 * @Title getSkeletonCount
	 * @Description 获取骨骼个数
	 * @param nLodIndex
	 *            LOD层ID
	 * @return 个数
	 */
	public int getSkeletonCount(int nLodIndex) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getSkeletonCount", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// nLodIndex goes to the native call as given, with no range check on the Java side.
		return ModelNative.jni_GetSkeletonCount(getHandle(), nLodIndex);
	}

	/**
	 * @Title getVertexCount
	 * @Description 获取顶点个数
	 * @param skeletonID
	 *            骨骼ID
	 * @return 个数
	 */
	public int getVertexCount(SkeletonID skeletonID) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getVertexCount", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The SkeletonID is split into its LOD index and skeleton index, in that order.
		// getTriangleCount passes the same pair.
		return ModelNative.jni_GetSkeletonVertex(getHandle(), skeletonID.getLODIndex(), skeletonID.getSkeletonIndex());
	}

	/**
	 * @Title getTriangleCount
	 * @Description 获取三角形个数
	 * @param skeletonID
	 *            骨骼ID
	 * @return 个数
	 */
	public int getTriangleCount(SkeletonID skeletonID) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getTriangleCount", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return ModelNative.jni_GetSkeletonTriangle(getHandle(), skeletonID.getLODIndex(), skeletonID.getSkeletonIndex());
	}

	/**
	 * @Title fromFile
	 * @Description 模型对象从文件中读取数据
	 * @param filePath
	 *            文件全路径
	 * @return 是否成功
	 */
	public boolean fromFile(String filePath) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("fromFile", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		boolean result = false;
		// This flag is always false here, so every OSGB load passes false to jni_FromOSGB.
		boolean isSimplifiedUvToBaseLevel = false;
		// The disposed check runs first, so a disposed model given a null path reports the
		// disposed error, not the null argument.
		if (filePath == null) {
			String message = InternalResource.loadString("filePath", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		} else {
			File file = new File(filePath);
			// A missing file is rejected in Java with IllegalArgumentException, so the native
			// reader only ever sees paths that exist.
			if (!file.exists()) {
				String message = InternalResource.loadString("file", "GeoModel_TheFileIsNotExist", "data_resources");
				throw new IllegalArgumentException(message);
			}

			// Extension matching ignores case. "Site.TINZ" goes to the TIN reader, while any other
			// name, including .s3m, .obj or a name with no extension, goes to jni_FromOSGB.
			if (filePath.toLowerCase().endsWith(".terrainz") || filePath.toLowerCase().endsWith(".tinz")) {
				result = ModelNative.jni_FromTINFile(getHandle(), filePath);
			} else {
				result = ModelNative.jni_FromOSGB(getHandle(), filePath, isSimplifiedUvToBaseLevel);
			}
		}

		return result;
	}

	/**
	 * @Title toFile
	 * @Description 模型对象输出到文件
	 * @param filePath
	 *            全路径
	 * @return 是否成功
	 */
	public boolean toFile(String filePath) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("toFile", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		boolean result = false;
		if (filePath == null) {
			String message = InternalResource.loadString("filePath", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		} else {
			boolean isSimplifiedUvToBaseLevel = false;
			// Only .osgb, .osg, .s3m and .off are written, and case is ignored. Any other
			// extension, such as .obj, matches no branch and returns false with no native call.
			if (filePath.toLowerCase().endsWith(".osgb") || filePath.toLowerCase().endsWith(".osg")) {
				result = ModelNative.jni_ToOSGB(getHandle(), filePath, isSimplifiedUvToBaseLevel);
			} else if (filePath.toLowerCase().endsWith(".s3m")) {
				result = ModelNative.jni_ToS3M(getHandle(), filePath);
			} else if (filePath.toLowerCase().endsWith(".off")) {
				result = ModelNative.jni_ToOFF(getHandle(), filePath);
			}
		}
		return result;
	}

	/**
	 * @Title getBoundingBox
	 * @Description 获取模型包围盒对象
	 * @return BoundingBox
	 */
	public BoundingBox getBoundingBox() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getBoundingBox", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The native call fills six doubles. Elements 0 to 2 become leftBottom and elements 3 to 5
		// become rightTop.
		double[] box = new double[6];
		ModelNative.jni_GetBoundingBox(getHandle(), box);
		Point3D leftBottom = new Point3D(box[0], box[1], box[2]);
		Point3D rightTop = new Point3D(box[3], box[4], box[5]);
		return new BoundingBox(leftBottom, rightTop);
	}

	/**
	 * @Title fromStreamFile
	 * @Description 从字节数据读取模型
	 * @param byteFile
	 *            前4字节为文件类型标签，其后为文件数据
	 * @return 是否成功
	 */
	public boolean fromStreamFile(byte[] byteFile) {

		// 将文件头和数据区分开
		byte[] sub = new byte[4];
		// The first four bytes are the tag and the remainder is model data. byteFile needs at
		// least four bytes: with three, the data length is computed as -1 and the allocation
		// throws NegativeArraySizeException.
		byte[] inByteFile = new byte[byteFile.length - sub.length];
		System.arraycopy(byteFile, 0, sub, 0, sub.length);
		System.arraycopy(byteFile, sub.length, inByteFile, 0, inByteFile.length);

		// 读取标签
		int tag = byte4ToInt(sub);
		// 文件格式 .osgb的标签是1
		String fileSuffix = numberToSuffix(tag);

		// 获取系统临时目录
		String tmp = System.getProperty("java.io.tmpdir");
		// Every call writes to its own newly created file in the temp directory. The suffix
		// matters because fromFile picks its reader from the extension.
		String pathStr;
		try {
			// createTempFile makes a new empty file whose name starts with "model" and ends with
			// the suffix. If that fails, the method returns false before any bytes are written.
			pathStr = File.createTempFile("model", fileSuffix, new File(tmp)).getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Write errors in byteToFile are only printed, so fromFile may go on to read an empty or
		// partly written file.
		byteToFile(pathStr, inByteFile);
		// fromFile runs on this wrapper's handle, so a disposed model throws IllegalStateException
		// here, after the temporary file already exists.
		boolean flag = fromFile(pathStr);
		// 如果tmp目录中的模型打开成功，则在程序退出时删除临时文件
		if (flag) {
			File tmpFile = new File(pathStr);
			tmpFile.deleteOnExit();
		}

		return flag;
	}

	/**
	 * @Title toStreamFile
	 * @Description 将模型输出为带文件类型标签的字节数据
	 * @return 字节数据
	 */
	public byte[] toStreamFile() {
		// 获取系统临时目录
		String tmp = System.getProperty("java.io.tmpdir");

		// The random int keeps this temp name apart from the "model" names used by
		// fromStreamFile. It can be negative, giving names such as "-42.s3m".
		Random rand = new Random();
		String name = String.valueOf(rand.nextInt());
		// Java accepts "/" as a separator on every platform, so the path is built by plain
		// concatenation onto java.io.tmpdir.
		String pathStr = tmp + "/" + name + ".s3m";
		// The ".s3m" ending always sends toFile to jni_ToS3M. hasWritten records what that call
		// reports.
		boolean hasWritten = toFile(pathStr);

		// When LODs exist, the bytes are read from a second name built from the same base, "_Lod"
		// and the count. For example, "-42.s3m" with three levels is read back as "-42_Lod3.s3m".
		if (getLODCount() > 0) {
			pathStr = tmp + "/" + name + "_Lod" + getLODCount() + ".s3m";
		}
		// Tag 4 is the value that numberToSuffix maps to ".s3m", which matches the format written
		// above.
		int type = 4;
		byte[] fileType = intToByte4(type);

		File file = new File(pathStr);
		// If no file exists at that path, File.length returns 0 and opening it fails inside
		// fileToByteArray. The result then holds only the four tag bytes.
		byte[] tmpByteFile = fileToByteArray(file);
		byte[] byteFile = new byte[fileType.length + tmpByteFile.length];
		System.arraycopy(fileType, 0, byteFile, 0, fileType.length);
		System.arraycopy(tmpByteFile, 0, byteFile, fileType.length, tmpByteFile.length);
		// Only the file that was read is deleted, and only when toFile reported success.
		if (hasWritten) {
			file.delete();
		}

		return byteFile;
	}

	// 将int转为低字节在前，高字节在后的byte数组
	/**
	 * @Title intToByte4
	 * @Description Int转Byte
	 * @param n
	 * @return
	 */
	public static byte[] intToByte4(int n) {
		// The result is little-endian. For example, 258 gives {2,1,0,0}, and 0x01020304 gives
		// {0x04,0x03,0x02,0x01}.
		byte[] b = new byte[4];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		b[2] = (byte) (n >> 16 & 0xff);
		b[3] = (byte) (n >> 24 & 0xff);
		return b;
	}

	// byte数组中取int数值，本方法适用于(低位在前，高位在后)的顺序，与intToByte4互逆
	/**
	 * @Title byte4ToInt
	 * @Description Byte转Int
	 * @param bList
	 * @return
	 */
	public static int byte4ToInt(byte[] bList) {
		int d = 0;
		// Each byte is masked with 0xFF before shifting because Java bytes are signed: byte 0x80
		// would otherwise widen to 0xFFFFFF80 and fill the upper bits. {2,1,0,0} gives 258 and
		// {-1,-1,-1,-1} gives -1. Only the first four elements are read, and a shorter array
		// throws ArrayIndexOutOfBoundsException.
		d |= bList[0] & 0xFF;
		d |= (bList[1] & 0xFF) << 8;
		d |= (bList[2] & 0xFF) << 16;
		d |= (bList[3] & 0xFF) << 24;
		return d;
	}

	/**
	 * @Title numberToSuffix
	 * @Description 判断类型
	 * @param n
	 * @return
	 */
	public static String numberToSuffix(int n) {
		// Tags 1 to 7 each pick an extension, for example 3 gives ".dae". Any other tag, such as 0
		// or 9, keeps this initial ".osgb", the same result as tag 1.
		String suffix = ".osgb";
		switch (n) {
		case 1:
			suffix = ".osgb";
			break;
		case 2:
			suffix = ".3ds";
			break;
		case 3:
			suffix = ".dae";
			break;
		case 4:
			suffix = ".s3m";
			break;
		case 5:
			suffix = ".obj";
			break;
		case 6:
			suffix = ".off";
			break;
		case 7:
			suffix = ".terrainz";
			break;
		default:
			break;
		}
		return suffix;
	}

	/**
	 * @Title fileToByteArray
	 * @Description 文件生成数组
	 * @param file
	 * @return
	 */
	public static byte[] fileToByteArray(File file) {
		byte[] bReturn = null;
		FileInputStream fis = null;

		try {
			// The array is sized from File.length cast to int and filled by one read call.
			// Exceptions are printed, not thrown, so a missing file gives an empty array instead
			// of an error.
			bReturn = new byte[(int) file.length()];
			fis = new FileInputStream(file);
			fis.read(bReturn);
			fis.close();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				bReturn.clone();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bReturn;
	}

	
	/**
	 * @Title byteToFile
	 * @Description byte数据生成文件
	 * @param pathStr
	 * @param byteFile
	 */
	public static void byteToFile(String pathStr, byte[] byteFile) {
		// Creates the file or overwrites an existing one at pathStr. Failures are printed and
		// swallowed, so a caller cannot tell a failed write from a successful one.
		File file = new File(pathStr);
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(byteFile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * @Title getSkeleton
	 * @Description 获取骨骼对象
	 * @param id
	 *            骨骼ID
	 * @return Skeleton
	 */
	public Skeleton getSkeleton(SkeletonID id) {
		// A zero handle from the native lookup gives null instead of an exception. The Skeleton
		// wrapper also receives this model.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		Skeleton skeleton = null;
		long value = ModelNative.jni_GetSkeleton(getHandle(), id.getLODIndex(), id.getSkeletonIndex());
		if (value != 0) {
			skeleton = new Skeleton(value, this);
		}
		return skeleton;

	}

	/**
	 * @Title getSkeleton
	 * @Description 获取骨骼对象
	 * @param name
	 *            骨骼名称
	 * @return Skeleton
	 */
	public Skeleton getSkeleton(String name) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		Skeleton skeleton = null;
		// Uses the same rule as the index lookup: no match returns null.
		long value = ModelNative.jni_GetSkeleton(getHandle(), name);
		if (value != 0) {
			skeleton = new Skeleton(value, this);
		}
		return skeleton;
	}

	/**
	 * @Title getSkeleton
	 * @Description 获取骨骼对象
	 * @param id
	 *            骨骼ID
	 * @param matrix
	 *            位置数组
	 * @return Skeleton
	 */
	public Skeleton getSkeleton(SkeletonID id, double[] matrix) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// matrix must hold exactly 16 doubles. A null array or one of any other length throws
		// IllegalStateException, not IllegalArgumentException.
		if (matrix == null || matrix.length != 16) {
			String message = InternalResource.loadString("matrix", "Invalid_ArgumentValue", "data_resources");
			throw new IllegalStateException(message);
		}
		Skeleton skeleton = null;
		long value = ModelNative.jni_GetSkeleton(getHandle(), id.getLODIndex(), id.getSkeletonIndex(), matrix);
		if (value != 0) {
			skeleton = new Skeleton(value, this);
		} else {
			matrix = null;
		}
		return skeleton;
	}

	/**
	 * @Title getMaterial
	 * @Description 通过材质ID返回材质对象
	 * @param materialID
	 *            材质ID
	 * @return Material3D
	 */
	public Material3D getMaterial(String materialID) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		Material3D material = null;
		long value = ModelNative.jni_GetMaterial(getHandle(), materialID);
		if (value != 0) {
			// The material wrapper receives this model's handle along with its own handle.
			material = new Material3D(value, getHandle());
		}
		return material;
	}

	/**
	 * @Title getTexture
	 * @Description 获取纹理对象
	 * @param textureID
	 *            纹理ID
	 * @return TextureData
	 */
	public TextureData getTexture(String textureID) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		TextureData textureData = null;

		long value = ModelNative.jni_GetTexture(getHandle(), textureID);
		if (value != 0) {
			// A zero handle yields null. Otherwise the texture is wrapped with only its own
			// handle.
			textureData = new TextureData(value);
		}
		return textureData;

	}

	/**
	 * @Title getSkeletonInfo
	 * @Description 获取骨骼信息
	 * @param id
	 *            骨骼ID
	 * @return int[]
	 */
	public int[] getSkeletonInfo(SkeletonID id) {
		// Unlike getSkeleton, a missing skeleton here throws IllegalStateException instead of
		// returning null. The native call fills both slots of the two-element array and receives
		// the skeleton handle plus both indices.
		int[] value = null;
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		value = new int[2];
		long skeletonHandle = ModelNative.jni_GetSkeleton(getHandle(), id.getLODIndex(), id.getSkeletonIndex());
		if (skeletonHandle == 0) {
			String message = InternalResource.loadString("id", "Invalid_ArgumentValue", "data_resources");
			throw new IllegalStateException(message);
		}
		ModelNative.jni_GetSkeletonInfo(skeletonHandle, id.getLODIndex(), id.getSkeletonIndex(), value);
		return value;
	}

	/**
	 * @Title getInfo
	 * @Description 获取指定LOD层的模型信息，lodIndex为-1时表示整个模型
	 * @param lodIndex
	 * @return
	 */
	public int[] getInfo(int lodIndex) {
		int[] value = null;
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		int lodCount = ModelNative.jni_GetLodCount(getHandle());
		// The valid range is -1 to lodCount minus 1, where -1 means the whole model. With lodCount
		// 3, the values -1, 0, 1 and 2 pass, while -2 and 3 throw. With no LODs, only -1 passes.
		if (lodIndex < -1 || (lodIndex >= 0 && lodIndex >= lodCount)) {
			String message = InternalResource.loadString("lod", "Invalid_ArgumentValue", "data_resources");
			throw new IllegalStateException(message);
		}
		value = new int[2];
		ModelNative.jni_GetInfo(getHandle(), lodIndex, value);
		return value;
	}

	/**
	 * @Title add
	 * @Description 添加骨骼
	 * @param skeleton
	 *            骨骼对象
	 */
	public void add(Skeleton skeleton) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (skeleton == null || skeleton.getHandle() == 0) {
			String message = InternalResource.loadString("skeleton", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(message);
		}
		// The texture handles of the skeleton's material are copied into a long array in list
		// order, and the list is cleared once copied. The native add then receives the skeleton,
		// material and texture handles together.
		Material3D material = skeleton.getMaterial();
		ArrayList<TextureData> textureList = material.getTextures();
		long[] texturehandle = new long[textureList.size()];
		for (int i = 0; i < textureList.size(); i++) {
			texturehandle[i] = textureList.get(i).getHandle();
		}
		textureList.clear();
		textureList = null;
		ModelNative.jni_Add(getHandle(), skeleton.getHandle(), material.getHandle(), texturehandle);
	}

	/**
	 * @Title add
	 * @Description 添加骨骼
	 * @param skeleton
	 *            骨骼对象
	 * @param matrix
	 *            位置信息
	 */
	public void add(Skeleton skeleton, double matrix[]) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (skeleton == null || skeleton.getHandle() == 0) {
			String message = InternalResource.loadString("skeleton", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(message);
		}
		// Checks run in order: disposed model, then skeleton, then a null matrix, then a matrix
		// length other than 16.
		if (matrix == null) {
			String message = InternalResource.loadString("matrix", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(message);
		} else if (matrix.length != 16) {
			String message = InternalResource.loadString("matrix", "Invalid_ArgumentValue", "data_resources");
			throw new IllegalStateException(message);
		}
		Material3D material = skeleton.getMaterial();
		ArrayList<TextureData> textureList = material.getTextures();
		long[] texturehandle = new long[textureList.size()];
		for (int i = 0; i < textureList.size(); i++) {
			texturehandle[i] = textureList.get(i).getHandle();
		}
		textureList.clear();
		textureList = null;
		// In this overload the matrix is passed before the skeleton handle. The texture handles
		// are gathered the same way as in add(Skeleton).
		ModelNative.jni_Add(getHandle(), matrix, skeleton.getHandle(), material.getHandle(), texturehandle);

	}

	/**
	 * @Title buildLOD
	 * @Description 构建LOD层
	 * @return 是否成功
	 */
	public boolean buildLOD() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the native result directly. getLODCount shows whether levels were added.
		return ModelNative.jni_BuildLOD(getHandle());
	}
	/**
	 * 将模型拆解成子模型集合
	 * 
	 * @return 拆解后的模型集合
	 */
	public ArrayList<Model> decompose() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		ArrayList<Model> modeList = null;
		// A null array from the native call gives null, while an empty array gives an empty list.
		// Each handle becomes a disposable Model, so a zero handle among them would throw from the
		// handle constructor.
		long[] models = ModelNative.jni_Decompose(getHandle());
		if (models != null) {
			modeList = new ArrayList<Model>();
			for (int i = 0; i < models.length; i++) {
				modeList.add(Model.internalCreateInstance(models[i]));
			}
		}
		return modeList;
	}

	/**
	 * 获取一个可用的名字
	 * 
	 * @param proposedName
	 *            提议的名字
	 * @return 可用的名字
	 */
	public String getAvailableName(String proposedName) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// The native model chooses the name that is returned, and proposedName is forwarded
		// without a null check.
		return ModelNative.jni_GetAvailableName(getHandle(), proposedName);
	}

	/**
	 * 获取骨骼的包围盒
	 * 
	 * @param skeletonID
	 *            骨骼id
	 * @return 骨骼的包围盒
	 */
	public BoundingBox getBoundingBox(SkeletonID skeletonID) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (skeletonID == null) {
			String message = InternalResource.loadString("id", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(message);
		}
		double box[] = new double[6];
		// Same six-double layout as the whole-model box: minimum corner first, then maximum
		// corner, read as leftBottom and rightTop.
		ModelNative.jni_GetBoundingBox(getHandle(), skeletonID.getLODIndex(), skeletonID.getSkeletonIndex(), box);
		Point3D leftBottom = new Point3D(box[0], box[1], box[2]);
		Point3D rightTop = new Point3D(box[3], box[4], box[5]);
		return new BoundingBox(leftBottom, rightTop);
	}

	/**
	 * 获取模型的包围球信息
	 * 
	 * @param skeletonID
	 *            骨骼id
	 * @param centerPoint
	 *            centerPoint参数用来返回包围球的中心位置
	 * @return 模型的包围球信息
	 */
	public double getBoundingSphere(SkeletonID skeletonID, Point3D centerPoint) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (centerPoint == null) {
			String message = InternalResource.loadString("centerPoint", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(message);
		}
		double dblCenter[] = new double[3];
		// Returns the radius. The centre is written into the caller's centerPoint in place, which
		// is why a null centerPoint is rejected first.
		double dblRadius = ModelNative.jni_GetBoundingSphere(getHandle(), skeletonID.getLODIndex(), skeletonID.getSkeletonIndex(), dblCenter);

		centerPoint.setX(dblCenter[0]);
		centerPoint.setY(dblCenter[1]);
		centerPoint.setZ(dblCenter[2]);
		return dblRadius;
	}

	/**
	 * 删除所有LOD层
	 * 
	 * @return 是否删除成功
	 */
	public boolean removeLOD() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Returns the native result directly. No Java-side state changes.
		return ModelNative.jni_RemoveLOD(getHandle());
	}

	/**
	 * 根据骨骼id删除骨骼
	 * 
	 * @param skeletonID
	 *            待删除的骨骼id
	 * @return 是否删除成功
	 */
	public boolean removeSkeleton(SkeletonID skeletonID) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (skeletonID == null) {
			String message = InternalResource.loadString("id", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(message);
		}
		// The ID is split into its LOD index and skeleton index, as in the lookup methods.
		return ModelNative.jni_RemoveSkeleton(getHandle(), skeletonID.getLODIndex(), skeletonID.getSkeletonIndex());
	}

	/**
	 * 根据骨骼名称删除骨骼
	 * 
	 * @param name
	 *            待删除骨骼的名称
	 * @return 是否删除成功
	 */
	public boolean removeSkeleton(String name) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return ModelNative.jni_RemoveSkeleton(getHandle(), name);
	}

	/**
	 * 设置LOD模型列表
	 * 
	 * @param modelList
	 *            LOD层模型列表
	 * @return 设置是否成功
	 */
	public boolean setLODs(ArrayList<Model> modelList) {
		if (modelList == null) {
			String message = InternalResource.loadString("listModel", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(message);
		}
		// This overload has no disposed check. Handles are collected in list order, so element i
		// of modelList becomes element i of the array.
		long[] modelHandles = new long[modelList.size()];
		for (int i = 0; i < modelList.size(); i++) {
			modelHandles[i] = modelList.get(i).getHandle();
		}
		return ModelNative.jni_SetLODs(getHandle(), modelHandles);
	}

	/**
	 * 设置变换矩阵
	 * 
	 * @param matrix
	 *            变换矩阵
	 */
	public void setMatrix(double[] matrix) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (matrix == null) {
			String message = InternalResource.loadString("matrix", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(message);
		}
		// Exactly 16 doubles are required. Both null and any other length throw
		// IllegalStateException.
		if (matrix.length != 16) {
			String message = InternalResource.loadString("matrix", "Invalid_ArgumentValue", "data_resources");
			throw new IllegalStateException(message);
		}
		ModelNative.jni_SetMatrix(getHandle(), matrix);
	}

	/**
	 * 从指定的骨骼更新本模型，并释放该骨骼的材质和纹理
	 * 
	 * @param skeleton
	 *            骨骼对象
	 */
	public void update(Skeleton skeleton) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (skeleton == null) {
			String message = InternalResource.loadString("skeleton", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(message);
		}
		// Handles are collected before jni_Update. The texture and material wrappers are disposed
		// only after that call, so the native update receives them first.
		Material3D material = skeleton.getMaterial();
		ArrayList<TextureData> textureList = material.getTextures();
		long[] texturehandle = new long[textureList.size()];
		for (int i = 0; i < textureList.size(); i++) {
			texturehandle[i] = textureList.get(i).getHandle();
		}
		ModelNative.jni_Update(getHandle(), skeleton.getHandle(), material.getHandle(), texturehandle);
		// Every texture from the list and then the material are disposed, as the method's doc
		// describes.
		for (TextureData textureData : textureList) {
			textureData.dispose();
		}
		material.dispose();
		textureList.clear();
		textureList = null;
	}

	/**
	 * 从模型实体管理器中按名字添加骨骼
	 * 
	 * @param entityMgr
	 *            模型实体管理器
	 * @param name
	 *            骨骼名字
	 * @return 是否添加成功
	 */
	public boolean addSkeleton(ModelEntityManager entityMgr, String name) {
		// Checks run in order: disposed model, name, then manager. The manager is passed by its
		// handle only.
		if (getHandle() == 0) {
			String pro = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(pro);
		}
		if (name == null) {
			String pro = InternalResource.loadString("name", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(pro);
		}
		if (entityMgr == null) {
			String pro = InternalResource.loadString("em", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(pro);
		}
		return ModelNative.jni_AddSkeleton(getHandle(), entityMgr.getHandle(), name);
	}

	/**
	 * 从模型实体管理器中按名字添加骨骼，并指定骨骼的位置矩阵
	 * 
	 * @param entityMgr
	 *            模型实体管理器
	 * @param name
	 *            骨骼名字
	 * @param matrix
	 *            骨骼的位置矩阵
	 * @return 是否添加成功
	 */
	public boolean addSkeleton(ModelEntityManager entityMgr, String name, double[] matrix) {
		if (getHandle() == 0) {
			String pro = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(pro);
		}
		if (name == null) {
			String pro = InternalResource.loadString("name", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(pro);
		}
		if (entityMgr == null) {
			String pro = InternalResource.loadString("em", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(pro);
		}
		// matrix is forwarded as given. Only the name and the manager are checked.
		return ModelNative.jni_AddSkeleton(getHandle(), entityMgr.getHandle(), name, matrix);
	}

	/**
	 * 设置LOD模型列表及LOD切换阈值
	 * 
	 * @param modelList
	 * @param lodScaleList
	 * @return 是否设置成功
	 */
	public boolean setLODs(ArrayList<Model> modelList, ArrayList<Double> lodScaleList) {

		if (getHandle() == 0) {
			String pro = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(pro);
		}

		if (modelList == null) {
			String pro = InternalResource.loadString("listModel", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(pro);
		}

		if (lodScaleList == null) {
			String pro = InternalResource.loadString("listLodScales", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(pro);
		}
		long[] modelHandles = new long[modelList.size()];
		for (int i = 0; i < modelList.size(); i++) {
			modelHandles[i] = modelList.get(i).getHandle();
		}
		// Models and scales are flattened into two arrays in list order, so index i of each list
		// goes to jni_SetLODs2 together. A null Double in lodScaleList throws NullPointerException
		// when it is unboxed.
		double[] lodScales = new double[lodScaleList.size()];
		for (int i = 0; i < lodScaleList.size(); i++) {
			lodScales[i] = lodScaleList.get(i);
		}
		return ModelNative.jni_SetLODs2(getHandle(), modelHandles, lodScales);

	}
	
	/**
	 * 设置变换矩阵
	 * 
	 * @param matrix
	 *            变换矩阵
	 */
	public void setMatrix(Matrix matrix) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("Model", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (matrix == null) {
			String message = InternalResource.loadString("matrix", "Global_ArgumentNull", "data_resources");
			throw new IllegalStateException(message);
		}
		// Passes the Matrix object's handle to native code instead of 16 doubles.
		ModelNative.jni_SetMatrix2(getHandle(), matrix.getHandle());
	}
}
