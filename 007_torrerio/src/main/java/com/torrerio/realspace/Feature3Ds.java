/*
 * Mirrors a tree of native 3D objects as Java wrappers, where each node holds single features
 * (Feature3D) and nested collections (Feature3Ds). Every public method checks that this object's
 * handle is live and, for a child collection, that its parent is live and still lists it. Only
 * then does it call into Feature3DsNative. Changes such as add, insert, remove, exchange and clear
 * update the native object and the Java list m_all together, so both keep the same order. The
 * counts, lookups and traversals read only m_all, and a KML load rebuilds m_all from the native
 * children through reset and init.
 */
package com.torrerio.realspace;

import com.torrerio.data.AltitudeMode;
import com.torrerio.data.Geometry3D;

import java.io.File;
import java.util.ArrayList;

/**
 * Feature3Ds 是一组三维对象的集合（Feature3D 类型集合），也可以是 Feature3Ds
 * 的对象，它包含三位对象的基本属性，和对三维对象集合的一些基本操作，同时还可以作为场景的显示设置。
 */
 public class Feature3Ds extends InternalHandleDisposable
{
	/**
	 * Direct children in native order, each a Feature3D or a Feature3Ds wrapper. getCount, get and
	 * every search read this list instead of asking the native side, so each structural change
	 * must update it as well. It is set to null by clearHandle.
	 */
	private ArrayList m_all;
	/**
	 * NONE for a collection created by the public constructor. FEATURE3DS once setParent has been
	 * given a live parent, which turns on the owner checks in the public methods.
	 */
	private UserType m_userType;

	/**
	 * Owning collection, assigned only by setParent and nulled by clearHandle. It is read by the
	 * owner checks only when m_userType is FEATURE3DS.
	 */
	private Feature3Ds m_parent;

	/**
	 * 构造一个新的三维对象集合。
	 */ 
	public Feature3Ds()
	{
		// The native object is created first, and setHandle passes true, unlike the child
		// constructor. setName runs last because it refuses to work on a zero handle.
		long handle = Feature3DsNative.jni_New();
		m_all = new ArrayList();
		this.setHandle(handle,true);

		// With NONE the owner checks are skipped, so a stand-alone collection works without a
		// parent.
		m_userType = UserType.NONE;

		this.setName("UntitledFeature3Ds");
	}

	/**
	 * Wraps a native collection that already exists, for example a child returned by a native add,
	 * insert or fill. A zero handle is rejected with IllegalArgumentException. setParent must run
	 * before init, because init hands this object to each child wrapper it builds. Each nested
	 * collection runs init in its own constructor, so the whole native subtree gets mirrored
	 * recursively.
	 */
	Feature3Ds(long handle,Feature3Ds parent)
	{
		if (handle == 0)
		{
			String message = InternalResource.loadString("handle", "Global_InvalidConstructorArgument", "realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// false is passed here, unlike the public constructor, so this wrapper does not own its
		// handle the same way.
		this.setHandle(handle,false);

		if (m_all == null)
		{
			m_all = new ArrayList();
		}
		m_userType = UserType.NONE;

		this.setParent(parent);

		init();

		makeSureNativeObjectLive(parent);
	}

	/**
	 * 返回指定搜索类型的三维对象集合（Feature3D 类型数组）。
	 * @return Feature3D
	 */
	public Feature3D[] getFeatureArray(Feature3DSearchOption option)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getFeatureArray(Feature3DSearchOption option)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}

		// Guard repeated in most public methods. A child collection is usable only while its
		// parent's handle is non-zero and the parent's m_all still contains this object by
		// equality. If a remove, clear or reset has detached it, the call fails with
		// IllegalStateException.
		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("getFeatureArray(Feature3DSearchOption option)", "Global_OwnerHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("getFeatureArray(Feature3DSearchOption option)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// getAllFeaturesArray fills the list depth first. Suppose the children are [A feature, G
		// collection holding B, C feature]. ALLFEATURES yields [A, B, C], while any other option
		// yields only [A, C].
		ArrayList list = new ArrayList();

		getAllFeaturesArray(list,option);

		// The list is copied element by element into a typed array. An empty collection gives a
		// zero-length array, not null.
		Feature3D[] all = new Feature3D[list.size()];

		for (int i = 0;i < all.length;i++)
		{
			all[i] = (Feature3D)(list.get(i));
		}
		return all;
	}

	/**
	 * 返回指定搜索类型三维对象集合（Feature3Ds 类型数组）。
	 * @return Feature3Ds
	 */
	public Feature3Ds[] getFeaturesArray(Feature3DSearchOption option)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getFeatureArray(Feature3DSearchOption option)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("getFeaturesArray(Feature3DSearchOption option)", "Global_OwnerHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("getFeaturesArray(Feature3DSearchOption option)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
		}

		// Only Feature3Ds entries are collected, in pre-order: a collection comes before the
		// collections nested inside it. Other options stop at direct children.
		ArrayList list = new ArrayList();
		getAllFeature3DsArray(list,option);

		Feature3Ds[] all = new Feature3Ds[list.size()];

		for (int i = 0;i < all.length;i++)
		{
			all[i] = (Feature3Ds)(list.get(i));
		}
		return all;
	}

