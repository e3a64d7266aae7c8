/*
 * Wraps a native edit history that records edits on recordsets so they can be undone and redone,
 * with a capacity, a current index and optional batching. Every public method first checks that
 * the handle is non-zero and then delegates to native code. The only state kept in Java is
 * m_batchBegin. Between batchBegin and batchEnd or batchCancel, add uses the batch variant of the
 * native add, and both undo and both redo overloads throw IllegalStateException. The public
 * constructor creates a new native history, while the package constructor wraps an existing
 * handle.
 */
package com.torrerio.data;

/**<p>编辑历史类（EditHistory），实现编辑历史管理、编辑操作的批处理、撤销和重做等功能。
* <p>在编辑要素时，产生的编辑操作可以被记录下来，被记录的编辑操作可以被撤销和重做，方便用户对已执行的编辑操作进行修改和管理。编辑历史类提供了对编辑历史的记录和管理功能，实现了编辑操作的撤销和重做、编辑项目的查询、编辑操作的添加和删除、编辑历史容量的设置以及编辑操作的批处理等功能。
* 用户可以通过 setCapacity(int maxCount) 设置编辑历史最大容量，容量必须大于 0。
*/
public class EditHistory extends InternalHandleDisposable {
	/**
	 * True only while a batch started here is open. It is set from the native batchBegin result,
	 * so a failed native begin leaves batch mode off.
	 */
	private boolean m_batchBegin = false;
	
	public EditHistory()
	{
		// Creates a new native history and registers it with true.
		setHandle(EditHistoryNative.jni_New(), true);
	}
	
