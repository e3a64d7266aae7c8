package com.torrerio.services;
import com.torrerio.mapping.GraduatedMode;
import com.torrerio.mapping.LabelBackShape;
import com.torrerio.mapping.OverLengthLabelMode;
import com.torrerio.mapping.ThemeCustom;
import com.torrerio.mapping.ThemeDotDensity;
import com.torrerio.mapping.ThemeUnique;
import com.torrerio.services.commontypes.Color;
import com.torrerio.services.commontypes.ThemeGridRangeItem;
import com.torrerio.services.commontypes.ThemeUniqueItem;

// Converts theme objects between the mapping and commontypes forms, in both directions.
// Members used here but declared elsewhere in the class:
//   private GeoStyle getGeoStyle(Style style)
//   private Style getStyle(GeoStyle style)
//   private com.torrerio.services.commontypes.TextStyle getTextStyle(TextStyle style)
//   private TextStyle getTextStyle(com.torrerio.services.commontypes.TextStyle style)
//   private GeoStyle getGeoStyle(ServerConfigInfo.PointStyleInfo info)
//   private GeoStyle getGeoStyle(ServerConfigInfo.LineStyleInfo info)
//   private GeoStyle getGeoStyle(ServerConfigInfo.RegionStyleInfo info)
public class MapContainer {

	/**
	 * Builds the commontypes label theme from the mapping one, or returns null for null input.
	 * Items whose getItem returns null leave null slots in the array. When the count is zero,
	 * items is never assigned.
	 */
	private com.torrerio.services.commontypes.ThemeLabel getThemeLabel(
			com.torrerio.mapping.ThemeLabel smThemeLabel) {
		com.torrerio.services.commontypes.ThemeLabel themeLabel = null;
		if (smThemeLabel != null) {
			themeLabel = new com.torrerio.services.commontypes.ThemeLabel();
			if (smThemeLabel.getBackStyle() != null) {
				themeLabel.backStyle = getStyle(smThemeLabel.getBackStyle());
			}
			LabelBackShape smLabelBackShape = smThemeLabel.getBackShape();
			if (smLabelBackShape != null) {
                // Enums are matched across the two type systems by constant name. If parse finds
                // no match, labelBackShape is left at its default and no error is raised.
                com.torrerio.services.commontypes.Enum smLabelBackShapeEnum = com.torrerio.services.commontypes.LabelBackShape
                        .parse(com.torrerio.services.commontypes.LabelBackShape.class, smLabelBackShape.name());
				if (smLabelBackShapeEnum != null) {
					themeLabel.labelBackShape = (com.torrerio.services.commontypes.LabelBackShape) smLabelBackShapeEnum;
				}
			}
			themeLabel.isAlongLine = smThemeLabel.isAlongLine();
			themeLabel.isAngleFixed = smThemeLabel.isAngleFixed();
			themeLabel.isFlowEnabled = smThemeLabel.isFlowEnabled();
			themeLabel.isLabelRepeated = smThemeLabel.isLabelRepeated();
			themeLabel.isLeaderLineDisplayed = smThemeLabel.isLeaderLineDisplayed();
			themeLabel.isOverlapAvoided = smThemeLabel.isOverlapAvoided();
			String smThemeLabelStr = smThemeLabel.getLabelExpression();
			// An empty expression is not copied, so labelExpression keeps its default rather than
			// becoming "".
			if (smThemeLabelStr != null && smThemeLabelStr.length() > 0) {
				themeLabel.labelExpression = smThemeLabel.getLabelExpression();
			}
			themeLabel.memoryData = smThemeLabel.getMemoryData();
			themeLabel.labelRepeatInterval = smThemeLabel.getLabelRepeatInterval();
			themeLabel.leaderLineStyle = getStyle(smThemeLabel.getLeaderLineStyle());
			themeLabel.maxLabelLength = smThemeLabel.getMaxLabelLength();
			themeLabel.offsetX = smThemeLabel.getOffsetX();
			themeLabel.offsetY = smThemeLabel.getOffsetY();
			themeLabel.numericPrecision = smThemeLabel.getNumericPrecision();
			themeLabel.offsetFixed = smThemeLabel.isOffsetFixed();
			OverLengthLabelMode smOverLengthLabelMode = smThemeLabel.getOverLengthMode();
			if (smOverLengthLabelMode != null) {
                // Same name-based enum match as the back shape; an unmatched name leaves
                // overLengthLabelMode unset.
                com.torrerio.services.commontypes.Enum smOverLengthLabelModeEnum = com.torrerio.services.commontypes.OverLengthLabelMode
                        .parse(com.torrerio.services.commontypes.OverLengthLabelMode.class, smOverLengthLabelMode.name());
				if (smOverLengthLabelModeEnum != null) {
					themeLabel.overLengthLabelMode = (com.torrerio.services.commontypes.OverLengthLabelMode) smOverLengthLabelModeEnum;
				}
			}
			themeLabel.rangeExpression = smThemeLabel.getRangeExpression();
			themeLabel.uniformStyle = getTextStyle(smThemeLabel.getUniformStyle());

			com.torrerio.services.commontypes.ThemeLabelItem[] items = null;
			int labelCount = smThemeLabel.getCount();
			if (labelCount > 0) {
				items = new com.torrerio.services.commontypes.ThemeLabelItem[labelCount];
				// Output index i equals source index i, so any null entries stay in place instead
				// of being compacted.
				for (int i = 0; i < labelCount; i++) {
					com.torrerio.mapping.ThemeLabelItem smThemeLabelItem = smThemeLabel.getItem(i);
					if (smThemeLabelItem != null) {
						com.torrerio.services.commontypes.ThemeLabelItem ThemeLabelItem = new com.torrerio.services.commontypes.ThemeLabelItem();
						ThemeLabelItem.caption = smThemeLabelItem.getCaption();
						ThemeLabelItem.style = getTextStyle(smThemeLabelItem.getStyle());
						ThemeLabelItem.start = smThemeLabelItem.getStart();
						ThemeLabelItem.end = smThemeLabelItem.getEnd();
						items[i] = ThemeLabelItem;
					}
				}
				themeLabel.items = items;
			}
		}
		return themeLabel;
	}

