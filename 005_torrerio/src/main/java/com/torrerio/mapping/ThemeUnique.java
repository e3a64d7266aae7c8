/*
 * Wraps a native unique-value theme held through a long handle, and forwards each public call to
 * ThemeUniqueNative after checking that the handle is nonzero. A Java list keeps one
 * ThemeUniqueItem wrapper, built with new ThemeUniqueItem(this), for each native item. The
 * constructors, add, insert, remove, clear and fromXML keep that list the same length as the
 * native count, and getItem reads from it. The default style wrapper is created lazily and cached.
 * The static makeDefault overloads build a theme from a dataset, from a value array, or as a
 * four-colour region theme that is then recoloured. clearHandle invalidates the item wrappers and
 * the cached style before it zeroes the handle, and most native writes are serialised through the
 * inherited m_lock.
 */
package com.torrerio.mapping;

import com.torrerio.data.ColorGradientType;
import com.torrerio.data.Colors;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.JoinItems;

import java.util.ArrayList;

/**
 * <p>单值专题图类，用来描述专题图为单值类型的相关信息。定义将数据集中指定段落中字段值相同的数据划分为一类，并对每一类单独设置风格。</p>
 * <p>单值主题图包括唯一值风格集合{@link ThemeUnique#getItem(int) getItem(int)}和应用单值专题图的字段表达式{@link ThemeUnique#getUniqueExpression()}。</p>
 * <p>添加/删除{@link ThemeUnique#add(ThemeUniqueItem) ThemeUniqueItem}节点后，{@link ThemeUnique#getCount() getCount()}会随之改变。</p>
 * <p>对{@link DatasetVector DatasetVector}应用单值专题图的系统方法{@link ThemeUnique#makeDefault makeDefault()}，可以生成默认的{@link ThemeUnique ThemeUnique}。</p>
 */
public  class ThemeUnique extends Theme
{
    /**
     * Cached wrapper of the native default style, created on the first getDefaultStyle call that
     * gets a nonzero native handle, and released and set to null by fromXML and clearHandle.
     */
    private GeoStyle m_defaultStyle = null;
    /**
     * Holds one ThemeUniqueItem per native item, in native order, so index i here matches native
     * item i. It is null after clearHandle, which is why clear and fromXML check it before use.
     */
    private ArrayList m_uniqueItems = null;

    /**
     * 创建一个 {@link ThemeUnique ThemeUnique}。
     */
    public ThemeUnique()
    {
       // The native object is created as disposable and reset before the item list exists; reset
       // needs the handle set first because it rejects a zero handle.
       setHandle(ThemeUniqueNative.jni_New(), true);
       reset();
       // The list starts empty here, unlike the other constructors, which fill it from an item
       // count.
       m_uniqueItems = new ArrayList();
    }
    
