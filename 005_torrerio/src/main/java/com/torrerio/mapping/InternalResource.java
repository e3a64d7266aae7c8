/*
 * Collects the bundle keys for localized mapping messages as string constants, and builds message
 * text from them. loadString takes an optional prefix, a key and a bundle base name. It looks the
 * key up in that bundle for the default locale and returns the trimmed prefix and the found text
 * joined by a newline. Every member is static and the private constructor blocks instances, so the
 * class holds no state beyond these constants. Lookup failures never leave loadString; callers get
 * the prefix alone, or an empty string.
 */
package com.torrerio.mapping;

import java.util.ResourceBundle;

/**
 * 声明资源文件中各字符串对应的键常量，并提供按键加载本地化字符串的方法。
 */

class InternalResource {
    // 资源文件名(不含本地化信息，如 _en_US的声明)
    public static final String BundleName = "mapping_resources";
    /**
     * Keys for general argument and object-state errors. Only each string value acts as a bundle
     * key. The Java name can be renamed freely, but a changed value needs the same key in the
     * bundle files, or getString in loadString fails and the text is dropped.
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


    /**
     * Keys for errors about handles and the disposal state of the objects that wrap them.
     */
    public static final String HandleDisposableCantCreate = "Handle_DisposableCantCreate";
    public static final String HandleOriginalObjectHasNotBeenDisposed = "Handle_OriginalObjectHasNotBeenDisposed";
    public static final String HandleUndisposableObject = "Handle_UndisposableObject";
    public static final String HandleObjectHasBeenDisposed = "Handle_ObjectHasBeenDisposed";
    public static final String HandleCantSetIsDisposable = "Handle_CantSetIsDisposable";
    
    /**
     * Keys for map naming and workspace errors. The two Maps constants carry a Mapps_ prefix in
     * their values, so bundle files must be searched by value, not by the Java name.
     */
    public static final String MapNameIsEmpty = "Map_NameIsEmpty";
    public static final String MapsNameIsNotInMaps = "Mapps_NameIsNotInMaps";
    public static final String MapsNewNameIsEmpty = "Mapps_NewNameIsEmpty";
    public static final String MapWorkspaceIsEmpty = "Map_WorkspaceIsEmpty";
    public static final String MapDontDisposeOldWorkspace = "Map_DontDisposeOldWorkspace";

    /**
     * Keys for workspace ordering and positive-size checks on the map. The scale key has no
     * underscore after its prefix; bundle keys are matched character for character, so its entry
     * must be spelled the same way.
     */
    public static final String MapCloseMapBeforeDisposeWksp = "Map_CloseMapBeforeDisposeWksp";
    public static final String MapSetTheWorkspaceFirst = "Map_SetTheWorkspaceFirst";
    public static final String MapDontDisposeWkspBeforeMap = "Map_DontDisposeWkspBeforeMap";
    public static final String MapSacleShouldBePositive = "MapSacleShouldBePositive";
    public static final String MapImageWidthShouldBePositive = "Map_ImageWidthShouldBePositive";
    public static final String MapImageHeightShouldBePositive = "Map_ImageHeightShouldBePositive";
    public static final String MapClientWidthShouldBePositive = "Map_ClientWidthShouldBePositive";
    public static final String MapClientHeightShouldBePositive = "Map_ClientHeightShouldBePositive";
    public static final String MapZoomRatioShouldBePositive = "Map_ZoomRatioShouldBePositive";
    public static final String MapWorkspaceHasNoDatasource = "Map_WorkspaceHasNoDatasource";
    public static final String MapViewBoundsWidthShouldBePositive = "Map_ViewBoundsWidthShouldBePositive";
    public static final String MapViewBoundsHeightShouldBePositive = "Map_ViewBoundsHeightShouldBePositive";
    public static final String MapMaxVisibleTextSizeError = "Map_MaxVisibleTextSizeError";
    public static final String MapMinVisibleTextSizeError = "Map_MinVisibleTextSizeError";

