/*
 * Keeps a Java-side grid of label wrappers that mirrors a native label matrix reached through a
 * handle. The public constructors create or clone the native matrix, while the package-private
 * constructor and refreshPartsList adopt an existing handle and rebuild the grid by asking native
 * code for each cell's label handle and type code. setSize, get and set keep the cached grid and
 * the native matrix in step: set passes the new label's handle to a native setter and stores a
 * fresh wrapper around the handle that comes back, after detaching whatever wrapper occupied the
 * slot. An optional parent ThemeLabel is handed to every wrapper built while it is set. setSize,
 * get, set and the two count getters first check that the handle is nonzero, so after dispose or
 * clearHandle they throw IllegalStateException.
 */
package com.torrerio.mapping;

/**
 * <p style='font-weight: bold;margin: 15px 0 0 0'>概述</p>
 * 构造 LabelMatrix 的新实例，表示统一专题标签的标签矩阵。
 * <p style='font-weight: bold;margin: 15px 0 15px 0'>方法摘要</p>
 * <table width='100%' style='table-layout: fixed' class='summary-table'>
 * <tr valign='top'><td style='width:50%'><a href='#LabelMatrix()'>LabelMatrix</a>()</td>
 * <td>构造 LabelMatrix 的新实例</td></tr>
 * <tr valign='top'><td style='width:50%'><a href='#LabelMatrix(int, int)'>LabelMatrix</a>(int columnCount, int rowCount)</td>
 * <td>构造 LabelMatrix 的新实例。需传入列数及行数，都必须大于等于1，否则将抛出异常。</td></tr>
 * <tr valign='top'><td style='width:50%'><a href='#LabelMatrix(com.torrerio.mapping.LabelMatrix)'>LabelMatrix</a>(<a href='../mapping/LabelMatrix.html'>LabelMatrix</a> labelMatrix)</td>
 * <td>构造 LabelMatrix 的新实例，LabelMatrix 当前的所有属性都将复制到新的 LabelMatrix 对象。</td></tr>
 * <tr valign='top'><td style='width:50%'><a href='#get(int, int)'>get</a>(int columnIndex, int rowIndex)</td>
 * <td>获取标签。如果列数及行数没有超出设定的行数。</td></tr>
 * <tr valign='top'><td style='width:50%'><a href='#getColumnCount()'>getColumnCount</a>()</td>
 * <td>获取标签矩阵的列数。</td></tr>
 * <tr valign='top'><td style='width:50%'><a href='#getRowCount()'>getRowCount</a>()</td>
 * <td>获取标签矩阵的行数。</td></tr>
 * <tr valign='top'><td style='width:50%'><a href='#set(int, int, java.lang.Object)'>set</a>(int column, int row, Object value)</td>
 * <td>在指定的行列上设置标签。可以设置 ThemeLabel、LabelMatrixImageCell 或 LabelMatrixSymbolCell 类型的标签，
 * 当 LabelMatrix 对象的 Parent 属性不为空时，设置的标签将关联到该 Parent。</td></tr>
 * <tr valign='top'><td style='width:50%'><a href='#setSize(int, int)'>setSize</a>(int columnCount, int rowCount)</td>
 * <td>设置标签矩阵的行数和列数。在设置新的行列时会将原来的所有数据都清空，所以需要在设置数组大小之后再设置数据。</td></tr>
 * </table>
 */
public class LabelMatrix extends InternalHandleDisposable {

    /**
     * Cached label wrappers indexed as [column][row], each slot holding null, a ThemeLabel, a
     * LabelMatrixImageCell or a LabelMatrixSymbolCell. get reads only from this grid and never
     * asks native code for the label, so the grid has to be rebuilt whenever the native matrix is
     * replaced. clearHandle sets it to null.
     */
    private Object[][] m_cells;
    /**
     * Parent ThemeLabel given to the image and symbol cell wrappers and set as parent of nested
     * ThemeLabels. It is assigned only by the package-private constructor and refreshPartsList, so
     * it stays null for matrices from the public constructors, and set then takes its parentless
     * branch.
     */
    ThemeLabel m_themeLabel;

