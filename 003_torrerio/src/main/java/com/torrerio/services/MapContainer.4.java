package com.torrerio.services;
import com.torrerio.data.ColorGradientType;
import com.torrerio.data.Colors;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.JoinItems;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.LabelBackShape;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.OverLengthLabelMode;
import com.torrerio.mapping.RangeMode;
import com.torrerio.mapping.Theme;
import com.torrerio.mapping.ThemeCustom;
import com.torrerio.mapping.ThemeDotDensity;
import com.torrerio.mapping.ThemeGraduatedSymbol;
import com.torrerio.mapping.ThemeGraph;
import com.torrerio.mapping.ThemeGridRange;
import com.torrerio.mapping.ThemeLabel;
import com.torrerio.mapping.ThemeRange;
import com.torrerio.mapping.ThemeRangeItem;
import com.torrerio.mapping.ThemeType;
import com.torrerio.mapping.ThemeUnique;
import com.torrerio.services.commontypes.ThemeGridRangeItem;
import com.torrerio.services.commontypes.ThemeLabelItem;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.utility.resources.ResourceManager;

public class MapContainer {

    protected Workspace superWorkspace;
    protected Map superMap;

    protected String logName;

    private ResourceManager resource = new ResourceManager("com.torrerio.services.service");

    /**
     * Converts a mapping theme into the service theme type by its ThemeType; an unsupported or
     * null type is logged and null is returned, as it is for a null input.
     */
    private com.torrerio.services.commontypes.Theme getTheme(Theme smTheme) {

        com.torrerio.services.commontypes.Theme theme = null;

        if (null != smTheme) {
            ThemeType themeType = smTheme.getType();
            if (null != themeType) {
                if (themeType.equals(ThemeType.LABEL)) {
                    theme = this.getThemeLabel((ThemeLabel) smTheme);
                } else if (themeType.equals(ThemeType.RANGE)) {
                    theme = this.getThemeRange((ThemeRange) smTheme);
                } else if (themeType.equals(ThemeType.UNIQUE)) {
                    theme = this.getThemeUnique((ThemeUnique) smTheme);
                } else if (themeType.equals(ThemeType.DOTDENSITY)) {
                    theme = this.getThemeDotDensity((ThemeDotDensity) smTheme);
                } else if (themeType.equals(ThemeType.GRADUATEDSYMBOL)) {
                    theme = this.getThemeGraduatedSymbol((ThemeGraduatedSymbol) smTheme);
                } else if (themeType.equals(ThemeType.GRAPH)) {
                    theme = this.getThemeGraph((ThemeGraph) smTheme);
                } else if (themeType.equals(ThemeType.GRIDRANGE)) {
                    theme = this.getThemeGridRange((ThemeGridRange) smTheme);
                } else if (themeType.equals(ThemeType.CUSTOM)) {
                    theme = this.getThemeCustom((ThemeCustom) smTheme);
                } else {
                    Logger.warning(resource.getMessage("MapContainer.getTheme1.notSupportType", smTheme.getType().name()), LogType.FILE, logName);
                }
            } else {
                Logger.warning(resource.getMessage("MapContainer.getTheme1.getTheme.getType.null"), LogType.FILE, logName);
            }
        }

        return theme;
    }