	/**
	 * Writes themeRange into the existing smThemeRange. A null target throws; a null source does
	 * nothing. The expression is checked before anything is written, so an empty expression leaves
	 * the target untouched.
	 */
	private void setThemeRange(
			com.torrerio.services.commontypes.ThemeRange themeRange,
			com.torrerio.mapping.ThemeRange smThemeRange) throws Exception {
		if (smThemeRange == null) {
			throw new Exception("smThemeRange发生异常:smThemeRange is null");
		}
		if (themeRange != null) {
			String rangeExpression = themeRange.rangeExpression;
			if (rangeExpression == null || rangeExpression.length() <= 0) {
				throw new Exception("smThemeRange发生异常:themeRange.rangeExpression为空");
			}
			smThemeRange.setRangeExpression(themeRange.rangeExpression);
			smThemeRange.setMemoryData(themeRange.memoryData);
			// The old items are cleared only when the source has valid items. Otherwise the target
			// keeps its previous items, while its expression and memory data are already replaced.
			if (themeRange.isHavingValidItems()) {
				int uniqueCount = themeRange.items.length;
				// Once cleared, a later addToTail failure throws with only the earlier items
				// added. The target is then left partly filled, not restored.
				smThemeRange.clear();
				for (int i = 0; i < uniqueCount; i++) {
					com.torrerio.services.commontypes.ThemeRangeItem themeRangeItem = themeRange.items[i];
					if (themeRangeItem != null) {
						com.torrerio.mapping.ThemeRangeItem smThemeRangeItem = new com.torrerio.mapping.ThemeRangeItem();
						// An empty caption is not set, so the new item keeps its own default
						// caption.
						if (themeRangeItem.caption != null
								&& themeRangeItem.caption.length() > 0) {
							smThemeRangeItem.setCaption(themeRangeItem.caption);
						}
						if (themeRangeItem.style != null) {
							smThemeRangeItem.setStyle(getGeoStyle(themeRangeItem.style));
						}
						smThemeRangeItem.setVisible(themeRangeItem.visible);
						smThemeRangeItem.setStart(themeRangeItem.start);
						smThemeRangeItem.setEnd(themeRangeItem.end);
						if (!smThemeRange.addToTail(smThemeRangeItem)) {
							throw new Exception("setThemeRange发生异常:smThemeRange.addToTail返回false");
						}
					} else {
						// Null source items are skipped, so the target can end up with fewer items
						// than items.length.
						continue;
					}
				}

			}
		}
	}

