package com.torrerio.data;

import java.util.ResourceBundle;

/**
 * Stand-in for the native engine's Java API (copied from processing.InternalResource).
 * Builds user-facing error text from a method label and a key in a resource bundle.
 */
public class InternalResource {
	//根据key以及方法参数生成提示信息。Utf-8
	private InternalResource(){
		
	}
	/**
	 * If the method label is null or blank, only the resource text is returned.
	 */
	public static String loadString(String methodSet, String key, String requestCode) {
		String string = "";
		if(methodSet != null && !methodSet.trim().equals("")){
			// Output is the trimmed label, a newline, then the message; for example "load" and a
			// found message give "load" followed by a newline and the message.
			string = methodSet.trim() + "\n";
		}
		try {
			// requestCode为提示语资源文件名，key为资源中对应的键
			ResourceBundle resourceBundle = ResourceBundle.getBundle(requestCode);
			String messageStr2 = resourceBundle.getString(key);
			return string + messageStr2;
        } catch (Exception e) {
        	return string;
		}
	}
	/**
	 * The base name passed to ResourceBundle.getBundle; the properties files must use this name.
	 */
	public static final String BundleName = "data_resources";
	public static final String GlobalIndexOutOfBounds = "Global_IndexOutOfBounds";
	public static final String GlobalEnumValueIsError = "Global_EnumValueIsError";
	public static final String GlobalPathIsNotValid = "Global_PathIsNotValid";
	public static final String GlobalEnumInvalidDerivedClass = "Global_EnumInvalidDerivedClass";
	public static final String GlobalArgumentObjectHasBeenDisposed = "Global_ArgumentObjectHasBeenDisposed";
	public static final String GlobalArgumentTypeInvalid = "Global_ArgumentTypeInvalid";
	public static final String GlobalArgumentNull = "Global_ArgumentNull";
	public static final String GlobalInvalidInsertPosition = "Global_InvalidInsertPosition";
	public static final String GlobalOwnerHasBeenDisposed = "Global_OwnerHasBeenDisposed";
	
	//注意，这是共用的资源名
	public static final String HandleDisposableCantCreate = "Handle_DisposableCantCreate";
	public static final String HandleOriginalObjectHasNotBeenDisposed = "Handle_OriginalObjectHasNotBeenDisposed";
	public static final String HandleUndisposableObject = "Handle_UndisposableObject";
	public static final String HandleObjectHasBeenDisposed = "Handle_ObjectHasBeenDisposed";
	public static final String HandleCantSetIsDisposable = "Handle_CantSetIsDisposable";
	
	public static final String GlobalDatasetNameInvalid = "GlobalDatasetNameInvalid";
	public static final String ScaleRangeInvalid = "ScaleRangeInvalid";
	public static final String GlobalStringIsNullOrEmpty = "Global_StringIsNullOrEmpty";

}