	EditHistory(long nHandle){
		// Wraps an existing native history; it is registered with false, unlike the public
		// constructor, which passes true.
		setHandle(nHandle, false);
	}
	public int getCount(){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}else {
			return EditHistoryNative.jni_GetCount(this.getHandle());
		}
	}
	
	public void setCapacity(int maxCount){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setCapacity(int maxCount)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}else {
			// Capacity must be at least 1; zero or a negative value is rejected before reaching
			// native code.
			if (maxCount <= 0) {
				String message = InternalResource.loadString("maxCount", "Global_ArgumentShouldMoreThanZero", "data_resources");
				throw new NullPointerException(message);
			}else {
				EditHistoryNative.jni_SetMaxCount(this.getHandle(), maxCount);
			}
			
		}
	}
	
	public int getCapacity(){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCapacity()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return EditHistoryNative.jni_GetMaxCount(this.getHandle());
	}
	
	public int getCurrentIndex(){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCurrentIndex()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return EditHistoryNative.jni_GetCurrentIndex(this.getHandle());
	}
	public boolean getCanRedo(){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCanRedo()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return EditHistoryNative.jni_GetCanRedo(this.getHandle());
	}
	public boolean getCanUndo(){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCanUndo()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return EditHistoryNative.jni_GetCanUndo(this.getHandle());
	}
	
	public boolean add(EditType editType, Recordset recordset, boolean isCurrentOnly){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("add(EditType editType, Recordset recordset, boolean isCurrentOnly)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}else {
			boolean bResult = false;
			if (editType == null) {
				String message = InternalResource.loadString("editType", "Global_ArgumentNull", "data_resources");
				throw new IllegalArgumentException(message);
			}
			if (recordset == null) {
				String message = InternalResource.loadString("recordset", "Global_ArgumentNull", "data_resources");
				throw new IllegalArgumentException(message);
			}
			long lRHandle = recordset.getHandle();
			if (lRHandle == 0) {
				String message = InternalResource.loadString("recordset", "Handle_ObjectHasBeenDisposed", "data_resources");
				throw new IllegalArgumentException(message);
			}
			int editType2 = editType.getUGCValue();
			// Inside a batch the edit goes through jni_Add2, outside a batch through jni_Add;
			// editType is passed as its numeric value.
			if (m_batchBegin == false) {
				bResult = EditHistoryNative.jni_Add(this.getHandle(), editType2, lRHandle, isCurrentOnly);
			}else {
				bResult = EditHistoryNative.jni_Add2(this.getHandle(), editType2, lRHandle, isCurrentOnly);
			}
			// Called after the native add returns, so the recordset is still referenced from Java
			// for the whole call.
			makeSureNativeObjectLive(recordset);
			return bResult;
		}
	}
	
	public boolean undo(){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("undo()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}else if (m_batchBegin) {
			String messsage = InternalResource.loadString("undo()", "BatchAddOperation_Unsupport_Undo", "data_resources");
			throw new IllegalStateException(messsage);
		}
		else 
			return EditHistoryNative.jni_Undo(this.getHandle());
	}
	
	public boolean undo(int count){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("undo(int count)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}else if (m_batchBegin) {
			String messsage = InternalResource.loadString("undo(int count)", "BatchAddOperation_Unsupport_Undo", "data_resources");
			throw new IllegalStateException(messsage);
		}
		else if (count <= 0) {
			String message = InternalResource.loadString("count", "Global_IndexOutOfBounds", "data_resources");
			throw new IllegalStateException(message);
		}else {
			return EditHistoryNative.jni_UndoCount(this.getHandle(), count);
		}
	}
	
	public boolean redo(){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("redo()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}else if (m_batchBegin) {
			String message = InternalResource.loadString("redo()", "BatchAddOperation_Unsupport_Redo", "data_resources");
			throw new IllegalStateException(message);
		}
		else {
			return EditHistoryNative.jni_Redo(this.getHandle());
		}
	}
	
	public boolean redo(int count){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("redo(int count)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}else if (m_batchBegin) {
			String message = InternalResource.loadString("redo(int count)", "BatchAddOperation_Unsupport_Redo", "data_resources");
			throw new IllegalStateException(message);
		}else if (count <= 0) {
			String message = InternalResource.loadString("count", "Global_IndexOutOfBounds", "data_resources");
			throw new IllegalStateException(message);
		}
		else {
			return EditHistoryNative.jni_RedoCount(this.getHandle(), count);
		}
	}
	
	public boolean remove(int index){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("remove(int index)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}else if ((index < 0) || (index > (this.getCount() - 1))) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IllegalArgumentException(message);
		}else {
			return EditHistoryNative.jni_Remove(this.getHandle(), index);
		}
	}
	public boolean removeRange(int index, int count){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("removeRange(int index, int count)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}else if ((index < 0) || (index > getCount() - 1) || (count < 0) || (index + count > getCount())) {
			String message = InternalResource.loadString("removeRange(int index, int count)", "Global_IndexOutOfBounds", "data_resources");
			throw new IllegalArgumentException(message);
		}else if (count == 0) {
			return true;
		}
		else {
			return EditHistoryNative.jni_RemoveRange(this.getHandle(), index, count);		
		}
	}
	
	public boolean clear(){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		else {
			// Calls the native range removal directly and skips removeRange's checks, so an empty
			// history is cleared with a count of 0 instead of throwing.
			return EditHistoryNative.jni_RemoveRange(this.getHandle(), 0, this.getCount());
		}
	}
	public void batchBegin(){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("batchBegin()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}else if (m_batchBegin) {
			String message = InternalResource.loadString("batchBegin()", "BatchHasBegun", "data_resources");
			throw new IllegalStateException(message);
		}else {
			// Throws if a batch is already open here, so batches cannot nest.
			this.m_batchBegin = EditHistoryNative.jni_BatchBegin(this.getHandle());
		}
		
	}
	public void batchEnd(){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("batchEnd()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// There is no check that a batch is open; the flag is cleared after the native call in
		// every case.
		EditHistoryNative.jni_BatchEnd(this.getHandle());
		m_batchBegin = false;
	}
	public void batchCancel(){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("batchCancel()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// As in batchEnd, the flag is cleared after the native cancel whatever its outcome.
		EditHistoryNative.jni_BatchCancel(this.getHandle());
		m_batchBegin = false;
	}
	
	public void dispose(){
		// Objects that getIsDisposable reports as not disposable throw. A zero handle returns
		// quietly, so a second dispose does nothing.
		if (!getIsDisposable()) 
		{
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);
		}else if (getHandle() == 0) {
			return ;
		}else {
			// The native history is deleted before the handle is zeroed, because the delete needs
			// the handle.
			EditHistoryNative.jni_Delete(this.getHandle());
			setHandle(0);
			this.clearHandle();
		}
	}
	
	public void customEditModify(int[] ModifyIDs, boolean isUndo){
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("customEditModify()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}else if ((ModifyIDs == null) || (ModifyIDs.length <= 0)) {
			String message = InternalResource.loadString("ModifyIDs", "Global_ArgumentShouldMoreThanZero", "data_resources");
			throw new NullPointerException(message);
		}else {
			EditHistoryNative.jni_CustomEditModify(this.getHandle(), ModifyIDs, isUndo);
		}
	}

	protected static EditHistory createInstance(long nHandle)
	{
		// Wraps an existing handle through the package constructor, which registers it with false.
		return new EditHistory(nHandle);
	}

}