    /**
     * Keys for layer collection and single-layer errors. ResourceBundle keys are case-sensitive,
     * so the lowercase layers_ and layer_ prefixes on two of these values must match their bundle
     * entries in that case.
     */
    public static final String LayersInvalidCount = "Layers_TheCountIsInvalid";
    public static final String LayersInvalidTheme = "Layers_InvalidTheme";
    public static final String LayersNotContainsTheName = "layers_NotContainsTheName";
    public static final String LayerTheIDIsNotInInvisibleGeoID = "layer_TheIDIsNotInInvisibleGeoID";
    public static final String LayerInvalidTolerance = "Layer_InvalidTolerance";
    public static final String LayerTheDatasetShouldBeIdentical = "Layer_TheDatasetShouldBeIdentical";
    public static final String LayerTheDatasetOfSelectionShouldNotBeNull = "Layer_TheDatasetOfSelectionShouldNotBeNull";
    public static final String LayerTheDatasetOfSelectionHasBeenDisposed = "Layer_TheDatasetOfSelectionHasBeenDisposed";
    public static final String LayerUnsupportedOperationOfSetAdditionalSetting = "Layer_UnsupportedOperationOfSetAdditionalSetting";
    public static final String LayerInvalidOfLayerSetting = "Layer_TheArgumentOfLayerSettingIsInvalidLayerSettingType";

    /**
     * Keys for selection errors about geometry IDs, the owning layer's dataset, dataset setting
     * and counts.
     */
    public static final String SelectionTheGeometryIDIsNotInSelection = "Selection_TheGeometryIDIsNotInSelection";
    public static final String SelectionDatasetOfOwnerLayerHasBeenDisposed = "Selection_DatasetOfOwnerLayerHasBeenDisposed";
    public static final String SelectionTheDatasetVectorNotHasBeenSetted = "Selection_TheDatasetVectorNotHasBeenSetted";
    public static final String SelectionTheOperationOfSetDatasetIsUnsupported = "Selection_TheOperationOfSetDatasteIsUnsupported";
    public static final String SelectionTheDatasetShouldBeIdentical = "Selection_TheDatasetShouldBeIdentical";
    public static final String SelectionTheArgumentOfCountIsInvalid = "Selection_TheArgumentOfCountIsInvalid";

