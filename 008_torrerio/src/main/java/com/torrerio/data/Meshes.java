/*
 * Keeps a Java list of Mesh wrappers alongside a native mesh collection reached through a handle.
 * The constructor reads each native entry once through fillMeshes, and later calls keep m_Meshes
 * in step with the native side. add, insert and remove call native code first and change m_Meshes
 * only when that call reports success, while set and clear change the list without checking a
 * result. Every public method first rejects a zero handle with IllegalStateException. The range
 * methods validate the whole array, then loop over the single-item methods.
 */
package com.torrerio.data;

import java.util.ArrayList;

public class Meshes extends InternalHandle{

	/**
	 * Holds the wrappers that get and toArray read; it is filled in the constructor and changed
	 * only alongside native calls.
	 */
	private ArrayList<Mesh> m_Meshes = null;
	
	/**
	 * The handle must be set before fillMeshes runs, because getCount and jni_Get both read it.
	 */
	protected Meshes(long handle){
		setHandle(handle);
		m_Meshes = new ArrayList<Mesh>();
		fillMeshes();
	}
	
	private void fillMeshes(){
		
		// One two-slot buffer is reused for every index: jni_Get writes the mesh handle into slot
		// 0 and the material handle into slot 1.
		long[] handles = new long[2];
		int count = getCount();
		for(int i = 0; i < count; i++){
			MeshesNative.jni_Get(getHandle(), i, handles);
			long meshHandle = handles[0];
			long materialHandle = handles[1];
			
			// Entries with a zero mesh handle get no wrapper, so the list can hold fewer items
			// than getCount reports.
			if(meshHandle != 0){
				Mesh mesh = new Mesh(meshHandle);
				if(materialHandle != 0){
					mesh.setMaterial(new Material(materialHandle));
				}
				m_Meshes.add(mesh);
				
			}
		}
		
	}
			
	/**
	 * The count comes from native code on each call, not from m_Meshes.size().
	 */
	public int getCount(){
		
		if(getHandle() == 0){
			String message = InternalResource.loadString("getCount", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);

		}
		
		return MeshesNative.jni_GetCount(getHandle());
	}

	/**
	 * Returns the native result; when it is -1 the new wrapper is not put into m_Meshes.
	 */
	public int add(Mesh mesh){
		
		if(getHandle() == 0){
			String message = InternalResource.loadString("add", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);

		}
		
		if(null == mesh){
			String message = InternalResource.loadString("add", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);

		}
		
		if(mesh.getHandle() == 0){
			String message = InternalResource.loadString("add", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);

		}
		
		// The list stores this new wrapper built with the false flag, not the caller's object, so
		// get later returns a different instance.
		Mesh tempMesh = new Mesh(mesh ,false);
		long meshHandle = tempMesh.getHandle();
		long materialHandle = 0;
		
		Material material = mesh.getMaterial();
		Material tempMaterial = null;
		// A mesh without a material sends material handle 0 to native code.
		if(material != null){
			tempMaterial = new Material(material, false);
			tempMesh.setMaterial(tempMaterial);
			materialHandle = tempMaterial.getHandle();
		}

		int noReturn =  MeshesNative.jni_Add(getHandle(), meshHandle, materialHandle);
		if(-1 != noReturn){
			m_Meshes.add(tempMesh);
		}
		// Keeps both wrappers reachable until the native call has used their handles; tempMaterial
		// may be null here.
		InternalHandleDisposable.makeSureNativeObjectLive(tempMesh);
		InternalHandleDisposable.makeSureNativeObjectLive(tempMaterial);
		
		return noReturn;
	}
	