	/**
	 * 返回三维对象的名称，默认为 UntitledFeature3Ds。
	 * @return String
	 */
	public String getName()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getName()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("getName()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("getName()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// The name lives only on the native side; no Java field caches it.
		return Feature3DsNative.jni_GetName(this.getHandle());
	}

	/**
	 * 设置三维对象的名称。
	 * @param value String
	 */
	public void setName(String value)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setName(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("setName()", "Global_OwnerHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("setName()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		Feature3DsNative.jni_SetName(this.getHandle(),value);
	}

	/**
	 * 返回当前地物记录。
	 * @return String
	 */
	public String getDescription()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getDescription()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("getDescription()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}

			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("getDescription()", "Handle_ObjectHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
		}
		return Feature3DsNative.jni_GetDescription(this.getHandle());
	}

	/**
	 * 设置当前的地物记录。
	 * @param value String
	 */
	public void setDescription(String value)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setDescription(String value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("setDescription()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("setDescription()", "Handle_ObjectHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
		}

		Feature3DsNative.jni_SetDescription(this.getHandle(),value);
	}

	/**
	 * 返回当前三维对象的父对象。
	 * @return Feature3Ds
	 */
	public Feature3Ds getParent()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getParent()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("getParent()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("getParent()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}
		// Returns null for a collection built by the public constructor, because setParent never
		// assigned one.
		return m_parent;
	}

