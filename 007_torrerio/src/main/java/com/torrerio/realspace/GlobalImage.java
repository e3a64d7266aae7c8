/*
 * Exposes the global-mode image layer of a Scene by forwarding each getter and setter to
 * SceneNative along with the scene's native handle. Every public method first reads that handle
 * from m_scene and throws IllegalStateException when it is 0, so the object works only while its
 * scene is live. Excavation regions are addressed by index, and checkIndex asks native code for
 * the current count on each call. checkTag rejects null or blank tags. Visibility, transparency,
 * swipe region, underground color, depth bias and box clipping are plain pass-throughs, but the
 * color methods differ in the order in which they exchange components.
 */
package com.torrerio.realspace;

import com.torrerio.data.GeoBox;
import com.torrerio.data.Geometry;
import com.torrerio.data.Rectangle2D;

import java.awt.Color;

public class GlobalImage extends InternalHandle {

	/**
	 * The scene whose native handle every method reads again on each call; no method here uses a
	 * handle of this object itself, so all layer state is read from and written to the native
	 * scene.
	 */
	private Scene m_scene;

	/**
	 * 创建全球模式场景图层实例
	 */
	GlobalImage(Scene p_scene) {
		// Package-private, so only code in this package creates layers for a scene. No native call
		// is made here, so a disposed scene is detected only on first use.
		m_scene = p_scene;
	}

	// ------------------------------辅助函数---------------------------------

	private void checkIndex(int value) {
		int count = getExcavationRegionCount();
		if (value >= 0 && value <= count - 1) {
			return;
		}
		// 索引超出范围。
		String message = InternalResource.loadString("value",
				"Global_IndexOutOfBounds",
				"realspace_resources");
		throw new IllegalArgumentException(message);
	}