    /**
     * 构造 LabelMatrix 的新实例，表示统一专题标签的标签矩阵。
     */
    public LabelMatrix() {
        // No size is set here; a later setSize call is what allocates both the native cells and
        // the m_cells grid.
        long handle = LabelMatrixNative.jni_New();
        // Passes true, whereas the package-private constructor, refreshPartsList and changeHandle
        // pass false when adopting a handle supplied by the caller.
        setHandle(handle, true);
    }

    /**
     * 构造 LabelMatrix 的新实例。需传入列数及行数，都必须大于等于1，否则将抛出异常。
     *
     * @param columnCount int 类型。列数必须大于等于1。
     * @param rowCount    int 类型。行数必须大于等于1。
     */
    public LabelMatrix(int columnCount, int rowCount) {
        // Checked before jni_New so an invalid size never allocates a native matrix; for example
        // (0, 5) fails here, reported as IllegalStateException rather than
        // IllegalArgumentException.
        if (columnCount < 1 || rowCount < 1) {
            String msg = InternalResource.loadString("LabelMatrix(int columnCount, int rowCount)", "Global_ArgumentTypeInvalid", "mapping_resources");
            throw new IllegalStateException(msg);
        }
        long handle = LabelMatrixNative.jni_New();
        setHandle(handle, true);
        // setSize repeats the size check, builds the all-null m_cells grid and resizes the native
        // matrix to match.
        setSize(columnCount, rowCount);

    }