	/**
	 * Unlike getThemeLabel, items is always assigned: a zero count gives an empty array, not null.
	 * Null items from getItem leave null slots at the same index.
	 */
	private com.torrerio.services.commontypes.ThemeRange getThemeRange(com.torrerio.mapping.ThemeRange smThemeRange) {
		com.torrerio.services.commontypes.ThemeRange themeRange = null;
		if (smThemeRange != null) {
			themeRange = new com.torrerio.services.commontypes.ThemeRange();
			themeRange.rangeExpression = smThemeRange.getRangeExpression();
			themeRange.memoryData = smThemeRange.getMemoryData();
			int count = smThemeRange.getCount();
			com.torrerio.services.commontypes.ThemeRangeItem[] themeRangeItems = new com.torrerio.services.commontypes.ThemeRangeItem[count];
			for (int i = 0; i < count; i++) {
				com.torrerio.mapping.ThemeRangeItem smThemeRangeItem = smThemeRange.getItem(i);
				if (smThemeRangeItem != null) {
					com.torrerio.services.commontypes.ThemeRangeItem themeRangeItem = new com.torrerio.services.commontypes.ThemeRangeItem();
					themeRangeItem.caption = smThemeRangeItem.getCaption();
					themeRangeItem.visible = smThemeRangeItem.isVisible();
					themeRangeItem.start = smThemeRangeItem.getStart();
					themeRangeItem.end = smThemeRangeItem.getEnd();
					themeRangeItem.style = getStyle(smThemeRangeItem.getStyle());
					themeRangeItems[i] = themeRangeItem;
				}
			}
			themeRange.items = themeRangeItems;
		}

		return themeRange;
	}

	/**
	 * Same shape as getThemeRange: the array length equals getCount, and slots for null items stay
	 * null.
	 */
	private com.torrerio.services.commontypes.ThemeGridRange getThemeGridRange(
			com.torrerio.mapping.ThemeGridRange smThemeGridRange) {
		com.torrerio.services.commontypes.ThemeGridRange themeGridRange = null;
		if (smThemeGridRange != null) {
			themeGridRange = new com.torrerio.services.commontypes.ThemeGridRange();
			themeGridRange.memoryData = smThemeGridRange.getMemoryData();
			int count = smThemeGridRange.getCount();
			ThemeGridRangeItem[] themeGridRangeItems = new ThemeGridRangeItem[count];
			for (int i = 0; i < count; i++) {
				com.torrerio.mapping.ThemeGridRangeItem smThemeGridRangeItem = smThemeGridRange.getItem(i);
				if (smThemeGridRangeItem != null) {
					ThemeGridRangeItem themeGridRangeItem = new ThemeGridRangeItem();
					themeGridRangeItem.caption = smThemeGridRangeItem.getCaption();
					// Only red, green and blue are copied, so any alpha in the source colour is
					// lost. getColor is called three times and must not return null.
					themeGridRangeItem.color = new Color(
							smThemeGridRangeItem.getColor().getRed(),
							smThemeGridRangeItem.getColor().getGreen(),
							smThemeGridRangeItem.getColor().getBlue());
					themeGridRangeItem.start = smThemeGridRangeItem.getStart();
					themeGridRangeItem.end = smThemeGridRangeItem.getEnd();
					themeGridRangeItem.visible = smThemeGridRangeItem.isVisible();
					themeGridRangeItems[i] = themeGridRangeItem;
				}
			}
			themeGridRange.items = themeGridRangeItems;
		}
		return themeGridRange;
	}

