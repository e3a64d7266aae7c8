/*
 * Wraps a handle from SnapSettingNative and exposes the snap tolerance, minimum line length, fixed
 * angle and length, maximum snapped count and the per-mode switches, passing each get and set
 * through a jni_ call once the handle is known to be nonzero. The priority order of the snap modes
 * is kept twice: natively, and in the Java pair fixedSnapModeList (a fixed table from index to
 * mode) and snapModeOrderQuene (priority position to table index). indexOf and getAt read only the
 * Java pair. exchange and moveTo change the Java queue and then make the matching native call, and
 * outside the constructors they are the only code that changes that queue. Each constructor builds
 * the Java pair alongside setting the handle. dispose deletes the native object and zeroes the
 * handle, after which the handle-checking methods throw IllegalStateException.
 */
package com.torrerio.mapping;

import com.torrerio.data.InternalHandleDisposable;

import java.util.ArrayList;

/**
 *捕捉设置类。<br>
 *该类主要用于设置实现对象捕捉操作的相关参数和捕捉模式。<br>
 *对象捕捉方式主要可分为以下几种：<br>
 *$1.$ 点捕捉点：主要包括端点捕捉点，中点捕捉点，点捕捉点，垂足捕捉点，交点捕捉点以及最近点捕捉点；<br>
 *$2.$ 线的角度捕捉：以指定的固定角度沿某一方向移动时自动捕捉；<br>
 *$3.$ 线的长度捕捉：以一定的固定距离沿某一方向移动时自动捕捉；<br>
 *$4.$ 线的方向捕捉：主要包括平行线捕捉和垂线捕捉；<br>
 *$5.$ 水平或垂直捕捉：光标处于水平（垂直）方向时自动捕捉。<br>
 */

public class SnapSetting extends com.torrerio.data.InternalHandleDisposable{

	
/**
 * Bound for the index checks in getAt and exchange(int,int): getAt rejects an index greater than
 * or equal to this value, while exchange(int,int) rejects only an index greater than it.
 */
private static final int SNAPMODE_COUNT = 12;
/**
 * Table from table index to SnapMode, filled once in initSnapModeListAndOrderQuene and never
 * reordered afterwards; each entry of snapModeOrderQuene is an index into it.
 */
private ArrayList<SnapMode> fixedSnapModeList = null;
/**
 * Priority list where position 0 is the highest priority and each element is an index into
 * fixedSnapModeList, so getAt(p) is fixedSnapModeList.get(snapModeOrderQuene.get(p)) and indexOf
 * inverts that lookup.
 */
private ArrayList<Integer> snapModeOrderQuene = null;

/**
 *SnapSetting构造函数。<br>
 */
	public SnapSetting() {
		// A new native object is paired with the default Java order built by
		// initSnapModeListAndOrderQuene, and the handle is set with true, where the
		// package-private constructor passes false.
		long nativeObj = SnapSettingNative.jni_new();
		initSnapModeListAndOrderQuene();
		this.setHandle(nativeObj, true);
	}
	
