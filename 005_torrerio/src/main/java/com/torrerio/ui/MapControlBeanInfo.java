/*
 * Supplies JavaBeans metadata for MapControl: a display name, no properties of its own, the
 * superclass's BeanInfo as additional info, and one icon file for all four icon kinds. The
 * constructor picks the icon path once. It uses a Mapping/Resources folder under the classpath
 * root that MapControl was loaded from if the icon exists there, and otherwise a resource path
 * inside the package tree.
 */
package com.torrerio.ui;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.File;
import java.net.URL;

public class MapControlBeanInfo extends SimpleBeanInfo {
	// Bean descriptor
	Class beanClass = MapControl.class;
	// Bean icon
	String iconColor16x16Filename;
	String iconColor32x32Filename;
	String iconMono16x16Filename;
	String iconMono32x32Filename;

	public MapControlBeanInfo() {
		String iconName = "mapControl.gif";
		
		URL ownClass = beanClass.getResource("/com/torrerio/ui/MapControl.class");
		String ownClassfile = ownClass.getFile();
		// The root is the class URL's path up to the package path. For a class loaded from a jar
		// that prefix ends inside the jar URL, so the File check below fails and the fallback is
		// used.
		String classpath = ownClassfile.substring(0, ownClassfile.indexOf("com/torrerio/ui/MapControl.class"));
		String baseDirectory = classpath + "Mapping/Resources/";
		String filename = baseDirectory+iconName;
		
		File file = new File(filename);
		if(!file.exists()){
			// The fallback is an absolute resource path, which SimpleBeanInfo.loadImage resolves
			// through this class's getResource.
			filename = "/com/torrerio/ui/image/mappingImage/"+iconName;
		}

		iconColor16x16Filename = filename;
		iconColor32x32Filename = filename;
		iconMono16x16Filename = filename;
		iconMono32x32Filename = filename;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Returning an empty array rather than null declares that the bean has no properties
			// of its own instead of leaving them to introspection.
			PropertyDescriptor[] rv = {};
			return rv;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Image getIcon(int iconKind) {
		// Any other iconKind, or a null filename, yields null.
		switch (iconKind) {
		case BeanInfo.ICON_COLOR_16x16:
			return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename)
					: null;
		case BeanInfo.ICON_COLOR_32x32:
			return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename)
					: null;
		case BeanInfo.ICON_MONO_16x16:
			return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename)
					: null;
		case BeanInfo.ICON_MONO_32x32:
			return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename)
					: null;
		}
		return null;
	}

	/**
	 * 获得该bean代表的类的父类控件的beaninfo;
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		// Stays null if the superclass cannot be introspected; the exception is printed.
		BeanInfo beanInfo[] = null;
		Class superClass = beanClass.getSuperclass();
		try {
			BeanInfo superBeanInfo = Introspector.getBeanInfo(superClass);
			beanInfo = new BeanInfo[] { superBeanInfo };
		} catch (IntrospectionException ex) {
			ex.printStackTrace();
		}

		return beanInfo;
	}

	/**
	 * 设置Bean的一些属性信息(如Bean的显示名...)
	 */
	public BeanDescriptor getBeanDescriptor() {

		BeanDescriptor descriptor = new BeanDescriptor(MapControl.class, null);
		descriptor.setDisplayName("MapControl");

		return descriptor;
	}

}