	/**
	 * Copies each expression field across. The fill fore-colour expression goes to
	 * forceColorExpression, which setThemeCustom reads back, so the pair round-trips.
	 */
	private com.torrerio.services.commontypes.ThemeCustom getThemeCustom(ThemeCustom smThemeCustom) {
		com.torrerio.services.commontypes.ThemeCustom themeCustom = null;
		if (smThemeCustom != null) {
			themeCustom = new com.torrerio.services.commontypes.ThemeCustom();
			themeCustom.backColorExpression = smThemeCustom.getFillBackColorExpression();
			themeCustom.forceColorExpression = smThemeCustom.getFillForeColorExpression();
			themeCustom.gradientAngleExpression = smThemeCustom.getFillGradientAngleExpression();
			themeCustom.gradientModeExpression = smThemeCustom.getFillGradientModeExpression();
			themeCustom.gradientOffsetXExpression = smThemeCustom.getFillGradientOffsetXExpression();
			themeCustom.gradientOffsetYExpression = smThemeCustom.getFillGradientOffsetYExpression();
			themeCustom.lineColorExpression = smThemeCustom.getLineColorExpression();
			themeCustom.lineSymbolIDExpression = smThemeCustom.getLineSymbolIDExpression();
			themeCustom.lineWidthExpression = smThemeCustom.getLineWidthExpression();
			themeCustom.markerAngleExpression = smThemeCustom.getMarkerAngleExpression();
			themeCustom.markerSizeExpression = smThemeCustom.getMarkerSizeExpression();
			themeCustom.markerSymbolIDExpression = smThemeCustom.getMarkerSymbolIDExpression();
			themeCustom.memoryData = smThemeCustom.getMemoryData();
			themeCustom.opaqueRateExpression = smThemeCustom.getFillOpaqueRateExpression();
			themeCustom.symbolIDExpression = smThemeCustom.getFillSymbolIDExpression();
		}
		return themeCustom;
	}

	/**
	 * A null target throws; a null source is a no-op. Every expression is written as is, including
	 * nulls, with no empty check.
	 */
	private void setThemeCustom(com.torrerio.services.commontypes.ThemeCustom themeCustom,
            ThemeCustom smThemeCustom) throws Exception {
		if (smThemeCustom == null) {
			throw new Exception("setThemeCustom发生异常:themeCustom is null");
		}
		if (themeCustom != null) {
			smThemeCustom.setFillBackColorExpression(themeCustom.backColorExpression);
			smThemeCustom.setFillForeColorExpression(themeCustom.forceColorExpression);
			smThemeCustom.setFillGradientAngleExpression(themeCustom.gradientAngleExpression);
			smThemeCustom.setFillGradientModeExpression(themeCustom.gradientModeExpression);
			smThemeCustom.setFillGradientOffsetXExpression(themeCustom.gradientOffsetXExpression);
			smThemeCustom.setFillGradientOffsetYExpression(themeCustom.gradientOffsetYExpression);
			smThemeCustom.setFillOpaqueRateExpression(themeCustom.opaqueRateExpression);
			smThemeCustom.setFillSymbolIDExpression(themeCustom.symbolIDExpression);
			smThemeCustom.setLineColorExpression(themeCustom.lineColorExpression);
			smThemeCustom.setLineSymbolIDExpression(themeCustom.lineSymbolIDExpression);
			smThemeCustom.setLineWidthExpression(themeCustom.lineWidthExpression);
			smThemeCustom.setMarkerAngleExpression(themeCustom.markerAngleExpression);
			smThemeCustom.setMarkerSizeExpression(themeCustom.markerSizeExpression);
			smThemeCustom.setMarkerSymbolIDExpression(themeCustom.markerSymbolIDExpression);
			smThemeCustom.setMemoryData(themeCustom.memoryData);
		}
	}

