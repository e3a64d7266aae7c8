/*
 * Exposes a native polyline effect as a list of named, editable settings. On construction and
 * after each accepted change, InitiallizeParameters reads every property from the native object
 * through PolylineEffectNative and rebuilds m_EffectParameterArray. The list therefore reflects
 * native state as of the last read. SetValue pushes one named value to the native side. The
 * PolylineType is stored natively as an arrow flag plus a type integer, and it is combined and
 * split in both directions. dispose releases the native object and zeroes the handle.
 */
package com.torrerio.realspace;

import java.awt.Color;
import java.util.ArrayList;

/**
 * 
 *         <p>
 *         线特效。
 */
public class PolylineEffect extends Effect3D {
	/**
	 * The settings are read at once, so a zero handle makes construction fail with
	 * IllegalStateException.
	 */
	protected PolylineEffect(long pUGEffect) {
		super.setHandle(pUGEffect, false);
		InitiallizeParameters();
	}

	/**
	 * Reads ten properties from the native object and publishes each as an EffectSetting. The
	 * caller needs a live handle, because a zero handle throws before any read.
	 */
	private void InitiallizeParameters() {
		if (super.getHandle() == 0) {
			String info = InternalResource.loadString("PolylineEffect", "Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(info);
		}
		java.util.ArrayList<EffectSetting> settings = new java.util.ArrayList<EffectSetting>();
		Color color, gapColor,outlineColor;
		double width, dasharLength, glowPower,outLineWidth;
		boolean  move;
		int dasharPattern;
		com.torrerio.realspace.PolylineType polyType;
		// The four returned ints go into Color's red, green, blue, alpha constructor in array
		// order; any value outside 0 to 255 makes Color throw IllegalArgumentException.
		int[] argb = PolylineEffectNative.jni_GetColor(super.getHandle());
		color = new Color(argb[0], argb[1], argb[2], argb[3]);
		settings.add(new EffectSetting("Color", color.getClass(), "线的颜色", color, Color.WHITE, Color.BLACK, "颜色", this));

		width = PolylineEffectNative.jni_GetWidth(super.getHandle());
		settings.add(new EffectSetting("Width", double.class, "线的宽度", width, 1, 20, "线宽", this));

		move = PolylineEffectNative.jni_IsMove(super.getHandle());
		settings.add(new EffectSetting("IsMove", boolean.class, "是否有动态效果", move, false, true, "是否移动", this));

		boolean isArrow = PolylineEffectNative.jni_IsArrow(super.getHandle());
		// This native type integer only has meaning together with the arrow flag read just above.
		int hh = PolylineEffectNative.jni_GetPolylineType(super.getHandle());
		// With the arrow flag, 1 gives ARROW_DASH, 3 gives ARROW_GLOW, and anything else,
		// including 2, gives plain ARROW. Without it, 1 gives DASH, 2 gives OUTLINE, 3 gives GLOW,
		// and anything else gives NONE.
		if (isArrow) {
			if (hh == 1) {
				polyType = PolylineType.ARROW_DASH;
			} else if (hh == 3) {
				polyType = com.torrerio.realspace.PolylineType.ARROW_GLOW;
			} else {
				polyType = PolylineType.ARROW;
			}
		} else {
			if (hh == 1) {
				polyType = com.torrerio.realspace.PolylineType.DASH;
			} else if (hh == 2) {
				polyType = com.torrerio.realspace.PolylineType.OUTLINE;
			} else if (hh == 3) {
				polyType = com.torrerio.realspace.PolylineType.GLOW;
			} else {
				polyType = com.torrerio.realspace.PolylineType.NONE;
			}
		}
		settings.add(new EffectSetting("PolylineType", polyType.getClass(), "线的效果类型", polyType, 0, 7, "线类型", this));

		argb = PolylineEffectNative.jni_GetGapColor(super.getHandle());
		gapColor = new Color(argb[0], argb[1], argb[2], argb[3]);
		settings.add(new EffectSetting("GapColor", gapColor.getClass(), "间断线间断的颜色", gapColor, Color.WHITE, Color.BLACK, "间断线颜色", this));

		dasharLength = PolylineEffectNative.jni_GetDashLength(super.getHandle());
		settings.add(new EffectSetting("DashLength", double.class, "间断线的长度", dasharLength, 1, 64, "间断线长度", this));

		dasharPattern = PolylineEffectNative.jni_GetDashPattern(super.getHandle());
		settings.add(new EffectSetting("DashPattern", int.class, "间断线的模板", dasharPattern, 0, 65535, "间断线模板", this));

		glowPower = PolylineEffectNative.jni_GetGlowPower(super.getHandle());
		settings.add(new EffectSetting("GlowPower", double.class, "发光的强度", glowPower, 0.0, 1.0, "发光强度", this));

		argb = PolylineEffectNative.jni_GetOutlineColor(super.getHandle());
		outlineColor = new Color(argb[0], argb[1], argb[2], argb[3]);
		settings.add(new EffectSetting("OutlineColor", outlineColor.getClass(), "轮廓线的颜色", outlineColor, Color.WHITE, Color.BLACK, "轮廓线颜色", this));

		outLineWidth = PolylineEffectNative.jni_GetOutlineWidth(super.getHandle());
		settings.add(new EffectSetting("OutlineWidth", double.class, "轮廓线的宽度", outLineWidth, 1, 10, "轮廓线宽度", this));

		// The field is replaced only after every native read has succeeded, so a read that throws
		// midway leaves the previous list in place.
		m_EffectParameterArray = null;
		m_EffectParameterArray = new java.util.ArrayList<EffectSetting>();
		for (int i = 0; i < settings.size(); i++) {
			m_EffectParameterArray.add(settings.get(i));
		}
	}

	/**
	 * Applies one setting by name and returns true when the name matched a known setting. The
	 * value must already be that setting's boxed type, for example a Double for Width, or the cast
	 * throws ClassCastException. An unknown name changes nothing, returns false and skips the
	 * refresh.
	 */
	protected boolean SetValue(String paramName, Object value) {
		Color color, gapColor,outlineColor;
		double width, dasharLength, glowPower,outLineWidth;
		boolean   move;
		int dasharPattern;
		com.torrerio.realspace.PolylineType polyType;
		Boolean realChanged = false;

		if (paramName.equals("Color")) {
			color = (Color) value;
			PolylineEffectNative.jni_SetColor(super.getHandle(), color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue());
			realChanged = true;
		}
		if (paramName.equals("Width")) {
			width = (Double) value;
			PolylineEffectNative.jni_SetWidth(super.getHandle(), width);
			realChanged = true;
		}

		if (paramName.equals("IsMove")) {
			move = (Boolean) value;
			PolylineEffectNative.jni_SetIsMove(super.getHandle(), move);
			realChanged = true;
		}

		if (paramName.equals("PolylineType")) {
			polyType = (com.torrerio.realspace.PolylineType) value;
			// Encodes value() as arrow flag and native type: 0 gives no arrow and type 0, 1 gives
			// arrow and 0, 2 gives no arrow and 1, 3 gives no arrow and 2, 4 gives no arrow and 3,
			// 5 gives arrow and 1, 6 gives arrow and 3. Any other value makes no native call but
			// still counts as a change.
			switch (polyType.value()) {
			case 0:
				PolylineEffectNative.jni_SetIsArrow(super.getHandle(), false);
				PolylineEffectNative.jni_SetPolylineType(super.getHandle(), 0);
				break;
			case 1:
				PolylineEffectNative.jni_SetIsArrow(super.getHandle(), true);
				PolylineEffectNative.jni_SetPolylineType(super.getHandle(), 0);
				break;
			case 2:
				PolylineEffectNative.jni_SetIsArrow(super.getHandle(), false);
				PolylineEffectNative.jni_SetPolylineType(super.getHandle(), 1);
				break;
			case 3:
				PolylineEffectNative.jni_SetIsArrow(super.getHandle(), false);
				PolylineEffectNative.jni_SetPolylineType(super.getHandle(), 2);
				break;
			case 4:
				PolylineEffectNative.jni_SetIsArrow(super.getHandle(), false);
				PolylineEffectNative.jni_SetPolylineType(super.getHandle(), 3);
				break;
			case 5:
				PolylineEffectNative.jni_SetIsArrow(super.getHandle(), true);
				PolylineEffectNative.jni_SetPolylineType(super.getHandle(), 1);
				break;
			case 6:
				PolylineEffectNative.jni_SetIsArrow(super.getHandle(), true);
				PolylineEffectNative.jni_SetPolylineType(super.getHandle(), 3);
				break;
			}
			realChanged = true;
		}

		if (paramName.equals("GapColor")) {
			gapColor = (Color) value;
			PolylineEffectNative.jni_SetGapColor(super.getHandle(), gapColor.getAlpha(), gapColor.getRed(), gapColor.getGreen(), gapColor.getBlue());
			realChanged = true;
		}
		if (paramName.equals("DashLength")) {
			dasharLength = (Double) value;
			PolylineEffectNative.jni_SetDashLength(super.getHandle(), dasharLength);
			realChanged = true;
		}
		if (paramName.equals("DashPattern")) {
			dasharPattern = (Integer) value;
			PolylineEffectNative.jni_SetDashPattern(super.getHandle(), dasharPattern);
			realChanged = true;
		}
		if (paramName.equals("GlowPower")) {
			glowPower = (Double) value;
			PolylineEffectNative.jni_SetGlowPower(super.getHandle(), glowPower);
			realChanged = true;
		}
		if (paramName.equals("OutlineColor")) {
			outlineColor = (Color) value;
			PolylineEffectNative.jni_SetOutlineColor(super.getHandle(), outlineColor.getAlpha(), outlineColor.getRed(), outlineColor.getGreen(), outlineColor.getBlue());
			realChanged = true;
		}
		if (paramName.equals("OutlineWidth")) {
			outLineWidth = (Double) value;
			PolylineEffectNative.jni_SetOutlineWidth(super.getHandle(), outLineWidth);
			realChanged = true;
		}
		// Re-reading everything after a change keeps m_EffectParameterArray in step with what the
		// native side now holds.
		if (realChanged) {
			InitiallizeParameters();
		}
		return realChanged;
	}

	public EffectType getType() {
		return EffectType.POLYLINE;
	}

	@Override
	public void dispose() {
		// An undisposable instance refuses with UnsupportedOperationException before the handle is
		// touched.
		if (!getIsDisposable()) {
			String info = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "realspace_resources");
			throw new UnsupportedOperationException(info);
		}

		// The zero check makes a second dispose do nothing. clearHandle zeroes the handle, so a
		// later parameter read hits the disposed-object check.
		if (super.getHandle() != 0) {
			PolylineEffectNative.jni_Delete(super.getHandle());
			super.clearHandle();
		}
	}
}