	/**
	 * Rejects null and blank tags with the same message. A tag of "  " trims to length zero and
	 * throws, while " a " passes and is sent on untrimmed. The null test must come first, because
	 * trim() on null would throw NullPointerException instead.
	 */
	private void checkTag(String value) {
		if (null == value) {
			// 字符串为 null 或空。
			String message = InternalResource.loadString("value",
					"Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(message);

		}

		if (value.trim().length() == 0) {
			// 字符串为 null 或空。
			String message = InternalResource.loadString("value",
					"Global_StringIsNullOrEmpty",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

	}

	// ------------------------------辅助函数---------------------------------

	// ------------------------------属性函数---------------------------------

	/**
	 * 获取一个布尔值，该值表示全球图层实例的可见性。
	 * <p>
	 * 当该值为 false 时，渲染场景将不显示全球图层实例。当该值为 true 时 ，
	 * 渲染场景将显示全球图层实例。
	 * 
	 * @return 当全球图层实例可见时，返回 true；否则，返回 false。
	 */
	public boolean isVisible() {
		// Each public method opens with this pattern: a zero scene handle means the scene's native
		// object is gone, so the call fails with IllegalStateException rather than passing 0 to
		// native code.
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		return SceneNative.jni_IsGlobalImageVisible(sceneHandle);
	}

	/**
	 * 设置全球图层实例的可见性。 当该值为 false 时，渲染场景将不显示全球图层实例。 当该值为 true 时 ，
	 * 渲染场景将显示全球图层实例。
	 * 
	 * @param value
	 *            true 表示该全球图层实例可见；false 表示该全球图层实例不可见。
	 */
	public void setVisible(boolean value) {
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		SceneNative.jni_SetGlobalImageVisible(sceneHandle,value);
	}
	
	/**
     * 获取全球图层实例的透明度。
     * <p>
     * 透明度用来控制全球图层实例与其背景之间的透明度关系。该属性值为一个整型数， 取值范围为 0 到 100。
     * @return 整型数，全球图层实例的透明度。
     */
    public int getTransparency() {
        long sceneHandle = getHandle(m_scene);
        if (sceneHandle == 0) {
            String message = InternalResource.loadString("sceneHandle",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        return SceneNative.jni_GetTransparency(sceneHandle);
    }

    /**
     * 设置全球图层实例透明度。
     * <p>
     * 透明度用来控制全球图层实例与其背景之间的透明度关系。该属性值为一个整型数， 取值范围为 0 到 100。
     * 
     * @param value 整型数，取值范围为 0 到 100。
     */
    public void setTransparency(int value) {
        long sceneHandle = getHandle(m_scene);
        if (sceneHandle == 0) {
            String message = InternalResource.loadString("sceneHandle",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }

        // 值应为0,100之间
        if (value < 0 || value > 100) {
            String message = InternalResource.loadString("value",
                    "GlobalImage_Transparency_OutOfRange", "realspace_resources");
            throw new IllegalArgumentException(message);
        }
        
		SceneNative.jni_SetTransparency(sceneHandle, value);
    }

	/**
	 * 获取挖洞区域的数目。
	 * 
	 * @return 全球模式场景图层实例所设置的挖洞区域的数目。
	 */
	public int getExcavationRegionCount() {
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		return SceneNative.jni_GetExcavationRegionCount(sceneHandle);
	}

	/**
	 * 为全球模式场景图层实例添加挖洞区域。
	 * 
	 * @param geometry
	 *            用于指定要添加的挖洞区域的面对象。
	 * @param value
	 *            用于指定与要添加的挖洞区域相对应的标记。
	 * @return 整数，该挖洞区域的索引值。
	 */
	public int addExcavationRegion(Geometry geometry, String value) {
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		// The geometry must be non-null and still have a live native handle. Either failure throws
		// IllegalArgumentException before anything is cloned.
		if (null == geometry) {
			String message = InternalResource.loadString("geometry",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		if (getHandle(geometry) == 0) {
			String message = InternalResource.loadString("geometry",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}
		
		// The tag is checked before cloning, so a bad tag throws before any clone is created.
		checkTag(value);

		Geometry tempgeometry = geometry.clone();
	    // 将克隆对象的HandleState设置为正常状态，分离其与Java对象的依赖关系，
	    // 确保其生命周期不与Java代理对象的生命周期相关。
	    InternalHandleDisposable.setIsDisposable(tempgeometry, false);
	    // The clone's handle is the one passed to native code, so the caller's geometry stays the
	    // caller's to change or dispose.
	    long styleHandle = getHandle(tempgeometry);
		// Invoked on the original geometry after its clone and handle have been taken. The value
		// returned is the native index of the new region, which can be used with
		// getExcavationRegion and the tag methods.
		InternalHandleDisposable.makeSureNativeObjectLive(geometry);

		
		return SceneNative.jni_AddExcavationRegion(sceneHandle, styleHandle,
				value);
	}

	/**
	 * 清除全球模式场景图层实例所设置的所有挖洞区域。
	 */
	public void clearExcavationRegions() {
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		SceneNative.jni_ClearExcavationRegions(sceneHandle);
	}

	/**
	 * 获取全球模式场景图层实例中指定的挖洞区域。
	 * 
	 * @param i
	 *            32 位整数，要获取的挖洞区域的索引值。该值可以通过使用 getExcavationRegionCount
	 *            方法得到，也可以通过使用 indexOfExcavationRegion 方法获取。
	 * @return 面对象，该对象代表一个挖洞区域；未获取到时返回 null。
	 */
	public Geometry getExcavationRegion(int i) {
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		// The index is validated against the live count before the native lookup. A zero handle
		// from native code still yields null rather than an exception.
		checkIndex(i);

		long geometryHandle = SceneNative
				.jni_GetExcavationRegion(sceneHandle, i);
		Geometry value = null;
		if (geometryHandle != 0) {
			value = InternalGeometry.createInstance(geometryHandle);
			// The wrapper is flagged disposable with true, the opposite of the flag set on the
			// clone in addExcavationRegion.
			InternalHandleDisposable.setIsDisposable(value, true);
		}

		return value;
	}

	/**
	 * 获取全球图层实例挖洞区域的标记。
	 * <p>
	 * 该函数用于获取指定索引值的挖洞区域的标记
	 * 
	 * @param i
	 *            32位整数，要获取的挖洞区域的索引值。
	 * @return 字符串类型，所获取的挖洞区域的标记。
	 */
	public String getExcavationRegionTag(int i) {
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Follows the same index rule as getExcavationRegion; the tag is returned exactly as the
		// native call gives it.
		checkIndex(i);

		return SceneNative.jni_GetExcavationRegionTag(sceneHandle, i);
	}

	/**
	 * 获取挖洞区域的索引值。
	 * <p>
	 * 根据指定的挖洞区域标记，获得对应挖洞区域在场景中的索引值。
	 * 
	 * @param Tag
	 *            查询时使用的挖洞区域的标记。
	 * @return 整数，代表挖洞区域的索引值。
	 */
	public int indexOfExcavationRegion(String Tag) {
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		// A null or blank tag throws before the search. The index itself is computed by native
		// code, and this method adds only the tag check.
		checkTag(Tag);
		return SceneNative.jni_IndexOfExcavationRegion(sceneHandle, Tag);
	}

	/**
	 * 为全球模式场景图层实例移除挖洞区域。
	 * <p>
	 * 此方法用于移除指定索引值的挖洞区域。索引值不合法时抛出异常。
	 * 
	 * @param i
	 *            32 位整数，要移除的挖洞区域的索引值。
	 * @return 布尔值。当成功移除由当前索引值所指定的挖洞区域时为 true；否则为 false。
	 */
	public boolean removeExcavationRegion(int i) {
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// An out-of-range index throws IllegalArgumentException instead of returning false, so
		// false comes only from the native call.
		checkIndex(i);

		return SceneNative.jni_RemoveExcavationRegion(sceneHandle, i);
	}

	/**
	 * 设置全球模式场景图层实例中指定的挖洞区域的标记。
	 * 
	 * @param i
	 *            32 位整数，挖洞区域的索引值。
	 * @param Tag
	 *            要设置的挖洞区域的标记。
	 * @return 设置成功返回 true；否则返回 false。
	 */
	public boolean setExcavationRegionTag(int i, String Tag) {
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// The index is checked before the tag, so a call with both arguments invalid reports the
		// index error.
		checkIndex(i);
		checkTag(Tag);

		return SceneNative.jni_SetExcavationRegionTag(sceneHandle, i, Tag);
	}
	
    /**
     * 设置鹰眼开关
     * @param swipeEnable
     */
    public void setSwipeEnable(boolean swipeEnable){
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}        
        SceneNative.jni_SetGlobalImageSwipeEnable(sceneHandle, swipeEnable);
    }
    
    /**
     * 是否启动鹰眼
     */
    public boolean isSwipeEnable(){
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}  
		return SceneNative.jni_IsGlobalImageSwipeEnable(sceneHandle);
    }
    
    /**
     * 获取鹰眼框
     */
    public Rectangle2D getSwipeRegion(){
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		// Native code fills the four slots, which go to the Rectangle2D constructor in the order
		// written. A fresh array is allocated per call, so returned rectangles share no buffer.
		double[] values = new double[4];
		SceneNative.jni_GetGlobalImageSwipeRegion(sceneHandle,values);
		return new Rectangle2D(values[0], values[1], values[2], values[3]);
    }
    
    /**
     * 设置鹰眼框
     * @param rec
     */
    public void setSwipeRegion(Rectangle2D rec){
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		} 
		// Sent as left, bottom, right, top. A null rectangle fails with NullPointerException after
		// the scene check.
		SceneNative.jni_SetGlobalImageSwipeRegion(sceneHandle,rec.getLeft(), rec.getBottom(), rec.getRight(), rec.getTop());
    }
    
    /**
     * 获取地平线以下的背景颜色值
     */
    public Color getUndergroundBackColor(){
		long sceneHandle = getHandle(m_scene);
		if (sceneHandle == 0) {
			String message = InternalResource.loadString("sceneHandle",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}
		// 本地返回的数组顺序为 ARGB
		int[] temp = SceneNative.jni_GetUndergroundBackColor(sceneHandle);
    	Color color = null;
    	// Moves alpha from the front of the native array to Color's last argument. For example, a
    	// native {128, 255, 0, 0} becomes red 255 with alpha 128.
    	color = new Color(temp[1], temp[2], temp[3], temp[0]);
    	temp = null;
		return color;
    }
    
    /**
     * 设置地平线以下的背景颜色值
     * @param value
     */
    public void setUndergroundBackColor(Color value){
        long sceneHandle = getHandle(m_scene);
        if (sceneHandle == 0) {
            String message = InternalResource.loadString("sceneHandle",
                    "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(message);
        }
        //Color  to  ARGB
        SceneNative.jni_SetUndergroundBackColor(sceneHandle, value.getAlpha(), value.getRed(), value.getGreen(), value.getBlue());
    }
    /**
     * 获取渲染时的景深(状态)，可用于消除深度值相同的情况下出现的交错图
     * 
     * @return 返回的景深值
     */
    public float[] getDepthBias(){
        long sceneHandle = getHandle(m_scene);
        if (sceneHandle == 0) {
            String msg = InternalResource.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(msg);
        }
        return SceneNative.jni_GetDepthBias(sceneHandle);
     }
    
    /**
     * 设置渲染时的景深(状态),可用于消除深度值相同的情况下出现的交错图
     * @param fConstant  //偏移因子
     * @param fScale //偏移量
     */
    public void setDepthBias(float fConstant, float fScale){
        long sceneHandle = getHandle(m_scene);
        if (sceneHandle == 0) {
            String msg = InternalResource.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(msg);
        }
        // Both floats are forwarded unchanged, with no range check.
        SceneNative.jni_SetDepthBias(sceneHandle, fConstant, fScale);
     }
    
    /**
     * 获取用于物体裁剪的包围盒
     * 
     * @return 返回一个包围盒，不使用时返回NULL。
     */
    public GeoBox getClipBox() {
        GeoBox rect = null;
        long sceneHandle = getHandle(m_scene);
        if (sceneHandle == 0) {
            // 场景已经被析构，不能进行该操作。
            String message = InternalResource.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        long geometryHandle = SceneNative.jni_GetClipBox(sceneHandle);
        // 如果在场景中设置了裁剪对象，则返回设置的裁剪包围盒，否则返回null。
        if (geometryHandle != 0) {
        	// The cast to GeoBox throws ClassCastException if the wrapper built for this handle is
        	// of another geometry type.
        	Geometry value = InternalGeometry.createInstance(geometryHandle);
            rect = (GeoBox) value;
        }

        return rect;
    }
    
    /**
     * 获取裁剪可视部分
     */
    public BoxClipPart getBoxClipPart() {
        long sceneHandle = getHandle(m_scene);
        if (sceneHandle == 0) {
            // 场景已经被析构，不能进行该操作。
            String message = InternalResource.loadString("sceneHandle", "Handle_ObjectHasBeenDisposed",
                    "realspace_resources");
            throw new IllegalStateException(message);
        }

        // The native integer is mapped to a BoxClipPart constant by InternalEnum.parseUGCValue.
        // clipByBox sends part.value() in the other direction.
        int iPart = SceneNative.jni_GetBoxClipPart(sceneHandle);
        BoxClipPart part = (BoxClipPart) InternalEnum.parseUGCValue(BoxClipPart.class, iPart);

        return part;
    }
    
    /**
     * 获取用于物体裁剪的切割线颜色。
     */
    public Color getClipLineColor(){
        long sceneHandle = getHandle(m_scene);
        if (sceneHandle == 0) {
            String msg = InternalResource.loadString("GlobalImage", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(msg);
        }

        int[] values = SceneNative.jni_GetClipLineColor(sceneHandle);
        
    	// Reads the array as red, green, blue, alpha, whereas getUndergroundBackColor expects
    	// alpha first. For example, {255, 0, 0, 128} gives red with alpha 128.
    	return new Color(values[0], values[1], values[2], values[3]);
    }

    /**
     * 设置用于物体裁剪的切割线颜色
     * @param value
     */
    public void setClipLineColor(Color value){
        long sceneHandle = getHandle(m_scene);
        if (sceneHandle == 0) {
            String msg = InternalResource.loadString("GlobalImage", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(msg);
        }
        
        // Sends red, green, blue, alpha, the order getClipLineColor reads back.
        SceneNative.jni_SetClipLineColor(sceneHandle, value.getRed(), value.getGreen(), value.getBlue(), value.getAlpha());
    }
    
    /**
     * 清除自定义的裁剪面
     * 
     */
    public void clearCustomClipPlane(){
        long sceneHandle = getHandle(m_scene);
        if (sceneHandle == 0) {
            String msg = InternalResource.loadString("GlobalImage", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(msg);
        }
        
        SceneNative.jni_ClearCustomClipPlane(sceneHandle);
    }
    
    /**
     * 使用包围盒裁剪，并指定保留的裁剪部分
     */
    public void clipByBox(GeoBox box, BoxClipPart part){
        long sceneHandle = getHandle(m_scene);
        if (sceneHandle == 0) {
            String msg = InternalResource.loadString("GlobalImage", "Handle_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalStateException(msg);
        }
        
        // The box must be non-null and have a live handle. A null part throws NullPointerException
        // at part.value() after these checks.
        if(null == box){
            String msg = InternalResource.loadString("box", "Global_ArgumentNull", "realspace_resources");
            throw new IllegalArgumentException(msg);
        }
        
        long handle = getHandle(box);
        
        if(handle == 0){
            String msg = InternalResource.loadString("box", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
            throw new IllegalArgumentException(msg);
        }
        
        SceneNative.jni_ClipByBox(sceneHandle, handle, part.value());
    }

}