	/**
	 * Validates every entry before adding any, so a bad entry at position 3 of 5 throws with
	 * nothing added; a null array fails at meshes.length.
	 */
	public int addRange(Mesh[] meshes){
		
		if(getHandle() == 0){
			String message = InternalResource.loadString("addRange", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);

		}
		
		int length = meshes.length;
		int count = 0;
		for(int i = 0; i < length; i++){
			Mesh mesh = meshes[i];
			if(null == mesh){
				String message = InternalResource.loadString("meshes[" + i + "]", "Global_ArgumentNull", "data_resources");
				throw new IllegalArgumentException(message);

			}
			
			if(mesh.getHandle() == 0){
				String message = InternalResource.loadString("meshes["+ i +"]", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
				throw new IllegalArgumentException(message);

			}
		}

		// count grows once per add call, whatever add returns, so it equals length when no call
		// throws.
		for(int i = 0; i < length; i++){
			add(meshes[i]);
			count ++;
		}
		InternalHandleDisposable.makeSureNativeObjectLive(meshes);
		return count;
	}
	
	public void clear(){
		
		if(getHandle() == 0){
			String message = InternalResource.loadString("clear", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);

		}
		
		// Native entries are cleared first, then the Java list.
		MeshesNative.jni_Clear(getHandle());
		if(m_Meshes != null){
			m_Meshes.clear();
		}
	}
	
  
	public Mesh get(int index){
		
		if(getHandle() == 0){
			String message = InternalResource.loadString("get", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);

		}
		
		// The upper bound comes from the native count, not from the list size.
		if(index < 0 || index >= getCount()){
			String message = InternalResource.loadString("get", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);

		}
		
		return m_Meshes.get(index);
	}
	
	public boolean insert(int index, Mesh mesh){
		
		if(getHandle() == 0){
			String message = InternalResource.loadString("insert", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);

		}
		
		// index may equal the count, which means append.
		if(index < 0 || index > getCount()){
			String message = InternalResource.loadString("insert", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);

		}
		
		if(mesh.getHandle() == 0){
			String message = InternalResource.loadString("insert", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);

		}
		
		// Appending goes through add, and its -1 result becomes false.
		if(index == getCount()){
			return add(mesh) != -1;
		}else{
			Mesh tempMesh = new Mesh(mesh,false);
			long meshHandle = tempMesh.getHandle();
			long materialHandle = 0;
			
			Material material = mesh.getMaterial();
			Material tempMaterial = null;
			if(material != null){
				tempMaterial = new Material(material, false);
				tempMesh.setMaterial(tempMaterial);
				materialHandle = tempMaterial.getHandle();
			}
			
			int noReturn = MeshesNative.jni_Insert(getHandle(), index, meshHandle, materialHandle);
			
			// On failure the wrappers are kept alive past the native call but are not inserted.
			if(-1 == noReturn){
				InternalHandleDisposable.makeSureNativeObjectLive(tempMesh);
				InternalHandleDisposable.makeSureNativeObjectLive(tempMaterial);
				return false;
			}
			m_Meshes.add(index, tempMesh);
			InternalHandleDisposable.makeSureNativeObjectLive(tempMesh);
			InternalHandleDisposable.makeSureNativeObjectLive(tempMaterial);
			return true;	
		}
	}
	
	/**
	 * Returns how many meshes were inserted; the array is fully validated before the first insert.
	 */
	public int insertRange(int index, Mesh[] meshes){
		
		if(getHandle() == 0){
			String message = InternalResource.loadString("insertRange", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);

		}
		
		if(index < 0 || index > getCount()){
			String message = InternalResource.loadString("insertRange", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);

		}
		
		int length = meshes.length;
		for(int i = 0; i < length; i++){
			Mesh mesh = meshes[i];
			if(null == mesh){
				String message = InternalResource.loadString("meshes[" + i + "]", "Global_ArgumentNull", "data_resources");
				throw new IllegalArgumentException(message);

			}
			
			if(mesh.getHandle() == 0){
				String message = InternalResource.loadString("meshes["+ i +"]", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
				throw new IllegalArgumentException(message);

			}
		}
		int count = 0;
		for(int i = 0; i < length; i++){
			// Only a successful insert moves the target forward, so order is kept: inserting [A,B]
			// at 1 into [X,Y] gives [X,A,B,Y].
			if(insert(index + count,meshes[i])){
				count ++;
			}
		}
		InternalHandleDisposable.makeSureNativeObjectLive(meshes);
		return count;
	}
	
	public boolean remove(int index){
		
		if(getHandle() == 0){
			String message = InternalResource.loadString("remove", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);

		}
		
		if(index < 0 || index >= getCount()){
			String message = InternalResource.loadString("remove", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);

		}
		
		// The list entry must be read before it is removed; the wrapper's handle is cleared
		// after the native entry is gone.
		if(MeshesNative.jni_Remove(getHandle(), index)){
			// Zeroing the handle makes any wrapper a caller got from get read as disposed.
			m_Meshes.get(index).clearHandle();
			m_Meshes.remove(index);
			return true;
		}else{
			return false;
		}
	}
	
	public int removeRange(int index, int count){
		
		if(getHandle() == 0){
			String message = InternalResource.loadString("removeRange", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);

		}
		
		if(index < 0 || index >= getCount()){
			String message = InternalResource.loadString("removeRange", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);

		}
		
		// The range must fit: with 5 meshes and index 3, count can be 0 to 2.
		if(count < 0 || count > getCount() - index){
			String message = InternalResource.loadString("removeRange", "Meshes_RemoveRange_Count_Invalid", "data_resources");
			throw new IllegalArgumentException(message);

		}
		
		int countRemoved = 0;
		int end = index+count;
		// Removes from the highest index down so lower indices stay valid: index 1 and count 3
		// removes 3, then 2, then 1.
		for(int i = end-1; i >= index; i--)
		{
			try{
				//需要把捕获的异常，排除掉，一些不能解除的依赖性可以不管的。
				if(remove(i)){
					countRemoved += 1; 	
				}
			}catch(Exception e){
				//do nothing
			}
		
		}
		// Counts only the removes that returned true; a remove that throws is skipped and the loop
		// continues.
		return countRemoved;
		
	}
	
	
	/**
	 * Unlike add and insert, passes the caller's own handles and stores the caller's Mesh object
	 * in the list.
	 */
	public void set(int index, Mesh mesh){
		if(getHandle() == 0){
			String message = InternalResource.loadString("set", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);

		}
		
		if(index < 0 || index >= getCount()){
			String message = InternalResource.loadString("set", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);

		}
		
		if(null == mesh){
			String message = InternalResource.loadString("set", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);

		}
		
		if(mesh.getHandle() == 0){
			String message = InternalResource.loadString("set", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);

		}
		
		long meshHandle = mesh.getHandle();
		long materialHandle = 0;
		if(mesh.getMaterial() != null){
			materialHandle =mesh.getMaterial().getHandle();
		}
		
		// The native result is not read; the list slot is replaced after this call either way.
		MeshesNative.jni_Set(getHandle(), index, meshHandle, materialHandle);
		InternalHandleDisposable.makeSureNativeObjectLive(mesh);
		m_Meshes.set(index,mesh);
	}
	
	/**
	 * Returns new Mesh objects built from the stored wrappers, sized by m_Meshes.size(); each get
	 * call checks its index against the native count.
	 */
	public Mesh[] toArray(){
		
		if(getHandle() == 0){
			String message = InternalResource.loadString("toArray", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);

		}
		
		int length = m_Meshes.size();
		Mesh[] meshes = new Mesh[length];
		int count = 0;
		while(count < length){
			meshes[count] = new Mesh(get(count));
			count ++;
		}
		return meshes;
	}
}