    /**
     * Builds a mapping theme from a service theme. Range, unique and grid range themes are first
     * generated with makeDefault when makeDefaultParam names a resolvable layer, and the client
     * settings are then copied on top. Returns null for a null theme or an unhandled type.
     */
    private Theme getTheme(com.torrerio.services.commontypes.Theme theme, JoinItems joinItems) throws Exception {

        Theme smTheme = null;

        if (null != theme) {
            com.torrerio.services.commontypes.ThemeType themeType = theme.themeType;
            if (com.torrerio.services.commontypes.ThemeType.LABEL.equals(themeType)) {
                smTheme = new ThemeLabel();
                this.setThemeLabel((com.torrerio.services.commontypes.ThemeLabel) theme, (ThemeLabel) smTheme);
            } else if (com.torrerio.services.commontypes.ThemeType.RANGE.equals(themeType)) {
                com.torrerio.services.commontypes.ThemeRange cThemeRange = (com.torrerio.services.commontypes.ThemeRange) theme;
                if (null != cThemeRange.makeDefaultParam && null != cThemeRange.makeDefaultParam.layerName) {
                    // Only a name of the form "dataset@datasource" with exactly one "@" is
                    // resolved; anything else skips makeDefault and falls through to the
                    // placeholder ThemeRange built below.
                    String[] parts = cThemeRange.makeDefaultParam.layerName.split("@");
                    if (parts.length == 2) {
                        String datasetName = parts[0];
                        String datasourceName = parts[1];
                        Datasource datasource = this.superWorkspace.getDatasources().get(datasourceName);
                        if (datasource != null && datasource.getDatasets().contains(datasetName)) {
                            DatasetVector datasetVector = (DatasetVector) datasource.getDatasets().get(datasetName);
                            ColorGradientType colorGradientType = null;
                            if (null != cThemeRange.makeDefaultParam.colorGradientType) {
                                // The client enum is matched to the mapping enum through its
                                // value, so both enums must share the same values.
                                colorGradientType = (ColorGradientType) ColorGradientType.parse(ColorGradientType.class, cThemeRange.makeDefaultParam.colorGradientType.value());
                            } else {
                                colorGradientType = ColorGradientType.YELLOWRED;
                            }
                            RangeMode rangeMode = null;
                            if (null != cThemeRange.makeDefaultParam.rangeMode) {
                                rangeMode = (RangeMode) RangeMode.parse(RangeMode.class, cThemeRange.makeDefaultParam.rangeMode.value());
                            } else {
                                rangeMode = RangeMode.EQUALINTERVAL;
                            }
                            // Join items are passed only when given, so the non-join overload is
                            // used otherwise.
                            if (null != joinItems) {
                                smTheme = ThemeRange.makeDefault(datasetVector, cThemeRange.rangeExpression, rangeMode, cThemeRange.makeDefaultParam.rangeParameter, colorGradientType, joinItems);
                            } else {
                                smTheme = ThemeRange.makeDefault(datasetVector, cThemeRange.rangeExpression, rangeMode, cThemeRange.makeDefaultParam.rangeParameter, colorGradientType);
                            }
                        }
                    }
                }

                // Reached when makeDefault was not attempted or could not find the dataset, so the
                // range theme is never returned as null from this branch.
                if (null == smTheme) {
                    smTheme = new ThemeRange();
                    // Without a layer name the theme stays an empty ThemeRange; with one, a single
                    // item spanning 0 to 1 is added so the theme has at least one range to draw.
                    if (null != cThemeRange.makeDefaultParam && null != cThemeRange.makeDefaultParam.layerName) {
                        smTheme = new ThemeRange();
                        ((ThemeRange) smTheme).setRangeExpression(cThemeRange.rangeExpression);

                        ThemeRangeItem themeRangeItem = new ThemeRangeItem();
                        themeRangeItem.setStart(0);
                        themeRangeItem.setEnd(1);
                        GeoStyle geoStyle = new GeoStyle();

                        Colors colors;
                        if (null != cThemeRange.makeDefaultParam.colorGradientType) {
                            // One gradient step is enough because only the first color is used for
                            // the single placeholder item.
                            colors = Colors.makeGradient(1, (ColorGradientType) ColorGradientType.parse(ColorGradientType.class, cThemeRange.makeDefaultParam.colorGradientType.value()), false);
                        } else {
                            // Without a gradient type the placeholder item falls back to a single
                            // pure yellow fill.
                            colors = new Colors(new java.awt.Color[]{new java.awt.Color(255, 255, 0)});
                        }
                        // The layer name must be exactly "dataset@datasource"; a name with no "@"
                        // or more than one yields a length other than 2, and the fallback then
                        // keeps only the single placeholder item with no caption from data.
                        String[] parts = cThemeRange.makeDefaultParam.layerName.split("@");
                        if (parts.length == 2) {
                            String datasetName = parts[0];
                            String datasourceName = parts[1];
                            Datasource datasource = this.superWorkspace.getDatasources().get(datasourceName);
                            if (datasource != null && datasource.getDatasets().contains(datasetName)) {
                                // The layer is looked up by the full "dataset@datasource" name, so
                                // a map layer with that exact name must exist; the display filter
                                // set here changes what that layer shows, not only this theme.
                                com.torrerio.mapping.Layer layer = this.superMap.getLayers().get(cThemeRange.makeDefaultParam.layerName);
                                QueryParameter queryParameter = new QueryParameter();
                                if (null != joinItems) {
                                    queryParameter.setJoinItems(joinItems);
                                }
                                // Only the range expression field is requested, so the recordset
                                // below carries just the value used for the caption.
                                queryParameter.setResultFields(new String[]{cThemeRange.rangeExpression});
                                layer.setDisplayFilter(queryParameter);
                                DatasetVector datasetVector = (DatasetVector) datasource.getDatasets().get(datasetName);
                                Recordset recordset = datasetVector.query(queryParameter);
                                // The caption uses the value in the last record; with an empty
                                // result the read happens without a current record.
                                recordset.moveLast();
                                String value = recordset.getFieldValue(cThemeRange.rangeExpression + "") + "";
                                // Both ends of the caption show the same value, for example "12<=
                                // x <12", since this item only stands in for the real ranges.
                                themeRangeItem.setCaption(value + "<= x <" + value);
                                // The recordset is released right after its one value is read.
                                recordset.dispose();
                                // Line symbol 5 is set for every dataset type except LINE.
                                if (datasetVector.getType() != DatasetType.LINE) {
                                    geoStyle.setLineSymbolID(5);
                                }
                            }
                        }

                        geoStyle.setFillForeColor(colors.get(0));
                        themeRangeItem.setStyle(geoStyle);
                        ((ThemeRange) smTheme).addToTail(themeRangeItem);
                    }
                }

                // The client settings are applied after the default or placeholder theme is built,
                // so explicit items and fields from the client override what makeDefault produced.
                this.setThemeRange((com.torrerio.services.commontypes.ThemeRange) theme, (ThemeRange) smTheme);
            } else if (com.torrerio.services.commontypes.ThemeType.UNIQUE.equals(themeType)) {
                com.torrerio.services.commontypes.ThemeUnique cThemeUnique = (com.torrerio.services.commontypes.ThemeUnique) theme;
                if (null != cThemeUnique.makeDefaultParam && null != cThemeUnique.makeDefaultParam.layerName) {
                    String[] parts = cThemeUnique.makeDefaultParam.layerName.split("@");
                    if (parts.length == 2) {
                        String datasetName = parts[0];
                        String datasourceName = parts[1];
                        Datasource datasource = this.superWorkspace.getDatasources().get(datasourceName);
                        if (datasource != null && datasource.getDatasets().contains(datasetName)) {
                            DatasetVector datasetVector = (DatasetVector) datasource.getDatasets().get(datasetName);
                            // Without a gradient type the unique theme defaults to
                            // GREENORANGEVIOLET, while range and grid range default to YELLOWRED.
                            if (null != cThemeUnique.makeDefaultParam.colorGradientType) {
                                ColorGradientType colorGradientType = (ColorGradientType) ColorGradientType.parse(ColorGradientType.class, cThemeUnique.makeDefaultParam.colorGradientType.value());
                                if (null != joinItems) {
                                    smTheme = ThemeUnique.makeDefault(datasetVector, cThemeUnique.uniqueExpression, colorGradientType, joinItems);
                                } else {
                                    smTheme = ThemeUnique.makeDefault(datasetVector, cThemeUnique.uniqueExpression, colorGradientType);

                                }
                            } else {
                                if (null != joinItems) {
                                    smTheme = ThemeUnique.makeDefault(datasetVector, cThemeUnique.uniqueExpression, ColorGradientType.GREENORANGEVIOLET, joinItems);
                                } else {
                                    smTheme = ThemeUnique.makeDefault(datasetVector, cThemeUnique.uniqueExpression, ColorGradientType.GREENORANGEVIOLET);
                                }
                            }
                        }
                    }
                }

                // An empty ThemeUnique is used when the layer name cannot be resolved, so
                // setThemeUnique always receives a non-null target.
                if (null == smTheme) {
                    smTheme = new ThemeUnique();
                }

                this.setThemeUnique((com.torrerio.services.commontypes.ThemeUnique) theme, (ThemeUnique) smTheme);
            } else if (com.torrerio.services.commontypes.ThemeType.GRAPH.equals(themeType)) {
                smTheme = new ThemeGraph();
                this.setThemeGraph((com.torrerio.services.commontypes.ThemeGraph) theme, (ThemeGraph) smTheme);
            } else if (com.torrerio.services.commontypes.ThemeType.DOTDENSITY.equals(themeType)) {
                smTheme = new ThemeDotDensity();
                this.setThemeDotDensity((com.torrerio.services.commontypes.ThemeDotDensity) theme, (ThemeDotDensity) smTheme);
            } else if (com.torrerio.services.commontypes.ThemeType.GRADUATEDSYMBOL.equals(themeType)) {
                smTheme = new ThemeGraduatedSymbol();
                this.setThemeGraduatedSymbol((com.torrerio.services.commontypes.ThemeGraduatedSymbol) theme, (ThemeGraduatedSymbol) smTheme);
            } else if (com.torrerio.services.commontypes.ThemeType.GRIDRANGE.equals(themeType)) {
                com.torrerio.services.commontypes.ThemeGridRange cThemeGridRange = (com.torrerio.services.commontypes.ThemeGridRange) theme;
                if (null != cThemeGridRange.makeDefaultParam && null != cThemeGridRange.makeDefaultParam.layerName) {
                    String[] parts = cThemeGridRange.makeDefaultParam.layerName.split("@");
                    if (parts.length == 2) {
                        String datasetName = parts[0];
                        String datasourceName = parts[1];
                        Datasource datasource = this.superWorkspace.getDatasources().get(datasourceName);
                        if (datasource != null && datasource.getDatasets().contains(datasetName)) {
                            // The dataset is cast to DatasetGrid with no type check, so the named
                            // dataset must be a grid for this branch to work.
                            DatasetGrid datasetGrid = (DatasetGrid) datasource.getDatasets().get(datasetName);

                            ColorGradientType colorGradientType = null;
                            if (null != cThemeGridRange.makeDefaultParam.colorGradientType) {
                                colorGradientType = (ColorGradientType) ColorGradientType.parse(ColorGradientType.class, cThemeGridRange.makeDefaultParam.colorGradientType.value());
                            } else {
                                colorGradientType = ColorGradientType.YELLOWRED;
                            }
                            RangeMode rangeMode = null;
                            if (null != cThemeGridRange.makeDefaultParam.rangeMode) {
                                rangeMode = (RangeMode) RangeMode.parse(RangeMode.class, cThemeGridRange.makeDefaultParam.rangeMode.value());
                            } else {
                                rangeMode = RangeMode.EQUALINTERVAL;
                            }

                            // Grid range defaults take no join items, unlike the vector range and
                            // unique branches.
                            smTheme = ThemeGridRange.makeDefault(datasetGrid, rangeMode, cThemeGridRange.makeDefaultParam.rangeParameter, colorGradientType);
                        }
                    }
                }
                // An empty ThemeGridRange is used when no default could be built, so the copy
                // below always has a target.
                if (null == smTheme) {
                    smTheme = new ThemeGridRange();
                }

                this.setThemeGridRange((com.torrerio.services.commontypes.ThemeGridRange) theme, (ThemeGridRange) smTheme);
            } else if (com.torrerio.services.commontypes.ThemeType.CUSTOM.equals(themeType)) {
                smTheme = new ThemeCustom();
                this.setThemeCustom((com.torrerio.services.commontypes.ThemeCustom) theme, (ThemeCustom) smTheme);
            }
        }

        return smTheme;
    }