    /**
     * Keys for tracking layer tolerance and label theme errors, covering split values, item
     * counts, start and end bounds, and positive length, line and repeat-interval arguments.
     */
    public static final String TrackingLayerInvalidTolerance = "TrackingLayer_InvalidTolerance";
    public static final String ThemeLabelInvalidSplitValue = "ThemeLabel_InvalidSplitValue";
    public static final String ThemeLabelInvalidCount = "ThemeLabel_TheCountIsInvalid";
    public static final String ThemeLabelInvalidEndOfItem = "ThemeLabel_InvalidEndOfItem";
    public static final String ThemeLabelInvalidStartOfItem = "ThemeLabel_InavlidStartOfItem";
    public static final String ThemeLabelArgumentOfLengthShouldBePositive = "ThemeLabel_TheArgumentOfMaxLabelLengthShouldBePositive";
    public static final String ThemeLabelArgumentOfLineShouldBePositive = "ThemeLabel_TheArgumentOfMaxLabelLineShouldBePositive";
    public static final String ThemeLabelInvalidStartOrEnd = "ThemeLabel_TheEndShouldBeBiggerTheStart";
    public static final String ThemeLabelInvalidRangeParameter = "ThemeLabel_TheArgumentOfRangeParameterShouldNotBeLessThanOneRange";
    public static final String ThemeLabelParameterShouldBePositive = "ThemeLabel_TheArgumentOfRangeParameterShouldBePositive";
    public static final String ThemeLabelLabelRepeatIntervalShouldBePoistive = "ThemeLabel_TheArgumentOfLabelRepeatIntervalShouldBePositive";
    public static final String ThemeLabelItemInvalidStartValue = "ThemeLabelItem_InvalidStartValue";
    public static final String ThemeLabelItemInvalidEndValue = "ThemeLabelItem_InvalidEndValue";
    /**
     * Keys for range theme errors; they mirror the label theme range keys above and differ only in
     * the ThemeRange prefix of each value.
     */
    public static final String ThemeRangeInvalidStartOrEnd = "ThemeRange_TheEndShouldBeBiggerTheStart";
    public static final String ThemeRangeInvalidEndOfItem = "ThemeRange_InvalidEndOfItem";
    public static final String ThemeRangeInvalidStartOfItem = "ThemeRange_InavlidStartOfItem";
    public static final String ThemeRangeInvalidSplitValue = "ThemeRange_InvalidSplitValue";
    public static final String ThemeRangeInvalidCount = "ThemeRange_TheCountIsInvalid";
    public static final String ThemeRangeInvalidRangeParameter = "ThemeRange_TheArgumentOfRangeParameterShouldNotBeLessThanOneRange";
    public static final String ThemeRangeParameterShouldBePositive = "ThemeRange_TheArgumentOfRangeParameterShouldBePositive";
    public static final String ThemeRangeItemInvalidStartValue = "ThemeRangeItem_InvalidStartValue";
    public static final String ThemeRangeItemInvalidEndValue = "ThemeRangeItem_InvalidEndValue";
    /**
     * Keys for a unique value that already exists, one at theme level and one at item level.
     */
    public static final String ThemeUniqueTheUniqueIsExist = "ThemeUnique_TheUniqueIsExist";
    public static final String ThemeUniqueItemTheUniqueIsExist = "ThemeUniqueItem_TheUniqueIsExist";

    /**
     * Keys for grid unique and grid range themes, with the same start, end, split, count and
     * parameter checks as the other range themes plus a range mode key.
     */
    public static final String ThemeGridUniqueTheUniqueIsExist = "ThemeGridUnique_TheUniqueIsExist";
    public static final String ThemeGridRangeItemInvalidStartValue = "ThemeGridRangeItem_InvalidStartValue";
    public static final String ThemeGridRangeItemInvalidEndValue = "ThemeGridRangeItem_InvalidEndValue";
    public static final String ThemeGridRangeInvalidStartOrEnd = "ThemeGridRange_TheEndShouldBeBiggerTheStart";
    public static final String ThemeGridRangeInvalidEndOfItem = "ThemeGridRange_InvalidEndOfItem";
    public static final String ThemeGridRangeInvalidStartOfItem = "ThemeGridRange_InavlidStartOfItem";
    public static final String ThemeGridRangeInvalidSplitValue = "ThemeGridRange_InvalidSplitValue";
    public static final String ThemeGridRangeInvalidCount = "ThemeGridRange_TheCountIsInvalid";
    public static final String ThemeGridRangeInvalidRangeMode = "ThemeGridRange_TheRangeModeIsUnsupported";
    public static final String ThemeGridRangeInvalidRangeParameter = "ThemeGridRange_TheArgumentOfRangeParameterShouldNotBeLessThanOneRange";
    public static final String ThemeGridRangeParameterShouldBePositive = "ThemeGridRange_TheArgumentOfRangeParameterShouldBePositive";

    /**
     * Keys for layer setting errors on vector style, grid colors and color dictionary, and image
     * opacity rate.
     */
    public static final String LayerSettingVectorInvalidStyle = "LayerSettingVector_InvalidStyle"; 
    public static final String LayerSettingGridInvalidColors = "LayerSettingGrid_InvalidColors"; 
    public static final String LayerSettingGridInvalidColorDictionary = "LayerSettingGrid_InvalidColorDictionary"; 
    public static final String LayerSettingImageInvalidRasterOpaqueRate = "LayerSettingImage_InvalidRasterOpaqueRate"; 

