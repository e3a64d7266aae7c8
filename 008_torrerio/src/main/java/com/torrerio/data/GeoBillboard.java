/*
 * Wraps a native billboard geometry that Java reaches only through a long handle, and forwards
 * every size, quality and child-geometry operation to GeoBillboardNative. Each accessor,
 * collection method and clone first checks that getHandle() is not 0 and otherwise throws
 * IllegalArgumentException with a resource-loaded message, so once dispose() clears the handle
 * they all fail. Children are exchanged as handles: add and set pass another Geometry's handle
 * plus an optional tag, and get wraps the returned handle through Geometry.internalCreateInstance.
 * The public constructors attach their handle with flag true, while the package-private one passes
 * false.
 */
package com.torrerio.data;

///  <summary>
///  参数化符号几何对象。
///  </summary>
///  <seealso cref="com.torrerio.data.Geometry"></seealso>
///  <seealso cref="com.torrerio.data.GeometryType"></seealso>
public class GeoBillboard extends Geometry3D
{ 
    ///  <summary>
    ///  构造一个新的 GeoBillboard。
    ///  </summary>
    public GeoBillboard()
    {
        // The Geometry3D constructor runs first; only then is a new native object created by
        // jni_New and attached with flag true.
        super();
		setHandle(GeoBillboardNative.jni_New(), true);
    }

