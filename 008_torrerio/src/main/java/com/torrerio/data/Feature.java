/*
 * Wraps a native feature record, made of one geometry plus typed attribute fields, behind a handle
 * kept by the base class. Constructors create or adopt the native object and cache the field count
 * and a FieldType list indexed like the fields. Typed getters check the index against that count,
 * then check the handle, then read through FeatureNative. Name-based getters resolve a name to an
 * index natively and delegate to the index versions. getValue picks a getter from the cached type
 * and uses the shared m_flag array, which each getter passes to native code, to turn null fields
 * into Java null; wasNull exposes the same flag.
 */
package com.torrerio.data;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Feature 是 SuperMap 矢量数据结构所定义的对象概念的空间数据的
 * 对象类，其中包含了一个 {@link Geometry} 对象和一个记录属性的 FieldInfos
 * 对象。Feature 与属性表或层等其他 Objects 互相独立 。
 * */

public class Feature extends InternalHandleDisposable {


    /**
     * Number of fields and the only bound used by checkExceptionForGetFieldValueByIndex. It stays
     * 0 after the no-argument constructor, so every index getter throws until FeatureDeSerialize
     * succeeds.
     */
    private int m_nFieldCount = 0;

    /**
     * FieldType for each index, kept the same length as m_nFieldCount by every constructor and by
     * FeatureDeSerialize; getValue dispatches on it.
     */
    private ArrayList<FieldType> m_FieldType = null;
    /**
     * One-element array handed to the native getters as an out-parameter. getValue and wasNull
     * read element 0 as the null marker of the most recent read, so any later read overwrites it.
     */
    private boolean[] m_flag= {false};

    /**
     * Creates an empty native feature with no cached types and a field count of 0.
     */
    public Feature() {
        setHandle(FeatureNative.jni_New(), true);
        m_FieldType = new ArrayList<FieldType>();
    }

    /**
     * Adopts an existing native handle as disposable and rebuilds the count and type cache from
     * the native object.
     */
    public Feature(long handle) {
        setHandle(handle, true);
        m_nFieldCount = FeatureNative.jni_GetFieldCount(getHandle());
        m_FieldType = new ArrayList<FieldType>();
        for(int i=0;i<m_nFieldCount;i++){ //调用Feature构造函数时已经初始化了一次FieldType值
        	int _enumtype=FeatureNative.jni_GetFieldType(getHandle(),i);
        	// The native integer type code is mapped to a FieldType through Enum.parseUGCValue
        	// before being cached.
        	FieldType type=(FieldType)Enum.parseUGCValue(FieldType.class,_enumtype);
        	m_FieldType.add(type);
        }
    }
    
    /**
     * Builds the native feature from the field definitions and caches their types in the same
     * order, so index i here matches field i of fieldinfos.
     */
    public Feature(FieldInfos fieldinfos) {
        setHandle(FeatureNative.jni_FieldsNew(fieldinfos.getHandle()),true);
        m_nFieldCount = fieldinfos.getCount();
        m_FieldType = new ArrayList<FieldType>();
        for( int i = 0; i < fieldinfos.getCount(); i++ ) {
			m_FieldType.add(fieldinfos.get(i).getType());
		}
    }
    
