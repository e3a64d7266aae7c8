/*
 * Holds six nonnegative tolerance values in one of two modes chosen at construction. A
 * user-created instance keeps the values in its own fields. An instance built by the package
 * constructor instead forwards every get and set to ToleranceNative, using the handle of an
 * InternalHandle owner and the int value of its UserType. isValid guards each accessor, so a bound
 * instance whose owner handle has become zero throws IllegalStateException, while a user-created
 * instance is always valid. The copy constructor yields a user-created instance detached from any
 * native owner.
 */
package com.torrerio.data;

public class Tolerance {

	public Tolerance(){
		m_dangle= 0.0;
		m_fuzzy= 0.0;
		m_grain= 0.0;
		m_nodeSnap= 0.0;
		m_smallPolygon= 0.0;
		m_extend= 0.0;
		m_type= UserType.NONE;
		m_isUserCreated= true;
	}

	public Tolerance(Tolerance value) {
		if(value == null) {
			String resource = "tolerance";
			throw new IllegalArgumentException(InternalResource.loadString(resource, "Global_ArgumentNull",
					"data_resources"));
		}
		// Only a bound source has a type other than NONE. The short-circuit keeps getHandle, which
		// dereferences m_obj, from running on a user-created source whose m_obj is null.
		if(value.getUserType()!= UserType.NONE.value() && value.getHandle() == 0) {
			String resource = "tolerance";
			throw new IllegalArgumentException(InternalResource.loadString(resource, "GlobalArgument_ObjectHasBeenDisposed",
					"data_resources"));
		}
		// This instance is still user-created here, so the copied values land in its fields and
		// pass the negative-value checks again.
		setDangle(value.getDangle());
		setFuzzy(value.getFuzzy());
		setGrain(value.getGrain());
		setNodeSnap(value.getNodeSnap());
		setSmallPolygon(value.getSmallPolygon());
		setExtend(value.getExtend());
	}

	/**
	 * The owner's handle must be nonzero at construction. NONE is rejected because that type marks
	 * the user-created mode, and clearing m_isUserCreated routes every later accessor to native
	 * code.
	 */
	Tolerance(InternalHandle obj, UserType type) {
		if(obj == null || obj.getHandle() == 0) {
			String resource = "obj";
			throw new IllegalArgumentException(InternalResource.loadString(resource, "Global_InvalidConstructorArgument",
					"data_resources"));
		}
		if(type.equals(UserType.NONE)) {
			String resource = "type";
			throw new IllegalArgumentException(InternalResource.loadString(resource, "Global_InvalidConstructorArgument",
					"data_resources"));
		}
		m_obj = obj;
		m_type = type;
		m_isUserCreated = false;
	}

	public double getDangle() {
		if(!isValid()) {
			String resource = "getDangle()";
			throw new IllegalStateException(InternalResource.loadString(resource, "Tolerance_ObjectIsDisposed",
					"data_resources"));
		}
		if(isUserCreated()) {
			return m_dangle;
		}
		// Nothing is cached in m_dangle for a bound instance; each call returns what native code
		// reports at that moment for this owner and type.
		return ToleranceNative.jni_GetDangle(getHandle(), getUserType());
	}

	public void setDangle(double value) {
		if (!isValid()) {
			String resource = "setDangle(double value)";
			throw new IllegalStateException(InternalResource.loadString(resource, "Tolerance_ObjectIsDisposed",
					"data_resources"));
		}
		// Zero is allowed and negative values are rejected in both modes, before anything is
		// stored.
		if (value < 0.0) {
			String resource = "value";
			throw new IllegalArgumentException(InternalResource.loadString(resource, "Tolerance_DangleShouldNotBeNegative",
					"data_resources"));
		}
		if (isUserCreated()) {
			m_dangle = value;
		} else {
			// getUserType passes the UserType's int value, not the object, together with the owner
			// handle.
			ToleranceNative.jni_SetDangle(getHandle(), getUserType(), value);
		}
	}

	@Deprecated
	public double getFuzzy() {
		if (!isValid()) {
			String resource = "getFuzzy()";
			throw new IllegalStateException(InternalResource.loadString(resource, "Tolerance_ObjectIsDisposed",
					"data_resources"));
		}
		if (isUserCreated()) {
			return m_fuzzy;
		}
		return ToleranceNative.jni_GetFuzzy(getHandle(), getUserType());
	}