	/**
	 * Same contract as setThemeRange. The unique expression is validated before any write.
	 */
	private void setThemeUnique(com.torrerio.services.commontypes.ThemeUnique themeUnique,
            com.torrerio.mapping.ThemeUnique smThemeUnique) throws Exception {
		if (smThemeUnique == null) {
			throw new Exception("setThemeUnique发生异常:smThemeUnique is null");
		}
		if (themeUnique != null) {
			String rangeExpression = themeUnique.uniqueExpression;
			if (rangeExpression == null || rangeExpression.length() <= 0) {
				throw new Exception("setThemeUnique发生异常:themeUnique.expression为空");
			}
			smThemeUnique.setUniqueExpression(rangeExpression);
			smThemeUnique.setMemoryData(themeUnique.memoryData);
			// Unlike the item styles below, defaultStyle is converted without a null check, so a
			// null default style is passed straight to getGeoStyle.
			smThemeUnique.setDefaultStyle(getGeoStyle(themeUnique.defaultStyle));
			if (themeUnique.isHavingValidItems()) {
				int uniqueCount = themeUnique.items.length;
				// The old items are cleared only when valid items exist. An add failure part-way
				// leaves the target with only the items added so far.
				smThemeUnique.clear();
				for (int i = 0; i < uniqueCount; i++) {
					com.torrerio.services.commontypes.ThemeUniqueItem themeUniqueItem = themeUnique.items[i];
					if (themeUniqueItem != null) {
						com.torrerio.mapping.ThemeUniqueItem smThemeUniqueItem = new com.torrerio.mapping.ThemeUniqueItem();
						if (themeUniqueItem.caption != null && themeUniqueItem.caption.length() > 0) {
							smThemeUniqueItem.setCaption(themeUniqueItem.caption);
						}
						if (themeUniqueItem.style != null) {
							smThemeUniqueItem.setStyle(getGeoStyle(themeUniqueItem.style));
						}
						smThemeUniqueItem.setVisible(themeUniqueItem.visible);
						// A null unique value is not set, so the item keeps its own default value.
						if (themeUniqueItem.unique != null) {
							smThemeUniqueItem.setUnique(themeUniqueItem.unique);
						}
						// add signals failure with -1 instead of a boolean, unlike addToTail in
						// setThemeRange.
						if (smThemeUnique.add(smThemeUniqueItem) == -1) {
							throw new Exception("setThemeUnique发生异常:smThemeUnique添加smThemeUniqueItem失败");
						}
					} else {
						continue;
					}
				}

			}
		}
	}

	/**
	 * The result array length equals getCount; null source items leave null slots. A zero count
	 * gives an empty array.
	 */
	private com.torrerio.services.commontypes.ThemeUnique getThemeUnique(ThemeUnique smThemeUniqueParam) {
		com.torrerio.services.commontypes.ThemeUnique smThemeUniqueResult = null;
		if (smThemeUniqueParam != null) {
			smThemeUniqueResult = new com.torrerio.services.commontypes.ThemeUnique();
			smThemeUniqueResult.uniqueExpression = smThemeUniqueParam.getUniqueExpression();
			smThemeUniqueResult.memoryData = smThemeUniqueParam.getMemoryData();
			smThemeUniqueResult.defaultStyle = getStyle(smThemeUniqueParam.getDefaultStyle());
			int count = smThemeUniqueParam.getCount();
			ThemeUniqueItem[] uniqueItems = new ThemeUniqueItem[count];
			for (int i = 0; i < count; i++) {
				com.torrerio.mapping.ThemeUniqueItem smUniqueItem = smThemeUniqueParam.getItem(i);
				if (smUniqueItem != null) {
					ThemeUniqueItem uniqueItem = new ThemeUniqueItem();
					uniqueItem.caption = smUniqueItem.getCaption();
					uniqueItem.visible = smUniqueItem.isVisible();
					uniqueItem.unique = smUniqueItem.getUnique();
					uniqueItem.style = getStyle(smUniqueItem.getStyle());
					uniqueItems[i] = uniqueItem;
				}
			}
			smThemeUniqueResult.items = uniqueItems;
		}
		return smThemeUniqueResult;
	}

