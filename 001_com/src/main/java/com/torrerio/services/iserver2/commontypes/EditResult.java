/*
 * Carries the outcome of an edit: a success flag, the IDs of the affected records, the affected
 * area and an error message. Both building constructors copy the ID array and the bounds, so later
 * changes to the caller's objects do not reach the result.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

/**
 * 编辑服务的操作结果信息
 */
class EditResult implements Serializable {

    private static final long serialVersionUID = 1L;
    // 统一获取资源文件
    private static ResourceManager resource = new ResourceManager("resource/IServer2");
    /**
     *编辑操作是否成功
     */
    public boolean succeed;
    /**
     *受编辑操作影响的记录ID。
     */
    public int[] ids;
    /**
     *编辑操作影响的范围区域。
     */
    public Rect2D editBounds;
    /**
     *错误信息
     */
    public String message;

    public EditResult() {

    }

    public EditResult(boolean isSucceed, int[] changedIDs, Rect2D bound2D) {
        this.succeed = isSucceed;
        // A null array stays null rather than becoming empty. This constructor does not set
        // message, so it stays null.
        if (changedIDs != null) {
            this.ids = new int[changedIDs.length];
            for (int i = 0; i < changedIDs.length; i++) {
                this.ids[i] = changedIDs[i];
            }
        }
        if (bound2D != null) {
            this.editBounds = new Rect2D(bound2D);
        }
    }

    public EditResult(EditResult value) {
        if (value == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.EDITRESULT_CONSTRUCTOR_ARGUMENT_NULL,
                    new Object[0]));
        }
        if (value.ids != null) {
            this.ids = new int[value.ids.length];
            for (int i = 0; i < value.ids.length; i++) {
                this.ids[i] = value.ids[i];
            }
        }
        if (value.editBounds != null) {

            this.editBounds = new Rect2D(value.editBounds);
        }
        this.succeed = value.succeed;
        this.message = value.message;
    }

    @Override
    public String toString() {
        int errorCount = 0;
        if (this.ids != null) {
            errorCount = ids.length;
        }
        String bounds = null;
        if (this.editBounds != null) {
            bounds = this.editBounds.toString();
        }

        // The count is the length of ids, or 0 when ids is null. For example, succeed true, ids
        // {3, 5} and no bounds give "true, 2 entities updated, Bounds: null".
        return this.succeed + ", " + errorCount + " entities updated, Bounds: " + bounds;
    }
}
