package com.torrerio.server.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 用于设置Java虚拟机参数。
 */
public class JavaVMParam {
	/**
   * <p>
   * 初始堆大小。<br>
   * 格式：<code>数字[k|K|m|M|g|G]</code>。
   * 无后缀代表字节，参数后缀如下：
   * </p>
   * <ul>
   * <li>K,k：KB</li>
   * <li>M,m：MB</li>
   * <li>G,g：GB</li>
   * </ul>
   * <p>
   * 以下例子可供参考：
   * </p>
   * <ul>
   * <li>5120</li>
   * <li>5k</li>
   * <li>10M</li>
   * <li>1G</li>
   * </ul>
   */
	@OptionKeyStr(str = "-Xms")
	public String xms;

	/**
   * <p>
   * 最大堆大小。<br>
   * 格式：<code>数字[k|K|m|M|g|G]</code>。
   * 无后缀代表字节，参数后缀如下：
   * </p>
   * <ul>
   * <li>K,k：KB</li>
   * <li>M,m：MB</li>
   * <li>G,g：GB</li>
   * </ul>
   * <p>
   * 以下例子可供参考：
   * </p>
   * <ul>
   * <li>5120</li>
   * <li>5k</li>
   * <li>10M</li>
   * <li>1G</li>
   * </ul>
   */
	@OptionKeyStr(str = "-Xmx")
	public String xmx;

	/**
	 * <p>
	 * 每个线程的堆栈内存大小。<br>
	 * 格式：<code>数字[k|K|m|M|g|G]</code>。
	 * 无后缀代表字节，参数后缀如下：
	 * </p>
	 * <ul>
	 * <li>K,k：KB</li>
	 * <li>M,m：MB</li>
	 * <li>G,g：GB</li>
	 * </ul>
	 * <p>
	 * 以下例子可供参考：
	 * </p>
	 * <ul>
	 * <li>5120</li>
	 * <li>5k</li>
	 * <li>10M</li>
	 * <li>1G</li>
	 * </ul>
	 */
	@OptionKeyStr(str = "-Xss")
	public String xss;

	/**
	 * <p>
	 * 方法区除去heap之外实际内存大小。<br>
	 * 格式：<code>数字[k|K|m|M|g|G]</code>。
	 * 无后缀代表字节，参数后缀如下：
	 * </p>
	 * <ul>
	 * <li>K,k：KB</li>
	 * <li>M,m：MB</li>
	 * <li>G,g：GB</li>
	 * </ul>
	 * <p>
	 * 以下例子可供参考：
	 * </p>
	 * <ul>
	 * <li>5120</li>
	 * <li>5k</li>
	 * <li>10M</li>
	 * <li>1G</li>
	 * </ul>
	 */
	@OptionKeyStr(str="-XX:PermSize=")
	public String permSize;

	/**
	 * <p>
	 * 方法区除去heap之外的最大内存大小。格式：<code>数字[k|K|m|M|g|G]</code>。
	 * 无后缀代表字节，参数后缀如下：
	 * </p>
	 * <ul>
	 * <li>K,k：KB</li>
	 * <li>M,m：MB</li>
	 * <li>G,g：GB</li>
	 * </ul>
	 * <p>
	 * 以下例子可供参考：
	 * </p>
	 * <ul>
	 * <li>5120</li>
	 * <li>5k</li>
	 * <li>10M</li>
	 * <li>1G</li>
	 * </ul>
	 */
	@OptionKeyStr(str="-XX:MaxPermSize=")
	public String maxPermSize;

	/**
	 * 无参构造函数。
	 */
	public JavaVMParam() {
	}

	/**
	 * 复制构造函数。
	 * 
	 * @param javaVMParam
	 *            原JavaVMParam对象。
	 */
	public JavaVMParam(JavaVMParam javaVMParam) {
		// Copying from null is rejected instead of leaving all fields null.
		if (javaVMParam == null) {
			throw new IllegalArgumentException();
		}
		// All fields are immutable strings, so a field-by-field copy gives a fully independent
		// object.
		this.xms = javaVMParam.xms;
		this.xmx = javaVMParam.xmx;
		this.xss = javaVMParam.xss;
		this.permSize = javaVMParam.permSize;
		this.maxPermSize = javaVMParam.maxPermSize;
	}

	/**
	 * Hash code and equality use the same five fields, so equal objects hash the same.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(xms).append(xmx).append(xss).append(permSize).append(maxPermSize).build();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof JavaVMParam))
			return false;
		JavaVMParam javaVMParam = (JavaVMParam) obj;
		EqualsBuilder b = new EqualsBuilder();
		b.append(this.xms, javaVMParam.xms);
		b.append(this.xmx, javaVMParam.xmx);
		b.append(this.xss, javaVMParam.xss);
		b.append(this.permSize, javaVMParam.permSize);
		b.append(this.maxPermSize, javaVMParam.maxPermSize);

		return b.build();
	}

	/**
	 * 返回Java虚拟机参数的字符串形式。
	 * 
	 * @return Java虚拟机参数的字符串。
	 */
	@Override
	public String toString() {
		// Lists every field by reflection, so any field added later shows up here automatically.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