	private void setThemeDotDensity(com.torrerio.services.commontypes.ThemeDotDensity themeDotDensity,
            ThemeDotDensity smThemeDotDensity) throws Exception {
		if (smThemeDotDensity == null) {
			throw new Exception("setThemeDotDensity发生异常:smThemeDotDensity is null");
		}
		if (themeDotDensity != null) {
			String dotExpression = themeDotDensity.dotExpression;
			// memoryData is written before the expression check. An empty dotExpression therefore
			// throws after the target's memory data has already changed.
			smThemeDotDensity.setMemoryData(themeDotDensity.memoryData);
			if (dotExpression == null || dotExpression.length() <= 0) {
				throw new Exception("setThemeDotDensity发生异常:themeDotDensity.dotExpression为空");
			}
			smThemeDotDensity.setDotExpression(dotExpression);
			// value is passed through with no range check.
			smThemeDotDensity.setValue(themeDotDensity.value);
			smThemeDotDensity.setStyle(getGeoStyle(themeDotDensity.style));
		}
	}

	private com.torrerio.services.commontypes.ThemeDotDensity getThemeDotDensity(
			com.torrerio.mapping.ThemeDotDensity smThemeDotDensity) {
		com.torrerio.services.commontypes.ThemeDotDensity themeDotDensity = null;
		if (smThemeDotDensity != null) {
			 themeDotDensity = new  com.torrerio.services
					.commontypes.ThemeDotDensity();
			 themeDotDensity.dotExpression = smThemeDotDensity.getDotExpression();
			 themeDotDensity.memoryData = smThemeDotDensity.getMemoryData();
			 themeDotDensity.value = smThemeDotDensity.getValue();
			 themeDotDensity.style = getStyle(smThemeDotDensity.getStyle());
		}
		return themeDotDensity;
	}

	/**
	 * Writes the graduated symbol settings onto the existing target. A null target throws; a null
	 * source does nothing. The expression is checked before any write.
	 */
	private void setThemeGraduatedSymbol(com.torrerio.services.commontypes.ThemeGraduatedSymbol themeGraduatedSymbol,
            com.torrerio.mapping.ThemeGraduatedSymbol smThemeGraduatedSymbol) throws Exception {
		if (smThemeGraduatedSymbol == null) {
			throw new Exception("setThemeGraduatedSymbol发生异常:smThemeGraduatedSymbol is null");
		}
		if (themeGraduatedSymbol != null) {
			String expression = themeGraduatedSymbol.expression;
			if (expression == null || expression.length() <= 0) {
				throw new Exception(
						"setThemeGraduatedSymbol发生异常:themeGraduatedSymbol.expression为空");
			}
			smThemeGraduatedSymbol.setExpression(expression);
			smThemeGraduatedSymbol.setMemoryData(themeGraduatedSymbol.memoryData);

			smThemeGraduatedSymbol.setFlowEnabled(themeGraduatedSymbol.isFlowEnabled);
			smThemeGraduatedSymbol.setLeaderLineDisplayed(themeGraduatedSymbol.isLeaderLineDisplayed);
			smThemeGraduatedSymbol.setNegativeDisplayed(themeGraduatedSymbol.isNegativeDisplayed);
			smThemeGraduatedSymbol.setZeroDisplayed(themeGraduatedSymbol.isZeroDisplayed);

			// Each style is applied only when non-null, so a null style keeps the target's current
			// one rather than clearing it.
			if (themeGraduatedSymbol.leaderLineStyle != null) {
				smThemeGraduatedSymbol.setLeaderLineStyle(getGeoStyle(themeGraduatedSymbol.leaderLineStyle));
			}
			if (themeGraduatedSymbol.negativeStyle != null) {
				smThemeGraduatedSymbol.setNegativeStyle(getGeoStyle(themeGraduatedSymbol.negativeStyle));
			}

			smThemeGraduatedSymbol.setOffsetX(themeGraduatedSymbol.offsetX);
			smThemeGraduatedSymbol.setOffsetY(themeGraduatedSymbol.offsetY);
			if (themeGraduatedSymbol.positiveStyle != null) {
				smThemeGraduatedSymbol.setPositiveStyle(getGeoStyle(themeGraduatedSymbol.positiveStyle));
			}

			// The mode is matched by name across the two enum types. If no constant matches, the
			// target's mode is left unchanged.
			if (themeGraduatedSymbol.graduatedMode != null) {
				com.torrerio.data.Enum smGraduatedModeEnum = GraduatedMode.parse(GraduatedMode.class, themeGraduatedSymbol.graduatedMode.getName());
				if (smGraduatedModeEnum != null) {
					smThemeGraduatedSymbol.setGraduatedMode((GraduatedMode) smGraduatedModeEnum);
				}
			}

			if (themeGraduatedSymbol.zeroStyle != null) {
				smThemeGraduatedSymbol.setZeroStyle(getGeoStyle(themeGraduatedSymbol.zeroStyle));
			}

			// Only a positive baseValue is applied. Zero or a negative value keeps the target's
			// current base value, so a round trip can't set it to 0.
			if (themeGraduatedSymbol.baseValue > 0) {
				smThemeGraduatedSymbol.setBaseValue(themeGraduatedSymbol.baseValue);
			}
		}
	}