    /**
     * Copies the client grid range settings into an existing mapping theme; a null target is
     * rejected with an exception.
     */
    private void setThemeGridRange(com.torrerio.services.commontypes.ThemeGridRange cThemeGridRange, ThemeGridRange smThemeGridRange) throws Exception {
        if (null == smThemeGridRange) {
            throw new Exception("smThemeRange发生异常:smThemeGridRange is null");
        }

        smThemeGridRange.setMemoryData(cThemeGridRange.memoryData);

        //复制子项
        if (cThemeGridRange.isHavingValidItems()) {
            int itemCount = cThemeGridRange.items.length;
            smThemeGridRange.clear();
            for (int i = 0; i < itemCount; i++) {
                ThemeGridRangeItem tempThemeItem = cThemeGridRange.items[i];
                // Null entries in the item array are skipped rather than treated as errors.
                if (null != tempThemeItem) {
                    com.torrerio.mapping.ThemeGridRangeItem smTempThemeItem = new com.torrerio.mapping.ThemeGridRangeItem();

                    if (null != tempThemeItem.caption && tempThemeItem.caption.length() > 0) {
                        smTempThemeItem.setCaption(tempThemeItem.caption);
                    }
                    smTempThemeItem.setVisible(tempThemeItem.visible);
                    smTempThemeItem.setStart(tempThemeItem.start);
                    smTempThemeItem.setEnd(tempThemeItem.end);
                    if (null != tempThemeItem.color) {
                        // Only red, green and blue are copied, so any alpha in the client color is
                        // dropped.
                        smTempThemeItem.setColor(new java.awt.Color(tempThemeItem.color.getRed(), tempThemeItem.color.getGreen(), tempThemeItem.color.getBlue()));
                    }

                    // A rejected item aborts the copy, leaving the theme with only the items added
                    // before it.
                    if (!smThemeGridRange.addToTail(smTempThemeItem)) {
                        throw new Exception("setThemeRange发生异常:smThemeRange.addToTail返回false");
                    }
                }
            }
        }
    }

