package com.torrerio.services.ogc.filter.encode;

import com.torrerio.services.ogc.filter.Filter;

import java.util.List;

/**
 * <p>Description: 将过滤器对象列表编码成 xml 字符串。
 * 注意：要保证{@link Filter#getName()}的输出是符合 OGC 规范的，编码时将不再检查对象是否合法。</p>
 */
public abstract class ExpressionEncoder {

	/**
	 * 将过滤器对象 list 编码成 xml 字符串。
	 * 注意：不能保证 <code>filters</code> 里包含有效的过滤器信息，因此不能做出完全的结构信息判断，
	 * 如果<code>filters</code> 里存在非法过滤器或过滤器间逻辑非法，编码后的 xml 可能无法通过xsd验证
	 * @param filters 要编码的过滤器对象列表。
	 * @return 编码后的过滤器 xml 字符串。
	 * @exception EncodeException 编码失败时抛出异常，具体异常说明见子类声明。
	 */
	public abstract String encode(List<Filter> filters) throws EncodeException ;

	/**
	 * Factory that hides the package-private implementation; every call returns a new, stateless
	 * encoder.
	 */
	public static ExpressionEncoder newInstance(){
		return new ExpressionEncoderImpl();
	}
}