	/**
	 * 获取三维对象是否显示。
	 * @return boolean
	 */
	public boolean isVisible()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getVisible()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("getVisible()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}

			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("getVisible()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		return Feature3DsNative.jni_GetVisible(this.getHandle());
	}

	/**
	 * 设置三维对象是否显示。
	 * @param value boolean
	 */
	public void setVisible(boolean value)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setVisible(boolean value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("setVisible()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("setVisible()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}
		Feature3DsNative.jni_SetVisible(this.getHandle(),value);
	}

	/**
	 * 返回三维对象集合的视点位置。
	 * @return Camera
	 */
	public Camera getCamera()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getCamera()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("getCamera()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("getCamera()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// The native call fills six doubles and returns a non-zero value when a camera exists;
		// otherwise this method returns null.
		Camera camera = null;
		double[] array = new double[6];
		long handle = Feature3DsNative.jni_GetCamera(this.getHandle(),array);

		if (handle != 0)
		{
			// The slots are, in order, longitude, latitude, distance, altitude mode, heading and
			// tilt; the angles are in radians. Each angle is scaled by RTOD, so 1.5708 becomes
			// about 90 degrees. The altitude is rebuilt from the distance and the tilt in degrees,
			// and the mode integer is turned back into an AltitudeMode.
			camera = new Camera(array[0] * RTOD,array[1] * RTOD,Camera.computeAltitude(array[2],array[5] * RTOD),(AltitudeMode)(InternalEnum.parse(AltitudeMode.class,(int)array[3])),array[4] * RTOD,array[5] * RTOD);
		}
		return camera;
	}

	/**
	 * 设置三维对象集合的视点位置。
	 * @param value Camera
	 */
	public void setCamera(Camera value)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("setCamera(Camera value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("setCamera(Camera value)", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("setCamera(Camera value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// A null camera goes through jni_SetCamera with 0 rather than through the value call.
		if (value == null)
		{
			Feature3DsNative.jni_SetCamera(this.getHandle(),0);
		}
		else
		{
			// This is the reverse of getCamera. For example, a longitude of 120 degrees times DTOR
			// is about 2.0944 radians. The altitude becomes a distance using the tilt, and the
			// mode is passed as its UGC integer.
			Feature3DsNative.jni_SetCameraValue(this.getHandle(),value.getLongitude()*DTOR,value.getLatitude()*DTOR,Camera.computeDistance(value.getAltitude(),value.getTilt()),InternalEnum.getUGCValue(value.getAltitudeMode()),value.getHeading()*DTOR,value.getTilt()*DTOR);
		}
	}

	/**
	 * 返回指定 ID 的三维对象。
	 * @param id int
	 * @return Feature3D
	 */
	public Feature3D findFeature(int id,Feature3DSearchOption option)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("find(int id,Feature3DSearchOption option)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("find(int id,Feature3DSearchOption option)", "Global_OwnerHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("find(int id,Feature3DSearchOption option)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
		}

		// The whole matching array is built first, then scanned. The first feature whose ID
		// matches, in depth-first order, wins, and null means no match.
		Feature3D[] all = getFeatureArray(option);

		Feature3D feature = null;

		for (int i = 0;i < all.length;i++)
		{
			if ((all[i]).getID() == id)
			{
				feature = all[i];
				break;
			}
		}
		return feature;
	}

	/**
	 * 获得指定名称的三维对象集合的三维对象。
	 * @param name String
	 * @return Feature3D
	 */
	public Feature3D[] findFeature(String name,Feature3DSearchOption option)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("findFeature(String name,Feature3DSearchOption option)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}

		// A null name is reported with IllegalStateException, not NullPointerException, before the
		// owner checks run.
		if (name == null)
		{
			String message = InternalResource.loadString("name", "Global_ArgumentNull", "realspace_resources");

			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("findFeature(String name,Feature3DSearchOption option)", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("findFeature(String name,Feature3DSearchOption option)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// Every feature whose name equals the argument exactly, case included, is kept. No match
		// yields an empty array.
		ArrayList list = new ArrayList();

		Feature3D[] all = getFeatureArray(option);

		for (int i = 0;i < all.length;i++)
		{
			if ((all[i]).getName().equals(name))
			{
				list.add(all[i]);
			}
		}
		return (Feature3D[])list.toArray(new Feature3D[list.size()]);
	}

	/**
	 * 获得指定名称的三维对象集合。
	 * @param name String
	 * @return Feature3Ds
	 */
	public Feature3Ds[] findFeatures(String name,Feature3DSearchOption option)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("findFeatures(String name,Feature3DSearchOption option)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		if (name == null)
		{
			String message = InternalResource.loadString("name", "Global_ArgumentNull", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("findFeatures(String name,Feature3DSearchOption option)", "Global_OwnerHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("findFeatures(String name,Feature3DSearchOption option)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
		}

		ArrayList list = new ArrayList();
		// Works like the Feature3D name search, but over nested collections, so a name shared by
		// several collections returns all of them.
		Feature3Ds[] all = getFeaturesArray(option);

		for (int i = 0;i < all.length;i++)
		{
			if ((all[i]).getName().equals(name))
			{
				list.add(all[i]);
			}
		}
		return (Feature3Ds[])list.toArray(new Feature3Ds[list.size()]);
	}

	/**
	 * 向当前三维对象添加三维对象，并返回所添加的三维对象。
	 * @param feature Feature3D
	 * @return Feature3D
	 */
	public Feature3D add(Feature3D feature)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("add(Feature3D feature)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				   throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("add(Feature3D feature)", "Global_OwnerHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("add(Feature3D feature)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
		}

		// The argument is validated only after this collection's own checks, so a disposed
		// collection fails first even when feature is null.
		if (feature == null)
		{
			String message = InternalResource.loadString("feature", "Global_ArgumentNull", "realspace_resources");
			throw new NullPointerException(message);
		}

		long handle = InternalHandle.getHandle(feature);

		if (handle == 0)
		{
			String message = InternalResource.loadString("feature", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalArgumentException(message);
		}

		Feature3D newFeature = null;

		// The native add returns a separate handle. The wrapper built from it, not the caller's
		// argument, is stored in m_all and returned, so removing by the original argument object
		// will not find it in m_all. A zero return leaves m_all unchanged and gives null.
		long featurehandle = Feature3DsNative.jni_AddFeature3D(this.getHandle(),handle);
		if (featurehandle != 0)
		{
			newFeature = new Feature3D(featurehandle,this);

			if (newFeature != null)
			{
				m_all.add(newFeature);
			}
		}

		makeSureNativeObjectLive(feature);
		return newFeature;
	}

	/**
	 * 向当前三维对象添加三维对象集合，并返回所添加的三维对象集合。
	 * @param features Feature3Ds
	 * @return Feature3Ds
	 */
	public Feature3Ds add(Feature3Ds features)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("add(Feature3Ds features)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("add(Feature3Ds features)", "Global_OwnerHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("add(Feature3Ds features)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
		}

		if (features == null)
		{
			String message = InternalResource.loadString("features", "Global_ArgumentNull", "realspace_resources");
			throw new NullPointerException(message);
		}

		long handle = InternalHandle.getHandle(features);

		if (handle == 0)
		{
			String message = InternalResource.loadString("features", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalArgumentException(message);
		}

		Feature3Ds newFeatures = null;

		// The nested collection wrapper is built with this as its parent. Its constructor runs
		// init, which mirrors whatever children the native copy already holds.
		long featureshandle = Feature3DsNative.jni_AddFeature3Ds(this.getHandle(),handle);

		if (featureshandle != 0)
		{
			newFeatures = new Feature3Ds(featureshandle,this);

			m_all.add(newFeatures);
		}

		makeSureNativeObjectLive(features);

		return newFeatures;
	}

	/**
	 * 返回当前 Feature3Ds 的三维对象和三维对象集合个数。
	 * @return int
	 */
	public int getCount()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("getCount()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}
		return m_all.size();
	}

	/**
	 * 将指定的 Feature3Ds 插入到指定的位置，并返回所插入的 Feature3Ds。
	 * @param index int
	 * @param features Feature3Ds
	 * @return Feature3Ds
	 */
	public Feature3Ds insert(int index,Feature3Ds features)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("insert(int index, Feature3Ds features)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		// The index must name an existing slot, from 0 to count minus 1. An empty collection
		// therefore rejects every insert, and appending at position count is not allowed here.
		if (index < 0 || index >= this.getCount())
		{
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
			throw new IndexOutOfBoundsException(message);
		}
		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("insert(int index, Feature3Ds features)", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("insert(int index, Feature3Ds features)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		if (features == null)
		{
			String message = InternalResource.loadString("features", "Global_ArgumentNull", "realspace_resources");
			throw new NullPointerException(message);
		}

		long handle = InternalHandle.getHandle(features);
		if (handle == 0)
		{
			String message = InternalResource.loadString("features", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
				   throw new IllegalArgumentException(message);
		}

		Feature3Ds newFeatures = null;

		// The native insert and m_all.add(index, …) use the same index, so the two lists keep
		// matching order. Items at and after index shift up by one.
		long featureshandle = Feature3DsNative.jni_insert1(this.getHandle(),handle,index);
		if (featureshandle != 0)
		{
			newFeatures = new Feature3Ds(featureshandle,this);

			m_all.add(index,newFeatures);
		}

		makeSureNativeObjectLive(features);

		return newFeatures;
	}

	/**
	 * 在指定的索引位置处插入指定的三维对象。
	 * @param index int
	 * @param feature Feature3D
	 * @return Feature3D
	 */
	public Feature3D insert(int index,Feature3D feature)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("insert(int index, Feature3D feature)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= this.getCount())
		{
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
			throw new IndexOutOfBoundsException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("insert(int index, Feature3D feature)", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("insert(int index, Feature3D feature)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		if (feature == null)
		{
			String message = InternalResource.loadString("feature", "Global_ArgumentNull", "realspace_resources");
			throw new NullPointerException(message);
		}

		long handle = InternalHandle.getHandle(feature);

		if (handle == 0)
		{
			String message = InternalResource.loadString("feature", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalArgumentException(message);
		}

		Feature3D newFeature = null;

		// This mirrors the collection insert: the native list and m_all receive the new wrapper at
		// the same position.
		long featurehandle = Feature3DsNative.jni_insert(this.getHandle(),handle,index);
		if (featurehandle != 0)
		{
			newFeature = new Feature3D(featurehandle,this);

			m_all.add(index,newFeature);
		}

		makeSureNativeObjectLive(feature);
		return newFeature;
	}

	/**
	 * 删除当前 Feature3Ds 指定位置的三维对象和三维对象集合。
	 * @param index int
	 */
	public void removeAt(int index)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("removeAt(int index)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (index < 0 || index >= this.getCount())
		{
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
			throw new IndexOutOfBoundsException(message);
		}

		// Only the index check happens here. The type of the item picks the overload, and the
		// owner and argument checks then run inside remove.
		Object obj = m_all.get(index);

		if (obj instanceof Feature3Ds)
		{
			remove((Feature3Ds)obj);
		}
		else
		{
			remove((Feature3D)obj);
		}

	}

	/**
	 * 向当前三维对象添加三维对象，并返回所添加的三维对象。
	 * @param geometry3D Geometry3D
	 * @return Feature3D
	 */
	public Feature3D add(Geometry3D geometry3D)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("add(Geometry3D geometry3D)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("add(Geometry3D geometry3D)", "Global_OwnerHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("add(Geometry3D geometry3D)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
		}

		if (geometry3D == null)
		{
			String message = InternalResource.loadString("geometry3D", "Global_ArgumentNull", "realspace_resources");
			throw new NullPointerException(message);
		}

		long handle = InternalHandle.getHandle(geometry3D);

		//如果释放了
		if (handle == 0)
		{
			String message = InternalResource.loadString("geometry3D", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// The geometry is wrapped in a temporary Feature3D and added through add(Feature3D). The
		// temporary is disposed in finally whether add returns or throws. The caller receives the
		// wrapper that add built from the handle the native call returned.
		Feature3D feature3D = new Feature3D();
		try
		{
			feature3D.setGeometry(geometry3D);

			makeSureNativeObjectLive(geometry3D);

			return this.add(feature3D);
		}
		finally
		{
			feature3D.dispose();
		}
	}

	/**
	 * 交换当前 Feature3Ds 中两个指定三维对象和三维对象集合的位置。
	 * @param index1 int
	 * @param index2 int
	 */
	public void exchange(int index1,int index2)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("exchange(int index1, int index2)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		if (index1 < 0 || index1 >= this.getCount())
		{
			String message = InternalResource.loadString("index1", "Global_IndexOutOfBounds", "realspace_resources");
			throw new IndexOutOfBoundsException(message);
		}
		if (index2 < 0 || index2 >= this.getCount())
		{
			String message = InternalResource.loadString("index2", "Global_IndexOutOfBounds", "realspace_resources");
			throw new IndexOutOfBoundsException(message);
		}
		// Both indices have been checked against the same count. Equal indices change nothing and
		// skip the native call.
		Object obj1 = m_all.get(index1);
		Object obj2 = m_all.get(index2);

		if (index1 != index2)
		{
			// The native swap runs first, then m_all is updated to match. For example, swapping 0
			// and 2 in [A, B, C] gives [C, B, A] on both sides.
			Feature3DsNative.jni_Swap(this.getHandle(),index1,index2);

			m_all.set(index1,obj2);
			m_all.set(index2,obj1);
		}
	}

	/**
	 * 获取指定索引位置的三维对象或三维对象集合。
	 * @param index int
	 * @return Object
	 */
	public Object get(int index)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("get(int index)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		if (index < 0 || index >= this.getCount())
		{
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "realspace_resources");
			throw new IndexOutOfBoundsException(message);
		}

		// Returns the stored wrapper itself, either a Feature3D or a Feature3Ds, so callers must
		// test its type. Unlike most methods, no owner check is made here.
		return m_all.get(index);

	}

	/**
	 * 根据指定的 ID 从当前 Feature3Ds 及其子集合中删除三维对象。
	 * @param id int
	 */
	public void remove(int id)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("remove(int id )", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("remove(int id)", "Global_OwnerHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("remove(int id)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
		}

		// The search covers the whole subtree, features only. Only the first feature whose ID
		// matches is removed, and an unknown ID does nothing.
		ArrayList list = new ArrayList();
		getAllFeature3DsFromAll(list);

		Feature3D[] feature3Ds = new Feature3D[list.size()];
		list.toArray(feature3Ds);

		int length = feature3Ds.length;

		for (int i = 0;i < length;i++)
		{
			if (id == feature3Ds[i].getID())
			{
				remove(feature3Ds[i]);
				break;
			}
		}
	}

	/**
	 * 将指定三维对象从当前 Feature3Ds 中删除。
	 * @param feature Feature3D
	 */
	public void remove(Feature3D feature)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("remove(Feature3D feature)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}
		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("remove(Feature3D feature)", "Global_OwnerHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("remove(Feature3D feature)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
		}
		if (feature == null)
		{
			String message = InternalResource.loadString("feature", "Global_ArgumentNull", "realspace_resources");
			throw new NullPointerException(message);
		}

		long handle = InternalHandle.getHandle(feature);

		if (handle == 0)
		{
			String message = InternalResource.loadString("feature", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// A feature found anywhere in the subtree counts. One not found is ignored without error.
		ArrayList list = new ArrayList();
		getAllFeature3DsFromAll(list);

		if (list.indexOf(feature) != -1)
		{
			// removeFeature3DFromAll drops the wrapper from whichever level holds it and clears
			// its handle. The native removal is then issued on this collection's handle.
			removeFeature3DFromAll(feature);
			Feature3DsNative.jni_RemoveFeature3D(this.getHandle(),handle);
		}

		makeSureNativeObjectLive(feature);
	}

	/**
	 * 将指定的三维对象集合从当前三维对象集合中删除。
	 * @param features Feature3Ds
	 */
	public void remove(Feature3Ds features)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("remove(Feature3Ds features)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("remove(Feature3Ds features)", "Global_OwnerHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}

			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("remove(Feature3Ds features)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
		}
		if (features == null)
		{
			String message = InternalResource.loadString("features", "Global_ArgumentNull", "realspace_resources");
			throw new NullPointerException(message);
		}

		long handle = InternalHandle.getHandle(features);

		if (handle == 0)
		{
			String message = InternalResource.loadString("features", "GlobalArgument_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// Only direct children are matched, compared by equality with m_all entries. After the
		// native removal, the wrapper's handle and those of all its descendants are cleared, so
		// later calls on it throw.
		if (m_all.indexOf(features) != -1)
		{
			Feature3DsNative.jni_RemoveFeature3Ds(this.getHandle(),handle);
			m_all.remove(features);
			features.clearHandle();
		}

		makeSureNativeObjectLive(features);
	}

	/**
	 * 清除当前三维对象集合中所有的子项。
	 */
	public void clear()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("clear()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// The native children are removed first. clearItems then zeroes every Java child wrapper,
		// so references that callers still hold become unusable.
		Feature3DsNative.jni_Clear(this.getHandle());
		clearItems();
	}

	/**
	 * 将对象序列化为 KML 字符串。
	 * @return String
	 */
	public String toKML()
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("toKML()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("toKML()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("toKML()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}
		// Serialises the native content directly; m_all is not consulted.
		return Feature3DsNative.jni_ToKML(this.getHandle());
	}

	/**
	 * 将 KML 字符串解析为新的三维对象集合并添加到当前集合，返回所添加的三维对象集合。
	 * @param kmlFile String
	 * @return Feature3Ds
	 */
	public Feature3Ds add(String kmlFile)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("add(String kmlFile)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("toKML()", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("toKML()", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		// The string goes to fromKML, which treats it as KML text. The parsed temporary collection
		// is added as a nested child, and the temporary is disposed in finally.
		Feature3Ds feature3Ds = new Feature3Ds();
		try
		{
			feature3Ds.fromKML(kmlFile);

			return this.add(feature3Ds);
		}
		finally
		{
			feature3Ds.dispose();
		}
	}

	/**
	 * 将 KML 字符串解析为 Feature3Ds 对象。
	 * @param kml String
	 * @return boolean
	 */
	public boolean fromKML(String kml)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("fromKML(String kml)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("fromKML(String kml)", "Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("fromKML(String kml)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}

		boolean isSuccessed = false;
		// A null or whitespace-only string returns false without touching the native object.
		if (kml == null || kml.trim().length() == 0)
		{
			isSuccessed = false;
		}
		else
		{
			isSuccessed = Feature3DsNative.jni_FromKML(this.getHandle(),kml);

			if (isSuccessed)
			{
			   // After a successful parse the native content differs from m_all. reset throws away
			   // the old child wrappers (zeroing their handles) and rebuilds the list from the
			   // native children.
			   reset();
			}
		}
		return isSuccessed;
	}

	/**
	 * 将 KML 文件解析为 Feature3Ds 对象。
	 * @param kmlFile String
	 * @return boolean
	 */
	public boolean fromKMLFile(String kmlFile)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("fromKMLFile(String kmlFile)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}
		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("fromKMLFile(String kmlFile)", "Global_OwnerHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("fromKMLFile(String kmlFile)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
		}

		// A null path makes the File constructor throw NullPointerException. A path that does not
		// exist throws IllegalArgumentException before any native call.
		File file = new File(kmlFile);
		if (!file.exists())
		{
			String message = InternalResource.loadString("fromKMLFile(String kmlFile)", "Feature3Ds_SpecifiedNameNotExists", "realspace_resources");

			throw new IllegalArgumentException(message);
		}

		boolean isSuccessed = false;
		isSuccessed = Feature3DsNative.jni_FromKMLFile(this.getHandle(),kmlFile);
		if (isSuccessed)
		{
		   reset();
		}
		return isSuccessed;
	}

	/**
	 * 将对象保存为 KML 文件；以 .kmz 结尾时保存为 KMZ 文件，否则补全 .kml 扩展名。
	 * @param kmlFile String
	 */
	public void toKMLFile(String kmlFile)
	{
		if (this.getHandle() == 0)
		{
			String message = InternalResource.loadString("toKMLFile(String kmlFile)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

			throw new IllegalStateException(message);
		}

		if (m_userType.value() == UserType.FEATURE3DS.value())
		{
			if (m_parent.getHandle() == 0)
			{
				String message = InternalResource.loadString("toKMLFile(String kmlFile)", "Global_OwnerHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
			if (m_parent.getFeature3DsList().indexOf(this) == -1)
			{
				String message = InternalResource.loadString("toKMLFile(String kmlFile)", "Handle_ObjectHasBeenDisposed", "realspace_resources");

				throw new IllegalStateException(message);
			}
		}

		final String kmlFormat = ".kml";
		// The match is case-sensitive. For example, "scene.kmz" is written as KMZ, "scene" becomes
		// "scene.kml", and "scene.KML" becomes "scene.KML.kml". A null path throws
		// NullPointerException here.
		if (kmlFile.endsWith(".kmz"))
		{
			Feature3DsNative.jni_ToKMZFile(this.getHandle(),kmlFile);

		}
		else
		{
			if (!kmlFile.endsWith(kmlFormat))
			{
				kmlFile = kmlFile + kmlFormat;
			}

			Feature3DsNative.jni_ToKMLFile(this.getHandle(),kmlFile);
		}
	}

	public void dispose()
	{
		// Throws when getIsDisposable reports false; otherwise a second call is a no-op, since the
		// handle is already zero.
		if (!this.getIsDisposable())
		{
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "realspace_resources");
			throw new UnsupportedOperationException(message);
		}

		if (this.getHandle() != 0)
		{
			// The native object is deleted, then clearHandle zeroes this wrapper and every
			// descendant wrapper, so none of them reaches the deleted object again.
			Feature3DsNative.jni_Delete(this.getHandle());
			clearHandle();
		}
	}

	void setParent(Feature3Ds value)
	{
		// A null parent leaves m_parent and m_userType as they were, which is how a collection
		// stays in NONE. A parent whose handle is zero is rejected.
		if (value != null)
		{
			if (value.getHandle() == 0)
			{
				String message = InternalResource.loadString("setParent(Feature3Ds feature3Ds, Feature3Ds value)", "Handle_ObjectHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}

			m_parent = value;
			setUserType(UserType.FEATURE3DS);
		}

		makeSureNativeObjectLive(value);
	}

	/**
	 * Pre-order walk that collects only Feature3Ds entries. It recurses into nested collections
	 * only when the option is ALLFEATURES.
	 */
	void getAllFeature3DsArray(ArrayList arrayList,Feature3DSearchOption option)
	{
		for (int i = 0;i < m_all.size();i++)
		{
			Object obj = m_all.get(i);

			if (obj instanceof Feature3Ds)
			{
				arrayList.add(obj);
			}
			if (option == Feature3DSearchOption.ALLFEATURES)
			{
				// Each nested collection appends to the same list, so the results keep depth-first
				// order across levels.
				if (obj instanceof Feature3Ds)
				{
					((Feature3Ds)obj).getAllFeature3DsArray(arrayList,option);
				}
			}
		}
	}

	/**
	 * Collects Feature3D entries. It descends into nested collections only for ALLFEATURES, so
	 * other options return direct features alone.
	 */
	void getAllFeaturesArray(ArrayList arrayList,Feature3DSearchOption option)
	{
		for (int i = 0;i < m_all.size();i++)
		{
			Object obj = m_all.get(i);
			if (obj instanceof Feature3D)
			{
				arrayList.add(obj);
			}
			if (option == Feature3DSearchOption.ALLFEATURES)
			{
				if (obj instanceof Feature3Ds)
				{
					((Feature3Ds)obj).getAllFeaturesArray(arrayList,option);
				}
			}
		}
	}

	/**
	 * Collects every Feature3D in the subtree regardless of any option. remove(int) and
	 * remove(Feature3D) use it to search all levels.
	 */
	void getAllFeature3DsFromAll(ArrayList arrayList)
	{
		for (int i = 0;i < m_all.size();i++)
		{
			Object obj = m_all.get(i);

			if (obj instanceof Feature3D)
			{
				arrayList.add(obj);
			}

			if (obj instanceof Feature3Ds)
			{
				((Feature3Ds)obj).getAllFeature3DsFromAll(arrayList);
			}
		}
	}

	/**
	 * Compares each feature with equals. At the level that holds a match, the entry is removed and
	 * its handle cleared, and the method returns from that level. Nested collections are searched
	 * recursively as the loop meets them.
	 */
	void removeFeature3DFromAll(Feature3D feature3D)
	{
		for (int i = 0;i < m_all.size();i++)
		{
			Object obj = m_all.get(i);

			if (obj instanceof Feature3D)
			{
				if (((Feature3D)obj).equals(feature3D))
				{
					// Removing at i shifts the later items down, which is safe here only because
					// the method returns right after.
					m_all.remove(i);
					((Feature3D)obj).clearHandle();
					return ;
				}
			}
			if (obj instanceof Feature3Ds)
			{
				((Feature3Ds)obj).removeFeature3DFromAll(feature3D);
			}
		}

		makeSureNativeObjectLive(feature3D);
	}

	/**
	 * Clears the descendants first, while m_all still exists, then drops the list and the parent,
	 * and finally zeroes the handle. From then on every public method fails its handle check.
	 */
	protected void clearHandle()
	{
		if (m_all != null)
		{
			clearItems();
			m_all = null;
		}

		if (m_parent != null)
		{
			m_parent = null;
		}
		this.setHandle(0);
	}

	/**
	 * Requires m_all to be non-null. Each child's clearHandle is called; for a nested collection
	 * this recurses through its own items. Only Java state changes; the native side is left as it
	 * is.
	 */
	private void clearItems()
	{
		Object obj = null;
		for (int i = 0;i < m_all.size();i++)
		{
			obj = m_all.get(i);

			if (obj instanceof Feature3D)
			{
				((Feature3D)obj).clearHandle();
			}
			else if (obj instanceof Feature3Ds)
			{
				((Feature3Ds)obj).clearHandle();
			}
		}
		m_all.clear();
	}

	/**
	 * Both accessors return the live m_all list itself. Parents use it in the owner check, so
	 * changes through it affect this object directly.
	 */
	ArrayList getFeature3DList()
	{
		return m_all;
	}
	ArrayList getFeature3DsList()
	{
		return m_all;
	}
	/**
	 * The two kinds of ownership the guard tests against. Each constant's value and UGC value are
	 * equal.
	 */
	static class UserType extends com.torrerio.data.Enum
	{
		private UserType(int value,int ugcValue)
		{
			super(value,ugcValue);
		}

		public final static UserType NONE = new UserType(1,1);
		public final static UserType FEATURE3DS = new UserType(2,2);
	}

	UserType getUserType()
	{
		return m_userType;
	}
	void setUserType(UserType userType)
	{
		m_userType = userType;
	}

	void init()
	{
		// Reads the native child count, then fills an array with that many child handles. Each
		// child becomes a wrapper by type, and handles of any other type are skipped and do not
		// appear in m_all.
		int count = Feature3DsNative.jni_GetCount(this.getHandle());
		long[] array = new long[count];
		Feature3DsNative.jni_Fill(this.getHandle(),array);
		int featureType = 0;

		Feature3Ds feature3Ds = null;
	    Feature3D feature3D = null;

		for (int i = 0;i < count;i++)
		{
			featureType = Feature3DsNative.jni_GetType(array[i]);
			// 2 为单个三维对象，3 为三维对象集合
			if (featureType == 2)
			{
				feature3D = new Feature3D(array[i],this);
			    m_all.add(feature3D);
			}
			else if (featureType == 3)
			{
				// The nested wrapper's constructor runs its own init, so building the root mirrors
				// every level below it.
				feature3Ds = new Feature3Ds(array[i],this);
				m_all.add(feature3Ds);
			}
		}
	}

	/**
	 * Must be called only while m_all is non-null. Old child wrappers are zeroed before new ones
	 * are built from the current native children.
	 */
	void reset()
	{
		clearItems();
		init();
	}

	/**
	 * Degree/radian factors used by the camera conversion. For example, 90 times DTOR is about
	 * 1.5708, and 1.5708 times RTOD is about 90.
	 */
	private static final double DTOR = Math.PI / 180.0;
	private static final double RTOD = 180.0 / Math.PI;
}