    /**
     * Keys for vertex limits, workspace mismatches between a dataset or dataset group and the map,
     * dataset type checks, and positive geometry IDs.
     */
    public static final String MapMaxVisibleVertexShouldNotBeNegative = "Map_MaxVisibleVertexShouldNotBeNegative";
    public static final String LayersTheWorkspaceOfDatasetShouldBeTheSameAsMap = "Layers_TheWorkspaceOfDatasetShouldBeTheSameAsMap";
    public static final String LayersTheWorkspaceOfDatasetGroupShouldBeTheSameAsMap = "Layers_TheWorkspaceOfDatasetGroupShouldBeTheSameAsMap";
    public static final String LayersTheArgumentOfDatasetIsError = "Layers_TheArgumentOfDatasetIsError";
    public static final String LayersTheTypeOfDatasetIsNotMatchingWithTheTheme = "Layers_TheTypeOfDatasetIsNotMatchingWithTheTheme";
    public static final String LayersTheTypeOfDatasetCanNotBeTABULAR = "Layers_TheTypeOfDatasetCanNotBeTABULAR";
    public static final String SelectionTheArgumentOfGeometryIDShouldBePositive = "Selection_TheArgumentOfGeometryIDShouldBePositive";

    /**
     * Keys for graph theme bar width, bar ratio and graph size arguments.
     */
    public static final String ThemeGraphTheArgumentOfBarWidthShoudBePositive = "ThemeGraph_TheArgumentOfBarWidthShoudBePositive";
    public static final String ThemeGraphTheArgumentOfBarRatioShoudBePositive = "ThemeGraph_TheArgumentOfBarRatioShoudBePositive";
    public static final String ThemeGraphTheArgumentOfBarRatioShoudLessThanMaxValue = "ThemeGraph_TheArgumentOfBarRatioShoudLessThanMaxValue";
    public static final String ThemeGraphTheArgumentOfMaxGraphSizeShouldBePositive = "ThemeGraph_TheArgumentOfMaxGraphSizeShouldBePositive";
    public static final String ThemeGraphTheArgumentOfMinGraphSizeShouldBePositive = "ThemeGraph_TheArgumentOfMinGraphSizeShouldBePositive";

    /**
     * Keys for generic string and name lookup errors, with separate keys for the empty case and
     * the null-or-empty case.
     */
    public static final String  GlobalStringIsEmpty  ="Global_StringIsEmpty";
    public static final String  GlobalStringIsNullOrEmpty  ="Global_StringIsNullOrEmpty";
    public static final String  GlobalSpecifiedNameNotExist  ="Global_SpecifiedNameNotExist";
    public static final String  GlobalSpecifiedNameAlreadyExist  ="Global_SpecifiedNameAlreadyExist";



    /**
     * Keys for dataset name, closed recordset and non-negative visible scale checks.
     */
    public static final String LayerArgumentOfDatasetNameIsIllegal="Layer_ArgumentOfDatasetNameIsIllegal";
    public static final String SelectionRecordsetHasBeenClosed="Selection_RecordsetHasBeenClosed";
    public static final String LayerMinVisibleScaleShouldNotBeNegative="Layer_MinVisibleScaleShouldNotBeNegative";
    public static final String LayerMaxVisibleScaleShouldNotBeNegative="Layer_MaxVisibleScaleShouldNotBeNegative";

