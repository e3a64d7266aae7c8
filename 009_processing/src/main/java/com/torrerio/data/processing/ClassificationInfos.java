package com.torrerio.data.processing;

/**
 * 点云分类：训练样本数据<br>
 * 包含三个一维数组，分别表示样本数据的顶点(vertices)、法向量(normals)和标签值(lables)。
 *
 */
public class ClassificationInfos {

	/**
	 * Arrays are stored by reference, so changes made by the caller or by getter users are shared.
	 */
	private double[] arrVertices ;

	private double[] arrNormals ;

	private int[] arrLabels ;
    /**
     * 构造方法。
	 * @param vertices 由三角形顶点构成的数组
	 * @param normals 由顶点法向量构成的数组
	 * @param lables  标签值数组
     */
	public ClassificationInfos( double[] vertices, double[] normals,int[] lables)
	{
		arrVertices = vertices;
		arrNormals = normals;
		arrLabels = lables;
	}

    /**
     * 返回样本数据中三角形顶点构成的数组。
     *
     */
	public double[] getArrVertices()
	{
		return arrVertices;
	}

	/**
	 * 返回样本数据中顶点法向量构成的数组。
	 *
	 */
	public double[] getArrNormals()
	{
		return arrNormals;
	}

	/**
	 * 返回样本数据的标签值数组。
	 *
	 */
	public int[] getArrLabels()
	{
		return arrLabels;
	}

}