	@Deprecated
	public void setFuzzy(double value) {
		if (!isValid()) {
			String resource = "setFuzzy(double value)";
			throw new IllegalStateException(InternalResource.loadString(resource, "Tolerance_ObjectIsDisposed",
					"data_resources"));
		}
		if (value < 0.0) {
			String resource = "value";
			throw new IllegalArgumentException(InternalResource.loadString(resource, "Tolerance_FuzzyShouldNotBeNegative",
					"data_resources"));
		}
		if (isUserCreated()) {
			m_fuzzy = value;
		} else {
			ToleranceNative.jni_SetFuzzy(getHandle(), getUserType(), value);
		}
	}

	public double getGrain() {
		if (!isValid()) {
			String resource = "getGrain()";
			throw new IllegalStateException(InternalResource.loadString(resource, "Tolerance_ObjectIsDisposed",
					"data_resources"));
		}
		if (isUserCreated()) {
			return m_grain;
		}
		return ToleranceNative.jni_GetGrain(getHandle(), getUserType());
	}

	public void setGrain(double value) {
		if (!isValid()) {
			String resource = "setGrain(double value)";
			throw new IllegalStateException(InternalResource.loadString(resource, "Tolerance_ObjectIsDisposed",
					"data_resources"));
		}
		if (value < 0.0) {
			String resource = "value";
			throw new IllegalArgumentException(InternalResource.loadString(resource, "Tolerance_GrainShouldNotBeNegative",
					"data_resources"));
		}
		if (isUserCreated()) {
			m_grain = value;
		} else {
			ToleranceNative.jni_SetGrain(getHandle(), getUserType(), value);
		}
	}

	public double getNodeSnap() {
		if (!isValid()) {
			String resource = "getNodeSnap()";
			throw new IllegalStateException(InternalResource.loadString(resource, "Tolerance_ObjectIsDisposed",
					"data_resources"));
		}
		if (isUserCreated()) {
			return m_nodeSnap;
		}
		return ToleranceNative.jni_GetNodeSnap(getHandle(), getUserType());
	}

	public void setNodeSnap(double value) {
		if (!isValid()) {
			String resource = "setNodeSnap(double value)";
			throw new IllegalStateException(InternalResource.loadString(resource, "Tolerance_ObjectIsDisposed",
					"data_resources"));
		}
		if (value < 0.0) {
			String resource = "value";
			throw new IllegalArgumentException(InternalResource.loadString(resource, "Tolerance_NodeSnapShouldNotBeNegative",
					"data_resources"));
		}
		if (isUserCreated()) {
			m_nodeSnap = value;
		} else {
			ToleranceNative.jni_SetNodeSnap(getHandle(), getUserType(), value);
		}
	}

	public double getSmallPolygon() {
		if (!isValid()) {
			String resource = "getSmallPolygon()";
			throw new IllegalStateException(InternalResource.loadString(resource, "Tolerance_ObjectIsDisposed",
					"data_resources"));
		}
		if (isUserCreated()) {
			return m_smallPolygon;
		}
		return ToleranceNative.jni_GetSmallPolygon(getHandle(), getUserType());
	}

	public void setSmallPolygon(double value) {
		if (!isValid()) {
			String resource = "setSmallPolygon(double value)";
			throw new IllegalStateException(InternalResource.loadString(resource, "Tolerance_ObjectIsDisposed",
					"data_resources"));
		}
		if (value < 0.0) {
			String resource = "value";
			throw new IllegalArgumentException(InternalResource.loadString(resource, "Tolerance_SmallPolygonShouldNotBeNegative",
					"data_resources"));
		}
		if (isUserCreated()) {
			m_smallPolygon = value;
		} else {
			ToleranceNative.jni_SetSmallPolygon(getHandle(), getUserType(), value);
		}
	}

	public double getExtend() {
		if (!isValid()) {
			String resource = "getDangle()";
			throw new IllegalStateException(InternalResource.loadString(resource, "Tolerance_ObjectIsDisposed",
					"data_resources"));
		}
		if (isUserCreated()) {
			return m_extend;
		}
		return ToleranceNative.jni_GetExtend(getHandle(), getUserType());
	}