    /**
     * Copies client settings into an existing mapping theme of the matching kind; a kind mismatch
     * is only logged, while a null on either side throws IllegalArgumentException.
     */
    private void setTheme(com.torrerio.services.commontypes.Theme cTheme, Theme smTheme) throws Exception {
        Theme tmpTheme = smTheme;
        if (null != cTheme && null != tmpTheme) {
            if (cTheme instanceof com.torrerio.services.commontypes.ThemeLabel && tmpTheme instanceof ThemeLabel) {
                this.setThemeLabel((com.torrerio.services.commontypes.ThemeLabel) cTheme, (ThemeLabel) tmpTheme);
            } else if (cTheme instanceof com.torrerio.services.commontypes.ThemeRange && tmpTheme instanceof ThemeRange) {
                if (null == tmpTheme) {
                    tmpTheme = new ThemeRange();
                }
                this.setThemeRange((com.torrerio.services.commontypes.ThemeRange) cTheme, (ThemeRange) tmpTheme);
            } else if (cTheme instanceof com.torrerio.services.commontypes.ThemeUnique && tmpTheme instanceof ThemeUnique) {
                if (null == tmpTheme) {
                    tmpTheme = new ThemeUnique();
                }
                this.setThemeUnique((com.torrerio.services.commontypes.ThemeUnique) cTheme, (ThemeUnique) tmpTheme);
            } else if (cTheme instanceof com.torrerio.services.commontypes.ThemeGraph && tmpTheme instanceof ThemeGraph) {
                this.setThemeGraph((com.torrerio.services.commontypes.ThemeGraph) cTheme, (ThemeGraph) tmpTheme);
            } else if (cTheme instanceof com.torrerio.services.commontypes.ThemeDotDensity && tmpTheme instanceof ThemeDotDensity) {
                this.setThemeDotDensity((com.torrerio.services.commontypes.ThemeDotDensity) cTheme, (ThemeDotDensity) tmpTheme);
            } else if (cTheme instanceof com.torrerio.services.commontypes.ThemeGraduatedSymbol && tmpTheme instanceof ThemeGraduatedSymbol) {
                this.setThemeGraduatedSymbol((com.torrerio.services.commontypes.ThemeGraduatedSymbol) cTheme, (ThemeGraduatedSymbol) tmpTheme);
            } else if (cTheme instanceof com.torrerio.services.commontypes.ThemeGridRange && tmpTheme instanceof ThemeGridRange) {
                if (null == tmpTheme) {
                    tmpTheme = new ThemeGridRange();
                }
                this.setThemeGridRange((com.torrerio.services.commontypes.ThemeGridRange) cTheme, (ThemeGridRange) tmpTheme);
            } else if (cTheme instanceof com.torrerio.services.commontypes.ThemeCustom && tmpTheme instanceof ThemeCustom) {
                if (null == tmpTheme) {
                    tmpTheme = new ThemeCustom();
                }
                this.setThemeCustom((com.torrerio.services.commontypes.ThemeCustom) cTheme, (ThemeCustom) tmpTheme);
            } else {
                Logger.warning(resource.getMessage("MapContainer.setTheme.fail"), LogType.FILE, logName);
            }
        } else {
            throw new IllegalArgumentException("setTheme发生异常：theme和smTheme至少有一个为null");
        }
    }