	/**
	 * Reads everything back, including baseValue even when it is not positive.
	 * setThemeGraduatedSymbol would skip such a value on the way back.
	 */
	private com.torrerio.services.commontypes.ThemeGraduatedSymbol getThemeGraduatedSymbol(
			com.torrerio.mapping.ThemeGraduatedSymbol smThemeGraduatedSymbol
	) {
		com.torrerio.services.commontypes.ThemeGraduatedSymbol themeGraduatedSymbol = null;
		if (smThemeGraduatedSymbol != null) {
			themeGraduatedSymbol = new com.torrerio.services.commontypes.ThemeGraduatedSymbol();
			themeGraduatedSymbol.expression = smThemeGraduatedSymbol.getExpression();
			themeGraduatedSymbol.memoryData = smThemeGraduatedSymbol.getMemoryData();
			themeGraduatedSymbol.baseValue = smThemeGraduatedSymbol.getBaseValue();
			themeGraduatedSymbol.offsetX = smThemeGraduatedSymbol.getOffsetX();
			themeGraduatedSymbol.offsetY = smThemeGraduatedSymbol.getOffsetY();
			themeGraduatedSymbol.isFlowEnabled = smThemeGraduatedSymbol.isFlowEnabled();
			themeGraduatedSymbol.isLeaderLineDisplayed = smThemeGraduatedSymbol.isLeaderLineDisplayed();
			themeGraduatedSymbol.isNegativeDisplayed = smThemeGraduatedSymbol.isNegativeDisplayed();
			themeGraduatedSymbol.isZeroDisplayed = smThemeGraduatedSymbol.isZeroDisplayed();
			themeGraduatedSymbol.positiveStyle = getStyle(smThemeGraduatedSymbol.getPositiveStyle());

			// Name-based mapping into the commontypes enum; an unmatched name leaves graduatedMode
			// null.
			com.torrerio.mapping.GraduatedMode smGraduatedMode = smThemeGraduatedSymbol.getGraduatedMode();
			if (smGraduatedMode != null) {
				com.torrerio.services.commontypes.Enum e = com.torrerio.services.commontypes.GraduatedMode.parse(com.torrerio.services.commontypes.GraduatedMode.class, smGraduatedMode.name());
				if (e != null) {
					themeGraduatedSymbol.graduatedMode = (com.torrerio.services.commontypes.GraduatedMode)e;
				}
			}

			// Styles are read unconditionally here, whereas the setter skips nulls. Whatever
			// getStyle returns for a null style is stored as is.
			themeGraduatedSymbol.leaderLineStyle = getStyle(smThemeGraduatedSymbol.getLeaderLineStyle());
			themeGraduatedSymbol.negativeStyle = getStyle(smThemeGraduatedSymbol.getNegativeStyle());
			themeGraduatedSymbol.zeroStyle = getStyle(smThemeGraduatedSymbol.getZeroStyle());
		}

		return themeGraduatedSymbol;
	}
}