    /**
     * Keys for non-negative geometry size and symbol scale checks, and for field and dataset type
     * limits of the unique theme.
     */
    public static final String LayerMinVisibleGeometrySizeShouldNotBeNegative="Layer_MinVisibleGeometrySizeShouldNotBeNegative";
    public static final String LayerSymbolScaleShouldNotBeNegative="Layer_SymbolScaleShouldNotBeNegative";
    public static final String TrackingLayerSymbolScaleShouldNotBeNegative="TrackingLayer_SymbolScaleShouldNotBeNegative";
    public static final String ThemeUniqueTheDatasetTypeIsUnsupported="ThemeUnique_TheDatasetTypeIsUnsupported";
    public static final String ThemeUniqueSystemFieldIsReadOnly="ThemeUnique_SystemFieldIsReadOnly";
    public static final String ThemeUniqueOnlySupportIntegerField="ThemeUnique_OnlySupportIntegerField";

    public static final String ThemeUniqueTheArgumentOfColorFieldIsNotAvailableFieldName="ThemeUnique_TheArgumentOfColorFieldIsNotAvailableFieldName";

    public static final String ThemeGraphRoseAngleShoudNotBeNegative="ThemeGraph_RoseAngleShoudNotBeNegative";


    public static final String GlobalInvalidConstructorArgument="Global_InvalidConstructorArgument";


    public static final String LabeMatrixImageCelllWidthShouldBePositive="LabeMatrixImageCell_WidthShouldBePositive";
    public static final String LabeMatrixImageCelllHeightShouldBePositive="LabeMatrixImageCell_HeightShouldBePositive";


    public static final String MapEnsureVisibleRatioShouldBeMoreThanZero="Map_EnsureVisibleRatioShouldBeMoreThanZero";

    /**
     * Keys for generic numeric bounds: not negative, above zero, at least one, at least two.
     */
    public static final String GlobalArgumentShouldNotBeNegative="Global_ArgumentShouldNotBeNegative";
    public static final String GlobalArgumentShouldMoreThanZero="Global_ArgumentShouldMoreThanZero";

    public static final String GlobalArgumentShouldNotSmallerThanOne="Global_ArgumentShouldNotSmallerThanOne";
    public static final String GlobalArgumentShouldNotSmallerThanTwo="Global_ArgumentShouldNotSmallerThanTwo";

    public static final String GlobalArgumentOutOfBounds="GlobalArgument_OutOfBounds";


    /**
     * Keys for length mismatches between graph theme value arrays and their key arrays.
     */
    public static final String ThemeGraphItemTheLengthOfArgumentShouldBeEqualWithTheLengthOfMemoryKeys="ThemeGraphItem_TheLengthOfArgumentShouldBeEqualWithTheLengthOfMemoryKeys";
    public static final String ThemeGraphTheLengthOfMemoryDoubleValuesShouldBeEqualsWithTheLengthOfMemoryKeys="ThemeGraph_TheLengthOfMemoryDoubleValuesShouldBeEqualsWithTheLengthOfMemoryKeys";


    public static final String ThemeUniqueTheDatasetIsReadOnly="ThemeUnique_TheDatasetIsReadOnly";


    /**
     * These values contain parentheses and a tilde. Both are ordinary characters in a properties
     * key, so the full text, including the (-100~100) suffix, is what a bundle entry must match.
     */
    public static final String LayerSettingImageBrightnessOutOfBounds = "LayerSettingImage_BrightnessMustBeIn(-100~100)";
    public static final String LayerSettingImageContrastOutOfBounds="LayerSettingImage_ContrastMustBeIn(-100~100)";

    /**
     * The (-100~100) suffix is part of this value too, so lookups and bundle entries must include
     * it.
     */
    public static final String LayerWorkspaceNoContainTheDataset="Layer_WorkspaceNoContainTheDataset(-100~100)";
    public static final String PaperGridSettingNotSupportTheMethod="Paper_GridSettingNotSupportTheMethod";


    public static final String MapOutputMapToPNGFileNameDirectoryNameOrDriveVolumeLabelIsIncorrect="Map_OutputMapToPNGFileNameDirectoryNameOrDriveVolumeLabelIsIncorrect";