    /**
     * 根据给定的 Feature 创建克隆的 Feature 对象。 
     *@param feature 被复制的 Feature 对象。
     */
    public Feature(Feature feature) {

        // A disposed source has handle 0 and is rejected before any native call.
        if (feature.getHandle() == 0 ) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(msg);
        }
        setHandle(FeatureNative.jni_Clone(feature.getHandle()), true);
        // The count is read from the clone, while the types are copied from the source's cache;
        // both describe the same layout only if the clone keeps the source's fields.
        m_nFieldCount = FeatureNative.jni_GetFieldCount(getHandle());
        m_FieldType = new ArrayList<FieldType>();
        m_FieldType.addAll(feature.m_FieldType);
        // Placed after jni_Clone so the source object is still referenced until its handle has
        // been used by the native call.
        InternalHandleDisposable.makeSureNativeObjectLive(feature);
    }

    /**
     * <p>
     * 释放Feature所占用的C++对象的内存。 该方法通常与Feature类的构造方法配套使用。
     * 构造Feature对象之后，在调用其"dispose"或"dispose"方法后，
     * Feature会被C++所析构。若Feature正在被其它对象引用，则无法析构，
     * 在被引用的对象dispose之前该C++对象占用的内存无法被释放。
     * </p>
     */
    public void dispose() {
        // Objects not marked disposable throw UnsupportedOperationException before anything is
        // freed.
        if (!getIsDisposable()) {
        	String msg = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
            throw new UnsupportedOperationException(msg);
        }

        // The handle is zeroed after deletion, so a second dispose finds 0 and does nothing. The
        // cached count is left unchanged.
        if (getHandle() != 0) {
            FeatureNative.jni_Delete(getHandle());
            setHandle(0);
            // Base-class cleanup runs only after the native delete and the handle reset.
            super.clearHandle();
        }
    }
    /**
     * Accepts 0 through m_nFieldCount-1; with 3 fields, both index 3 and index -1 throw
     * IndexOutOfBoundsException carrying the index as text. Each index getter runs this before its
     * handle test, so a bad index on a disposed feature reports the index error first.
     */
    private void checkExceptionForGetFieldValueByIndex(int Index){
    	if (Index >= 0 && Index < m_nFieldCount) {
			return;
		}
    	String msg=InternalResource.loadString(Index+"", "Global_IndexOutOfBounds", "data_resources");
    	throw new IndexOutOfBoundsException(msg);
    }

    /**
     * 返回指定索引字段的布尔值。
     * 
     * @param Index 需要获取的字段的索引。
     * @return 以布尔值返回指定字段的值。
     */
	public boolean getBoolean(int Index) {
    	checkExceptionForGetFieldValueByIndex(Index);
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        // m_flag receives the native null marker for this field, which getValue or wasNull reads
        // afterwards.
        return FeatureNative.jni_GetValueBoolByIndex(getHandle(), Index,m_flag);
    }

    /**
     * 获取指定字段的值。
     * 
     * @param Index 需要获取返回值的字段的索引。
     * @return 以二进制数组类型返回指定字段的值。
     */
    public byte[] getLongBinary(int Index) {
    	checkExceptionForGetFieldValueByIndex(Index);
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        // Unlike the other getters, no m_flag is passed here, so the flag keeps whatever the
        // previous read left in it.
        return FeatureNative.jni_GetValueLongBinaryByIndex(getHandle(), Index);
    }

    /**
     * 返回指定索引字段的字节值。
     * 
     * @param Index 需要获取的字段的索引。
     * @return 以字节值形式返回指定字段的值。
     */
    public byte getByte(int Index) {
    	checkExceptionForGetFieldValueByIndex(Index);
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return FeatureNative.jni_GetValueByteByIndex(getHandle(), Index,m_flag);
    }

    /**
     * 返回指定索引字段的 32 位有符号整数值。要获取长整型数据请使用 {@link #getInt64(int)}
     * 
     * @param Index 需要获取的字段的索引。
     * @return 以 32位整数值形式返回指定字段的值。
     */
    public int getInt32(int Index) {
    	checkExceptionForGetFieldValueByIndex(Index);
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return FeatureNative.jni_GetValueIntByIndex(getHandle(), Index,m_flag);
    }

    /**
     * 返回指定索引字段的单精度浮点数值 。
     * 
     * @param Index 需要获取的字段的索引。
     * @return 以单精度浮点数值形式返回指定字段的值。
     */
    public float getFloat(int Index) {
    	checkExceptionForGetFieldValueByIndex(Index);
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return FeatureNative.jni_GetValueFloatByIndex(getHandle(), Index,m_flag);
    }

    /**
     * 返回指定索引字段的双精度浮点数值 。
     * 
     * @param Index 需要获取的字段的索引。
     * @return 以双精度浮点数值形式返回指定字段的值。
     */
    public double getDouble(int Index) {
    	checkExceptionForGetFieldValueByIndex(Index);
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return FeatureNative.jni_GetValueDoubleByIndex(getHandle(), Index,m_flag);
    }

    /**
     * 返回指定索引字段的16位有符号整数值。
     * 
     * @param Index 需要获取的字段的索引。
     * @return 以16位整数值形式返回指定字段的值。
     */
    public short getInt16(int Index) {
    	checkExceptionForGetFieldValueByIndex(Index);
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return FeatureNative.jni_GetValueShortByIndex(getHandle(), Index,m_flag);
    }

    /**
     * 返回指定索引字段的字符串值。
     * 
     * @param Index 需要获取的字段的索引。
     * @return 以字符串值形式返回指定字段的值。
     */
    public String getString(int Index) {
    	checkExceptionForGetFieldValueByIndex(Index);
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return FeatureNative.jni_GetValueStringByIndex(getHandle(), Index,m_flag);
    }

    /**
     * 返回指定索引字段的 64 位有符号整数值。
     * 
     * @param Index 需要获取的字段的索引。
     * @return 以 64 位整数值形式返回指定字段的值。
     */
    public long getInt64(int Index) {
    	checkExceptionForGetFieldValueByIndex(Index);
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return FeatureNative.jni_GetValueLongByIndex(getHandle(), Index,m_flag);
    }

    /**
     * 返回指定索引字段的日期值。
     * 
     * @param Index 需要获取的字段的索引。
     * @return 以日期值形式返回指定字段的值。
     */
    public Date getDateTime(int Index) {
    	checkExceptionForGetFieldValueByIndex(Index);
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        // The native layer returns the date as text; a null result means no value and is passed
        // straight back.
        String strDate = FeatureNative.jni_GetValueDateByIndex(getHandle(), Index,m_flag);         
        if(strDate == null){
            return null;
        }
        
        Date date = null;		
        
        // An exact match on the lower-cased os.name property selects fixed patterns; other systems
        // use the default-locale DateFormat instances.
        if(System.getProperty("os.name").toLowerCase().equals("aix")) {
	        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	        
	        try {
				// Tries the full date-time pattern first; text without a time part fails it and
				// falls through to the date-only pattern.
				date = sdf.parse(strDate);
			} catch (ParseException e) {
				try {
			        sdf =new SimpleDateFormat("yyyy-MM-dd");
					// If both patterns fail, the exception is swallowed and the method returns
					// null.
					date = sdf.parse(strDate);
				} catch (ParseException ex) {
				}				
			}
	    } else { 						
		    try {
				// Default-locale date-time format first, then the date-only format; a string
				// matching neither leaves date null.
				date = DateFormat.getDateTimeInstance().parse(strDate);
			} catch (ParseException e) {
				try {
					date = DateFormat.getDateInstance().parse(strDate);
				} catch (ParseException ex) {
				}
			}
	    }
        return date;        
    }

    /**
     * 返回指定 Feature 的 ID。
     * 
     * @return 包含指定 Feature 的 ID 的整型值。
     */
    public int getID() {
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        // Unlike the field getters, no index is involved, so only the handle is checked.
        return FeatureNative.jni_GetID(getHandle());
    }

    /**
     * 返回指定 Feature 的 Geometry 对象。
     * 
     * @return Geometry 对象，若指定 Feature 不包含有效的 Geometry 对象则返回 null。
     */
    public Geometry getGeometry() {
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }

        // A zero geometry handle means the feature has no geometry, reported as null instead of a
        // wrapper.
        long geometryHandle = FeatureNative.jni_GetGeometry(getHandle());
        if (geometryHandle == 0) {
            return null;
        }

        return Geometry.createInstance(geometryHandle);
    }
    /**
     * 将指定的 Feature 对象进行序列化。
     * @param convert 序列化时转换格式枚举类。
     * @return 序列化后字符串。
     */
    public String FeatureSerialize(SerializeConverterType convert){
    	// Stays empty for any converter other than SerializeGeojson; a null convert fails at
    	// equals with NullPointerException.
    	String returnstr="";
    	if (getHandle() == 0) {
    		String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
    		throw new IllegalArgumentException(msg);
    	}
    	if(convert.equals(SerializeConverterType.SerializeGeojson))
    	returnstr=FeatureNative.jni_FeatureSerialize(getHandle());
    	return returnstr;
    }
    /**
     * 将序列化传递过来的字符串反序列化并赋值给指定的 Feature 对象。
     * @param json 序列化字符串。
     * @param convert 反序列化时转换格式枚举类。
     * @return 反序列化是否成功状态。
     */
    public boolean FeatureDeSerialize(String json,SerializeConverterType convert){
    	// Stays 0 unless the GeoJSON converter is chosen, so any other converter makes the method
    	// return false.
    	long feature=0;
    	boolean falg=true;
    	if (getHandle() == 0) {
    		String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
    		throw new IllegalArgumentException(msg);
    	}
    	if(convert.equals(SerializeConverterType.SerializeGeojson))
    		feature=FeatureNative.jni_FeatureDeSerialize(json, getHandle());
    	// A zero result counts as failure, and the cached count and types stay as they were.
    	if(feature==0)
    		falg= false;
    	else{
    		// On success the count and types are read from the handle returned by the native call,
    		// and the list is replaced rather than appended, so later getters use the deserialized
    		// field layout.
    		m_nFieldCount = FeatureNative.jni_GetFieldCount(feature);
            m_FieldType = new ArrayList<FieldType>();
            for(int i=0;i<m_nFieldCount;i++){
            	int _enumtype=FeatureNative.jni_GetFieldType(feature,i);
            	FieldType type=(FieldType)Enum.parseUGCValue(FieldType.class,_enumtype);
            	m_FieldType.add(type);
            }
    	}
    	return falg;
    }
    /**
     * 比较两个 Feature 对象的结构是否一致。
     * @param obj 待比较的对象。
     * @return 当两个 Feature 结构一致时，返回 true，否则返回 false。
     */
    public boolean hasTheSameFields(Feature obj){
    	// A null or disposed argument returns false without a native call; otherwise the native
    	// layer compares the two field structures.
    	if(obj == null)
    	{ 
    		return false;
    	}
    	else if(0 == obj.getHandle())
    	{
    		return false;
    	}
    	else
    		return FeatureNative.jni_IsLike(getHandle(), obj.getHandle());
    }


    /**
     * 返回指定键值字段的布尔值。
     * 
     * @param name 需要获取的字段的键值
     * @return 以布尔值返回指定字段的值。
     */
    public boolean getBoolean(String name) {
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        // The name is resolved natively and the index then goes through the index getter's bounds
        // check, so a name resolving outside 0..count-1 raises IndexOutOfBoundsException. The
        // other name-based getters follow the same path.
        return this.getBoolean(FeatureNative.jni_GetIndex(getHandle(), name));
    }

    /**
     * 获取指定字段的值。
     * 
     * @param name 需要获取返回值的字段的键值
     * @return 以二进制数组类型返回指定字段的值。
     */
    public byte[] getLongBinary(String name) {
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return this.getLongBinary(FeatureNative.jni_GetIndex(getHandle(), name));
    }

    /**
     * 返回指定键值字段的字节值。
     * 
     * @param name 需要获取的字段的键值
     * @return 以字节值形式返回指定字段的值。
     */
    public byte getByte(String name) {
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return this.getByte(FeatureNative.jni_GetIndex(getHandle(), name));
    }

    /**
     * 返回指定键值字段的 32 位有符号整数值。
     * 
     * @param name 需要获取的字段的键值
     * @return 以 32 位整数值形式返回指定字段的值。
     */
    public int getInt32(String name) {
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return this.getInt32(FeatureNative.jni_GetIndex(getHandle(), name));
    }

    /**
     * 返回指定键值字段的单精度浮点数值 。
     * 
     * @param name 需要获取的字段的键值
     * @return 以单精度浮点数值形式返回指定字段的值。
     */
    public float getFloat(String name) {
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return this.getFloat(FeatureNative.jni_GetIndex(getHandle(), name));
    }
    
    /**
     * 返回指定键值字段的双精度浮点数值 。
     * 
     * @param name 需要获取的字段的键值
     * @return 以双精度浮点数值形式返回指定字段的值。
     */
    public double getDouble(String name) {
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return this.getDouble(FeatureNative.jni_GetIndex(getHandle(), name));
    }

    /**
     * 返回指定键值字段的16位有符号整数值。
     * 
     * @param name 需要获取的字段的键值
     * @return 以16位整数值形式返回指定字段的值。
     */
    public short getInt16(String name) {
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return this.getInt16(FeatureNative.jni_GetIndex(getHandle(), name));
    }

    /**
     * 返回指定键值字段的字符串值。
     * 
     * @param name 需要获取的字段的键值
     * @return 以字符串值形式返回指定字段的值。
     */
    public String getString(String name) {
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return this.getString(FeatureNative.jni_GetIndex(getHandle(), name));
    }

    /**
     * 返回指定键值字段的 64 位有符号整数值。
     * 
     * @param name 需要获取的字段的键值
     * @return 以 64 位整数值形式返回指定字段的值。
     */
    public long getInt64(String name) {
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return this.getInt64(FeatureNative.jni_GetIndex(getHandle(), name));
    }

    /**
     * 返回指定键值字段的日期值。
     * 
     * @param name 需要获取的字段的键值
     * @return 以日期值形式返回指定字段的值。
     */
    public Date getDateTime(String name) {
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
        return this.getDateTime(FeatureNative.jni_GetIndex(getHandle(), name));
    }

	/**
	 * Chooses the typed getter from the cached FieldType and boxes the result. The bounds check
	 * comes first so that m_FieldType.get never sees an index outside the list.
	 */
	public Object getValue(int index) {
		checkExceptionForGetFieldValueByIndex(index);
		FieldType type = m_FieldType.get(index);
		if( type.equals(FieldType.INT32) ) {
			Integer value=this.getInt32(index);
			// Take an INT32 field stored as null: getInt32 still returns an int, but m_flag[0] is
			// true, so null is returned instead.
			if( m_flag[0] ) {
				return null;
			}else {
				return value;
			}
		}

		if( type.equals(FieldType.INT64) ) {
			Long value =this.getInt64(index);
			if( m_flag[0] ) {
				return null;
			}else {
				return value;
			}
		}
		
		if( type.equals(FieldType.INT16) ) {
			Short value=this.getInt16(index);
			if( m_flag[0] ) {
				return null;
			}else {
				return value;
			}
		}
		
		if( type.equals(FieldType.BOOLEAN) ) {
			Boolean value=this.getBoolean(index);
			if( m_flag[0] ) {
				return null;
			}else {
				return value;
			}
		}
		
		if( type.equals(FieldType.BYTE) ) {
			Byte value=this.getByte(index);
			if( m_flag[0] ) {
				return null;
			}else {
				return value;
			}
		}
		
		// CHAR and TEXT fields are both read through getString.
		if( type.equals(FieldType.CHAR) ) {
			String value=this.getString(index);
			if( m_flag[0] ) {
				return null;
			}else {
				return value;
			}
		}
		
		if( type.equals(FieldType.DATETIME) ) {
			Date	value=this.getDateTime(index);
			if( m_flag[0] ) {
				return null;
			}else {
				return value;
			}
		}
		if( type.equals(FieldType.DOUBLE) ) {
			Double value=this.getDouble(index);
			if( m_flag[0] ) {
				return null;
			}else {
				return value;
			}
		}
		if( type.equals(FieldType.LONGBINARY) ) {
			
			// Returned as-is, since getLongBinary does not update m_flag.
			return this.getLongBinary(index);
		}
		
		if( type.equals(FieldType.SINGLE) ) {
			Float value=this.getFloat(index);
			if( m_flag[0] ) {
				return null;
			}else {
				return value;
			}
			}
		if( type.equals(FieldType.TEXT) ) {
			String value=this.getString(index);
			if( m_flag[0] ) {
				return null;
			}else {
				return value;
			}
		}
		// Reached for any FieldType without a branch above.
		return null;
	}

	public Object getValue(String name) {
        if (getHandle() == 0) {
        	String msg = InternalResource.loadString("feature", "Handle_ObjectHasBeenDisposed", "data_resources");
        	throw new IllegalArgumentException(msg);
        }
		// The name is resolved as in the typed name getters, and the index then goes through
		// getValue(int) and its bounds check.
		return this.getValue(FeatureNative.jni_GetIndex(getHandle(), name));
	}


	/**
	 * Reports the null marker left by the most recent typed read on this object. Before any read
	 * it is false, and after getLongBinary it still holds the earlier read's value.
	 */
	public boolean wasNull() {
		return this.m_flag[0];
	}


}