    /**
     * 用指定的{@link ThemeUnique ThemeUnique}创建一个新实例。
     * @param themeUnique 指定的单值专题图对象。
     */
    public ThemeUnique(ThemeUnique themeUnique)
    {
        // A null source and a source whose native handle was already released are both rejected
        // before any native work is done.
        if (themeUnique == null)
        {
            String info = InternalResource.loadString("themeUnique", "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(info);
        }
        if (themeUnique.getHandle() == 0)
        {
            String info = InternalResource.loadString("themeUnique", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources"); 
            throw new IllegalArgumentException(info);

        }
        
        // Only the native object is cloned. The source's Java wrappers are not copied; fresh
        // wrappers bound to this instance are created instead, and their number is taken from the
        // size of the source's Java list.
        long retHandle = ThemeUniqueNative.jni_Clone(themeUnique.getHandle());
        setHandle(retHandle, true);
        m_uniqueItems = new ArrayList();
        int count = themeUnique.getUniqueItemsList().size();
        // Keeps the source instance reachable until after its handle and list size have been used,
        // so it cannot be collected and its native object freed in the middle of the clone.
        InternalHandleDisposable.makeSureNativeObjectLive(themeUnique);
        for(int i = 0; i < count; i++)
        {     
            ThemeUniqueItem item = new ThemeUniqueItem(this);
            m_uniqueItems.add(item);
        }
    }
    
    /**
     * Wraps an existing native handle, as returned by the makeDefault factories. isDisposable
     * decides whether dispose is later allowed on this wrapper.
     */
    ThemeUnique(long handle, boolean isDisposable)
    {
        setHandle(handle, isDisposable);
        m_uniqueItems = new ArrayList();  
        // The count comes from the native object, so the wrapper list matches the items that the
        // native side already holds; for example, a factory result with 5 items gets 5 wrappers.
        int count =getCount();
        for(int i= 0; i<count;i++)
        {
            ThemeUniqueItem item= new ThemeUniqueItem(this);
            m_uniqueItems.add(item);
        }
    }

    /**
     * 根据指定的编号返回 {@link  ThemeUniqueItem ThemeUniqueItem }。
     * @param index 单值专题图单值项的编号。
     * @return 单值专题图的单值项。
     */  
    public ThemeUniqueItem getItem(int index)
    {
        if (0 == getHandle())
        {
            String info = InternalResource.loadString("getItem(int index)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(info);
        }

        // Bounds are checked against the native count while the wrapper is read from the Java
        // list, so this relies on both having the same length. Valid indexes run from 0 to
        // getCount() minus 1.
        if (index < 0 || index >= getCount())
        {
            String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
            throw new IllegalArgumentException(info);
        }

        return (ThemeUniqueItem)m_uniqueItems.get(index);
    }

    /**
     * 返回系统设定的单值项的数量。
     * @return 单值项的数量。
     */
    public int getCount()
    {
        if (0 == getHandle())
        {   
            String info = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(info);
        }

        return ThemeUniqueNative.jni_GetCount(getHandle());
    }

    /**
     * 返回应用于单值专题图中的字段表达式。
     * @return 字段表达式。
     */
    public String getUniqueExpression()
    {
        if (0 == getHandle())
        {
            String info = InternalResource.loadString("getUniqueExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(info);
        }

        return ThemeUniqueNative.jni_GetUniqueExpression(getHandle());
    }

    /**
     * 设置专题图中应用的唯一值表达式。
     * @param value 字段表达式，既可是单个字段，也可是字段表达式。如，ID 或 (Area * 1)都合法。为 null 时按空字符串处理。
     */
    public void setUniqueExpression(String value)
    {
        if (0 == getHandle())
        {
            String info = InternalResource.loadString("setUniqueExpression(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(info);
        }

        // A null expression is stored as an empty string rather than rejected, which differs from
        // the marker size and angle setters.
        if (null == value)
        {
            value = "";
        }
        
        // The write is serialised with the other locked mutations on this theme through m_lock.
        m_lock.lock();
        ThemeUniqueNative.jni_SetUniqueExpression(getHandle(),value);
        m_lock.unlock();
    }

    /**
     * 返回单值专题图的默认风格。
     * @return 单值专题图的默认风格。
     */
    public GeoStyle getDefaultStyle()
    {
        if (0 == getHandle())
        {
            String info = InternalResource.loadString("getDefaultStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(info);
        }

        // The wrapper is built only once. If the native side returns a zero handle, the field
        // stays null, null is returned, and the next call tries again.
        if (null == m_defaultStyle)
        {
            long handle = ThemeUniqueNative.jni_GetDefaultStyle(getHandle()); 
            if (0 != handle)
            {
                m_defaultStyle = InternalGeoStyle.createInstance(handle);
            }
        }
        return m_defaultStyle;
    }

    /**
     * 设置单值专题图的默认风格。
     * @param style 单值专题图的默认风格。
     */
    public void setDefaultStyle(GeoStyle style)
    {
        if (0 == getHandle())
        {
            String info = InternalResource.loadString("setDefaultStyle(GeoStyle value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(info);    
        }


        if (null == style)
        {
            String info = InternalResource.loadString("style", "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(info);
        }

        if (0 == InternalHandle.getHandle(style))
        {
            String info = InternalResource.loadString("style", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");  
            throw new IllegalArgumentException(info);
        }

        // A clone of the caller's style is handed to the native side instead of the caller's own
        // object. The cached m_defaultStyle wrapper is not replaced here.
        GeoStyle clonedStyle = style.clone();
        long handle = InternalHandle.getHandle(clonedStyle);
        m_lock.lock();
        ThemeUniqueNative.jni_SetDefaultStyle(getHandle(), handle);
        // Keeps the cloned style reachable until the native call has returned, because nothing
        // else refers to it after this method.
        InternalHandleDisposable.makeSureNativeObjectLive(clonedStyle);
        m_lock.unlock();
    }

    /**
     * 通过表达式获取自定义单值专题图的大小。
     * @return String 通过表达式获取自定义单值专题图的大小。
     */
    public String getCustomMarkerSizeExpression()
    {
        if (0 == getHandle())
        {
            String info = InternalResource.loadString("String getCustomMarkerSizeExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");  
            throw new IllegalStateException(info);    
        }

        return ThemeUniqueNative.jni_GetCustomMarkerSizeExpression(getHandle());
    }


    /**
     * 设置自定义单值专题图的大小表达式。
     * @param value 形参，用来传递设置后的自定义单值专题图的大小表达式。
     */
    public void setCustomMarkerSizeExpression(String value)
    {
        if (0 == getHandle())
        {
            String info = InternalResource.loadString("setCustomMarkerSizeExpression(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");  
            throw new IllegalStateException(info);
        }


        // Unlike setUniqueExpression, null is rejected here and no empty-string substitute is
        // used.
        if (null == value)
        {
            String info = InternalResource.loadString("value", "Global_ArgumentNull", "mapping_resources");  
            throw new IllegalArgumentException(info);
        }

        ThemeUniqueNative.jni_SetCustomMarkerSizeExpression(getHandle(),value);
    }

    /**
     * 返回自定义单值专题图的角度表达式。
     * @return 自定义单值专题图的角度表达式。
     */
    public String getCustomMarkerAngleExpression()
    {
        if (0 == getHandle())
        {
            String info = InternalResource.loadString("String getCustomMarkerAngleExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources"); 
            throw new IllegalStateException(info);
        }

        return ThemeUniqueNative.jni_GetCustomMarkerAngleExpression(getHandle());
    }

    /**
     * 设置自定义单值专题图的角度表达式。
     * @param value 自定义单值专题图的角度表达式。
     */
    public void setCustomMarkerAngleExpression(String value)
    {
        if (0 == getHandle())
        {
            String info = InternalResource.loadString("setCustomMarkerAngleExpression(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");  
            throw new IllegalStateException(info);  
        }

        if (null == value)
        {
            String info = InternalResource.loadString("value", "Global_ArgumentNull", "mapping_resources");  
            throw new IllegalArgumentException(info); 
        }

        ThemeUniqueNative.jni_SetCustomMarkerAngleExpression(getHandle(),value);
    }

    /**
     * 添加一个单值项。
     * @param item 添加的单值项。
     * @return 添加的单值项在单值专题图中的索引，-1代表添加失败。
     */
    public int add(ThemeUniqueItem item)
    {
        if (0 == getHandle())
        {
            String info = InternalResource.loadString("add(ThemeUniqueItem item)", "Handle_ObjectHasBeenDisposed", "mapping_resources");  
            throw new IllegalStateException(info);
        }


        if (null == item)
        {
            String info = InternalResource.loadString("item", "Global_ArgumentNull", "mapping_resources");  
            throw new IllegalArgumentException(info);
        }
        // A copy of the caller's item is used, so its unique value, visibility, caption and style
        // handle are read from that copy for the native call.
        ThemeUniqueItem clonedUniqueItem = new ThemeUniqueItem(item);
        long styleHandle = InternalHandle.getHandle(clonedUniqueItem.getStyle());
        int retValue = -1;
        try
        {
            m_lock.lock();
            // The native call returns the new item's index or -1. A wrapper is appended only on
            // success, so the list grows in step with the native count.
            retValue = ThemeUniqueNative.jni_Add(getHandle(),clonedUniqueItem.getUnique(),clonedUniqueItem.isVisible(), clonedUniqueItem.getCaption(), styleHandle);
            if (-1 != retValue)
            {
                ThemeUniqueItem retItem = new ThemeUniqueItem(this);
                m_uniqueItems.add(retItem);
            }
        }
        finally
        {
            m_lock.unlock();
        }
        // 保持克隆的单值项在本地调用完成前可达
        clonedUniqueItem.hashCode();
        return retValue;
    }    

    /**
     * 在指定索引处插入一个单值项。
     * @param index 插入位置在单值专题图中的索引。
     * @param item 要插入的单值项。
     * @return 插入成功，返回true，否则返回false。
     */
    public boolean insert(int index, ThemeUniqueItem item)
    {
        if (0 == getHandle())
        {
            String info = InternalResource.loadString("insert(int index, ThemeUniqueItem item)", "Handle_ObjectHasBeenDisposed", "mapping_resources");  
            throw new IllegalStateException(info);
        }

        // index may equal count, which means append; for example, with 3 items the valid positions
        // are 0 through 3.
        int count = getCount();
        if (index < 0 || index > count)
        {
            String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");  
            throw new IllegalArgumentException(info);
        }

        if (null == item)
        {
            String info = InternalResource.loadString("item", "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(info);
        }
       
        ThemeUniqueItem clonedUniqueItem = new ThemeUniqueItem(item);
        boolean bSuccess = false;
        try
        {
            m_lock.lock();            
            long styleHandle = InternalHandle.getHandle(clonedUniqueItem.getStyle()); 
            // Appending goes through jni_Add, and it counts as success only if the returned index
            // equals the old count; with 3 items, inserting at 3 must get back 3.
            if (index == count)
            {
                if (ThemeUniqueNative.jni_Add(getHandle(),clonedUniqueItem.getUnique(),clonedUniqueItem.isVisible(), clonedUniqueItem.getCaption(),styleHandle) == count)
                {
                    bSuccess = true;
                    ThemeUniqueItem retItem =new ThemeUniqueItem(this);
                    m_uniqueItems.add(retItem);
                }
            }
            else
            {
                // For a middle position the native insert is used, and the new wrapper is inserted
                // at the same index so the later wrappers shift by one, just as the native items
                // do.
                bSuccess = ThemeUniqueNative.jni_Insert(getHandle(), index, clonedUniqueItem.getUnique(), clonedUniqueItem.isVisible(),clonedUniqueItem.getCaption(), styleHandle);
                if (bSuccess == true)
                {
                    ThemeUniqueItem retItem =new ThemeUniqueItem(this);
                    m_uniqueItems.add(index,retItem);
                }
            }
        }
        finally
        {
            m_lock.unlock();
        }
        return bSuccess;
    }  

    /**
     * 移除指定索引处的单值项。
     * @param index 移除项在单值专题图中的索引。
     * @return 移除成功，返回true，否则返回false。
     */
    public boolean remove(int index)
    {
        if (0 == getHandle())
        {
            String info = InternalResource.loadString("remove(int index)", "Handle_ObjectHasBeenDisposed", "mapping_resources");  
            throw new IllegalStateException(info);
        }

        if (index < 0 || index >= getCount())
        {
            String info =InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");  
            throw new IllegalArgumentException(info);
        }

        boolean bSuccess = false;
        try
        {
            m_lock.lock();
            // The native item is removed first. Only on success is the wrapper at that index
            // invalidated and dropped, so a reference the caller still holds to it stops working.
            bSuccess = ThemeUniqueNative.jni_Remove(getHandle(), index);
            if (bSuccess)
            {
                ((ThemeUniqueItem)m_uniqueItems.get(index)).clearHandle();
                m_uniqueItems.remove(index);
            }
        }
        finally 
        {
            m_lock.unlock();
        }
        return bSuccess;
    }  

    /**
     * 清空 {@link  com.torrerio.mapping.ThemeUniqueItem ThemeUniqueItem }集合的所有项。
     */
    public void clear()
    {
        if (0 == getHandle())
        {
            String info = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(info);
        }
        m_lock.lock();
        // After the native items are cleared, each existing wrapper has its handle cleared before
        // the list is emptied, so no stale wrapper can still reach native data.
        ThemeUniqueNative.jni_Clear(getHandle());
        if (m_uniqueItems != null)
        {
            int count = m_uniqueItems.size();
            for (int i = 0; i < count; i++)
            {
                ((ThemeUniqueItem)m_uniqueItems.get(i)).clearHandle();
            }
            m_uniqueItems.clear();
        }
        m_lock.unlock();
    }

    /**
     * 通过指定的数据集DatasetVector对象和专题图字段表达式，生成一个缺省的单值专题图。
     * @param dataset 指定的数据集。
     * @param uniqueExpression  专题图字段表达式，既可以是字段名也可以是字段表达式。
     * @return 生成的单值专题图，失败则返回null。
     */
    public  static ThemeUnique makeDefault(DatasetVector dataset,String uniqueExpression)
    {
        // Passes null for both the gradient and the join items; the four-argument overload turns
        // these into YELLOWRED and an empty JoinItems.
        return makeDefault(dataset, uniqueExpression, null, null);
    }


    /**
     * 通过指定的数据集DatasetVector对象、专题图字段表达式和色彩渐变模式，生成一个缺省的单值专题图。
     * @param dataset 指定的数据集。
     * @param uniqueExpression  专题图字段表达式，既可以是字段名也可以是字段表达式。
     * @param colorGradientType 单值专题图色彩渐变模式
     * @return 生成的单值专题图，失败则返回null。
     */
    public  static ThemeUnique makeDefault(DatasetVector dataset,String uniqueExpression,com.torrerio.data.ColorGradientType colorGradientType)
    {
        return makeDefault(dataset, uniqueExpression, colorGradientType, null);
    }

    /**
     * 通过指定的数据集、专题图字段表达式、色彩渐变模式和连接项集合，生成一个缺省的单值专题图。
     * @param dataset 指定的数据集。
     * @param uniqueExpression  专题图字段表达式，既可以是字段名也可以是字段表达式。
     * @param colorGradientType 单值专题图色彩渐变模式，为 null 时使用 YELLOWRED。
     * @param joinItems 指定外部数据表与数据集的连接集合，可以为 null。
     * @return 生成的单值专题图，失败则返回null。
     */
    public static ThemeUnique makeDefault(DatasetVector dataset,String uniqueExpression,
            com.torrerio.data.ColorGradientType colorGradientType,JoinItems joinItems )
    {
        if (dataset == null)
        {
            String info = InternalResource.loadString("dataset", "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(info);
        }

        long datasetHandle = InternalHandle.getHandle(dataset);
        if (datasetHandle == 0)
        {
            String info = InternalResource.loadString("dataset", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalArgumentException(info);
        }

        // A blank expression is rejected as well as null, so "  " fails because trimming leaves
        // length 0.
        if(uniqueExpression==null || uniqueExpression.trim().length()==0)
        {
            String info = InternalResource.loadString("uniqueExpression", "Global_StringIsNullOrEmpty", "mapping_resources");
            throw new IllegalArgumentException(info); 
        }
       
        if (null == joinItems)
        {
            // An empty JoinItems is substituted so that the native call always receives a live
            // join handle.
            joinItems = new JoinItems();
        }

        long joinHandle = InternalHandle.getHandle(joinItems);
        if (joinHandle == 0)
        {
            String info =  InternalResource.loadString("joinItems", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalArgumentException(info);
        }
        if (colorGradientType == null)
        {
            colorGradientType=ColorGradientType.YELLOWRED;
        }

        // The gradient enum is converted to its native value with InternalEnum.getUGCValue. A zero
        // handle back means failure and gives a null result.
        long handle = ThemeUniqueNative.jni_MakeDefault(datasetHandle, uniqueExpression, joinHandle,InternalEnum.getUGCValue(colorGradientType));
        ThemeUnique themeUnique = null;
        if (0 != handle)
        {
           // The wrapper is created as disposable, so the caller owns the returned native object
           // and may dispose it.
           themeUnique = new ThemeUnique(handle, true);
        }
        return themeUnique;
    }

    /**
     * 以指定的面数据集和颜色字段生成四色单值专题图，并将其填充颜色设置为指定的色彩集合中的颜色。
     *<br/>若色彩集合的颜色个数少于单值项个数，则以随机颜色补齐；色彩集合为 null 时全部使用随机颜色。
     * @param dataset 指定的数据集。
     * @param colorField  颜色字段的字段名，字段不存在时将新建一个整型字段。
     * @param colors 指定的色彩集合。
     * @return 生成的单值专题图，失败则返回null。
     */
    public static ThemeUnique makeDefault(DatasetVector dataset,String colorField,Colors colors)
    {

        if (dataset == null)
        {
            String info = InternalResource.loadString("dataset", "Global_ArgumentNull", "mapping_resources");  
            throw new IllegalArgumentException(info);
        }
        long datasetHandle = InternalHandle.getHandle(dataset);
        if (datasetHandle == 0)
        {
            String info = InternalResource.loadString("dataset", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalArgumentException(info);
        }

        // Only region datasets are accepted; every other dataset type is rejected before the field
        // is checked.
        DatasetType type = dataset.getType();
        if (!type.equals(DatasetType.REGION))
        {
            String info = InternalResource.loadString("dataset", "ThemeUnique_TheDatasetTypeIsUnsupported", "mapping_resources");  
            throw new IllegalArgumentException(info);
        }

        // An existing field must not be a system field and must be BYTE, INT16 or INT32. If the
        // field is missing, its name must be available, and a new INT32 field is added whose
        // caption is the same as its name.
        FieldInfo fieldInfo = dataset.getFieldInfos().get(colorField);
        if (fieldInfo != null)
        {
            if (fieldInfo.isSystemField())
            {
                String info = InternalResource.loadString("colorField", "ThemeUnique_SystemFieldIsReadOnly", "mapping_resources"); 
                throw new IllegalArgumentException(info);
            }

            FieldType fieldType = fieldInfo.getType();
            boolean isfieldTypeRight = fieldType.equals(FieldType.BYTE) || fieldType.equals(FieldType.INT16) || fieldType.equals(FieldType.INT32);
            if (!isfieldTypeRight)
            {
                String info = InternalResource.loadString("colorField", "ThemeUnique_OnlySupportIntegerField", "mapping_resources");
                throw new IllegalArgumentException(info);
            }
        }
        else
        {
            if (!dataset.isAvailableFieldName(colorField))
            {
                String info = InternalResource.loadString("colorField", "ThemeUnique_TheArgumentOfColorFieldIsNotAvailableFieldName", "mapping_resources");
                throw new IllegalArgumentException(info);
            }
            FieldInfo newField = new FieldInfo();
            newField.setType(FieldType.INT32);
            newField.setName(colorField);
            newField.setCaption(colorField);
            dataset.getFieldInfos().add(newField);
        }

        // A Colors object whose native handle is zero is treated as if null was passed, so all
        // fill colours become random.
        if (null != colors && com.torrerio.data.InternalHandle.getHandle(colors) == 0)
        {
            colors = null;
        }

        ThemeUnique themeUnique = null;
        // The native step writes colour indices into the colour field. The theme is then built
        // with the two-argument makeDefault on that same field, so its items are the distinct
        // values written there.
        if (ThemeUniqueNative.jni_MakeFourColor(datasetHandle, colorField))
        {
            themeUnique = makeDefault(dataset, colorField);
        }

        if (null != themeUnique)
        {
            int count = themeUnique.getCount();
            if (null == colors)
            {
                colors = Colors.makeRandom(count);
            }

            // Shortfalls are filled with random colours on a new Colors built from the given one.
            // For example, with 6 items and 4 colours, 2 random colours are appended to the new
            // set.
            if (colors.getCount() < count)
            {
                colors = new Colors(colors);
                colors.addRange(Colors.makeRandom(count - colors.getCount()).toArray());
            }
            for (int i = 0; i < count; i++)
            {
                // Colour i becomes the fill foreground colour of item i. Colours beyond the item
                // count are ignored.
                themeUnique.getItem(i).getStyle().setFillForeColor(colors.get(i));
            }
        }

        return themeUnique;
    }

    /**
     * 通过指定的单值数组、专题图字段表达式、色彩渐变模式和连接项集合生成一个缺省的单值专题图。
     * @param values 单值项唯一值数组。
     * @param uniqueExpression  专题图字段表达式，既可以是字段名也可以是字段表达式。
     * @param colorGradientType 单值专题图色彩渐变模式，为 null 时使用 YELLOWRED。
     * @param joinItems 指定外部数据表与数据集的连接集合。
     * @return 生成的单值专题图，失败则返回null。
     */
    public  static ThemeUnique makeDefault(String[] values, String uniqueExpression, com.torrerio.data.ColorGradientType colorGradientType,JoinItems joinItems)
    {
        if (null == values)
        {
            String info = InternalResource.loadString("values", "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(info);
        }
        if (values.length == 0)
        {
            String info = InternalResource.loadString("values", "Global_ArgumentShouldMoreThanZero", "mapping_resources");
            throw new IllegalArgumentException(info);
        }
        if(uniqueExpression==null || uniqueExpression.trim().length()==0)
        {
            String info = InternalResource.loadString("uniqueExpression", "Global_StringIsNullOrEmpty", "mapping_resources");
            throw new IllegalArgumentException(info);
        }

        if (null == joinItems)
        {
            joinItems = new JoinItems();
        }

        long joinHandle = InternalHandle.getHandle(joinItems);
        if (joinHandle == 0)
        {
            String info = InternalResource.loadString("joinItems", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalArgumentException(info);
        }
        if (colorGradientType == null)
        {
            colorGradientType=ColorGradientType.YELLOWRED;
        }

        // Works like the dataset overload, except that the unique values come from the given array
        // instead of from a dataset.
        long handle = ThemeUniqueNative.jni_MakeDefault2(values, uniqueExpression, joinHandle, InternalEnum.getUGCValue(colorGradientType));
        ThemeUnique themeUnique = null;
        if (0 != handle)
        {
        	themeUnique = new ThemeUnique(handle, true);
        }
        return themeUnique;
    }
    
    /**
     * 根据字段唯一值返回索引，若通过指定值在单值专题图中未找到对应的 {@link  com.torrerio.mapping.ThemeUniqueItem ThemeUniqueItem }集合节点，则返回值为-1 。
     * @param unique 指定的值，用于标识专题图的唯一值。
     * @return 对应单值项的索引；指定值为 null 或空时返回 -1。
     */
    public int indexOf(String unique)
    {
        if (getHandle() == 0)
        {
            String info = InternalResource.loadString("indexOf(String unique)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(info);
        }
        int index = -1;
        // A null, empty or all-whitespace value returns -1 without calling the native side.
        if (null == unique || unique.trim().length() == 0)
            return index;
        index = ThemeUniqueNative.jni_IndexOf(getHandle(), unique);

        return index;
    }

    /**
     * 反转单值专题图中的风格。
     */
    public void reverseStyle()
    {
        if (getHandle() == 0)
        {
            String info = InternalResource.loadString("reverseStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(info);
        }

        m_lock.lock();
        // Only the native styles change; the number and order of items stay the same, so the
        // wrapper list needs no update.
        ThemeUniqueNative.jni_ReverseStyle(getHandle());
        m_lock.unlock();
    }

    /**
     * 返回描述当前单值专题图的字符串，包括单值项数量、字段表达式和默认风格。
     * @return 描述当前对象的字符串。
     */
    @Override
    public String  toString()
    {
 	   if (this.getHandle() == 0)
 	   {
 	         String info = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");  
 	         throw new IllegalStateException(info);
 	   }

       // Produces text of the form "{Count = 3,UniqueExpression = ID,DefaultStyle = ...}" followed
       // by a newline.
       StringBuffer sb = new StringBuffer();
       sb.append("{");
   	   sb.append("Count = ");
 	   sb.append(this.getCount());
 	   sb.append(",UniqueExpression = ");
 	   sb.append(this.getUniqueExpression());
 	   sb.append(",DefaultStyle = ");
	   sb.append(this.getDefaultStyle().toString());
       sb.append("}\n");	       
       return sb.toString();
    }

    /**
     * 释放非托管资源，清除本地句柄。
    */
    public void dispose(){
        // A wrapper created as non-disposable refuses dispose, so a native object owned elsewhere
        // is not deleted through it.
        if (!getIsDisposable())
        {
        	String info = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "mapping_resources");  
            throw new UnsupportedOperationException(info);
        }

       
        if (getHandle() != 0)
        {
            // The native object is deleted through ThemeUniqueNative, and then every wrapper is
            // invalidated.
            ThemeUniqueNative.jni_Delete(getHandle());
            // Clearing the handle sets it to 0, so a second dispose call skips the native delete.
            this.clearHandle();
        }
    }


    /**
     * 将 XML 字符串内容转换为 ThemeUnique 对象。
     * @param strXML 要生成 ThemeUnique 的 XML 字符串。
     * @return 如果 XML 是正确的 ThemeUnique 的 XML 格式，则返回 true ，否则返回 false。
     */
    @Override
    public boolean fromXML(String strXML)
    {
        // held records whether lock() returned, so the finally block unlocks only a lock that was
        // actually taken.
        boolean held = false; 
        boolean result = false;
        try{
        	m_lock.lock();
        	held = true;
        	// The parent parses the XML into the native object. On success the old item wrappers
        	// and the cached style no longer match, so they are released and rebuilt.
        	result =  super.fromXML(strXML);
	        if (result)
	        {
	        	//分别清空defaultStyle和uniqueItems
	        	if (m_defaultStyle != null)
	            {
	                InternalGeoStyle.clearHandle(m_defaultStyle);
	                m_defaultStyle = null;
	            }
	
	            if (m_uniqueItems != null)
	            {
	            	clearUniqueItemsList();
	            }
	
	            // The wrapper list is rebuilt from the count of the newly loaded native object, so
	            // its length matches again.
	            int count = this.getCount();
	
	            for (int i = 0; i < count; i++)
	            {
	                ThemeUniqueItem rangeItem = new ThemeUniqueItem(this);
	                m_uniqueItems.add(rangeItem);
	            }
	        }
        }
        finally{
        	if(held){
        		m_lock.unlock();
        	}
        }
 
        return result;
    }
    
    /**
     * Sets the native default-style visibility flag under m_lock.
     */
    public void setDefaultStyleVisible(boolean value)
    {
    	 if (getHandle() == 0)
         {
             String info = InternalResource.loadString("setDefaultStyleVisible(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");  
             throw new IllegalStateException(info); 
         }
         

    	m_lock.lock();
    	ThemeUniqueNative.jni_SetIsDefaultStyleVisible(getHandle(), value);
    	m_lock.unlock();
    }
    
    public boolean isDefaultStyleVisible()
    {
    	if (getHandle() == 0)
        {
            String info =  InternalResource.loadString("isDefaultStyleVisible()", "Handle_ObjectHasBeenDisposed", "mapping_resources");  
            throw new IllegalStateException(info);  
        }
        return	ThemeUniqueNative.jni_GetIsDefaultStyleVisible(getHandle());

    }

    /**
     * Invalidates every item wrapper and the cached style before zeroing the handle. Setting the
     * list to null makes later clear and fromXML calls skip the list.
     */
    @Override
    protected void clearHandle()
    {
    	if (m_uniqueItems != null)
        {
            clearUniqueItemsList();
            m_uniqueItems = null;
        }
        if (m_defaultStyle != null)
        {
            InternalGeoStyle.clearHandle(m_defaultStyle);
            m_defaultStyle = null;
        }
        this.setHandle(0);
    }
    
    /**
     * Package-level access to the live wrapper list; the copy constructor uses it to size the new
     * instance's list from the source.
     */
    ArrayList getUniqueItemsList()
    {
        return m_uniqueItems;
    }
    
    /**
     * The list must be non-null when this is called. Each wrapper's handle is cleared before the
     * list is emptied.
     */
    private void clearUniqueItemsList()
    {
    	 int count = m_uniqueItems.size();
         for (int i = 0; i < count; i++)
         {
             ((ThemeUniqueItem)m_uniqueItems.get(i)).clearHandle();
         }
         m_uniqueItems.clear();
    }

    
    /**
     * Called only from the public no-argument constructor, right after the native object is
     * created.
     */
    private void reset()
	{
		if (0 == getHandle())
		{
			String info = InternalResource.loadString("reset()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(info);
		}
		ThemeUniqueNative.jni_Reset(getHandle());
	}
    
    /**
     * The X offset is stored natively as a string expression.
     */
    public String getOffsetX()
	{
		if (0 == getHandle())
    	{
    		String info = InternalResource.loadString("getOffsetX()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
    	}
		return ThemeUniqueNative.jni_GetOffsetX(getHandle());
	}
	
	public void setOffsetX(String value)
	{
		if (0 == getHandle())
    	{
    		String info = InternalResource.loadString("setOffsetX(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
    	}
		
		// A null offset is stored as an empty string, as with the unique expression.
		if (value == null)
		{
			value = "";
		}
		ThemeUniqueNative.jni_SetOffsetX(getHandle(), value);
	}
	
	public String getOffsetY()
	{
		if (0 == getHandle())
    	{
    		String info = InternalResource.loadString("getOffsetY()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
    	}
		return ThemeUniqueNative.jni_GetOffsetY(getHandle());
	}
	
	public void setOffsetY(String value)
	{
		if (0 == getHandle())
    	{
    		String info = InternalResource.loadString("setOffsetY(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
    	}
		
		if (value == null)
		{
			value = "";
		}
		ThemeUniqueNative.jni_SetOffsetY(getHandle(), value);
	}
	
	/**
	 * Reads the native flag that setOffsetFixed writes.
	 */
	public boolean isOffsetFixed()
	{
		if (0 == getHandle())
    	{
    		String info = InternalResource.loadString("isOffsetFixed()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
    	}
		return ThemeUniqueNative.jni_GetOffsetFixed(getHandle());
	}
	
	public void setOffsetFixed(boolean value)
	{
		if (0 == getHandle())
    	{
    		String info = InternalResource.loadString("setOffsetFixed(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(info);
    	}
		ThemeUniqueNative.jni_SetOffsetFixed(getHandle(), value);
	}
}