    /**
     * Keys for snap setting index checks, one for a negative index and one for an index not below
     * the snap mode count.
     */
    public static final String SnapSettingIndexShouldNotBeNegative="SnapSetting_IndexShouldNotBeNegative";
    public static final String SnapSettingIndexShouldLessThanSnapModeCount="SnapSetting_IndexShouldLessThanSnapModeCount";

    /**
     * Keys for the image transparent-color tolerance range of 0 to 255 and for operations limited
     * to multiband data.
     */
    public static final String LayerSettingImageTransparentColorToleranceShouldBetween0And255="LayerSettingImage_TransparentColorToleranceShouldBetween0And255";

    public static final String LayerSettingImageThisOperationIsAvailableForMultibandsDataOnly="LayerSettingImage_ThisOperationIsAvailableForMultibandsDataOnly";

    /**
     * Keys for screen layer symbol scale and tolerance checks.
     */
    public static final String ScreenLayerSymbolScaleShouldNotBeNegative="ScreenLayer_SymbolScaleShouldNotBeNegative";
    public static final String ScreenLayerInvalidTolerance="ScreenLayer_InvalidTolerance";

    /**
     * Keys for unsupported output image types, and for the number or integer field requirements of
     * the dot density and grid unique themes.
     */
    public static final String MapOutputImageTypeIsNOTSupported="Map_OutputImageTypeIsNOTSupported";
    public static final String ThemeDotDensityOnlySupportNumberField="ThemeDotDensity_OnlySupportNumberField";
    public static final String ThemeGridUniquePixelFormatOnlyIntegerValid="ThemeGridUnique_PixelFormatOnlyIntegerValid";

    /**
     * Keys for resolution, zero scale, toolkit dataset names and layer snapshot insertion. Several
     * of these values have no underscore separator, so their bundle keys must use that exact form.
     */
    public static final String ResolutionIsTooHigh = "ResolutionIsTooHigh";
    public static final String MapScaleIsZero = "MapScaleIsZero";
    public static final String MapToolkitDatasetNameIsIllegal = "MapToolkit_DatasetNameIsIllegal";
    public static final String LayerSnapshotInsertLayerSnapshotIsIllegal = "LayerSnapshotInsertLayerSnapshotIsIllegal";
    public static final String LayerGroupInsertLayerSnapshotIsIllegal = "LayerGroupInsertLayerSnapshotIsIllegal";
    
    
    /**
     * Private so no instance can be created; every member is reached statically.
     */
    private InternalResource(){
        
    }
        
    
    // 以 string 为前缀，拼接资源包 baseName 中键 otherString 对应的文本；资源加载失败时仅返回前缀
    static String loadString(String string, String otherString, String baseName) {
        // Starts empty, so a missing prefix and a failed lookup both still leave a non-null
        // result.
        String info = "";

        // A null or whitespace-only prefix is skipped entirely. The null test comes first, so trim
        // is never called on null.
        if (string != null && (!string.trim().equals(""))) {
            // Example: the prefix "  Bad value " becomes "Bad value\n", and a found text "T" then
            // makes the result "Bad value\nT".
            info = string.trim() + "\n";
        }
        // Any exception is caught, so the method never throws. This includes
        // MissingResourceException for an absent bundle or key, and NullPointerException for a
        // null base name or key. With prefix "Bad value" and no bundle, the result is "Bad
        // value\n", with the newline kept.
        try {
            // getBundle uses the default locale and falls back through less specific names to the
            // base bundle, such as mapping_resources.properties when no file for that locale
            // exists.
            ResourceBundle bundle = ResourceBundle.getBundle(baseName);
            // Text is appended only when the bundle loaded and the key resolved. getString also
            // throws ClassCastException for a non-String value, which the catch below absorbs.
            info += bundle.getString(otherString);
        } catch (Exception ex) {

        }

        // Possible results: prefix plus text, prefix with a trailing newline only, text only, or
        // an empty string.
        return info;
    }
}