    /**
     * 构造 LabelMatrix 的新实例，LabelMatrix 当前的所有属性都将复制到新的 LabelMatrix 对象。
     *
     * @param labelMatrix 标签矩阵对象
     */
    public LabelMatrix(LabelMatrix labelMatrix) {
        // The source must still hold a native object, because jni_Clone works from its handle.
        if (labelMatrix.getHandle() == 0) {
            String msg = InternalResource.loadString("LabelMatrix(LabelMatrix labelMatrix)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(msg);
        }
        // The handle returned by jni_Clone is adopted with the same true flag the other public
        // constructors use.
        long handle = LabelMatrixNative.jni_Clone(labelMatrix.getHandle());
        setHandle(handle, true);
        // Runs after the clone so the source object stays referenced until the native call that
        // used its handle has returned.
        InternalHandleDisposable.makeSureNativeObjectLive(labelMatrix);

    }

    /**
     * Adopts a caller-supplied handle with flag false, records the parent, and fills m_cells by
     * querying every native cell; refreshPartsList repeats this work for an existing instance.
     */
    LabelMatrix(long handle, ThemeLabel label) {
        setHandle(handle, false);
        this.m_themeLabel = label;

        // The counts are read only after setHandle, since getColumnCount and getRowCount throw
        // while the handle is zero. A matrix of 2 columns and 3 rows leads to six jni_GetLabel
        // calls, column by column.
        int columnCount = getColumnCount();
        int rowCount = getRowCount();
        this.m_cells = new Object[columnCount][rowCount];

        for (int i = 0; i < columnCount; i++) {

            for (int j = 0; j < rowCount; j++) {
                long labelObjHandle = LabelMatrixNative.jni_GetLabel(handle, i, j);

                // A zero label handle marks an empty native cell, so the slot stays null.
                if (labelObjHandle == 0) {
                    this.m_cells[i][j] = null;
                } else {
                    // 类型 0、3 为 ThemeLabel，2 为图片单元格，1 为符号单元格
                    int type = LabelMatrixNative.jni_GetThemeLabelType(handle, i, j);
                    // A type code other than 0 to 3 matches no branch and leaves the slot null
                    // from the array allocation.
                    if (type == 0 || type == 3) {

                        // The wrapper from Theme.createInstance is cast to ThemeLabel and then
                        // given the matrix's parent through setParent.
                        this.m_cells[i][j] = (ThemeLabel) Theme.createInstance(labelObjHandle, null);
                        ((ThemeLabel) this.m_cells[i][j]).setParent(this.m_themeLabel);
                    } else if (type == 2) {
                        // Image and symbol cells receive the parent through their constructor
                        // instead of a setParent call.
                        this.m_cells[i][j] = new LabelMatrixImageCell(labelObjHandle, this.m_themeLabel);
                    } else if (type == 1) {
                        this.m_cells[i][j] = new LabelMatrixSymbolCell(labelObjHandle, this.m_themeLabel);
                    }
                }
            }
        }
        // Last step, so the parent label stays referenced until all native reads above have
        // finished.
        InternalHandleDisposable.makeSureNativeObjectLive(label);
    }

    /**
     * 设置标签矩阵的行数和列数。在设置新的行列时会将原来的所有数据都清空，所以需要在设置数组大小之后再设置数据。
     *
     * @param columnCount 列数。
     * @param rowCount    行数。
     */
    public void setSize(int columnCount, int rowCount) {
        // A disposed matrix cannot be resized; this check runs before the size check.
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("setSize(int columnCount, int rowCount)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(msg);
        }
        // Both dimensions must be at least 1; setSize(0, 4) throws before either the Java grid or
        // the native matrix changes.
        if (columnCount < 1 || rowCount < 1) {
            String msg = InternalResource.loadString("setSize(int columnCount, int rowCount)", "Global_ArgumentTypeInvalid", "mapping_resources");
            throw new IllegalStateException(msg);
        }
        //下面代码作用：调整对象Object列数及行数，并将其全部赋值null。
        this.m_cells = new Object[columnCount][rowCount];
        // Resizes the native matrix to the same dimensions as the new grid, which keeps get's
        // bounds, taken from the native counts, matching m_cells.
        LabelMatrixNative.jni_SetSize(getHandle(), columnCount, rowCount);
    }

    /**
     * 获取标签矩阵的列数。
     *
     * @return 返回标签矩阵的列数。
     */
    public int getColumnCount() {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("getColumnCount()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(msg);
        }
        // The count is fetched from native code on every call; nothing is cached on the Java side.
        return LabelMatrixNative.jni_GetColumnCount(getHandle());
    }

    /**
     * 获取标签矩阵的行数。
     *
     * @return 返回标签矩阵的行数。
     */
    public int getRowCount() {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("getRowCount()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(msg);
        }
        return LabelMatrixNative.jni_GetRowCount(getHandle());
    }

    /**
     * 获取标签。如果列数及行数没有超出设定的行数。
     *
     * @param columnIndex 列索引。
     * @param rowIndex    行索引。
     * @return 标签对象。
     */
    public Object get(int columnIndex, int rowIndex) {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("get(int column, int row)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(msg);
        }
        // Negative indexes are reported with the Global_ArgumentTypeInvalid message, indexes past
        // the end with Global_IndexOutOfBounds, both as IllegalStateException.
        if (columnIndex < 0 || rowIndex < 0) {
            String msg = InternalResource.loadString("get(int column, int row)", "Global_ArgumentTypeInvalid", "mapping_resources");
            throw new IllegalStateException(msg);
        }
        // Each get makes two native calls for these bounds. With 3 columns and 2 rows, get(2, 1)
        // passes and get(3, 0) throws.
        if (columnIndex >= this.getColumnCount()
                || rowIndex >= this.getRowCount()) {
            String msg = InternalResource.loadString("get(int column, int row)", "Global_IndexOutOfBounds", "mapping_resources");
            throw new IllegalStateException(msg);
        }
        // Returns the cached wrapper, which after set is a new object around the handle returned
        // by native code, not the value that was passed to set.
        return this.m_cells[columnIndex][rowIndex];
    }

    /**
     * 在指定的行列上设置标签。可以设置 ThemeLabel、LabelMatrixImageCell 或 LabelMatrixSymbolCell 类型的标签，
     * 当 LabelMatrix 对象的 Parent 属性不为空时，设置的标签将关联到该 Parent。
     *
     * @param column 列数
     * @param row    行数
     * @param value  标签对象
     */
    public void set(int column, int row, Object value) {
        if (getHandle() == 0) {
            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(msg);
        }
        // Only negative indexes are rejected here; when value is null or one of the three cell
        // types, an index beyond the grid raises ArrayIndexOutOfBoundsException at the first
        // m_cells access, before any native call.
        if (column < 0 || row < 0) {
            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Global_ArgumentTypeInvalid", "mapping_resources");
            throw new IllegalStateException(msg);
        }

        // A null value empties the slot: any old wrapper is detached first, then the native cell
        // is cleared.
        if (value == null) {
            // Each instanceof check confirms the old wrapper still has a handle before calling its
            // clearHandle; an already detached wrapper throws and leaves both the slot and the
            // native cell unchanged.
            if (this.m_cells[column][row] != null) {
                if (this.m_cells[column][row] instanceof LabelMatrixImageCell) {
                    LabelMatrixImageCell LabelMatrixImageCell = (LabelMatrixImageCell) this.m_cells[column][row];
                    if (InternalHandle.getHandle(LabelMatrixImageCell) == 0) {
                        String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                        throw new IllegalStateException(msg);
                    }
                    LabelMatrixImageCell.clearHandle();
                }

                if (this.m_cells[column][row] instanceof LabelMatrixSymbolCell) {
                    LabelMatrixSymbolCell LabelMatrixSymbolCell = (LabelMatrixSymbolCell) this.m_cells[column][row];
                    if (InternalHandle.getHandle(LabelMatrixSymbolCell) == 0) {
                        String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                        throw new IllegalStateException(msg);
                    }
                    LabelMatrixSymbolCell.clearHandle();
                }

                if (this.m_cells[column][row] instanceof ThemeLabel) {
                    ThemeLabel ThemeLabel = (ThemeLabel) this.m_cells[column][row];
                    if (InternalHandle.getHandle(ThemeLabel) == 0) {
                        String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                        throw new IllegalStateException(msg);
                    }
                    ThemeLabel.clearHandle();
                }
            }

            // Runs after the old wrapper is detached, so a caller still holding that wrapper finds
            // its handle zero.
            LabelMatrixNative.jni_SetLabelNull(getHandle(), column, row);
            this.m_cells[column][row] = null;
        } else if (this.m_themeLabel == null) {
            // The three instanceof tests are separate ifs; a non-null value of any other type
            // matches none of them and set returns without changing anything.
            if (value instanceof LabelMatrixImageCell) {
                long handle = InternalHandle.getHandle((LabelMatrixImageCell) value);
                // The incoming value must still hold a native object, because its handle is what
                // the native setter receives.
                if (handle == 0) {
                    String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                    throw new IllegalStateException(msg);
                }

                // The previous occupant, of whichever of the three kinds, is detached and the slot
                // nulled before the native setter runs, so the old wrapper no longer refers to
                // this slot.
                if (this.m_cells[column][row] != null) {
                    if (this.m_cells[column][row] instanceof LabelMatrixImageCell) {
                        LabelMatrixImageCell LabelMatrixImageCell = (LabelMatrixImageCell) this.m_cells[column][row];
                        if (InternalHandle.getHandle(LabelMatrixImageCell) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        LabelMatrixImageCell.clearHandle();
                    }

                    if (this.m_cells[column][row] instanceof LabelMatrixSymbolCell) {
                        LabelMatrixSymbolCell LabelMatrixSymbolCell = (LabelMatrixSymbolCell) this.m_cells[column][row];
                        if (InternalHandle.getHandle(LabelMatrixSymbolCell) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        LabelMatrixSymbolCell.clearHandle();
                    }

                    if (this.m_cells[column][row] instanceof ThemeLabel) {
                        ThemeLabel ThemeLabel = (ThemeLabel) this.m_cells[column][row];
                        if (InternalHandle.getHandle(ThemeLabel) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        ThemeLabel.clearHandle();
                    }
                    this.m_cells[column][row] = null;
                }
                // The handle returned by the native setter, not the caller's handle, is what gets
                // wrapped and cached.
                long curHanlde = LabelMatrixNative.jni_SetLabelMatrixImageCell(getHandle(), column, row, handle);
                this.m_cells[column][row] = LabelMatrixImageCell.createInstance(curHanlde);
            }

            if (value instanceof LabelMatrixSymbolCell) {
                long handle = InternalHandle.getHandle((LabelMatrixSymbolCell) value);
                if (handle == 0) {
                    String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                    throw new IllegalStateException(msg);
                }

                if (this.m_cells[column][row] != null) {
                    if (this.m_cells[column][row] instanceof LabelMatrixImageCell) {
                        LabelMatrixImageCell LabelMatrixImageCell = (LabelMatrixImageCell) this.m_cells[column][row];
                        if (InternalHandle.getHandle(LabelMatrixImageCell) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        LabelMatrixImageCell.clearHandle();
                    }

                    if (this.m_cells[column][row] instanceof LabelMatrixSymbolCell) {
                        LabelMatrixSymbolCell LabelMatrixSymbolCell = (LabelMatrixSymbolCell) this.m_cells[column][row];
                        if (InternalHandle.getHandle(LabelMatrixSymbolCell) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        LabelMatrixSymbolCell.clearHandle();
                    }

                    if (this.m_cells[column][row] instanceof ThemeLabel) {
                        ThemeLabel ThemeLabel = (ThemeLabel) this.m_cells[column][row];
                        if (InternalHandle.getHandle(ThemeLabel) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        ThemeLabel.clearHandle();
                    }
                    this.m_cells[column][row] = null;
                }
                // Same sequence as the image case, using the symbol setter and the symbol factory.
                long curHandle = LabelMatrixNative.jni_SetLabelMatrixSymbolCell(getHandle(), column, row, handle);
                this.m_cells[column][row] = LabelMatrixSymbolCell.createInstance(curHandle);
            }

            // Reached only while m_themeLabel is null, so the new ThemeLabel is created with null
            // and no setParent call follows.
            if (value instanceof ThemeLabel) {
                long handle = InternalHandle.getHandle((ThemeLabel) value);
                if (handle == 0) {
                    String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                    throw new IllegalStateException(msg);
                }

                if (this.m_cells[column][row] != null) {
                    if (this.m_cells[column][row] instanceof LabelMatrixImageCell) {
                        LabelMatrixImageCell LabelMatrixImageCell = (LabelMatrixImageCell) this.m_cells[column][row];
                        if (InternalHandle.getHandle(LabelMatrixImageCell) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        LabelMatrixImageCell.clearHandle();
                    }

                    if (this.m_cells[column][row] instanceof LabelMatrixSymbolCell) {
                        LabelMatrixSymbolCell LabelMatrixSymbolCell = (LabelMatrixSymbolCell) this.m_cells[column][row];
                        if (InternalHandle.getHandle(LabelMatrixSymbolCell) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        LabelMatrixSymbolCell.clearHandle();
                    }

                    if (this.m_cells[column][row] instanceof ThemeLabel) {
                        ThemeLabel ThemeLabel = (ThemeLabel) this.m_cells[column][row];
                        if (InternalHandle.getHandle(ThemeLabel) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        ThemeLabel.clearHandle();
                    }
                    this.m_cells[column][row] = null;
                }

                long curHanlde = LabelMatrixNative.jni_SetThemeLabel(getHandle(), column, row, handle);
                this.m_cells[column][row] = (ThemeLabel) ThemeLabel.createInstance(curHanlde, null);
            }
        } else {
            // With a parent present, image and symbol wrappers are built with the constructors
            // that take m_themeLabel, matching how the package-private constructor builds them
            // when reading cells back.
            if (value instanceof LabelMatrixImageCell) {
                long handle = InternalHandle.getHandle((LabelMatrixImageCell) value);
                if (handle == 0) {
                    String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                    throw new IllegalStateException(msg);
                }

                if (this.m_cells[column][row] != null) {
                    if (this.m_cells[column][row] instanceof LabelMatrixImageCell) {
                        LabelMatrixImageCell LabelMatrixImageCell = (LabelMatrixImageCell) this.m_cells[column][row];
                        if (InternalHandle.getHandle(LabelMatrixImageCell) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        LabelMatrixImageCell.clearHandle();
                    }

                    if (this.m_cells[column][row] instanceof LabelMatrixSymbolCell) {
                        LabelMatrixSymbolCell LabelMatrixSymbolCell = (LabelMatrixSymbolCell) this.m_cells[column][row];
                        if (InternalHandle.getHandle(LabelMatrixSymbolCell) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        LabelMatrixSymbolCell.clearHandle();
                    }

                    if (this.m_cells[column][row] instanceof ThemeLabel) {
                        ThemeLabel ThemeLabel = (ThemeLabel) this.m_cells[column][row];
                        if (InternalHandle.getHandle(ThemeLabel) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        ThemeLabel.clearHandle();
                    }
                    this.m_cells[column][row] = null;
                }
                long curHanlde = LabelMatrixNative.jni_SetLabelMatrixImageCell(getHandle(), column, row, handle);
                // The new wrapper carries the matrix's parent, unlike the factory-made one in the
                // parentless branch.
                this.m_cells[column][row] = new LabelMatrixImageCell(curHanlde, this.m_themeLabel);
            }

            if (value instanceof LabelMatrixSymbolCell) {
                long handle = InternalHandle.getHandle((LabelMatrixSymbolCell) value);
                if (handle == 0) {
                    String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                    throw new IllegalStateException(msg);
                }

                if (this.m_cells[column][row] != null) {
                    if (this.m_cells[column][row] instanceof LabelMatrixImageCell) {
                        LabelMatrixImageCell LabelMatrixImageCell = (LabelMatrixImageCell) this.m_cells[column][row];
                        if (InternalHandle.getHandle(LabelMatrixImageCell) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        LabelMatrixImageCell.clearHandle();
                    }

                    if (this.m_cells[column][row] instanceof LabelMatrixSymbolCell) {
                        LabelMatrixSymbolCell LabelMatrixSymbolCell = (LabelMatrixSymbolCell) this.m_cells[column][row];
                        if (InternalHandle.getHandle(LabelMatrixSymbolCell) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        LabelMatrixSymbolCell.clearHandle();
                    }

                    if (this.m_cells[column][row] instanceof ThemeLabel) {
                        ThemeLabel ThemeLabel = (ThemeLabel) this.m_cells[column][row];
                        if (InternalHandle.getHandle(ThemeLabel) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        ThemeLabel.clearHandle();
                    }
                    this.m_cells[column][row] = null;
                }

                long curHandle = LabelMatrixNative.jni_SetLabelMatrixSymbolCell(getHandle(), column, row, handle);
                this.m_cells[column][row] = new LabelMatrixSymbolCell(curHandle, this.m_themeLabel);
            }

            // Same validation and detaching as the image and symbol cases, applied before the
            // nested label is stored.
            if (value instanceof ThemeLabel) {
                long handle = InternalHandle.getHandle((ThemeLabel) value);
                if (handle == 0) {
                    String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                    throw new IllegalStateException(msg);
                }

                if (this.m_cells[column][row] != null) {
                    if (this.m_cells[column][row] instanceof LabelMatrixImageCell) {
                        LabelMatrixImageCell LabelMatrixImageCell = (LabelMatrixImageCell) this.m_cells[column][row];
                        if (InternalHandle.getHandle(LabelMatrixImageCell) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        LabelMatrixImageCell.clearHandle();
                    }

                    if (this.m_cells[column][row] instanceof LabelMatrixSymbolCell) {
                        LabelMatrixSymbolCell LabelMatrixSymbolCell = (LabelMatrixSymbolCell) this.m_cells[column][row];
                        if (InternalHandle.getHandle(LabelMatrixSymbolCell) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        LabelMatrixSymbolCell.clearHandle();
                    }

                    if (this.m_cells[column][row] instanceof ThemeLabel) {
                        ThemeLabel ThemeLabel = (ThemeLabel) this.m_cells[column][row];
                        if (InternalHandle.getHandle(ThemeLabel) == 0) {
                            String msg = InternalResource.loadString("set(int column, int row, Object value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
                            throw new IllegalStateException(msg);
                        }
                        ThemeLabel.clearHandle();
                    }
                    this.m_cells[column][row] = null;

                }
                long curHanlde = LabelMatrixNative.jni_SetThemeLabel(getHandle(), column, row, handle);
                // The nested label gets its parent through setParent after creation, as in the
                // cell-reading loops.
                this.m_cells[column][row] = (ThemeLabel) ThemeLabel.createInstance(curHanlde, null);
                ((ThemeLabel) this.m_cells[column][row]).setParent(this.m_themeLabel);
            }
        }
    }

    @Override
    protected void clearHandle() {
        // The handle is zeroed first, so the handle checks in setSize, get, set and the count
        // getters fail from here on.
        setHandle(0);
        this.m_themeLabel = null;
        // m_cells can be null here when no grid was ever built, for example after only the
        // no-argument constructor, or after an earlier clearHandle.
        if (this.m_cells != null) {
            for (int i = 0; i < this.m_cells.length; i++) {

                for (int j = 0; j < this.m_cells[i].length; j++) {
                    if (this.m_cells[i][j] == null) {
                        continue;
                    }
                    // Each non-null wrapper's clearHandle is called, the same step set uses when
                    // it replaces a cell, so wrappers a caller got from get are detached along
                    // with the matrix.
                    if (this.m_cells[i][j] instanceof LabelMatrixImageCell) {
                        ((LabelMatrixImageCell) this.m_cells[i][j]).clearHandle();
                    }
                    if (this.m_cells[i][j] instanceof LabelMatrixSymbolCell) {
                        ((LabelMatrixSymbolCell) this.m_cells[i][j]).clearHandle();
                    }
                    if (this.m_cells[i][j] instanceof ThemeLabel) {
                        ((ThemeLabel) this.m_cells[i][j]).clearHandle();
                    }
                }
            }
        }
        // Dropping the grid releases the references to the detached wrappers.
        this.m_cells = null;

    }

    /**
     * 释放由 LabelMatrix 对象占用的非托管内存。
     *
     */
    public void dispose() {
        // When getIsDisposable reports false, dispose throws UnsupportedOperationException instead
        // of deleting anything.
        if (!getIsDisposable()) {
            String msg = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "mapping_resources");
            throw new java.lang.UnsupportedOperationException(msg);
        }
        // A second dispose call finds the handle zero and does nothing.
        if (getHandle() != 0) {
            // The native object is deleted before clearHandle zeroes the handle, since the delete
            // needs the handle value.
            LabelMatrixNative.jni_Delete(getHandle());
            clearHandle();
        }
    }


    /**
     * Returns the parent recorded by the package-private constructor or refreshPartsList, or null
     * for matrices from the public constructors.
     */
    ThemeLabel getParent() {
        if (this.getHandle() == 0) {
            String msg = InternalResource.loadString("getColumnCount()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
            throw new IllegalStateException(msg);
        }
        return this.m_themeLabel;
    }

    /**
     * Swaps in a new native matrix under flag false without touching m_cells, so get keeps
     * returning the old wrappers until refreshPartsList rebuilds the grid.
     */
    void changeHandle(long handle) {
        long oldHandle = getHandle();
        if (oldHandle != 0) {
            // The old native object is deleted whenever the handle is nonzero, before the new
            // handle is adopted.
            LabelMatrixNative.jni_Delete(oldHandle);
        }
        setHandle(handle, false);
    }

    /**
     * Rebinds an existing instance to a new handle and parent and rebuilds m_cells cell by cell,
     * in the same way as the package-private constructor.
     */
    void refreshPartsList(long handle, ThemeLabel themeLabel) {
        // A zero handle is rejected with IllegalArgumentException before any field changes, unlike
        // the IllegalStateException used by the other checks.
        if (handle == 0) {
            String msg = InternalResource.loadString("handle", "Global_InvalidConstructorArgument", "mapping_resources");
            throw new IllegalArgumentException(msg);
        }
        // Unlike changeHandle, the previous native object is not deleted here; the handle is
        // simply replaced.
        setHandle(handle, false);
        this.m_themeLabel = themeLabel;

        // The counts come from the newly adopted handle, so the rebuilt grid matches the new
        // native matrix rather than the old one.
        int columnCount = getColumnCount();
        int rowCount = getRowCount();
        this.m_cells = new Object[columnCount][rowCount];
        for (int i = 0; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                long labelObjHandle = LabelMatrixNative.jni_GetLabel(handle, i, j);

                // An empty native cell leaves its slot null.
                if (labelObjHandle == 0) {
                    this.m_cells[i][j] = null;
                } else {
                    // 类型 0、3 为 ThemeLabel，2 为图片单元格，1 为符号单元格
                    int type = LabelMatrixNative.jni_GetThemeLabelType(handle, i, j);
                    // As in the constructor, a type code other than 0 to 3 leaves the slot null.
                    if (type == 0 || type == 3) {

                        this.m_cells[i][j] = (ThemeLabel) Theme.createInstance(labelObjHandle, null);
                        ((ThemeLabel) this.m_cells[i][j]).setParent(this.m_themeLabel);
                    } else if (type == 2) {
                        this.m_cells[i][j] = new LabelMatrixImageCell(labelObjHandle, this.m_themeLabel);
                    } else if (type == 1) {
                        this.m_cells[i][j] = new LabelMatrixSymbolCell(labelObjHandle, this.m_themeLabel);
                    }
                }
            }
        }
        // Last step, so the given parent stays referenced until the native reads above have
        // finished.
        InternalHandleDisposable.makeSureNativeObjectLive(themeLabel);
    }


}
