/*
 * Wraps a native chart attribute record exposing a name, an acronym, an integer code and a typed
 * value, each read through ChartAttributeInfoNative using the stored handle. Both constructors
 * leave the wrapper disposable, so dispose deletes the native object whether it was created here
 * or handed in. getValue and setValue each ask the native side for a numeric type code and branch
 * on it, but they pass different flags and use different code tables, so a code cannot be assumed
 * to mean the same thing in both.
 */
package com.torrerio.mapping;

/**
 * <p>图表属性类。</p>
 * <p>图表属性类，主要用于描述图表的名称、代码、缩写等基本信息。</p>
 */
public class ChartAttributeInfo extends InternalHandleDisposable {
	
	protected ChartAttributeInfo() {
		setHandle(ChartAttributeInfoNative.jni_New(), true);
	}
	
	/**
	 * Takes ownership of the given handle, unlike BookMark's handle constructor, so disposing this
	 * wrapper deletes the native record.
	 */
	protected ChartAttributeInfo(long handle) {
		setHandle(handle, true);
	}

	protected static ChartAttributeInfo createInstance(long handle) {
		// A zero handle yields null instead of a wrapper around nothing.
		if (handle == 0) {
			return null;
		} else {
			return new ChartAttributeInfo(handle);
		}
	}

	/** 
	 *释放ChartAttributeInfo对象
	 */		
	public void dispose(){
		if(getIsDisposable()==false){
			String info=InternalResource.loadString("dispose()","Handle_UndisposableObject", "mapping_resources");
    		throw new UnsupportedOperationException(info);
		}
		// After deleting, the handle is zeroed, so a repeated dispose is a no-op and the getters
		// throw IllegalStateException.
		if (getHandle() != 0) {
			ChartAttributeInfoNative.jni_Delete(getHandle());
			setHandle(0);
		}
	}
	
	/**
	 * 获取专题信息的名称。
	 * @return 专题信息的名称，为每个字段对应的属性内容。
	 */
	public String getName() {
		if (getHandle() == 0) {
			String info=InternalResource.loadString("getName()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		return ChartAttributeInfoNative.jni_GetName(getHandle());
	}

	/**
	 * 获取缩写字符。
	 * @return 缩写字符。
	 */
	public String getAcronym() {
		if (getHandle() == 0) {
			String info=InternalResource.loadString("getAcronym()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		return ChartAttributeInfoNative.jni_GetAcronym(getHandle());
	}

	/**
	 * 获取唯一标识代码，每一个测量专题属性的代码都是唯一的。
	 * @return 唯一标识代码，每一个测量专题属性的代码都是唯一的。
	 */
	public int getCode() {
		if (getHandle() == 0) {
			String info=InternalResource.loadString("getCode()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		return ChartAttributeInfoNative.jni_GetCode(getHandle());
	}
	
	/**
     *  获取当前专题信息的值。
     * @return 专题信息的值。
     **/
	public Object getValue() {
		if (getHandle() == 0) {
			String info=InternalResource.loadString("getValue()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		Object result=null;
		// Codes 3, 4, 6 and 9 map to Integer, Long, Double and String in that order; any other
		// code leaves result null, so callers must expect null.
		int valueType = ChartAttributeInfoNative.jni_GetValueType(getHandle(), false);
	    switch (valueType)
	    {
	        case 3:
	        	{
	        		int value = ChartAttributeInfoNative.jni_GetValueInt(getHandle());
	        		result=Integer.valueOf(value);
	        		break;
	        	}
	        case 4:
	        	{
	        		long value=ChartAttributeInfoNative.jni_GetValueLong(getHandle());
	        		result=Long.valueOf(value);
	        		break;
	        	}
	        case 6:
	        	{
	        		double value=ChartAttributeInfoNative.jni_GetValueDouble(getHandle());
	        		result=Double.valueOf(value);
	        		break;
	        	}
	        case 9:
	        	{
	        		 String value=ChartAttributeInfoNative.jni_GetValueString(getHandle());
	        		 result=value;
	        		 break;
	        	}
	        default:
        }
	    return result;
	}
	
    /**
     *  设置当前专题信息的值。
     * @param value ，当前专题信息的值。
     **/
	protected void setValue(Object value)
	{
		if (getHandle() == 0) {
			String info=InternalResource.loadString("setValue()","Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
		}
		int valueType = ChartAttributeInfoNative.jni_GetValueType(getHandle(), true);
		switch (valueType)
	    {
	        // For codes 1, 2, 5 and 6 the value is stored as its toString text, and null becomes
	        // an empty string.
	        case 1:
	        case 2:
	        case 5:
	        case 6:
	            if (value != null)
	            {
	            	String valueStr = value.toString();
	                ChartAttributeInfoNative.jni_SetValueString(getHandle(), valueStr);
	            }
	            else
	            {
	            	ChartAttributeInfoNative.jni_SetValueString(getHandle(), "");
	            }
	            break;
	        // Code 3 stores a double: Double and Float are passed on directly and a String is
	        // parsed, e.g. "2.5" stores 2.5, while a non-numeric string throws
	        // NumberFormatException from Double.valueOf.
	        case 3:
	            if (value != null)
	            {
	                if (value instanceof Double){
	                	Double valueDb = (Double)value;
	                	ChartAttributeInfoNative.jni_SetValueDouble(getHandle(), valueDb);
	                }else if (value instanceof Float){
	                	Float valueDb = (Float)value;
	                	ChartAttributeInfoNative.jni_SetValueDouble(getHandle(), valueDb.doubleValue());
	                }else if (value instanceof String){
	                	String valueStr = value.toString();
    		        	if(!valueStr.isEmpty()){
        		        	Double valueDouble = Double.valueOf(value.toString());
                        	ChartAttributeInfoNative.jni_SetValueDouble(getHandle(), valueDouble);
    		        	}else{
    		        		// An empty string is stored as text instead of being parsed, since
    		        		// Double.valueOf would reject it.
    		        		ChartAttributeInfoNative.jni_SetValueString(getHandle(), valueStr);
    		        	}
	                }else{
	                	// Any other type, such as Integer or Long, is refused with
	                	// IllegalArgumentException.
	                	String info = InternalResource.loadString("setValue()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
		    			throw new IllegalArgumentException(info);
	                }
	                
	            }
	            else
	            {
	            	ChartAttributeInfoNative.jni_SetValueString(getHandle(), "");
	            }
	            break;
	        // Code 4 stores an int from an Integer or a parsed String, e.g. "7" stores 7 while
	        // "2.5" throws NumberFormatException; a Long or Double is refused with
	        // IllegalArgumentException.
	        case 4:
	        	if (value != null)
	            {
	                if (value instanceof Integer){
	                	Integer valueInt = (Integer)value;
	                	ChartAttributeInfoNative.jni_SetValueInt(getHandle(), valueInt);
	                }else if (value instanceof String){
	                	String valueStr = value.toString();
    		        	if(!valueStr.isEmpty()){
        		        	Integer valueInt = Integer.valueOf(value.toString());
                        	ChartAttributeInfoNative.jni_SetValueInt(getHandle(), valueInt);
    		        	}else{
    		        		ChartAttributeInfoNative.jni_SetValueString(getHandle(), valueStr);
    		        	}
	                }else{
	                	String info = InternalResource.loadString("setValue()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
		    			throw new IllegalArgumentException(info);
	                }
	                
	            }
	            else
	            {
	            	ChartAttributeInfoNative.jni_SetValueString(getHandle(), "");
	            }
	            break;
	        // Any other type code leaves the native value unchanged, without error.
	        default:
	        	break;
	    }
	}
}
