/*
 * Builds the messages used in this package's exceptions. loadString joins an optional method label
 * with the text stored under a key in a resource bundle. The constants hold those keys and the
 * default bundle name, processing_resources, which callers pass as the third argument. The
 * constructor is private and every member is static, so the class is only used through static
 * calls.
 */
package com.torrerio.data.processing;

import java.util.ResourceBundle;

class InternalResource {
	//根据key以及方法参数生成提示信息。Utf-8
	private InternalResource(){
		
	}
	/**
	 * methodSet is the label, key the bundle key and requestCode the bundle base name. For
	 * example, ("dispose()", HandleUndisposableObject, BundleName) gives "dispose()", a newline,
	 * then the bundle text; a null or blank label adds no prefix.
	 */
	static String loadString(String methodSet, String key, String requestCode) {
		String string = "";
		if(methodSet != null && !methodSet.trim().equals("")){
			string = methodSet.trim() + "\n";
		}
		// Any failure, such as a missing bundle or key, is caught and only the prefix is returned,
		// so the result may be an empty string but is never null.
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
	 * This is the default bundle base name that callers in this package pass as requestCode.
	 */
	public static final String BundleName = "processing_resources";
	/**
	 * From here on the constants are keys looked up inside the bundle, not message text, so
	 * changing a value needs a matching bundle entry.
	 */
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
	
	/**
	 * For some constants the key string differs from the Java name, as GlobalDatasetNameInvalid
	 * has no underscore and MapCacheBuilderIllegalScales maps to CacheBuilder_IllegalScales, so
	 * search the bundle by the string value.
	 */
	public static final String GlobalDatasetNameInvalid = "GlobalDatasetNameInvalid";
	public static final String ScaleRangeInvalid = "ScaleRangeInvalid";
	public static final String GlobalStringIsNullOrEmpty = "Global_StringIsNullOrEmpty";

    // SCT
    public static final String CacheBuilderSCTOutputFolderNotExists = "CacheBuilderSCT_OutputFolderNotExists";
    /**
     * This key is separate from the CacheBuilderSCT_ output-folder key above, so each resolves to
     * its own bundle entry.
     */
    public static final String OutputFolderNotExists = "OutputFolderNotExists";
    public static final String CacheBuilderSCTDatasetGridIsNULLOrHasBeenDisposed = "CacheBuilderSCT_DatasetGridIsNULLOrHasBeenDisposed";
    public static final String CacheBuilderSCMDatasetIsNULLOrHasBeenDisposed = "CacheBuilderSCM_DatasetIsNULLOrHasBeenDisposed";
    public static final String CacheBuilderSCTBeginLevelShouldNotBeNegative ="CacheBuilderSCT_BeginLevelShouldNotBeNegative";
    public static final String CacheBuilderSCMLevelShouldNotBeNegative = "CacheBuilderSCM_LevelShouldNotBeNegative";
    public static final String CacheBuilderSCMUpdateSizeShouldNotBeNegative = "CacheBuilderSCM_UpdateSizeShouldNotBeNegative";
    public static final String TextureMaxLevelMustBetweenThreeAndTen = "TextureMaxLevel_MustBetweenThreeAndTen";
    public static final String CacheBuilderSCTEndLevelShouldNotBeNegative = "CacheBuilderSCT_EndLevelShouldNotBeNegative";
    public static final String CacheBuilderSCTSampleSizeShouldNotBeNegative = "CacheBuilderSCT_SampleSizeShouldNotBeNegative";
    public static final String CacheBuilderSCTBuildEndLevelShouldNoLessThanBeginLevel = "CacheBuilderSCT_BuildEndLevelShouldNoLessThanBeginLevel";
    public static final String CacheBuilderSCTBuildDatasetGridShouldHasPyramid = "CacheBuilderSCT_BuildDatasetGridShouldHasPyramid";

    //SCI3D
    public static final String CacheBuilderSCI3DBeginLevelShouldNotBeNegative= "CacheBuilderSCI3D_BeginLevelShouldNotBeNegative";
    public static String CacheBuilderSCI3DOutputFolderNotExists = "CacheBuilderSCI3D_OutputFolderNotExists";
    public static String CacheBuilderSCI3DEndLevelShouldNotBeNegative = "CacheBuilderSCI3D_EndLevelShouldNotBeNegative";
    public static String CacheBuilderSCI3DSampleSizeShouldNotBeNegative= "CacheBuilderSCI3D_SampleSizeShouldNotBeNegative";
    public static String CacheBuilderSCI3DEndLevelShouldNotLessThanBeginLevel= "CacheBuilderSCI3D_EndLevelShouldNotLessThanBeginLevel";
    public static String CacheBuilderSCI3DDatasetShouldHasPyramid= "CacheBuilderSCI3D_DatasetShouldHasPyramid";
    public static final String CacheBuilderSCI3DImageFileNameShouldNotBeNull= "CacheBuilderSCI3D_ImageFileNameShouldNotBeNull";
    public static final String CacheBuilderStorageTypeShouldNotBeNull= "CacheBuilderS_StorageTypeShouldNotBeNull";
    public static final String CacheBuilderCompressTypeShouldNotBeNull= "CacheBuilder_CompressTypeShouldNotBeNull";
    public static final String CacheBuilderSCI3DCacheImageTypeShouldNotBeNull= "CacheBuilderSCI3D_CacheImageTypeShouldNotBeNull";

	public static final String MapCacheBoundsWidthShouldBePositive = "Map_CacheBoundsWidthShouldBePositive";
	public static final String MapCacheBoundsHeightShouldBePositive = "Map_CacheBoundsHeightShouldBePositive";
	public static final String MapCache3DBuilderAttachedMapIsNull = "MapCache3DBuilderAttachedMapIsNull";	
	public static final String MapCacheBuilderAttachedMapIsNull = "MapCacheBuilderAttachedMapIsNull";
	public static final String MapCacheBuidlerImageCompressIncorrect = "MapCacheBuidlerImageCompressIncorrect";	
	public static final String MapCacheBuilderIllegalScales = "CacheBuilder_IllegalScales";
	public static final String GlobalNotEnoughMemory = "Global_NotEnoughMemory";	
	public static final String MapCacheVersionNotSupport = "MapCacheVersionNotSupport";
	public static final String ArgumentShouldNotBeNegative = "ArgumentShouldNotBeNegative";	
	public static final String CacheBuilderCacheNameInvalid = "CacheBuilderCacheNameInvalid";
	public static final String DatasetTypeInvalid = "DatasetTypeInvalid";
	public static final String DatasetNotSupportVersion = "DatasetNotSupportVersion";
	public static final String ArgumentOutOfRange = "ArgumentOutOfRange";
	
	public static final String CacheBuilderInvalidDataset = "CacheBuilder_InvalidDataset";
	public static final String CacheBuilderDirectoryNotFound = "CacheBuilder_DirectoryNotFound";
	public static final String CacheFileTypeInvalid = "CacheFileTypeInvalid";
	public static final String FileNotExists = "FileNotExists";
	public static final String CacheBuilderEndLevelCannotBeLessThanBeginLevel = "CacheBuilder_EndLevelCannotBeLessThanBeginLevel";
}
