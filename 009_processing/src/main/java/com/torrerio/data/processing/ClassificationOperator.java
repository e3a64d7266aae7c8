/*
 * Passes point-cloud classification work to a native library. The static methods ask native code
 * to parse a sample file into a long result handle, then copy that handle's vertex, normal and
 * label arrays into a ClassificationInfos. A separate static method writes a label array into S3M
 * output. An instance holds only a native object created in its constructor and released by
 * dispose.
 */
package com.torrerio.data.processing;

/**
* 点云分类操作类。
*/
public class ClassificationOperator extends InternalHandleDisposable {

	/**
	 * 构造函数。
	 */
	public ClassificationOperator() {
		super();
		setHandle(ClassificationOperatorNative.jni_New(), true);
	}

	/**
	 * 释放该对象所占用的资源。
	 */
	@Override
	public void dispose() {
		// An object not marked disposable refuses release with UnsupportedOperationException, and
		// its native object is left untouched.
		if (this.getIsDisposable() == false) {
			//扔出不支持异常
			String string = InternalResource.loadString("dispose()",
					InternalResource.HandleUndisposableObject,
					InternalResource.BundleName);
			throw new UnsupportedOperationException(string);
		}
		// The native delete runs only while a nonzero handle is held, and clearHandle follows it.
		if (this.getHandle() != 0) {
			ClassificationOperatorNative.jni_Delete(this.getHandle());
			this.clearHandle();
		}
	}

	/**
	 * 解析样本数据，提取顶点、法向量和标签值数组。
	 * strFileName：点云生成三角网所在目录下的Fmesh.txt 文件路径以及名称
	 */
	public static ClassificationInfos extractInfos(String strFileName) {
		if("" == strFileName ) {
			String strInfo = InternalResource.loadString("strFileName",InternalResource.GlobalArgumentNull, InternalResource.BundleName);
			throw new IllegalArgumentException(strInfo);
		}
		// The native parse returns a long handle, not arrays; each of the three getters below
		// reads one array from that same handle, and the three arrays go into the result object as
		// returned.
		long result = ClassificationOperatorNative.jni_ExtractInfos(strFileName);
		//从Handle中得到各数组
		double [] arrVertices = ClassificationOperatorNative.jni_GetArrVertices(result);
		double [] arrNormals = ClassificationOperatorNative.jni_GetArrNormals(result);
		int [] arrLabels = ClassificationOperatorNative.jni_GetLables(result);
		return new ClassificationInfos(arrVertices, arrNormals,arrLabels);
	}

	/**
	 * 解析编码的样本数据，返回包含顶点、法向量和标签值的训练样本对象
	 * filePathName ：包含编码的Fmesh 文件路径及文件名
	 */
	public static ClassificationInfos generateTrainingSet(String filePathName) {
		if("" == filePathName ) {
			String strInfo = InternalResource.loadString("filePathName",InternalResource.GlobalArgumentNull, InternalResource.BundleName);
			throw new IllegalArgumentException(strInfo);
		}
		// Follows the same handle-then-three-arrays sequence as extractInfos, but the handle comes
		// from jni_GenerateTrainingSet.
		long result = ClassificationOperatorNative.jni_GenerateTrainingSet(filePathName);
		//从Handle中得到各数组
		double [] arrVertices = ClassificationOperatorNative.jni_GetArrVertices(result);
		double [] arrNormals = ClassificationOperatorNative.jni_GetArrNormals(result);
		int [] arrLabels = ClassificationOperatorNative.jni_GetLables(result);
		return new ClassificationInfos(arrVertices, arrNormals,arrLabels);
	}

	/**
	 * 把分类标签写入点云生成的三维 S3M 文件当中
	 osgbFilePath ：点云生成的三维瓦片的根目录信息
	 outputFolder ：点云生成的三维S3m数据，经过分类后重新写入三维S3M的所在路径信息；
	 labelsArray ：标签值数组
	 */
	public static void addLabelsToS3MFile(String osgbFilePath,String outputFolder, int[] labelsArray) {
		// Arguments are checked in the order outputFolder, osgbFilePath, labelsArray, so the first
		// failing one names the exception message; a null labelsArray throws NullPointerException
		// at its length check.
		if("" == outputFolder ) {
			String strInfo = InternalResource.loadString("outputFolder",InternalResource.GlobalArgumentNull, InternalResource.BundleName);
			throw new IllegalArgumentException(strInfo);
		}
		if("" == osgbFilePath) {
			String strInfo = InternalResource.loadString("osgbFilePath",InternalResource.GlobalArgumentNull, InternalResource.BundleName);
			throw new IllegalArgumentException(strInfo);
		}
		if (labelsArray.length==0) {
			String strInfo = InternalResource.loadString("labelsArray.leng = 0", InternalResource.GlobalArgumentNull, InternalResource.BundleName);
			throw new IllegalArgumentException(strInfo);
		}
		// This line runs only after all three checks pass, and the labels go to the native writer
		// as given.
		ClassificationOperatorNative.jni_AddLabelsToS3MFile(osgbFilePath, outputFolder, labelsArray);
	}
}
