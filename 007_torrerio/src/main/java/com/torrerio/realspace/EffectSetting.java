/*
 * Describes one named effect parameter, holding its type, description, current value and bounds,
 * and is tied to its Effect3D. Instances come from a protected constructor. setValue writes
 * through to the effect only when it is a PolylineEffect.
 */
package com.torrerio.realspace;

/** 
 线效果的配置，描述三维线效果包含的参数信息，不可由用户自己实例化。<br>
*/
public class EffectSetting {

	private String m_Name; /// 参数名称
	private Class m_ValueType; /// 参数的类型
	private String m_Description; /// 参数的描述
	private Object m_Value; /// 参数值
	private Object m_minValue; /// 最小值
	private Object m_maxValue; /// 最大值
	private String m_Label;
	private Effect3D m_effect;

	protected EffectSetting(String Name, Class Type, String Description, Object Value, Object minValue, Object maxValue, String label, Effect3D effect)
	{

		this.m_Name = Name;
		this.m_ValueType = Type;
		this.m_Description = Description;
		this.m_Value = Value;
		this.m_minValue = minValue;
		this.m_maxValue = maxValue;
		this.m_Label = label;
		this.m_effect = effect;

	}

	/**
	    获取参数名称
	  */
	
	public String getName() {
		return this.m_Name;
	}

	/**
	   获取参数的类型
	 */
	
	public Class getType() {
		return this.m_ValueType;
	}

	/**
	    获取参数值
	  */
	
	public Object getValue() {
		return this.m_Value;
	}

	/**
	    设置参数值，仅对线效果生效
	  */
	
	public void setValue(Object value) {
		// For any other effect type this method does nothing. The cached value is updated only
		// after SetValue returns, so if that call throws, getValue still reports the old value.
		if (m_effect instanceof PolylineEffect) {
			((PolylineEffect) m_effect).SetValue(this.m_Name, value);
			m_Value = value;
		}
	}

	/**
	   获取参数最小值
	 */
	
	public Object getMinValue() {
		return this.m_minValue;
	}

	/**
	   获取参数最大值
	 */
	
	public Object getMaxValue() {
		return this.m_maxValue;
	}

}
