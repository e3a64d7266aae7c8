/*
 * Holds the resource bundle name and the message keys used to build localized exception texts,
 * plus loadString, which joins an optional prefix with the bundle's message. Callers such as
 * InternalBufferImage pass an argument name as the prefix and one of these keys as msgKey. The
 * result reads as the name on one line followed by the localized text.
 */
package com.torrerio.ui;

import java.util.ResourceBundle;

class InternalMappingResource {

	/**
	 * Base name passed to ResourceBundle.getBundle, which resolves it for the default locale.
	 */
	public static final String BundleName = "ui_mapping_resources";

	// Global
	public static final String GlobalIndexOutOfBounds = "Global_IndexOutOfBounds";
	public static final String GlobalEnumValueIsError = "Global_EnumValueIsError";
	public static final String GlobalArgumentNull = "Global_ArgumentNull";
	public static final String GlobalPathIsNotValid = "Global_PathIsNotValid";

	public static final String GlobalEnumInvalidDerivedClass = "Global_EnumInvalidDerivedClass";

	public static final String HandleDisposableCantCreate = "Handle_DisposableCantCreate";
	public static final String HandleOriginalObjectHasNotBeenDisposed = "Handle_OriginalObjectHasNotBeenDisposed";
	public static final String HandleUndisposableObject = "Handle_UndisposableObject";
	public static final String HandleObjectHasBeenDisposed = "Handle_ObjectHasBeenDisposed";
	public static final String HandleCantSetIsDisposable = "Handle_CantSetIsDisposable";

	public static final String MapControlInvalidMarginPanPercentValue = "MapControl_TheArgumentOfMarginPanPercentValueIsInvalid";
	public static final String MapControlLockedViewBoundsWidthShouldBePositive = "MapControl_LockedViewBoundsWidthShouldBePositive";
	public static final String MapControlLockedViewBoundsHeightShouldBePositive = "MapControl_LockedViewBoundsHeightShouldBePositive";

	public static final String GlobalArgumentObjectHasBeenDisposed = "Global_ArgumentObjectHasBeenDisposed";
	public static final String GlobalOwnerHasBeenDisposed = "Global_OwnerHasBeenDisposed";
	public static final String GlobalInvalidConstructorArgument = "Global_InvalidConstructorArgument";

	// LabeMatrixImageCell
	public static final String LabeMatrixImageCelllWidthShouldBePositive = "LabeMatrixImageCell_WidthShouldBePositive";
	public static final String LabeMatrixImageCelllHeightShouldBePositive = "LabeMatrixImageCell_HeightShouldBePositive";

	// VectorlizationSetting
	public static final String VectorlizationSettingSmoothnessShouldBePositive = "VectorlizationSetting_SmoothnessShouldBePositive";
	public static final String VectorlizationSettingFilterShouldBePositive = "VectorlizationSetting_FilterShouldBePositive";
	public static final String VectorlizationSettingUnsupportLayer = "VectorlizationSetting_UnsupportLayer";
	public final static String MapControlNotContainLayer = "MapControl_NotContainLayer";
	public final static String GlobalArgumentShouldMoreThanZero = "Global_ArgumentShouldMoreThanZero";
	public final static String NotEnoughMemory = "NotEnoughMemory";

	private InternalMappingResource() {
	}

	/**
	 * For example, loadString("style", GlobalArgumentNull, BundleName) returns "style" and a line
	 * break, followed by the bundle's text for Global_ArgumentNull.
	 */
	static String loadString(String prefix, String msgKey, String BundleName) {
		String defaultMessage = "";
		// A null or blank prefix adds nothing; otherwise the prefix is trimmed and followed by a
		// line break.
		if (prefix != null && !prefix.trim().equals("")) {
			defaultMessage = prefix.trim() + "\n";
		}
		try {
			ResourceBundle m_rb = ResourceBundle.getBundle(BundleName);
			String message = m_rb.getString(msgKey);
			return defaultMessage + message;
		} catch (Exception e) {
			return defaultMessage;
		}
	}

}