	public void setExtend(double value) {
		if (!isValid()) {
			String resource = "setDangle(double value)";
			throw new IllegalStateException(InternalResource.loadString(resource, "Tolerance_ObjectIsDisposed",
					"data_resources"));
		}
		if (value < 0.0) {
			String resource = "value";
			throw new IllegalArgumentException(InternalResource.loadString(resource, "Tolerance_DangleShouldNotBeNegative",
					"data_resources"));
		}
		if (isUserCreated()) {
			m_extend = value;
		} else {
			ToleranceNative.jni_SetExtend(getHandle(), getUserType(), value);
		}
	}

	public boolean isEmpty() {
		boolean flag = true;
		// Once any value fails Toolkit.isZero, the && short-circuits, so the remaining getters are
		// skipped and flag stays false. The result is true only if all six pass. The first getter
		// also throws on an invalid instance.
		if(flag && (Toolkit.isZero(getDangle()))) {
			flag = true;
		}else {
			flag = false;
		}
		if(flag && (Toolkit.isZero(getFuzzy()))) {
			flag = true;
		}else {
			flag = false;
		}
		if(flag && (Toolkit.isZero(getGrain()))) {
			flag = true;
		}else {
			flag = false;
		}
		if(flag && (Toolkit.isZero(getNodeSnap()))) {
			flag = true;
		}else {
			flag = false;
		}
		if(flag && (Toolkit.isZero(getSmallPolygon()))) {
			flag = true;
		}else {
			flag = false;
		}
		if(flag && (Toolkit.isZero(getExtend()))) {
			flag = true;
		}else {
			flag = false;
		}
		return flag;
	}

	public void setEmpty() {
		if(!isValid()) {
			String resource = "setEmpty()";
			throw new IllegalStateException(InternalResource.loadString(resource, "Tolerance_ObjectIsDisposed",
					"data_resources"));
		}
		// Goes through the setters, so a bound instance receives six separate native set calls
		// with zero.
		setDangle(0.0);
		setFuzzy(0.0);
		setGrain(0.0);
		setNodeSnap(0.0);
		setSmallPolygon(0.0);
		setExtend(0.0);
	}

	public void setDefault(){
		if(!isValid()) {
			String resource = "setDefault()";
			throw new IllegalStateException(InternalResource.loadString(resource, "Tolerance_ObjectIsDisposed",
					"data_resources"));
		}
		// User-created defaults are all zero, the same as setEmpty. A bound instance hands the
		// whole reset to one native call instead.
		if(isUserCreated()) {
			m_dangle = 0.0;
			m_fuzzy = 0.0;
			m_grain = 0.0;
			m_nodeSnap = 0.0;
			m_smallPolygon = 0.0;
			m_extend = 0.0;
		} else {
			ToleranceNative.jni_SetToleranceToDefault(getHandle(), getUserType());
		}
	}

	private boolean isUserCreated() {
		return m_isUserCreated;
	}

	private boolean isValid() {
		if(isUserCreated()) {
			return true;
		}
		// Validity is checked on every accessor call, so a bound instance becomes invalid as soon
		// as its owner's handle reads zero.
		if(m_obj == null || getHandle() == 0) {
			return false;
		}
		return true;
	}

	private long getHandle() {
		// Dereferences m_obj, which is null for a user-created instance. Callers reach it only
		// after isUserCreated is false, or behind the NONE type check in the copy constructor.
		return m_obj.getHandle();
	}

	private int getUserType() {
		return m_type.value();
	}

	private double m_dangle = 0.0;
	private double m_fuzzy = 0.0;
	private double m_grain = 0.0;
	private double m_nodeSnap = 0.0;
	private double m_smallPolygon = 0.0;
	private double m_extend = 0.0;
	private UserType m_type = UserType.NONE;
	private InternalHandle m_obj = null;	
	private boolean m_isUserCreated = true;

	/**
	 * Marks which mode a Tolerance is in: NONE for user-created and DATASETVECTOR for a bound
	 * instance. Each constant passes the same number for both Enum arguments.
	 */
	static class UserType extends Enum {

		public static final UserType NONE=new UserType(1, 1);
		public static final UserType DATASETVECTOR=new UserType(2, 2);

		private UserType(int value,int ugcValue) {
			super(value, ugcValue);
		}
	}
}