	/**
	 *SnapSetting构造函数。<br>
	 *@param setting 捕捉模式设置信息。
	 */
	public SnapSetting(SnapSetting setting) {
		super();
		// Null and disposed sources are both rejected with IllegalStateException before any native
		// call is made.
		if(setting == null)
		{
			String message = InternalResource.loadString("SnapSetting setting", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(message);
		}	
		long settingHandle = InternalHandle.getHandle(setting);
		if (settingHandle == 0) {
			String message = InternalResource.loadString("SnapSetting(SnapSetting setting)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		// The native state is copied, and the Java priority queue below is copied from setting so
		// that it matches the cloned native order.
		long nativeObj = SnapSettingNative.jni_Clone(settingHandle);
		// Still needed to build fixedSnapModeList; the default queue it creates is replaced on the
		// next line by a fresh copy of the source's queue, so later reorders of either object
		// leave the other's Java list untouched.
		initSnapModeListAndOrderQuene();
		snapModeOrderQuene = new ArrayList<Integer>(setting.snapModeOrderQuene);
		this.setHandle(nativeObj, true);
		// Runs after jni_Clone, so the source object stays reachable for as long as its raw handle
		// is in use.
		InternalHandleDisposable.makeSureNativeObjectLive(setting);
	}
	
	/**
	 * Wraps an existing handle and is used by creatInstance; it passes false to setHandle, and
	 * dispose throws UnsupportedOperationException whenever getIsDisposable is false.
	 */
	SnapSetting(long nativeObj){
		initSnapModeListAndOrderQuene();
		this.setHandle(nativeObj, false);
	}
	/**
	 *获取捕捉容限。（单位：像素）<br>
	 *在跟踪矢量编辑时，通过该参数的设置可决定何时获取该捕捉点。<br>
	 *该参数的值与当前屏幕分辨率和DPI（Dot Per Inch）等因素有关，默认值为12。
	 *@return 一个int类型值，表示捕捉容限，默认值为12，表示12个像素。
	 */
	public int getTolerance(){
		// Every accessor starts with this check: a zero handle, as dispose leaves it, produces an
		// IllegalStateException with a localized message instead of a native call.
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("GetTolerance()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		return SnapSettingNative.jni_GetTolerance(getHandle());
	}
	
	/**
	 *设置捕捉容限。<br>
	 *在跟踪矢量编辑时，通过该参数的设置可决定何时获取该捕捉点。<br>
	 *该参数的值应根据当前屏幕分辨率和DPI（Dot Per Inch）等因素综合设置。<br>
	 *默认值为12。
	 *@param value 一个int类型值，设置捕捉容限。
	 */
	public void setTolerance(int value){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("SetTolerance(int value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Zero is accepted and only negative values throw.
		if(value < 0){
			String message = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		SnapSettingNative.jni_SetTolerance(getHandle(),value);
	}
	
	/**
	 *获取被捕捉线的最小长度。（单位：像素）<br>
	 *在以点捕捉点（如最近点、交点、最靠近点等）对线要素进行捕捉时，当线的长度小于该参数的值时，该线不会被捕捉。<br>
	 *默认值为20，表示线的长度小于20个像素点时，该对象不会被捕捉到，但其端点可被捕捉。<br>
	 *该参数设置会影响矢量编辑效率，当矢量地图数据量非常大时，此参数设置影响尤为明显。<br>
	 *因此建议打开此功能时，不要将参数设置为0，至少应该保证不小于容限（Tolerance）的值。
	 *@return 一个int类型值，表示被捕捉线的最小长度。默认值为20，表示20个像素。
	 */
	public int getMinSnappedLength(){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("GetMinSnappedLength()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		return SnapSettingNative.jni_GetMinSnappedLength(getHandle());
	}
	
	/**
	 *设置被捕捉线的最小长度。（单位：像素）<br>
	 *在以点捕捉点（如最近点、交点、最靠近点等）对线要素进行捕捉时，当线的长度小于该参数的值时，该线不会被捕捉。<br>
	 *默认值为20，表示线的长度小于20个像素点时，该对象不会被捕捉到，但其端点可被捕捉。<br>
	 *该参数设置会影响矢量编辑效率，当矢量地图数据量非常大时，此参数设置影响尤为明显。<br>
	 *因此建议打开此功能时，不要将参数设置为0，至少应该保证不小于容限（Tolerance）的值。
	 *@param value 一个int类型值，设置被捕捉线的最小长度。默认值为20，表示线的长度小于20个像素。
	 *
	 */
	public void setMinSnappedLength(int value){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("SetMinSnappedLength(int value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		// Same rule as setTolerance: 0 passes and negative values throw IllegalStateException.
		if(value < 0){
			String message = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		SnapSettingNative.jni_SetMinSnappedLength(getHandle(),value);
	}
	
	/**
	 *获取固定角度捕捉的角度。<br>
	 *仅在线的角度捕捉模式下有效，该角度为正北方和辅助线的夹角。<br>
	 *在矢量编辑时，当采取线的角度捕捉模式，拖动地图上的点时，就会决定一条以该点为起点，另一点为终点的一条线，<br>
	 *当该线从x轴方向逆时针扭转，其扭转角度与此属性值一致时，则在此处自动捕捉，并捕捉提示点，以便于匹配吸附到该点。<br>
	 *默认情况下不启用该模式，但可获取支持该模式应采用的默认角度值0.0，表示0.0度，即正北方向。
	 *@return 一个double类型值，表示设置固定角度捕捉的角度，单位是度。默认情况下为0.0。
	 */
	public double getFixedAngle(){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("GetFixedAngle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return SnapSettingNative.jni_GetFixedAngle(getHandle());
	}
	
	/**
	 *设置固定角度捕捉的角度。<br>
	 *仅在线的角度捕捉模式下有效，该角度为正北方和辅助线的夹角。
	 *在矢量编辑时，当采取线的角度捕捉模式，拖动地图上的点时，就会决定一条以该点为起点，另一点为终点的一条线，<br>
	 *当该线从x轴方向逆时针扭转，其扭转角度与此属性值一致时，则在此处自动捕捉，并捕捉提示点，以便于匹配吸附到该点。<br>
	 *默认情况下不启用该模式，但可获取支持该模式应采用的默认角度值0.0，表示0.0度，即正北方向。
	 *@param value 一个double类型值，表示设置固定角度捕捉的角度，单位是度。
	 */
	public void setFixedAngle(double value){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("SetFixedAngle(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// There is no range check, so any double, including a negative angle, reaches native
		// unchanged.
		SnapSettingNative.jni_SetFixedAngle(getHandle(),value);
	}
	
	
	/**
	 *获取固定长度捕捉的长度。
	 在线的长度模式下有效，该长度为线的起点和终点之间的距离，单位是地图单位。
	 在跟踪矢量编辑时，当采取线的长度捕捉模式，拖动地图上的点时，就会决定一条以该点为起点，另一点为终点的一条线，当这条线的长度与该属性值一致时，则在此处自动捕捉，并捕捉提示点，以便于匹配吸附到该点。
	 默认情况下不启用该模式，但可获取支持该模式应采用的默认长度值0.0
	 *@return 一个double类型值，表示设置固定长度捕捉的长度，单位是地图单位。
	 */
	public double getFixedLength(){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("GetFixedLength()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return SnapSettingNative.jni_GetFixedLength(getHandle());
	}
	
	/**
	 *设置固定长度捕捉的长度。<br>
	 *在线的长度模式下有效，该长度为线的起点和终点之间的距离，单位是地图单位。<br>
	 *在跟踪矢量编辑时，当采取线的长度捕捉模式，拖动地图上的点时，就会决定一条以该点为起点，另一点为终点的一条线，当这条线的长度与该属性值一致时，则在此处自动捕捉，并捕捉提示点，以便于匹配吸附到该点。<br>
	 *默认情况下不启用该模式，但可获取支持该模式应采用的默认长度值0.0
	 *@param value 一个double类型值，表示设置固定长度捕捉的长度，单位是地图单位。
	 */
	public void setFixedLength(double value){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("SetFixedLength(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Negative lengths throw, while 0.0, the documented default, is allowed.
		if(value < 0.0){
			String message = InternalResource.loadString("value", "Global_ArgumentShouldMoreThanZero", "mapping_resources");
			throw new IllegalStateException(message);
		}
		SnapSettingNative.jni_SetFixedLength(getHandle(),value);
	}
	
	/**
	 *获取最多的可捕捉点的个数。<br>
	 *其值范围为20-5000，默认值为200。<br>
	 *当可捕捉点的个数超出该属性的值时，则只显示该属性值的可捕捉点。<br>
	 *该参数设置主要用于捕捉点的显示，在以点捕捉点（如最近点、交点、最靠近点等）对线要素进行捕捉时，只要满足捕捉容限的点都可以被捕捉到，不受此参数的影响。<br>
	 *设置此参数主要是出于系统性能的考虑。
	 *@return 一个int类型值，表示最多可捕捉点个数，默认为200。其值范围为20-5000。
	 */
	public int getMaxSnappedCount(){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("GetMaxSnappedCount()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return SnapSettingNative.jni_GetMaxSnappedCount(getHandle());
	}
	
	/**
	 *设置最多的可捕捉点的个数。<br>
	 *其参数范围为20-5000，默认值为200。<br>
	 *当可捕捉点的个数超出该属性的值时，则只显示该属性值的可捕捉点。<br>
	 *该参数设置主要用于捕捉点的显示，在以点捕捉点（如最近点、交点、最靠近点等）对线要素进行捕捉时，只要满足捕捉容限的点都可以被捕捉到，不受此参数的影响。
	 *设置此参数主要是出于系统性能的考虑。
	 *@param value 一个int类型值，表示最多可捕捉点个数，默认为200。其值范围为20-5000。
	 */
	public void setMaxSnappedCount(int value){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("SetMaxSnappedCount(int value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		// Out-of-range values are clamped rather than rejected: 10 is sent as 20 and 9000 is sent
		// as 5000.
		if(value < 20) {
			value = 20;
		}
		
		if(value > 5000) {
			value = 5000;
		}
		SnapSettingNative.jni_SetMaxSnappedCount(getHandle(),value);
	}
	
	/**
	 *线要素的捕捉点是否被分割成多段。<br>
	 *在跟踪矢量编辑时，对线要素进行捕捉，当捕捉到这条线的非端点部分时，这条线是否会被从捕捉点捕捉并完整的移出，<br>
	 *该属性用于设置捕捉位于线上的点时，是否将该线段分割为两段。<br>
	 *默认为false.
	 *@return 如果当捕捉并分割成两条线时该值为true，如果当捕捉时不分割时该值为false。默认值为false。
	 */
	public boolean isSnappedLineBroken(){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("IsSnappedLineBroken()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return SnapSettingNative.jni_IsSnappedLineBroken(getHandle());
	}
	
	/**
	 *设置线要素的捕捉点是否被分割。<br>
	 *在跟踪矢量编辑时，对线要素进行捕捉，当捕捉到这条线的非端点部分时，这条线是否会被从捕捉点捕捉并完整的移出。<br>
	 *该属性用于设置捕捉位于线上的点时，是否将该线段分割为两段。<br>
	 *默认为false.
	 *@param value 如果当捕捉并分割成两条线时该值为true，如果当捕捉时不分割时该值为false。
	 */
	public void setSnappedLineBroken(boolean value){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("SetSnappedLineBroken(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		SnapSettingNative.jni_SetSnappedLineBroken(getHandle(),value);
	}
	
	/**
	 *跟踪编辑时，获取是否启用捕捉。<br>
	 *跟踪编辑时，当改参数为true，则可进行对象捕捉，该参数默认为true。
	 *@return 一个boolean类型值，表示是否启用捕捉。默认值为true。
	 */
	public boolean isEnable(){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("isEnable()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return SnapSettingNative.jni_IsEnable(getHandle());
	}
	
	/**
	 *跟踪编辑时，设置是否启用捕捉。<br>
	 *跟踪编辑时，当改参数为true，则可进行对象捕捉，该参数默认为true。
	 *@param value 一个boolean类型值，表示是否启用捕捉。默认值为true。
	 */
	public void setEnable(boolean value){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("setEnable(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		SnapSettingNative.jni_SetEnable(getHandle(),value);
	}
	
	/**
	 *获取某一种捕捉方式是否启用。<br>
	 *当 为true时，表示该类型的捕捉方式被启用 。该参数默认为true。
	 *@param mode 表示捕捉点的捕捉方式，具体说明可参见SnapMode的描述。
	 *@return 一个boolean类型值，表示捕捉方式是否启用。
	 *
	 */
	public boolean get(SnapMode mode){
		
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("Get(SnapMode mode)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Reads the enabled flag from native through the mode's value(); the Java priority lists
		// play no part here.
		return SnapSettingNative.jni_GetSnapMode(getHandle(),mode.value());
	}
	
	/**
	 *设置某一种捕捉方式是否启用。<br>
	 *当 为true时，表示该类型的捕捉方式被启用 。该参数默认为true。
	 *@param mode 表示捕捉点的捕捉方式，具体说明可参见SnapMode的描述。
	 *@param value 一个boolean类型值，表示捕捉方式是否启用。
	 *
	 */
	public void set(SnapMode mode,boolean value){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("Set(SnapMode mode, boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		if(mode == null) {
			String message = InternalResource.loadString("mode", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		SnapSettingNative.jni_SetSnapMode(getHandle(),mode.value(),value);
	}
	
	/**
	 *从获取指定捕捉方式在捕捉模式优先级列表中的顺序，以取得该模式的优先级。<br>
	 *优先级值由0开始递增，值越小，表示优先级越高，即越有可能优先在此处进行捕捉。
	 *@param mode 表示被查找捕捉点的捕捉方式，具体说明可参见SnapMode的描述。
	 *@return 一个int类型值，表示捕捉方式优先级。
	 *
	 */
	public int indexOf(SnapMode mode){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("IndexOf(SnapMode mode)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		if(mode == null) {
			String message = InternalResource.loadString("mode", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		// Two lookups are chained: the mode gives a table index, and the table index gives a
		// priority. With the default queue, POINT_ON_MIDPOINT has table index 3, and 3 sits at
		// position 1, so the result is 1; LINE_WITH_FIXED_ANGLE, table index 5, gives 9.
		return snapModeOrderQuene.indexOf(fixedSnapModeList.indexOf(mode));
	}
	
	
	/**
	 *取得SnapSetting集合中由整型值Index确定的SnapMode对象。<br>
	 *SnapSetting集合是一个按照一定顺序存储的，由SnapMode对象组成的集合。<br>
	 *这一顺序反映了捕捉对象的优先级，从集合的第一个到最后一个，依次递减。<br>
	 *可通过如下方式实现对集合的遍历：<br>
	 *<br>   for(int i =0 ; i<11;i++)
	 *<br> {
	 *<br> SnapMode snapMode = snapSetting.getAt(i);
	 *<br> }
	 *<br><br>
	 *一般情况下，集合中目前有11个SnapMode对象。
	 *@param index 表示待获取SnapMode对象的索引号。
	 *@return 指定的SnapMode对象。
	 */
	public SnapMode getAt(int index){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("GetAt(int index)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		if(index < 0 || index >= SNAPMODE_COUNT) {
			String message = InternalResource.loadString("getAt(int index)", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		// Inverse of indexOf: under the default order, getAt(1) reads queue entry 3 and returns
		// fixedSnapModeList.get(3), which is POINT_ON_MIDPOINT.
		return fixedSnapModeList.get(snapModeOrderQuene.get(index));
	}
	
	
	/**
	 *交换SnapMode集合中两种SnapMode对象的位置。
	 *@param mode1 表示待交换的SnapMode对象。
	 *@param mode2 表示待交换的SnapMode对象。
	 *@return 如果交换成功，则返回true；否则返回false。
	 */
	public boolean exchange(SnapMode mode1,SnapMode mode2){
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("Exchange(SnapMode mode1, SnapMode mode2)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		if(mode1 == null) {
			String message = InternalResource.loadString("mode", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		if(mode2 == null) {
			String message = InternalResource.loadString("mode", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		
		// Both modes are turned into priority positions first, so the swap acts on positions in
		// the queue; exchanging POINT_ON_ENDPOINT and POINT_ON_MIDPOINT under the default order
		// calls exchange(0, 1).
		int index1 = snapModeOrderQuene.indexOf(fixedSnapModeList.indexOf(mode1));
		int index2 = snapModeOrderQuene.indexOf(fixedSnapModeList.indexOf(mode2));
		return exchange(index1,index2);
	}
	
	/**
	 *交换SnapMode集合中两种SnapMode对象的位置。
	 *@param index1 表示待交换的SnapMode对象的索引号。
	 *@param index2 表示待交换的SnapMode对象的索引号。
	 *@return 如果交换成功，则返回true；否则返回false。
	 */
	public boolean exchange(int index1,int index2){
		
		// The index checks run before the handle check, so bad indexes raise
		// IllegalArgumentException even on a disposed object.
		if(index1 < 0 || index2 <0) {
			String message = InternalResource.loadString("exchange(int index1, int index2)", "SnapSetting_IndexShouldNotBeNegative", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		
		if(index1 > SNAPMODE_COUNT || index2 > SNAPMODE_COUNT) {
			String message = InternalResource.loadString("exchange(int index1, int index2)", "SnapSetting_IndexShouldLessThanSnapModeCount", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		

		
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("Exchange(int index1, int index2)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		// Swaps the two Java queue entries, then asks native to swap the same positions; starting
		// from the default queue, exchange(0, 1) yields [3, 0, 2, 1, ...]. Any failure surfaces as
		// an exception, so reaching the end always returns true.
		int temp = snapModeOrderQuene.get(index1);
		snapModeOrderQuene.set(index1, snapModeOrderQuene.get(index2)) ;
		snapModeOrderQuene.set(index2, temp);
		SnapSettingNative.jni_ExchangeByIndex(getHandle(),index1,index2);
		return true;
	}
	
	/**
	 *移动SnapMode集合中的某一SnapMode对象到指定位置。
	 *@param mode 表示待移动的SnapMode对象。
	 *@param targetIndex 目标索引号。
	 *@return 如果移动成功，则返回true；否则返回false。
	 */
	public boolean moveTo(SnapMode mode,int targetIndex){
		
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("MoveTo(SnapMode mode, int targetIndex)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		if(mode == null) {
			String message = InternalResource.loadString("mode", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		// Priority position of the mode; value below is the table index stored at that position,
		// and it is reinserted at the target.
		int index1 = indexOf(mode);

		int value = snapModeOrderQuene.get(index1);
		// The target is checked before anything is removed, so a bad target leaves the queue
		// unchanged.
		if(targetIndex < 0 || targetIndex >= snapModeOrderQuene.size()) {
			String message = InternalResource.loadString("moveTo(SnapMode mode, int targetIndex)", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(message);
		}
		// Removing and then inserting shifts the modes between the two positions by one place.
		// Moving LINE_WITH_FIXED_LENGTH (position 10, table index 6) to 0 turns the default queue
		// into [6, 0, 3, 2, 1, 4, 7, 8, 9, 10, 5].
		snapModeOrderQuene.remove(index1);
		snapModeOrderQuene.add(targetIndex, value);
		
		// The Java queue has already changed by the time native receives the same old and new
		// positions, and the result of jni_MoveTo is returned as is.
		return SnapSettingNative.jni_MoveTo(getHandle(),index1,targetIndex);
	}
	
	
	/**
	 *将当前 SnapSetting 对象转换为一个字符串。<br>
	 *捕捉设置对象转换成字符串的格式为：<br>
	 *{ FixedAngle=0.0,FixedLength=0.0,IsSnapedLineBroen=true,MaxSnappedCount=200,MinLength=20,Tolerance=12}
	 *@return 返回 SnapSetting 对象的字符串表示。
	 *
	 */
	@Override
	public String toString() {
		if (getHandle() == 0) 
		{
			String message = InternalResource.loadString("ToString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		// Each getter below re-checks the handle and makes its own native call; key names such as
		// IsSnapedLineBroen and MinLength are spelled exactly as in the documented format.
		StringBuffer result = new StringBuffer();
		result.append("{ FixedAngle="); 
		result.append(getFixedAngle()); 
		result.append(",FixedLength="); 
		result.append(getFixedLength()); 
		result.append(",IsSnapedLineBroen="); 
		result.append(isSnappedLineBroken()); 
		result.append(",MaxSnappedCount="); 
		result.append(getMaxSnappedCount()); 
		result.append(",MinLength="); 
		result.append(getMinSnappedLength());
		result.append(",Tolerance="); 
		result.append(getTolerance());	
		
		getMaxSnappedCount();
		SnapMode.getValues(SnapMode.class);
		
		result.append("}");
		return result.toString();
	}
	
	/**
	 *释放SnapSetting资源，解除SnapSetting与关联的所有对象之间的依赖关系。
	 */
	public void dispose(){
		// This check runs even when the handle is already zero, so an object that is not
		// disposable always throws here.
		if (!super.getIsDisposable())
		{
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "mapping_resources");
			throw new UnsupportedOperationException(message);
		}
		// The native delete happens only while a handle is held, and the handle is zeroed
		// afterwards, so a repeated dispose makes no native call and later accessors throw
		// IllegalStateException.
		if (super.getHandle() != 0L )
		{
				SnapSettingNative.jni_Delete(getHandle());
				setHandle(0L);
		}
	}
	
	@Override
	protected void clearHandle() {
		super.clearHandle();
	}

	
	/**
	 * Static form that clears the handle of a given instance; it delegates to the instance
	 * override, which only calls the superclass.
	 */
	static protected void clearHandle(SnapSetting setting){
		setting.clearHandle();
	}
	
	static protected SnapSetting creatInstance(long handle)
	{
		// A zero handle is rejected with IllegalArgumentException instead of producing an object
		// whose every accessor would throw.
		if(handle == 0)
		{
			String message = InternalResource.loadString("handle","Global_InvalidConstructorArgument", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		
		return new SnapSetting(handle);
		
	}
	
	//初始化捕捉模式列表与顺序队列
	private  void initSnapModeListAndOrderQuene(){
		//SnapMode的顺序固定
		fixedSnapModeList = new ArrayList<SnapMode>();
		
		// The order of these adds fixes the table indexes 0 to 10 that snapModeOrderQuene stores,
		// so inserting or reordering a line here changes what every stored index means.
		fixedSnapModeList.add(SnapMode.POINT_ON_ENDPOINT);
		fixedSnapModeList.add(SnapMode.POINT_ON_POINT);
		fixedSnapModeList.add(SnapMode.POINT_ON_LINE);
		fixedSnapModeList.add(SnapMode.POINT_ON_MIDPOINT);
		fixedSnapModeList.add(SnapMode.POINT_ON_EXTENSION);
		fixedSnapModeList.add(SnapMode.LINE_WITH_FIXED_ANGLE);
		fixedSnapModeList.add(SnapMode.LINE_WITH_FIXED_LENGTH);
		fixedSnapModeList.add(SnapMode.LINE_WITH_HORIZONTAL);
		fixedSnapModeList.add(SnapMode.LINE_WITH_VERTICAL);
		fixedSnapModeList.add(SnapMode.LINE_WITH_PARALLEL);
		fixedSnapModeList.add(SnapMode.LINE_WITH_PERPENDICULAR);
		
		//顺序队列中存放的是SnapMode列表中的索引，其在队列中的位置即为优先级
		ArrayList<Integer> orderQetene = new ArrayList<Integer>();
		// Default priority, highest first: endpoint, midpoint, line, point, extension, horizontal,
		// vertical, parallel, perpendicular, fixed angle, fixed length.
		orderQetene.add(0);
		orderQetene.add(3);//中点“顺序队列”中在点之前
		orderQetene.add(2);
		orderQetene.add(1);
		orderQetene.add(4);
		orderQetene.add(7);
		orderQetene.add(8);
		orderQetene.add(9);
		orderQetene.add(10);
		orderQetene.add(5);
		orderQetene.add(6);
		snapModeOrderQuene = orderQetene;
	}

}