    ///  <summary>
    ///  通过指定的 <see cref="com.torrerio.data.GeoBillboard"></see> 创建一个新的 <see cref="com.torrerio.data.GeoBillboard"></see> 对象。
    ///  </summary>
    ///  <param name="geoBillboard">用于创建新对象的 <see cref="com.torrerio.data.GeoBillboard"></see> 对象。</param>
    ///  <exception cref="java.lang.NullPointerException">当参数为空引用（null）时抛出。</exception>
    ///  <exception cref="java.lang.IllegalArgumentException">如果参数对象已经释放，抛出此异常。</exception>
    public GeoBillboard(GeoBillboard geoBillboard)
    {
        // The null check comes before the handle lookup, so a null source gets a
        // NullPointerException rather than reaching InternalHandle.getHandle.
        if (geoBillboard == null)
        {
            String message = InternalResource.loadString("geoBillboard", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(message);
        }
        // A handle of 0 marks a source whose native object has been released, so copying from it
        // is refused with IllegalArgumentException.
        long geometryHandle = InternalHandle.getHandle(geoBillboard);
        if (geometryHandle == 0)
        {
            String message = InternalResource.loadString("geoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // jni_Clone builds a separate native object from the source handle, and this wrapper
        // attaches it with true like the no-argument constructor; Java still runs the implicit
        // super() call before this line.
        super.setHandle(GeoBillboardNative.jni_Clone(geometryHandle), true);
    }

    /**
     * Wraps a handle that already exists, passing false to setHandle; the handle is not checked
     * here, so a 0 handle yields a wrapper whose accessors all throw.
     */
    GeoBillboard(long handle)
    {
        super();
        setHandle(handle, false);
    }

    ///  <summary>
    ///  复制此 <see cref="com.torrerio.data.GeoBillboard"></see> 的一个副本到一个新的 <see cref="com.torrerio.data.GeoBillboard"></see>。
    ///  </summary>
    ///  <returns>该对象的副本。</returns>
    ///  <exception cref="java.lang.IllegalArgumentException">如果当前对象已经释放，抛出此异常。</exception>
    @Override
    public Geometry clone()
    {
        // The receiver is checked here, and the copy constructor then repeats the same check
        // through InternalHandle.getHandle before calling jni_Clone.
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The declared return type is Geometry, so callers need a cast to reach the billboard
        // methods on the copy.
        return new GeoBillboard(this);
    }

    ///  <summary>
    ///  释放 <see cref="com.torrerio.data.GeoBillboard"></see> 所占用的资源。
    ///  </summary>
    ///  <exception cref="java.lang.UnsupportedOperationException">如果该对象不允许释放，抛出此异常。</exception>
    @Override
    public void dispose()
    {
        // The disposable check runs before the handle check, so a non-disposable wrapper throws
        // even if its handle is already 0.
        if (!getIsDisposable())
        {
            String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
            throw new UnsupportedOperationException(message);
        }
        // Skipping clearHandle when the handle is 0 makes a second dispose() on a disposable
        // object a silent no-op.
        if (getHandle() != 0)
        {
            clearHandle();
        }
    }


    ///  <summary>
    ///  获取参数化模型几何对象的宽度。
    ///  </summary>
    ///  <value>参数化模型的宽度。</value>
    ///  <exception cref="java.lang.IllegalArgumentException">如果当前对象已经释放，抛出此异常。</exception>
    public double getWidth()
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // Nothing is cached on the Java side; each call reads the current width from the native
        // object.
        return GeoBillboardNative.jni_GetWidth(getHandle());
    }
    ///  <summary>
    ///  设置参数化模型几何对象的宽度。
    ///  </summary>
    ///  <value>参数化模型的宽度。</value>
    ///  <exception cref="java.lang.IllegalArgumentException">如果当前对象已经释放，抛出此异常。</exception>
    public void setWidth(double value)
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The value is passed through unchecked, so negative, zero or NaN widths reach the native
        // side unchanged.
        GeoBillboardNative.jni_SetWidth(getHandle(), value);
    }

    ///  <summary>
    ///  获取参数化模型几何对象的高度。
    ///  </summary>
    ///  <value>参数化模型的高度。</value>
    ///  <exception cref="java.lang.IllegalArgumentException">如果当前对象已经释放，抛出此异常。</exception>
    public double getHeight()
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // Like getWidth, this reads from the native object on every call.
        return GeoBillboardNative.jni_GetHeight(getHandle());
    }
    ///  <summary>
    ///  设置参数化模型几何对象的高度。
    ///  </summary>
    ///  <value>参数化模型的高度。</value>
    ///  <exception cref="java.lang.IllegalArgumentException">如果当前对象已经释放，抛出此异常。</exception>
    public void setHeight(double value)
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // No range check is done in Java; any double, including negatives, is forwarded as is.
        GeoBillboardNative.jni_SetHeight(getHandle(), value);
    }


    ///  <summary>
    ///  获取参数化模型显示时的质量。
    ///  </summary>
    ///  <value>参数化模型显示时的质量。</value>
    ///	 <see cref="com.torrerio.data.GeoBillboardQuality"></see>
    ///  <exception cref="java.lang.IllegalArgumentException">如果当前对象已经释放，抛出此异常。</exception>
    public GeoBillboardQuality getQuality()
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The native side reports quality as an integer code, which the next line maps back to the
        // enum constant.
        int value = GeoBillboardNative.jni_GetQuality(getHandle());
        // Enum.parseUGCValue returns a general type, hence the cast to GeoBillboardQuality.
        return (GeoBillboardQuality)Enum.parseUGCValue(GeoBillboardQuality.class, value);
    }
    ///  <summary>
    ///  设置参数化模型显示时的质量。
    ///  </summary>
    ///  <value>参数化模型显示时的质量。</value>
    ///	 <see cref="com.torrerio.data.GeoBillboardQuality"></see>
    ///  <exception cref="java.lang.IllegalArgumentException">如果当前对象已经释放，抛出此异常。</exception>
    public void setQuality(GeoBillboardQuality value)
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // There is no explicit null check on value, so a null argument fails with
        // NullPointerException at value() after the handle check has passed.
        GeoBillboardNative.jni_SetQuality(getHandle(), value.value());
    }

    ///  <summary>
    ///  获取参数化模型几何对象中的对象的个数。
    ///  </summary>
    ///  <value>参数化模型几何对象中的对象的个数。</value>
    ///  <exception cref="java.lang.IllegalArgumentException">如果当前对象已经释放，抛出此异常。</exception>
    public int getCount()
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The count comes from the native object, so it reflects adds and removes made through any
        // wrapper of the same handle.
        return GeoBillboardNative.jni_GetCount(getHandle());
    }

    ///  <summary>
    ///  Add 方法向参数化模型中添加一个对象。
    ///  </summary>
    ///  <param name="geometry">要添加的对象</param>
    ///  <param name="tag">参数化模型中与要添加的对象关联的元数据</param>
    ///  <returns>向参数化模型添加到几何对象的索引值。</returns>
    ///  <exception cref="java.lang.IllegalArgumentException">如果当前对象或要添加的对象已经释放，抛出此异常。</exception>
    ///  <exception cref="java.lang.NullPointerException">当要添加的对象为空引用（null）时抛出。</exception>
    public int add(Geometry geometry, String tag)
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The receiver's own handle is checked before the argument, so a disposed billboard called
        // with null geometry throws IllegalArgumentException, not NullPointerException.
        if (geometry == null)
        {
            String message = InternalResource.loadString("geometry", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(message);
        }

        // Only the child's handle crosses into native code; the tag is forwarded without a null
        // check.
        long handle = geometry.getHandle();
        if (handle == 0)
        {
            String message = InternalResource.loadString("geometry", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The index returned by jni_Add is the value later passed to remove, get, set, getTag and
        // setTag.
        return GeoBillboardNative.jni_Add(getHandle(), handle, tag);
    }

    ///  <summary>
    ///  从参数化模型中移除指定的对象。
    ///  </summary>
    ///  <param name="index">要移除的几何对象的索引值</param>
    ///  <returns>是否移除成功。</returns>
    ///  <exception cref="java.lang.IllegalArgumentException">如果当前对象已经释放，抛出此异常。</exception>
    public boolean remove(int index)
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The index is not range-checked in Java; the boolean result reports whatever the native
        // removal returns.
        return GeoBillboardNative.jni_Remove(getHandle(), index);
    }

    ///  <summary>
    ///  根据索引获取参数化模型内的几何对象。
    ///  </summary>
    ///  <param name="index">要获取对象的索引值</param>
    ///  <returns>与给定的索引关联的 Geometry 对象。</returns>
    ///  <exception cref="java.lang.IllegalArgumentException">如果当前对象已经释放，抛出此异常。</exception>
    public Geometry get(int index)
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The native handle for the child at index is wrapped in a new Geometry object by
        // internalCreateInstance; the index is not validated on the Java side.
        return Geometry.internalCreateInstance(GeoBillboardNative.jni_Get(getHandle(), index));
    }

    ///  <summary>
    ///  设置对象的值。
    ///  </summary>
    ///  <param name="index">几何对象的索引值</param>
    ///  <param name="geometry">几何对象</param>
    ///  <returns>是否设置成功。</returns>
    ///  <exception cref="java.lang.IllegalArgumentException">如果当前对象或参数对象已经释放，抛出此异常。</exception>
    ///  <exception cref="java.lang.NullPointerException">当几何对象为空引用（null）时抛出。</exception>
    public boolean set(int index, Geometry geometry)
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }
        // As in add, the receiver's disposal is reported before a null geometry.
        if (geometry == null)
        {
            String message = InternalResource.loadString("geometry", "Global_ArgumentNull", "data_resources");
            throw new NullPointerException(message);
        }

        long handle = geometry.getHandle();
        if (handle == 0)
        {
            String message = InternalResource.loadString("geometry", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // Replaces the child at index by passing the new geometry's handle; the boolean result
        // comes straight from jni_Set.
        return GeoBillboardNative.jni_Set(getHandle(), index, handle);
    }

    ///  <summary>
    ///  根据索引获取参数化模型中几何对象的元数据值（Tag）的值。
    ///  </summary>
    ///  <param name="index">将要获取元数据值的对象的索引</param>
    ///  <returns>该对象的元数据值</returns>
    ///  <exception cref="java.lang.IllegalArgumentException">如果当前对象已经释放，抛出此异常。</exception>
    public String getTag(int index)
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The tag string comes straight from the native side for the given index, with no range
        // check in Java.
        return GeoBillboardNative.jni_GetTag(getHandle(), index);
    }

    ///  <summary>
    ///  设置参数化模型中几何对象的元数据值（Tag）。
    ///  </summary>
    ///  <param name="index">将要设置元数据值的对象的索引</param>
    ///  <param name="tag">元数据值</param>
    ///  <returns>是否设置成功。</returns>
    ///  <exception cref="java.lang.IllegalArgumentException">如果当前对象已经释放，抛出此异常。</exception>
    public boolean setTag(int index, String tag)
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBillboard", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The tag is forwarded without a null check, and success or failure is decided natively,
        // for example for an index outside the current count.
        return GeoBillboardNative.jni_SetTag(getHandle(), index, tag);
    }

}