    /**
     * Copies client label settings into an existing mapping label theme. A null target throws, but
     * every failure inside, including an empty label expression, is caught and logged, so the
     * caller never sees it.
     */
    private void setThemeLabel(com.torrerio.services.commontypes.ThemeLabel cThemeLabel, ThemeLabel smLabel) throws Exception {
        if (null == smLabel) {
            throw new Exception("setThemeLabel发生异常:smThemeLabel is null");
        }

        if (null != cThemeLabel) {
            try {
            if (null != cThemeLabel.labelExpression && cThemeLabel.labelExpression.length() > 0) {
                smLabel.setLabelExpression(cThemeLabel.labelExpression);
                smLabel.setMemoryData(cThemeLabel.memoryData);
                //设置项和RangeExpression必须也大于0才可设置Item子项
                if (cThemeLabel.isHavingValidItems() && null != cThemeLabel.rangeExpression && cThemeLabel.rangeExpression.length() > 0) {
                    smLabel.setRangeExpression(cThemeLabel.rangeExpression);
                    ThemeLabelItem[] tempThemeLabelItemArray = cThemeLabel.items;
                    if (null != tempThemeLabelItemArray) {
                        int itemCount = tempThemeLabelItemArray.length;
                        if (itemCount > 0) {
                            // Existing items are cleared only once at least one client item is
                            // present.
                            smLabel.clear();
                            for (int i = 0; i < itemCount; i++) {
                                ThemeLabelItem tempThemeItem = tempThemeLabelItemArray[i];
                                if (null != tempThemeItem) {
                                    com.torrerio.mapping.ThemeLabelItem smTempThemeLabelItem = new com.torrerio.mapping.ThemeLabelItem();

                                    smTempThemeLabelItem.setVisible(tempThemeItem.visible);
                                    smTempThemeLabelItem.setStart(tempThemeItem.start);
                                    smTempThemeLabelItem.setEnd(tempThemeItem.end);
                                    if (null != tempThemeItem.caption) {
                                        smTempThemeLabelItem.setCaption(tempThemeItem.caption);
                                    }
                                    smTempThemeLabelItem.setStyle(this.getTextStyle(tempThemeItem.style));
                                    if (!smLabel.addToTail(smTempThemeLabelItem)) {
                                        throw new Exception("setThemeLabel发生异常:smThemeLabel.addToTail返回false");
                                    }

                                }
                            }
                        }
                    }

                }

                if (null != cThemeLabel.uniformStyle) {
                    smLabel.setUniformStyle(this.getTextStyle(cThemeLabel.uniformStyle));
                }

                if (null != cThemeLabel.backStyle) {
                    smLabel.setBackStyle(this.getGeoStyle(cThemeLabel.backStyle));
                }

                if (null != cThemeLabel.labelBackShape) {
                    // Enums are matched by name; a name that does not parse leaves the current
                    // back shape unchanged.
                    com.torrerio.data.Enum smLabelBackShape = LabelBackShape.parse(LabelBackShape.class, cThemeLabel.labelBackShape.getName());
                    if (null != smLabelBackShape) {
                        smLabel.setBackShape((LabelBackShape) smLabelBackShape);
                    }
                }

                smLabel.setAlongLine(cThemeLabel.isAlongLine);
                smLabel.setAngleFixed(cThemeLabel.isAngleFixed);
                smLabel.setFlowEnabled(cThemeLabel.isFlowEnabled);
                smLabel.setLabelRepeated(cThemeLabel.isLabelRepeated);
                smLabel.setLeaderLineDisplayed(cThemeLabel.isLeaderLineDisplayed);
                smLabel.setOverlapAvoided(cThemeLabel.isOverlapAvoided);

                // Zero or negative values leave the current repeat interval and maximum length
                // unchanged.
                if (cThemeLabel.labelRepeatInterval > 0) {
                    smLabel.setLabelRepeatInterval(cThemeLabel.labelRepeatInterval);
                }
                if (null != cThemeLabel.leaderLineStyle) {
                    smLabel.setLeaderLineStyle(this.getGeoStyle(cThemeLabel.leaderLineStyle));
                }
                if (cThemeLabel.maxLabelLength > 0) {
                    smLabel.setMaxLabelLength(cThemeLabel.maxLabelLength);
                }

                // Offsets are expressions given as strings; empty ones leave the current offsets
                // unchanged.
                if (null != cThemeLabel.offsetX && cThemeLabel.offsetX.length() > 0) {
                    smLabel.setOffsetX(cThemeLabel.offsetX);
                }
                if (null != cThemeLabel.offsetY && cThemeLabel.offsetY.length() > 0) {
                    smLabel.setOffsetY(cThemeLabel.offsetY);
                }

                // Precision and fixed offset are always copied, so client defaults overwrite
                // whatever the theme held.
                smLabel.setNumericPrecision(cThemeLabel.numericPrecision);
                smLabel.setOffsetFixed(cThemeLabel.offsetFixed);

                if (null != cThemeLabel.overLengthLabelMode) {
                    com.torrerio.data.Enum smOverLengthLabelMode = OverLengthLabelMode.parse(OverLengthLabelMode.class, cThemeLabel.overLengthLabelMode.getName());
                    if (null != smOverLengthLabelMode) {
                        smLabel.setOverLengthMode((OverLengthLabelMode) smOverLengthLabelMode);
                    }
                }

            } else {
                // An empty label expression is raised here and then caught below, so it ends up
                // only as a logged warning.
                throw new Exception("setThemeLabel发生异常：themeLabel.labelExpression为空");
            }
            } catch (Exception e) {
                Logger.warning(Tool.getExceptionMsg(resource.getMessage("MapContainer.setThemeLabel.exception"), e), LogType.FILE, logName);
            }
        }
    }
}
