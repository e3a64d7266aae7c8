/*
 * Carries the outcome of an edit: a success flag, the affected ids, the bounds of the edited data
 * and a message. Both copying constructors duplicate the ids array and build a new Rect2D from the
 * given bounds, and toString summarises the result in one line.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * @brief 编辑结果类<br>
 *        类中包含：<br>
 *        int[] ids：表示编辑成功的后的新增或修改的id值数组；bool
 *        succeed:编辑状态标识,true表示成功，false表示失败；Rect2D editBounds:
 *        编辑结果数据的范围；
 */
public class EditResult implements Serializable {

    /**
     * 编辑结果数据的Id值数组
     */
    public int[]    ids;

    /**
     * 标识编辑是否成功
     */
    public boolean  succeed;

    /**
     * 编辑结果数据的范围
     */
    public Rect2D   editBounds;

    /**
     * 操作结果的提示信息
     */
    public String   message;

    /**
     * 构造函数
     */
    public EditResult() {

    }

    /**
     * 构造函数
     * 
     * @param succeed 编辑是否成功
     * @param ids 保存被编辑地物的ID
     * @param editBounds 保存编辑结果的Bounds
     */
    public EditResult(boolean succeed, int[] ids, Rect2D editBounds) {
        // The message is not set here and stays null; null ids or bounds stay null.
        this.succeed = succeed;
        if (null != ids) {
            // Copied element by element, so later changes to the caller's array don't affect this
            // result.
            this.ids = new int[ids.length];
            for (int i = 0; i < ids.length; i++) {
                this.ids[i] = ids[i];
            }
        }
        if (null != editBounds) {
            this.editBounds = new Rect2D(editBounds);
        }
    }

    /**
     * 构造函数
     * 
     * @param result 编辑结果
     */
    public EditResult(EditResult result) {
        // Throws IllegalArgumentException on a null source. Unlike the three-argument constructor,
        // this one also copies message.
        if (null == result) {
            throw new IllegalArgumentException("不能用空对象构造EditResult！");
        }
        if (null != result.ids) {
            ids = new int[result.ids.length];
            for (int i = 0; i < result.ids.length; i++) {
                ids[i] = result.ids[i];
            }
        }
        if (null != result.editBounds) {
            editBounds = new Rect2D(result.editBounds);
        }
        succeed = result.succeed;
        message = result.message;
    }

    @Override
    public String toString() {
        // Example: succeed true, three ids and null bounds give "true, 3 entities updated, Bounds:
        // ". Null ids count as 0.
        int count = 0;
        if (null != ids) {
            count = ids.length;
        }
        String bound = "";
        if (null != this.editBounds) {
            bound = editBounds.toString();
        }
        return new StringBuffer(Boolean.toString(succeed)).append(", ").append(Integer.toString(count)).append(" entities updated").append(", ")
                .append("Bounds: ").append(bound).toString();
    }

}
