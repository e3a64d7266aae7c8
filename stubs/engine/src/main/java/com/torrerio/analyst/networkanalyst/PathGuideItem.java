package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through PathGuideItemNative.
 */
public class PathGuideItem extends com.torrerio.data.InternalHandleDisposable {

	public PathGuideItem() {
	}

	public com.torrerio.data.Rectangle2D getBounds() {
		return PathGuideItemNative.jni_GetBounds(getHandle());
	}

	public DirectionType getDirectionType() {
		return PathGuideItemNative.jni_GetDirectionType(getHandle());
	}

	public double getDistance() {
		return PathGuideItemNative.jni_GetDistance(getHandle());
	}

	public com.torrerio.data.GeoLine getGuideLine() {
		return PathGuideItemNative.jni_GetGuideLine(getHandle());
	}

	public int getID() {
		return PathGuideItemNative.jni_GetID(getHandle());
	}

	public int getIndex() {
		return PathGuideItemNative.jni_GetIndex(getHandle());
	}

	public double getLength() {
		return PathGuideItemNative.jni_GetLength(getHandle());
	}

	public String getName() {
		return PathGuideItemNative.jni_GetName(getHandle());
	}

	public SideType getSideType() {
		return PathGuideItemNative.jni_GetSideType(getHandle());
	}

	public double getTurnAngle() {
		return PathGuideItemNative.jni_GetTurnAngle(getHandle());
	}

	public TurnType getTurnType() {
		return PathGuideItemNative.jni_GetTurnType(getHandle());
	}

	public double getWeight() {
		return PathGuideItemNative.jni_GetWeight(getHandle());
	}

	public boolean isEdge() {
		return PathGuideItemNative.jni_IsEdge(getHandle());
	}

	public boolean isStop() {
		return PathGuideItemNative.jni_IsStop(getHandle());
	}
}
